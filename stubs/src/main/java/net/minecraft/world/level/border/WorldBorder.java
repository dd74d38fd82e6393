// Stand-in for Minecraft 1.20.1's WorldBorder: centre, size with a lerp over game time, damage, warning.
package net.minecraft.world.level.border;

public class WorldBorder {
    private double centerX, centerZ, size = 5.9999968E7, from, to, damage = 0.2, safeZone = 5.0;
    private long lerpTotal, lerpLeft;
    private int warningBlocks = 5;

    /** setCenter */
    public void m_61949_(double x, double z) { centerX = x; centerZ = z; }
    /** setSize: stops any lerp. */
    public void m_61917_(double s) { size = to = s; lerpLeft = 0; }
    /** setDamagePerBlock */
    public void m_61947_(double d) { damage = d; }
    /** setDamageSafeZone */
    public void m_61939_(double d) { safeZone = d; }
    /** setWarningBlocks */
    public void m_61952_(int b) { warningBlocks = b; }

    /** lerpSizeBetween(from, to, ms) */
    public void m_61919_(double from, double to, long ms) {
        this.from = from;
        this.to = to;
        if (ms <= 0) { m_61917_(to); return; }
        size = from;
        lerpTotal = lerpLeft = ms;
    }

    /** One game tick: the lerp moves by 50 ms. */
    public void tick() {
        if (lerpLeft <= 0) return;
        lerpLeft = Math.max(0, lerpLeft - 50);
        size = lerpLeft == 0 ? to : to + (from - to) * lerpLeft / lerpTotal;
    }

    /** getSize */
    public double m_61959_() { return size; }
    public double getLerpTarget() { return lerpLeft > 0 ? to : size; }
    /** getLerpRemainingTime (ms) */
    public long m_61960_() { return lerpLeft; }
    /** getCenterX */
    public double m_6347_() { return centerX; }
    /** getCenterZ */
    public double m_6345_() { return centerZ; }
    /** getDamagePerBlock */
    public double m_61965_() { return damage; }
    /** getDamageSafeZone */
    public double m_61964_() { return safeZone; }
    /** getWarningBlocks */
    public int m_61968_() { return warningBlocks; }
}
