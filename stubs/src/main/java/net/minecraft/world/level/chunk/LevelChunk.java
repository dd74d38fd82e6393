// Stand-in for Minecraft 1.20.1's LevelChunk: only its coordinates (nothing is loaded here).
package net.minecraft.world.level.chunk;

public record LevelChunk(int x, int z) {}
