/*
 * Checks where the extra stack from a furnace_swift:1 hex goes when several storage mods are
 * reported loaded. start writes the hex as a world datapack and reloads resources before applyHex,
 * so the new file is part of the loaded data. fresh empties the inventory and makes a new Beyond
 * Dimensions net before each test. smelt posts an ItemSmeltedEvent on the Forge bus, and the in*
 * helpers read where the copy landed.
 */
package com.cyvalix.link;

import static com.cyvalix.TestGame.game;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import com.cyvalix.TestGame;
import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.config.HexConfig;
import com.refinedmods.refinedstorage.apiimpl.API;
import com.refinedmods.refinedstorage.apiimpl.network.Network;
import com.wintercogs.beyonddimensions.api.dimensionnet.DimensionsNet;
import com.wintercogs.beyonddimensions.api.storage.key.impl.ItemStackKey;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.p3pp3rf1y.sophisticatedbackpacks.SophisticatedBackpacks;
import net.p3pp3rf1y.sophisticatedbackpacks.api.CapabilityBackpackWrapper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.common.inventory.DynamicStackHandler;

/** Job N9: where extra items go (here a furnace_swift copy of a smelted stack) with the storage mods reported loaded. */
class StorageLinkTest {
    /**
     * Recreated by fresh for every test; inBd always reads the current net.
     */
    static DimensionsNet bd;

    @BeforeAll
    static void start() throws Exception {
        TestGame.start("beyonddimensions", "sophisticatedbackpacks", "sophisticatedcore", "refinedstorage");
        Path f = Files.createDirectories(game.gameDir.resolve("world/datapacks/t/data/hexworkshop/hextech")).resolve("hex_swift_t.json");
        Files.writeString(f, "{\"event\":\"furnace_swift:1\"}");
        game.server().reloadResources();
        ModCapabilities.get(game.player()).applyHex("hex_swift_t");
    }

    @BeforeEach
    void fresh() {
        ServerPlayer p = game.player();
        Collections.fill(p.m_150109_().items, ItemStack.f_41583_);
        // The 10 passed here matches the 10 items each test then finds in this net before the rest
        // goes elsewhere.
        bd = DimensionsNet.createPrimaryNet(p, 10);
    }

    static void smelt(Item item, int count) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemSmeltedEvent(game.player(), new ItemStack(item, count)));
    }

    static int inInventory() {
        // Reads only slot 0. fresh empties every slot, so the tests expect the copy there.
        return game.player().m_150109_().m_8020_(0).m_41613_();
    }

    static long inBd(Item item) {
        var ka = bd.getUnifiedStorage().getStackByKey(new ItemStackKey(new ItemStack(item)));
        // getStackByKey gives null when the net holds none of the item, which counts as 0.
        return ka == null ? 0 : ka.amount();
    }

    static int inBackpack(ItemStack backpack) {
        // Counts slot 0 of the backpack's input/output inventory. resolve().get() throws if the
        // stack lacks the backpack capability.
        return backpack.getCapability(CapabilityBackpackWrapper.BACKPACK_WRAPPER_CAPABILITY).resolve().get().getInventoryForInputOutput().getStackInSlot(0).m_41613_();
    }

    @Test
    void beyondDimensionsThenRefinedStorageInRangeThenInventory() {
        ServerPlayer p = game.player();
        ServerLevel level = (ServerLevel) p.m_9236_();
        BlockPos near = p.m_20183_().offset(20, 0, 0), far = p.m_20183_().offset(40, 0, 0);
        Network rs = new Network(level, near, 20), rsFar = new Network(level, far, 100);
        // The far network is registered first, so the near one receiving items shows the choice is
        // not made by registration order.
        API.instance().getNetworkManager(level).setNetwork(far, rsFar);
        API.instance().getNetworkManager(level).setNetwork(near, rs);
        // The 64 split as follows: 10 into Beyond Dimensions, 20 into the network 20 blocks away,
        // none into the one 40 blocks away, and the remaining 34 into inventory slot 0.
        smelt(Items.f_42416_, 64);
        assertEquals(10, inBd(Items.f_42416_));
        assertEquals(20, rs.getStacks().get(0).m_41613_());
        assertEquals(0, rsFar.getStacks().size());
        assertEquals(34, inInventory());
    }

    @Test
    void curiosBackpackBeforeInventoryBackpack() {
        ServerPlayer p = game.player();
        ItemStack worn = new ItemStack(SophisticatedBackpacks.BACKPACK.get()), carried = new ItemStack(SophisticatedBackpacks.BACKPACK.get());
        DynamicStackHandler curios = (DynamicStackHandler) CuriosApi.getCuriosInventory(p).resolve().get().getEquippedCurios();
        curios.setStackInSlot(0, worn);
        p.m_150109_().setItem(0, carried);
        // The 30 split as 10 into Beyond Dimensions and 20 into the backpack worn in curios, which
        // leaves the carried backpack empty.
        smelt(Items.f_42415_, 30);
        assertEquals(10, inBd(Items.f_42415_));
        assertEquals(20, inBackpack(worn));
        assertEquals(0, inBackpack(carried));
        curios.setStackInSlot(0, ItemStack.f_41583_);
    }

    @Test
    void configuredOrderPutsInventoryFirst() {
        // With the bag order at 0, all 16 go to the inventory even though the fresh Beyond
        // Dimensions net has room. The order goes back to 4 before the asserts.
        HexConfig.STORAGE_ORDER_BAG.set(0);
        smelt(Items.f_42616_, 16);
        HexConfig.STORAGE_ORDER_BAG.set(4);
        assertEquals(16, inInventory());
        assertEquals(0, inBd(Items.f_42616_));
    }
}
