package com.cyvalix.event;

import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Anvil passives plus the equipment Scion:
 *
 *   anvil_save      — refunds a share of the anvil's XP cost.
 *   anvil_repair    — cuts a share of the max durability off the damage left on the
 *                     output stack.
 *
 * forge_scion_anvil — a progressive modifier on weapon, tool and armour outputs. A new
 *   anvil combo stacks the Scion up and tags the output; repeating the same combo
 *   (output item, its damage, left and right inputs) within ANVIL_DEDUP_TICKS keeps the
 *   current Scion instead of stacking it again.
 *
 * Existing enchants on the output are left in place.
 */
public class AnvilEvents {

    /** Per-player: the last output+inputs combo seen at the anvil and when.
     *  A repeat within the window reuses the current Scion instead of stacking it again. */
    private static final java.util.Map<java.util.UUID, String> ANVIL_LAST_KEY = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Both maps are keyed by player UUID and are only written together, after a Scion hit. This
     * class never removes entries from them.
     */
    private static final java.util.Map<java.util.UUID, Long> ANVIL_LAST_TIME = new java.util.concurrent.ConcurrentHashMap<>();
    /** Updates of the same combo within this many ticks count as one. */
    private static final long ANVIL_DEDUP_TICKS = 40;

    @SubscribeEvent
    public void onAnvilUpdate(AnvilUpdateEvent event) {
        // Client-side and non-server players stop here, so the capability and the dedup maps are
        // only touched on the server.
        if (!(event.getPlayer() instanceof ServerPlayer sp)) return;
        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;

        // anvil_save — refund a share of the action's XP cost.
        double save = HextechEvents.effect(data, "anvil_save");
        if (save > 0) {
            int cost = event.getCost();
            if (cost > 0) {
                // With cost 10 and save 0.25, round(2.5) is 3, so the new cost is 7. With save of
                // 1 or more, the cost clamps to 0.
                event.setCost(Math.max(0, cost - (int) Math.round(cost * save)));
            }
        }

        // anvil_repair — shave a % off the output stack's damage so the anvil mends gear.
        ItemStack out = event.getOutput();
        if (out == null || out.m_41619_()) return;
        double repair = HextechEvents.effect(data, "anvil_repair");
        if (repair > 0 && out.m_41763_() && out.m_41773_() > 0) {
            // The cut is a share of the max value, not of the remaining damage. With a max of 250
            // and repair 0.1, the cut is 25, and a remaining 10 clamps to 0.
            int cut = (int) Math.round(out.m_41776_() * repair);
            out.m_41721_(Math.max(0, out.m_41773_() - cut));
        }

        // forge_scion_anvil — weapons, tools and armour only. A repeat of the same combo
        // keeps the current Scion; anything else stacks it up.
        boolean armorKind = out.m_41720_() instanceof ArmorItem;
        if (!armorKind && !HextechEvents.isWeaponOrTool(out.m_41720_())) return;
        // Built after the repair cut, so the key holds the post-repair damage. Reordering these
        // steps changes which updates count as repeats.
        String comboKey = out.m_41720_() + "|" + out.m_41773_() + "|"
                + event.getLeft().m_41720_() + "|" + event.getRight().m_41720_();
        long now = sp.m_9236_().m_46467_();
        java.util.UUID id = sp.m_20148_();
        Long last = ANVIL_LAST_TIME.get(id);
        // A repeat needs the same key and fewer than 40 ticks since the last tagged update. At
        // exactly 40 ticks it stacks again.
        boolean repeat = comboKey.equals(ANVIL_LAST_KEY.get(id))
                && last != null && (now - last) < ANVIL_DEDUP_TICKS;
        HextechEvents.ScionHit hit = repeat
                ? HextechEvents.scionCurrent(data, "forge_scion_anvil")
                : HextechEvents.scionStackUp(data, "forge_scion_anvil");
        // With no hit, nothing is tagged and the maps stay as they were, so the next update is not
        // treated as a repeat.
        if (hit == null) return;
        HextechEvents.writeScionTag(out, hit, armorKind);
        event.setOutput(out);
        // Time is refreshed on repeats too, so updates less than 40 ticks apart keep extending the
        // window.
        ANVIL_LAST_KEY.put(id, comboKey);
        ANVIL_LAST_TIME.put(id, now);
        // Modifiers only need refreshing when the Scion stacked up.
        if (!repeat) data.applyModifiers(sp);
    }
}
