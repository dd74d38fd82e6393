// Stand-in for Minecraft 1.20.1's Inventory: 36 slots (0 is the held one), armour and off hand.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final ItemStack[] items = new ItemStack[36], armor = new ItemStack[4], offhand = new ItemStack[1];
    public int selected = 0;
    private final Player player;

    public Inventory(Player player) {
        this.player = player;
        m_6211_();
    }

    /** clearContent */
    public void m_6211_() {
        for (ItemStack[] a : new ItemStack[][]{items, armor, offhand}) Arrays.fill(a, ItemStack.f_41583_);
    }

    /** add: into the first empty slot; false when full. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        for (int i = 0; i < items.length; i++) {
            if (items[i].m_41619_()) {
                items[i] = stack;
                return true;
            }
        }
        return false;
    }

    /** dropAll: every stack becomes an item entity at the player. */
    public void m_36071_() {
        for (ItemStack[] a : new ItemStack[][]{items, armor, offhand}) {
            for (int i = 0; i < a.length; i++) {
                if (!a[i].m_41619_()) player.m_36176_(a[i], true);
                a[i] = ItemStack.f_41583_;
            }
        }
    }

    public ItemStack getSelected() { return items[selected]; }
}
