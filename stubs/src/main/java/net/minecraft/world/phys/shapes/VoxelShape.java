// Stand-in for Minecraft 1.20.1's VoxelShape: here only empty or a full block.
package net.minecraft.world.phys.shapes;

public final class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape(), BLOCK = new VoxelShape();

    private VoxelShape() {}

    /** isEmpty */
    public boolean m_83281_() { return this == EMPTY; }
}
