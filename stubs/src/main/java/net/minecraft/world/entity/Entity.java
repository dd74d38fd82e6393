// Stand-in for Minecraft 1.20.1's Entity: id, UUID, level, position, rotation, fire, shared flags.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;

public abstract class Entity {
    private static final AtomicInteger COUNTER = new AtomicInteger();
    private int id = COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private double x, y, z;
    private float yRot, xRot;
    /** fallDistance */
    public float f_19789_;
    private int fireTicks;
    /**
     * A plain byte; Minecraft keeps these flags in synched entity data sent to clients, which here
     * only copySharedFlags imitates.
     */
    private byte sharedFlags;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private boolean removed;

    protected Entity(Level level) { this.level = level; }

    /** getUUID */
    public UUID m_20148_() { return uuid; }
    /** getId */
    public int m_19879_() { return id; }
    public void setId(int id) { this.id = id; }
    /** getServer */
    public MinecraftServer m_20194_() { return level instanceof ServerLevel sl ? sl.getServer() : null; }
    /** level */
    public Level m_9236_() { return level; }
    public void setLevel(Level level) { this.level = level; }

    /** getX, getY, getZ */
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    /** getYRot, getXRot */
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    /** position */
    public Vec3 m_20182_() { return new Vec3(x, y, z); }

    /**
     * Sets only position and rotation; Minecraft's moveTo also saves the old position and rotation
     * and rebuilds the bounding box.
     */
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        this.x = x; this.y = y; this.z = z; this.yRot = yRot; this.xRot = xRot;
    }

    /** clearFire */
    public void m_20095_() { fireTicks = 0; }
    public void setRemainingFireTicks(int ticks) { fireTicks = ticks; }
    public int getRemainingFireTicks() { return fireTicks; }
    /** setDeltaMovement */
    public void m_20256_(Vec3 v) { deltaMovement = v; }
    public Vec3 getDeltaMovement() { return deltaMovement; }

    /** getScoreboardName */
    public String m_6302_() { return uuid.toString(); }
    /** getTeam: looked up by scoreboard name in this level's scoreboard. */
    public PlayerTeam m_5647_() { return level.m_6188_().m_83500_(m_6302_()); }
    /** isSpectator */
    public boolean m_5833_() { return false; }

    /** discard */
    public void m_146870_() {
        removed = true;
        level.removeEntity(this);
    }
    public boolean isRemoved() { return removed; }

    /** setSharedFlag: bit 5 invisible, bit 6 glowing. */
    protected void m_20115_(int flag, boolean on) {
        sharedFlags = (byte) (on ? sharedFlags | 1 << flag : sharedFlags & ~(1 << flag));
    }
    public boolean getSharedFlag(int flag) { return (sharedFlags & 1 << flag) != 0; }
    /** Host side: a client copy takes the server entity's flags. */
    public void copySharedFlags(Entity from) { sharedFlags = from.sharedFlags; }
}
