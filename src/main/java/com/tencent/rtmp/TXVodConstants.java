/*
 * Defines shared constants for video-on-demand playback: string keys for event and network-status
 * data, integer codes for media type, player, render mode and rotation, negative error codes,
 * positive event and warning codes, and subtitle MIME types. The class has no state or behaviour.
 * The groups reuse small numbers, for example 0 for MEDIA_TYPE_AUTO, PLAYER_SYSTEM_MEDIA_PLAYER,
 * RENDER_MODE_FULL_FILL_SCREEN and RENDER_ROTATION_PORTRAIT. A code's meaning therefore depends on
 * the field or parameter it is read from.
 */
package com.tencent.rtmp;

public class TXVodConstants {
    /**
     * Most EVT_ keys have a string value equal to the constant's own name. Use the constant rather
     * than retyping the string, because a few values differ from their names.
     */
    public static final String EVT_BLOCK_DURATION = "EVT_BLOCK_DURATION";
    public static final String EVT_CODEC_TYPE = "EVT_CODEC_TYPE";

    /**
     * This is one exception: the value is "EVT_MSG", not "EVT_DESCRIPTION". Code that looks up the
     * literal "EVT_DESCRIPTION" would find nothing.
     */
    public static final String EVT_DESCRIPTION = "EVT_MSG";

    public static final String EVT_DRM_TYPE = "EVT_DRM_TYPE";

    public static final String EVT_ERROR_CODE = "EVT_ERROR_CODE";

    public static final String EVT_GET_MSG = "EVT_GET_MSG";

    public static final String EVT_ID = "EVT_ID";
    /**
     * This list-of-URLs key and the single-URL key below are the same pair of inputs that
     * TXImageSprite.setVTTUrlAndImageUrls takes.
     */
    public static final String EVT_IMAGESPRIT_IMAGEURL_LIST = "EVT_IMAGESPRIT_IMAGEURL_LIST";

    public static final String EVT_IMAGESPRIT_WEBVTTURL = "EVT_IMAGESPRIT_WEBVTTURL";
    public static final String EVT_KEY_FRAME_CONTENT_LIST = "EVT_KEY_FRAME_CONTENT_LIST";

    public static final String EVT_KEY_FRAME_TIME_LIST = "EVT_KEY_FRAME_TIME_LIST";
    public static final String EVT_KEY_SELECT_TRACK_ERROR_CODE = "EVT_KEY_SELECT_TRACK_ERROR_CODE";

    public static final String EVT_KEY_SELECT_TRACK_INDEX = "EVT_KEY_SELECT_TRACK_INDEX";
    public static final String EVT_KEY_VIDEO_ROTATION = "EVT_KEY_VIDEO_ROTATION";

    public static final String EVT_PARAM1 = "EVT_PARAM1";
    public static final String EVT_PARAM2 = "EVT_PARAM2";

    /**
     * A name with the _MS suffix is a separate key from its unsuffixed form, not an alias for it.
     * Both may be present, so choose the key that matches the unit you want.
     */
    public static final String EVT_PLAYABLE_DURATION = "EVT_PLAYABLE_DURATION";
    public static final String EVT_PLAYABLE_DURATION_MS = "EVT_PLAYABLE_DURATION_MS";

    public static final String EVT_PLAYABLE_RATE = "EVT_PLAYABLE_RATE";

    public static final String EVT_PLAY_COVER_URL = "EVT_PLAY_COVER_URL";

    public static final String EVT_PLAY_DESCRIPTION = "EVT_PLAY_DESCRIPTION";

    public static final String EVT_PLAY_DURATION = "EVT_PLAY_DURATION";

    public static final String EVT_PLAY_DURATION_MS = "EVT_PLAY_DURATION_MS";

    public static final String EVT_PLAY_NAME = "EVT_PLAY_NAME";

    public static final String EVT_PLAY_PROGRESS = "EVT_PLAY_PROGRESS";

    public static final String EVT_PLAY_PROGRESS_MS = "EVT_PLAY_PROGRESS_MS";

    public static final String EVT_PLAY_URL = "EVT_PLAY_URL";
    public static final String EVT_REPORT_TOKEN = "EVT_REPORT_TOKEN";
    public static final String EVT_STREAM_TYPE = "EVT_STREAM_TYPE";
    public static final String EVT_TIME = "EVT_TIME";
    public static final String EVT_USERID = "EVT_USERID";
    public static final String EVT_UTC_TIME = "EVT_UTC_TIME";

    /**
     * -1 cannot collide with a zero-based index, so it works as the "choose automatically" marker.
     */
    public static final int INDEX_AUTO = -1;

    /**
     * The media type codes are listed out of numeric order. The values run from 0 for auto through
     * 4, so check the number, not the line position.
     */
    public static final int MEDIA_TYPE_AUTO = 0;
    public static final int MEDIA_TYPE_DASH_VOD = 4;
    public static final int MEDIA_TYPE_FILE_VOD = 3;
    public static final int MEDIA_TYPE_HLS_LIVE = 2;
    public static final int MEDIA_TYPE_HLS_VOD = 1;
    /**
     * These values drop the NET_STATUS_ prefix. NET_STATUS_AUDIO_INFO and NET_STATUS_QUALITY_LEVEL
     * also differ in wording from their names ("AUDIO_PLAY_INFO", "NET_QUALITY_LEVEL").
     */
    public static final String NET_STATUS_AUDIO_BITRATE = "AUDIO_BITRATE";
    public static final String NET_STATUS_AUDIO_CACHE = "AUDIO_CACHE";
    public static final String NET_STATUS_AUDIO_INFO = "AUDIO_PLAY_INFO";
    public static final String NET_STATUS_CPU_USAGE = "CPU_USAGE";
    public static final String NET_STATUS_NET_JITTER = "NET_JITTER";
    public static final String NET_STATUS_NET_SPEED = "NET_SPEED";
    public static final String NET_STATUS_QUALITY_LEVEL = "NET_QUALITY_LEVEL";
    public static final String NET_STATUS_SERVER_IP = "SERVER_IP";
    public static final String NET_STATUS_VIDEO_BITRATE = "VIDEO_BITRATE";
    public static final String NET_STATUS_VIDEO_CACHE = "VIDEO_CACHE";
    public static final String NET_STATUS_VIDEO_DPS = "VIDEO_DPS";
    public static final String NET_STATUS_VIDEO_FPS = "VIDEO_FPS";
    public static final String NET_STATUS_VIDEO_GOP = "VIDEO_GOP";
    public static final String NET_STATUS_VIDEO_HEIGHT = "VIDEO_HEIGHT";
    public static final String NET_STATUS_VIDEO_WIDTH = "VIDEO_WIDTH";

    /**
     * There are two player kinds, 0 and 1.
     */
    public static final int PLAYER_SYSTEM_MEDIA_PLAYER = 0;

    public static final int PLAYER_THUMB_PLAYER = 1;

    /**
     * Render mode uses 0 for full fill and 1 for adjust resolution. The 0 is declared second.
     */
    public static final int RENDER_MODE_ADJUST_RESOLUTION = 1;

    public static final int RENDER_MODE_FULL_FILL_SCREEN = 0;
    /**
     * Rotation uses the numbers 0 and 270, not small ordinal codes like the other groups.
     */
    public static final int RENDER_ROTATION_LANDSCAPE = 270;
    public static final int RENDER_ROTATION_PORTRAIT = 0;

    /**
     * Every error code is negative and falls into one of two bands, -23xx and -6xxx. A sign test
     * therefore separates errors from events and warnings.
     */
    public static final int VOD_PLAY_ERR_DECODE_AUDIO_FAIL = -6007;
    public static final int VOD_PLAY_ERR_DECODE_SUBTITLE_FAIL = -6008;
    public static final int VOD_PLAY_ERR_DECODE_VIDEO_FAIL = -6006;
    public static final int VOD_PLAY_ERR_DEMUXER_FAIL = -6003;
    public static final int VOD_PLAY_ERR_DEMUXER_TIMEOUT = -6005;
    public static final int VOD_PLAY_ERR_DOWNLOAD_FAIL = -6011;
    public static final int VOD_PLAY_ERR_DRM = -6101;
    public static final int VOD_PLAY_ERR_FILE_NOT_FOUND = -2303;
    public static final int VOD_PLAY_ERR_GENERAL = -6002;
    public static final int VOD_PLAY_ERR_GET_PLAYINFO_FAIL = -2306;
    public static final int VOD_PLAY_ERR_HEVC_DECODE_FAIL = -2304;
    public static final int VOD_PLAY_ERR_HLS_KEY = -2305;
    public static final int VOD_PLAY_ERR_NET_DISCONNECT = -2301;
    public static final int VOD_PLAY_ERR_PROCESS_VIDEO_FAIL = -6010;
    public static final int VOD_PLAY_ERR_RENDER_FAIL = -6009;
    public static final int VOD_PLAY_ERR_SYSTEM_PLAY_FAIL = -6004;
    public static final int VOD_PLAY_ERR_UNKNOW = -6001;
    /**
     * Event codes are positive, mostly in the 2002–2026 band.
     */
    public static final int VOD_PLAY_EVT_CHANGE_RESOLUTION = 2009;
    public static final int VOD_PLAY_EVT_CHANGE_ROTATION = 2011;
    public static final int VOD_PLAY_EVT_DNS_RESOLVED = 2018;
    public static final int VOD_PLAY_EVT_FIRST_VIDEO_PACKET = 2017;
    public static final int VOD_PLAY_EVT_GET_PLAYINFO_SUCC = 2010;
    public static final int VOD_PLAY_EVT_HIT_CACHE = 2002;
    /**
     * This event is 6001, the same magnitude as VOD_PLAY_ERR_UNKNOW (-6001). Only the sign tells
     * an event from an error.
     */
    public static final int VOD_PLAY_EVT_LOOP_ONCE_COMPLETE = 6001;
    public static final int VOD_PLAY_EVT_PLAY_BEGIN = 2004;
    public static final int VOD_PLAY_EVT_PLAY_END = 2006;
    public static final int VOD_PLAY_EVT_PLAY_LOADING = 2007;
    public static final int VOD_PLAY_EVT_PLAY_PROGRESS = 2005;
    public static final int VOD_PLAY_EVT_RCV_FIRST_AUDIO_FRAME = 2026;
    public static final int VOD_PLAY_EVT_RCV_FIRST_I_FRAME = 2003;
    public static final int VOD_PLAY_EVT_SEEK_COMPLETE = 2019;
    public static final int VOD_PLAY_EVT_SELECT_TRACK_COMPLETE = 2020;
    public static final int VOD_PLAY_EVT_START_VIDEO_DECODER = 2008;
    public static final int VOD_PLAY_EVT_TCP_CONNECT_SUCC = 2016;
    public static final int VOD_PLAY_EVT_VOD_LOADING_END = 2014;
    public static final int VOD_PLAY_EVT_VOD_PLAY_PREPARED = 2013;
    /**
     * These are the standard MIME types for SubRip and WebVTT subtitle files.
     */
    public static final String VOD_PLAY_MIMETYPE_TEXT_SRT = "text/x-subrip";

    public static final String VOD_PLAY_MIMETYPE_TEXT_VTT = "text/vtt";

    /**
     * The warning codes are 2103 and 2106. They share the leading 2 with the events but sit above
     * the event band.
     */
    public static final int VOD_PLAY_WARNING_HW_ACCELERATION_FAIL = 2106;
    public static final int VOD_PLAY_WARNING_RECONNECT = 2103;
    /**
     * The value drops the VOD_ prefix and is "USE_DOWNLOADER".
     */
    public static final String VOD_USE_DOWNLOADER = "USE_DOWNLOADER";
}
