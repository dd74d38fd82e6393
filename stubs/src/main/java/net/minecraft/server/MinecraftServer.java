// Stand-in for Minecraft 1.20.1's MinecraftServer: levels, players, scoreboard, commands and the tick.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

public class MinecraftServer {
    private final GameRules gameRules = new GameRules();
    private final Scoreboard scoreboard = new Scoreboard();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final Path gameDir;
    private int tickCount;

    public MinecraftServer(Path gameDir) {
        this.gameDir = gameDir;
        // Only the overworld and the nether are created here, while the real server also loads the
        // End, so m_129880_ gives null for the End in this stub.
        Path world = gameDir.resolve("world");
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, world.resolve("data")));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, world.resolve("DIM-1").resolve("data")));
    }

    public Path getGameDir() { return gameDir; }
    public GameRules getGameRules() { return gameRules; }
    public Commands getCommands() { return commands; }
    /** getPlayerList */
    public PlayerList m_6846_() { return playerList; }
    /** overworld */
    public ServerLevel m_129783_() { return levels.get(Level.OVERWORLD); }
    /** getLevel: null for an unknown dimension. */
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }
    public Collection<ServerLevel> getAllLevels() { return levels.values(); }
    /** getScoreboard */
    public Scoreboard m_129896_() { return scoreboard; }
    /** getTickCount */
    public int m_129921_() { return tickCount; }

    /** The console: permission level 4, at the world spawn. */
    public CommandSourceStack createCommandSourceStack() {
        ServerLevel o = m_129783_();
        return new CommandSourceStack(this, o, new Vec3(0, o.getSharedSpawnPos().m_123342_(), 0), null, 4, "Server");
    }

    /** One tick: ServerTickEvent START, the levels, ServerTickEvent END, then the count goes up. */
    public void tickServer() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel l : levels.values()) l.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
        tickCount++;
    }

    /** Writes the dirty saved data of every level; returns the files written. */
    public List<Path> saveAll() {
        List<Path> out = new ArrayList<>();
        for (ServerLevel l : levels.values()) out.addAll(l.m_8895_().save());
        return out;
    }

    /** ServerStoppingEvent, then every player leaves, then the data is saved. */
    public List<Path> stopServer() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerPlayer p : new ArrayList<>(playerList.m_11314_())) playerList.remove(p);
        return saveAll();
    }
}
