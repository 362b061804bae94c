// Stand-in for Minecraft 1.20.1 / Forge 47 (io.redspace.ironsspellbooks.api.registry.AttributeRegistry), written from this mod's calls.
package io.redspace.ironsspellbooks.api.registry;

public class AttributeRegistry {
}
