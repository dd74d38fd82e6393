// Stand-in for Minecraft 1.20.1's ClientLevel: the client's copy of the players and teams.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;

public class ClientLevel extends Level {
    private final List<AbstractClientPlayer> players = new ArrayList<>();
    private Scoreboard scoreboard = new Scoreboard();

    public ClientLevel(ResourceKey<Level> dimension) { super(dimension, true, new GameRules()); }

    /** players */
    @Override public List<AbstractClientPlayer> m_6907_() { return players; }
    @Override public Scoreboard m_6188_() { return scoreboard; }
    /**
     * Lets the scoreboard be swapped; Minecraft's ClientLevel keeps one scoreboard for its whole
     * life, with no setter.
     */
    public void setScoreboard(Scoreboard s) { scoreboard = s; }

    /** getEntity(id) */
    public Entity m_6815_(int id) {
        for (AbstractClientPlayer p : players) if (p.m_19879_() == id) return p;
        for (Entity e : entities()) if (e.m_19879_() == id) return e;
        return null;
    }
}
