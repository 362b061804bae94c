// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.ListTag, written from this mod's calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    @Override
    public byte m_7060_() {
        return 9;
    }

    public byte m_7264_() {
        return type;
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public Tag set(int index, Tag tag) {
        Tag old = list.get(index);
        if (!accepts(tag)) throw typeMismatch(tag);
        list.set(index, tag);
        return old;
    }

    @Override
    public void add(int index, Tag tag) {
        if (!accepts(tag)) throw typeMismatch(tag);
        if (list.isEmpty()) type = tag.m_7060_();
        list.add(index, tag);
    }

    /**
     * Emptying the list by removal resets the element type here, so any type may follow; in the
     * game only clear() resets it, and the old type stays required.
     */
    @Override
    public Tag remove(int index) {
        Tag old = list.remove(index);
        if (list.isEmpty()) type = 0;
        return old;
    }

    @Override
    public void clear() {
        list.clear();
        type = 0;
    }

    private boolean accepts(Tag tag) {
        if (tag == null || tag.m_7060_() == 0) return false;
        return list.isEmpty() || tag.m_7060_() == type;
    }

    private UnsupportedOperationException typeMismatch(Tag tag) {
        return new UnsupportedOperationException("Trying to add tag of type " + (tag == null ? "null" : tag.m_7060_())
                + " to list of " + type);
    }

    public String m_128778_(int index) {
        if (index >= 0 && index < list.size()) {
            Tag t = list.get(index);
            return t.m_7060_() == 8 ? t.m_7916_() : t.toString();
        }
        return "";
    }

    @Override
    public ListTag m_6426_() {
        ListTag out = new ListTag();
        for (Tag t : list) out.add(t.m_6426_());
        return out;
    }

    @Override
    public String m_7916_() {
        return toString();
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? 0 : type);
        out.writeInt(list.size());
        for (Tag t : list) t.m_6434_(out);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ListTag l && list.equals(l.list);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append(list.get(i));
        }
        return sb.append(']').toString();
    }
}
