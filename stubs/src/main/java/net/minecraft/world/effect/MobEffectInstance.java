// Stand-in for Minecraft 1.20.1's MobEffectInstance: an effect with a duration in ticks.
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final MobEffect effect;
    private final int amplifier;
    private final boolean visible;
    private int duration;

    /**
     * ambient and showIcon are dropped here, while the real instance keeps both.
     */
    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.visible = visible;
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffect getEffect() { return effect; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }
    public boolean isVisible() { return visible; }

    /** One tick down; false once it has ended. */
    public boolean tick() { return --duration > 0; }

    @Override public String toString() { return effect + " " + amplifier + " (" + duration + " ticks)"; }
}
