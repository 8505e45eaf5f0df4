package reward.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps a raw HashMap of string pairs; getValues returns the live map, and a repeated key
 * overwrites the earlier value.
 */
public class StringMap {
    Map values = new HashMap();

    public void putValue(String k, String v) {
        values.put(k, v);
    }

    public Map getValues() {
        return values;
    }
}
