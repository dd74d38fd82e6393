// Stand-in for Minecraft 1.20.1's PlayerTeam: a scoreboard team with its settings and members.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;

/**
 * Setters only store the value; the game's team also reports each change to its scoreboard, which
 * this one has no link to.
 */
public class PlayerTeam extends Team {
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private ChatFormatting color = ChatFormatting.RESET;
    private Team.Visibility nameTagVisibility = Team.Visibility.ALWAYS;
    private boolean allowFriendlyFire = true, seeFriendlyInvisibles = true;

    public PlayerTeam(String name) { this.name = name; }

    @Override public String m_5758_() { return name; }
    public Collection<String> getPlayers() { return players; }

    /** setColor */
    public void m_83351_(ChatFormatting c) { color = c; }
    /** setNameTagVisibility */
    public void m_83346_(Team.Visibility v) { nameTagVisibility = v; }
    /** setAllowFriendlyFire */
    public void m_83355_(boolean b) { allowFriendlyFire = b; }
    /** setSeeFriendlyInvisibles */
    public void m_83362_(boolean b) { seeFriendlyInvisibles = b; }

    /** Host side: the same settings on another team (a client's copy). */
    public void copySettings(PlayerTeam o) {
        color = o.color;
        nameTagVisibility = o.nameTagVisibility;
        allowFriendlyFire = o.allowFriendlyFire;
        seeFriendlyInvisibles = o.seeFriendlyInvisibles;
    }

    @Override
    public String toString() {
        return name + " (colour " + color.name().toLowerCase() + ", name tags " + nameTagVisibility.name().toLowerCase()
                + ", friendly fire " + allowFriendlyFire + ", sees invisible mates " + seeFriendlyInvisibles + "): "
                + (players.isEmpty() ? "no members" : String.join(", ", players));
    }
}
