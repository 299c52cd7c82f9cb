/*
 * Stand-in for fastjson's JSONObject: a map of a parsed JSON object, keeping the order of its
 * fields, with the typed getters the project reads.
 */
package com.alibaba.fastjson;

import java.util.LinkedHashMap;
import java.util.Map;

public class JSONObject extends LinkedHashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    /**
     * The text of any value: a string as it is, an object or array as JSON, others by toString.
     */
    public String getString(String key) {
        Object value = get(key);
        if (value == null || value instanceof String) {
            return (String) value;
        }
        if (value instanceof Map || value instanceof Iterable) {
            return JSON.toJSONString(value);
        }
        return value.toString();
    }

    /**
     * False when the key is missing; a string counts when it reads "true", a number when not 0.
     */
    public boolean getBooleanValue(String key) {
        Object value = get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null && Boolean.parseBoolean(value.toString().trim());
    }
}
