// Stand-in for Minecraft 1.20.1's BlockState: one state per block.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    /** getBlock */
    public Block m_60734_() { return block; }
    /** is(Block) */
    public boolean m_60713_(Block b) { return block == b; }
    /** getCollisionShape */
    public VoxelShape m_60812_(Level level, BlockPos pos) { return block.hasCollision() ? VoxelShape.BLOCK : VoxelShape.EMPTY; }
    /** getFluidState */
    public FluidState m_60819_() { return block.getFluid(); }
    /** Blocks motion: a collision shape or a fluid (heightmap MOTION_BLOCKING). */
    public boolean blocksMotion() { return block.hasCollision() || !block.getFluid().m_76178_(); }

    @Override public String toString() { return block.getId(); }
}
