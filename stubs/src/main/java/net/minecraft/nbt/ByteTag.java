// Stand-in for Minecraft 1.20.1's ByteTag.
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    public ByteTag(byte value) { super(value, 1, "b"); }
}
