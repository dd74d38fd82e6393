// Stand-in for Minecraft 1.20.1's CommandSourceStack: who runs a command, where, and with what permission.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final ServerPlayer player;
    private final int permission;
    private final String name;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, ServerPlayer player, int permission, String name) {
        this.server = server;
        this.level = level;
        this.position = position;
        this.player = player;
        this.permission = permission;
        this.name = name;
    }

    /** hasPermission */
    public boolean m_6761_(int level) { return permission >= level; }
    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }
    public ServerPlayer getPlayer() { return player; }
    /** getServer */
    public MinecraftServer m_81377_() { return server; }
    /** getLevel */
    public ServerLevel m_81372_() { return level; }
    public Vec3 getPosition() { return position; }
    public String getTextName() { return name; }

    /**
     * sendSuccess: the console prints "> text"; a player gets it as chat, and only while the game
     * rule sendCommandFeedback is on: off, the text is not even made.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        if (player == null) Main.print("> " + message.get().getString());
        else if (level.m_46469_().m_46207_(GameRules.RULE_SENDCOMMANDFEEDBACK)) player.m_213846_(message.get());
    }

    /** sendFailure: the console prints "! text"; a player gets it as chat. */
    public void m_81352_(Component message) {
        if (player != null) player.m_213846_(message); else Main.print("! " + message.getString());
    }
}
