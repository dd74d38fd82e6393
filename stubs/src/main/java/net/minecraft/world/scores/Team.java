// Stand-in for Minecraft 1.20.1's Team.
package net.minecraft.world.scores;

public abstract class Team {
    /** getName */
    public abstract String m_5758_();

    public enum Visibility { ALWAYS, NEVER, HIDE_FOR_OTHER_TEAMS, HIDE_FOR_OWN_TEAM }
}
