// Stand-in for Minecraft 1.20.1's MobEffects: the effects the mod uses.
package net.minecraft.world.effect;

public final class MobEffects {
    private MobEffects() {}

    /** MOVEMENT_SLOWDOWN, INVISIBILITY, GLOWING */
    public static final MobEffect f_19597_ = new MobEffect("minecraft:slowness"), f_19609_ = new MobEffect("minecraft:invisibility"),
            f_19619_ = new MobEffect("minecraft:glowing");
}
