package util;

import com.tencent.tcmediax.tceffectplayer.api.mix.Resource;

import messages.ResourceData;

/** Turns the player's Resource into what the Dart side gets (its bitmap stays behind). */
public class ResourceConverter {
    public static ResourceData toResourceData(Resource resource) {
        ResourceData data = new ResourceData();
        data.id = resource.id;
        data.type = resource.type;
        data.tag = resource.tag;
        data.loadType = resource.loadType;
        data.fitType = resource.fitType;
        return data;
    }
}
