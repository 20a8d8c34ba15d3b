package com.tencent.tcmediax.tceffectplayer.l;

import com.tencent.tcmediax.tceffectplayer.api.mix.IFetchResource;
import com.tencent.tcmediax.tceffectplayer.api.mix.IFetchResourceImgResult;
import com.tencent.tcmediax.tceffectplayer.api.mix.IFetchResourceTxtResult;
import com.tencent.tcmediax.tceffectplayer.api.mix.Resource;

import java.util.List;

/**
 * The mix plugins' fetch handler when the app set none: images come back null and texts empty, so
 * every fetch still reports back and the blocking wait ends.
 */
public class DefaultFetchResource implements IFetchResource {
    @Override
    public void fetchImage(Resource resource, IFetchResourceImgResult callback) {
        callback.fetch(null);
    }

    @Override
    public void fetchText(Resource resource, IFetchResourceTxtResult callback) {
        callback.fetch("");
    }

    @Override
    public void releaseResource(List<Resource> resources) {
        for (Resource info : resources) {
            if (info.bitmap != null) {
                info.bitmap.recycle();
            }
        }
    }
}
