// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.armortrim.ArmorTrim, written from this mod's calls.
package net.minecraft.world.item.armortrim;

import java.util.Optional;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;

public class ArmorTrim {
    private final ResourceLocation material;
    private final ResourceLocation pattern;

    public ArmorTrim(ResourceLocation material, ResourceLocation pattern) {
        this.material = material;
        this.pattern = pattern;
    }

    public static Optional<ArmorTrim> m_266285_(RegistryAccess access, ItemStack stack) {
        // Minecraft checks the trimmable-armor item tag instead and resolves both ids through the
        // registries, which this stub skips.
        if (!(stack.m_41720_() instanceof ArmorItem) || stack.m_41783_() == null) return Optional.empty();
        CompoundTag trim = stack.m_41783_().m_128469_("Trim");
        ResourceLocation material = ResourceLocation.m_135820_(trim.m_128461_("material"));
        ResourceLocation pattern = ResourceLocation.m_135820_(trim.m_128461_("pattern"));
        if (material == null || pattern == null || material.m_135815_().isEmpty() || pattern.m_135815_().isEmpty()) return Optional.empty();
        return Optional.of(new ArmorTrim(material, pattern));
    }
}
