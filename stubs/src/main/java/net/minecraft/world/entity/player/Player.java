// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Player, written from this mod's calls.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public AbstractContainerMenu f_36096_;
    public net.minecraft.world.entity.projectile.FishingHook fishing;
    public int f_36078_;
    public int totalExperience;
    public float f_36080_;

    public Player(Level level, String name, UUID uuid) {
        super(EntityType.PLAYER, level);
        this.name = name;
        setUUID(uuid);
        m_21051_(Attributes.f_22281_).setBaseValue(1.0);
        m_21051_(Attributes.f_22279_).setBaseValue(0.1);
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(name);
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public Abilities m_150110_() {
        return abilities;
    }

    public FoodData m_36324_() {
        return foodData;
    }

    public ItemCooldowns m_36335_() {
        return cooldowns;
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            default -> inventory.f_35975_.get(slot.getIndex());
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (stack == null) stack = ItemStack.f_41583_;
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            default -> inventory.f_35975_.set(slot.getIndex(), stack);
        }
    }

    public boolean m_36356_(ItemStack stack) {
        return inventory.m_36054_(stack);
    }

    /**
     * Unlike Minecraft with Forge, this ignores includeThrowerName, gives the item no thrower or
     * throw motion and posts no Forge ItemTossEvent.
     */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_() || m_9236_() == null || m_9236_().f_46443_) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20186_() + 1.32, m_20189_(), stack);
        item.m_32010_(40);
        m_9236_().m_7967_(item);
        return item;
    }

    /**
     * Minecraft adds 5% per Efficiency level to the 25% chance, but this stub has no such bonus.
     */
    public void m_36384_(boolean becauseOfAxe) {
        float chance = becauseOfAxe ? 1.0f : 0.25f;
        if (m_21254_() && m_217043_().m_188501_() < chance) {
            cooldowns.m_41524_(m_21211_().m_41720_(), 100);
            stopUsingItem();
        }
    }

    /** How fast the player breaks the block: 1 with the hand, then Forge's BreakSpeed event (-1 when cancelled). */
    public float getDigSpeed(net.minecraft.world.level.block.state.BlockState state, net.minecraft.core.BlockPos pos) {
        net.minecraftforge.event.entity.player.PlayerEvent.BreakSpeed event = new net.minecraftforge.event.entity.player.PlayerEvent.BreakSpeed(this, 1.0f);
        return MinecraftForge.EVENT_BUS.post(event) ? -1.0f : event.getNewSpeed();
    }

    /** A melee hit: Forge's AttackEntityEvent (a cancel stops it), then the attack damage attribute dealt through the player-attack damage source. */
    public void m_5706_(net.minecraft.world.entity.Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.AttackEntityEvent(this, target))) return;
        // Minecraft's attack also scales with the attack cooldown and adds crits, sweeps,
        // enchantment damage and knockback, none of which happens here.
        target.m_6469_(m_269291_().m_269075_(this), (float) getAttributeValue(Attributes.f_22281_));
    }

    /** Whether the player may start eating: when hungry, in creative, or for food that can always be eaten. */
    public boolean canEat(boolean alwaysEdible) {
        // Minecraft lets invulnerable players eat at any time, but this stub tests the instabuild
        // flag instead.
        return abilities.f_35937_ || alwaysEdible || foodData.m_38702_() < 20;
    }

    /** The ammo a projectile weapon shoots (none for any other item): arrows in either hand first, then the first in the inventory; creative players always have one. */
    public ItemStack m_6298_(ItemStack weapon) {
        // Every weapon uses the same arrow test here, while Minecraft asks the weapon, so a
        // crossbow there also takes fireworks.
        if (!(weapon.m_41720_() instanceof net.minecraft.world.item.ProjectileWeaponItem)) return ItemStack.f_41583_;
        ItemStack held = net.minecraft.world.item.ProjectileWeaponItem.m_43010_(this, net.minecraft.world.item.ProjectileWeaponItem.f_43005_);
        if (!held.m_41619_()) return held;
        for (int i = 0; i < inventory.m_6643_(); i++) {
            if (net.minecraft.world.item.ProjectileWeaponItem.f_43005_.test(inventory.m_8020_(i))) return inventory.m_8020_(i);
        }
        return abilities.f_35937_ ? new ItemStack(net.minecraft.world.item.Items.f_42412_) : ItemStack.f_41583_;
    }

    /** A blocked hit of 3 or more wears the shield by 1 + the damage rounded down; a worn-out shield breaks. */
    @Override
    protected void hurtCurrentlyUsedShield(float damage) {
        ItemStack shield = m_21211_();
        if (damage < 3.0f || !(shield.m_41720_() instanceof net.minecraft.world.item.ShieldItem)) return;
        // Unlike Minecraft with Forge, there is no Unbreaking roll here and no Forge
        // PlayerDestroyItemEvent when the shield breaks.
        shield.m_41721_(shield.m_41773_() + 1 + (int) Math.floor(damage));
        if (shield.m_41773_() >= shield.m_41776_()) {
            shield.m_41774_(1);
            stopUsingItem();
        }
    }

    /** Gets out of bed: Forge's PlayerWakeUpEvent, as Minecraft's stopSleepInBed fires it (also when the night is skipped). */
    public void stopSleepInBed(boolean wakeImmediately, boolean updateLevel) {
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerWakeUpEvent(this));
    }

    public void startFallFlying() {
        setFallFlying(true);
    }

    public void stopFallFlying() {
        setFallFlying(false);
    }

    public void m_5661_(Component message, boolean actionBar) {
    }

    public int getXpNeededForNextLevel() {
        if (f_36078_ >= 30) return 112 + (f_36078_ - 30) * 9;
        if (f_36078_ >= 15) return 37 + (f_36078_ - 15) * 5;
        return 7 + f_36078_ * 2;
    }

    /**
     * Unlike Minecraft with Forge, Forge's PlayerXpEvent.XpChange is not posted and no score is
     * added.
     */
    public void m_6756_(int points) {
        totalExperience = (int) Math.max(0L, Math.min(Integer.MAX_VALUE, (long) totalExperience + points));
        float into = f_36080_ * getXpNeededForNextLevel() + points;
        while (into < 0) {
            if (f_36078_ == 0) {
                into = 0;
                break;
            }
            f_36078_--;
            into += getXpNeededForNextLevel();
        }
        while (into >= getXpNeededForNextLevel()) {
            into -= getXpNeededForNextLevel();
            f_36078_++;
        }
        f_36080_ = into / getXpNeededForNextLevel();
    }

    /** A dead player drops 7 XP per level, 100 at most, whoever killed them. */
    @Override
    protected int experienceReward(Player killer) {
        // Minecraft gives 0 when keepInventory is on or the player is a spectator, but this stub
        // does not check either.
        return Math.min(f_36078_ * 7, 100);
    }

    public void giveExperienceLevels(int levels) {
        f_36078_ += levels;
        if (f_36078_ < 0) {
            f_36078_ = 0;
            f_36080_ = 0.0f;
            totalExperience = 0;
        }
    }

    @Override
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.tick();
        cooldowns.m_41518_();
        if (m_9236_() != null && !m_9236_().f_46443_ && m_6084_()) {
            for (ItemEntity item : m_9236_().m_45976_(ItemEntity.class, m_20191_().m_82377_(1.0, 0.5, 1.0))) {
                item.playerTouch(this);
            }
            for (ExperienceOrb orb : m_9236_().m_45976_(ExperienceOrb.class, m_20191_().m_82377_(1.0, 0.5, 1.0))) {
                orb.playerTouch(this);
            }
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    @Override
    public CompoundTag saveWithoutId(CompoundTag tag) {
        super.saveWithoutId(tag);
        tag.m_128405_("XpLevel", f_36078_);
        tag.m_128405_("XpTotal", totalExperience);
        tag.m_128347_("XpP", f_36080_);
        tag.m_128405_("foodLevel", foodData.m_38702_());
        tag.m_128347_("foodSaturationLevel", foodData.m_38722_());
        tag.m_128379_("instabuild", abilities.f_35937_);
        tag.m_128405_("SelectedItemSlot", inventory.selected);
        // Slots are saved as 0-40 in one run, whereas Minecraft saves armor from 100 and the
        // offhand at 150.
        net.minecraft.nbt.ListTag items = new net.minecraft.nbt.ListTag();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (stack.m_41619_()) continue;
            CompoundTag t = stack.m_41739_(new CompoundTag());
            t.m_128405_("Slot", i);
            items.add(t);
        }
        tag.m_128365_("Inventory", items);
        return tag;
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        f_36078_ = tag.m_128451_("XpLevel");
        totalExperience = tag.m_128451_("XpTotal");
        f_36080_ = (float) tag.m_128459_("XpP");
        if (tag.m_128441_("foodLevel")) {
            foodData.setFoodLevel(tag.m_128451_("foodLevel"));
            foodData.setSaturation((float) tag.m_128459_("foodSaturationLevel"));
        }
        abilities.f_35937_ = tag.m_128471_("instabuild");
        inventory.selected = tag.m_128451_("SelectedItemSlot");
        for (int i = 0; i < inventory.m_6643_(); i++) inventory.setItem(i, ItemStack.f_41583_);
        for (net.minecraft.nbt.Tag t : tag.m_128437_("Inventory", 10)) {
            if (t instanceof CompoundTag c) inventory.setItem(c.m_128451_("Slot"), ItemStack.m_41712_(c));
        }
    }
}
