// Stand-in for Minecraft 1.20.1's RandomSource.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /** nextInt(bound) */
    int m_188503_(int bound);
    /** nextFloat */
    float m_188501_();
    /** nextBoolean */
    boolean m_188499_();

    /**
     * Always unseeded; Minecraft's RandomSource also has create(long) for repeatable sequences.
     */
    static RandomSource create() {
        Random r = new Random();
        return new RandomSource() {
            public int m_188503_(int bound) { return r.nextInt(bound); }
            public float m_188501_() { return r.nextFloat(); }
            public boolean m_188499_() { return r.nextBoolean(); }
        };
    }
}
