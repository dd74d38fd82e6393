/*
 * Shows a class-choice box with one button per kit from FfaClient.classes, two per row, plus a
 * countdown and hover descriptions. m_7856_ builds the buttons and the kits list. m_88315_ reads
 * that list by the same index and repeats the same grid arithmetic, so the two must stay in step.
 * Clicking a button sends the kit id back through FfaClient.send("class", id).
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

/** Ekran wyboru klasy z odliczaniem (bez wyboru = losowa klasa). */
public class ClassScreen extends Screen {
    private static final int W = 340, H = 190;
    private int l, t;
    private final List<JsonObject> kits = new ArrayList<>();

    public ClassScreen() { super(Component.m_237113_("Klasa")); }

    @Override public boolean m_7043_() { return false; }

    @Override
    protected void m_7856_() {
        l = (f_96543_ - W) / 2;
        t = (f_96544_ - H) / 2;
        // Clearing first keeps kits matched to the buttons added below when this runs again; with
        // no classes data yet, no buttons are made.
        kits.clear();
        JsonObject c = FfaClient.classes;
        if (c == null) return;
        JsonArray arr = c.getAsJsonArray("kits");
        int i = 0;
        for (JsonElement e : arr) {
            JsonObject k = e.getAsJsonObject();
            kits.add(k);
            String id = k.get("id").getAsString();
            // Two columns, 165 px apart, with rows 34 px apart: index 3 gives col 1, row 1, so its
            // 155 by 30 button sits at l+175, t+82.
            int col = i % 2, row = i / 2;
            // The six leading spaces leave room for the kit icon that m_88315_ draws at the
            // button's left edge.
            m_142416_(Button.m_253074_(Component.m_237113_("      " + k.get("name").getAsString()),
                    b -> FfaClient.send("class", id)).m_252987_(l + 10 + col * 165, t + 48 + row * 34, 155, 30).m_253136_());
            i++;
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        m_280273_(g);
        g.m_280509_(l, t, l + W, t + H, 0xE0101810);
        g.m_280637_(l, t, W, H, 0xFF707070);
        g.m_280137_(f_96547_, "Wybierz klasę", l + W / 2, t + 10, 0xFFFFFF);
        JsonObject c = FfaClient.classes;
        if (c != null) {
            // Whole seconds since the packet arrived, rounded down: sec 30 received 12.9 s ago
            // gives elapsed 12 and left 18; left never drops below 0.
            long elapsed = (System.currentTimeMillis() - FfaClient.classesTime) / 1000;
            int left = (int) Math.max(0, c.get("sec").getAsInt() - elapsed);
            g.m_280137_(f_96547_, "Czas: " + left + " s (bez wyboru dostaniesz losową klasę)",
                    l + W / 2, t + 28, 0xFFFF55);
            for (int i = 0; i < kits.size(); i++) {
                int col = i % 2, row = i / 2;
                // Each icon sits 6 px right and 7 px below its button's corner, inside the padded
                // label.
                g.m_280480_(FfaClient.icon(kits.get(i).get("give").getAsString()),
                        l + 16 + col * 165, t + 55 + row * 34);
            }
        }
        // Tooltips are drawn after super.m_88315_ so they appear over the buttons.
        super.m_88315_(g, mx, my, pt);
        for (int i = 0; i < kits.size(); i++) {
            int col = i % 2, row = i / 2;
            int x = l + 10 + col * 165, y = t + 48 + row * 34;
            String desc = kits.get(i).get("desc").getAsString();
            // Uses the same rectangle as the button; a kit with an empty desc shows no tooltip,
            // and any other is wrapped to 220 px.
            if (mx >= x && mx < x + 155 && my >= y && my < y + 30 && !desc.isEmpty()) {
                g.m_280245_(f_96547_, f_96547_.m_92923_(Component.m_237113_(desc), 220), mx, my);
            }
        }
    }
}
