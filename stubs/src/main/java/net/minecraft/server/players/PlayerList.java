// Stand-in for Minecraft 1.20.1's PlayerList: who is online, operators, broadcasts, joins and respawns.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    /** getPlayers */
    public List<ServerPlayer> m_11314_() { return players; }
    /** getPlayer(UUID) */
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.m_6302_().equalsIgnoreCase(name)) return p;
        return null;
    }
    /** getPlayerCount */
    public int m_11309_() { return players.size(); }

    /** broadcastSystemMessage: printed once for everyone. */
    public void m_240416_(Component message, boolean overlay) { Main.print((overlay ? "[bar] " : "[chat] ") + message.getString()); }

    public void op(UUID id) { ops.add(id); }
    public boolean isOp(UUID id) { return ops.contains(id); }

    public void placeNewPlayer(ServerPlayer p) {
        players.add(p);
        m_240416_(Component.m_237113_(p.m_6302_() + " joined the game"), false);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
    }

    public void remove(ServerPlayer p) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        players.remove(p);
        // In the real game the leave message is sent by the connection before PlayerList.remove
        // runs, not here.
        m_240416_(Component.m_237113_(p.m_6302_() + " left the game"), false);
    }

    /** At the world spawn, healed and fed, without effects or fire; then PlayerRespawnEvent. */
    public void respawn(ServerPlayer p) {
        // The real list replaces the player with a new object and returns it, while here the same
        // player is reset, always at the overworld spawn.
        ServerLevel o = server.m_129783_();
        BlockPos spawn = o.getSharedSpawnPos();
        p.m_8999_(o, spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, 0f, 0f);
        p.m_21153_(p.m_21233_());
        p.m_21219_();
        p.m_20095_();
        p.f_19789_ = 0f;
        p.m_20256_(Vec3.f_82478_);
        p.m_36324_().m_38705_(20);
        p.m_36324_().m_38717_(5f);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(p, false));
    }
}
