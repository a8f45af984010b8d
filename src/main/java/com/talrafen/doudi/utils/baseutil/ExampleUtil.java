/*
 * String helpers: a blank check, and a sorted key=value string built from a map.
 */
package com.talrafen.doudi.utils.baseutil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ExampleUtil {

    public static boolean isEmpty(String s) {
        // Whitespace-only strings such as "  " count as empty.
        return s == null || s.trim().length() == 0;
    }

    /**
     * The map as "k1=v1&amp;k2=v2", keys in ascending order, for signing. Values are URL-encoded
     * when urlEncode is set; keys are lower-cased when keyToLower is set.
     */
    public static String formatUrlMap(Map<String, String> paraMap, boolean urlEncode, boolean keyToLower) {
        List<String> keys = new ArrayList<>(paraMap.keySet());
        // Natural String order is case-sensitive, so "B" sorts before "a", and keys are
        // lower-cased only after sorting.
        Collections.sort(keys);
        StringBuilder buff = new StringBuilder();
        try {
            for (String key : keys) {
                // A null value is written as "key=".
                String value = paraMap.get(key) == null ? "" : paraMap.get(key);
                if (urlEncode) {
                    value = URLEncoder.encode(value, "utf-8");
                }
                // The separator goes before every pair except the first, so {b=2, a=1} yields
                // a=1&b=2.
                if (buff.length() > 0) {
                    buff.append('&');
                }
                buff.append(keyToLower ? key.toLowerCase() : key).append('=').append(value);
            }
        } catch (UnsupportedEncodingException e) {
            return "";
        }
        return buff.toString();
    }
}
