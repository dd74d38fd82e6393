// Stand-in for Minecraft 1.20.1's Blocks: the blocks the mod and the example host name.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.FluidState;

/**
 * Shapes are only empty or full here: cactus and campfires collide as whole cubes and powder snow
 * never collides, unlike the game's smaller or context-dependent shapes.
 */
public final class Blocks {
    private Blocks() {}

    private static Block solid(String id) { return new Block("minecraft:" + id, false, FluidState.EMPTY, false); }
    private static Block open(String id, FluidState fluid, boolean entity) { return new Block("minecraft:" + id, true, fluid, entity); }

    public static final Block AIR = open("air", FluidState.EMPTY, false);
    public static final Block STONE = solid("stone");
    public static final Block BEDROCK = solid("bedrock");
    public static final Block GLASS = solid("glass");
    /** WATER, LAVA */
    public static final Block f_49990_ = open("water", FluidState.WATER, false), f_49991_ = open("lava", FluidState.LAVA, false);
    /** COBWEB, WITHER_ROSE, FIRE, SOUL_FIRE, SWEET_BERRY_BUSH, POWDER_SNOW */
    public static final Block f_50033_ = open("cobweb", FluidState.EMPTY, false), f_50070_ = open("wither_rose", FluidState.EMPTY, false),
            f_50083_ = open("fire", FluidState.EMPTY, false), f_50084_ = open("soul_fire", FluidState.EMPTY, false),
            f_50685_ = open("sweet_berry_bush", FluidState.EMPTY, false), f_152499_ = open("powder_snow", FluidState.EMPTY, false);
    /** CACTUS, MAGMA_BLOCK */
    public static final Block f_50128_ = solid("cactus"), f_50450_ = solid("magma_block");
    /** CAMPFIRE, SOUL_CAMPFIRE: solid, with a block entity */
    public static final Block f_50683_ = new Block("minecraft:campfire", false, FluidState.EMPTY, true),
            f_50684_ = new Block("minecraft:soul_campfire", false, FluidState.EMPTY, true);
}
