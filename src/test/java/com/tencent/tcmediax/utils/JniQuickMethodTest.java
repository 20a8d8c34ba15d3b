/*
 * Checks JniQuickMethod's conversions between parallel key and value arrays and a Java map.
 * getJavaHashMap pairs entries by index, with a later duplicate key replacing the earlier value.
 * getMapContent returns a two-row array of keys and values that rebuilds the same map. Mismatched,
 * empty or null input gives an empty result.
 */
package com.tencent.tcmediax.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JniQuickMethodTest {
    @Test
    public void pairsKeysWithValuesLaterDuplicateWins() {
        // Keys a, b, a with values 1, 2, 3 give a=3 and b=2, since the third pair overwrites the
        // first.
        Map<Object, Object> map = JniQuickMethod.getJavaHashMap(new Object[] {"a", "b", "a"}, new Object[] {1, 2, 3});
        assertEquals(Map.of("a", 3, "b", 2), map);

        Object[][] content = JniQuickMethod.getMapContent(map);
        assertEquals(2, content.length);
        Map<Object, Object> back = new HashMap<>();
        // The rows are index-aligned, content[0][i] a key and content[1][i] its value; their order
        // is not fixed, so they are compared through a rebuilt map.
        for (int i = 0; i < content[0].length; i++) {
            back.put(content[0][i], content[1][i]);
        }
        assertEquals(map, back);
    }

    @Test
    public void mismatchedOrEmptyInputGivesEmptyResults() {
        // Two keys against one value gives an empty map rather than a partial one.
        assertTrue(JniQuickMethod.getJavaHashMap(new Object[] {"a", "b"}, new Object[] {1}).isEmpty());
        assertTrue(JniQuickMethod.getJavaHashMap(new Object[0], new Object[0]).isEmpty());
        assertTrue(JniQuickMethod.getJavaHashMap(null, new Object[] {1}).isEmpty());
        assertEquals(0, JniQuickMethod.getMapContent(new HashMap<>()).length);
        assertEquals(0, JniQuickMethod.getMapContent(null).length);
    }
}
