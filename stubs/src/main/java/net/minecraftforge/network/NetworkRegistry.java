// Stand-in for Forge 47's NetworkRegistry: creates the mods' channels.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkRegistry {
    private static final List<SimpleChannel> CHANNELS = new ArrayList<>();

    private NetworkRegistry() {}

    /** Client and server run the same jar here, so the version check is against the channel's own version. */
    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> version,
            Predicate<String> clientAccepted, Predicate<String> serverAccepted) {
        String v = version.get();
        if (!clientAccepted.test(v) || !serverAccepted.test(v))
            throw new IllegalStateException("Channel " + name + " rejects its own version " + v);
        SimpleChannel ch = new SimpleChannel(name);
        CHANNELS.add(ch);
        return ch;
    }

    /** Host side: every channel made so far. */
    public static List<SimpleChannel> channels() { return CHANNELS; }
}
