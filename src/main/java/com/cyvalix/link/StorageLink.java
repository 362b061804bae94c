/*
 * Routes an ItemStack through up to four destinations in a configurable order, each one receiving
 * whatever the previous one left over. insert reads four priority numbers from HexConfig, order
 * turns them into a sequence of kind indices, and each kind calls either a reflective bridge (BD,
 * SB, RS) or the player's own inventory. Each bridge resolves its reflected members on first use,
 * caches them in static fields and sets its Ok flag. A missing mod or any exception in that
 * bridge's main method sets its Failed flag, after which the bridge returns its input untouched
 * for the rest of the process.
 */
package com.cyvalix.link;

import com.cyvalix.config.HexConfig;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.items.IItemHandlerModifiable;

import org.slf4j.Logger;

/**
 * 存储联动：按配置项 HexConfig.STORAGE_ORDER_BD/SB/RS/BAG 的数字从小到大，依次尝试把物品插入
 * Beyond Dimensions 维度网络、Sophisticated Backpacks 背包、附近的 Refined Storage 网络和玩家背包，
 * 物品被全部接纳即停，返回剩余。
 * <p>
 * 各联动以"目标 mod 已加载"守门，首次使用时用反射初始化并缓存 {@link Method}；
 * 未安装或反射出错则永久标记失败并静默回退，不抛出。
 * </p>
 */
public final class StorageLink {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Only static members, so the class is never instantiated.
     */
    private StorageLink() {}

    /** RS 控制器与玩家的最大距离（格）。 */
    private static final int RS_RANGE = 32;

    // ---- BeyondDimensions 反射缓存 ----
    private static Method bdGetNet;           // DimensionsNet.getPrimaryNetFromPlayer(Player)
    private static Method bdGetUnified;       // DimensionsNet.getUnifiedStorage() -> IStackHandler
    private static Constructor<?> bdKeyCtor;  // ItemStackKey(ItemStack)
    private static Method bdGetByKey;         // IStackHandler.getStackByKey(IStackKey) -> KeyAmount
    private static Method bdInsert;           // IStackHandler.insert(IStackKey, long, boolean)
    private static Method bdKeyAmount;        // KeyAmount.amount() -> long
    /**
     * Becomes true once every BD member above has been resolved, so the lookup block runs only
     * until it first succeeds.
     */
    private static boolean bdOk = false;
    /**
     * Sticky: once true, insertBeyondDimensions returns its input at once with no retry, and this
     * also happens when the mod is simply not installed.
     */
    private static boolean bdFailed = false;

    // ---- Sophisticated Backpacks 反射缓存 ----
    private static Object sbCapability;       // BACKPACK_WRAPPER_CAPABILITY (Capability 实例)
    private static Method sbWrapperHandler;   // IStorageWrapper.getInventoryForInputOutput()
    private static Method sbHandlerInsert;    // IItemHandlerSimpleInserter.insertItem(ItemStack, boolean)
    /**
     * Same Ok/Failed pattern as the BD flags, covering the capability object and the two methods
     * above.
     */
    private static boolean sbOk = false;
    private static boolean sbFailed = false;

    // ---- Refined Storage 反射缓存（仅玩家 32 格内的网络）----
    private static Method rsApiInstance;          // API.instance()
    private static Method rsGetNetworkManager;    // IRSAPI.getNetworkManager(ServerLevel)
    private static Method rsNmAll;                // INetworkManager.all() -> Collection<INetwork>
    private static Method rsNetPos;               // INetwork.getPosition()
    private static Method rsNetLevel;             // INetwork.getLevel()
    private static Method rsInsert;               // INetwork.insertItem(ItemStack, int, Action)
    private static Object rsActionPerform;        // Action.PERFORM 枚举常量
    /**
     * Set only after every RS method and the PERFORM constant have been resolved.
     */
    private static boolean rsOk = false;
    private static boolean rsFailed = false;

    /**
     * 统一插入入口：按配置项数字升序依次尝试，物品被全部接纳即停。
     *
     * @param sp    物品来源玩家（用于定位网络、背包与玩家背包兜底）
     * @param stack 待插入物品
     * @return 插入后剩余；全部接纳时为空堆叠
     */
    public static ItemStack insert(ServerPlayer sp, ItemStack stack) {
        // A null player, a null stack or a stack for which m_41619_ is true comes back as is, so a
        // null stack yields null.
        if (sp == null || stack == null || stack.m_41619_()) return stack;

        // remain is replaced by each destination's returned leftover rather than being changed in
        // place here.
        ItemStack remain = stack;
        // 依数字升序（小者优先）的执行顺序：BD / SB / RS / 玩家背包。
        int[] priority = {
            HexConfig.STORAGE_ORDER_BD.get(),
            HexConfig.STORAGE_ORDER_SB.get(),
            HexConfig.STORAGE_ORDER_RS.get(),
            HexConfig.STORAGE_ORDER_BAG.get()
        };
        // Example: with BD=3, SB=1, RS=2 and BAG=0 the order is {3,1,2,0}, so the player inventory
        // is tried first, then SB, then RS, then BD.
        int[] order = order(priority);
        for (int kind : order) {
            // Later destinations are skipped once the remainder reports m_41619_.
            if (remain.m_41619_()) break;
            switch (kind) {
                case 0 -> remain = insertBeyondDimensions(sp, remain);
                case 1 -> remain = insertSophisticatedBackpacks(sp, remain);
                case 2 -> remain = insertRefinedStorage(sp, remain);
                // Kind 3, or any other value, goes to the player inventory; only a true result
                // from m_36054_ clears remain to f_41583_, and on false the same remain object is
                // passed on.
                default -> {
                    if (sp.m_150109_().m_36054_(remain)) {
                        remain = ItemStack.f_41583_;
                    }
                }
            }
        }
        // The result may be the input object, a new stack with a smaller count, or f_41583_,
        // depending on which destinations accepted items.
        return remain;
    }

    /** 按数字升序（小者优先）返回执行顺序 {0=BD,1=SB,2=RS,3=BAG}。 */
    public static int[] order(int[] priority) {
        // 4 项按值升序排列索引。
        int[] kinds = {0, 1, 2, 3};
        // An exchange sort over the four kind indices, comparing their priority values; priority
        // must have at least four entries or an index exception is thrown.
        for (int i = 0; i < kinds.length; i++) {
            for (int j = i + 1; j < kinds.length; j++) {
                if (priority[kinds[j]] < priority[kinds[i]]) {
                    int tmp = kinds[i]; kinds[i] = kinds[j]; kinds[j] = tmp;
                }
            }
        }
        return kinds;
    }

    // =====================================================================
    // Beyond Dimensions
    // =====================================================================

    private static ItemStack insertBeyondDimensions(ServerPlayer sp, ItemStack stack) {
        // Checked before anything else, so a failed bridge costs nothing on later calls.
        if (bdFailed) return stack;
        try {
            if (!bdOk) {
                // An absent mod is recorded as a failure, so the ModList lookup runs at most once.
                if (!ModList.get().isLoaded("beyonddimensions")) { bdFailed = true; return stack; }
                // Any missing class or method here throws into the catch below and disables the
                // bridge.
                Class<?> netCls = Class.forName("com.wintercogs.beyonddimensions.api.dimensionnet.DimensionsNet");
                bdGetNet = netCls.getMethod("getPrimaryNetFromPlayer", Player.class);
                bdGetUnified = netCls.getMethod("getUnifiedStorage");
                Class<?> keyCls = Class.forName("com.wintercogs.beyonddimensions.api.storage.key.impl.ItemStackKey");
                bdKeyCtor = keyCls.getConstructor(ItemStack.class);
                Class<?> usCls = Class.forName("com.wintercogs.beyonddimensions.api.storage.handler.IStackHandler");
                Class<?> keyItf = Class.forName("com.wintercogs.beyonddimensions.api.storage.key.IStackKey");
                bdGetByKey = usCls.getMethod("getStackByKey", keyItf);
                bdInsert = usCls.getMethod("insert", keyItf, long.class, boolean.class);
                bdKeyAmount = Class.forName("com.wintercogs.beyonddimensions.api.storage.key.KeyAmount").getMethod("amount");
                bdOk = true;
            }
            // A static method, so the receiver is null; a player with no network gets the stack
            // back unchanged.
            Object net = bdGetNet.invoke(null, sp);
            if (net == null) return stack;
            Object us = bdGetUnified.invoke(net);
            if (us == null) return stack;

            // 以插入前后的存量差计算实际接纳数量
            Object key = bdKeyCtor.newInstance(stack.m_41777_());
            // The stored amount for this key before and after the insert is the only measure of
            // acceptance; the return value of the insert call is discarded.
            long before = amountOf(bdGetByKey.invoke(us, key));
            bdInsert.invoke(us, key, stack.m_41613_(), false);
            long after = amountOf(bdGetByKey.invoke(us, key));
            // Negative differences are clamped to 0. Example: before 10, after 42, stack count 64
            // gives inserted 32, and m_255036_ then builds the leftover with 64 − 32 = 32.
            long inserted = Math.max(0, after - before);
            if (inserted >= stack.m_41613_()) return ItemStack.f_41583_;
            if (inserted <= 0) return stack;
            return stack.m_255036_((int) (stack.m_41613_() - inserted));
        } catch (Throwable t) {
            // Any throwable, including one during an ordinary insert after setup, disables BD for
            // the rest of the run and returns the original stack.
            bdFailed = true;
            LOGGER.warn("Cyvalix StorageLink: Beyond Dimensions 联动失败，已回退（原因：{}）", t.toString());
            return stack;
        }
    }

    /** 读取 KeyAmount 的 amount()；null 或出错 → 0。 */
    private static long amountOf(Object keyAmount) {
        // Called only after the setup block has set bdKeyAmount; a null KeyAmount or a failed
        // invoke counts as zero stored.
        if (keyAmount == null) return 0;
        try { return (long) bdKeyAmount.invoke(keyAmount); } catch (Exception e) { return 0; }
    }

    // =====================================================================
    // Sophisticated Backpacks
    // =====================================================================

    private static ItemStack insertSophisticatedBackpacks(ServerPlayer sp, ItemStack stack) {
        if (sbFailed) return stack;
        try {
            if (!sbOk) {
                // Classes come from both the backpack mod and its core library, so both must be
                // loaded.
                if (!ModList.get().isLoaded("sophisticatedbackpacks") || !ModList.get().isLoaded("sophisticatedcore")) {
                    sbFailed = true; return stack;
                }
                Class<?> capCls = Class.forName("net.p3pp3rf1y.sophisticatedbackpacks.api.CapabilityBackpackWrapper");
                Field f = capCls.getField("BACKPACK_WRAPPER_CAPABILITY");
                // The capability is a static field, hence the null receiver.
                sbCapability = f.get(null);
                Class<?> wrapperItf = Class.forName("net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper");
                sbWrapperHandler = wrapperItf.getMethod("getInventoryForInputOutput");
                Class<?> handlerCls = Class.forName("net.p3pp3rf1y.sophisticatedcore.inventory.IItemHandlerSimpleInserter");
                sbHandlerInsert = handlerCls.getMethod("insertItem", ItemStack.class, boolean.class);
                sbOk = true;
            }
            ItemStack remain = stack;

            // 第一优先：Curios 槽位内的背包物品。
            remain = insertFromCurios(sp, remain);
            if (remain.m_41619_()) return remain;

            // 第二优先：主背包内的背包物品。
            Inventory inv = sp.m_150109_();
            int size = inv.m_6643_();
            // Every non-empty slot is tried; an item without the backpack capability comes back
            // from tryInsertIntoBackpack unchanged.
            for (int i = 0; i < size && !remain.m_41619_(); i++) {
                ItemStack slot = inv.m_8020_(i);
                if (slot.m_41619_()) continue;
                ItemStack rest = tryInsertIntoBackpack(slot, remain);
                // Only a strictly smaller count counts as progress, so a returned object with the
                // same count is ignored.
                if (rest.m_41613_() < remain.m_41613_()) remain = rest;
            }
            return remain;
        } catch (Throwable t) {
            // Exceptions that reach this catch, including those from insertFromCurios, permanently
            // disable SB.
            sbFailed = true;
            LOGGER.warn("Cyvalix StorageLink: Sophisticated Backpacks 联动失败，已回退（原因：{}）", t.toString());
            return stack;
        }
    }

    /** 依次尝试插入玩家 Curios 槽内的背包物品；未安装 Curios 则原样返回。 */
    private static ItemStack insertFromCurios(ServerPlayer sp, ItemStack stack) throws Exception {
        if (stack.m_41619_()) return stack;
        Class<?> curiosApi;
        // Curios is optional and probed by class name on every call; when it is absent the stack
        // is returned without marking SB failed.
        try { curiosApi = Class.forName("top.theillusivec4.curios.api.CuriosApi"); }
        catch (ClassNotFoundException e) { return stack; }
        // CuriosApi.getCuriosInventory(LivingEntity) 返回 LazyOptional，经 resolve() 取 Optional。
        Method getCurios = curiosApi.getMethod("getCuriosInventory", LivingEntity.class);
        Object lazy = getCurios.invoke(null, sp);
        if (lazy == null) return stack;
        // None of these methods are cached; each is looked up on the runtime class on every call,
        // and each null or absent step returns the stack.
        Method resolve = lazy.getClass().getMethod("resolve");
        Object opt = resolve.invoke(lazy);
        if (opt == null) return stack;
        boolean present = (boolean) opt.getClass().getMethod("isPresent").invoke(opt);
        if (!present) return stack;
        Object handler = opt.getClass().getMethod("get").invoke(opt);
        Method getEquipped = handler.getClass().getMethod("getEquippedCurios");
        Object equipped = getEquipped.invoke(handler);
        // The equipped curios are scanned only if they are an IItemHandlerModifiable; otherwise
        // nothing is inserted.
        if (!(equipped instanceof IItemHandlerModifiable mod)) return stack;
        ItemStack remain = stack;
        int slots = mod.getSlots();
        for (int s = 0; s < slots && !remain.m_41619_(); s++) {
            ItemStack slot = mod.getStackInSlot(s);
            if (slot.m_41619_()) continue;
            ItemStack rest = tryInsertIntoBackpack(slot, remain);
            if (rest.m_41613_() < remain.m_41613_()) remain = rest;
        }
        return remain;
    }

    /** 尝试把堆叠塞入单个背包物品的 SB capability；返回剩余（可能为原值）。 */
    private static ItemStack tryInsertIntoBackpack(ItemStack backpackItem, ItemStack stack) {
        try {
            // The raw cast lets getCapability accept the capability object that was loaded by
            // reflection.
            Object lazy = backpackItem.getCapability((Capability) sbCapability);
            if (lazy == null) return stack;
            Object opt = lazy.getClass().getMethod("resolve").invoke(lazy);
            if (opt == null) return stack;
            boolean present = (boolean) opt.getClass().getMethod("isPresent").invoke(opt);
            if (!present) return stack;
            Object wrapper = opt.getClass().getMethod("get").invoke(opt);
            Object handler = sbWrapperHandler.invoke(wrapper);
            if (handler == null) return stack;
            Object rest = sbHandlerInsert.invoke(handler, stack, false);
            // A non-ItemStack result is treated as nothing inserted.
            return rest instanceof ItemStack is ? is : stack;
        } catch (Throwable t) {
            // Failures here apply to one item only and do not set sbFailed, so a single item
            // cannot disable the bridge.
            return stack;
        }
    }

    // =====================================================================
    // Refined Storage
    // =====================================================================
    //
    // 经 API.instance().getNetworkManager(ServerLevel) → INetworkManager.all() 取玩家所在世界的所有网络，
    // 只对同一世界且控制器在玩家 RS_RANGE 格内的网络依次 insertItem(stack, count, Action.PERFORM)，
    // 返回的剩余继续交给下一个网络。任何反射异常 → 永久标记 rsFailed 并静默回退。

    private static ItemStack insertRefinedStorage(ServerPlayer sp, ItemStack stack) {
        if (rsFailed) return stack;
        try {
            if (!rsOk) {
                // As with BD, an absent mod is stored as a permanent failure.
                if (!ModList.get().isLoaded("refinedstorage")) { rsFailed = true; return stack; }
                Class<?> apiCls = Class.forName("com.refinedmods.refinedstorage.apiimpl.API");
                rsApiInstance = apiCls.getMethod("instance");
                Class<?> apiItf = Class.forName("com.refinedmods.refinedstorage.api.IRSAPI");
                rsGetNetworkManager = apiItf.getMethod("getNetworkManager", ServerLevel.class);
                rsNmAll = Class.forName("com.refinedmods.refinedstorage.api.network.INetworkManager").getMethod("all");
                Class<?> netItf = Class.forName("com.refinedmods.refinedstorage.api.network.INetwork");
                rsNetPos = netItf.getMethod("getPosition");
                rsNetLevel = netItf.getMethod("getLevel");
                rsInsert = netItf.getMethod("insertItem",
                        ItemStack.class, int.class, Class.forName("com.refinedmods.refinedstorage.api.util.Action"));
                Class<?> actionCls = Class.forName("com.refinedmods.refinedstorage.api.util.Action");
                // The Action type is known only at runtime, so its PERFORM constant is fetched
                // through a raw Enum.valueOf.
                rsActionPerform = Enum.valueOf((Class) actionCls, "PERFORM");
                rsOk = true;
            }
            // API.instance() is static, hence the null receiver.
            Object api = rsApiInstance.invoke(null);
            Object nm = rsGetNetworkManager.invoke(api, (ServerLevel) sp.m_9236_());
            if (nm == null) return stack;
            Object all = rsNmAll.invoke(nm);
            // A non-Collection result or an empty collection returns the stack without marking RS
            // failed.
            if (!(all instanceof Collection<?> coll) || coll.isEmpty()) return stack;

            // 依世界 + 距离过滤：同一世界实例，且控制器在玩家 RS_RANGE 格内
            Level playerLevel = sp.m_9236_();
            BlockPos ppos = sp.m_20183_();
            ItemStack remain = stack;
            for (Object net : coll) {
                if (remain.m_41619_()) break;
                Level netLevel = (Level) rsNetLevel.invoke(net);
                // Reference comparison: the network's Level must be the very same instance as the
                // player's.
                if (netLevel != playerLevel) continue; // 跨维度不联动
                BlockPos npos = (BlockPos) rsNetPos.invoke(net);
                if (npos == null) continue;
                double distSq = ppos.m_123331_(npos);
                // m_123331_ yields a squared distance and is compared with 32² = 1024, so a
                // controller 30 blocks east and 10 north (900 + 100 = 1000) qualifies, while one
                // 30 east and 15 north (1125) does not.
                if (distSq > (double) RS_RANGE * RS_RANGE) continue; // 超距过滤

                // Each qualifying network receives the current remainder with its full count, and
                // its leftover feeds the next network.
                Object rest = rsInsert.invoke(net, remain, remain.m_41613_(), rsActionPerform);
                // A non-ItemStack result leaves remain unchanged.
                if (rest instanceof ItemStack is) remain = is;
            }
            return remain;
        } catch (Throwable t) {
            rsFailed = true;
            LOGGER.warn("Cyvalix StorageLink: Refined Storage 联动失败，已回退（原因：{}）", t.toString());
            return stack;
        }
    }
}
