package com.prilatra.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prilatra.ads.VideoLoaderFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import unnamed.AdConfigManager;

/** The config builder: the JSON FiConfig builds is a config the SDK starts from. */
@RunWith(RobolectricTestRunner.class)
public class FiConfigTest {
    @Test
    public void buildsTheConfigTheSdkReads() throws Exception {
        String json = FiConfig.create().appLicense("fi-test").videoAdAndAdmob(1001, "am-1001")
                .bannerAdAndAdmob(1002, "amb-1002").build().toJSONString();
        // Clearing the singleton makes getInstance build a fresh manager that holds only the
        // config loaded below.
        AdConfigManager.instance = null;
        AdConfigManager config = AdConfigManager.getInstance(RuntimeEnvironment.getApplication());
        config.loadConfig(new JSONObject(json));
        assertEquals("fi-test", config.getAppLicense());
        assertTrue(config.videoPids.contains(1001));
        assertEquals(Arrays.asList("amb-1002"), config.ambIds.get(1002));

        // With no priority given, each channel of the video default has a loader, AppLovin's among them.
        String priority = new JSONObject(json).getJSONArray("video").getJSONObject(0).getString("defPri");
        List<String> channels = Arrays.asList(priority.split("#"));
        assertTrue(channels.contains("applovinvideo"));
        // Getting the list back unchanged means no channel of the default was dropped for lacking
        // a loader.
        assertEquals(channels, VideoLoaderFactory.filterSupported(channels));
    }
}
