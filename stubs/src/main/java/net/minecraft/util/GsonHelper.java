// Stand-in for Minecraft 1.20.1's net.minecraft.util.GsonHelper, written from this mod's calls.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public class GsonHelper {
    private GsonHelper() {
    }

    private static JsonElement required(JsonObject obj, String key, String what) {
        JsonElement e = obj.get(key);
        if (e == null) throw new JsonSyntaxException("Missing " + key + ", expected to find " + what);
        return e;
    }

    private static JsonElement primitive(JsonObject obj, String key, String what) {
        JsonElement e = required(obj, key, what);
        if (!e.isJsonPrimitive()) throw new JsonSyntaxException("Expected " + key + " to be " + what + ", was " + e);
        return e;
    }

    public static String m_13906_(JsonObject obj, String key) {
        JsonElement e = primitive(obj, key, "a string");
        return e.getAsString();
    }

    public static String m_13851_(JsonObject obj, String key, String fallback) {
        return obj.has(key) ? m_13906_(obj, key) : fallback;
    }

    public static boolean m_13855_(JsonObject obj, String key, boolean fallback) {
        if (!obj.has(key)) return fallback;
        JsonElement e = primitive(obj, key, "a Boolean");
        // Rejects non-Boolean primitives such as the string "true"; Minecraft's GsonHelper reads
        // any primitive with getAsBoolean.
        if (!e.getAsJsonPrimitive().isBoolean()) throw new JsonSyntaxException("Expected " + key + " to be a Boolean, was " + e);
        return e.getAsBoolean();
    }

    public static int m_13824_(JsonObject obj, String key, int fallback) {
        if (!obj.has(key)) return fallback;
        JsonElement e = primitive(obj, key, "an Int");
        if (!e.getAsJsonPrimitive().isNumber()) throw new JsonSyntaxException("Expected " + key + " to be an Int, was " + e);
        return e.getAsInt();
    }

    public static double m_144784_(JsonObject obj, String key) {
        JsonElement e = primitive(obj, key, "a Double");
        if (!e.getAsJsonPrimitive().isNumber()) throw new JsonSyntaxException("Expected " + key + " to be a Double, was " + e);
        return e.getAsDouble();
    }

    public static double m_144742_(JsonObject obj, String key, double fallback) {
        return obj.has(key) ? m_144784_(obj, key) : fallback;
    }

    public static JsonArray m_13933_(JsonObject obj, String key) {
        JsonElement e = required(obj, key, "a JsonArray");
        if (!e.isJsonArray()) throw new JsonSyntaxException("Expected " + key + " to be a JsonArray, was " + e);
        return e.getAsJsonArray();
    }
}
