package com.tencent.tcmediax.tceffectplayer.api.mix;

import java.util.List;

/**
 * Supplies the images and texts of an animation's mix sources. Each fetch must answer its result
 * once, from any thread; the player waits for every answer.
 */
public interface IFetchResource {
    void fetchImage(Resource resource, IFetchResourceImgResult result);

    void fetchText(Resource resource, IFetchResourceTxtResult result);

    /** The resources handed out are no longer used. */
    void releaseResource(List<Resource> resources);
}
