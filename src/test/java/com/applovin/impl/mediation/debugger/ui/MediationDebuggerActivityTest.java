package com.applovin.impl.mediation.debugger.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import unnamed.DebuggerListAdapter;

/** The MAX mediation debugger screen: a spinner until its adapter has rows, then the list. */
@RunWith(RobolectricTestRunner.class)
public class MediationDebuggerActivityTest {
    @Test
    public void showsSpinnerUntilAdapterHasRows() {
        ActivityController<MediationDebuggerActivity> controller =
                Robolectric.buildActivity(MediationDebuggerActivity.class).create();
        MediationDebuggerActivity activity = controller.get();
        DebuggerListAdapter adapter = new DebuggerListAdapter(activity);
        activity.setListAdapter(adapter);
        controller.start().resume().visible();

        assertEquals("MAX Mediation Debugger", activity.getTitle().toString());
        assertSame(adapter, activity.listView.getAdapter());
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
        assertSame(activity.contentFrame, activity.loadingView.getParent());

        adapter.setNetworks(Arrays.asList("AppLovin", "Facebook"));
        assertNull(activity.loadingView);
        assertEquals(2, activity.listView.getCount());

        controller.pause().stop().destroy();
    }
}
