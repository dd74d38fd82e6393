// Stand-in for Forge 47's ServerLifecycleHooks: the running server.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static MinecraftServer current;

    private ServerLifecycleHooks() {}

    public static MinecraftServer getCurrentServer() { return current; }

    /** Host side: set when the server starts, cleared when it stops. */
    public static void setCurrentServer(MinecraftServer server) { current = server; }
}
