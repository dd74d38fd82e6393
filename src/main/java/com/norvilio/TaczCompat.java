/*
 * Hooks TACZ's ammo-hit-block event through reflection, so the mod also runs without TACZ. Each
 * hit's level and block position go to MapReset.record. If the event class or its getters are
 * absent, registration logs a warning and nothing is hooked.
 */
package com.norvilio;

import java.lang.reflect.Method;
import java.util.function.Consumer;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;

/** Integracja z TACZ przez refleksje: ZERO importow tacz.*/
public final class TaczCompat {

    private TaczCompat() {}

    @SuppressWarnings("unchecked")
    public static void register() {
        try {
            Class<?> cls = Class.forName("com.tacz.guns.api.event.server.AmmoHitBlockEvent");
            Method getLevel = cls.getMethod("getLevel");
            Method getHit = cls.getMethod("getHitResult");

            // The getter Methods are looked up once here and reused for every event. Any failure
            // inside one event is dropped, so later events are still handled.
            Consumer<Event> listener = ev -> {
                try {
                    Level level = (Level) getLevel.invoke(ev);
                    BlockHitResult hit = (BlockHitResult) getHit.invoke(ev);
                    MapReset.record(level, hit.m_82425_());
                } catch (Exception ignored) {}
            };

            // The unchecked cast lets the reflected class serve as the event type. Passing false
            // means cancelled events are not delivered.
            MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, (Class<Event>) cls, listener);
            FfaMod.LOGGER.info("[FFA] Podpieto zdarzenie TACZ AmmoHitBlockEvent (reset rozbitego szkla).");
        } catch (Throwable t) {
            FfaMod.LOGGER.warn("[FFA] Nie udalo sie podpiac TACZ AmmoHitBlockEvent, rozbite szklo nie bedzie resetowane.", t);
        }
    }
}
