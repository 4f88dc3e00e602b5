package json;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object read from the page or a server: names to String, Number, Boolean, List or
 * JsonObject values.
 */
public final class JsonObject extends LinkedHashMap<String, Object> {

    /** The value as text; an object or array gives its JSON, a missing name null. */
    public String getString(String key) {
        Object value = get(key);
        if (value == null || value instanceof String) {
            return (String) value;
        }
        if (value instanceof Map || value instanceof Iterable) {
            return JsonUtil.toJson(value);
        }
        return value.toString();
    }

    /** The value as a number; text is parsed. */
    public Number getNumber(String key) {
        Object value = get(key);
        if (value == null || value instanceof Number) {
            return (Number) value;
        }
        return new java.math.BigDecimal(value.toString().trim());
    }

    public Double getDouble(String key) {
        Number number = getNumber(key);
        return number == null ? null : number.doubleValue();
    }

    public String toJson() {
        return JsonUtil.toJson(this);
    }
}
