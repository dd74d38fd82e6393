// Stand-in for Minecraft 1.20.1's EntityArgument.player(): an online player's name, or @s.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<String> {
    /** player */
    public static EntityArgument m_91466_() { return new EntityArgument(); }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            String sel = "@" + reader.readUnquotedString();
            // Only @s is accepted here; Minecraft's player argument also takes other selectors,
            // such as @p and @r.
            if (!sel.equals("@s")) throw new CommandSyntaxException("Unknown selector type '" + sel + "'");
            return sel;
        }
        String name = reader.readUnquotedString();
        if (name.isEmpty()) throw new CommandSyntaxException("Invalid name or UUID");
        return name;
    }

    /** getPlayer */
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        String who = ctx.getArgument(name, String.class);
        CommandSourceStack src = ctx.getSource();
        ServerPlayer p = who.equals("@s") ? src.getPlayer() : src.m_81377_().m_6846_().getPlayerByName(who);
        if (p == null) throw new CommandSyntaxException("No player was found");
        return p;
    }
}
