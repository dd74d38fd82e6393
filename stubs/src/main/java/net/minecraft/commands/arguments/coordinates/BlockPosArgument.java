// Stand-in for Minecraft 1.20.1's BlockPosArgument: "x y z", each an integer or ~ / ~N.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

public class BlockPosArgument implements ArgumentType<Coordinates> {
    /** blockPos */
    public static BlockPosArgument m_118239_() { return new BlockPosArgument(); }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        int[] v = new int[3];
        boolean[] rel = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') throw new CommandSyntaxException("Incomplete (expected 3 coordinates)");
                reader.skip();
            }
            // Only absolute and ~ coordinates are read here; Minecraft's block position argument
            // also takes ^ local coordinates.
            if (reader.canRead() && reader.peek() == '~') {
                reader.skip();
                rel[i] = true;
                if (reader.canRead() && reader.peek() != ' ') v[i] = reader.readInt();
            } else if (!reader.canRead() || reader.peek() == ' ') {
                throw new CommandSyntaxException("Incomplete (expected 3 coordinates)");
            } else {
                v[i] = reader.readInt();
            }
        }
        return new Coordinates(v, rel);
    }

    /** getBlockPos */
    public static BlockPos m_264582_(CommandContext<CommandSourceStack> ctx, String name) {
        return ctx.getArgument(name, Coordinates.class).getBlockPos(ctx.getSource());
    }
}
