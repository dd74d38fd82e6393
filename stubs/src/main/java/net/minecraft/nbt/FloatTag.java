// Stand-in for Minecraft 1.20.1's FloatTag.
package net.minecraft.nbt;

public final class FloatTag extends NumericTag {
    public FloatTag(float value) { super(value, 5, "f"); }
}
