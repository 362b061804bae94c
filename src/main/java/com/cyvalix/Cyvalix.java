/*
 * Mod entry point. Its constructor runs once when the loader builds the mod: it attaches item and
 * tab registers and two config files, subscribes every event handler, and starts optional
 * integrations only for mods present in the mod list. Work that needs later lifecycle stages waits
 * for the common setup event, which queues packet registration and the attribute cap raise and
 * starts the Ice and Fire bridge. Any config event on the mod bus drops the pool cache in
 * HextechRegistry. SERVER is a shared static slot for the running server and starts at null.
 */
package com.cyvalix;

import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.client.ClientSetup;
import com.cyvalix.command.HexCommand;
import com.cyvalix.config.HexConfig;
import com.cyvalix.config.HexGameRules;
import com.cyvalix.event.AnvilEvents;
import com.cyvalix.event.AxeBreakEvents;
import com.cyvalix.event.BeaconEvents;
import com.cyvalix.event.BeeEvents;
import com.cyvalix.event.BoatEvents;
import com.cyvalix.event.BowEvents;
import com.cyvalix.event.BreedEvents;
import com.cyvalix.event.BrewEvents;
import com.cyvalix.event.BrushEvents;
import com.cyvalix.event.BucketEvents;
import com.cyvalix.event.ClassMechanics;
import com.cyvalix.event.CrossbowEvents;
import com.cyvalix.event.DashEvents;
import com.cyvalix.event.ElytraEvents;
import com.cyvalix.event.EnchantEvents;
import com.cyvalix.event.FishingEvents;
import com.cyvalix.event.FurnaceEvents;
import com.cyvalix.event.GrindstoneEvents;
import com.cyvalix.event.HextechEvents;
import com.cyvalix.event.HornEvents;
import com.cyvalix.event.LandingSlamEvents;
import com.cyvalix.event.MinecartEvents;
import com.cyvalix.event.MountEvents;
import com.cyvalix.event.PearlEvents;
import com.cyvalix.event.QuickEatEvents;
import com.cyvalix.event.RedstoneEvents;
import com.cyvalix.event.ServerLifecycleEvents;
import com.cyvalix.event.ShieldEvents;
import com.cyvalix.event.ShulkerEvents;
import com.cyvalix.event.SleepEvents;
import com.cyvalix.event.SwimEvents;
import com.cyvalix.event.TickProfilerEvents;
import com.cyvalix.event.TotemEvents;
import com.cyvalix.event.TridentEvents;
import com.cyvalix.event.TrimEvents;
import com.cyvalix.event.WorldHexEvents;
import com.cyvalix.hextech.HextechRegistry;
import com.cyvalix.link.AlexCavesLink;
import com.cyvalix.link.AlexMobsLink;
import com.cyvalix.link.EmcLink;
import com.cyvalix.link.FtbQuestLink;
import com.cyvalix.link.IceAndFireLink;
import com.cyvalix.link.IronsSpellLink;
import com.cyvalix.link.MoreLink;
import com.cyvalix.link.TwilightLink;
import com.cyvalix.network.PacketHandler;
import com.cyvalix.registry.ModCreativeTabs;
import com.cyvalix.registry.ModItems;
import com.mojang.logging.LogUtils;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(Cyvalix.MODID)
public class Cyvalix {
    public static final String MODID = "hexworkshop";
    public static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Static and mutable, and null until something assigns it, so any reader has to handle null.
     */
    public static MinecraftServer SERVER = null;

    public Cyvalix() {
        // 尽早加载 HexGameRules
        HexGameRules.touch();
        // The mod bus carries lifecycle, registry and config events for this mod only. The
        // MinecraftForge.EVENT_BUS registrations below receive game events instead.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.addListener(this::commonSetup);
        // 配置重载后清空池缓存
        modBus.addListener(this::onConfigReload);
        // Attached during construction so the registers are on the mod bus before the loader fires
        // its registration events.
        ModItems.ITEMS.register(modBus);
        ModCreativeTabs.TABS.register(modBus);
        // A COMMON config is loaded on both sides and a CLIENT config only on the client. The
        // given names fix each file name in the config folder.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON,
                HexConfig.COMMON_SPEC, "hexworkshop-common.toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT,
                HexConfig.CLIENT_SPEC, "hexworkshop-client.toml");
        // Passing a Class subscribes its static @SubscribeEvent methods, and passing an instance
        // subscribes instance methods. The two forms used below are therefore not interchangeable
        // for a given handler class.
        MinecraftForge.EVENT_BUS.register(ModCapabilities.class);
        MinecraftForge.EVENT_BUS.register(new ServerLifecycleEvents());
        MinecraftForge.EVENT_BUS.register(HextechEvents.class);
        MinecraftForge.EVENT_BUS.register(TickProfilerEvents.class);
        MinecraftForge.EVENT_BUS.register(WorldHexEvents.class); // 世界大抽
        MinecraftForge.EVENT_BUS.register(new BowEvents()); // 弓
        MinecraftForge.EVENT_BUS.register(new ShieldEvents()); // 盾牌
        MinecraftForge.EVENT_BUS.register(new DashEvents()); // 急冲
        MinecraftForge.EVENT_BUS.register(new FishingEvents()); // 钓鱼
        MinecraftForge.EVENT_BUS.register(new MountEvents()); // 坐骑
        MinecraftForge.EVENT_BUS.register(new TridentEvents()); // 三叉戟
        MinecraftForge.EVENT_BUS.register(new CrossbowEvents()); // 弩
        MinecraftForge.EVENT_BUS.register(new AxeBreakEvents()); // 斧破盾
        MinecraftForge.EVENT_BUS.register(new PearlEvents()); // 珍珠
        MinecraftForge.EVENT_BUS.register(new TotemEvents()); // 图腾
        MinecraftForge.EVENT_BUS.register(new QuickEatEvents()); // 快吃
        MinecraftForge.EVENT_BUS.register(new ElytraEvents()); // 鞘翅
        MinecraftForge.EVENT_BUS.register(new SwimEvents()); // 游泳
        MinecraftForge.EVENT_BUS.register(new BoatEvents()); // 船
        MinecraftForge.EVENT_BUS.register(new MinecartEvents()); // 矿车
        MinecraftForge.EVENT_BUS.register(new LandingSlamEvents()); // 落地砸
        MinecraftForge.EVENT_BUS.register(new BrushEvents()); // 刷子
        MinecraftForge.EVENT_BUS.register(new SleepEvents()); // 睡觉
        MinecraftForge.EVENT_BUS.register(new FurnaceEvents()); // 熔炉
        MinecraftForge.EVENT_BUS.register(new AnvilEvents()); // 铁砧
        MinecraftForge.EVENT_BUS.register(new EnchantEvents()); // 附魔
        MinecraftForge.EVENT_BUS.register(new BrewEvents()); // 酿造
        MinecraftForge.EVENT_BUS.register(new GrindstoneEvents()); // 砂轮
        MinecraftForge.EVENT_BUS.register(new BeaconEvents()); // 信标
        MinecraftForge.EVENT_BUS.register(new BeeEvents()); // 蜜蜂
        MinecraftForge.EVENT_BUS.register(new BucketEvents()); // 桶
        MinecraftForge.EVENT_BUS.register(new ShulkerEvents()); // 潜影
        MinecraftForge.EVENT_BUS.register(new RedstoneEvents()); // 红石
        MinecraftForge.EVENT_BUS.register(new HornEvents()); // 羊角
        MinecraftForge.EVENT_BUS.register(new TrimEvents()); // 锻纹
        MinecraftForge.EVENT_BUS.register(ClassMechanics.class); // 职业机制
        MinecraftForge.EVENT_BUS.register(new BreedEvents()); // 繁殖
        MinecraftForge.EVENT_BUS.register(HexCommand.class);
        // Each link is initialised only when its mod id is loaded, so its code runs only alongside
        // that mod.
        if (ModList.get().isLoaded("irons_spellbooks")) {
            IronsSpellLink.init();
        }
        if (ModList.get().isLoaded("alexscaves")) {
            AlexCavesLink.init();
        }
        if (ModList.get().isLoaded("twilightforest")) {
            TwilightLink.init();
        }
        if (ModList.get().isLoaded("alexsmobs")) {
            AlexMobsLink.init();
        }
        // MoreLink starts if any one of these eight ids is loaded. Because ftbquests is also
        // checked on its own below, having FTB Quests present starts both MoreLink and
        // FtbQuestLink.
        if (ModList.get().isLoaded("cataclysm") || ModList.get().isLoaded("goety")
                || ModList.get().isLoaded("mowziesmobs") || ModList.get().isLoaded("artifacts")
                || ModList.get().isLoaded("relics") || ModList.get().isLoaded("slashblade")
                || ModList.get().isLoaded("farmersdelight") || ModList.get().isLoaded("ftbquests")) {
            MoreLink.init();
        }
        if (ModList.get().isLoaded("ftbquests")) {
            FtbQuestLink.init();
        }
        if (ModList.get().isLoaded("projecte")) {
            EmcLink.init();
        }
        // The nested supplier delays touching ClientSetup until the side is known to be the
        // client, so a dedicated server never loads that class.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientSetup.init());
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // Work passed to enqueueWork runs on the main thread after the parallel setup stage, so
        // packet registration and the reflective field writes do not run concurrently with other
        // mods' setup.
        event.enqueueWork(PacketHandler::register);
        // 属性上限解锁（反射抬高原版 maxValue）
        event.enqueueWork(AttributeUnlock::unlock);
        // Ice and Fire's init looks up its entity types, which exist only once registration has
        // run, so it waits for common setup rather than running during construction.
        if (ModList.get().isLoaded("iceandfire")) {
            IceAndFireLink.init();
        }
    }

    /** 配置重载后清空池缓存。 */
    private void onConfigReload(ModConfigEvent e) {
        // The listener's parameter is the parent ModConfigEvent type, so it fires on the initial
        // load of each of this mod's configs as well as on reloads.
        HextechRegistry.invalidatePoolCache();
    }
}
