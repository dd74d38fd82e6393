/*
 * Draws a fixed 360×230 panel with three tabs filled from JSON held in FfaClient: voting, ranking
 * and wallet. m_7856_ adds the three tab buttons and, on the voting tab once panel data exists,
 * vote buttons for map, mode, weather and time plus a skip button, each sending a "vote" message.
 * m_88315_ draws the frame and the current tab's text every frame, reading FfaClient data live.
 * The tab index is the only state kept between rebuilds, and choosing the ranking tab also sends a
 * "ranking" message before rebuilding.
 */
package com.norvilio.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class PanelScreen extends Screen {
    private static final int W = 360, H = 230;
    private int tab = 0; // 0 głosowanie, 1 ranking, 2 portfel
    /**
     * Top-left corner of the centered panel, recomputed on each build; drawing reads them, so it
     * relies on a build having run first.
     */
    private int left, top;

    public PanelScreen() { super(Component.m_237113_("FFA")); }

    /**
     * Button labels and vote counts are fixed when the buttons are built, so they change only when
     * this re-runs the build; the drawn text reads FfaClient every frame and needs no rebuild.
     */
    public void refresh() { m_232761_(); }

    @Override public boolean m_7043_() { return false; }

    @Override
    protected void m_7856_() {
        // Centers the panel: in a 400-pixel-wide window, left = (400 - 360) / 2 = 20.
        left = (this.f_96543_ - W) / 2; top = (this.f_96544_ - H) / 2;
        String[] tn = {"Głosowanie", "Ranking", "Portfel"};
        // Tab buttons are 86 wide on a 90 step, leaving a 4-pixel gap: x = left+8, left+98,
        // left+188.
        for (int i = 0; i < 3; i++) {
            final int idx = i;
            // idx copies i because the lambda needs an effectively final value; a click stores the
            // tab, sends "ranking" for tab 1, then rebuilds so vote buttons appear or vanish and
            // the disabled tab moves.
            Button b = Button.m_253074_(Component.m_237113_(tn[i]), btn -> {
                tab = idx;
                if (idx == 1) FfaClient.send("ranking", "");
                m_232761_();
            }).m_252987_(left + 8 + i * 90, top + 8, 86, 18).m_253136_();
            // Only the current tab's button gets false, marking it as the selected tab.
            b.f_93623_ = tab != i;
            m_142416_(b);
        }
        // Vote buttons exist only on tab 0 and only after panel data arrives; until then the draw
        // pass shows a loading text.
        if (tab == 0 && FfaClient.panel != null) buildVote(FfaClient.panel);
    }

    /**
     * The player's own choice gets a "> " prefix and green color; a click sends action, such as
     * "map:ID", as a "vote" message, and active false leaves the button visible but not pressable.
     */
    private void voteButton(int x, int y, int w, String label, int votes, boolean mine, boolean active, String action) {
        MutableComponent c = Component.m_237113_((mine ? "> " : "") + label + "  [" + votes + "]");
        if (mine) c = c.m_130940_(ChatFormatting.GREEN);
        Button b = Button.m_253074_(c, btn -> FfaClient.send("vote", action))
                .m_252987_(x, y, w, 18).m_253136_();
        b.f_93623_ = active;
        m_142416_(b);
    }

    private void buildVote(JsonObject p) {
        JsonObject my = p.getAsJsonObject("my");
        // In duel mode the map, weather and time buttons are built disabled; mode buttons instead
        // follow each mode's own "on" flag.
        boolean duel = "duel".equals(my.get("mode").getAsString());
        // Mapy
        JsonArray maps = p.getAsJsonArray("maps");
        // n is at least 1 so the width formula never divides by zero on an empty list; W-16 is
        // split among n buttons with 4-pixel gaps, so 3 maps give (344 - 8) / 3 = 112.
        int n = Math.max(1, maps.size());
        int bw = (W - 16 - (n - 1) * 4) / n;
        for (int i = 0; i < maps.size(); i++) {
            JsonObject m = maps.get(i).getAsJsonObject();
            String id = m.get("id").getAsString();
            voteButton(left + 8 + i * (bw + 4), top + 58, bw,
                    id + " (" + m.get("size").getAsInt() + ")", m.get("votes").getAsInt(),
                    my.get("map").getAsString().equals(id), !duel, "map:" + id);
        }
        // Tryby
        JsonArray modes = p.getAsJsonArray("modes");
        int mn = Math.max(1, modes.size());
        // Same split for modes: 4 modes give (344 - 12) / 4 = 83.
        int mw = (W - 16 - (mn - 1) * 4) / mn;
        for (int i = 0; i < modes.size(); i++) {
            JsonObject md = modes.get(i).getAsJsonObject();
            String id = md.get("id").getAsString();
            voteButton(left + 8 + i * (mw + 4), top + 96, mw, md.get("name").getAsString(),
                    md.get("votes").getAsInt(), my.get("mode").getAsString().equals(id),
                    md.get("on").getAsBoolean(), "mode:" + id);
        }
        // Pogoda
        JsonObject wt = p.getAsJsonObject("weather");
        String[][] ww = {{"clear", "Słonecznie"}, {"rain", "Deszcz"}, {"thunder", "Burza"}};
        // 112 is the three-way split of the row, so three buttons plus two gaps fill exactly 344
        // pixels.
        int ww2 = 112;
        for (int i = 0; i < 3; i++) {
            voteButton(left + 8 + i * (ww2 + 4), top + 134, ww2, ww[i][1],
                    wt.get(ww[i][0]).getAsInt(), my.get("weather").getAsString().equals(ww[i][0]),
                    !duel, "weather:" + ww[i][0]);
        }
        // Pora dnia
        JsonObject tm = p.getAsJsonObject("time");
        String[][] tt = {{"day", "Dzień"}, {"night", "Noc"}};
        // Two buttons of (344 - 4) / 2 = 170 each.
        int tw2 = (W - 16 - 4) / 2;
        for (int i = 0; i < 2; i++) {
            voteButton(left + 8 + i * (tw2 + 4), top + 172, tw2, tt[i][1],
                    tm.get(tt[i][0]).getAsInt(), my.get("time").getAsString().equals(tt[i][0]),
                    !duel, "time:" + tt[i][0]);
        }
        // SKIP
        boolean mySkip = my.get("skip").getAsBoolean();
        // Shows the current skip count over the needed count; the click sends "skip:1" whether or
        // not this player already skipped.
        MutableComponent sc = Component.m_237113_((mySkip ? "> " : "") + "SKIP  [" + p.get("skip").getAsInt() + "/" + p.get("need").getAsInt() + "]");
        if (mySkip) sc = sc.m_130940_(ChatFormatting.GREEN);
        m_142416_(Button.m_253074_(sc, btn -> FfaClient.send("vote", "skip:1"))
                .m_252987_(left + 8, top + 202, W - 16, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        this.m_280273_(g);
        g.m_280509_(left, top, left + W, top + H, 0xE0101010);
        g.m_280637_(left, top, W, H, 0xFF707070);
        JsonObject p = FfaClient.panel;
        if (tab == 0) {
            if (p == null) { g.m_280488_(this.f_96547_, "Ładowanie...", left + 10, top + 40, 0xAAAAAA); }
            else {
                // A negative sec means the countdown has not started, so the header shows players
                // over the minimum instead of a start time.
                int sec = p.get("sec").getAsInt();
                String head = sec < 0
                        ? "Oczekiwanie na graczy: " + p.get("players").getAsInt() + "/" + p.get("min").getAsInt()
                        : "Start za " + FfaClient.fmt(sec);
                g.m_280137_(this.f_96547_, head, left + W / 2, top + 32, 0xFFFF55);
                boolean duel = "duel".equals(p.getAsJsonObject("my").get("mode").getAsString());
                // Duel greys the map, weather and time labels to match their disabled buttons.
                int c = duel ? 0x666666 : 0xCCCCCC;
                // Section labels sit 12 pixels above the rows built in buildVote (46/58, 84/96,
                // 122/134, 160/172), so moving a row means moving both.
                g.m_280488_(this.f_96547_, duel ? "Mapa (1v1: areny, narzucona)" : "Mapa", left + 8, top + 46, c);
                g.m_280488_(this.f_96547_, "Tryb  (TFT: drużyny, TDM: 20 killi, DM: 15 killi, 1v1)", left + 8, top + 84, 0xCCCCCC);
                g.m_280488_(this.f_96547_, duel ? "Pogoda (1v1: słonecznie)" : "Pogoda", left + 8, top + 122, c);
                g.m_280488_(this.f_96547_, duel ? "Pora dnia (1v1: dzień)" : "Pora dnia", left + 8, top + 160, c);
            }
        } else if (tab == 1) {
            drawRanking(g);
        } else {
            drawWallet(g, p);
        }
        // Called last so the buttons are drawn over the panel background and text.
        super.m_88315_(g, mx, my, pt);
    }

    private void drawRanking(GuiGraphics g) {
        // Ranking data is separate from panel data and stays null until it arrives; the ranking
        // tab click sends the request for it.
        JsonObject r = FfaClient.ranking;
        if (r == null) { g.m_280488_(this.f_96547_, "Ładowanie...", left + 10, top + 40, 0xAAAAAA); return; }
        g.m_280488_(this.f_96547_, "Wygrane", left + 12, top + 36, 0xFFAA00);
        g.m_280488_(this.f_96547_, "Zabójstwa", left + 190, top + 36, 0xFFAA00);
        drawList(g, r.getAsJsonArray("wins"), left + 12, top + 50);
        drawList(g, r.getAsJsonArray("kills"), left + 190, top + 50);
        g.m_280488_(this.f_96547_, "Ty: wygrane " + r.get("meW").getAsInt() + ", zabójstwa " + r.get("meK").getAsInt(),
                left + 12, top + H - 18, 0x55FF55);
    }

    /**
     * Rows are 14 pixels apart and numbered from 1; an empty array shows a placeholder instead.
     */
    private void drawList(GuiGraphics g, JsonArray arr, int x, int y) {
        for (int i = 0; i < arr.size(); i++) {
            JsonObject o = arr.get(i).getAsJsonObject();
            g.m_280488_(this.f_96547_, (i + 1) + ". " + o.get("n").getAsString() + "  -  " + o.get("v").getAsInt(),
                    x, y + i * 14, 0xFFFFFF);
        }
        if (arr.size() == 0) g.m_280488_(this.f_96547_, "Brak danych", x, y, 0x888888);
    }

    /**
     * Wallet values come from the same panel object as voting, so they need no separate request;
     * the payout line appears only when lastPayout is non-empty.
     */
    private void drawWallet(GuiGraphics g, JsonObject p) {
        if (p == null) { g.m_280488_(this.f_96547_, "Ładowanie...", left + 10, top + 40, 0xAAAAAA); return; }
        g.m_280488_(this.f_96547_, "Złoto: " + p.get("gold").getAsInt(), left + 14, top + 44, 0xFFD700);
        g.m_280488_(this.f_96547_, "Wygrane: " + p.get("wins").getAsInt(), left + 14, top + 62, 0xFFFFFF);
        g.m_280488_(this.f_96547_, "Zabójstwa: " + p.get("kills").getAsInt(), left + 14, top + 76, 0xFFFFFF);
        if (!FfaClient.lastPayout.isEmpty())
            g.m_280488_(this.f_96547_, "Ostatnia runda: " + FfaClient.lastPayout, left + 14, top + 100, 0x55FF55);
        g.m_280488_(this.f_96547_, "Za złoto kupisz specjalne rzeczy w sklepie przed rundą.", left + 14, top + 130, 0xAAAAAA);
    }
}
