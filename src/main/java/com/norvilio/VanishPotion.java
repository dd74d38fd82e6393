/*
 * Tracks two deadlines per player UUID, both in server ticks: a buff deadline set when a potion
 * tagged FfaVanish is drunk, and a vanish deadline set when the first damage lands during that
 * buff. That first damage removes the buff, applies a 100-tick effect and notifies clients through
 * FfaNet.vanish. clear() empties both maps, or only one player's entries.
 */
package com.norvilio;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Efekt mikstury znikania: buff 60 s, pierwsze obrazenia = chowanie
 *  przez 5 s, jednorazowo. Po zejsciu buffa ochrona przepada. Wysylka
 *  do klientow schowana jest w FfaNet.vanish. */
@Mod.EventBusSubscriber(modid = "ffa")
public final class VanishPotion {

    public static final int BUFF_TICKS = 1200;   // 60 s
    public static final int VANISH_TICKS = 100;  // 5 s

    private static final Map<UUID, Integer> BUFF_UNTIL = new HashMap<>();
    private static final Map<UUID, Integer> VANISHED_UNTIL = new HashMap<>();

    private VanishPotion() {}

    public static void clear() {
        BUFF_UNTIL.clear();
        VANISHED_UNTIL.clear();
    }

    public static void clear(UUID id) {
        BUFF_UNTIL.remove(id);
        VANISHED_UNTIL.remove(id);
    }

    @SubscribeEvent
    public static void onDrink(LivingEntityUseItemEvent.Finish e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        ItemStack st = e.getItem();
        if (st.m_41783_() == null || !st.m_41783_().m_128471_("FfaVanish")) return;
        // The deadline is the current server tick plus BUFF_TICKS; for example, drinking at tick
        // 5000 gives a buff until tick 6200. Drinking again restarts it.
        BUFF_UNTIL.put(p.m_20148_(), p.f_8924_.m_129921_() + BUFF_TICKS);
        p.m_240418_(Component.m_237113_(
                "\u00A77Mikstura znikania: przez 60 s pierwsze obrazenia ukryja Cie na 5 s (jednorazowo)."), true);
    }

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p) || e.getAmount() <= 0) return;
        int now = p.f_8924_.m_129921_();
        Integer until = BUFF_UNTIL.get(p.m_20148_());
        if (until == null) return;
        // Expired buffs are removed lazily here, on the first damage after the deadline.
        if (now >= until) { BUFF_UNTIL.remove(p.m_20148_()); return; }
        Integer v = VANISHED_UNTIL.get(p.m_20148_());
        // A buff drunk while the player is still vanished is not used up by hits during that
        // vanish.
        if (v != null && now < v) return;
        VANISHED_UNTIL.put(p.m_20148_(), now + VANISH_TICKS);
        // Removing the buff here makes the effect single-use. The triggering hit's damage is left
        // unchanged.
        BUFF_UNTIL.remove(p.m_20148_()); // jednorazowo
        p.m_7292_(new MobEffectInstance(
                MobEffects.f_19609_,
                VANISH_TICKS, 0, false, false, false));
        FfaNet.vanish(p, VANISH_TICKS);
    }
}
