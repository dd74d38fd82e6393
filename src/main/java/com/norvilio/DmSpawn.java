/*
 * Picks a spawn point inside a map's Death Match box that keeps away from the given positions.
 * pick samples random columns of the box, and standable lists the heights in each column where
 * floor accepts the block below and free accepts the two blocks at and above. nearest scores each
 * candidate by its closest other position. A candidate far enough away is returned at random.
 * Otherwise pick falls back to the farthest candidate, then to a heightmap column.
 */
package com.norvilio;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/** Losuje bezpieczny punkt respu w obszarze Death Matcha. */
public final class DmSpawn {

    /**
     * Number of random columns sampled per call.
     */
    private static final int TRIES = 60;
    /**
     * With BATCH equal to TRIES, the filter runs once, after all 60 columns are collected (i = 59
     * meets both conditions).
     */
    private static final int BATCH = 60;

    private DmSpawn() {}

    /**
     * Losuje punkt bez graczy w promieniu minDist. Gdy zaden kandydat nie
     * jest dosc daleko, bierze najbardziej odizolowany z nich.
     */
    public static Vec3 pick(ServerLevel level, FfaConfig.MapDef map, Collection<Vec3> others,
                            double minDist, RandomSource rnd) {
        // Box order is minX, minY, minZ, maxX, maxY, maxZ, as built by MapDef.dmBox.
        int[] b = map.dmBox();
        // yMin sits at least one above the level value, so the floor check at y - 1 stays at or
        // above it.
        int yMin = Math.max(b[1], level.m_141937_() + 1);
        // yMax sits three below the level value, so the check at y + 1 stays under that limit.
        int yMax = Math.min(b[4], level.m_151558_() - 3);
        List<Vec3> pool = new ArrayList<>();
        Vec3 best = null;
        // Starts at -1 so the first rejected candidate always becomes best, even at distance 0.
        double bestDist = -1.0;
        for (int i = 0; i < TRIES; i++) {
            // b[3] - b[0] + 1 is the inclusive width, for example 11 for x from 10 to 20.
            int x = b[0] + rnd.m_188503_(b[3] - b[0] + 1);
            int z = b[2] + rnd.m_188503_(b[5] - b[2] + 1);
            // A column can add several heights, for example on open ground and on a ledge above
            // it, or none.
            for (int y : standable(level, x, z, yMin, yMax)) pool.add(new Vec3(x + 0.5, y, z + 0.5));
            // Co partie: filtr po odleglosci od innych graczy; z bezpiecznych
            // losuj, a z pozostalych zapamietaj najdalszy.
            if ((i + 1) % BATCH != 0 && i != TRIES - 1) continue;
            List<Vec3> good = new ArrayList<>();
            for (Vec3 v : pool) {
                double d = nearest(v, others);
                // Rejected candidates still compete for best, so a crowded box still yields the
                // most isolated spot found.
                if (d >= minDist) good.add(v); else if (d > bestDist) { bestDist = d; best = v; }
            }
            if (!good.isEmpty()) return good.get(rnd.m_188503_(good.size()));
            // Clearing stops later batches from re-scoring spots that were already checked.
            pool.clear();
        }
        // best is null only when no sampled column had any standable height.
        if (best != null) return best;
        // Awaryjnie: wysokosc terenu w losowym slupie obszaru.
        int x = b[0] + rnd.m_188503_(b[3] - b[0] + 1);
        int z = b[2] + rnd.m_188503_(b[5] - b[2] + 1);
        // The fallback skips the floor and free checks and takes the heightmap top of the column.
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        return new Vec3(x + 0.5, y, z + 0.5);
    }

    private static double nearest(Vec3 v, Collection<Vec3> others) {
        double min = Double.MAX_VALUE;
        // With an empty collection this returns Double.MAX_VALUE, so every candidate passes any
        // ordinary minDist.
        for (Vec3 o : others) min = Math.min(min, v.m_82554_(o));
        return min;
    }

    /** Wysokosci w slupie x,z, gdzie pod spodem jest podloga, a dwa bloki wyzej sa wolne. */
    private static List<Integer> standable(ServerLevel level, int x, int z, int yMin, int yMax) {
        List<Integer> out = new ArrayList<>();
        // One mutable position is reused for all three checks, and each call re-sets it before
        // use.
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int y = yMin; y <= yMax; y++) {
            if (floor(level, m.m_122178_(x, y - 1, z)) && free(level, m.m_122178_(x, y, z))
                    && free(level, m.m_122178_(x, y + 1, z))) out.add(y);
        }
        return out;
    }

    private static boolean floor(ServerLevel level, BlockPos pos) {
        BlockState s = level.m_8055_(pos);
        // The shape test here is the negation of the one in free, and the same fluid test must
        // pass. Four block types are also rejected as floor.
        return !s.m_60812_(level, pos).m_83281_()
                && s.m_60819_().m_76178_()
                && !s.m_60713_(Blocks.f_50450_) && !s.m_60713_(Blocks.f_50128_) && !s.m_60713_(Blocks.f_50683_)
                && !s.m_60713_(Blocks.f_50684_);
    }

    private static boolean free(ServerLevel level, BlockPos pos) {
        BlockState s = level.m_8055_(pos);
        // Besides the shape and fluid tests, four block types are refused as standing space.
        return s.m_60812_(level, pos).m_83281_()
                && s.m_60819_().m_76178_()
                && !s.m_60713_(Blocks.f_50083_) && !s.m_60713_(Blocks.f_50084_)
                && !s.m_60713_(Blocks.f_50033_) && !s.m_60713_(Blocks.f_50685_);
    }
}
