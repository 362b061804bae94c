// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.Component, written from this mod's calls.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import net.minecraft.ChatFormatting;

public interface Component extends FormattedText {
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text == null ? "null" : text, null, null);
    }

    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(null, key, args == null ? new Object[0] : args.clone());
    }

    static MutableComponent m_237119_() {
        return new MutableComponent("", null, null);
    }

    MutableComponent m_6881_();

    class Serializer {
        private Serializer() {
        }

        /**
         * Style keys and extra are written after the text or translate key, and there is no font,
         * insertion, click or hover event; Minecraft writes the style first, then extra, then the
         * contents.
         */
        public static String m_130703_(Component component) {
            return toTree(component).toString();
        }

        public static MutableComponent m_130701_(String json) {
            if (json == null) return null;
            JsonElement e = JsonParser.parseString(json);
            return e.isJsonNull() ? null : fromTree(e);
        }

        private static JsonElement toTree(Component component) {
            MutableComponent c = component instanceof MutableComponent m ? m : m_237113_(component.getString());
            JsonObject o = new JsonObject();
            if (c.key != null) {
                o.addProperty("translate", c.key);
                if (c.args.length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object a : c.args) {
                        // Numbers and booleans stay JSON numbers and booleans here, whereas
                        // Minecraft writes every non-component argument as a string.
                        if (a instanceof Component ac) with.add(toTree(ac));
                        else if (a instanceof Number n) with.add(n);
                        else if (a instanceof Boolean b) with.add(b);
                        else with.add(String.valueOf(a));
                    }
                    o.add("with", with);
                }
            } else {
                o.addProperty("text", c.text);
            }
            Style s = c.style;
            if (s.color != null) {
                String name = "#" + String.format("%06X", s.color);
                for (ChatFormatting f : ChatFormatting.values()) {
                    if (s.color.equals(f.m_126665_())) {
                        name = f.m_126666_();
                        break;
                    }
                }
                o.addProperty("color", name);
            }
            if (s.bold != null) o.addProperty("bold", s.bold);
            if (s.italic != null) o.addProperty("italic", s.italic);
            if (s.underlined != null) o.addProperty("underlined", s.underlined);
            if (s.strikethrough != null) o.addProperty("strikethrough", s.strikethrough);
            if (s.obfuscated != null) o.addProperty("obfuscated", s.obfuscated);
            if (!c.siblings.isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sib : c.siblings) extra.add(toTree(sib));
                o.add("extra", extra);
            }
            return o;
        }

        private static MutableComponent fromTree(JsonElement e) {
            if (e.isJsonPrimitive()) return m_237113_(e.getAsString());
            if (e.isJsonArray()) {
                MutableComponent out = null;
                for (JsonElement part : e.getAsJsonArray()) {
                    MutableComponent c = fromTree(part);
                    if (out == null) out = c;
                    else out.m_7220_(c);
                }
                // An empty array gives an empty component here, while Minecraft rejects it with a
                // JsonParseException.
                return out == null ? m_237119_() : out;
            }
            JsonObject o = e.getAsJsonObject();
            MutableComponent c;
            if (o.has("text")) {
                c = m_237113_(o.get("text").getAsString());
            } else if (o.has("translate")) {
                String key = o.get("translate").getAsString();
                if (o.has("with")) {
                    JsonArray with = o.getAsJsonArray("with");
                    Object[] args = new Object[with.size()];
                    for (int i = 0; i < args.length; i++) args[i] = argFromTree(with.get(i));
                    c = m_237110_(key, args);
                } else {
                    c = m_237115_(key);
                }
            } else {
                // Only text and translate objects are read; Minecraft also reads score, selector,
                // keybind and nbt contents.
                throw new com.google.gson.JsonParseException("Don't know how to turn " + e + " into a Component");
            }
            Style s = c.style;
            if (o.has("color")) {
                String color = o.get("color").getAsString();
                ChatFormatting f = ChatFormatting.m_126657_(color);
                if (f != null && f.m_126664_()) s = s.m_131157_(f);
                else if (color.startsWith("#")) s = s.m_178520_(Integer.parseInt(color.substring(1), 16));
            }
            s = new Style(s.color, flag(o, "bold"), flag(o, "italic"), flag(o, "underlined"), flag(o, "strikethrough"), flag(o, "obfuscated"));
            c.style = s;
            if (o.has("extra")) {
                for (JsonElement part : o.getAsJsonArray("extra")) c.m_7220_(fromTree(part));
            }
            return c;
        }

        private static Boolean flag(JsonObject o, String name) {
            return o.has(name) ? o.get(name).getAsBoolean() : null;
        }

        private static Object argFromTree(JsonElement e) {
            // Plain arguments come back as Boolean, Integer, Long, Double or String, while
            // Minecraft reads each argument as a component and unwraps plain literals to strings.
            if (e.isJsonPrimitive()) {
                JsonPrimitive p = e.getAsJsonPrimitive();
                if (p.isBoolean()) return p.getAsBoolean();
                if (p.isNumber()) {
                    String raw = p.getAsString();
                    if (raw.contains(".") || raw.contains("e") || raw.contains("E")) return Double.parseDouble(raw);
                    long l = Long.parseLong(raw);
                    return l == (int) l ? (Object) (int) l : (Object) l;
                }
                return p.getAsString();
            }
            return fromTree(e);
        }
    }
}
