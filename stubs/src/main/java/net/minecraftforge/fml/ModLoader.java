// Stand-in for FML's mod loading (Forge 47's net.minecraftforge.fml.ModLoader), written for the launcher.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Does FML's part for one mod, in FML's order: setGameDir and setLoadedMods, constructMod,
 * loadConfigs(CLIENT) and loadConfigs(COMMON), fireRegistration, commonSetup.
 */
public class ModLoader {
    private static Object modInstance;

    public static void setGameDir(Path dir) {
        FMLPaths.setGameDir(dir);
    }

    public static void setLoadedMods(Collection<String> modIds) {
        ModList.setLoaded(modIds);
    }

    public static IEventBus modBus() {
        return FMLJavaModLoadingContext.get().getModEventBus();
    }

    /**
     * Constructs the @Mod class as FML does: the mod bus is the one FMLJavaModLoadingContext hands
     * out, and afterwards the @Mod.EventBusSubscriber classes found beside it are registered.
     */
    public static Object constructMod(Class<?> modClass) {
        if (modInstance != null) throw new IllegalStateException("A mod was already constructed in this process");
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) throw new IllegalArgumentException(modClass + " has no @Mod annotation");
        ModLoadingContext.get().setActiveModId(mod.value());
        ModList.addLoaded(mod.value());
        try {
            modInstance = modClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Failed to create mod instance of " + modClass.getName(), e.getCause() != null ? e.getCause() : e);
        }
        for (Class<?> c : subscriberClasses(modClass)) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null || !Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) continue;
            if (!sub.modid().isEmpty() && !sub.modid().equals(mod.value())) continue;
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus() : MinecraftForge.EVENT_BUS).register(c);
        }
        return modInstance;
    }

    /** Loads the configs of the type from the game dir's config folder and posts ModConfigEvent.Loading for each. */
    public static void loadConfigs(ModConfig.Type type) {
        ConfigTracker.INSTANCE.loadConfigs(type, FMLPaths.CONFIGDIR.get());
    }

    /** Posts a RegisterEvent on the mod bus for each registry, so the DeferredRegisters fill in. */
    public static void fireRegistration() {
        RegisterEvent.postAll(modBus());
    }

    /** Posts RegisterCapabilitiesEvent and FMLCommonSetupEvent on the mod bus, then runs the enqueued work in order. */
    public static void commonSetup() {
        modBus().post(new RegisterCapabilitiesEvent());
        FMLCommonSetupEvent event = new FMLCommonSetupEvent();
        modBus().post(event);
        List<Throwable> failures = event.runEnqueuedWork();
        if (!failures.isEmpty()) {
            RuntimeException e = new RuntimeException("Common setup work failed", failures.get(0));
            failures.stream().skip(1).forEach(e::addSuppressed);
            throw e;
        }
    }

    private static List<Class<?>> subscriberClasses(Class<?> modClass) {
        try {
            return scan(Path.of(modClass.getProtectionDomain().getCodeSource().getLocation().toURI()),
                    modClass.getClassLoader(), Mod.EventBusSubscriber.class);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    /** The classes in a classpath root (folder or jar) that carry the annotation, loaded without running their static init. */
    public static List<Class<?>> scan(Path root, ClassLoader loader, Class<? extends java.lang.annotation.Annotation> annotation) {
        String descriptor = "L" + annotation.getName().replace('.', '/') + ";";
        List<Class<?>> found = new ArrayList<>();
        try {
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path p : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                        if (mentions(Files.readAllBytes(p), descriptor)) found.add(Class.forName(className(root.relativize(p).toString()), false, loader));
                    }
                }
            } else {
                try (ZipFile zip = new ZipFile(root.toFile())) {
                    for (ZipEntry e : zip.stream().filter(z -> z.getName().endsWith(".class")).toList()) {
                        try (InputStream in = zip.getInputStream(e)) {
                            if (mentions(in.readAllBytes(), descriptor)) found.add(Class.forName(className(e.getName()), false, loader));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        found.removeIf(c -> !c.isAnnotationPresent(annotation));
        return found;
    }

    private static boolean mentions(byte[] classFile, String descriptor) {
        return new String(classFile, StandardCharsets.ISO_8859_1).contains(descriptor);
    }

    private static String className(String file) {
        return file.substring(0, file.length() - ".class".length()).replace('\\', '/').replace('/', '.');
    }
}
