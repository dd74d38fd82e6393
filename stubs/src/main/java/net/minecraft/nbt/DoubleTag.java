// Stand-in for Minecraft 1.20.1's DoubleTag.
package net.minecraft.nbt;

public final class DoubleTag extends NumericTag {
    public DoubleTag(double value) { super(value, 6, "d"); }
}
