/*
 * Holds one world hex's id, category, rarity and effect as plain strings, each fixed by the
 * constructor and exposed through public final fields.
 */
package com.cyvalix.hextech;

/**
 * 世界强化数据定义。
 */
public class WorldHexDefinition {
    public final String id;
    public final String category;
    public final String rarity;
    public final String effect;

    public WorldHexDefinition(String id, String category, String rarity, String effect) {
        this.id = id;
        this.category = category;
        this.rarity = rarity;
        this.effect = effect;
    }
}
