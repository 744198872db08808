// Stand-in for the statistics SDK's record (com.yy.stats.record), which no registry serves:
// called members only, a record of named values.
package com.yy.stats.record;

import java.util.LinkedHashMap;
import java.util.Map;

public class StatsRecord {

    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public void put(String key, int value) {
        values.put(key, value);
    }

    public void put(String key, long value) {
        values.put(key, value);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }
}
