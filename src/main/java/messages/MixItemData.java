package messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** One mix source of the animation. Carried as the field list [id, tag, text]. */
public final class MixItemData {
    public String id;
    public String tag;
    /** A text source's text; "" for an image. */
    public String text;

    public ArrayList<Object> toList() {
        return new ArrayList<>(Arrays.asList(id, tag, text));
    }

    public static MixItemData fromList(List<Object> list) {
        MixItemData data = new MixItemData();
        data.id = (String) list.get(0);
        data.tag = (String) list.get(1);
        data.text = (String) list.get(2);
        return data;
    }
}
