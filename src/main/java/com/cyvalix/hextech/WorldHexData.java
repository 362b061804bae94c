/*
 * Persists the list of active world hex ids as saved data: get resolves one shared instance, load
 * rebuilds it from the "active" list tag, and m_7176_ writes it back under that same tag.
 */
package com.cyvalix.hextech;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * 世界级强化存储。
 * 挂在主世界的 DimensionDataStorage ("cyvalix_world_hexes") 下，
 * 无论从哪个维度读写均访问同一份，天然世界层级共享。
 */
public class WorldHexData extends SavedData {

    public static final String DATA_NAME = "cyvalix_world_hexes";

    /**
     * Kept in insertion order, and m_7176_ writes that order back out unchanged.
     */
    public final List<String> active = new ArrayList<>();

    public static WorldHexData get(ServerLevel level) {
        ServerLevel overworld = level.m_7654_().m_129783_();
        return overworld.m_8895_().m_164861_(
                WorldHexData::load, WorldHexData::new, DATA_NAME);
    }

    public static WorldHexData load(CompoundTag tag) {
        WorldHexData d = new WorldHexData();
        ListTag list = tag.m_128437_("active", 8); // 8 = 字符串标签类型
        for (int i = 0; i < list.size(); i++) {
            String id = list.m_128778_(i);
            // Ids unknown to WorldHexRegistry are dropped silently and repeats are skipped, so a
            // saved ["x","x"] with x registered reloads as ["x"].
            if (WorldHexRegistry.exists(id) && !d.active.contains(id)) d.active.add(id);
        }
        return d;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (String id : active) list.add(StringTag.m_129297_(id));
        tag.m_128365_("active", list);
        return tag;
    }
}
