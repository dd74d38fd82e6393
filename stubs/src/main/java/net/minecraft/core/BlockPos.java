// Stand-in for Minecraft 1.20.1's BlockPos and MutableBlockPos: integer block coordinates.
package net.minecraft.core;

public class BlockPos {
    protected int x, y, z;

    public BlockPos(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** getX */
    public int m_123341_() { return x; }
    /** getY */
    public int m_123342_() { return y; }
    /** getZ */
    public int m_123343_() { return z; }

    /** below */
    public BlockPos m_7495_() { return new BlockPos(x, y - 1, z); }
    /** above */
    public BlockPos m_7494_() { return new BlockPos(x, y + 1, z); }

    /** asLong: 26 bits of x, 26 of z, 12 of y. */
    public long m_121878_() { return asLong(x, y, z); }

    public static long asLong(int x, int y, int z) {
        return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | (y & 0xFFF);
    }

    /** of(long) */
    public static BlockPos m_122022_(long v) {
        return new BlockPos((int) (v >> 38), (int) (v << 52 >> 52), (int) (v << 26 >> 38));
    }

    /**
     * This always returns a new object, unlike Minecraft, whose plain BlockPos returns itself.
     */
    public BlockPos immutable() { return new BlockPos(x, y, z); }

    @Override public boolean equals(Object o) { return o instanceof BlockPos b && b.x == x && b.y == y && b.z == z; }
    @Override public int hashCode() { return Long.hashCode(m_121878_()); }
    /**
     * Prints "x y z", unlike Minecraft, whose toString gives the form BlockPos{x=1, y=2, z=3}.
     */
    @Override public String toString() { return x + " " + y + " " + z; }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { super(0, 0, 0); }

        /** set */
        public MutableBlockPos m_122178_(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }
    }
}
