// Stand-in for Minecraft 1.20.1's Block: an id, an empty-or-full collision shape, a fluid, one state.
package net.minecraft.world.level.block;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class Block {
    private static final Map<String, Block> BY_ID = new ConcurrentHashMap<>();
    private final String id;
    private final boolean noCollision, entityBlock;
    private final FluidState fluid;
    private final BlockState state = new BlockState(this);

    Block(String id, boolean noCollision, FluidState fluid, boolean entityBlock) {
        this.id = id;
        this.noCollision = noCollision;
        this.fluid = fluid;
        this.entityBlock = entityBlock;
        BY_ID.put(id, this);
    }

    /** Host side: a known block, or a new solid one for any other id (chests and the like keep data). */
    public static Block byId(String id) {
        String key = new ResourceLocation(id).toString();
        Block known = Blocks.AIR == null ? null : BY_ID.get(key);
        return known != null ? known : new Block(key, false, FluidState.EMPTY,
                key.matches(".*(chest|barrel|sign|furnace|hopper|shulker_box|dispenser|dropper)$"));
    }

    public String getId() { return id; }
    public boolean hasCollision() { return !noCollision; }
    public boolean isEntityBlock() { return entityBlock; }
    public FluidState getFluid() { return fluid; }
    /** defaultBlockState */
    public BlockState m_49966_() { return state; }

    @Override public String toString() { return id; }
}
