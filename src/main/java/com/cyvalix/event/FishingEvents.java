package com.cyvalix.event;

import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;
import com.cyvalix.link.StorageLink;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

public class FishingEvents {

    // SRG name of FishingHook's time-until-lured field
    private static final String TIME_UNTIL_LURED_SRG = "f_37090_";

    /**
     * Null when the field lookup or access fails. The speed-up is then skipped, but dead hooks are
     * still pruned.
     */
    private static final Field TIME_UNTIL_LURED;
    static {
        Field f = null;
        try {
            // Exceptions are swallowed so a failed lookup never stops the class from loading.
            f = ObfuscationReflectionHelper.findField(FishingHook.class, TIME_UNTIL_LURED_SRG);
            f.setAccessible(true);
        } catch (Exception ignored) {
        }
        TIME_UNTIL_LURED = f;
    }

    /** Hooks we are tracking to tick their timeUntilLured each level tick. */
    private static final Set<FishingHook> HOOKS = new HashSet<>();

    @SubscribeEvent
    public void onHookJoin(EntityJoinLevelEvent event) {
        // Only hooks joining a server-side level are tracked.
        if (event.getLevel().m_5776_()) return;
        if (event.getEntity() instanceof FishingHook hook) {
            HOOKS.add(hook);
        }
    }

    @SubscribeEvent
    public void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.level.m_5776_()) return;
        // The set is static and shared by every level, so one level's tick also prunes dead hooks
        // from other levels.
        if (HOOKS.isEmpty()) return;

        Iterator<FishingHook> it = HOOKS.iterator();
        while (it.hasNext()) {
            FishingHook hook = it.next();
            if (!hook.m_6084_()) {
                // Removing through the iterator keeps the loop valid while it edits the set. Hooks
                // leave the set only here, once they fail m_6084_.
                it.remove();
                continue;
            }
            // only advance hooks that belong to the level being ticked
            if (hook.m_9236_() != event.level) continue;
            if (!(hook.m_37168_() instanceof ServerPlayer sp)) continue;

            PlayerData data = ModCapabilities.get(sp);
            double fast = data == null ? 0.0 : HextechEvents.effect(data, "fish_fast");
            if (fast <= 0.0 || TIME_UNTIL_LURED == null) continue;

            // each tick, with probability (fast / (1 - fast)) also decrement the wait
            // → net speed becomes 1/(1-fast)
            try {
                int cur = TIME_UNTIL_LURED.getInt(hook);
                // With fast 0.25 the chance is 1/3, so the wait shrinks by 4/3 per tick on
                // average. For fast from 0.5 to 1 the chance is always met. cur > 1 leaves the last
                // tick to the hook, which would roll a new wait on finding 0.
                if (cur > 1 && sp.m_217043_().m_188501_() < (float) (fast / (1.0 - fast))) {
                    TIME_UNTIL_LURED.setInt(hook, cur - 1);
                }
            } catch (IllegalAccessException ignored) {
            }
        }
    }

    @SubscribeEvent
    public void onFished(ItemFishedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;

        // Line Tension: the rod takes no damage from this catch
        if (HextechEvents.effect(data, "fish_line") > 0) {
            // Sets the rod damage for this catch to zero.
            event.damageRodBy(0);
        }

        // Lucky Cast: replace the first catch with a random treasure item
        double treasure = HextechEvents.effect(data, "fish_treasure");
        // Lucky Cast runs before Double Catch, so when both rolls succeed the duplicate copies the
        // treasure item.
        if (treasure > 0 && sp.m_217043_().m_188501_() < (float) treasure) {
            List<ItemStack> drops = event.getDrops();
            if (!drops.isEmpty()) {
                Item treasureItem = TREASURES[sp.m_217043_().m_188503_(TREASURES.length)];
                // Only index 0 is replaced; any other drops stay as they were.
                drops.set(0, new ItemStack(treasureItem));
                event.setCanceled(true);
            }
        }

        // Double Catch: duplicate the first catch
        double dbl = HextechEvents.effect(data, "fish_double");
        // Each effect rolls on its own against its amount, so both, one or neither may apply to a
        // catch.
        if (dbl > 0 && sp.m_217043_().m_188501_() < (float) dbl) {
            List<ItemStack> drops = event.getDrops();
            if (!drops.isEmpty()) {
                drops.add(drops.get(0).m_41777_());
                event.setCanceled(true);
            }
        }
        // Forge spawns the hook's own list, not getDrops(), so changed drops are handed on here
        // with the 1-6 experience the hook gives per stack (the cancelled event still damages the
        // rod by its rod damage).
        if (event.isCanceled()) {
            for (ItemStack drop : event.getDrops()) {
                ItemStack dropRemain = StorageLink.insert(sp, drop);
                if (!dropRemain.m_41619_()) sp.m_36176_(dropRemain, false);
                sp.m_9236_().m_7967_(new ExperienceOrb(sp.m_9236_(), sp.m_20185_(), sp.m_20186_() + 0.5,
                        sp.m_20189_() + 0.5, sp.m_217043_().m_188503_(6) + 1));
            }
        }
    }

    /**
     * Each entry is picked with equal odds. The array must stay non-empty because an index is
     * drawn from its length.
     */
    private static final Item[] TREASURES = {
            Items.f_42415_,
            Items.f_42417_,
            Items.f_42690_,
            Items.f_42656_,
            Items.f_42450_,
            Items.f_42715_,
    };
}
