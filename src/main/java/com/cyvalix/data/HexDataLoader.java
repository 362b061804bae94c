/*
 * Reads hextech JSON on each resource reload, parses each file into a HextechDefinition, and
 * registers it with HextechRegistry.put under an id from the file's ResourceLocation. apply counts
 * successes and failures per file, then lets DlcManager.applyHexPacks add DLC hexes. It then logs
 * the silver, gold and prismatic pool sizes and finally calls HextechRegistry.validateSources.
 * parse handles the optional stack, mods and stackTag sections plus several flags, and always
 * passes a null icon and zero sell to the long HextechDefinition constructor.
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
import com.cyvalix.hextech.StackTagKeys;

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

/**
 * Loads hextech definitions from {@code data/<namespace>/hextech/*.json}.
 * Lets other datapacks add new hextechs for silver/gold/prismatic pools.
 * (Equipment lives in a separate directory: see {@link EquipmentDataLoader}.)
 */
public class HexDataLoader extends SimpleJsonResourceReloadListener {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * These are the only attr names a mods entry may use; any other name is skipped with a
     * warning. The table matches the one in EquipmentDataLoader entry for entry.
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

    public HexDataLoader() {
        // The "hextech" directory is separate from the "equipment" directory, so the two loaders
        // never see each other's files.
        super(GSON, "hextech");
    }

    protected void apply(Map<ResourceLocation, JsonElement> map, ResourceManager manager, ProfilerFiller profiler) {
        int loaded = 0, failed = 0;
        for (Map.Entry<ResourceLocation, JsonElement> e : map.entrySet()) {
            // A per-file try lets one bad hextech file be logged and counted as failed without
            // stopping the rest of the reload.
            try {
                String id = e.getKey().m_135815_();
                HextechDefinition def = parse(id, e.getValue().getAsJsonObject());
                if (def == null) { failed++; continue; }
                HextechRegistry.put(id, def);
                loaded++;
            } catch (Exception ex) {
                failed++;
                Cyvalix.LOGGER.error("Cyvalix: failed to load hextech {}", e.getKey(), ex);
            }
        }
        // Fold in any registered DLC hex packs.
        loaded += DlcManager.applyHexPacks();
        Cyvalix.LOGGER.info("Cyvalix: loaded {} hextech definition(s) from datapack ({} failed)", loaded, failed);
        Cyvalix.LOGGER.info("Cyvalix: hex pools -> silver={} gold={} prismatic={}",
                HextechRegistry.pool(HextechRarity.SILVER).size(),
                HextechRegistry.pool(HextechRarity.GOLD).size(),
                HextechRegistry.pool(HextechRarity.PRISMATIC).size());
        // Called only after every source has been registered, so validation sees the complete set
        // of pools.
        HextechRegistry.validateSources();
    }

    public static HextechDefinition parse(String id, JsonObject obj) {
        // Hextech rarity sits beside "SILVER", one tier below the "GOLD" used for equipment.
        HextechRarity rarity = HextechRarity.byKey(GsonHelper.m_13851_(obj, "rarity", "SILVER"));
        int weight = GsonHelper.m_13824_(obj, "weight", 10);
        String event = GsonHelper.m_13851_(obj, "event", "");
        String source = GsonHelper.m_13851_(obj, "source", "");
        HextechDefinition.StackSpec stackSpec = null;
        // StackSpec stays null unless the JSON has a "stack" object. A definition without that
        // object therefore carries no stack data.
        if (obj.has("stack")) {
            JsonObject so = obj.getAsJsonObject("stack");
            // Building the key from the id gives each hex its own stack key when none is named.
            // For example, id "rage" yields "stack_rage".
            String skey = GsonHelper.m_13851_(so, "key", "stack_" + id);
            double scap = GsonHelper.m_144742_(so, "cap", 50.0);
            boolean scombat = GsonHelper.m_13855_(so, "combat", true);
            // -1 sits beside decayDelay and is passed into StackSpec unchecked, as are cap 50.0,
            // decayRate 1.0 and the combat and onKill flags.
            int sdelay = GsonHelper.m_13824_(so, "decayDelay", -1);
            double srate = GsonHelper.m_144742_(so, "decayRate", 1.0);
            boolean sonKill = GsonHelper.m_13855_(so, "onKill", false);
            stackSpec = new HextechDefinition.StackSpec(skey, scap, scombat, sdelay, srate, sonKill);
        }
        List<HextechDefinition.ModSpec> mods = new ArrayList<>();
        if (obj.has("mods")) {
            JsonArray arr = GsonHelper.m_13933_(obj, "mods");
            for (JsonElement m : arr) {
                JsonObject mo = m.getAsJsonObject();
                String attrName = GsonHelper.m_13906_(mo, "attr");
                // A mods entry lacking attr or perLevel makes parse throw, so apply counts the
                // whole hextech as failed.
                double perLevel = GsonHelper.m_144784_(mo, "perLevel");
                Attribute attr = ATTRIBUTES.get(attrName);
                if (attr == null) {
                    Cyvalix.LOGGER.warn("Cyvalix: unknown attr '{}' in hextech {}", attrName, id);
                    continue;
                }
                mods.add(new HextechDefinition.ModSpec(attr, perLevel));
            }
        }
        // stackTag: list; filter to the registered StackTagKeys vocabulary. An empty
        // result is stored as null.
        List<String> stackTags = null;
        if (obj.has("stackTag")) {
            stackTags = new ArrayList<>();
            for (JsonElement t : GsonHelper.m_13933_(obj, "stackTag")) {
                // getAsString throws on an array or object element, which fails the entire file in
                // apply rather than just skipping that tag.
                String tag = t.getAsString();
                // Unregistered tags are dropped silently. For example, ["a","b"] with only "b"
                // registered keeps ["b"].
                if (StackTagKeys.has(tag)) stackTags.add(tag);
            }
            if (stackTags.isEmpty()) stackTags = null;
        }
        // selfStack sits beside true while stackGainMult, category and theme sit beside false and
        // empty strings, and all are passed through unvalidated.
        boolean selfStack = GsonHelper.m_13855_(obj, "selfStack", true);
        boolean stackGainMult = GsonHelper.m_13855_(obj, "stackGainMult", false);
        String category = GsonHelper.m_13851_(obj, "category", "");
        String theme = GsonHelper.m_13851_(obj, "theme", "");
        // Hextechs carry no icon or sell value, so null and 0 are passed in those constructor
        // slots.
        return new HextechDefinition(id, rarity, weight, mods, event, null, 0, source,
                stackSpec, stackTags, selfStack, stackGainMult, category, theme);
    }

    // Reload entry point; delegates to apply.
    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> map, ResourceManager manager, ProfilerFiller filler) {
        apply(map, manager, filler);
    }
}
