// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.font.FontManager, written from this mod's calls.
package net.minecraft.client.gui.font;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.resources.ResourceLocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FontManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(FontManager.class);
    private final Map<ResourceLocation, FontSet> f_94999_ = new HashMap<>();

    public FontManager() {
        f_94999_.put(Minecraft.f_91055_, new FontSet(Minecraft.f_91055_));
        for (String file : fontFiles()) {
            String[] parts = file.split("/", 4);
            String path = parts[3].substring(0, parts[3].length() - ".json".length());
            ResourceLocation id = new ResourceLocation(parts[1], path);
            f_94999_.putIfAbsent(id, new FontSet(id));
        }
    }

    public Font createFont() {
        // An unknown id falls back to the default font set, while Minecraft falls back to its
        // missing-font set.
        return new Font(id -> f_94999_.getOrDefault(id, f_94999_.get(Minecraft.f_91055_)), false);
    }

    private static List<String> fontFiles() {
        List<String> out = new ArrayList<>();
        try {
            Enumeration<URL> roots = FontManager.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if ("file".equals(url.getProtocol())) {
                    Path assets = Path.of(url.toURI());
                    try (Stream<Path> walk = Files.walk(assets)) {
                        walk.filter(Files::isRegularFile)
                                .map(p -> "assets/" + assets.relativize(p).toString().replace('\\', '/'))
                                .filter(FontManager::isFontFile)
                                .forEach(out::add);
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    JarURLConnection con = (JarURLConnection) url.openConnection();
                    con.setUseCaches(false);
                    try (JarFile jar = con.getJarFile()) {
                        for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                            String name = e.nextElement().getName();
                            if (isFontFile(name)) out.add(name);
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            LOGGER.warn("Font scan failed: {}", e.toString());
        }
        return out;
    }

    private static boolean isFontFile(String name) {
        String[] parts = name.split("/", 4);
        return parts.length == 4 && parts[0].equals("assets") && parts[2].equals("font") && name.endsWith(".json");
    }
}
