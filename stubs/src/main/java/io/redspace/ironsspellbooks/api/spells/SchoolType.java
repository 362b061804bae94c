// Stand-in for Minecraft 1.20.1 / Forge 47 (io.redspace.ironsspellbooks.api.spells.SchoolType), written from this mod's calls.
package io.redspace.ironsspellbooks.api.spells;

public class SchoolType {
}
