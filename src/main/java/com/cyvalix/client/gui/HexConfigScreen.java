/*
 * Builds the mod's Cloth Config settings screen, where every tab is filled by its own category
 * method and most entries are bound to a ForgeConfigSpec value. Each entry shows the value's
 * current setting when the screen is built. Its save consumer writes the new value back, and
 * nearly all of them also save a spec right away. The DLC tab rescans the pack list every time the
 * screen is built. The keep-on-death tab merges the local config with ClientDataStore flags, and
 * on save it sends each rule to the server with C2SSetGameRule. The saving runnable then writes
 * both the common and the client spec.
 */
package com.cyvalix.client.gui;

import com.cyvalix.client.ClientDataStore;
import com.cyvalix.config.HexConfig;
import com.cyvalix.dlc.DlcManager;
import com.cyvalix.network.PacketHandler;
import com.cyvalix.network.Packets;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * A Cloth Config screen: one category per topic. Saving the screen saves both
 * the common and the client config specs.
 */
public class HexConfigScreen {

    /**
     * Not instantiable; callers only use the static create method.
     */
    private HexConfigScreen() {}

    /**
     * Build the config screen.
     */
    public static Screen create(Screen parent) {
        // The parent is the screen Cloth Config returns to when this screen closes, so the caller
        // should pass the screen it is opening from.
        ConfigBuilder b = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(Component.m_237115_("screen.cyvalix.config.title"))
                .setSavingRunnable(() -> {
                    // Both specs are saved because the tabs mix common values (draw, economy,
                    // rules) with client values, and one runnable covers the whole screen.
                    HexConfig.COMMON_SPEC.save();
                    HexConfig.CLIENT_SPEC.save();
                });
        // One entry builder is shared by all category methods; it holds no per-category state, so
        // passing it around is enough.
        var eb = b.entryBuilder();

        // The tabs are created by getOrCreateCategory in this call order, so moving a call here
        // moves that tab on the screen.
        drawCategory(b, eb);
        economyCategory(b, eb);
        linkedCategory(b, eb);
        worldCategory(b, eb);
        forgeStacksCategory(b, eb);
        storageCategory(b, eb);
        hudCategory(b, eb);
        layoutCategory(b, eb);
        dlcCategory(b, eb);
        clientCategory(b, eb);
        rulesCategory(b, eb);
        // Every category method must run before build, since entries added afterwards would not be
        // part of the built screen.
        return b.build();
    }

    /** Display name of a config option, from its translation key. */
    private static Component name(String field) {
        // For "draw.rerollCost" the key is "cyvalix.config.draw.rerollCost".
        return Component.m_237115_("cyvalix.config." + field);
    }

    /** Tooltip of a config option, from its translation key. */
    private static Component tip(String field) {
        // For "draw.rerollCost" the key is "cyvalix.config.tip.draw.rerollCost", so a field's
        // name key and tooltip key differ only by the ".tip" segment.
        return Component.m_237115_("cyvalix.config.tip." + field);
    }

    /**
     * Adds an int field directly to a tab. The field opens with the spec's current value, accepts
     * only values in min..max, and its reset button uses def rather than the spec's own default.
     * For example, "draw.rerollCost" gets range 0..10000 and resets to 20.
     */
    private static void intEntry(ConfigEntryBuilder eb, ConfigCategory cat, String field,
                                 ForgeConfigSpec.IntValue spec, int min, int max, int def) {
        cat.addEntry(eb.startIntField(name(field), spec.get())
                .setSaveConsumer(v -> setInt(spec, v))
                .setDefaultValue(def).setMin(min).setMax(max)
                .setTooltip(tip(field)).build());
    }

    /**
     * Double version of intEntry. For "client.uiScale" the field accepts 0.5..2.0 and resets to
     * 1.0.
     */
    private static void doubleEntry(ConfigEntryBuilder eb, ConfigCategory cat, String field,
                                    ForgeConfigSpec.DoubleValue spec, double min, double max, double def) {
        cat.addEntry(eb.startDoubleField(name(field), spec.get())
                .setSaveConsumer(v -> setDouble(spec, v))
                .setDefaultValue(def).setMin(min).setMax(max)
                .setTooltip(tip(field)).build());
    }

    /**
     * Unlike the numeric helpers, the reset value comes from the spec's own default, so no default
     * argument is needed. There is no range either, since a toggle has only two states.
     */
    private static void boolEntry(ConfigEntryBuilder eb, ConfigCategory cat, String field,
                                  ForgeConfigSpec.BooleanValue spec) {
        // The save consumer sets the value and saves the spec right away, the same as setInt and
        // setDouble do for numbers.
        cat.addEntry(eb.startBooleanToggle(name(field), spec.get())
                .setSaveConsumer(v -> { spec.set(v); spec.save(); })
                .setDefaultValue(spec.getDefault())
                .setTooltip(tip(field)).build());
    }

    /** Int field returned as an entry, for use inside grouped sub-categories. */
    private static AbstractConfigListEntry<?> buildIntEntry(ConfigEntryBuilder eb, String field,
                                                            ForgeConfigSpec.IntValue spec, int min, int max, int def) {
        // Same binding as intEntry, but the entry is returned instead of added, so callers can
        // collect several into the List.of passed to startSubCategory.
        return eb.startIntField(name(field), spec.get())
                .setSaveConsumer(v -> setInt(spec, v))
                .setDefaultValue(def).setMin(min).setMax(max)
                .setTooltip(tip(field)).build();
    }

    /**
     * Returns an unattached double entry for sub-category lists; the range and reset value work as
     * in doubleEntry.
     */
    private static AbstractConfigListEntry<?> buildDoubleEntry(ConfigEntryBuilder eb, String field,
                                                               ForgeConfigSpec.DoubleValue spec, double min, double max, double def) {
        return eb.startDoubleField(name(field), spec.get())
                .setSaveConsumer(v -> setDouble(spec, v))
                .setDefaultValue(def).setMin(min).setMax(max)
                .setTooltip(tip(field)).build();
    }

    /**
     * Returns an unattached toggle for sub-category lists; its reset value is the spec default, as
     * in boolEntry.
     */
    private static AbstractConfigListEntry<?> buildBoolEntry(ConfigEntryBuilder eb, String field,
                                                             ForgeConfigSpec.BooleanValue spec) {
        return eb.startBooleanToggle(name(field), spec.get())
                .setSaveConsumer(v -> { spec.set(v); spec.save(); })
                .setDefaultValue(spec.getDefault())
                .setTooltip(tip(field)).build();
    }

    /**
     * Setting and then saving writes the config file on each entry's save, before the screen's
     * saving runnable saves both specs again.
     */
    private static void setInt(ForgeConfigSpec.IntValue s, int v) { s.set(v); s.save(); }
    private static void setDouble(ForgeConfigSpec.DoubleValue s, double v) { s.set(v); s.save(); }

    // --- Categories -------------------------------------------------------------------------

    private static void drawCategory(ConfigBuilder b, ConfigEntryBuilder e) {
        // Every tab starts with a translatable description line, added before the option entries
        // so it is shown at the top.
        ConfigCategory c = b.getOrCreateCategory(Component.m_237115_("cyvalix.config.cat.draw"));
        c.addEntry(e.startTextDescription(Component.m_237115_("cyvalix.config.catdesc.draw")).build());
        // The lower bound of 10 keeps the draw cost from being set below 10 on this screen; the
        // default is 500.
        intEntry(e, c, "draw.xpCostPerDraw", HexConfig.XP_COST_PER_DRAW, 10, 1_000_000, 500);
        intEntry(e, c, "draw.rerollCost", HexConfig.REROLL_COST, 0, 10000, 20);
        intEntry(e, c, "draw.hexLimit", HexConfig.HEX_SLOT_COUNT, 0, 9999, 16);
        // With the defaults, the three weights are 40, 35 and 25, which add up to 100. Each can
        // still be set anywhere from 0 to 1000 on its own.
        intEntry(e, c, "draw.silverWeight", HexConfig.WEIGHT_SILVER, 0, 1000, 40);
        intEntry(e, c, "draw.goldWeight", HexConfig.WEIGHT_GOLD, 0, 1000, 35);
        intEntry(e, c, "draw.prismWeight", HexConfig.WEIGHT_PRISMATIC, 0, 1000, 25);
        // The two pity counts have separate ranges, 0..100 for gold and 0..200 for prismatic, with
        // defaults 4 and 8.
        intEntry(e, c, "draw.pityGoldDraws", HexConfig.PITY_GOLD, 0, 100, 4);
        intEntry(e, c, "draw.pityPrismDraws", HexConfig.PITY_PRISMATIC, 0, 200, 8);
        // The only draw field whose minimum is 1, so a value of 0 cannot be entered here.
        intEntry(e, c, "draw.maxHextechLevel", HexConfig.MAX_HEXTECH_LEVEL, 1, 10, 3);
        boolEntry(e, c, "draw.xpIncrementEnabled", HexConfig.XP_INCREMENT_ENABLED);
        // The rate is a fraction in 0.0..1.0 with default 0.2. The toggle on the line above it is
        // a separate spec value.
        doubleEntry(e, c, "draw.xpIncrementRate", HexConfig.XP_INCREMENT_RATE, 0.0, 1.0, 0.2);
    }

    /**
     * World tab: one on/off toggle plus three int fields, all bound through the direct-add
     * helpers.
     */
    private static void worldCategory(ConfigBuilder b, ConfigEntryBuilder e) {
        ConfigCategory c = b.getOrCreateCategory(Component.m_237115_("cyvalix.config.cat.world"));
        c.addEntry(e.startTextDescription(Component.m_237115_("cyvalix.config.catdesc.world")).build());
        boolEntry(e, c, "world.enabled", HexConfig.WORLD_ENABLED);
        // Its default of 2000 differs from the draw tab's 500, but its range is the same
        // 10..1_000_000.
        intEntry(e, c, "world.drawXp", HexConfig.WORLD_DRAW_XP, 10, 1_000_000, 2000);
        intEntry(e, c, "world.cancelCoin", HexConfig.WORLD_CANCEL_COIN, 0, 100000, 800);
        intEntry(e, c, "world.maxPerCategory", HexConfig.WORLD_MAX_PER_CATEGORY, 0, 9999, 16);
    }

    /**
     * DLC tab: unlike the other tabs, its entries come from the pack list found at build time, not
     * from HexConfig.
     */
    private static void dlcCategory(ConfigBuilder b, ConfigEntryBuilder e) {
        ConfigCategory c = b.getOrCreateCategory(Component.m_237115_("cyvalix.config.cat.dlc"));
        c.addEntry(e.startTextDescription(Component.m_237115_("cyvalix.config.catdesc.dlc")).build());
        c.addEntry(e.startTextDescription(Component.m_237115_("cyvalix.config.dlc.unified_intro")).build());

        // Rescan the packs before listing them.
        DlcManager.scan();

        c.addEntry(e.startTextDescription(Component.m_237115_("cyvalix.config.dlc.hint")).build());

        // Each pack takes exactly one of three paths: a warning line when error is set, a
        // description block for code packs, or an enable toggle for all others.
        for (DlcManager.PackInfo p : DlcManager.packs()) {
            // When name is null the id stands in, so the title is never built from a null name.
            String pname = p.name != null ? p.name : p.id;
            String pver = p.version;
            // A pack named "Foo" with version "1.2" gets the title "Foo  v1.2"; with a null or
            // empty version the title is just "Foo".
            String title = pname + (pver != null && !pver.isEmpty() ? "  v" + pver : "");

            // error must not be null, since isEmpty is called on it; an empty string means the
            // pack loaded without problems.
            if (!p.error.isEmpty()) {
                // Broken / unsupported pack: show the reason as a warning, no toggle.
                c.addEntry(e.startTextDescription(
                        Component.m_237113_(title + "  [⚠ " + p.error + "]")
                                .m_130938_(s -> s.m_178520_(0xFFFF6B6B))).build());
                // Skipping the rest of the loop leaves a broken pack with no toggle, so it cannot
                // be enabled from this screen.
                continue;
            }

            // Checked only after the error case, so a code pack that also has an error shows just
            // the warning.
            if (p.isCodeDlc) {
                // Code packs get their description and a hint instead of a toggle.
                c.addEntry(e.startTextDescription(
                        Component.m_237113_(title)
                                .m_7220_(Component.m_237113_("\n" + p.description).m_130938_(s -> s.m_178520_(0xFF8FA6C8)))
                                .m_7220_(Component.m_237115_("cyvalix.config.dlc.code_hint")
                                        .m_130938_(s -> s.m_178520_(0xFFFFD27E)))).build());
                // Code packs end here, so no save consumer ever calls setEnabled for them.
                continue;
            }

            // Tooltip lines: the description comes first, then a dependency line only when the
            // pack has any.
            List<Component> dlcTips = new ArrayList<>();
            dlcTips.add(Component.m_237113_(p.description));
            if (!p.dependencies.isEmpty()) {
                // Dependencies are joined with ", ", so ["a", "b"] becomes "a, b", which fills the
                // argument of the "cyvalix.config.dlc.deps" key.
                dlcTips.add(Component.m_237110_("cyvalix.config.dlc.deps", String.join(", ", p.dependencies)));
            }
            // The toggle opens with the pack's current enabled flag. Saving passes the pack id and
            // the new state to DlcManager.setEnabled, and the reset value is off.
            c.addEntry(e.startBooleanToggle(Component.m_237110_("cyvalix.config.dlc.toggle", title), p.enabled)
                    .setSaveConsumer(v -> DlcManager.setEnabled(p.id, v))
                    .setDefaultValue(false)
                    .setTooltip(dlcTips.toArray(new Component[0])).build());
        }

        // packs() is read again after the loop; when the scan found no packs, this message is the
        // only entry after the three header lines.
        if (DlcManager.packs().isEmpty()) {
            c.addEntry(e.startTextDescription(Component.m_237115_("cyvalix.config.dlc.empty")).build());
        }
    }

    /**
     * Client tab: display settings, all added through the direct-add helpers.
     */
    private static void clientCategory(ConfigBuilder b, ConfigEntryBuilder e) {
        ConfigCategory c = b.getOrCreateCategory(Component.m_237115_("cyvalix.config.cat.client"));
        c.addEntry(e.startTextDescription(Component.m_237115_("cyvalix.config.catdesc.client")).build());
        // The scale accepts 0.5..2.0 with 1.0 as the reset value.
        doubleEntry(e, c, "client.uiScale", HexConfig.UI_SCALE, 0.5, 2.0, 1.0);
        boolEntry(e, c, "client.particlesEnabled", HexConfig.PARTICLES_ENABLED);
        boolEntry(e, c, "client.keepWorkshopOpen", HexConfig.KEEP_WORKSHOP_OPEN);
        boolEntry(e, c, "client.confirmSelect", HexConfig.CONFIRM_SELECT);
    }

    /**
     * Economy tab: unlike the draw tab, its options are grouped into four sub-categories, which is
     * why the build* helpers are used.
     */
    private static void economyCategory(ConfigBuilder b, ConfigEntryBuilder e) {
        ConfigCategory c = b.getOrCreateCategory(Component.m_237115_("cyvalix.config.cat.economy"));
        c.addEntry(e.startTextDescription(Component.m_237115_("cyvalix.config.catdesc.economy")).build());
        // Each drop pair gets its own range: 0..100 for normal, 0..1000 for elite and 0..10000 for
        // boss, with defaults 1..3, 5..10 and 20..50.
        c.addEntry(e.startSubCategory(Component.m_237115_("cyvalix.config.sub.drop"), java.util.List.of(
                buildIntEntry(e, "eco.coinMin", HexConfig.COIN_MIN, 0, 100, 1),
                buildIntEntry(e, "eco.coinMax", HexConfig.COIN_MAX, 0, 100, 3),
                buildIntEntry(e, "eco.coinEliteMin", HexConfig.COIN_ELITE_MIN, 0, 1000, 5),
                buildIntEntry(e, "eco.coinEliteMax", HexConfig.COIN_ELITE_MAX, 0, 1000, 10),
                buildIntEntry(e, "eco.coinBossMin", HexConfig.COIN_BOSS_MIN, 0, 10000, 20),
                buildIntEntry(e, "eco.coinBossMax", HexConfig.COIN_BOSS_MAX, 0, 10000, 50))).build());
        // The window accepts 0..600 with default 30, and the decay is a fraction in 0.0..1.0 with
        // default 0.2.
        c.addEntry(e.startSubCategory(Component.m_237115_("cyvalix.config.sub.antifarm"), java.util.List.of(
                buildIntEntry(e, "eco.antiFarmWindowSec", HexConfig.ANTI_FARM_WINDOW_SEC, 0, 600, 30),
                buildDoubleEntry(e, "eco.antiFarmDecay", HexConfig.ANTI_FARM_DECAY, 0.0, 1.0, 0.2))).build());
        // The three forge prices share the range 0..100000, and the forge limit's reset value is
        // 0.
        c.addEntry(e.startSubCategory(Component.m_237115_("cyvalix.config.sub.price"), java.util.List.of(
                buildIntEntry(e, "eco.forgeBasicPrice", HexConfig.FORGE_BASIC_PRICE, 0, 100000, 50),
                buildIntEntry(e, "eco.forgeGoldPrice", HexConfig.FORGE_GOLD_PRICE, 0, 100000, 150),
                buildIntEntry(e, "eco.forgePrismaticPrice", HexConfig.FORGE_PRISMATIC_PRICE, 0, 100000, 400),
                buildIntEntry(e, "eco.forgeLimit", HexConfig.MAX_FORGES, 0, 100000, 0),
                buildIntEntry(e, "eco.refundSilver", HexConfig.REFUND_SILVER, 0, 10000, 10),
                buildIntEntry(e, "eco.refundGold", HexConfig.REFUND_GOLD, 0, 10000, 30),
                buildIntEntry(e, "eco.refundPrismatic", HexConfig.REFUND_PRISMATIC, 0, 10000, 80))).build());
        // The chance is a fraction in 0.0..1.0, while the count must be at least 1 and at most 64,
        // with default 1.
        c.addEntry(e.startSubCategory(Component.m_237115_("cyvalix.config.sub.craft"), java.util.List.of(
                buildBoolEntry(e, "craft.bonusEnabled", HexConfig.CRAFT_BONUS_ENABLED),
                buildDoubleEntry(e, "craft.bonusChance", HexConfig.CRAFT_BONUS_CHANCE, 0.0, 1.0, 0.15),
                buildIntEntry(e, "craft.bonusCount", HexConfig.CRAFT_BONUS_COUNT, 1, 64, 1))).build());
    }

    /** Linked-mod tab: one sub-category of toggles per compat mod. */
    private static void linkedCategory(ConfigBuilder b, ConfigEntryBuilder e) {
        // Linked tab: one sub-category per linked mod, each holding only toggles bound to
        // HexConfig booleans.
        ConfigCategory c = b.getOrCreateCategory(Component.m_237115_("cyvalix.config.cat.linked"));
        c.addEntry(e.startTextDescription(Component.m_237115_("cyvalix.config.catdesc.linked")).build());

        // Each group's keys follow "linked.enable<Mod><Part>", so a toggle's name and tooltip keys
        // come from the same field string.
        c.addEntry(e.startSubCategory(Component.m_237115_("cyvalix.config.sub.tacz"), java.util.List.of(
                buildBoolEntry(e, "linked.enableTaczContent", HexConfig.ENABLE_TACZ_CONTENT),
                buildBoolEntry(e, "linked.enableTaczHextech", HexConfig.ENABLE_TACZ_HEXTECH),
                buildBoolEntry(e, "linked.enableTaczForge", HexConfig.ENABLE_TACZ_FORGE),
                buildBoolEntry(e, "linked.enableTaczEquip", HexConfig.ENABLE_TACZ_EQUIP))).build());

        c.addEntry(e.startSubCategory(Component.m_237115_("cyvalix.config.sub.irons"), java.util.List.of(
                buildBoolEntry(e, "linked.enableIronsContent", HexConfig.ENABLE_IRONS_CONTENT),
                buildBoolEntry(e, "linked.enableIronsHextech", HexConfig.ENABLE_IRONS_HEXTECH),
                buildBoolEntry(e, "linked.enableIronsForge", HexConfig.ENABLE_IRONS_FORGE),
                buildBoolEntry(e, "linked.enableIronsEquip", HexConfig.ENABLE_IRONS_EQUIP))).build());

        c.addEntry(e.startSubCategory(Component.m_237115_("cyvalix.config.sub.iaf"), java.util.List.of(
                buildBoolEntry(e, "linked.enableIafContent", HexConfig.ENABLE_IAF_CONTENT),
                buildBoolEntry(e, "linked.enableIafHextech", HexConfig.ENABLE_IAF_HEXTECH),
                buildBoolEntry(e, "linked.enableIafForge", HexConfig.ENABLE_IAF_FORGE),
                buildBoolEntry(e, "linked.enableIafEquip", HexConfig.ENABLE_IAF_EQUIP))).build());

        c.addEntry(e.startSubCategory(Component.m_237115_("cyvalix.config.sub.ac"), java.util.List.of(
                buildBoolEntry(e, "linked.enableAcContent", HexConfig.ENABLE_AC_CONTENT),
                buildBoolEntry(e, "linked.enableAcHextech", HexConfig.ENABLE_AC_HEXTECH),
                buildBoolEntry(e, "linked.enableAcForge", HexConfig.ENABLE_AC_FORGE),
                buildBoolEntry(e, "linked.enableAcEquip", HexConfig.ENABLE_AC_EQUIP))).build());

        c.addEntry(e.startSubCategory(Component.m_237115_("cyvalix.config.sub.tf"), java.util.List.of(
                buildBoolEntry(e, "linked.enableTfContent", HexConfig.ENABLE_TF_CONTENT),
                buildBoolEntry(e, "linked.enableTfHextech", HexConfig.ENABLE_TF_HEXTECH),
                buildBoolEntry(e, "linked.enableTfForge", HexConfig.ENABLE_TF_FORGE),
                buildBoolEntry(e, "linked.enableTfEquip", HexConfig.ENABLE_TF_EQUIP))).build());

        c.addEntry(e.startSubCategory(Component.m_237115_("cyvalix.config.sub.am"), java.util.List.of(
                buildBoolEntry(e, "linked.enableAmContent", HexConfig.ENABLE_AM_CONTENT),
                buildBoolEntry(e, "linked.enableAmHextech", HexConfig.ENABLE_AM_HEXTECH),
                buildBoolEntry(e, "linked.enableAmForge", HexConfig.ENABLE_AM_FORGE),
                buildBoolEntry(e, "linked.enableAmEquip", HexConfig.ENABLE_AM_EQUIP))).build());

        // From here on the groups have three toggles, with no Forge entry, because only Content,
        // Hextech and Equip values are bound.
        c.addEntry(e.startSubCategory(Component.m_237115_("cyvalix.config.sub.cataclysm"), java.util.List.of(
                buildBoolEntry(e, "linked.enableCataclysmContent", HexConfig.ENABLE_CATACLYSM_CONTENT),
                buildBoolEntry(e, "linked.enableCataclysmHextech", HexConfig.ENABLE_CATACLYSM_HEXTECH),
                buildBoolEntry(e, "linked.enableCataclysmEquip", HexConfig.ENABLE_CATACLYSM_EQUIP))).build());

        c.addEntry(e.startSubCategory(Component.m_237115_("cyvalix.config.sub.goety"), java.util.List.of(
                buildBoolEntry(e, "linked.enableGoetyContent", HexConfig.ENABLE_GOETY_CONTENT),
                buildBoolEntry(e, "linked.enableGoetyHextech", HexConfig.ENABLE_GOETY_HEXTECH),
                buildBoolEntry(e, "linked.enableGoetyEquip", HexConfig.ENABLE_GOETY_EQUIP))).build());

        c.addEntry(e.startSubCategory(Component.m_237115_("cyvalix.config.sub.mowziesmobs"), java.util.List.of(
                buildBoolEntry(e, "linked.enableMowziesmobsContent", HexConfig.ENABLE_MOWZIESMOBS_CONTENT),
                buildBoolEntry(e, "linked.enableMowziesmobsHextech", HexConfig.ENABLE_MOWZIESMOBS_HEXTECH),
                buildBoolEntry(e, "linked.enableMowziesmobsEquip", HexConfig.ENABLE_MOWZIESMOBS_EQUIP))).build());

        c.addEntry(e.startSubCategory(Component.m_237115_("cyvalix.config.sub.artifacts"), java.util.List.of(
                buildBoolEntry(e, "linked.enableArtifactsContent", HexConfig.ENABLE_ARTIFACTS_CONTENT),
                buildBoolEntry(e, "linked.enableArtifactsHextech", HexConfig.ENABLE_ARTIFACTS_HEXTECH),
                buildBoolEntry(e, "linked.enableArtifactsEquip", HexConfig.ENABLE_ARTIFACTS_EQUIP))).build());

        c.addEntry(e.startSubCategory(Component.m_237115_("cyvalix.config.sub.relics"), java.util.List.of(
                buildBoolEntry(e, "linked.enableRelicsContent", HexConfig.ENABLE_RELICS_CONTENT),
                buildBoolEntry(e, "linked.enableRelicsHextech", HexConfig.ENABLE_RELICS_HEXTECH),
                buildBoolEntry(e, "linked.enableRelicsEquip", HexConfig.ENABLE_RELICS_EQUIP))).build());

        c.addEntry(e.startSubCategory(Component.m_237115_("cyvalix.config.sub.slashblade"), java.util.List.of(
                buildBoolEntry(e, "linked.enableSlashbladeContent", HexConfig.ENABLE_SLASHBLADE_CONTENT),
                buildBoolEntry(e, "linked.enableSlashbladeHextech", HexConfig.ENABLE_SLASHBLADE_HEXTECH),
                buildBoolEntry(e, "linked.enableSlashbladeEquip", HexConfig.ENABLE_SLASHBLADE_EQUIP))).build());

        c.addEntry(e.startSubCategory(Component.m_237115_("cyvalix.config.sub.farmersdelight"), java.util.List.of(
                buildBoolEntry(e, "linked.enableFarmersdelightContent", HexConfig.ENABLE_FARMERSDELIGHT_CONTENT),
                buildBoolEntry(e, "linked.enableFarmersdelightHextech", HexConfig.ENABLE_FARMERSDELIGHT_HEXTECH),
                buildBoolEntry(e, "linked.enableFarmersdelightEquip", HexConfig.ENABLE_FARMERSDELIGHT_EQUIP))).build());

        c.addEntry(e.startSubCategory(Component.m_237115_("cyvalix.config.sub.ftbquests"), java.util.List.of(
                buildBoolEntry(e, "linked.enableFtbquestsContent", HexConfig.ENABLE_FTBQUESTS_CONTENT),
                buildBoolEntry(e, "linked.enableFtbquestsHextech", HexConfig.ENABLE_FTBQUESTS_HEXTECH),
                buildBoolEntry(e, "linked.enableFtbquestsEquip", HexConfig.ENABLE_FTBQUESTS_EQUIP))).build());

        // The last group has only two toggles, Content and Hextech.
        c.addEntry(e.startSubCategory(Component.m_237115_("cyvalix.config.sub.emc"), java.util.List.of(
                buildBoolEntry(e, "linked.enableEmcContent", HexConfig.ENABLE_EMC_CONTENT),
                buildBoolEntry(e, "linked.enableEmcHextech", HexConfig.ENABLE_EMC_HEXTECH))).build());
    }

    /**
     * Despite its translation key, this tab groups scaling, multiplier, stacking and execute
     * options into sub-categories.
     */
    private static void forgeStacksCategory(ConfigBuilder b, ConfigEntryBuilder e) {
        ConfigCategory c = b.getOrCreateCategory(Component.m_237115_("cyvalix.config.cat.v060"));
        c.addEntry(e.startTextDescription(Component.m_237115_("cyvalix.config.catdesc.v060")).build());

        // --- Armor scaling ---
        c.addEntry(e.startSubCategory(Component.m_237115_("cyvalix.config.sub.armor"), java.util.List.of(
                buildDoubleEntry(e, "v060.extraArmorThreshold", HexConfig.EXTRA_ARMOR_THRESHOLD, 0.0, 200.0, 25.0),
                buildDoubleEntry(e, "v060.extraArmorPerPoint", HexConfig.EXTRA_ARMOR_PER_POINT, 0.0, 5.0, 0.5),
                buildDoubleEntry(e, "v060.extraArmorCap", HexConfig.EXTRA_ARMOR_CAP, 0.0, 80.0, 25.0))).build());

        // --- Forge multiplier + stacking ---
        c.addEntry(e.startSubCategory(Component.m_237115_("cyvalix.config.sub.forge"), java.util.List.of(
                e.startEnumSelector(name("v060.forgeDuplicateRule"), HexConfig.DuplicateRule.class,
                        HexConfig.FORGE_DUPLICATE_RULE.get())
                        .setSaveConsumer(v -> { HexConfig.FORGE_DUPLICATE_RULE.set(v); HexConfig.COMMON_SPEC.save(); })
                        .setDefaultValue(HexConfig.DuplicateRule.STACK)
                        .setTooltip(tip("v060.forgeDuplicateRule")).build(),
                buildDoubleEntry(e, "v060.forgeMultSilver", HexConfig.FORGE_MULT_SILVER, 0.1, 20.0, 1.0),
                buildDoubleEntry(e, "v060.forgeMultGold", HexConfig.FORGE_MULT_GOLD, 0.1, 20.0, 2.0),
                buildDoubleEntry(e, "v060.forgeMultPrismatic", HexConfig.FORGE_MULT_PRISMATIC, 0.1, 20.0, 3.0),
                buildIntEntry(e, "v060.forgeSlotMax", HexConfig.FORGE_SLOT_MAX, 0, 9999, 99))).build());
        // --- Permanent stack + drake stack ---
        c.addEntry(e.startSubCategory(Component.m_237115_("cyvalix.config.sub.stack"), java.util.List.of(
                buildDoubleEntry(e, "v060.permanentStackMult", HexConfig.PERMANENT_STACK_MULT, 0.1, 10.0, 1.0),
                buildIntEntry(e, "v060.permanentStackCap", HexConfig.PERMANENT_STACK_CAP, 0, 9999, 200),
                buildDoubleEntry(e, "v060.stackDrakeMult", HexConfig.STACK_DRAKE_MULT, 0.0, 3.0, 0.75))).build());
        // --- Equipment value ---
        c.addEntry(e.startSubCategory(Component.m_237115_("cyvalix.config.sub.equipval"), java.util.List.of(
                buildIntEntry(e, "v060.equipGoldCost", HexConfig.EQUIP_GOLD_COST, 0, 1_000_000, 2500),
                buildIntEntry(e, "v060.equipPrismaticCost", HexConfig.EQUIP_PRISMATIC_COST, 0, 1_000_000, 4000),
                buildDoubleEntry(e, "v060.equipCountMult", HexConfig.EQUIP_COUNT_MULT, 0.0, 10.0, 1.0))).build());
        // --- Iron's Spells value ---
        c.addEntry(e.startSubCategory(Component.m_237115_("cyvalix.config.sub.ironsval"), java.util.List.of(
                buildDoubleEntry(e, "v060.ironsEffectMult", HexConfig.IRONS_EFFECT_MULT, 0.0, 10.0, 1.0),
                buildDoubleEntry(e, "v060.ironsCritMult", HexConfig.IRONS_CRIT_MULT, 1.0, 5.0, 1.75),
                buildDoubleEntry(e, "v060.ironsExecuteThreshold", HexConfig.IRONS_EXECUTE_THRESHOLD, 0.01, 1.0, 0.30),
                buildDoubleEntry(e, "v060.ironsCastHaste", HexConfig.IRONS_CAST_HASTE, 0.0, 1.0, 0.08),
                buildDoubleEntry(e, "v060.ironsManaMax", HexConfig.IRONS_MANA_MAX, 0.0, 1000.0, 4.0),
                buildDoubleEntry(e, "v060.ironsManaRegen", HexConfig.IRONS_MANA_REGEN, 0.0, 100.0, 0.5))).build());
        // --- Linked-mod effect multipliers ---
        c.addEntry(e.startSubCategory(Component.m_237115_("cyvalix.config.sub.linkmult"), java.util.List.of(
                buildDoubleEntry(e, "v060.iafEffectMult", HexConfig.IAF_EFFECT_MULT, 0.0, 10.0, 1.0),
                buildDoubleEntry(e, "v060.acEffectMult", HexConfig.AC_EFFECT_MULT, 0.0, 10.0, 1.0),
                buildDoubleEntry(e, "v060.tfEffectMult", HexConfig.TF_EFFECT_MULT, 0.0, 10.0, 1.0),
                buildDoubleEntry(e, "v060.amEffectMult", HexConfig.AM_EFFECT_MULT, 0.0, 10.0, 1.0))).build());
        // --- Perf tip ---
        c.addEntry(e.startSubCategory(Component.m_237115_("cyvalix.config.sub.perf"), java.util.List.of(
                buildBoolEntry(e, "v060.perfTipThrottle", HexConfig.PERF_TIP_THROTTLE))).build());
        // --- Execute tuning ---
        c.addEntry(e.startSubCategory(Component.m_237115_("cyvalix.config.sub.execute"), java.util.List.of(
                buildDoubleEntry(e, "v060.executeThreshold", HexConfig.EXECUTE_THRESHOLD, 0.01, 0.2, 0.15),
                buildDoubleEntry(e, "v060.executePctMaxWeight", HexConfig.EXECUTE_PCT_MAX_WEIGHT, 0.0, 3.0, 0.5),
                buildDoubleEntry(e, "v060.executePctCurWeight", HexConfig.EXECUTE_PCT_CUR_WEIGHT, 0.0, 3.0, 1.0),
                buildDoubleEntry(e, "v0912.executeCap", HexConfig.EXECUTE_CAP, 0.05, 0.4, 0.20),
                buildDoubleEntry(e, "v0912.executeCapBreak", HexConfig.EXECUTE_CAP_BREAK, 0.0, 1.0, 0.0))).build());
        // --- Random gift ---
        c.addEntry(e.startSubCategory(Component.m_237115_("cyvalix.config.sub.gift"), java.util.List.of(
                buildDoubleEntry(e, "v060.randomGiftVanillaChance", HexConfig.RANDOM_GIFT_VANILLA_CHANCE, 0.0, 1.0, 0.85))).build());
    }

    /**
     * Storage tab: four order values, each limited to 0..9, with defaults 1 through 4 in the order
     * listed.
     */
    private static void storageCategory(ConfigBuilder b, ConfigEntryBuilder e) {
        ConfigCategory c = b.getOrCreateCategory(Component.m_237115_("cyvalix.config.cat.storage"));
        c.addEntry(e.startTextDescription(Component.m_237115_("cyvalix.config.catdesc.storage")).build());
        intEntry(e, c, "storage.orderBd", HexConfig.STORAGE_ORDER_BD, 0, 9, 1);
        intEntry(e, c, "storage.orderSb", HexConfig.STORAGE_ORDER_SB, 0, 9, 2);
        intEntry(e, c, "storage.orderRs", HexConfig.STORAGE_ORDER_RS, 0, 9, 3);
        intEntry(e, c, "storage.orderBag", HexConfig.STORAGE_ORDER_BAG, 0, 9, 4);
    }

    /**
     * HUD tab: toggles and caps bound through the direct-add helpers.
     */
    private static void hudCategory(ConfigBuilder b, ConfigEntryBuilder e) {
        ConfigCategory c = b.getOrCreateCategory(Component.m_237115_("cyvalix.config.cat.v060hud"));
        c.addEntry(e.startTextDescription(Component.m_237115_("cyvalix.config.catdesc.v060hud")).build());
        // The range is 0..100_000_000 and the reset value is 0.
        intEntry(e, c, "v060.attrDisplayCap", HexConfig.ATTR_DISPLAY_CAP, 0, 100_000_000, 0);
        boolEntry(e, c, "v060.tipEnabled", HexConfig.TIP_ENABLED);
        boolEntry(e, c, "v060.tipAdjustMode", HexConfig.TIP_ADJUST_MODE);
        intEntry(e, c, "v060.perfTipCap", HexConfig.PERF_TIP_CAP, 0, 100, 6);
        boolEntry(e, c, "v060.perfTipDedup", HexConfig.PERF_TIP_DEDUP);
        // Must be 1..8 with default 5, unlike the cap above it, which allows 0..100.
        intEntry(e, c, "v060.perfTipMax", HexConfig.PERF_TIP_MAX, 1, 8, 5);
        boolEntry(e, c, "v060.hpEnabled", HexConfig.HP_ENABLED);
    }

    /**
     * Layout tab: one sub-category of X/Y pairs for each element, with each coordinate limited to
     * 0..4000.
     */
    private static void layoutCategory(ConfigBuilder b, ConfigEntryBuilder e) {
        ConfigCategory c = b.getOrCreateCategory(Component.m_237115_("cyvalix.config.cat.v070layout"));
        c.addEntry(e.startTextDescription(Component.m_237115_("cyvalix.config.catdesc.v070layout")).build());
        c.addEntry(e.startSubCategory(Component.m_237115_("cyvalix.config.sub.tip"), java.util.List.of(
                buildIntEntry(e, "v060.tipX", HexConfig.TIP_X, 0, 4000, 8),
                buildIntEntry(e, "v060.tipY", HexConfig.TIP_Y, 0, 4000, 34))).build());
        c.addEntry(e.startSubCategory(Component.m_237115_("cyvalix.config.sub.hp"), java.util.List.of(
                buildIntEntry(e, "v060.hpX", HexConfig.HP_X, 0, 4000, 0),
                buildIntEntry(e, "v060.hpY", HexConfig.HP_Y, 0, 4000, 0))).build());
        c.addEntry(e.startSubCategory(Component.m_237115_("cyvalix.config.sub.tab"), java.util.List.of(
                buildIntEntry(e, "v070.tabX", HexConfig.TAB_X, 0, 4000, 0),
                buildIntEntry(e, "v070.tabY", HexConfig.TAB_Y, 0, 4000, 0))).build());
    }

    // --- Keep-on-death rules ------------------------------------------------------------------

    /** Rule key suffixes; the index is the rule index sent in C2SSetGameRule. */
    private static final String[] RULE_KEYS = {"Hexes", "Forges", "Equips", "Coins"};


    /**
     * Gives each rule toggle its starting state: on if either the local config value or the
     * matching ClientDataStore flag is true. With config false and keepForges true, bit 1 shows as
     * on. Bit 3 and any other value fall to the coins case.
     */
    private static boolean ruleValue(int bit) {
        switch (bit) {
            case 0: return HexConfig.KEEP_DEATH_HEXES.get() || ClientDataStore.keepHexes;
            case 1: return HexConfig.KEEP_DEATH_FORGES.get() || ClientDataStore.keepForges;
            case 2: return HexConfig.KEEP_DEATH_EQUIPS.get() || ClientDataStore.keepEquips;
            default: return HexConfig.KEEP_DEATH_COINS.get() || ClientDataStore.keepCoins;
        }
    }

    /**
     * The keep-on-death rules as toggles. Saving one writes the config value and, when connected
     * to a server, sends it there with C2SSetGameRule.
     */
    private static void rulesCategory(ConfigBuilder b, ConfigEntryBuilder e) {
        // Builds one toggle per entry in RULE_KEYS, so the index used here, in ruleValue and in
        // the save switch must stay in the same order as that array.
        ConfigCategory c = b.getOrCreateCategory(Component.m_237115_("cyvalix.config.cat.rules"));
        c.addEntry(e.startTextDescription(Component.m_237115_("cyvalix.config.catdesc.rules")).build());
        // The loop index is both the RULE_KEYS position and the ruleIndex sent to the server.
        for (int i = 0; i < RULE_KEYS.length; i++) {
            // The lambda needs an effectively final copy, because the loop variable changes.
            final int idx = i;
            // For index 0 the name key is "gamerule.hexworkshopKeepHexes", built from the array
            // suffix.
            c.addEntry(e.startBooleanToggle(
                            Component.m_237115_("gamerule.hexworkshopKeep" + RULE_KEYS[i]),
                            ruleValue(idx))
                    .setSaveConsumer(v -> {
                        // Write the config value; the specs are saved by the screen's saving runnable.
                        switch (idx) {
                            // Only the config value is set here, with no spec save, unlike the
                            // helpers above.
                            case 0 -> HexConfig.KEEP_DEATH_HEXES.set(v);
                            case 1 -> HexConfig.KEEP_DEATH_FORGES.set(v);
                            case 2 -> HexConfig.KEEP_DEATH_EQUIPS.set(v);
                            default -> HexConfig.KEEP_DEATH_COINS.set(v);
                        }
                        // The server send is decided at save time, not at build time, so it
                        // depends on whether a connection exists when the player saves.
                        Minecraft mc = Minecraft.m_91087_();
                        // A non-null connection means the client is attached to a server, so the
                        // rule is also sent there.
                        if (mc.m_91403_() != null) {
                            // Connected: let the server apply the rule.
                            Packets.C2SSetGameRule p = new Packets.C2SSetGameRule();
                            // idx follows RULE_KEYS order, for example 3 for "Coins".
                            p.ruleIndex = idx;
                            p.value = v;
                            // Sent once for each toggle whose save consumer runs.
                            PacketHandler.CHANNEL.sendToServer(p);
                        } else if (mc.f_91074_ != null) {
                            // No connection: the change stays local.
                            mc.f_91074_.m_5661_(
                                    Component.m_237115_("message.cyvalix.gamerule_local_only"), true);
                        }
                    })
                    .setTooltip(
                            Component.m_237115_("gamerule.hexworkshopKeep" + RULE_KEYS[i] + ".description"),
                            Component.m_237115_("message.cyvalix.gamerule_client_primary"),
                            Component.m_237115_("message.cyvalix.gamerule_mp_note"))
                    .build());
        }
    }
}
