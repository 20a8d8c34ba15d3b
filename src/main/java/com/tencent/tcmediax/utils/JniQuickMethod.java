/*
 * Converts between a map and a pair of parallel key and value arrays. getJavaHashMap builds a
 * HashMap from two arrays, and getMapContent splits a map into a two-row array, with row 0 holding
 * the keys and row 1 the values, matched by index.
 */
package com.tencent.tcmediax.utils;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/*
 * JNI快速操作方法集合类
*/
public class JniQuickMethod {
    public static final String TAG = "JniQuickMethod";
    /**
     * Null, empty or unequal-length arrays all give an empty map. With a duplicate key the later
     * pair wins, so keys {a,a} and values {1,2} give {a=2}.
     */
    public static HashMap getJavaHashMap(Object[] keys, Object[] values){
        if(keys == null || keys.length == 0 || values == null || values.length == 0){
            return new HashMap();
        }
        if(keys.length != values.length){
            Log.w(TAG, "Invalid parameter, keys and values do not match.");
            return new HashMap();
        }
        HashMap<Object, Object> hashMap = new HashMap();
        for(int i = 0 ; i < keys.length; ++i){
            hashMap.put(keys[i], values[i]);
        }
        return hashMap;
    }
    public static Object[][] getMapContent(Map<Object, Object> input) {
        if(input == null || input.isEmpty()){
            return (Object[][]) Array.newInstance(Object.class, 0, 0);
        }
        Set<Object> keySet = input.keySet();
        int keyLen = keySet.size();
        Object[] keys = new Object[keyLen];
        keySet.toArray(keys);

        Object[] values = new Object[keyLen];
        for(int i = 0; i < keyLen; ++i){
            values[i] = input.get(keys[i]);
        }
        return new Object[][]{keys, values};
    }
}
