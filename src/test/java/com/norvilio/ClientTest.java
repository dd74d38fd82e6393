/*
 * Drives the client panel and HUD through the host's key, click and screen commands. setUp builds
 * on Host.configured: it gives map arena red and blue team spawn boxes and two DM spawns, shortens
 * the shop and team-select windows to 5 s, removes spawn protection and gives Alice the 7 gold the
 * wallet tab later shows. The ordered tests share one host. The first only opens screens in the
 * lobby. The second runs four modes in turn, stopping each before the next, and reads the HUD text
 * along with the team and glow the other players show.
 */
package com.norvilio;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientTest {
    @BeforeAll
    static void setUp() {
        Host.start();
        Host.configured();
        // Each dmspawn takes Alice's current position, so she is teleported before each one.
        Host.run("/ffa map teamspawn arena red 280 64 280 290 64 320",
                "/ffa map teamspawn arena blue 310 64 280 320 64 320",
                "tp Alice 290 64 290", "as Alice /ffa map dmspawn arena 1",
                "tp Alice 310 70 310", "as Alice /ffa map dmspawn arena 2",
                "/ffa config shopseconds 5", "/ffa config teamselectseconds 5",
                "/ffa config protectionseconds 0", "/ffa givegold Alice 7");
    }

    private static void has(String out, String... texts) {
        // The first missing text fails the test, and the message names that text.
        for (String t : texts) assertTrue(out.contains(t), "missing: " + t);
    }

    /** Bob and Carol vote for the mode, the admin starts, and N ticks run. */
    private static String start(String mode, int ticks) {
        // The tick count is picked per mode so the round has reached the state the caller reads
        // next; the output of all four lines comes back as one string.
        return Host.run("send Bob vote mode:" + mode, "send Carol vote mode:" + mode, "/ffa start", "tick " + ticks);
    }

    @Test
    @Order(1)
    void keyOpensThePanelWithItsTabs() {
        // A tick between the key and screen lets the opened screen appear; the open tab's button
        // is listed as inactive, as the Ranking and Portfel clicks below show.
        String out = Host.run("key", "tick 1", "screen");
        has(out, "[screen] open PanelScreen", "button (inactive): Głosowanie", "button: TFT  [0]",
                "button: DM  [0]", "button (inactive): 1v1  [0]",
                "button: SKIP  [0/2]");
        has(Host.run("click Ranking", "tick 1", "screen"), "button (inactive): Ranking",
                "text: Ty: wygrane 0, zabójstwa 0");
        has(Host.run("click Portfel", "screen"), "button (inactive): Portfel", "text: Złoto: 7");
        // P does nothing while a screen is open.
        assertFalse(Host.run("key", "tick 1").contains("[screen] open"));
    }

    @Test
    @Order(2)
    void hudLayoutsMenuAndAllyGlowByMode() {
        // A tdm vote starts the mode announced as TFT, and it opens a 5 s team choice in
        // TeamScreen.
        String out = start("tdm", 101);
        has(out, "[chat] Tryb: TFT, mapa: arena. Wybierz druzyne (5 s).", "[screen] open TeamScreen");
        // Alice's menu command during the team choice opens TeamScreen again.
        has(Host.run("as Alice /ffa team red", "as Bob /ffa team red", "as Carol /ffa team blue",
                "as Alice /ffa menu"), "[screen] open TeamScreen");
        // Bob shares Alice's red team and glows for her, while blue Carol does not; pressing the
        // key here gives a bar message instead of the panel.
        out = Host.run("tick 220", "screen", "see", "key", "tick 1");
        has(out, "text: Czerwoni: 2  Niebiescy: 1   Border zamyka się za: 0:29",
                "[see] Bob: team ffa_red, glowing, no equipment", "[see] Carol: team ffa_blue, no equipment",
                "[Alice bar] Panel jest dostepny na spawnie i w sklepie.");
        Host.run("/ffa stop");

        // Each mode shows its own HUD line: team kills against 20 for ftw, time left and kill
        // counts for dm, living players for ffa, where Bob sits in team ffa_hidden.
        has(start("ftw", 321) + Host.run("screen"), "text: Czerwoni 0/20  Niebiescy 0/20   Czas: 14:54");
        Host.run("/ffa stop");
        has(start("dm", 121) + Host.run("screen"), "text: DM Pozostalo 7:59", "text: Twoje: 0/15  Lider: -");
        Host.run("/ffa stop");
        out = start("ffa", 221) + Host.run("screen", "see");
        has(out, "text: Żywi: 3   Border zamyka się za: 0:29", "[see] Bob: team ffa_hidden, no equipment");
        Host.run("/ffa stop");
    }
}
