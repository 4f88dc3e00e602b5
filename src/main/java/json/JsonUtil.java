package json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * JSON in and out, on Gson.
 */
public final class JsonUtil {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    public static Value parse(String text) {
        return new Value(JsonParser.parseString(text));
    }

    /** The object in text; empty text gives an empty object. */
    public static JsonObject parseObject(String text) {
        if (text == null || text.trim().isEmpty()) {
            return new JsonObject();
        }
        return parse(text).asObject();
    }

    /** A bridge answer, ["true"|"false", data]. */
    public static JsonResult parseResult(String text) {
        return new JsonResult(JsonParser.parseString(text).getAsJsonArray().get(0).getAsString(), text);
    }

    /**
     * One parsed JSON value.
     */
    public static final class Value {
        public final JsonElement element;

        public Value(JsonElement element) {
            this.element = element;
        }

        public String asString() {
            return element.isJsonPrimitive() ? element.getAsString() : element.toString();
        }

        public JsonObject asObject() {
            return (JsonObject) plain(element);
        }

        private static Object plain(JsonElement element) {
            if (element.isJsonObject()) {
                JsonObject object = new JsonObject();
                for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                    object.put(entry.getKey(), plain(entry.getValue()));
                }
                return object;
            }
            if (element.isJsonArray()) {
                List<Object> list = new ArrayList<>();
                for (JsonElement item : element.getAsJsonArray()) {
                    list.add(plain(item));
                }
                return list;
            }
            if (element.isJsonNull()) {
                return null;
            }
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isNumber()) {
                return new BigDecimal(primitive.getAsString());
            }
            return primitive.isBoolean() ? (Object) primitive.getAsBoolean() : primitive.getAsString();
        }
    }
}
