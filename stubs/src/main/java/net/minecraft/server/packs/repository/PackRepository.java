// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.repository.PackRepository, written from this mod's calls.
package net.minecraft.server.packs.repository;

import net.minecraft.server.packs.resources.MultiPackResourceManager;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The packs the server can load, by id: {@code mod_resources} (every mod's resources, as Forge
 * groups them) and {@code file/<name>} for each datapack in the world's datapacks folder; and
 * which of them are selected.
 */
public class PackRepository {
    private final Path datapacksDir;
    private final Map<String, List<Path>> available = new LinkedHashMap<>();
    private final List<String> selected = new ArrayList<>();

    public PackRepository(Path datapacksDir) {
        this.datapacksDir = datapacksDir;
    }

    /** Finds the packs again; the caller selects among them. */
    public void reload() {
        available.clear();
        available.put("mod_resources", MultiPackResourceManager.classpathPacks());
        MultiPackResourceManager.datapacks(datapacksDir).forEach((name, root) -> available.put("file/" + name, List.of(root)));
    }

    public Collection<String> getAvailableIds() {
        return List.copyOf(available.keySet());
    }

    /** Selects exactly the packs named that are available, in the repository's order. */
    public void setSelected(Collection<String> ids) {
        selected.clear();
        for (String id : available.keySet()) if (ids.contains(id)) selected.add(id);
    }

    /** getSelectedIds: the ids of the selected packs, a copy. */
    public Collection<String> m_10523_() {
        return List.copyOf(selected);
    }

    /** The pack roots of the selected packs, lowest priority first. */
    public List<Path> selectedRoots() {
        List<Path> roots = new ArrayList<>();
        for (String id : selected) roots.addAll(available.get(id));
        return roots;
    }
}
