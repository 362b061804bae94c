// Stand-in launcher (plays Forge's and Minecraft's part of a single-player game for the mod); used by Launcher and the tests.
package launcher;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.network.LocalConnection;

/**
 * One single-player game: {@link #load} loads the mod as FML does (once per JVM), {@link #startServer}
 * starts the integrated server and logs the player in, then lines are typed, keys pressed and
 * widgets clicked as a player would. Everything the player is sent goes to the output.
 */
public final class Game {
    private static Game loaded;

    public final Path gameDir;
    public final Minecraft client;
    private final Consumer<String> out;
    private MinecraftServer server;
    private ServerPlayer player;
    private List<String> lastHud = List.of();

    private Game(Path gameDir, Consumer<String> out) {
        this.gameDir = gameDir;
        this.out = out;
        this.client = new Minecraft();
    }

    /**
     * Loads the mod found beside META-INF/mods.toml, with the other mods' ids reported as loaded
     * (their stand-ins are constructed first): construction, configs, registration, common setup
     * and the key mappings, in FML's order.
     */
    public static Game load(Path gameDir, Collection<String> otherMods, Consumer<String> out) {
        if (loaded != null) throw new IllegalStateException("FML loads the mod once per JVM");
        ModLoader.setGameDir(gameDir);
        ModLoader.setLoadedMods(otherMods);
        Game game = new Game(gameDir, out);
        loaded = game;
        ServerPlayer.messageHook = (p, m) -> out.accept((m.actionBar() ? "[action bar] " : "[chat] ") + m.text().getString());
        LocalPlayer.messageHook = (p, m) -> out.accept((m.actionBar() ? "[action bar] " : "[chat] ") + m.text().getString());
        Class<?> modClass = null;
        for (Path root : modRoots()) {
            for (Class<?> c : ModLoader.scan(root, Game.class.getClassLoader(), Mod.class)) modClass = c;
        }
        if (modClass == null) throw new IllegalStateException("No @Mod class beside META-INF/mods.toml");
        for (Class<?> c : ModLoader.scan(codeRoot(Game.class), Game.class.getClassLoader(), Mod.class)) {
            if (!otherMods.contains(c.getAnnotation(Mod.class).value())) continue;
            try {
                c.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not construct " + c.getName(), e);
            }
        }
        ModLoader.constructMod(modClass);
        ModLoader.loadConfigs(ModConfig.Type.CLIENT);
        ModLoader.loadConfigs(ModConfig.Type.COMMON);
        ModLoader.fireRegistration();
        ModLoader.commonSetup();
        ModLoader.modBus().post(new RegisterKeyMappingsEvent(game.client.f_91066_));
        return game;
    }

    /** Starts the integrated server of the game dir's world and logs the player in with cheats on (permission 4). */
    public ServerPlayer startServer(String playerName) {
        server = new MinecraftServer(gameDir);
        VanillaCommands.register(server.getCommands().getDispatcher());
        server.start();
        player = join(playerName, 4);
        return player;
    }

    /** Logs a player in; the first one is the client's own player. */
    public ServerPlayer join(String name, int permissionLevel) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer sp = new ServerPlayer(server, server.m_129783_(), name, uuid);
        server.m_6846_().setPermissionLevel(uuid, permissionLevel);
        if (!LocalConnection.isConnected()) {
            LocalConnection.connect(sp);
            client.f_91074_ = new LocalPlayer(new Level(server.m_129783_().m_46472_(), true, server.registryAccess()), name, uuid);
            client.setConnection(new ClientPacketListener());
        }
        server.m_6846_().placeNewPlayer(sp);
        settle();
        return sp;
    }

    /** Saves and stops the server, as quitting to the title screen does; the mod stays loaded. */
    public void stopServer() {
        client.m_91152_(null);
        server.stop();
        LocalConnection.disconnect();
        client.f_91074_ = null;
        client.setConnection(null);
        server = null;
        player = null;
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerPlayer player() {
        return player;
    }

    /** Runs a typed line as the player's command. */
    public void command(String line) {
        command(player, line);
    }

    public void command(ServerPlayer as, String line) {
        server.getCommands().performPrefixedCommand(CommandSourceStack.forPlayer(as), line);
        settle();
    }

    /** Ticks the server and the client n times, delivering packets between them. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tick();
            LocalConnection.flush();
            client.tick();
            settle();
        }
    }

    /** Presses a key mapping by name (e.g. key.cyvalix.open_hextech) and ticks the client. */
    public boolean key(String name) {
        if (!client.pressKey(name)) return false;
        client.tick();
        settle();
        return true;
    }

    /** Presses the widget of the open screen whose message holds the text. */
    public boolean click(String text) {
        boolean found = client.clickWidget(text);
        settle();
        return found;
    }

    /** Right-clicks the item in the main hand, as Minecraft does: the Forge event, then the item's use. */
    public void use() {
        if (!MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND))) {
            ItemStack held = player.m_21120_(InteractionHand.MAIN_HAND);
            InteractionResultHolder<ItemStack> result = held.m_41720_().m_7203_(player.m_9236_(), player, InteractionHand.MAIN_HAND);
            player.m_21008_(InteractionHand.MAIN_HAND, result.m_19095_());
        }
        settle();
    }

    /** Opens the screen the mod registered as its config screen, as Forge's mod list does. */
    public boolean openConfig() {
        Optional<ConfigScreenHandler.ConfigScreenFactory> factory =
                ModLoadingContext.get().getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class);
        if (factory.isEmpty()) return false;
        Screen parent = client.f_91080_;
        client.m_91152_(factory.get().screenFunction().apply(client, parent));
        settle();
        return true;
    }

    /** The open screen's class name and the text it draws, or "no screen". */
    public List<String> screen() {
        client.renderFrame(0);
        if (client.f_91080_ == null) return List.of("no screen");
        List<String> lines = new ArrayList<>();
        lines.add("[screen] " + client.f_91080_.getClass().getSimpleName());
        lines.addAll(client.screenText());
        return lines;
    }

    /** Delivers the packets in flight, respawns a dead player (the death screen's button), keeps the client player in step and prints new HUD lines. */
    private void settle() {
        LocalConnection.flush();
        if (player != null && player.isDeadOrDying()) respawn();
        if (player != null && client.f_91074_ != null) client.f_91074_.syncFrom(player);
        client.renderFrame(0);
        List<String> hud = client.hudText();
        for (String line : hud) if (!lastHud.contains(line)) out.accept("[hud] " + line);
        lastHud = hud;
    }

    /** What Minecraft does on the respawn button: a new player object, PlayerEvent.Clone from the dead one, then the respawn event. */
    private void respawn() {
        ServerPlayer dead = player;
        ServerPlayer fresh = new ServerPlayer(server, server.m_129783_(), dead.m_7755_().getString(), dead.m_20148_());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, dead, true));
        server.m_6846_().m_11314_().remove(dead);
        dead.m_9236_().removeEntity(dead);
        server.m_6846_().m_11314_().add(fresh);
        fresh.m_9236_().m_7967_(fresh);
        LocalConnection.connect(fresh);
        player = fresh;
        out.accept("[game] " + fresh.m_7755_().getString() + " died and respawned");
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh));
        LocalConnection.flush();
    }

    private static List<Path> modRoots() {
        List<Path> roots = new ArrayList<>();
        try {
            for (URL url : Collections.list(Game.class.getClassLoader().getResources("META-INF/mods.toml"))) {
                String s = url.toString();
                if (s.startsWith("jar:")) roots.add(Path.of(new URL(s.substring(4, s.indexOf("!/"))).toURI()));
                else roots.add(Path.of(url.toURI()).getParent().getParent());
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return roots;
    }

    private static Path codeRoot(Class<?> c) {
        try {
            return Path.of(c.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }
}
