package com.norvilio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** SpawnFinder and DmSpawn on the host's flat world (stone to y 63, air above). */
class SpawnRulesTest {
    static ServerLevel level;

    @BeforeAll
    static void setUp() {
        Host.start();
        level = Main.server().m_129783_();
    }

    static String at(Vec3 v) {
        return v.f_82479_ + " " + v.f_82480_ + " " + v.f_82481_;
    }

    static List<Vec3> find(FfaConfig.MapDef m, int x1, int z1, int x2, int z2, int count, double minDist) {
        List<Vec3> found = SpawnFinder.find(level, m, new int[]{x1, z1, x2, z2}, count, minDist, level.f_46441_);
        assertEquals(count, found.size());
        return found;
    }

    @Test
    void spawnFinderAvoidsBadFloorsKeepsDistanceAndFallsBackToCentre() {
        FfaConfig.MapDef m = new FfaConfig.MapDef();
        m.cx = 1100.5;
        m.cz = 1100.5;
        // X 1000..1002, Z 1000..1001: five bad columns and one plain stone floor at 1002/1001
        Host.run("setblock 1000 63 1000 minecraft:magma_block", "setblock 1001 63 1000 minecraft:lava",
                "setblock 1002 64 1000 minecraft:cactus", "setblock 1000 64 1001 minecraft:campfire",
                "setblock 1001 63 1001 minecraft:water");
        for (Vec3 v : find(m, 1002, 1001, 1000, 1000, 20, 0.0)) assertEquals("1002.5 64.0 1001.5", at(v));
        // no safe column left: every spawn goes to the map centre
        Host.run("setblock 1002 63 1001 minecraft:magma_block");
        for (Vec3 v : find(m, 1000, 1000, 1002, 1001, 3, 0.0)) {
            assertTrue(Math.abs(v.f_82479_ - m.cx) <= 0.5 && Math.abs(v.f_82481_ - m.cz) <= 0.5 && v.f_82480_ == 64.0, at(v));
        }

        List<Vec3> far = find(m, 1200, 1200, 1260, 1260, 3, 20.0);
        for (int i = 0; i < 3; i++) {
            Vec3 a = far.get(i), b = far.get((i + 1) % 3);
            assertTrue(Math.hypot(a.f_82479_ - b.f_82479_, a.f_82481_ - b.f_82481_) >= 20.0);
        }
        // too small for 30 blocks apart: the distance gives way step by step, not the centre
        for (Vec3 v : find(m, 1300, 1300, 1302, 1302, 4, 30.0)) {
            assertTrue(v.f_82479_ > 1300 && v.f_82479_ < 1303 && v.f_82481_ > 1300 && v.f_82481_ < 1303, at(v));
        }
    }

    @Test
    void dmSpawnStandsOnFloorsAndFallsBackToTheFarthest() {
        // column 2000/2000, Y 60..85: floors at 63 and 69, a magma floor at 74 and fire on a floor at 79
        Host.run("setblock 2000 69 2000 minecraft:stone", "setblock 2000 74 2000 minecraft:magma_block",
                "setblock 2000 79 2000 minecraft:stone", "setblock 2000 80 2000 minecraft:fire");
        FfaConfig.MapDef m = new FfaConfig.MapDef();
        m.dmC1 = new int[]{2000, 60, 2000};
        m.dmC2 = new int[]{2000, 85, 2000};
        Set<Double> ys = new TreeSet<>();
        for (int i = 0; i < 40; i++) ys.add(DmSpawn.pick(level, m, List.of(), 5.0, level.f_46441_).f_82480_);
        assertEquals(Set.of(64.0, 70.0), ys);

        // X 2010..2013 at Y 64, a cactus fills 2013: nothing is 100 away from the player at 2010,
        // so the farthest standable spot wins
        Host.run("setblock 2013 64 2010 minecraft:cactus");
        m.dmC1 = new int[]{2010, 64, 2010};
        m.dmC2 = new int[]{2013, 64, 2010};
        List<Vec3> others = List.of(new Vec3(2010.5, 64, 2010.5));
        for (int i = 0; i < 5; i++) {
            assertEquals("2012.5 64.0 2010.5", at(DmSpawn.pick(level, m, others, 100.0, level.f_46441_)));
        }
    }
}
