// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.LivingEntity (with Forge's additions), written from this mod's calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingBreatheEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingUseTotemEvent;

public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorption;
    private float lastHurt;
    private boolean dead;
    private int deathTime;
    private ItemStack useItem = ItemStack.f_41583_;
    private InteractionHand useHand = InteractionHand.MAIN_HAND;
    private int useItemRemaining;
    private boolean fallFlying;
    private int autoSpinAttackTicks;
    private int airSupply = 300;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        m_21051_(Attributes.f_22276_).setBaseValue(type.maxHealth() > 0 ? type.maxHealth() : 20.0);
        this.health = m_21233_();
    }

    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    public double getAttributeValue(Attribute attribute) {
        return m_21051_(attribute).m_22135_();
    }

    public float m_21223_() {
        return health;
    }

    public void m_21153_(float health) {
        this.health = Math.max(0.0f, Math.min(health, m_21233_()));
    }

    public float m_21233_() {
        return (float) getAttributeValue(Attributes.f_22276_);
    }

    public float m_6103_() {
        return absorption;
    }

    public void m_7911_(float amount) {
        this.absorption = Math.max(0.0f, amount);
    }

    public int m_21230_() {
        return (int) Math.floor(getAttributeValue(Attributes.f_22284_));
    }

    public MobType m_6336_() {
        return m_6095_().mobType();
    }

    public boolean isDeadOrDying() {
        return health <= 0.0f;
    }

    @Override
    public boolean m_6084_() {
        return !m_213877_() && health > 0.0f;
    }

    public void m_5634_(float amount) {
        if (amount <= 0 || isDeadOrDying()) return;
        m_21153_(health + amount);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Forge's LivingAttackEvent is not posted here, unlike Minecraft, which posts it first and
        // returns false on a cancel.
        if (m_9236_() == null || m_9236_().f_46443_ || m_213877_() || isDeadOrDying()) return false;
        if (source.m_269533_(DamageTypeTags.f_268745_) && hasEffect(MobEffects.f_19607_)) return false;
        boolean blocked = false;
        // There is no BYPASSES_SHIELD check here; in Minecraft, damage with that tag is never
        // blocked by a shield.
        if (amount > 0 && isDamageSourceBlocked(source)) {
            net.minecraftforge.event.entity.living.ShieldBlockEvent block = new net.minecraftforge.event.entity.living.ShieldBlockEvent(this, source, amount);
            if (!MinecraftForge.EVENT_BUS.post(block)) {
                if (block.shieldTakesDamage()) hurtCurrentlyUsedShield(block.getBlockedDamage());
                amount -= block.getBlockedDamage();
                blocked = true;
            }
        }
        if (invulnerableTime > 10 && !source.m_269533_(DamageTypeTags.BYPASSES_COOLDOWN)) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount);
        }
        if (isDeadOrDying() && !checkTotemDeathProtection()) die(source);
        return !blocked || amount > 0;
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt) || hurt.getAmount() <= 0) return;
        amount = hurt.getAmount();
        // Armor and Resistance take nothing off here, unlike Minecraft, which reduces the amount
        // by armor and then by effects and enchantments before absorption.
        float dealt = Math.max(amount - absorption, 0.0f);
        m_7911_(absorption - (amount - dealt));
        LivingDamageEvent damage = new LivingDamageEvent(this, source, dealt);
        if (MinecraftForge.EVENT_BUS.post(damage)) return;
        dealt = damage.getAmount();
        if (dealt != 0) m_21153_(health - dealt);
    }

    private boolean checkTotemDeathProtection() {
        // Unlike Minecraft, a source tagged BYPASSES_INVULNERABILITY does not stop the totem from
        // saving the entity here.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = m_21120_(hand);
            if (!stack.m_150930_(Items.f_42747_)) continue;
            if (MinecraftForge.EVENT_BUS.post(new LivingUseTotemEvent(this, hand))) return false;
            stack.m_41774_(1);
            m_21153_(1.0f);
            // Effects are dropped without events, unlike Minecraft's removeAllEffects, which posts
            // Forge's MobEffectEvent.Remove for each effect.
            activeEffects.clear();
            m_7292_(new MobEffectInstance(MobEffects.f_19605_, 900, 1));
            m_7292_(new MobEffectInstance(MobEffects.f_19617_, 100, 1));
            m_7292_(new MobEffectInstance(MobEffects.f_19607_, 800, 0));
            return true;
        }
        return false;
    }

    public void die(DamageSource source) {
        if (dead || m_213877_()) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        dead = true;
        // A player counts as having hit only when they caused this damage, unlike Minecraft, which
        // uses lastHurtByPlayerTime, so any player hit within the last 100 ticks counts for drops
        // and experience.
        Player killer = source.m_7639_() instanceof Player p ? p : null;
        List<ItemEntity> drops = new ArrayList<>();
        ItemStack loot = m_6095_().getDrop();
        if (!loot.m_41619_()) drops.add(new ItemEntity(m_9236_(), m_20185_(), m_20186_(), m_20189_(), loot));
        dropCustomDeathLoot(source, killer != null, drops);
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, killer != null))) {
            for (ItemEntity drop : drops) m_9236_().m_7967_(drop);
        }
        int reward = experienceReward(killer);
        if (reward > 0) {
            LivingExperienceDropEvent xp = new LivingExperienceDropEvent(this, killer, reward);
            if (!MinecraftForge.EVENT_BUS.post(xp) && xp.getDroppedExperience() > 0) {
                m_9236_().m_7967_(new ExperienceOrb(m_9236_(), m_20185_(), m_20186_(), m_20189_(), xp.getDroppedExperience()));
            }
        }
    }

    protected int experienceReward(Player killer) {
        return 0;
    }

    /** What the entity drops on death besides its loot (a mob's equipment); the drops are captured for LivingDropsEvent. */
    protected void dropCustomDeathLoot(DamageSource source, boolean recentlyHit, List<ItemEntity> drops) {
    }

    public boolean m_7292_(MobEffectInstance effect) {
        return m_147207_(effect, null);
    }

    /**
     * Any effect is accepted and no Forge MobEffectEvent.Applicable or Added is posted, unlike
     * Minecraft, which posts both and lets canBeAffected refuse some effects.
     */
    public boolean m_147207_(MobEffectInstance effect, Entity source) {
        MobEffectInstance old = activeEffects.get(effect.m_19544_());
        if (old == null) {
            activeEffects.put(effect.m_19544_(), effect);
            return true;
        }
        return old.update(effect);
    }

    public boolean hasEffect(MobEffect effect) {
        return activeEffects.containsKey(effect);
    }

    public MobEffectInstance m_21124_(MobEffect effect) {
        return activeEffects.get(effect);
    }

    public boolean m_21195_(MobEffect effect) {
        return activeEffects.remove(effect) != null;
    }

    public Collection<MobEffectInstance> m_21220_() {
        return Collections.unmodifiableCollection(activeEffects.values());
    }

    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack == null ? ItemStack.f_41583_ : stack);
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    public ItemStack m_21206_() {
        return m_6844_(EquipmentSlot.OFFHAND);
    }

    public Iterable<ItemStack> m_6168_() {
        List<ItemStack> out = new ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.m_20743_() == EquipmentSlot.Type.ARMOR) out.add(m_6844_(slot));
        }
        return out;
    }

    /** Starts using the item in the hand for its use duration, which Forge's LivingEntityUseItemEvent.Start may change or cancel. */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_()) return;
        LivingEntityUseItemEvent.Start start = new LivingEntityUseItemEvent.Start(this, stack, stack.m_41720_().getUseDuration(stack));
        if (MinecraftForge.EVENT_BUS.post(start) || start.getDuration() <= 0) return;
        useItem = stack;
        useHand = hand;
        useItemRemaining = start.getDuration();
    }

    public int getUseItemRemainingTicks() {
        return useItemRemaining;
    }

    /** Lets go of the item in use before it finishes (a drawn bow shoots): the item's releaseUsing, then the use stops. */
    public void releaseUsingItem() {
        if (!useItem.m_41619_()) useItem.m_41720_().releaseUsing(useItem, m_9236_(), this, useItemRemaining);
        stopUsingItem();
    }

    /**
     * One tick of use: the use stops if the hand no longer holds the item; Forge's
     * LivingEntityUseItemEvent.Tick may change the ticks left (a cancel ends it at -1); when they
     * run out the use completes, except for a crossbow, which fires on release.
     */
    private void updatingUsingItem() {
        if (useItem.m_41619_()) return;
        if (m_21120_(useHand).m_41720_() != useItem.m_41720_()) {
            stopUsingItem();
            return;
        }
        useItem = m_21120_(useHand);
        LivingEntityUseItemEvent.Tick tick = new LivingEntityUseItemEvent.Tick(this, useItem, useItemRemaining);
        useItemRemaining = MinecraftForge.EVENT_BUS.post(tick) ? -1 : tick.getDuration();
        if (--useItemRemaining == 0 && !m_9236_().f_46443_ && !(useItem.m_41720_() instanceof net.minecraft.world.item.CrossbowItem)) m_8095_();
    }

    /** The use ends (a food eaten, a potion drunk): the item's finishUsingItem, then LivingEntityUseItemEvent.Finish, whose result goes back in the hand. */
    public void m_8095_() {
        if (useItem.m_41619_()) return;
        ItemStack before = useItem.m_41777_();
        ItemStack result = useItem.m_41720_().m_5922_(useItem, m_9236_(), this);
        LivingEntityUseItemEvent.Finish finish = new LivingEntityUseItemEvent.Finish(this, before, 0, result);
        MinecraftForge.EVENT_BUS.post(finish);
        m_21008_(useHand, finish.getResultStack());
        stopUsingItem();
    }

    /** A jump: the upward push (more with Jump Boost), then Forge's LivingJumpEvent. */
    public void m_6135_() {
        MobEffectInstance boost = m_21124_(MobEffects.f_19603_);
        // There is no block jump factor or sprint boost here, unlike Minecraft, which scales 0.42
        // by the block's jump factor and adds forward speed when sprinting.
        double power = 0.42 + (boost == null ? 0.0 : 0.1 * (boost.m_19564_() + 1));
        Vec3 old = m_20184_();
        m_20256_(new Vec3(old.f_82479_, power, old.f_82481_));
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(this));
    }

    public void stopUsingItem() {
        useItem = ItemStack.f_41583_;
        useItemRemaining = 0;
    }

    /** Whether a raised shield takes this hit: the source is in front of the entity and no piercing arrow. */
    private boolean isDamageSourceBlocked(DamageSource source) {
        Entity direct = source.m_7640_();
        if (!m_21254_() || direct == null || direct instanceof net.minecraft.world.entity.projectile.AbstractArrow a && a.m_36796_() > 0) return false;
        double dx = m_20185_() - direct.m_20185_(), dz = m_20189_() - direct.m_20189_();
        double yaw = Math.toRadians(m_146908_());
        return dx * -Math.sin(yaw) + dz * Math.cos(yaw) < 0.0;
    }

    /** A blocked hit wears the shield (players only). */
    protected void hurtCurrentlyUsedShield(float damage) {
    }

    /**
     * Landing after a fall: Forge's LivingFallEvent (a cancel spares the entity), then fall damage of
     * the distance beyond 3 blocks (less with Jump Boost) times the multiplier, rounded up.
     */
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        net.minecraftforge.event.entity.living.LivingFallEvent event = new net.minecraftforge.event.entity.living.LivingFallEvent(this, distance, multiplier);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        MobEffectInstance jump = m_21124_(MobEffects.f_19603_);
        int damage = (int) Math.ceil((event.getDistance() - 3.0f - (jump == null ? 0 : jump.m_19564_() + 1)) * event.getDamageMultiplier());
        if (damage <= 0) return false;
        m_6469_(source, damage);
        return true;
    }

    public boolean m_6117_() {
        return !useItem.m_41619_();
    }

    public ItemStack m_21211_() {
        return useItem;
    }

    public boolean m_21254_() {
        // Blocks from the first tick of use and for any ShieldItem, unlike Minecraft, which blocks
        // only after 5 ticks of use and only for items that Forge's canPerformAction allows to
        // block.
        return m_6117_() && useItem.m_41720_() instanceof ShieldItem;
    }

    public boolean m_21255_() {
        return fallFlying;
    }

    protected void setFallFlying(boolean fallFlying) {
        this.fallFlying = fallFlying;
    }

    public void startAutoSpinAttack(int ticks) {
        autoSpinAttackTicks = ticks;
    }

    public boolean m_21209_() {
        return autoSpinAttackTicks > 0;
    }

    public void m_147240_(double strength, double x, double z) {
        // Forge's LivingKnockBackEvent is not posted here, unlike Minecraft, where that event may
        // change or cancel the knockback.
        strength *= 1.0 - getAttributeValue(Attributes.f_22278_);
        if (strength <= 0) return;
        Vec3 push = new Vec3(x, 0, z).m_82541_().m_82490_(strength);
        Vec3 old = m_20184_();
        double up = m_20096_() ? Math.min(0.4, old.f_82480_ / 2.0 + strength) : old.f_82480_;
        m_20256_(new Vec3(old.f_82479_ / 2.0 - push.f_82479_, up, old.f_82481_ / 2.0 - push.f_82481_));
    }

    /**
     * Minecraft's travel for one tick of movement input (strafe, up, forward), in water only: the
     * input turned to the entity's facing, times 0.02 and Forge's swim speed (movement speed plays
     * no part without Depth Strider), is added to the motion, which water then slows to 0.8.
     */
    public void travel(Vec3 input) {
        if (!m_20069_()) return;
        double speed = 0.02 * getAttributeValue(net.minecraftforge.common.ForgeMod.SWIM_SPEED.get());
        double sin = Math.sin(Math.toRadians(m_146908_())), cos = Math.cos(Math.toRadians(m_146908_()));
        Vec3 push = new Vec3(input.f_82479_ * cos - input.f_82481_ * sin, input.f_82480_, input.f_82481_ * cos + input.f_82479_ * sin);
        m_20256_(m_20184_().m_82549_(push.m_82490_(speed)).m_82490_(0.8));
    }

    @Override
    public void tick() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.tick();
        updatingUsingItem();
        detectEquipmentChange();
        Iterator<MobEffectInstance> it = activeEffects.values().iterator();
        while (it.hasNext()) {
            if (!it.next().tickDown()) it.remove();
        }
        if (autoSpinAttackTicks > 0) autoSpinAttackTicks--;
        breathe();
        if (invulnerableTime > 0) invulnerableTime--;
        if (isDeadOrDying()) {
            deathTime++;
            if (deathTime >= 20 && !(this instanceof Player)) remove(RemovalReason.KILLED);
        }
    }

    /** Minecraft's baseTick air: Forge's LivingBreatheEvent decides; air refills by 4 or drops by 1, drowning for 2 at -20. */
    private void breathe() {
        LivingBreatheEvent event = new LivingBreatheEvent(this, !isUnderWater() || hasEffect(MobEffects.f_19608_));
        MinecraftForge.EVENT_BUS.post(event);
        if (event.canBreathe()) {
            airSupply = Math.min(airSupply + 4, m_6062_());
        } else if (--airSupply <= -20) {
            airSupply = 0;
            m_6469_(m_269291_().drown(), 2.0f);
        }
    }

    public int m_20146_() {
        return airSupply;
    }

    public void m_20301_(int air) {
        airSupply = air;
    }

    public int m_6062_() {
        return 300;
    }

    private void detectEquipmentChange() {
        boolean changed = false;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack now = m_6844_(slot);
            ItemStack before = lastEquipment.getOrDefault(slot, ItemStack.f_41583_);
            if (!(now.m_41619_() && before.m_41619_())
                    && (now.m_41613_() != before.m_41613_() || !ItemStack.isSameItemSameTags(now, before))) {
                changed = true;
            }
            lastEquipment.put(slot, now.m_41777_());
        }
        if (changed) MinecraftForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this));
    }

    @Override
    public CompoundTag saveWithoutId(CompoundTag tag) {
        super.saveWithoutId(tag);
        tag.m_128347_("Health", health);
        tag.m_128347_("AbsorptionAmount", absorption);
        return tag;
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        if (tag.m_128441_("Health")) health = (float) tag.m_128459_("Health");
        absorption = (float) tag.m_128459_("AbsorptionAmount");
    }
}
