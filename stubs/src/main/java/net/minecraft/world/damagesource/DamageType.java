// Stand-in for Minecraft 1.20.1's DamageType: the kind of a damage source.
package net.minecraft.world.damagesource;

public record DamageType(String msgId) {}
