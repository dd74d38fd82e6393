/*
 * Shows a centered box of shop options from FfaClient.stype, one full-width button per option that
 * sends an "stype" message with the option id. The build sizes the box from the option count and
 * keeps the buttons in a list. Each draw relabels them with name, vote count and a "> " mark on
 * the player's choice, and shows a countdown derived from stypeTime.
 */
package com.norvilio.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ShopTypeScreen extends Screen {
    private static final int W = 320;
    private int left, top, h;
    /**
     * Kept in the order of the options array, so drawing can pair button i with option i.
     */
    private final List<Button> buttons = new ArrayList<>();

    public ShopTypeScreen() { super(Component.m_237113_("Sklep")); }

    @Override public boolean m_7043_() { return false; }

    @Override
    protected void m_7856_() {
        buttons.clear();
        JsonObject st = FfaClient.stype;
        JsonArray opts = st == null ? new JsonArray() : st.getAsJsonArray("options");
        // Height grows by 34 per option: 3 options give h = 76 + 102 = 178.
        h = 76 + opts.size() * 34;
        left = (this.f_96543_ - W) / 2; top = (this.f_96544_ - h) / 2;
        int i = 0;
        for (JsonElement e : opts) {
            String id = e.getAsJsonObject().get("id").getAsString();
            // The first label is the raw id; every draw replaces it with the option's name and
            // votes.
            Button b = Button.m_253074_(Component.m_237113_(id), btn -> FfaClient.send("stype", id))
                    .m_252987_(left + 20, top + 46 + i * 34, W - 40, 28).m_253136_();
            m_142416_(b);
            buttons.add(b);
            i++;
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        this.m_280273_(g);
        g.m_280509_(left, top, left + W, top + h, 0xE0101010);
        g.m_280637_(left, top, W, h, 0xFF707070);
        g.m_280137_(this.f_96547_, "Wybierz sklep na tę rundę", left + W / 2, top + 10, 0xFFFFFF);
        JsonObject st = FfaClient.stype;
        if (st != null) {
            // Whole seconds since stypeTime are subtracted from sec and clamped at 0: sec 30
            // received 12.5 s ago gives elapsed 12 and shows 18.
            long elapsed = (System.currentTimeMillis() - FfaClient.stypeTime) / 1000;
            int secs = (int) Math.max(0, st.get("sec").getAsInt() - elapsed);
            g.m_280137_(this.f_96547_, "Czas: " + secs + " s (bez głosów: normalny)", left + W / 2, top + 26, 0xFFFF55);
            String my2 = st.get("my").getAsString();
            JsonArray opts = st.getAsJsonArray("options");
            // Bounded by both sizes, so a newer stype with more options than built buttons does
            // not index past the list.
            for (int i = 0; i < buttons.size() && i < opts.size(); i++) {
                JsonObject o = opts.get(i).getAsJsonObject();
                boolean mine = o.get("id").getAsString().equals(my2);
                buttons.get(i).m_93666_(Component.m_237113_(
                        (mine ? "> " : "") + o.get("name").getAsString() + "  [" + o.get("votes").getAsInt() + "]"));
            }
        }
        super.m_88315_(g, mx, my, pt);
    }
}
