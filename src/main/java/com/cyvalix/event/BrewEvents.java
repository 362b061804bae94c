/*
 * After a brew finishes, each online player's surroundings are scanned for a brewing stand whose
 * item list matches the event's stacks item for item. If a match is found and that player has a
 * positive brew_swift effect, a custom effect is appended to the potions in the event's first
 * three slots. itemsField resolves the reflective handle once and caches it, and readItems uses
 * that handle to read the stand's private list. Players are handled independently, so each
 * qualifying player near a matching stand adds its own entry to the same stacks.
 */
package com.cyvalix.event;

import com.cyvalix.Cyvalix;
import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraftforge.event.brewing.PotionBrewEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

/**
 * brew_swift.
 *
 * Observes {@link PotionBrewEvent.Post} and, for every online player, looks for a brewing stand
 * near them whose items match the brewed stacks. The brewing stand's items list is private
 * (SRG f_58975_), so it is read reflectively to compare the contents.
 *
 * When a holder of brew_swift is near the matching stand, the resulting potions in the first
 * three slots gain Strength.
 */
public class BrewEvents {

    /** SRG field name for BrewingStandBlockEntity.items. */
    private static final String ITEMS_SRG = "f_58975_";
    /**
     * Cached reflective handle, null until the first itemsField() call fills it.
     */
    private static Field itemsField;

    /**
     * The lookup and setAccessible run only on the first call, because setAccessible is what
     * allows get() on the private field. Later calls return the cached Field.
     */
    private static Field itemsField() {
        if (itemsField == null) {
            Field f = ObfuscationReflectionHelper.findField(BrewingStandBlockEntity.class, ITEMS_SRG);
            f.setAccessible(true);
            itemsField = f;
        }
        return itemsField;
    }

    @SuppressWarnings("unchecked")
    private static NonNullList<ItemStack> readItems(BrewingStandBlockEntity be) {
        try {
            // A null return on IllegalAccessException is treated by the caller as "no match" for
            // that stand.
            return (NonNullList<ItemStack>) itemsField().get(be);
        } catch (IllegalAccessException ignored) {
            return null;
        }
    }

    @SubscribeEvent
    public void onPostBrew(PotionBrewEvent.Post event) {
        MinecraftServer server = Cyvalix.SERVER;
        if (server == null) return;
        for (ServerPlayer sp : server.m_6846_().m_11314_()) {
            BlockPos center = sp.m_20183_();
            boolean matched = false;
            // The inclusive box spans offsets -8..8 on both horizontal axes and -4..4 vertically,
            // giving 17 × 9 × 17 = 2601 positions checked per player.
            for (BlockPos pos : BlockPos.betweenClosed(center.offset(-8, -4, -8), center.offset(8, 4, 8))) {
                if (!(sp.m_9236_().getBlockEntity(pos) instanceof BrewingStandBlockEntity be)) continue;
                NonNullList<ItemStack> items = readItems(be);
                // Rejecting a size mismatch here also keeps event.getItem(i) within the event's
                // length in the loop below.
                if (items == null || items.size() != event.getLength()) continue;
                boolean same = true;
                for (int i = 0; i < items.size(); i++) {
                    // Counts are ignored; only the item and its tags must match at every index.
                    if (!ItemStack.isSameItemSameTags(event.getItem(i), items.get(i))) {
                        same = false;
                        break;
                    }
                }
                if (!same) continue;
                matched = true;
                break;
            }
            if (!matched) continue;

            PlayerData data = ModCapabilities.get(sp);
            // Only a positive effect value is required; its magnitude does not change the result.
            if (data == null || HextechEvents.effect(data, "brew_swift") <= 0.0) continue;
            for (int slot = 0; slot < 3; slot++) {
                ItemStack stack = event.getItem(slot);
                if (stack.m_41619_() || !(stack.m_41720_() instanceof PotionItem)) continue;
                // Copied into a mutable list so existing custom effects are kept and the new one
                // is appended.
                List<MobEffectInstance> customs = new ArrayList<>(PotionUtils.getCustomEffects(stack));
                // 1200 ticks is 60 seconds at 20 ticks per second, at amplifier 0.
                customs.add(new MobEffectInstance(MobEffects.f_19600_, 1200, 0));
                PotionUtils.setCustomEffects(stack, customs);
            }
        }
    }
}
