// Stand-in for Forge 47's net.minecraftforge.event.entity.player.FillBucketEvent, written from this mod's calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class FillBucketEvent extends PlayerEvent {
    /**
     * No empty bucket stack is kept, unlike Forge's getEmptyBucket.
     */
    private final Level level;
    private final HitResult target;
    private ItemStack filledBucket;

    public FillBucketEvent(Player player, Level level, HitResult target, ItemStack filledBucket) {
        super(player);
        this.level = level;
        this.target = target;
        this.filledBucket = filledBucket;
    }

    public Level getLevel() {
        return level;
    }

    public HitResult getTarget() {
        return target;
    }

    public ItemStack getFilledBucket() {
        return filledBucket;
    }

    public void setFilledBucket(ItemStack bucket) {
        this.filledBucket = bucket;
    }
}
