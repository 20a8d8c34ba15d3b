/*
 * Callback that receives the Resource of a clicked mix source.
 */
package com.tencent.tcmediax.tceffectplayer.api.plugin;

import com.tencent.tcmediax.tceffectplayer.api.mix.Resource;

public interface OnResourceClickListener {
    void onClick(Resource resource);
}
