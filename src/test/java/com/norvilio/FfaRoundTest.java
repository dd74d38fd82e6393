/*
 * Plays FFA rounds on map arena, where the absence of team zones makes every round FFA, with a 5 s
 * shop window and spawns at least 10 blocks apart. The ordered tests share one host. The first
 * plays a round through protection, a death, the border closing and the win, and leaves the game
 * in ENDING. The second lets that ending finish, sets a world border of its own, plays a second
 * round, and checks that the border, time, weather, rules, team, dropped entities, position and
 * HUD are back to their lobby state.
 */
package com.norvilio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.Main;
import net.minecraft.world.level.border.WorldBorder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs 11 and 16 on map "arena" (centre 300.5 300.5, border 60 -> 10 over 30 s, no team zones: always FFA). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FfaRoundTest {

    @BeforeAll
    static void setUp() {
        Host.start();
        Host.configured();
        Host.run("/ffa config shopseconds 5", "/ffa config minspawndistance 10");
    }

    static double[] pos(String name) {
        Matcher m = Pattern.compile(name + " at (\\S+) (\\S+) (\\S+) in").matcher(Host.run("inv " + name));
        assertTrue(m.find());
        return new double[]{Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)), Double.parseDouble(m.group(3))};
    }

    @Test
    @Order(1)
    void ffaRound() {
        // the shop-type vote and the shop take 100 ticks each: the round starts on tick 201
        String out = Host.run("/ffa config protectionseconds 2", "/ffa start", "tick 201");
        assertTrue(out.contains("[chat] Runda start! Graczy: 3. Ochrona 2 s. Border zamyka sie przez 30 s."), out);
        assertEquals(FfaGame.State.ROUND, FfaGame.getState());
        double[][] at = {pos("Alice"), pos("Bob"), pos("Carol")};
        for (int i = 0; i < 3; i++) {
            // spawn area: the start border less 5 blocks a side, on the floor (stone to 63)
            assertTrue(at[i][0] > 275 && at[i][0] < 326 && at[i][2] > 275 && at[i][2] < 326 && at[i][1] == 64.0);
            // Each player is checked against the next one in a cycle, so all three pairs are
            // measured once.
            double[] o = at[(i + 1) % 3];
            assertTrue(Math.hypot(at[i][0] - o[0], at[i][2] - o[2]) >= 10.0);
        }
        // The border starts at 60 and shrinks to 10 over the 30000 ms of the map's 30 s setting.
        assertTrue(Host.run("world").contains("border: centre 300.5 300.5, size 60.0 -> 10.0 (30000 ms left), damage 1.0 per block"));

        // Within the 2 s protection the hit is canceled; 40 ticks later protection ends.
        assertTrue(Host.run("hurt Bob 5 by Alice").contains("Bob: attack canceled, health 20.0"));
        assertTrue(Host.run("tick 40").contains("[chat] Koniec ochrony, walczcie!"));
        // The HUD counts three living players and the border's time left in minutes and seconds.
        assertTrue(Host.run("screen").contains("text: Żywi: 3   Border zamyka się za: 0:28"));
        // A lethal hit after protection is canceled and turns Bob into a spectator, which drops
        // the living count to 2.
        out = Host.run("hurt Bob 50 by Alice", "inv Bob", "tick 20", "screen");
        assertTrue(out.contains("Bob died, but the death was canceled"));
        assertTrue(out.contains(", spectator, health 20.0/20.0"));
        assertTrue(out.contains("text: Żywi: 2   Border zamyka się za: 0:27"), out);

        // 540 more ticks take the round past its 30 s of shrinking, after which every living
        // player glows.
        out = Host.run("tick 540", "inv Alice");
        assertTrue(out.contains("[chat] Border sie zamknal! Wszyscy zywi swieca (glowing), do konca rundy."));
        assertTrue(out.contains("effects: minecraft:glowing"), out);
        out = Host.run("hurt Carol 50 by Alice", "tick");
        // Carol's death leaves Alice as the only living player, and one tick later she wins with 2
        // kills.
        assertTrue(out.contains("[chat] Wygrywa: Alice!\n[chat] Alice: zabojstwa 2"), out);
        assertEquals(FfaGame.State.ENDING, FfaGame.getState());
    }

    @Test
    @Order(2)
    void roundEnd() {
        Host.run("tick 101"); // the first round's ending
        WorldBorder wb = Main.server().m_129783_().m_6857_();
        // a border of the world's own, which the round must give back
        wb.m_61949_(5, 7);
        wb.m_61917_(1000);
        // With protection 0 the round follows the 101-tick vote; Bob buys an AK-47 in the shop
        // window, and 100 ticks start the round.
        Host.run("/ffa config protectionseconds 0", "/ffa start", "tick 101", "send Bob buy ak47", "tick 100");
        // Bob drops the gun he bought; the arrow that kills Alice stays in the world
        String out = Host.run("hurt Bob 50 by Carol", "hurt Alice 50 by Carol arrow", "world");
        assertTrue(out.contains("item tacz:modern_kinetic_gun x1") && out.contains("arrow of Carol"), out);

        out = Host.run("tick 101");
        // the arrow's kill is credited to its owner: 10 for the win + 2 kills x 2
        assertTrue(out.contains("[Carol] +14 zlota (wygrana 10 + 2 zabojstw x 2) Saldo: 14"), out);
        // Bob died and gets no payout.
        assertFalse(out.contains("[Bob] +"));
        assertTrue(out.contains("[chat] Powrot na spawn. Kolejna runda za 120 s."));
        assertEquals(FfaGame.State.LOBBY, FfaGame.getState());

        String w = Host.run("world");
        // After the round the day time is 6000 and the weather clear, with the daylight and
        // weather cycles on again.
        assertTrue(w.contains("day time 6000, weather clear"));
        // The border is the one set before the round, not the map's shrinking border.
        assertTrue(w.contains("border: centre 5.0 7.0, size 1000.0, damage 0.2 per block, safe zone 5.0, warning 5 blocks"), w);
        assertTrue(w.contains("rules: doDaylightCycle=true, doWeatherCycle=true"));
        assertTrue(w.contains("name tags never, friendly fire true, sees invisible mates true): no members"));
        // The dropped gun and the arrow have been removed.
        assertFalse(w.contains("item ") || w.contains("arrow of"));
        String bob = Host.run("inv Bob");
        // Bob is back at the spawn Alice set at 0 64 0, in adventure mode, with no team and an
        // empty HUD.
        assertTrue(bob.contains("Bob at 0.5 64.0 0.5 in minecraft:overworld, adventure"), bob);
        assertTrue(bob.contains("team: none"));
        assertTrue(Host.run("screen").contains("[hud] nothing"));
    }
}
