// Stand-in for Minecraft 1.20.1's ItemStack: an item, a count and an optional tag.
package net.minecraft.world.item;

import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack(Items.AIR, 0);
    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(Item item) { this(item, 1); }
    public ItemStack(Item item, int count) { this.item = item; this.count = count; }

    /** of(CompoundTag): reads id, Count and tag; an unreadable id gives EMPTY. */
    public static ItemStack m_41712_(CompoundTag t) {
        ResourceLocation id = ResourceLocation.m_135820_(t.m_128461_("id"));
        if (id == null || t.m_128461_("id").isEmpty()) return f_41583_;
        ItemStack st = new ItemStack(Item.byId(id), t.getByte("Count"));
        if (t.contains("tag", 10)) st.tag = t.getCompound("tag").m_6426_();
        return st;
    }

    public Item getItem() { return item; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    /** isEmpty */
    public boolean m_41619_() { return this == f_41583_ || item == Items.AIR || count <= 0; }
    /** getTag */
    public CompoundTag m_41783_() { return tag; }
    /** getOrCreateTag */
    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public ItemStack copy() {
        if (m_41619_()) return f_41583_;
        ItemStack st = new ItemStack(item, count);
        st.tag = tag == null ? null : tag.m_6426_();
        return st;
    }

    /** save: the form of(CompoundTag) reads. */
    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.m_128359_("id", item.toString());
        t.m_128365_("Count", new ByteTag((byte) count));
        if (tag != null) t.m_128365_("tag", tag.m_6426_());
        return t;
    }

    /**
     * Reads as item, "x", count, then any tag; Minecraft's ItemStack gives only count then item,
     * as in "1 stone".
     */
    @Override public String toString() { return m_41619_() ? "empty" : item + " x" + count + (tag == null ? "" : " " + tag); }
}
