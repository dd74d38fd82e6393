// Stand-in for Minecraft 1.20.1's FluidState: none, water or lava.
package net.minecraft.world.level.material;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState("empty"), WATER = new FluidState("water"), LAVA = new FluidState("lava");
    private final String name;

    private FluidState(String name) { this.name = name; }

    /** isEmpty */
    public boolean m_76178_() { return this == EMPTY; }

    @Override public String toString() { return name; }
}
