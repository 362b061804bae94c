// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.Blocks, written from this mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;

public final class Blocks {
    public static final Block AIR = new Block(id("air"));
    public static final Block LAVA = new Block(id("lava"));
    public static final Block IRON_ORE = new Block(id("iron_ore")).drops(() -> new ItemStack(Items.f_151050_));
    public static final Block GOLD_ORE = new Block(id("gold_ore")).drops(() -> new ItemStack(Items.f_151053_));
    /**
     * A fixed count of 2, whereas Minecraft's copper ore loot table rolls 2 to 5 and applies
     * Fortune.
     */
    public static final Block COPPER_ORE = new Block(id("copper_ore")).drops(() -> new ItemStack(Items.f_151051_, 2));
    public static final Block STONE = new Block(id("stone")).drops(() -> new ItemStack(Items.COBBLESTONE));
    public static final Block BREWING_STAND = new Block(id("brewing_stand")).withBlockEntity(BrewingStandBlockEntity::new);
    public static final Block LEVER = new LeverBlock(id("lever"));
    public static final Block SHULKER_BOX = new ShulkerBoxBlock(id("shulker_box"));

    private Blocks() {}

    private static ResourceLocation id(String path) {
        return new ResourceLocation("minecraft", path);
    }
}
