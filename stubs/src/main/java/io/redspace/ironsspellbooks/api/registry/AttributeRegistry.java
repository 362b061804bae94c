// Stand-in for Iron's Spellbooks' io.redspace.ironsspellbooks.api.registry.AttributeRegistry, written from this mod's calls.
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.IronsSpellbooks;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Only five attributes are registered in this stub; Iron's Spellbooks also registers per-school
 * spell power and resistance attributes.
 */
public final class AttributeRegistry {
    private static final DeferredRegister<Attribute> ATTRIBUTES = DeferredRegister.create(ForgeRegistries.ATTRIBUTES, IronsSpellbooks.MODID);

    public static final RegistryObject<Attribute> MAX_MANA = register("max_mana", 100.0, 0.0, 1000000.0);
    public static final RegistryObject<Attribute> MANA_REGEN = register("mana_regen", 1.0, 0.0, 100.0);
    public static final RegistryObject<Attribute> SPELL_POWER = register("spell_power", 1.0, -100.0, 100.0);
    public static final RegistryObject<Attribute> COOLDOWN_REDUCTION = register("cooldown_reduction", 1.0, -100.0, 100.0);
    public static final RegistryObject<Attribute> CAST_TIME_REDUCTION = register("cast_time_reduction", 1.0, -100.0, 100.0);

    private AttributeRegistry() {}

    public static void register(IEventBus eventBus) {
        ATTRIBUTES.register(eventBus);
    }

    private static RegistryObject<Attribute> register(String name, double defaultValue, double min, double max) {
        return ATTRIBUTES.register(name, () -> new RangedAttribute("attribute." + IronsSpellbooks.MODID + "." + name, defaultValue, min, max));
    }
}
