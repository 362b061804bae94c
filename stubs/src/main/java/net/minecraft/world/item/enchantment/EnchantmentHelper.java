// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.enchantment.EnchantmentHelper, written from this mod's calls.
package net.minecraft.world.item.enchantment;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class EnchantmentHelper {
    private record Entry(String id, String group, int weight, int maxLevel, int base, int perLevel, int span, boolean treasure) {
        int minCost(int level) {
            return base + (level - 1) * perLevel;
        }
    }

    private record Choice(Entry entry, int level) {
    }

    private static final Entry[] BOOK_ENCHANTMENTS = {
            new Entry("protection", "protection", 10, 4, 1, 11, 11, false),
            new Entry("fire_protection", "protection", 5, 4, 10, 8, 8, false),
            new Entry("feather_falling", "feather_falling", 5, 4, 5, 6, 6, false),
            new Entry("blast_protection", "protection", 2, 4, 5, 8, 8, false),
            new Entry("sharpness", "damage", 10, 5, 1, 11, 20, false),
            new Entry("smite", "damage", 5, 5, 5, 8, 20, false),
            new Entry("efficiency", "efficiency", 10, 5, 1, 10, 50, false),
            new Entry("unbreaking", "unbreaking", 5, 3, 5, 8, 50, false),
            new Entry("fortune", "fortune", 2, 3, 15, 9, 50, false),
            new Entry("looting", "looting", 2, 3, 15, 9, 50, false),
            new Entry("power", "power", 10, 5, 1, 10, 15, false),
            new Entry("mending", "mending", 2, 1, 25, 0, 50, true),
    };

    private EnchantmentHelper() {
    }

    /**
     * Enchants as Minecraft does: an enchanted book (enchantment value 0) comes back as it is, a book
     * comes back as a new enchanted book holding the picks as StoredEnchantments, any other item gets
     * them as Enchantments on itself.
     */
    public static ItemStack m_220292_(RandomSource random, ItemStack stack, int level, boolean treasure) {
        if (stack.m_150930_(Items.f_42690_)) return stack;
        // Minecraft adds two random bonuses from the item's enchantment value here and enchants
        // nothing when that value is 0; this stub enchants every item but the enchanted book.
        int cost = level + 1;
        float bonus = (random.m_188501_() + random.m_188501_() - 1.0F) * 0.15F;
        cost = Math.max(1, Math.round(cost + cost * bonus));

        List<Choice> available = new ArrayList<>();
        // A fixed list of twelve, offered whatever the item; Minecraft offers each discoverable
        // enchantment the item accepts.
        for (Entry e : BOOK_ENCHANTMENTS) {
            if (e.treasure && !treasure) continue;
            for (int lvl = e.maxLevel; lvl >= 1; lvl--) {
                if (cost >= e.minCost(lvl) && cost <= e.minCost(lvl) + e.span) {
                    available.add(new Choice(e, lvl));
                    break;
                }
            }
        }
        List<Choice> chosen = new ArrayList<>();
        Choice first = pick(random, available);
        if (first != null) {
            chosen.add(first);
            while (random.m_188503_(50) <= cost) {
                // Exclusion goes by the table's group names; Minecraft asks each enchantment
                // whether it is compatible with the last pick.
                available.removeIf(c -> chosen.stream().anyMatch(p -> p.entry.group.equals(c.entry.group)));
                Choice next = pick(random, available);
                if (next == null) break;
                chosen.add(next);
                cost /= 2;
            }
        }

        boolean book = stack.m_150930_(Items.f_42517_);
        if (book) stack = new ItemStack(Items.f_42690_);
        String key = book ? "StoredEnchantments" : "Enchantments";
        CompoundTag tag = stack.m_41784_();
        ListTag list = tag.m_128437_(key, 10);
        for (Choice c : chosen) {
            CompoundTag e = new CompoundTag();
            e.m_128359_("id", "minecraft:" + c.entry.id);
            e.m_128405_("lvl", c.level);
            list.add(e);
        }
        tag.m_128365_(key, list);
        return stack;
    }

    private static Choice pick(RandomSource random, List<Choice> choices) {
        int total = 0;
        for (Choice c : choices) total += c.entry.weight;
        if (total <= 0) return null;
        int roll = random.m_188503_(total);
        for (Choice c : choices) {
            roll -= c.entry.weight;
            if (roll < 0) return c;
        }
        return null;
    }
}
