// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.EntityType, written from this mod's calls.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static final Map<ResourceLocation, EntityType<?>> BY_ID = new LinkedHashMap<>();

    public static final EntityType<LightningBolt> f_20465_ = register("lightning_bolt", LightningBolt::new, MobCategory.MISC, 0.0f, 0.0f, 0.0f, MobType.UNDEFINED);
    public static final EntityType<Player> PLAYER = register("player", null, MobCategory.MISC, 0.6f, 1.8f, 20.0f, MobType.UNDEFINED);
    public static final EntityType<Monster> ZOMBIE = register("zombie", Monster::new, MobCategory.MONSTER, 0.6f, 1.95f, 20.0f, MobType.f_21641_).drops(() -> new ItemStack(Items.ROTTEN_FLESH));
    public static final EntityType<Cat> CAT = register("cat", Cat::new, MobCategory.CREATURE, 0.6f, 0.7f, 10.0f, MobType.UNDEFINED).drops(() -> new ItemStack(Items.STRING));
    public static final EntityType<AgeableMob> HORSE = register("horse", AgeableMob::new, MobCategory.CREATURE, 1.3965f, 1.6f, 22.0f, MobType.UNDEFINED);
    public static final EntityType<Bee> BEE = register("bee", Bee::new, MobCategory.CREATURE, 0.7f, 0.6f, 10.0f, MobType.f_21642_);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, MobCategory.MISC, 0.25f, 0.25f, 0.0f, MobType.UNDEFINED);
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb", ExperienceOrb::new, MobCategory.MISC, 0.5f, 0.5f, 0.0f, MobType.UNDEFINED);
    public static final EntityType<AbstractArrow> ARROW = register("arrow", AbstractArrow::new, MobCategory.MISC, 0.5f, 0.5f, 0.0f, MobType.UNDEFINED);
    public static final EntityType<ThrownTrident> TRIDENT = register("trident", ThrownTrident::new, MobCategory.MISC, 0.5f, 0.5f, 0.0f, MobType.UNDEFINED);
    public static final EntityType<ThrownEnderpearl> ENDER_PEARL = register("ender_pearl", ThrownEnderpearl::new, MobCategory.MISC, 0.25f, 0.25f, 0.0f, MobType.UNDEFINED);
    public static final EntityType<FishingHook> FISHING_BOBBER = register("fishing_bobber", FishingHook::new, MobCategory.MISC, 0.25f, 0.25f, 0.0f, MobType.UNDEFINED);
    public static final EntityType<Boat> BOAT = register("boat", Boat::new, MobCategory.MISC, 1.375f, 0.5625f, 0.0f, MobType.UNDEFINED);
    public static final EntityType<AbstractMinecart> MINECART = register("minecart", AbstractMinecart::new, MobCategory.MISC, 0.98f, 0.7f, 0.0f, MobType.UNDEFINED);

    private final ResourceLocation id;
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    /**
     * Max health and mob type live on the type here; Minecraft keeps max health as an entity
     * attribute and the mob type on LivingEntity.
     */
    private final float maxHealth;
    private final MobType mobType;
    private Supplier<ItemStack> drop = () -> ItemStack.f_41583_;

    public EntityType(ResourceLocation id, EntityFactory<T> factory, MobCategory category, float width, float height,
                      float maxHealth, MobType mobType) {
        this.id = id;
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.maxHealth = maxHealth;
        this.mobType = mobType;
    }

    private static <T extends Entity> EntityType<T> register(String name, EntityFactory<T> factory, MobCategory category,
                                                            float width, float height, float maxHealth, MobType mobType) {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        EntityType<T> type = new EntityType<>(id, factory, category, width, height, maxHealth, mobType);
        BY_ID.put(id, type);
        return type;
    }

    /** What a mob of this type drops when it dies (its loot table, reduced to one stack). */
    public EntityType<T> drops(Supplier<ItemStack> drop) {
        this.drop = drop;
        return this;
    }

    public ItemStack getDrop() {
        return drop.get();
    }

    public T m_20615_(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    /** Spawns a new one as natural spawning and /summon do: placed, Forge's MobSpawnEvent.FinalizeSpawn for a mob, then it joins the level. */
    public T spawn(net.minecraft.server.level.ServerLevel level, double x, double y, double z) {
        T entity = m_20615_(level);
        if (entity == null) return null;
        // Uses the exact coordinates and yaw 0, where Minecraft centres on the block and picks a
        // random yaw.
        entity.m_7678_(x, y, z, 0.0f, 0.0f);
        // The event's outcome is ignored and the mob's finalizeSpawn never runs; in Forge the
        // event can skip finalizeSpawn or stop the spawn.
        if (entity instanceof Mob mob) net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.MobSpawnEvent.FinalizeSpawn(mob));
        level.m_7967_(entity);
        return entity;
    }

    public MobCategory m_20674_() {
        return category;
    }

    public String m_20675_() {
        return "entity." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }

    public ResourceLocation id() {
        return id;
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    public float maxHealth() {
        return maxHealth;
    }

    public MobType mobType() {
        return mobType;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
