/*
 * Plain JUnit tests checking that every message data class survives StandardCodec unchanged.
 * roundTrip wraps a value in a list, as a message carries it, then encodes and decodes it. It
 * checks that the decoded element has the same class and re-encodes to an equal encoding, so
 * fields the asserts don't name are compared too.
 */
package messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class StandardCodecTest {
    private static final StandardCodec CODEC = StandardCodec.INSTANCE;

    /** Decodes the encoded value and checks it is the same type and encodes to the same bytes. */
    private static <T> T roundTrip(T value) {
        @SuppressWarnings("unchecked")
        T back = (T) CODEC.decodeMessage(CODEC.encodeMessage(List.of(value)));
        // The decoded message is the list, so the value is its first element.
        back = (T) ((List<?>) back).get(0);
        assertEquals(value.getClass(), back.getClass());
        // Comparing encodings covers every field, nested lists and maps included, without relying
        // on equals in the data classes.
        assertEquals(CODEC.encodeMessage(value), CODEC.encodeMessage(back));
        return back;
    }

    @Test
    public void eachDataClassRoundTripsAsItsOwnType() {
        ConfigData config = new ConfigData();
        config.codecType = 1L;
        config.freezeFrame = 1L;
        config.extendParams = Map.of("enableProgressCallback", true);
        assertEquals(true, roundTrip(config).extendParams.get("enableProgressCallback"));

        MixItemData item = new MixItemData();
        item.id = "t1";
        item.tag = "name";
        item.text = "Hello";
        MixInfoData mix = new MixInfoData();
        mix.textItems = List.of(item);
        AnimInfoData info = new AnimInfoData();
        info.type = 2L;
        // 5,000,000,000 exceeds the int maximum of 2,147,483,647, so this checks that the duration
        // keeps all 64 bits.
        info.duration = 5_000_000_000L;
        info.mixInfo = mix;
        AnimInfoData infoBack = roundTrip(info);
        assertEquals(5_000_000_000L, (long) infoBack.duration);
        assertEquals("Hello", infoBack.mixInfo.textItems.get(0).text);
        // imageItems was never set and must come back as null, not as an empty list.
        assertNull(infoBack.mixInfo.imageItems);

        ResourceData resource = new ResourceData();
        resource.id = "i1";
        resource.type = "img";
        resource.fitType = "centerCrop";
        assertEquals("centerCrop", roundTrip(resource).fitType);

        TextData text = new TextData();
        text.text = "Hi";
        text.color = 0xFFFF0000L;
        text.alignment = 1L;
        text.fontSize = 12.5;
        assertEquals(12.5, roundTrip(text).fontSize, 0);
        // MixItemData and MixInfoData are also checked on their own, not only when nested inside
        // AnimInfoData.
        roundTrip(item);
        roundTrip(mix);
    }
}
