/*
 * Fills a ReportInfo with device, app, network and DRM-capability fields, and maps codec and DRM
 * types to report values through two static lookup tables. The constructor stores the context and
 * registers the instance with the ObserverHub singleton, so later release() callbacks from the hub
 * update the network type through NetworkUtils. fillReportInfo sets every field once, and
 * refreshNetworkType rewrites only networkType.
 */
package com.tencent.thumbplayer.tplayer.device;

import android.content.Context;

import com.tencent.thumbplayer.api.TPCommonEnum;
import com.tencent.thumbplayer.api.capability.TPCapability;
import com.tencent.thumbplayer.config.TPPlayerConfig;
import com.tencent.thumbplayer.core.common.TPSystemInfo;
import com.tencent.thumbplayer.tplayer.device.report.ReportInfo;
import com.tencent.thumbplayer.utils.NetworkUtils;
import com.tencent.thumbplayer.utils.ObserverHub;

import java.util.HashMap;
import java.util.Map;

public final class DeviceInfoCollector implements ObserverHub.Observer {
    /**
     * Built once at class load as "android " plus whatever getOsVersion returns, then reused for
     * every report.
     */
    private static final String osVersionTag = "android " + TPSystemInfo.getOsVersion();
    private static final Map<Integer, Integer> hwSupportMap;
    private static final Map<Integer, Integer> drmTypeMap;
    private Context appContext;

    static {
        Map<Integer, Integer> tagMap = new HashMap<>();
        tagMap.put(0, -1);
        tagMap.put(1, 0);
        tagMap.put(2, 3);
        tagMap.put(3, 3);
        hwSupportMap = tagMap;
        // DRM type -> bit flag reported in the DRM capability mask
        Map<Integer, Integer> typeTagMap = new HashMap<>();
        typeTagMap.put(-1, -1);
        typeTagMap.put(0, 32);
        typeTagMap.put(2, 4);
        drmTypeMap = typeTagMap;
    }

    public DeviceInfoCollector(Context context) {
        appContext = context;
        // Registration happens on construction, so every instance becomes a hub observer; no code
        // in this class unregisters it.
        ObserverHub.getInstance().register(this);
    }

    @Override
    public final void release() {
        NetworkUtils.updateNetworkType(appContext);
    }

    public final void fillReportInfo(ReportInfo reportInfo) {
        reportInfo.guid = TPPlayerConfig.getGuid();
        // User, login and VIP types are always reported as 0.
        reportInfo.userType = 0;
        reportInfo.loginType = 0;
        reportInfo.vipType = 0;
        reportInfo.networkType = NetworkUtils.getNetworkType(appContext);
        reportInfo.deviceName = TPSystemInfo.getDeviceName();
        reportInfo.osVersion = osVersionTag;
        reportInfo.packageName = appContext.getPackageName();
        reportInfo.appVersion = TPPlayerConfig.getAppVersionName(appContext);
        reportInfo.playerVersion = "2.32.0.371";
        reportInfo.reportVersion = "1.0.0";
        reportInfo.platform = TPPlayerConfig.getPlatform();
        reportInfo.drmCapability = getDrmFlags();
    }

    public final void refreshNetworkType(ReportInfo reportInfo) {
        reportInfo.networkType = NetworkUtils.getNetworkType(appContext);
    }

    public static int getHwSupport(int codecType) {
        // Codec type 1 yields 0, types 2 and 3 yield 3, and type 0 and any unmapped type yield -1.
        Integer ret = hwSupportMap.get(codecType);
        return ret == null ? -1 : ret;
    }

    // ORs together the flags of every DRM type the device supports
    private static int getDrmFlags() {
        int flag = 0;
        int[] capabilities = TPCapability.getDRMCapabilities();
        int drmtype = 0;
        for (;drmtype < capabilities.length; ++drmtype) {
            // -1 has every bit set, so any capability mapped to -1 or missing from drmTypeMap
            // makes the result -1. For example, types 0 and 2 give 32 | 4 = 36.
            flag |= getDrmFlag(capabilities[drmtype]);
        }

        return flag;
    }

    private static int getDrmFlag(@TPCommonEnum.TP_DRM_TYPE int drmType) {
        Integer ret = drmTypeMap.get(drmType);
        return ret == null ? -1 : ret;
    }
}
