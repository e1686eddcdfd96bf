/*
 * Gson serializer for Double values that hands every call, with its declared type and context, to
 * V2rayConfig.serializeDouble and returns the resulting element unchanged.
 */
package app.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.lanriza.vpn.v2ray.models.V2rayConfig;

import java.lang.reflect.Type;

public final class DoubleJsonSerializer implements JsonSerializer<Double> {
    @Override
    public final JsonElement serialize(Double value, Type type, JsonSerializationContext context) {
        return V2rayConfig.serializeDouble(value, type, context);
    }
}
