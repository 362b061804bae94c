// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.MutableComponent, written from this mod's calls.
package net.minecraft.network.chat;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    final String text;
    final String key;
    final Object[] args;
    final List<Component> siblings = new ArrayList<>();
    Style style = Style.f_131099_;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent m_130946_(String literal) {
        return m_7220_(Component.m_237113_(literal));
    }

    public MutableComponent m_130940_(ChatFormatting format) {
        style = style.m_131157_(format);
        return this;
    }

    public MutableComponent m_130938_(UnaryOperator<Style> op) {
        style = op.apply(style);
        return this;
    }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent c = new MutableComponent(text, key, args);
        c.style = style;
        c.siblings.addAll(siblings);
        return c;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(key != null ? translate(key, args) : text);
        for (Component s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    @Override
    public String toString() {
        return getString();
    }

    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([-#+ 0,(]*\\d*(?:\\.\\d+)?)([a-zA-Z%])");

    /**
     * This formats flags, widths and conversions such as %d or %.2f with String.format, while
     * Minecraft supports only %s, %n$s and %%, and any other conversion makes it show the
     * untranslated template.
     */
    static String translate(String key, Object[] args) {
        String template = Lang.get(key);
        StringBuilder sb = new StringBuilder();
        Matcher m = FORMAT.matcher(template);
        int next = 0;
        int last = 0;
        try {
            while (m.find()) {
                sb.append(template, last, m.start());
                last = m.end();
                String conv = m.group(3);
                if (conv.equals("%")) {
                    sb.append('%');
                    continue;
                }
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                if (index < 0 || index >= args.length) return template;
                Object arg = args[index] instanceof FormattedText ft ? ft.getString() : args[index];
                if (conv.equals("s") && m.group(2).isEmpty()) {
                    sb.append(arg);
                } else {
                    if ("dxXo".contains(conv) && arg instanceof String s) arg = Long.parseLong(s.trim());
                    if ("eEfgG".contains(conv) && arg instanceof String s) arg = Double.parseDouble(s.trim());
                    sb.append(String.format(java.util.Locale.ROOT, "%" + m.group(2) + conv, arg));
                }
            }
        } catch (RuntimeException e) {
            return template;
        }
        sb.append(template.substring(last));
        return sb.toString();
    }

    private static final class Lang {
        /**
         * Entries are loaded once, from each en_us.json under assets on the class path, and the
         * first file read wins for a key; Minecraft's client translates with its selected language
         * instead.
         */
        private static final Map<String, String> ENTRIES = load();

        static String get(String key) {
            return ENTRIES.getOrDefault(key, key);
        }

        private static Map<String, String> load() {
            Map<String, String> out = new HashMap<>();
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl == null) cl = MutableComponent.class.getClassLoader();
            try {
                Enumeration<URL> roots = cl.getResources("assets");
                while (roots.hasMoreElements()) readRoot(roots.nextElement(), out);
            } catch (IOException ignored) {
            }
            for (String entry : System.getProperty("java.class.path", "").split(java.io.File.pathSeparator)) {
                if (entry.endsWith(".jar")) readJar(Paths.get(entry), out);
                else if (!entry.isEmpty()) readDir(Paths.get(entry, "assets"), out);
            }
            return out;
        }

        private static void readRoot(URL url, Map<String, String> out) {
            try {
                if ("file".equals(url.getProtocol())) {
                    readDir(Paths.get(url.toURI()), out);
                } else if ("jar".equals(url.getProtocol())) {
                    JarURLConnection conn = (JarURLConnection) url.openConnection();
                    readJar(Paths.get(conn.getJarFileURL().toURI()), out);
                }
            } catch (Exception ignored) {
            }
        }

        private static void readDir(Path assets, Map<String, String> out) {
            if (!Files.isDirectory(assets)) return;
            try (Stream<Path> namespaces = Files.list(assets)) {
                for (Path ns : (Iterable<Path>) namespaces::iterator) {
                    Path file = ns.resolve("lang").resolve("en_us.json");
                    if (Files.isRegularFile(file)) {
                        try (InputStream in = Files.newInputStream(file)) {
                            readLang(in, out);
                        }
                    }
                }
            } catch (IOException ignored) {
            }
        }

        private static void readJar(Path jar, Map<String, String> out) {
            if (!Files.isRegularFile(jar)) return;
            try (JarFile jf = new JarFile(jar.toFile())) {
                Enumeration<JarEntry> entries = jf.entries();
                while (entries.hasMoreElements()) {
                    JarEntry e = entries.nextElement();
                    if (e.getName().matches("assets/[^/]+/lang/en_us\\.json")) {
                        try (InputStream in = jf.getInputStream(e)) {
                            readLang(in, out);
                        }
                    }
                }
            } catch (IOException ignored) {
            }
        }

        private static void readLang(InputStream in, Map<String, String> out) throws IOException {
            JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                // Objects and arrays are skipped here, whereas Minecraft's language loader rejects
                // a value that is not a string.
                if (e.getValue().isJsonPrimitive()) out.putIfAbsent(e.getKey(), e.getValue().getAsString());
            }
        }
    }
}
