// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.alchemy.PotionUtils, written from this mod's calls.
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;

public class PotionUtils {
    private static final String TAG = "CustomPotionEffects";

    private PotionUtils() {
    }

    public static List<MobEffectInstance> getCustomEffects(ItemStack stack) {
        List<MobEffectInstance> out = new ArrayList<>();
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return out;
        for (Tag t : tag.m_128437_(TAG, 10)) {
            CompoundTag c = (CompoundTag) t;
            // Id is a string looked up in MobEffects.BY_ID, and unknown ids are skipped; Minecraft
            // saves Id as a numeric effect id.
            MobEffect effect = MobEffects.BY_ID.get(ResourceLocation.m_135820_(c.m_128461_("Id")));
            if (effect == null) continue;
            out.add(new MobEffectInstance(effect, c.m_128451_("Duration"), c.m_128451_("Amplifier"),
                    c.m_128471_("Ambient"), !c.m_128441_("ShowParticles") || c.m_128471_("ShowParticles")));
        }
        return out;
    }

    public static ItemStack setCustomEffects(ItemStack stack, Collection<MobEffectInstance> effects) {
        if (effects.isEmpty()) return stack;
        ListTag list = new ListTag();
        for (MobEffectInstance e : effects) {
            ResourceLocation id = null;
            for (Map.Entry<ResourceLocation, MobEffect> entry : MobEffects.BY_ID.entrySet()) {
                if (entry.getValue() == e.m_19544_()) id = entry.getKey();
            }
            if (id == null) continue;
            CompoundTag c = new CompoundTag();
            // Written as the effect's string key, where Minecraft writes a number.
            c.m_128359_("Id", id.toString());
            c.m_128405_("Duration", e.m_19557_());
            c.m_128405_("Amplifier", e.m_19564_());
            c.m_128379_("Ambient", e.m_19571_());
            c.m_128379_("ShowParticles", e.isVisible());
            list.add(c);
        }
        stack.m_41784_().m_128365_(TAG, list);
        return stack;
    }
}
