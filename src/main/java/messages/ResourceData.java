package messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A mix source as the Dart side sees it (api.mix.Resource without its bitmap), sent with fetchImage,
 * fetchText and onResClick. Carried as the field list [id, type, tag, loadType, fitType].
 */
public final class ResourceData {
    public String id;
    /** "img" or "txt". */
    public String type;
    public String tag;
    public String loadType;
    public String fitType;

    public ArrayList<Object> toList() {
        return new ArrayList<>(Arrays.asList(id, type, tag, loadType, fitType));
    }

    public static ResourceData fromList(List<Object> list) {
        ResourceData data = new ResourceData();
        data.id = (String) list.get(0);
        data.type = (String) list.get(1);
        data.tag = (String) list.get(2);
        data.loadType = (String) list.get(3);
        data.fitType = (String) list.get(4);
        return data;
    }
}
