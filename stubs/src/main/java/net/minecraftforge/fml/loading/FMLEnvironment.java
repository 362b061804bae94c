// Stand-in for Forge 47's net.minecraftforge.fml.loading.FMLEnvironment, written for the launcher.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** The physical side; the single-player host is a client. */
    public static Dist dist = Dist.CLIENT;
    /** False makes reading a config value before its file is loaded throw, as in a development run. */
    public static boolean production = true;
}
