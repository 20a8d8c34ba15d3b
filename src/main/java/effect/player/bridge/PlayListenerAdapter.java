/*
 * Receives native play callbacks and posts each one through ThreadUtils.runOnMainThread as a task
 * that sends the matching Dart message over the shared ChannelHolder.
 */
package effect.player.bridge;

import android.os.Bundle;

import channel.ChannelHolder;

import tasks.PlayEventTask;

import util.ThreadUtils;

import com.tencent.tcmediax.tceffectplayer.api.TCEffectAnimView;

/**
 * 把 Native 播放器事件转发给 Dart 端。
 */
public final class PlayListenerAdapter implements TCEffectAnimView.IAnimPlayListener {
    public final ChannelHolder bridge;

    public PlayListenerAdapter(ChannelHolder bridge) {
        this.bridge = bridge;
    }

    @Override
    public final void onPlayStart() {
        // State 1 falls to the default branch of PlayStateNotifier, which sends onPlayStart, while
        // state 0 below sends onPlayEnd.
        ThreadUtils.runOnMainThread(new PlayStateNotifier(this, 1));
    }

    @Override
    public final void onPlayEnd() {
        ThreadUtils.runOnMainThread(new PlayStateNotifier(this, 0));
    }

    @Override
    public final void onPlayEvent(int event, Bundle bundle) {
        // The event code and bundle are passed to PlayEventTask as they are.
        ThreadUtils.runOnMainThread(new PlayEventTask(this, event, bundle, 1));
    }

    @Override
    public final void onPlayError(int errorCode) {
        // Selector 0 of DispatchTask sends onPlayError with the error code.
        ThreadUtils.runOnMainThread(new DispatchTask(errorCode, 0, this));
    }
}
