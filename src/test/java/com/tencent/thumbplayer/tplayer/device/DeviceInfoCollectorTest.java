/*
 * Robolectric tests for DeviceInfoCollector, which fills a ReportInfo with package, OS, device,
 * network and DRM data. A MediaDrm shadow answers scheme-support queries from a static set that
 * each test fills, and the shadow ConnectivityManager supplies the active network. The tests set
 * the package version, network and DRM schemes, build a collector and read the report fields.
 * tearDown empties the static set so no scheme leaks into the next test.
 */
package com.tencent.thumbplayer.tplayer.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaDrm;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.tencent.thumbplayer.tplayer.device.report.ReportInfo;
import com.tencent.thumbplayer.utils.NetworkUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceInfoCollectorTest.ShadowDrm.class)
public class DeviceInfoCollectorTest {
    /**
     * Scheme identifiers the shadow is asked about; drmMaskOrsTheFlagsOfSupportedTypes expects
     * each one to set a distinct bit of drmCapability.
     */
    private static final UUID WIDEVINE = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");
    private static final UUID CLEARKEY = UUID.fromString("e2719d58-a985-b3c9-781a-b030af78d30e");

    /** Robolectric 4.18.1 has no MediaDrm shadow: this one answers for the schemes a test lists. */
    @Implements(MediaDrm.class)
    public static class ShadowDrm {
        /**
         * Static because the shadowed method is static; the set outlives a single test, hence the
         * clear in tearDown.
         */
        static final Set<UUID> supported = new HashSet<>();

        @Implementation
        protected static boolean isCryptoSchemeSupported(UUID uuid) {
            return supported.contains(uuid);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ShadowDrm.supported.clear();
    }

    /**
     * Installs a connected active network of the given ConnectivityManager type and telephony
     * subtype for the collector to read.
     */
    private void setNetwork(int type, int subtype) {
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true,
                        NetworkInfo.State.CONNECTED));
    }

    /**
     * Clears first and builds a fresh collector, so the mask reflects only the schemes passed; a
     * call with no schemes leaves none supported.
     */
    private int drmMask(UUID... schemes) {
        ShadowDrm.supported.clear();
        ShadowDrm.supported.addAll(Arrays.asList(schemes));
        ReportInfo report = new ReportInfo();
        new DeviceInfoCollector(app).fillReportInfo(report);
        return report.drmCapability;
    }

    @Test
    public void fillsReportAndRefreshesNetworkTypeAfterRelease() {
        // The version name stored for this app's package is what appVersion is expected to echo.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "4.5.6";
        setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        ShadowDrm.supported.add(WIDEVINE);
        DeviceInfoCollector collector = new DeviceInfoCollector(app);
        collector.release(); // the network type is kept from an earlier read until an observer update

        ReportInfo report = new ReportInfo();
        collector.fillReportInfo(report);
        assertEquals(app.getPackageName(), report.packageName);
        assertEquals("4.5.6", report.appVersion);
        assertEquals("android " + Build.VERSION.RELEASE, report.osVersion);
        assertEquals(Build.MODEL, report.deviceName);
        assertEquals(32, report.guid.length());
        assertEquals(NetworkUtils.NETWORK_TYPE_4G, report.networkType);
        assertEquals(32, report.drmCapability);

        // After the switch to Wi-Fi, refreshNetworkType still reports the 4G value read earlier;
        // only after another release does it pick up Wi-Fi, and it leaves other fields such as
        // appVersion untouched.
        setNetwork(ConnectivityManager.TYPE_WIFI, 0);
        collector.refreshNetworkType(report);
        assertEquals(NetworkUtils.NETWORK_TYPE_4G, report.networkType);
        collector.release();
        collector.refreshNetworkType(report);
        assertEquals(NetworkUtils.NETWORK_TYPE_WIFI, report.networkType);
        assertEquals("4.5.6", report.appVersion);
    }

    @Test
    public void drmMaskOrsTheFlagsOfSupportedTypes() {
        assertEquals(0, drmMask());
        assertEquals(32, drmMask(WIDEVINE));
        assertEquals(4, drmMask(CLEARKEY));
        // Both schemes give 32 | 4 = 36, so the flags of all supported schemes are combined
        // bitwise.
        assertEquals(36, drmMask(WIDEVINE, CLEARKEY));
    }

    @Test
    public void hwSupportMapsCodecTypes() {
        // 0 and 7 both give -1, while 2 and 3 share the value 3.
        assertEquals(-1, DeviceInfoCollector.getHwSupport(0));
        assertEquals(0, DeviceInfoCollector.getHwSupport(1));
        assertEquals(3, DeviceInfoCollector.getHwSupport(2));
        assertEquals(3, DeviceInfoCollector.getHwSupport(3));
        assertEquals(-1, DeviceInfoCollector.getHwSupport(7));
    }
}
