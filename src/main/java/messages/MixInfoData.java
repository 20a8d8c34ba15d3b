package messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The animation's mix sources: a list is null when it has no source of that kind. Carried as the
 * field list [textItems, imageItems].
 */
public final class MixInfoData {
    public List<MixItemData> textItems;
    public List<MixItemData> imageItems;

    public ArrayList<Object> toList() {
        return new ArrayList<>(Arrays.asList(textItems, imageItems));
    }

    @SuppressWarnings("unchecked")
    public static MixInfoData fromList(List<Object> list) {
        MixInfoData data = new MixInfoData();
        data.textItems = (List<MixItemData>) list.get(0);
        data.imageItems = (List<MixItemData>) list.get(1);
        return data;
    }
}
