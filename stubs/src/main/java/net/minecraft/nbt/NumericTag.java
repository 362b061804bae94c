// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.NumericTag, written from this mod's calls.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number m_8103_();

    @Override
    public String m_7916_() {
        // Gives the bare number text, where Minecraft's form adds a type suffix such as 5b, 5s or
        // 1.5d.
        return m_8103_().toString();
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && m_8103_().equals(((NumericTag) o).m_8103_());
    }

    @Override
    public int hashCode() {
        return m_8103_().hashCode();
    }

    @Override
    public String toString() {
        return m_7916_();
    }
}
