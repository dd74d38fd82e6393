// Stand-in for Minecraft 1.20.1's Level: a flat world (bedrock at -64, stone to 63, air above) with changes kept.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Scoreboard;

/**
 * Re-setting the state already there returns true and swaps in an empty block entity; the game
 * returns false and keeps the old one.
 */
public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));
    private static final int MIN_Y = -64, MAX_Y = 320;

    /** random */
    public final RandomSource f_46441_ = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final GameRules gameRules;
    private final WorldBorder border = new WorldBorder();
    private final Map<Long, BlockState> changed = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private int top = 63;

    protected Level(ResourceKey<Level> dimension, boolean clientSide, GameRules gameRules) {
        this.dimension = dimension;
        this.clientSide = clientSide;
        this.gameRules = gameRules;
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() { return dimension; }
    /** isClientSide */
    public boolean m_5776_() { return clientSide; }
    /** getMinBuildHeight */
    public int m_141937_() { return MIN_Y; }
    /** getMaxBuildHeight */
    public int m_151558_() { return MAX_Y; }
    /** getWorldBorder */
    public WorldBorder m_6857_() { return border; }
    /** getGameRules */
    public GameRules m_46469_() { return gameRules; }
    /** getScoreboard */
    public abstract Scoreboard m_6188_();
    /** players */
    public abstract List<? extends Player> m_6907_();

    private static BlockState terrain(int y) {
        if (y < MIN_Y || y >= MAX_Y || y > 63) return Blocks.AIR.m_49966_();
        return (y == MIN_Y ? Blocks.BEDROCK : Blocks.STONE).m_49966_();
    }

    private BlockState stateAt(int x, int y, int z) {
        BlockState s = changed.get(BlockPos.asLong(x, y, z));
        return s != null ? s : terrain(y);
    }

    /** getBlockState */
    public BlockState m_8055_(BlockPos pos) { return stateAt(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()); }
    /** getFluidState */
    public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }
    /** getBlockEntity */
    public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos.m_121878_()); }

    /** setBlock: the old block entity goes; a block with one gets a new empty one. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        int y = pos.m_123342_();
        if (y < MIN_Y || y >= MAX_Y) return false;
        long key = pos.m_121878_();
        if (state == terrain(y)) changed.remove(key); else changed.put(key, state);
        blockEntities.remove(key);
        if (state.m_60734_().isEntityBlock()) blockEntities.put(key, new BlockEntity(pos, state));
        if (state.blocksMotion()) top = Math.max(top, y);
        return true;
    }

    /** getHeight: one above the highest block that blocks motion. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        // Scans down from the highest y ever given a blocking state and ignores the type, where
        // the game reads the chosen stored heightmap.
        for (int y = top; y >= MIN_Y; y--) if (stateAt(x, y, z).blocksMotion()) return y + 1;
        return MIN_Y;
    }

    /** getChunk: nothing to load here. */
    public LevelChunk m_6325_(int x, int z) { return new LevelChunk(x, z); }

    public List<Entity> entities() { return entities; }
    public void addFreshEntity(Entity e) { entities.add(e); }
    public void removeEntity(Entity e) { entities.remove(e); }

    /** getEntitiesOfClass: players and other entities whose position is in the box. */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        List<T> out = new ArrayList<>();
        List<Entity> all = new ArrayList<>(m_6907_());
        all.addAll(entities);
        // An entity counts when its position point lies in the box; the game instead tests whether
        // its bounding box intersects the box.
        for (Entity e : all) if (type.isInstance(e) && box.contains(e.m_20185_(), e.m_20186_(), e.m_20189_())) out.add(type.cast(e));
        return out;
    }
}
