/*
 * Shows a debugger list whose adapter arrives through setListAdapter, and lays a centered loading
 * spinner over the content frame until the adapter reports data. onCreate finds the frame and
 * list, onStart attaches the adapter and shows the spinner if the adapter is not yet initialized,
 * and the adapter's data-change observer removes the spinner. setListAdapter must run before
 * onStart and onDestroy, because both use the adapter without a null check.
 */
package com.applovin.impl.mediation.debugger.ui;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ListView;

import unnamed.DebuggerListAdapter;
import unnamed.LayoutIds;
import unnamed.LoadingSpinnerView;
import unnamed.ViewIds;

public class MediationDebuggerActivity
        extends Activity {

    public FrameLayout contentFrame;
    public ListView listView;
    public DebuggerListAdapter adapter;
    public DataSetObserver adapterObserver;
    public LoadingSpinnerView loadingView;

    public final void showLoadingIndicator() {
        // Removing any current spinner first keeps at most one spinner in the frame when this is
        // called twice.
        hideLoadingIndicator();

        loadingView = new LoadingSpinnerView(this, 50, android.R.attr.progressBarStyleLarge);
        loadingView.setColor(Color.LTGRAY);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        contentFrame.addView(loadingView, params);
        // The list is already in the content frame, so the spinner is raised to draw over it.
        contentFrame.bringChildToFront(loadingView);

        loadingView.show();
    }

    public final void hideLoadingIndicator() {
        if (loadingView != null) {
            loadingView.hide();
            contentFrame.removeView(loadingView);
            // Clearing the field makes further hide calls do nothing until a new spinner is shown.
            loadingView = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("MAX Mediation Debugger");
        setContentView(LayoutIds.mediation_debugger_activity);
        contentFrame = findViewById(android.R.id.content);
        listView = findViewById(ViewIds.listView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the observer stops later data changes from reaching this destroyed activity.
        adapter.unregisterDataSetObserver(adapterObserver);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Hook the adapter to the list
        listView.setAdapter(adapter);

        // Show loading indicator until the adapter is ready
        if (!adapter.isInitialized()) {
            showLoadingIndicator();
        }
    }

    public void setListAdapter(final DebuggerListAdapter listAdapter) {
        // Dropping the old observer stops a replaced adapter from still hiding this activity's
        // spinner.
        if (adapter != null && adapterObserver != null) {
            adapter.unregisterDataSetObserver(adapterObserver);
        }
        adapter = listAdapter;
        adapterObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                onAdapterDataChanged(MediationDebuggerActivity.this);
            }
        };
        adapter.registerDataSetObserver(adapterObserver);
    }

    /**
     * Any data change hides the spinner, even if the adapter still reports that it is not
     * initialized.
     */
    public static void onAdapterDataChanged(MediationDebuggerActivity activity) {
        activity.hideLoadingIndicator();
    }
}
