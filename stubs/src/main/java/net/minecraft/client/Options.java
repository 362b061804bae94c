// Stand-in for Minecraft 1.20.1's net.minecraft.client.Options, written from this mod's calls.
package net.minecraft.client;

import java.util.Arrays;

public class Options {
    public String f_92075_ = "en_us";
    public KeyMapping[] f_92059_ = new KeyMapping[0];

    public void addKeyMapping(KeyMapping key) {
        f_92059_ = Arrays.copyOf(f_92059_, f_92059_.length + 1);
        f_92059_[f_92059_.length - 1] = key;
    }
}
