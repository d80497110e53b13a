package com.pridatro.scribe.internal;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Interns the strings of one encoded payload: each distinct string gets a number, given in order
 * from 0, and the dictionary lists every number with its string.
 */
public class DictionaryManager {
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<Integer, String> dictionary = new LinkedHashMap<>();

    /** The number of this string, given the first time it is seen. */
    public Integer minimize(String value) {
        Integer token = tokens.get(value);
        if (token == null) {
            token = tokens.size();
            tokens.put(value, token);
            dictionary.put(token, value);
        }
        return token;
    }

    public Map<Integer, String> getDictionary() {
        return dictionary;
    }
}
