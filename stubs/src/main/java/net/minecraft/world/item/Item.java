// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.Item, written from this mod's calls.
package net.minecraft.world.item;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.Level;

public class Item {
    private final int maxStackSize;
    private final int maxDamage;
    private final FoodProperties food;
    private static final Map<ResourceLocation, Item> BY_ID = new ConcurrentHashMap<>();

    private ResourceLocation id;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.food = properties.food;
    }

    public static class Properties {
        private int maxStackSize = 64;
        private int maxDamage;
        private FoodProperties food;

        public Properties m_41487_(int size) {
            if (maxDamage > 0) throw new IllegalStateException("Unable to have damage AND stack.");
            maxStackSize = size;
            return this;
        }

        public Properties m_41503_(int damage) {
            maxDamage = damage;
            maxStackSize = 1;
            return this;
        }

        public Properties m_41489_(FoodProperties food) {
            this.food = food;
            return this;
        }
    }

    public ResourceLocation getId() {
        return id;
    }

    public void setId(ResourceLocation id) {
        // Minecraft items hold no id; this stub keeps one here and in a static map, and throws on
        // a second, different id.
        if (this.id != null && !this.id.equals(id)) throw new IllegalStateException("Item " + this.id + " re-registered as " + id);
        this.id = id;
        BY_ID.put(id, this);
    }

    public static Item byId(ResourceLocation id) {
        return BY_ID.get(id);
    }

    public String m_5524_() {
        return id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }

    public Component m_7626_(ItemStack stack) {
        return Component.m_237115_(m_5524_());
    }

    public int m_41459_() {
        return maxStackSize;
    }

    public int m_41462_() {
        return maxDamage;
    }

    public boolean m_41472_() {
        return food != null;
    }

    public FoodProperties getFoodProperties(ItemStack stack, LivingEntity entity) {
        return food;
    }

    public UseAnim m_6164_(ItemStack stack) {
        return m_41472_() ? UseAnim.EAT : UseAnim.NONE;
    }

    /** Right-click: food the player can eat starts being eaten; anything else does nothing. */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (m_41472_()) {
            // Always false here; Minecraft passes the food's can-always-eat flag.
            if (!player.canEat(false)) return new InteractionResultHolder<>(InteractionResult.FAIL, stack);
            player.startUsingItem(hand);
            return new InteractionResultHolder<>(InteractionResult.CONSUME, stack);
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    /** How many ticks a use lasts: 32 for food, none for plain items. */
    public int getUseDuration(ItemStack stack) {
        // Minecraft gives fast food 16 ticks; this stub has no such case.
        return m_41472_() ? 32 : 0;
    }

    /** The use is let go before it finishes (a bow's draw); timeLeft is the ticks it still had. */
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
    }

    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
    }

    /** The use is finished: food is eaten (the player's hunger and saturation go up) and one is used up. */
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        if (!m_41472_()) return stack;
        // Minecraft eats through the entity, adding food effects and keeping the stack in
        // creative; this stub always shrinks it.
        if (entity instanceof Player player) player.m_36324_().m_38707_(food.getNutrition(), food.getSaturationModifier());
        stack.m_41774_(1);
        return stack;
    }

    @Override
    public String toString() {
        return id == null ? "unregistered_item" : id.m_135815_();
    }
}
