// Stand-in for DataFixerUpper's JsonOps: written from this mod's calls, not the real class.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;
import java.util.Map;
import java.util.stream.Stream;

/** Codecs over gson trees (data JSON). */
public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {}

    @Override public JsonElement empty() { return JsonNull.INSTANCE; }
    @Override public JsonElement createNumeric(Number value) { return new JsonPrimitive(value); }
    @Override public JsonElement createString(String value) { return new JsonPrimitive(value); }
    @Override public JsonElement createBoolean(boolean value) { return new JsonPrimitive(value); }
    @Override public JsonElement createList(Stream<JsonElement> values) {
        JsonArray a = new JsonArray();
        values.forEach(a::add);
        return a;
    }
    @Override public JsonElement createMap(Stream<Pair<JsonElement, JsonElement>> entries) {
        JsonObject o = new JsonObject();
        entries.forEach(e -> o.add(e.getFirst().getAsString(), e.getSecond()));
        return o;
    }

    @Override public DataResult<Number> getNumberValue(JsonElement in) {
        if (in instanceof JsonPrimitive p) {
            if (p.isNumber()) return DataResult.success(p.getAsNumber());
            if (p.isBoolean()) return DataResult.success(p.getAsBoolean() ? 1 : 0);
        }
        return DataResult.error(() -> "Not a number: " + in);
    }
    @Override public DataResult<Boolean> getBooleanValue(JsonElement in) {
        if (in instanceof JsonPrimitive p) {
            if (p.isBoolean()) return DataResult.success(p.getAsBoolean());
            if (p.isNumber()) return DataResult.success(p.getAsNumber().byteValue() != 0);
        }
        return DataResult.error(() -> "Not a boolean: " + in);
    }
    /**
     * Only JSON strings are accepted here, unlike DataFixerUpper's JsonOps, which also reads a
     * number primitive as its text.
     */
    @Override public DataResult<String> getStringValue(JsonElement in) {
        if (in instanceof JsonPrimitive p && p.isString()) return DataResult.success(p.getAsString());
        return DataResult.error(() -> "Not a string: " + in);
    }
    @Override public DataResult<Stream<JsonElement>> getStream(JsonElement in) {
        if (in instanceof JsonArray a) return DataResult.success(a.asList().stream());
        return DataResult.error(() -> "Not a json array: " + in);
    }
    @Override public DataResult<Stream<Pair<JsonElement, JsonElement>>> getMapValues(JsonElement in) {
        if (in instanceof JsonObject o) {
            return DataResult.success(o.entrySet().stream()
                    .map(e -> Pair.of((JsonElement) new JsonPrimitive(e.getKey()), e.getValue())));
        }
        return DataResult.error(() -> "Not a JSON object: " + in);
    }
    @Override public DataResult<JsonElement> mergeToList(JsonElement list, JsonElement value) {
        if (!(list instanceof JsonArray) && list != empty()) return DataResult.error(() -> "mergeToList called with not a list: " + list, list);
        JsonArray a = new JsonArray();
        if (list instanceof JsonArray old) a.addAll(old);
        a.add(value);
        return DataResult.success(a);
    }
    @Override public DataResult<JsonElement> mergeToMap(JsonElement map, JsonElement key, JsonElement value) {
        if (!(map instanceof JsonObject) && map != empty()) return DataResult.error(() -> "mergeToMap called with not a map: " + map, map);
        if (!(key instanceof JsonPrimitive p) || !p.isString()) return DataResult.error(() -> "key is not a string: " + key, map);
        JsonObject o = new JsonObject();
        if (map instanceof JsonObject old) for (Map.Entry<String, JsonElement> e : old.entrySet()) o.add(e.getKey(), e.getValue());
        o.add(key.getAsString(), value);
        return DataResult.success(o);
    }
    @Override public JsonElement remove(JsonElement input, String key) {
        if (input instanceof JsonObject o) {
            JsonObject copy = o.deepCopy();
            copy.remove(key);
            return copy;
        }
        return input;
    }
    @Override public <U> U convertTo(DynamicOps<U> out, JsonElement in) {
        if (in instanceof JsonObject) return convertMap(out, in);
        if (in instanceof JsonArray) return convertList(out, in);
        if (in instanceof JsonPrimitive p) {
            if (p.isString()) return out.createString(p.getAsString());
            if (p.isBoolean()) return out.createBoolean(p.getAsBoolean());
            Number n = p.getAsNumber();
            double d = n.doubleValue();
            // A number written with a decimal point, such as 1.0, becomes a float or double here,
            // whereas DataFixerUpper's JsonOps turns any number with no fractional part into a
            // byte, short, int or long.
            if (d == Math.rint(d) && !p.getAsString().contains(".")) {
                long l = n.longValue();
                if ((byte) l == l) return out.createByte((byte) l);
                if ((short) l == l) return out.createShort((short) l);
                if ((int) l == l) return out.createInt((int) l);
                return out.createLong(l);
            }
            float f = n.floatValue();
            return f == d ? out.createFloat(f) : out.createDouble(d);
        }
        return out.empty();
    }
    @Override public String toString() { return "JSON"; }
}
