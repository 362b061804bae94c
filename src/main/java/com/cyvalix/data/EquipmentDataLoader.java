/*
 * Reads equipment JSON files from the equipment data directory on each resource reload and turns
 * each one into a HextechDefinition with parse. Each definition is stored through
 * HextechRegistry.putEquip, keyed by an id read from the file's ResourceLocation. After the
 * datapack files, DlcManager.applyEquipPacks adds its entries, the gold and prismatic equipment
 * pool sizes are logged, and HextechRegistry.validateSources runs over the filled registry.
 */
package com.cyvalix.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cyvalix.Cyvalix;
import com.cyvalix.dlc.DlcManager;
import com.cyvalix.hextech.HextechDefinition;
import com.cyvalix.hextech.HextechRarity;
import com.cyvalix.hextech.HextechRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class EquipmentDataLoader extends SimpleJsonResourceReloadListener {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Only these nine names resolve in a mods entry; parse skips any other attr string with a
     * warning. Lookups are exact and case-sensitive. HexDataLoader keeps its own identical copy of
     * this table.
     */
    private static final Map<String, Attribute> ATTRIBUTES = Map.of(
            "max_health", Attributes.f_22276_,
            "armor", Attributes.f_22284_,
            "attack_damage", Attributes.f_22281_,
            "attack_speed", Attributes.f_22283_,
            "movement_speed", Attributes.f_22279_,
            "luck", Attributes.f_22286_,
            "knockback_resistance", Attributes.f_22278_,
            "attack_knockback", Attributes.f_22282_,
            "tough", Attributes.f_22285_
    );

    public EquipmentDataLoader() {
        // The "equipment" directory keeps these files apart from the "hextech" files read by
        // HexDataLoader, which uses the same Gson settings.
        super(GSON, "equipment");
    }

    protected void apply(Map<ResourceLocation, JsonElement> map, ResourceManager manager, ProfilerFiller profiler) {
        int loaded = 0, failed = 0;
        for (Map.Entry<ResourceLocation, JsonElement> e : map.entrySet()) {
            // The try sits inside the loop, so one malformed file is counted as failed and logged
            // while the remaining files still load. For example, a top-level array makes
            // getAsJsonObject throw.
            try {
                String id = e.getKey().m_135815_();
                HextechDefinition def = parse(id, e.getValue().getAsJsonObject());
                if (def == null) { failed++; continue; }
                HextechRegistry.putEquip(id, def);
                loaded++;
            } catch (Exception ex) {
                failed++;
                Cyvalix.LOGGER.error("Cyvalix: failed to load equipment {}", e.getKey(), ex);
            }
        }
        // Fold in any registered DLC equipment packs.
        loaded += DlcManager.applyEquipPacks();
        Cyvalix.LOGGER.info("Cyvalix: loaded {} equipment definition(s) from datapack ({} failed)", loaded, failed);
        Cyvalix.LOGGER.info("Cyvalix: equip pools -> gold={} prismatic={}",
                HextechRegistry.equipPool(HextechRarity.GOLD).size(),
                HextechRegistry.equipPool(HextechRarity.PRISMATIC).size());
        // Runs last so it sees both the datapack and the DLC definitions.
        HextechRegistry.validateSources();
    }

    public static HextechDefinition parse(String id, JsonObject obj) {
        // The rarity text goes through HextechRarity.byKey with the literal "GOLD" beside it,
        // where HexDataLoader uses "SILVER". The other literals beside the reads are weight 10,
        // sell 0 and the "◆" icon.
        HextechRarity rarity = HextechRarity.byKey(GsonHelper.m_13851_(obj, "rarity", "GOLD"));
        int weight = GsonHelper.m_13824_(obj, "weight", 10);
        String event = GsonHelper.m_13851_(obj, "event", "");
        String icon = GsonHelper.m_13851_(obj, "icon", "◆");
        int sell = GsonHelper.m_13824_(obj, "sell", 0);
        String source = GsonHelper.m_13851_(obj, "source", "");
        List<HextechDefinition.ModSpec> mods = new ArrayList<>();
        if (obj.has("mods")) {
            JsonArray arr = GsonHelper.m_13933_(obj, "mods");
            for (JsonElement m : arr) {
                JsonObject mo = m.getAsJsonObject();
                // attr and perLevel are read without fallback literals. A failure on either one
                // escapes parse and is counted as failed by apply.
                String attrName = GsonHelper.m_13906_(mo, "attr");
                double perLevel = GsonHelper.m_144784_(mo, "perLevel");
                Attribute attr = ATTRIBUTES.get(attrName);
                // An unknown attr drops only that one modifier, not the definition. For example,
                // mods [{attr:"armor"},{attr:"speed"}] keeps one ModSpec for armor and logs a
                // warning for speed.
                if (attr == null) {
                    Cyvalix.LOGGER.warn("Cyvalix: unknown attr '{}' in equipment {}", attrName, id);
                    continue;
                }
                mods.add(new HextechDefinition.ModSpec(attr, perLevel));
            }
        }
        // Equipment carries icon and sell but no stack, tag, category or theme data, so it uses
        // the shorter HextechDefinition constructor.
        return new HextechDefinition(id, rarity, weight, mods, event, icon, sell, source);
    }

    // Reload entry point; delegates to apply.
    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> map, ResourceManager manager, ProfilerFiller filler) {
        apply(map, manager, filler);
    }
}
