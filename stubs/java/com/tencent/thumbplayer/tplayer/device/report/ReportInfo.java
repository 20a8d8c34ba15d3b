package com.tencent.thumbplayer.tplayer.device.report;

/**
 * Stand-in for the video-player library's ReportInfo (a library that can't be had here): the
 * device facts of a playback report, as DeviceInfoCollector fills them.
 */
public class ReportInfo {
    public String guid;
    public int userType;
    public int loginType;
    public int vipType;
    /** One of NetworkUtils' NETWORK_TYPE_* values. */
    public int networkType;
    public String deviceName;
    /** "android " followed by the OS version. */
    public String osVersion;
    public String packageName;
    public String appVersion;
    public String playerVersion;
    public String reportVersion;
    public String platform;
    /** The OR of the flags of the supported DRM types. */
    public int drmCapability;
}
