package com.lordalin.tinyhope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.lordalin.tinyhope.util.IPlatformUtils;
import com.lordalin.tinyhope.util.ServicesManager;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

public class PlatformUtilsTest extends GameTestBase {

    @Test
    public void deviceFactsAndConnectivityComeFromTheDevice() throws Exception {
        host = GameHost.start();
        IPlatformUtils utils = ServicesManager.getInstance().platformUtils;
        assertEquals(35, utils.getSDKVersion());
        assertEquals(1, utils.getVersionCode());
        assertEquals(Build.MODEL, utils.getModel());
        assertFalse(utils.isTablet());

        ConnectivityManager connectivity = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(utils.hasInternetConnection());
        assertTrue(utils.hasWifiConnection());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(utils.hasWifiConnection());

        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(utils.hasInternetConnection());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void extraLargeScreensAreTablets() throws Exception {
        host = GameHost.start();
        assertTrue(ServicesManager.getInstance().platformUtils.isTablet());
    }
}
