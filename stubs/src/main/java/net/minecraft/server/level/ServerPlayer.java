// Stand-in for Minecraft 1.20.1's ServerPlayer: a connected player on the server.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    /** server */
    public final MinecraftServer f_8924_;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
    }

    /** teleportTo: also between levels. */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        setLevel(level);
        moveTo(x, y, z, yRot, xRot);
    }

    /** setGameMode: false when already in that mode. */
    public boolean m_143403_(GameType mode) {
        if (gameMode == mode) return false;
        gameMode = mode;
        return true;
    }

    /** sendSystemMessage(Component, overlay): true shows it on the action bar. */
    public void m_240418_(Component message, boolean overlay) {
        Main.print("[" + m_6302_() + (overlay ? " bar] " : "] ") + message.getString());
    }

    /** sendSystemMessage */
    public void m_213846_(Component message) { m_240418_(message, false); }

    public CommandSourceStack createCommandSourceStack() {
        int level = f_8924_.m_6846_().isOp(m_20148_()) ? 4 : 0;
        return new CommandSourceStack(f_8924_, (ServerLevel) m_9236_(), m_20182_(), this, level, m_6302_());
    }

    /** A death that went through: the death message, the inventory dropped, a respawn. */
    @Override
    protected void onDeath(DamageSource source) {
        f_8924_.m_6846_().m_240416_(source.m_6157_(this), false);
        m_150109_().m_36071_();
        f_8924_.m_6846_().respawn(this);
    }
}
