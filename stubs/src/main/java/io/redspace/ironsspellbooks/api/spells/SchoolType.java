// Stand-in for Iron's Spellbooks' io.redspace.ironsspellbooks.api.spells.SchoolType, written from this mod's calls.
package io.redspace.ironsspellbooks.api.spells;

import net.minecraft.resources.ResourceLocation;

public class SchoolType {
    private final ResourceLocation id;

    public SchoolType(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }
}
