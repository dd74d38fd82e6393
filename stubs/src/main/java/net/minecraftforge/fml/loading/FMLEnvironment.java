// Stand-in for Forge 47's FMLEnvironment: the side the game runs as.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    private FMLEnvironment() {}

    /** Set by the host before mods load. */
    public static Dist dist = Dist.CLIENT;
}
