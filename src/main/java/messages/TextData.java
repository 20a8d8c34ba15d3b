package messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Dart side's answer to fetchText (see FetchCallback for how it becomes a TCEffectText):
 * color ARGB, alignment 0 left / 1 centre / 2 right. Carried as the field list
 * [text, fontStyle, color, alignment, fontSize].
 */
public final class TextData {
    public String text;
    public String fontStyle;
    public Long color;
    public Long alignment;
    public Double fontSize;

    public ArrayList<Object> toList() {
        return new ArrayList<>(Arrays.asList(text, fontStyle, color, alignment, fontSize));
    }

    public static TextData fromList(List<Object> list) {
        TextData data = new TextData();
        data.text = (String) list.get(0);
        data.fontStyle = (String) list.get(1);
        data.color = StandardCodec.toLong(list.get(2));
        data.alignment = StandardCodec.toLong(list.get(3));
        data.fontSize = list.get(4) == null ? null : ((Number) list.get(4)).doubleValue();
        return data;
    }
}
