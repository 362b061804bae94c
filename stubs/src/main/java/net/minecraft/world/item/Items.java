// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.Items, written from this mod's calls.
package net.minecraft.world.item;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class Items {
    private static final Map<ResourceLocation, Item> VANILLA = new LinkedHashMap<>();

    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    /**
     * The ores and cobblestone are plain Items here; in Minecraft they are BlockItems, so their
     * description ids read block.minecraft.gold_ore rather than item.minecraft.gold_ore.
     */
    public static final Item f_41833_ = register("gold_ore", new Item(new Item.Properties()));
    public static final Item f_41834_ = register("iron_ore", new Item(new Item.Properties()));
    public static final Item f_41836_ = register("nether_gold_ore", new Item(new Item.Properties()));
    public static final Item f_150964_ = register("deepslate_iron_ore", new Item(new Item.Properties()));
    public static final Item f_150965_ = register("copper_ore", new Item(new Item.Properties()));
    public static final Item f_150966_ = register("deepslate_copper_ore", new Item(new Item.Properties()));
    public static final Item f_150967_ = register("deepslate_gold_ore", new Item(new Item.Properties()));
    public static final Item f_42412_ = register("arrow", new Item(new Item.Properties()));
    public static final Item f_42413_ = register("coal", new Item(new Item.Properties()));
    public static final Item f_42415_ = register("diamond", new Item(new Item.Properties()));
    public static final Item f_42616_ = register("emerald", new Item(new Item.Properties()));
    public static final Item f_42534_ = register("lapis_lazuli", new Item(new Item.Properties()));
    public static final Item f_151050_ = register("raw_iron", new Item(new Item.Properties()));
    public static final Item f_42416_ = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item f_151051_ = register("raw_copper", new Item(new Item.Properties()));
    public static final Item f_151052_ = register("copper_ingot", new Item(new Item.Properties()));
    public static final Item f_151053_ = register("raw_gold", new Item(new Item.Properties()));
    public static final Item f_42417_ = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item f_42418_ = register("netherite_ingot", new Item(new Item.Properties()));
    /**
     * Redstone, saddle, name tag, book, enchanted book and goat horn have their own classes in
     * Minecraft; as plain Items here they lack those classes' placing, use and tooltip behaviour.
     */
    public static final Item f_42451_ = register("redstone", new Item(new Item.Properties()));
    /**
     * Minecraft's lava bucket is a BucketItem that places lava and leaves an empty bucket; here it
     * is a plain Item.
     */
    public static final Item LAVA_BUCKET = register("lava_bucket", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42450_ = register("saddle", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42584_ = register("ender_pearl", new EnderpearlItem(new Item.Properties().m_41487_(16)));
    public static final Item f_42656_ = register("name_tag", new Item(new Item.Properties()));
    public static final Item f_42517_ = register("book", new Item(new Item.Properties()));
    public static final Item f_42690_ = register("enchanted_book", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42715_ = register("nautilus_shell", new Item(new Item.Properties()));
    public static final Item f_42747_ = register("totem_of_undying", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_220219_ = register("goat_horn", new Item(new Item.Properties().m_41487_(1)));
    public static final Item COBBLESTONE = register("cobblestone", new Item(new Item.Properties()));
    public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item(new Item.Properties()));
    public static final Item STRING = register("string", new Item(new Item.Properties()));
    public static final Item BREAD = register("bread", new Item(new Item.Properties().m_41489_(new net.minecraft.world.food.FoodProperties(5, 0.6f))));
    public static final Item IRON_SWORD = register("iron_sword", new SwordItem(new Item.Properties().m_41503_(250)));
    public static final Item IRON_BOOTS = register("iron_boots", new ArmorItem(net.minecraft.world.entity.EquipmentSlot.FEET, new Item.Properties().m_41503_(195)));
    public static final Item IRON_LEGGINGS = register("iron_leggings", new ArmorItem(net.minecraft.world.entity.EquipmentSlot.LEGS, new Item.Properties().m_41503_(225)));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", new ArmorItem(net.minecraft.world.entity.EquipmentSlot.CHEST, new Item.Properties().m_41503_(240)));
    public static final Item IRON_HELMET = register("iron_helmet", new ArmorItem(net.minecraft.world.entity.EquipmentSlot.HEAD, new Item.Properties().m_41503_(165)));

    public static final Item BOW = register("bow", new BowItem(new Item.Properties().m_41503_(384)));
    public static final Item CROSSBOW = register("crossbow", new CrossbowItem(new Item.Properties().m_41503_(465)));
    public static final Item SHIELD = register("shield", new ShieldItem(new Item.Properties().m_41503_(336)));
    public static final Item TRIDENT = register("trident", new TridentItem(new Item.Properties().m_41503_(250)));
    public static final Item BRUSH = register("brush", new BrushItem(new Item.Properties().m_41503_(64)));
    public static final Item FISHING_ROD = register("fishing_rod", new FishingRodItem(new Item.Properties().m_41503_(64)));
    public static final Item COD = register("cod", new Item(new Item.Properties().m_41489_(new net.minecraft.world.food.FoodProperties(2, 0.1f))));
    public static final Item POTION = register("potion", new PotionItem(new Item.Properties().m_41487_(1)));
    public static final Item BUCKET = register("bucket", new BucketItem(new Item.Properties().m_41487_(16)));
    public static final Item SHULKER_BOX = register("shulker_box", new BlockItem(net.minecraft.world.level.block.Blocks.SHULKER_BOX, new Item.Properties().m_41487_(1)));

    /**
     * Minecraft has no such map and sets no id on the item; here the id feeds Item.byId and the
     * map keeps declaration order.
     */
    private static Item register(String path, Item item) {
        ResourceLocation id = new ResourceLocation("minecraft", path);
        item.setId(id);
        VANILLA.put(id, item);
        return item;
    }

    public static Map<ResourceLocation, Item> vanilla() {
        return Collections.unmodifiableMap(VANILLA);
    }
}
