// Stand-in for Minecraft 1.20.1's Coordinates: three block coordinates, each absolute or ~relative.
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * Absolute and ~ only; Minecraft's Coordinates also supports ^ local coordinates.
 */
public record Coordinates(int[] values, boolean[] relative) {
    public BlockPos getBlockPos(CommandSourceStack source) {
        Vec3 p = source.getPosition();
        double[] base = {p.f_82479_, p.f_82480_, p.f_82481_};
        int[] v = new int[3];
        for (int i = 0; i < 3; i++) v[i] = relative[i] ? (int) Math.floor(base[i]) + values[i] : values[i];
        return new BlockPos(v[0], v[1], v[2]);
    }
}
