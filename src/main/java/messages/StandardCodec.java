/*
 * Encodes and decodes the messages on the plugin's channels. writeValue writes each data class as
 * its own type byte, then its toList through the standard encoding. readValueOfType reads that
 * list back and passes it to the class's fromList. Any other value or type byte goes to
 * StandardMessageCodec. Both directions depend on the same byte for each class and on fromList
 * reading fields in toList's order.
 */
package messages;

import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * The codec of the plugin's channels: the standard types, and each data class as its own type
 * byte followed by its field list.
 */
public class StandardCodec extends StandardMessageCodec {
    /**
     * One shared codec, with no per-message state of its own; PlayEventTask passes it to each
     * BasicMessageChannel it builds.
     */
    public static final StandardCodec INSTANCE = new StandardCodec();

    /**
     * readValueOfType and writeValue must use the same byte for each class, or a message decodes
     * as the wrong class.
     */
    private static final byte ANIM_INFO = (byte) 128;
    private static final byte CONFIG = (byte) 129;
    private static final byte MIX_INFO = (byte) 130;
    private static final byte MIX_ITEM = (byte) 131;
    private static final byte RESOURCE = (byte) 132;
    private static final byte TEXT = (byte) 133;

    /** Integers come as Integer or Long, depending on their size; null stays null. */
    public static Long toLong(Object value) {
        // An Integer widens to the same Long, so 255 becomes 255L; a value that is not a Number
        // throws ClassCastException.
        return value == null ? null : ((Number) value).longValue();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Object readValueOfType(byte type, ByteBuffer buffer) {
        switch (type) {
            case ANIM_INFO:
                // The field list is an ordinary encoded list after the type byte, so readValue
                // decodes it before fromList casts each field.
                return AnimInfoData.fromList((List<Object>) readValue(buffer));
            case CONFIG:
                return ConfigData.fromList((List<Object>) readValue(buffer));
            case MIX_INFO:
                return MixInfoData.fromList((List<Object>) readValue(buffer));
            case MIX_ITEM:
                return MixItemData.fromList((List<Object>) readValue(buffer));
            case RESOURCE:
                return ResourceData.fromList((List<Object>) readValue(buffer));
            case TEXT:
                return TextData.fromList((List<Object>) readValue(buffer));
            default:
                return super.readValueOfType(type, buffer);
        }
    }

    @Override
    protected void writeValue(ByteArrayOutputStream stream, Object value) {
        // The nested writeValue call comes back into this override, and so does the standard list
        // encoding for each element, so the MixItemData lists inside a MixInfoData get their own
        // type bytes.
        if (value instanceof AnimInfoData) {
            stream.write(ANIM_INFO);
            writeValue(stream, ((AnimInfoData) value).toList());
        } else if (value instanceof ConfigData) {
            stream.write(CONFIG);
            writeValue(stream, ((ConfigData) value).toList());
        } else if (value instanceof MixInfoData) {
            stream.write(MIX_INFO);
            writeValue(stream, ((MixInfoData) value).toList());
        } else if (value instanceof MixItemData) {
            stream.write(MIX_ITEM);
            writeValue(stream, ((MixItemData) value).toList());
        } else if (value instanceof ResourceData) {
            stream.write(RESOURCE);
            writeValue(stream, ((ResourceData) value).toList());
        } else if (value instanceof TextData) {
            stream.write(TEXT);
            writeValue(stream, ((TextData) value).toList());
        } else {
            super.writeValue(stream, value);
        }
    }
}
