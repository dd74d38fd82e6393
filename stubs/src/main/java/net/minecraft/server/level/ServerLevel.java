// Stand-in for Minecraft 1.20.1's ServerLevel: a server's level with day time, weather and saved data.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.scores.Scoreboard;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private long dayTime = 6000;
    private int clearTime, rainTime;
    private boolean raining, thundering;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path dataDir) {
        super(dimension, false, server.getGameRules());
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataDir);
    }

    public MinecraftServer getServer() { return server; }

    @Override public Scoreboard m_6188_() { return server.m_129896_(); }

    /** players: the connected players in this level. */
    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : server.m_6846_().m_11314_()) if (p.m_9236_() == this) out.add(p);
        return out;
    }

    /**
     * The spawn is fixed at x 0, z 0 here, while the real level reads it from its saved level
     * data.
     */
    public BlockPos getSharedSpawnPos() { return new BlockPos(0, m_6924_(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0); }

    /** One tick: the border's lerp and the players' effects. */
    public void tick() {
        // Day time and weather never advance here, unlike the real level tick.
        m_6857_().tick();
        for (ServerPlayer p : m_6907_()) p.tickEffects();
    }

    /** setDayTime */
    public void m_8615_(long time) { dayTime = time; }
    public long getDayTime() { return dayTime; }

    /** setWeatherParameters */
    public void m_8606_(int clearTime, int rainTime, boolean raining, boolean thundering) {
        this.clearTime = clearTime;
        this.rainTime = rainTime;
        this.raining = raining;
        this.thundering = thundering;
    }

    public String weather() {
        return (thundering ? "thunder" : raining ? "rain" : "clear") + " (clear time " + clearTime + ", rain time " + rainTime + ")";
    }

    /** getDataStorage */
    public DimensionDataStorage m_8895_() { return dataStorage; }
}
