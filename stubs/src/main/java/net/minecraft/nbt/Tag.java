// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.Tag, written from this mod's calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte m_7060_();

    Tag m_6426_();

    String m_7916_();

    void m_6434_(DataOutput out) throws IOException;
}
