package messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The Dart side's play config: enum values as their Dart index (see mapping.EnumMaps), extend
 * params as sent. Carried as the field list [codecType, animType, freezeFrame, extendParams].
 */
public final class ConfigData {
    public Long codecType;
    public Long animType;
    public Long freezeFrame;
    public Map<Object, Object> extendParams;

    public ArrayList<Object> toList() {
        return new ArrayList<>(Arrays.asList(codecType, animType, freezeFrame, extendParams));
    }

    @SuppressWarnings("unchecked")
    public static ConfigData fromList(List<Object> list) {
        ConfigData data = new ConfigData();
        data.codecType = StandardCodec.toLong(list.get(0));
        data.animType = StandardCodec.toLong(list.get(1));
        data.freezeFrame = StandardCodec.toLong(list.get(2));
        data.extendParams = (Map<Object, Object>) list.get(3);
        return data;
    }
}
