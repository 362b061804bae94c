// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.resources.MultiPackResourceManager, written from this mod's calls.
package net.minecraft.server.packs.resources;

import net.minecraft.resources.ResourceLocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * The server's data: a stack of packs, each a folder (or zip/jar root) holding {@code data/}.
 * Later packs win over earlier ones.
 */
public class MultiPackResourceManager implements ResourceManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(MultiPackResourceManager.class);
    private static final Map<Path, FileSystem> ARCHIVES = new HashMap<>();

    private final List<Path> packRoots;

    /**
     * Takes pack root paths, copied in order with the lowest priority first, where Minecraft's
     * constructor takes a pack type and a list of PackResources; this stub also has no close,
     * unlike Minecraft's CloseableResourceManager.
     */
    public MultiPackResourceManager(List<Path> packRoots) {
        this.packRoots = List.copyOf(packRoots);
    }

    /** The datapacks (folders and zips) in the given folder, by file name, each with its root. */
    public static Map<String, Path> datapacks(Path datapacksDir) {
        Map<String, Path> packs = new LinkedHashMap<>();
        if (Files.isDirectory(datapacksDir)) {
            try (Stream<Path> files = Files.list(datapacksDir)) {
                for (Path pack : files.sorted().toList()) {
                    String name = pack.getFileName().toString();
                    if (Files.isDirectory(pack)) packs.put(name, pack);
                    else if (name.endsWith(".zip")) packs.put(name, archiveRoot(pack));
                }
            } catch (IOException e) {
                LOGGER.error("Couldn't list datapacks in {}", datapacksDir, e);
            }
        }
        return packs;
    }

    /** The mods' resources: every classpath root with a pack.mcmeta, folder or jar. */
    public static List<Path> classpathPacks() {
        Set<Path> roots = new LinkedHashSet<>();
        try {
            Enumeration<URL> urls = MultiPackResourceManager.class.getClassLoader().getResources("pack.mcmeta");
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("jar".equals(url.getProtocol())) {
                    JarURLConnection jar = (JarURLConnection) url.openConnection();
                    roots.add(archiveRoot(Path.of(jar.getJarFileURL().toURI())));
                } else {
                    roots.add(Path.of(url.toURI()).getParent());
                }
            }
        } catch (IOException | URISyntaxException e) {
            LOGGER.error("Couldn't find the mods' resources", e);
        }
        return new ArrayList<>(roots);
    }

    private static synchronized Path archiveRoot(Path archive) {
        FileSystem fs = ARCHIVES.computeIfAbsent(archive.toAbsolutePath(), p -> {
            try {
                return FileSystems.newFileSystem(p);
            } catch (IOException e) {
                throw new UncheckedIOException("Couldn't open " + p, e);
            }
        });
        return fs.getPath("/");
    }

    @Override
    public Optional<Resource> m_213713_(ResourceLocation id) {
        for (int i = packRoots.size() - 1; i >= 0; i--) {
            Path file = packRoots.get(i).resolve("data").resolve(id.m_135827_()).resolve(id.m_135815_());
            if (Files.isRegularFile(file)) return Optional.of(new Resource(file));
        }
        return Optional.empty();
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String directory, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new LinkedHashMap<>();
        for (Path root : packRoots) {
            Path data = root.resolve("data");
            if (!Files.isDirectory(data)) continue;
            try (Stream<Path> namespaces = Files.list(data)) {
                for (Path nsDir : namespaces.filter(Files::isDirectory).sorted().toList()) {
                    String namespace = nsDir.getFileName().toString().replace("/", "");
                    Path dir = nsDir.resolve(directory);
                    if (!Files.isDirectory(dir)) continue;
                    try (Stream<Path> files = Files.walk(dir)) {
                        for (Path file : files.filter(Files::isRegularFile).sorted().toList()) {
                            String path = directory + "/" + dir.relativize(file).toString().replace('\\', '/');
                            ResourceLocation id;
                            try {
                                id = new ResourceLocation(namespace, path);
                            } catch (RuntimeException e) {
                                LOGGER.warn("Invalid path in pack {}: {}:{}, ignoring", root, namespace, path);
                                continue;
                            }
                            if (filter.test(id)) out.put(id, new Resource(file));
                        }
                    }
                }
            } catch (IOException e) {
                LOGGER.error("Couldn't list {} in {}", directory, root, e);
            }
        }
        return out;
    }
}
