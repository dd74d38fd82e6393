// Stand-in for Minecraft 1.20.1's Scoreboard: teams and who is in which.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike Minecraft's Scoreboard, adding or removing a team or member here calls no change hooks,
 * so nothing else hears of it.
 */
public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamOf = new HashMap<>();

    /** getPlayerTeam */
    public PlayerTeam m_83489_(String name) { return teams.get(name); }

    /** addPlayerTeam */
    public PlayerTeam m_83492_(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam t = new PlayerTeam(name);
        teams.put(name, t);
        return t;
    }

    /** getPlayersTeam */
    public PlayerTeam m_83500_(String player) { return teamOf.get(player); }

    /** addPlayerToTeam: leaves the old team first. */
    public boolean m_6546_(String player, PlayerTeam team) {
        PlayerTeam old = teamOf.get(player);
        if (old != null) m_6519_(player, old);
        teamOf.put(player, team);
        return team.getPlayers().add(player);
    }

    /** removePlayerFromTeam */
    public void m_6519_(String player, PlayerTeam team) {
        if (teamOf.get(player) != team) throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.m_5758_() + "'.");
        teamOf.remove(player);
        team.getPlayers().remove(player);
    }

    /** removePlayerTeam */
    public void m_83475_(PlayerTeam team) {
        teams.remove(team.m_5758_());
        for (String p : team.getPlayers()) teamOf.remove(p);
    }

    public Collection<PlayerTeam> getPlayerTeams() { return teams.values(); }
}
