// Stand-in for Minecraft 1.20.1's GameRules: the boolean rules the mod uses.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

public class GameRules {
    /** RULE_DAYLIGHT, RULE_WEATHER_CYCLE */
    public static final Key<BooleanValue> f_46140_ = new Key<>("doDaylightCycle", true), f_46150_ = new Key<>("doWeatherCycle", true);
    /** RULE_SENDCOMMANDFEEDBACK: whether a player sees the replies of the commands they run */
    public static final Key<BooleanValue> RULE_SENDCOMMANDFEEDBACK = new Key<>("sendCommandFeedback", true);
    private static final Key<?>[] ALL = { f_46140_, f_46150_, RULE_SENDCOMMANDFEEDBACK };

    private final Map<Key<?>, BooleanValue> rules = new LinkedHashMap<>();

    public GameRules() { for (Key<?> k : ALL) rules.put(k, new BooleanValue(k.defaultValue)); }

    /** getBoolean */
    public boolean m_46207_(Key<BooleanValue> key) { return rules.get(key).get(); }

    /** getRule */
    @SuppressWarnings("unchecked")
    public <T> T m_46170_(Key<T> key) { return (T) rules.get(key); }

    public Map<Key<?>, BooleanValue> all() { return rules; }

    public static final class Key<T> {
        private final String id;
        private final boolean defaultValue;

        Key(String id, boolean defaultValue) { this.id = id; this.defaultValue = defaultValue; }

        public String getId() { return id; }
        @Override public String toString() { return id; }
    }

    public static class BooleanValue {
        /**
         * set ignores its server argument here, so no change callback runs, while the real set
         * notifies the server after storing the value.
         */
        private boolean value;

        BooleanValue(boolean value) { this.value = value; }

        public boolean get() { return value; }
        /** set */
        public void m_46246_(boolean v, MinecraftServer server) { value = v; }
    }
}
