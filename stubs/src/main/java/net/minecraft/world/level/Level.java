// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.Level, written from this mod's calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = dimensionKey("overworld");
    public static final ResourceKey<Level> f_46429_ = dimensionKey("the_nether");
    public static final ResourceKey<Level> f_46430_ = dimensionKey("the_end");

    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    private final RandomSource random = RandomSource.m_216327_();
    private final RegistryAccess registryAccess;
    private final GameRules gameRules = new GameRules();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private Holder.Reference<Biome> biome;
    private long gameTime;
    private long dayTime;

    public Level(ResourceKey<Level> dimension, boolean clientSide, RegistryAccess registryAccess) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        this.registryAccess = registryAccess;
        // One biome per level, chosen by dimension, which getBiome returns for every position;
        // Minecraft looks the biome up where asked.
        String biomeName = dimension == f_46429_ ? "nether_wastes" : dimension == f_46430_ ? "the_end" : "plains";
        setBiome(new ResourceLocation("minecraft", biomeName));
    }

    private static ResourceKey<Level> dimensionKey(String name) {
        return ResourceKey.m_135785_(Registries.DIMENSION, new ResourceLocation("minecraft", name));
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    @Override
    public boolean m_5776_() {
        return f_46443_;
    }

    public MinecraftServer m_7654_() {
        return null;
    }

    public GameRules m_46469_() {
        return gameRules;
    }

    public RandomSource m_213780_() {
        return random;
    }

    public RegistryAccess m_9598_() {
        return registryAccess;
    }

    public long m_46467_() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    /** Only the overworld has a day cycle; night is from dusk (13000) to dawn (23000). */
    public boolean m_46462_() {
        // Minecraft instead counts night from sky darkness, which rain and thunder deepen, in any
        // dimension without fixed time.
        if (dimension != f_46428_) return false;
        long t = Math.floorMod(dayTime, 24000L);
        return t >= 13000L && t < 23000L;
    }

    /** One game tick: time moves on, every entity but the players ticks, removed ones leave. */
    public void tick() {
        gameTime++;
        dayTime++;
        for (Entity e : new ArrayList<>(entities)) {
            if (!e.m_213877_() && !(e instanceof Player)) e.tick();
        }
        entities.removeIf(Entity::m_213877_);
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        if (state.m_60713_(Blocks.AIR)) blocks.remove(pos);
        else blocks.put(pos, state);
        // No neighbour updates or block callbacks run, and any change drops the old block entity
        // even when the block stays the same, unlike Minecraft.
        blockEntities.remove(pos);
        BlockEntity be = state.m_60734_().newBlockEntity();
        if (be != null) blockEntities.put(pos, be);
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Always places air and ignores isMoving; Minecraft leaves the position's fluid behind, so
        // waterlogged blocks turn to water.
        return setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return biome;
    }

    public void setBiome(ResourceLocation id) {
        this.biome = new Holder.Reference<>(ResourceKey.m_135785_(Registries.BIOME, id));
    }

    /** Adds the entity unless it was removed or an EntityJoinLevelEvent handler cancels it. */
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_() || entities.contains(entity)) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entities.add(entity);
        return true;
    }

    /**
     * The entity's chunk unloads and loads again: the entity leaves the level and joins it again as
     * loaded from disk (Minecraft makes a new entity from its saved data; here the same one comes back).
     */
    public void reloadChunkOf(Entity entity) {
        if (!entities.remove(entity)) return;
        if (!MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, true))) entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public List<Entity> getEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) if (!e.m_213877_()) out.add(e);
        return out;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : getEntities()) {
            if (type.isInstance(e) && e.m_20191_().intersects(box)) {
                T t = type.cast(e);
                if (filter.test(t)) out.add(t);
            }
        }
        return out;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, e -> true);
    }

    /** The nearest player passing the filter within {@code maxDistance} (any distance if negative). */
    public Player m_5788_(double x, double y, double z, double maxDistance, Predicate<Entity> filter) {
        Player best = null;
        double bestSq = -1;
        for (Entity e : getEntities()) {
            // A null filter throws here; Minecraft treats null as accepting every player.
            if (!(e instanceof Player p) || !filter.test(p)) continue;
            double dx = p.m_20185_() - x, dy = p.m_20186_() - y, dz = p.m_20189_() - z;
            double sq = dx * dx + dy * dy + dz * dz;
            if ((maxDistance < 0 || sq < maxDistance * maxDistance) && (best == null || sq < bestSq)) {
                best = p;
                bestSq = sq;
            }
        }
        return best;
    }

    /** The first block that is not air on the segment from → to (fluids only if asked), walked in steps of 1/20 block, or null. */
    public net.minecraft.world.phys.BlockHitResult clipBlock(Vec3 from, Vec3 to, boolean fluids) {
        Vec3 d = to.m_82549_(from.m_82490_(-1));
        int steps = Math.max(1, (int) Math.ceil(d.m_82553_() * 20));
        for (int i = 0; i <= steps; i++) {
            Vec3 at = from.m_82549_(d.m_82490_((double) i / steps));
            BlockPos pos = BlockPos.containing(at.f_82479_, at.f_82480_, at.f_82481_);
            BlockState state = m_8055_(pos);
            if (!state.m_60713_(Blocks.AIR) && (fluids || !state.m_60713_(Blocks.LAVA))) {
                return new net.minecraft.world.phys.BlockHitResult(at, null, pos, false);
            }
        }
        return null;
    }

    public void m_254849_(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        m_255391_(source, x, y, z, radius, false, interaction);
    }

    /**
     * Hurts and pushes the entities within twice the radius (the source excepted) with vanilla's
     * falloff; blocks are left as they are.
     */
    public void m_255391_(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        if (f_46443_) return;
        double reach = radius * 2.0;
        AABB box = new AABB(x - reach - 1, y - reach - 1, z - reach - 1, x + reach + 1, y + reach + 1, z + reach + 1);
        for (Entity e : m_6443_(Entity.class, box, e -> e != source)) {
            double dx = e.m_20185_() - x, dy = e.m_20186_() - y, dz = e.m_20189_() - z;
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
            double scaled = dist / reach;
            if (scaled > 1.0) continue;
            // Every entity counts as fully exposed and damage keeps its fraction, while Minecraft
            // scales impact by how much of the entity the blast sees, rounds damage down to a
            // whole number, aims the push at the eyes and lessens it by blast protection; fire is
            // ignored here.
            double impact = 1.0 - scaled;
            float damage = (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0);
            e.m_6469_(e.m_269291_().m_269036_(source, source instanceof LivingEntity ? source : null), damage);
            if (dist > 1.0E-4) {
                e.m_20256_(e.m_20184_().m_82549_(new Vec3(dx / dist * impact, dy / dist * impact, dz / dist * impact)));
            }
        }
    }

    public enum ExplosionInteraction {
        NONE
    }
}
