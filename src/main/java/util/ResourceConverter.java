package util;

import com.tencent.tcmediax.tceffectplayer.api.mix.Resource;

import messages.ResourceData;

// SKELETON: to be written by the Flutter task.
public class ResourceConverter {
    public static ResourceData toResourceData(Resource resource) {
        return new ResourceData();
    }
}
