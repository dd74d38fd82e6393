/*
 * Picks spawn points at random inside a map's rectangular bounds, keeping each new point at least
 * a given horizontal distance from the points already chosen. Each point comes from random columns
 * tested by candidate(). When 250 draws fail, the required distance shrinks by 5 and the draws
 * repeat. Once a distance of 0 also fails, the map centre is used.
 */
package com.norvilio;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/** Losowanie bezpiecznych spawnow wewnatrz granic mapy z minimalnym dystansem
 *  miedzy spawnami; przy zbyt malej powierzchni minDist maleje stopniowo
 *  (co 5 blokow), a w ostatecznosci uzywany jest srodek mapy. */
public final class SpawnFinder {

    /** Bloki pod nogami ktore nie nadaja sie na podloge spawnu. */
    private static final Set<Block> BAD = Set.of(
            Blocks.f_50083_, Blocks.f_50084_,
            Blocks.f_50450_, Blocks.f_50128_,
            Blocks.f_50683_, Blocks.f_50684_, Blocks.f_50685_,
            Blocks.f_50070_, Blocks.f_152499_,
            Blocks.f_50033_, Blocks.f_49991_, Blocks.f_49990_);

    private SpawnFinder() {}

    public static List<Vec3> find(ServerLevel level, FfaConfig.MapDef map, int count, double minDist, RandomSource rnd) {
        return find(level, map, map.spawnBounds(), count, minDist, rnd);
    }

    public static List<Vec3> find(ServerLevel level, FfaConfig.MapDef map, int[] bounds, int count, double minDist, RandomSource rnd) {
        // Bounds are read as two corners, x1, z1, x2, z2, and the min/max pairing lets the corners
        // come in either order.
        int minX = Math.min(bounds[0], bounds[2]), maxX = Math.max(bounds[0], bounds[2]);
        int minZ = Math.min(bounds[1], bounds[3]), maxZ = Math.max(bounds[1], bounds[3]);
        List<Vec3> result = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Vec3 chosen = null;
            double dist = minDist;
            while (chosen == null) {
                for (int attempt = 0; chosen == null && attempt < 250; attempt++) {
                    // The +1 makes the upper bound reachable, so bounds 10 and 12 give an x of 10,
                    // 11 or 12.
                    int x = minX + rnd.m_188503_(maxX - minX + 1);
                    int z = minZ + rnd.m_188503_(maxZ - minZ + 1);
                    Vec3 c = candidate(level, x, z);
                    if (c != null && farEnough(c, result, dist)) chosen = c;
                }
                if (chosen != null) break;
                // At distance 0 every position passes farEnough, so a failure at 0 means no valid
                // column was found and further rounds would not help. For example, minDist 12
                // tries 12, 7, 2 and 0, which is up to 1000 draws.
                if (dist <= 0.0) break;
                dist = Math.max(0.0, dist - 5.0);
            }
            if (chosen == null) {
                // The centre fallback is not checked for safety or distance, and several spawns
                // can land on it.
                int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, (int) map.cx, (int) map.cz);
                chosen = new Vec3(map.cx + 0.5, y, map.cz + 0.5);
                FfaMod.LOGGER.warn("[FFA] Brak bezpiecznego spawnu w obszarze mapy, uzywam srodka.");
            }
            result.add(chosen);
        }
        return result;
    }

    /**
     * Compares squared horizontal distances, which ignores height and avoids a square root. A
     * point exactly dist away passes.
     */
    private static boolean farEnough(Vec3 c, List<Vec3> others, double dist) {
        for (Vec3 o : others) {
            double dx = o.f_82479_ - c.f_82479_, dz = o.f_82481_ - c.f_82481_;
            if (dx * dx + dz * dz < dist * dist) return false;
        }
        return true;
    }

    private static Vec3 candidate(ServerLevel level, int x, int z) {
        // x >> 4 and z >> 4 are the chunk coordinates of the column, so the heightmap and block
        // reads below see loaded terrain.
        level.m_6325_(x >> 4, z >> 4); // zaladuj chunk pod kandydata
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);
        if (y <= level.m_141937_() + 1) return null;
        BlockPos feet = new BlockPos(x, y, z);
        BlockPos below = feet.m_7495_();
        BlockState floor = level.m_8055_(below);
        if (floor.m_60812_(level, below).m_83281_()) return null;       // brak podlogi
        // The floor must hold no fluid, such as a waterlogged block, and must not be one of the
        // BAD blocks.
        if (!floor.m_60819_().m_76178_() || BAD.contains(floor.m_60734_())) return null;
        BlockPos head = feet.m_7494_();
        if (!level.m_8055_(feet).m_60812_(level, feet).m_83281_()
                || !level.m_6425_(feet).m_76178_()) return null;         // stopy w bloku/cieczy
        if (!level.m_8055_(head).m_60812_(level, head).m_83281_()
                || !level.m_6425_(head).m_76178_()) return null;         // glowa tez
        return new Vec3(x + 0.5, y, z + 0.5);
    }
}
