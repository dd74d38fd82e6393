// Stand-in for Minecraft 1.20.1's ListTag: a list of tags of one type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    /** getElementType: 0 while empty. */
    public byte m_7264_() { return list.isEmpty() ? 0 : list.get(0).m_7060_(); }

    /** getCompound: an empty compound when the entry is missing or not a compound. */
    public CompoundTag m_128728_(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    private Tag checked(Tag t) {
        if (!list.isEmpty() && t.m_7060_() != m_7264_())
            throw new UnsupportedOperationException("Trying to add tag of type " + t.m_7060_() + " to list of " + m_7264_());
        return t;
    }

    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    /**
     * A one-element list takes a tag of any type here; Minecraft checks the new tag against the
     * list's recorded element type and throws on a mismatch.
     */
    @Override public Tag set(int i, Tag t) { return list.set(i, list.size() == 1 ? t : checked(t)); }
    @Override public void add(int i, Tag t) { list.add(i, checked(t)); }
    @Override public Tag remove(int i) { return list.remove(i); }

    @Override public byte m_7060_() { return 9; }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag t : list) copy.list.add(t.m_6426_());
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) b.append(i > 0 ? "," : "").append(list.get(i));
        return b.append(']').toString();
    }
}
