/*
 * Turns datapack JSON from each namespace's world_hexes directory into WorldHexDefinition objects
 * on every resource reload. Each definition is stored in WorldHexRegistry under the path part of
 * its resource location. DLC packs add their entries after the datapack loop. A bad entry is
 * counted and logged, and loading goes on with the other entries. The m_5787_ reload hook only
 * forwards its arguments to apply.
 */
package com.cyvalix.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cyvalix.Cyvalix;
import com.cyvalix.hextech.WorldHexDefinition;
import com.cyvalix.hextech.WorldHexRegistry;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Datapack loader for world hexes —
 * {@code data/<namespace>/world_hexes/<id>.json}, plus entries added by DLC packs.
 */
public class WorldHexDataLoader extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public WorldHexDataLoader() { super(GSON, "world_hexes"); }

    protected void apply(Map<ResourceLocation, JsonElement> map, ResourceManager manager, ProfilerFiller profiler) {
        int loaded = 0, failed = 0;
        for (Map.Entry<ResourceLocation, JsonElement> e : map.entrySet()) {
            try {
                // Only the path is used, so files with the same name in different namespaces
                // produce the same id.
                String id = e.getKey().m_135815_();
                // getAsJsonObject throws on non-object JSON, such as an array, and the catch below
                // counts it as failed.
                WorldHexDefinition def = parse(id, e.getValue().getAsJsonObject());
                if (def == null) { failed++; continue; }
                WorldHexRegistry.put(id, def);
                loaded++;
            } catch (Exception ex) {
                failed++;
                Cyvalix.LOGGER.error("Cyvalix: failed to load world hex {}", e.getKey(), ex);
            }
        }
        // The loaded count includes DLC entries, while total is the registry size after all
        // additions.
        loaded += com.cyvalix.dlc.DlcManager.applyWorldHexPacks();
        Cyvalix.LOGGER.info("Cyvalix: loaded {} world hex definition(s) from datapack ({} failed); total={}",
                loaded, failed, WorldHexRegistry.all().size());
    }

    /** Parse one world hex JSON document. */
    public static WorldHexDefinition parse(String id, JsonObject obj) {
        // Missing fields fall back to defaults, so an empty object {} gives category "general",
        // rarity "gold" and an empty effect.
        String category = GsonHelper.m_13851_(obj, "category", "general");
        String rarity = GsonHelper.m_13851_(obj, "rarity", "gold");
        String effect = GsonHelper.m_13851_(obj, "effect", "");
        return new WorldHexDefinition(id, category, rarity, effect);
    }

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> map, ResourceManager manager, ProfilerFiller filler) {
        // The reload listener's hook passes its map, manager and profiler to apply unchanged.
        apply(map, manager, filler);
    }
}
