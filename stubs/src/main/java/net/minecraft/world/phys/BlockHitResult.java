// Stand-in for Minecraft 1.20.1's BlockHitResult: where a shot hit a block.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class BlockHitResult {
    private final Vec3 location;
    private final BlockPos pos;

    public BlockHitResult(Vec3 location, BlockPos pos) { this.location = location; this.pos = pos; }

    public Vec3 getLocation() { return location; }
    /** getBlockPos */
    public BlockPos m_82425_() { return pos; }
}
