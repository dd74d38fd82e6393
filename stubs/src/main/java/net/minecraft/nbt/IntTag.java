// Stand-in for Minecraft 1.20.1's IntTag.
package net.minecraft.nbt;

public final class IntTag extends NumericTag {
    public IntTag(int value) { super(value, 3, ""); }
}
