package messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An animation's facts for the Dart side (TCEffectAnimInfo: type 1 MP4, 2 TCMP4). Carried as the
 * field list [type, duration, width, height, encryptLevel, mixInfo].
 */
public final class AnimInfoData {
    public Long type;
    public Long duration;
    public Long width;
    public Long height;
    public Long encryptLevel;
    public MixInfoData mixInfo;

    public ArrayList<Object> toList() {
        return new ArrayList<>(Arrays.asList(type, duration, width, height, encryptLevel, mixInfo));
    }

    public static AnimInfoData fromList(List<Object> list) {
        AnimInfoData data = new AnimInfoData();
        data.type = StandardCodec.toLong(list.get(0));
        data.duration = StandardCodec.toLong(list.get(1));
        data.width = StandardCodec.toLong(list.get(2));
        data.height = StandardCodec.toLong(list.get(3));
        data.encryptLevel = StandardCodec.toLong(list.get(4));
        data.mixInfo = (MixInfoData) list.get(5);
        return data;
    }
}
