// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.Block, written from this mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import java.util.function.Supplier;

/**
 * Drops and block entities are set per block in this stub, whereas Minecraft takes drops from loot
 * tables and block entities from EntityBlock.newBlockEntity.
 */
public class Block {
    private final Holder.Reference<Block> holder;
    private final BlockState defaultState = new BlockState(this);
    private Supplier<ItemStack> drop = () -> ItemStack.f_41583_;
    private Supplier<BlockEntity> blockEntity;

    public Block(ResourceLocation id) {
        this.holder = new Holder.Reference<>(ResourceKey.m_135785_(Registries.BLOCK, id));
    }

    /** What breaking the block drops. */
    public Block drops(Supplier<ItemStack> drop) {
        this.drop = drop;
        return this;
    }

    /** The block entity a placed block of this kind carries. */
    public Block withBlockEntity(Supplier<BlockEntity> factory) {
        this.blockEntity = factory;
        return this;
    }

    public BlockEntity newBlockEntity() {
        return blockEntity == null ? null : blockEntity.get();
    }

    public ItemStack getDrop() {
        return drop.get();
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    public Holder.Reference<Block> m_204297_() {
        return holder;
    }

    public static void m_49840_(Level level, BlockPos pos, ItemStack stack) {
        // Minecraft also skips the drop when the doTileDrops game rule is off, which this stub
        // does not check.
        if (level.f_46443_ || stack.m_41619_()) return;
        double x = pos.m_123341_() + 0.5 + (level.m_213780_().m_188500_() - 0.5) * 0.5;
        double y = pos.m_123342_() + 0.5 + (level.m_213780_().m_188500_() - 0.5) * 0.5 - 0.125;
        double z = pos.m_123343_() + 0.5 + (level.m_213780_().m_188500_() - 0.5) * 0.5;
        level.m_7967_(new ItemEntity(level, x, y, z, stack));
    }

    @Override
    public String toString() {
        return "Block{" + holder.m_205785_().m_135782_() + "}";
    }
}
