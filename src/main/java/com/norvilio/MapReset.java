package com.norvilio;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Reset mapy po rundzie: pamiętamy pierwotny stan bloków zmienionych w trakcie gry
 * (np. przez wybuchy) i przywracamy je. Liczba zapamiętanych bloków ma górny limit.
 */
@Mod.EventBusSubscriber(modid = "ffa")
public final class MapReset {
    private MapReset() {}

    private record Saved(BlockState state, CompoundTag blockEntity) {}

    /**
     * Keyed by dimension, then by the position packed with m_121878_, which restoreAll unpacks
     * with m_122022_.
     */
    private static final Map<ResourceKey<Level>, Map<Long, Saved>> SAVED = new HashMap<>();
    private static int total = 0;
    private static final int CAP = 400_000;

    /** Zapamiętuje stan bloku (po stronie serwera, tylko w trakcie gry). */
    public static void record(Level level, BlockPos pos) {
        // Once CAP positions are stored, later changes are no longer recorded and survive the
        // restore.
        if (level == null || level.m_5776_() || !FfaGame.isActive() || total >= CAP) return;
        Map<Long, Saved> perDim = SAVED.computeIfAbsent(level.m_46472_(), d -> new HashMap<>());
        long key = pos.m_121878_();
        // Keeping only the first state means a restore returns the block to how it was before the
        // round, however often it changed.
        if (perDim.containsKey(key)) return;   // tylko pierwszy stan (późniejsze nadpisania nie interesują)
        CompoundTag be = null;
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity != null) be = blockEntity.m_187480_();
        perDim.put(key, new Saved(level.m_8055_(pos), be));
        total++;
    }

    /** Przywraca wszystkie zapamiętane bloki i czyści rejestr. Zwraca ile faktycznie wróciło. */
    public static int restoreAll(MinecraftServer server) {
        int fixed = 0;
        for (Map.Entry<ResourceKey<Level>, Map<Long, Saved>> dim : SAVED.entrySet()) {
            ServerLevel level = server.m_129880_(dim.getKey());
            if (level == null) continue;
            for (Map.Entry<Long, Saved> e : dim.getValue().entrySet()) {
                BlockPos pos = BlockPos.m_122022_(e.getKey());
                // flaga 18 = wysłanie do klientów, bez aktualizacji kształtu sąsiadów
                if (!level.m_8055_(pos).equals(e.getValue().state())) {
                    level.m_7731_(pos, e.getValue().state(), 18);
                    // The data is loaded after the state is placed, so it goes into the block
                    // entity of the restored block.
                    if (e.getValue().blockEntity() != null) {
                        BlockEntity blockEntity = level.m_7702_(pos);
                        if (blockEntity != null) blockEntity.m_142466_(e.getValue().blockEntity());
                    }
                    fixed++;
                }
            }
        }
        // The register is cleared even for dimensions that were not loaded, so their recorded
        // blocks are forgotten.
        clear();
        if (fixed > 0) FfaMod.LOGGER.info("[FFA] Reset mapy: przywrocono {} blokow.", fixed);
        return fixed;
    }

    public static void clear() {
        SAVED.clear();
        total = 0;
    }

    /** Bloki niszczone przez wybuchy też zapamiętujemy do cofnięcia. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onExplosion(ExplosionEvent.Detonate e) {
        Level level = e.getLevel();
        if (level.m_5776_()) return;
        for (BlockPos pos : e.getAffectedBlocks()) record(level, pos);
    }
}
