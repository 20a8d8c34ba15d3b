/*
 * Creates one plugin whose type depends on the host's runtime type, keeps it as activePlugin, and
 * then sends configuration, reload and update calls to every plugin in the list, in the order they
 * were added. A PlayerHandle host gets a PagHostPlugin and a MixPlayerHost host gets a
 * ResourcePlugin. Any other host leaves the list empty and activePlugin null, so every dispatch
 * becomes a no-op.
 */
package com.tencent.tcmediax.tceffectplayer.l;

import com.tencent.tcmediax.tceffectplayer.api.TCEffectPlayerConstant;
import com.tencent.tcmediax.tceffectplayer.player.EffectPlayer;
import com.tencent.tcmediax.tceffectplayer.player.MixPlayerHost;
import com.tencent.tcmediax.tceffectplayer.player.PlayerHandle;
import com.tencent.tcmediax.tceffectplayer.j.PagHostPlugin;
import com.tencent.tcmediax.tceffectplayer.k.EffectConfig;
import com.tencent.tcmediax.tceffectplayer.plugin.IAlphaAnimPlugin;

import java.util.LinkedList;
import java.util.List;

public class PluginManager {
    public final EffectPlayer host;
    public final List<IAlphaAnimPlugin> plugins = new LinkedList<>();

    public int frameIndex = 0;

    public PluginManager(EffectPlayer host) {
        this.host = host;
        // PlayerHandle is tested first, so a host that is both types gets only the PagHostPlugin.
        if (host instanceof PlayerHandle) {
            PagHostPlugin pagHostPlugin = new PagHostPlugin((PlayerHandle) host);
            activePlugin = pagHostPlugin;
            plugins.add(pagHostPlugin);
        } else if (host instanceof MixPlayerHost) {
            ResourcePlugin imgPlugin = new ResourcePlugin((MixPlayerHost) host);
            activePlugin = imgPlugin;
            plugins.add(imgPlugin);
        }
    }

    /**
     * Stops at the first plugin that returns a non-OK code and returns that code, so later plugins
     * never see the config. An empty list returns OK.
     */
    public int dispatchConfigCreate(EffectConfig cfg) {
        for (IAlphaAnimPlugin plugin : plugins) {
            int code = plugin.onConfigCreate(cfg);
            if (code != TCEffectPlayerConstant.OK)
                return code;
        }
        return TCEffectPlayerConstant.OK;
    }

    public void reloadResources() {
        for (IAlphaAnimPlugin plugin : plugins) {
            plugin.requestReloadResource();
        }
    }

    /**
     * Does not stop early: every plugin's requestUpdateResource runs even after one has returned
     * true, and the result is their OR.
     */
    public boolean updateResources() {
        boolean changed = false;
        for (IAlphaAnimPlugin plugin : plugins) {
            if (plugin.requestUpdateResource()) {
                changed = true;
            }
        }
        return changed;
    }

    public IAlphaAnimPlugin activePlugin;
}
