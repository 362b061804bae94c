package com.cyvalix.event;

import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Trident path: amplifies thrown and melee trident damage and, with loyalty,
 *  has the thrown trident call down a lightning bolt on what it strikes; the
 *  riptide branch adds an extra push while spinning. */
public class TridentEvents {

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer sp)) return;
        // This runs every tick while the check above holds, so the push adds up over the whole
        // spin.
        if (!sp.m_21209_()) return;
        PlayerData data = ModCapabilities.get(sp);
        double riptide = (data == null) ? 0.0 : HextechEvents.effect(data, "trident_riptide");
        if (riptide > 0) {
            // Push further along the current horizontal motion, with a slight lift.
            Vec3 motion = sp.m_20184_();
            // Each tick adds 15% of the horizontal motion plus 0.02 upward: motion (1, 0, 0) gains
            // (0.15, 0.02, 0).
            sp.m_5997_(motion.f_82479_ * 0.15, 0.02, motion.f_82481_ * 0.15);
            // hurtMarked: only then is the server's change of motion sent to the player's client.
            sp.f_19864_ = true;
        }
    }

    @SubscribeEvent
    public void onHurt(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        // Trident melee, and a thrown trident's hit (a fixed 8, whatever its base damage): a power
        // of 0.5 makes it 1.5 times, so 8 becomes 12.
        if (event.getSource().m_7639_() instanceof ServerPlayer sp) {
            ItemStack main = sp.m_21205_();
            // For melee only the main hand is checked, and only at hurt time.
            if (main.m_41720_() instanceof TridentItem || event.getSource().m_7640_() instanceof ThrownTrident) {
                PlayerData data = ModCapabilities.get(sp);
                double power = (data == null) ? 0.0 : HextechEvents.effect(data, "trident_power");
                if (power > 0) event.setAmount(event.getAmount() * (float)(1 + power));
            }
        }
        // Loyalty: a thrown trident hitting a target calls a lightning bolt onto it.
        if (event.getSource().m_7640_() instanceof ThrownTrident trident
                && trident.m_19749_() instanceof ServerPlayer sp) {
            PlayerData data = ModCapabilities.get(sp);
            // Only the trident_loyalty effect is checked, not any enchantment on the trident
            // itself.
            double loyalty = (data == null) ? 0.0 : HextechEvents.effect(data, "trident_loyalty");
            if (loyalty > 0) {
                // One bolt is spawned at the target for every damage event from a thrown trident.
                LightningBolt bolt = EntityType.f_20465_.m_20615_(sp.m_9236_());
                if (bolt != null) {
                    bolt.m_6027_(target.m_20185_(), target.m_20186_(), target.m_20189_());
                    bolt.m_20874_(false);
                    sp.m_9236_().m_7967_(bolt);
                }
            }
        }
    }
}
