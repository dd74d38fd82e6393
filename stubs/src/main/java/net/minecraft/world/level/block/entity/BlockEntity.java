// Stand-in for Minecraft 1.20.1's BlockEntity: a data tag kept at a position.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private final BlockPos pos;
    private final BlockState state;
    private CompoundTag data = new CompoundTag();

    public BlockEntity(BlockPos pos, BlockState state) { this.pos = pos.immutable(); this.state = state; }

    public BlockPos getBlockPos() { return pos; }

    /** load: keeps the tag without the id and position. */
    public void m_142466_(CompoundTag tag) {
        data = tag.m_6426_();
        for (String k : new String[]{"id", "x", "y", "z"}) data.remove(k);
    }

    /** saveWithFullMetadata: the data plus id and position. */
    public CompoundTag m_187480_() {
        CompoundTag t = data.m_6426_();
        t.m_128359_("id", state.m_60734_().getId());
        t.m_128405_("x", pos.m_123341_());
        t.m_128405_("y", pos.m_123342_());
        t.m_128405_("z", pos.m_123343_());
        return t;
    }

    public CompoundTag getData() { return data; }
}
