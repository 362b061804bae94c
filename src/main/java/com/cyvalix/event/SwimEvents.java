/*
 * At the end of each server player's tick, keeps one swim-speed modifier in step with the
 * swim_swift value and whether the player is in water. The modifier is added or removed only when
 * the wanted and present states differ.
 */
package com.cyvalix.event;

import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Swimming path: swim swiftness while in water — a modifier on Forge's
 *  swim-speed attribute (what water movement reads), applied only while the player is in water. */
public class SwimEvents {

    /**
     * A fixed identifier lets later ticks find and remove the same modifier, so it must not be
     * shared with any other modifier on this attribute.
     */
    private static final UUID SWIM_UUID = UUID.fromString("a1b2c3d4-5678-4e9f-8a0b-1c2d3e4f5a6b");
    private static final String SWIM_NAME = "HexSwim";

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer sp)) return;

        AttributeInstance spd = sp.m_21051_(ForgeMod.SWIM_SPEED.get());
        if (spd == null) return;

        PlayerData data = ModCapabilities.get(sp);
        double boost = (data == null) ? 0.0 : HextechEvents.effect(data, "swim_swift");
        boolean want = boost > 0 && sp.m_20069_();
        boolean has = spd.m_22111_(SWIM_UUID) != null;

        if (want && !has) {
            // MULTIPLY_BASE adds base times amount, so a base of 1.0 with a boost of 0.5 gives
            // 1.5. The amount is fixed when the modifier is added, so a changed boost only takes
            // effect after the modifier is removed and added again.
            spd.m_22118_(new AttributeModifier(SWIM_UUID, SWIM_NAME, boost,
                    AttributeModifier.Operation.MULTIPLY_BASE));
        } else if (!want && has) {
            spd.m_22120_(SWIM_UUID);
        }
    }
}
