/*
 * Shows a two-team picker from the JSON snapshot in FfaClient.teams. Init adds one button per team
 * that sends a team command with that team's id. Render draws the remaining seconds, up to eight
 * member names under each button and the number of players without a choice. Both methods read the
 * shared snapshot and skip team content while it is null, and refresh rebuilds the buttons so
 * their counts and selection marker follow a new snapshot.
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

/** GUI wyboru drużyny. */
public class TeamScreen extends Screen {
    private static final int W = 320, H = 200;
    private int left, top;

    public TeamScreen() { super(Component.m_237113_("Drużyny")); }

    public void refresh() { m_232761_(); }

    /**
     * Returning false keeps the game running while teams are chosen.
     */
    @Override public boolean m_7043_() { return false; }

    @Override
    protected void m_7856_() {
        left = (f_96543_ - W) / 2;
        top = (f_96544_ - H) / 2;
        JsonObject t = FfaClient.teams;
        if (t == null) return;
        String my = t.get("my").getAsString();
        // The player's current team gets a leading marker; any value other than red or blue leaves
        // both buttons unmarked.
        boolean redSel = my.equals("red");
        addTeamButton(left + 10, "red", "Czerwoni", t.getAsJsonArray("red").size(), redSel, ChatFormatting.RED);
        addTeamButton(left + 165, "blue", "Niebiescy", t.getAsJsonArray("blue").size(), my.equals("blue"), ChatFormatting.BLUE);
    }

    private void addTeamButton(int x, String id, String label, int count, boolean selected, ChatFormatting color) {
        // The label carries the team's member count and is coloured in the team colour.
        MutableComponent text = Component.m_237113_((selected ? "> " : "") + label + "  [" + count + "]").m_130940_(color);
        m_142416_(Button.m_253074_(text, b -> FfaClient.send("team", id))
                .m_252987_(x, top + 50, 145, 24).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        m_280273_(g);
        g.m_280509_(left, top, left + W, top + H, 0xE0101010);
        g.m_280637_(left, top, W, H, 0xFF707070);
        g.m_280137_(f_96547_, "Wybierz drużynę", left + W / 2, top + 10, 0xFFFFFF);

        JsonObject t = FfaClient.teams;
        if (t == null) {
            g.m_280137_(f_96547_, "Ładowanie...", left + W / 2, top + 40, 0xAAAAAA);
        } else {
            g.m_280137_(f_96547_, "Czas: " + t.get("sec").getAsInt() + " s",
                    left + W / 2, top + 28, 0xFFFF55);

            // Listy graczy pod buttonami (max 8 nazw, reszta jako licznik)
            drawNames(g, t.getAsJsonArray("red"), left + 14, top + 84, 0xFF5555);
            drawNames(g, t.getAsJsonArray("blue"), left + 169, top + 84, 0x5555FF);

            g.m_280137_(f_96547_, "Bez wyboru: " + t.get("none").getAsInt() + " graczy trafi do mniejszej drużyny",
                    left + W / 2, top + H - 16, 0xAAAAAA);
        }
        super.m_88315_(g, mx, my, pt);
    }

    private void drawNames(GuiGraphics g, JsonArray names, int x, int y, int color) {
        // Draws up to eight names at 12-pixel spacing. With more, a counter on the ninth line at y
        // + 96 (8 × 12) shows how many are hidden, so 11 names give "... +3".
        for (int i = 0; i < names.size() && i < 8; i++) {
            g.m_280488_(f_96547_, names.get(i).getAsString(), x, y + i * 12, color);
        }
        if (names.size() > 8) {
            g.m_280488_(f_96547_, "... +" + (names.size() - 8), x, y + 96, 0xAAAAAA);
        }
    }
}
