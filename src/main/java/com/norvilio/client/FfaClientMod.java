/*
 * Registers FfaClient.OPEN and a HUD overlay drawn above all others, which reads FfaClient.hud
 * each time it draws.
 */
package com.norvilio.client;

import com.google.gson.JsonObject;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Rejestracja overlayu i klawisza otwierania panela. */
@Mod.EventBusSubscriber(modid = "ffa", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class FfaClientMod {

    private FfaClientMod() {}

    @SubscribeEvent
    public static void onKeys(RegisterKeyMappingsEvent e) {
        e.register(FfaClient.OPEN);
    }

    @SubscribeEvent
    public static void onOverlays(RegisterGuiOverlaysEvent e) {
        e.registerAboveAll("ffa_hud", (gui, g, partialTick, w, h) -> {
            JsonObject hud = FfaClient.hud;
            // Draws nothing when there is no hud packet, when the packet is older than 3000 ms, or
            // when alive is negative.
            if (hud == null || System.currentTimeMillis() - FfaClient.hudTime > 3000) return;
            int alive = hud.get("alive").getAsInt();
            if (alive < 0) return;
            // Three layouts, chosen by which keys are present. l1 and l2 give two free lines at y
            // 6 and y 18; limit gives the red and blue scores against it plus fmt(time); anything
            // else gives the border line.
            if (hud.has("l1")) {
                g.m_280137_(gui.m_93082_(), hud.get("l1").getAsString(), w / 2, 6, 0xFFFFFF);
                g.m_280137_(gui.m_93082_(), hud.get("l2").getAsString(), w / 2, 18, 0xFFFFFF);
            } else if (hud.has("limit")) {
                g.m_280137_(gui.m_93082_(),
                        "§cCzerwoni " + hud.get("rk").getAsInt() + "/" + hud.get("limit").getAsInt()
                                + "  §9Niebiescy " + hud.get("bk").getAsInt() + "/" + hud.get("limit").getAsInt()
                                + "§f   Czas: " + FfaClient.fmt(hud.get("time").getAsInt()),
                        w / 2, 6, 0xFFFFFF);
            } else {
                int border = hud.get("border").getAsInt();
                // A border of 75 shows 1:15; any negative value shows the closed text.
                String borderText = border >= 0 ? "   Border zamyka się za: " + FfaClient.fmt(border) : "   Border zamknięty";
                // Team counts replace the alive count only when red is present and at least 0; the
                // § codes switch the text to red, blue and white.
                String text = hud.has("red") && hud.get("red").getAsInt() >= 0
                        ? "§cCzerwoni: " + hud.get("red").getAsInt() + "  §9Niebiescy: " + hud.get("blue").getAsInt() + "§f" + borderText
                        : "Żywi: " + alive + borderText;
                g.m_280137_(gui.m_93082_(), text, w / 2, 6, 0xFFFFFF);
            }
        });
    }
}
