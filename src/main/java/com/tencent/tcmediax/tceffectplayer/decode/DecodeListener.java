package com.tencent.tcmediax.tceffectplayer.decode;

/**
 * 解码事件回调接口
 */
public interface DecodeListener {
    /** 解码线程关闭时回调 */
    void onShutdown();
    /**
     * A progress callback taking the duration and the position played, unlike the other
     * callbacks, which carry no position.
     */
    default void onFrameReady(int durationMs, int progressMs) {
    }
    /** 视频循环重新开始回调 */
    void onLoopRestart();
    /** 解码停止/释放完成回调 */
    void onStopped();
    /** @param code 错误码, @param msg 错误描述 */
    void onError(int code, String msg);
    /** 首帧就绪回调 */
    void onFirstFrame();
    /** @param width 视频宽度, @param height 视频高度 */
    void onSizeChanged(int width, int height);
}
