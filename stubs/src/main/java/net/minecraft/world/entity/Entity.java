// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.Entity (with Forge's additions), written from this mod's calls.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.CapabilityProvider;
import net.minecraftforge.event.entity.EntityMountEvent;

public class Entity extends CapabilityProvider<Entity> {
    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_WITH_PLAYER,
        CHANGED_DIMENSION
    }

    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final EntityType<?> type;
    private final int id = NEXT_ID.incrementAndGet();
    private final RandomSource random = RandomSource.m_216327_();
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    private boolean sprinting;
    private boolean shiftKeyDown;
    private boolean inWater;
    private boolean underWater;
    private boolean noGravity;
    private int remainingFireTicks;
    private Entity vehicle;
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    public int f_19797_;
    /** hurtMarked: the motion is sent to the clients (the player's own client included) at the next update. */
    public boolean f_19864_;
    public int invulnerableTime;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public int getId() {
        return id;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Level m_9236_() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public MinecraftServer m_20194_() {
        return level == null ? null : level.m_7654_();
    }

    public RandomSource m_217043_() {
        return random;
    }

    public DamageSources m_269291_() {
        return DamageSources.INSTANCE;
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    public BlockPos m_20183_() {
        return BlockPos.containing(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_6027_(double x, double y, double z) {
        setPos(x, y, z);
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public Vec3 m_20154_() {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double flat = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * flat, -Math.sin(pitch), Math.cos(yaw) * flat);
    }

    public AABB m_20191_() {
        double half = type.width() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + type.height(), z + half);
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void m_5997_(double dx, double dy, double dz) {
        this.deltaMovement = deltaMovement.m_82520_(dx, dy, dz);
    }

    public double m_20270_(Entity other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public boolean m_20096_() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean m_20142_() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean m_6047_() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean m_20069_() {
        return inWater;
    }

    public boolean isUnderWater() {
        return underWater;
    }

    public void setInWater(boolean inWater, boolean underWater) {
        this.inWater = inWater || underWater;
        this.underWater = underWater;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void m_20254_(int seconds) {
        int ticks = seconds * 20;
        // Living entities get no Fire Protection reduction here; Minecraft shrinks the ticks for
        // them before this comparison.
        if (remainingFireTicks < ticks) remainingFireTicks = ticks;
    }

    public boolean m_6060_() {
        return remainingFireTicks > 0;
    }

    public void clearFire() {
        remainingFireTicks = 0;
    }

    public Entity m_20202_() {
        return vehicle;
    }

    /**
     * Returns the vehicle even when this entity does not steer it; Minecraft returns it only to
     * the vehicle's controlling passenger.
     */
    public Entity m_275832_() {
        return vehicle;
    }

    public boolean m_20159_() {
        return vehicle != null;
    }

    /** Gets on the vehicle unless Forge's EntityMountEvent is cancelled; leaves the current one first. */
    public boolean startRiding(Entity vehicle) {
        // Skips Minecraft's checks for passenger room and riding loops, and never adds this entity
        // to the vehicle's passenger list.
        if (vehicle == this || vehicle == null || vehicle == this.vehicle) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityMountEvent(this, vehicle, true))) return false;
        if (this.vehicle != null) stopRiding();
        this.vehicle = vehicle;
        return true;
    }

    /** Gets off the vehicle unless Forge's EntityMountEvent (dismounting) is cancelled. */
    public void stopRiding() {
        if (vehicle == null || MinecraftForge.EVENT_BUS.post(new EntityMountEvent(this, vehicle, false))) return;
        this.vehicle = null;
    }

    public Component m_7755_() {
        return Component.m_237115_(type.m_20675_());
    }

    public Component m_5446_() {
        // Gives only the type name, where Minecraft adds the custom name, team formatting and
        // hover text.
        return m_7755_();
    }

    public int getPermissionLevel() {
        return 0;
    }

    public boolean m_20310_(int level) {
        return getPermissionLevel() >= level;
    }

    public boolean m_6469_(DamageSource source, float amount) {
        // Never sets hurtMarked, which Minecraft's base hurt does for any source the entity is not
        // invulnerable to.
        return false;
    }

    public boolean m_6084_() {
        return !m_213877_();
    }

    public boolean m_213877_() {
        return removalReason != null;
    }

    public void remove(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        if (reason == RemovalReason.KILLED || reason == RemovalReason.DISCARDED) invalidateCaps();
    }

    public void m_146870_() {
        remove(RemovalReason.DISCARDED);
    }

    /**
     * Empty, so Forge's EntityEvent.Size never fires; Minecraft recomputes the size from the pose
     * here.
     */
    public void m_6210_() {
    }

    public ItemEntity m_5552_(ItemStack stack, float yOffset) {
        if (stack.m_41619_() || level == null || level.f_46443_) return null;
        ItemEntity item = new ItemEntity(level, x, y + yOffset, z, stack);
        item.m_32010_(10);
        // Always joins the level; under Forge, drops captured during a death go to
        // LivingDropsEvent instead.
        level.m_7967_(item);
        return item;
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public void tick() {
        f_19797_++;
        if (remainingFireTicks > 0) {
            // Fire immunity, lava and water are all ignored here, unlike Minecraft's burning.
            if (remainingFireTicks % 20 == 0) m_6469_(m_269291_().onFire(), 1.0f);
            remainingFireTicks--;
        }
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Uses its own keys, not Minecraft's Pos and Rotation lists or int-array UUID, and motion
        // is not saved.
        tag.m_128359_("UUID", uuid.toString());
        tag.m_128347_("X", x);
        tag.m_128347_("Y", y);
        tag.m_128347_("Z", z);
        tag.m_128347_("Yaw", yRot);
        tag.m_128347_("Pitch", xRot);
        tag.m_128405_("Fire", remainingFireTicks);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        tag.m_128365_("ForgeCaps", serializeCaps());
        return tag;
    }

    public void load(CompoundTag tag) {
        if (tag.m_128441_("UUID")) uuid = UUID.fromString(tag.m_128461_("UUID"));
        m_7678_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"),
                (float) tag.m_128459_("Yaw"), (float) tag.m_128459_("Pitch"));
        remainingFireTicks = tag.m_128451_("Fire");
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData").m_6426_();
        if (tag.m_128441_("ForgeCaps")) deserializeCaps(tag.m_128469_("ForgeCaps"));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + type.m_20675_() + " #" + id + " at " + x + ", " + y + ", " + z + "]";
    }
}
