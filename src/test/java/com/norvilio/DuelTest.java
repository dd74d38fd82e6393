/*
 * Runs 1v1 tournaments on two arenas, a1 and a2, each with spawns a and b, plus a waiting platform
 * and short round, break, countdown and class times. In the first test four players split into two
 * pairs read from chat. The duels end by time-out and by walkover, the resulting tie at one win is
 * settled by a playoff on a2, and gold is paid. The player listed second in the other pair leaves
 * during that test, and the static fields x and y carry the two remaining names into the second
 * test, a three-round tournament where one player sits out each round.
 */
package com.norvilio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DuelTest {
    /** The two players besides Alice still online after the first test. */
    private static String x, y;

    @BeforeAll
    static void setUp() {
        Host.start();
        Host.configured();
        // Each arena spawn takes Alice's position, so she is teleported inside that arena's box
        // before every spawn command.
        Host.run("join Dave", "/ffa duel arena add a1 100 60 100 120 70 120",
                "tp Alice 102 64 110", "as Alice /ffa duel arena spawn a1 a",
                "tp Alice 118 64 110", "as Alice /ffa duel arena spawn a1 b",
                "/ffa duel arena add a2 200 60 100 220 70 120",
                "tp Alice 202 64 110", "as Alice /ffa duel arena spawn a2 a",
                "tp Alice 218 64 110", "as Alice /ffa duel arena spawn a2 b",
                "/ffa duel platform -10 63 -10 10 63 10", "/ffa config duelrounds 1",
                "/ffa config dueltime 10", "/ffa config duelbreak 1",
                "/ffa config duelcountdown 1", "/ffa config duelclassseconds 2");
    }

    /** The pairs announced in out: arena -> its two players. */
    private static Map<String, List<String>> pairs(String out) {
        Map<String, List<String>> m = new LinkedHashMap<>();
        // Arena and player names are matched as word characters; if an arena is announced again
        // later, its new pair replaces the earlier one in the map.
        Matcher r = Pattern.compile("Arena (\\w+): (\\w+) vs (\\w+)").matcher(out);
        while (r.find()) m.put(r.group(1), List.of(r.group(2), r.group(3)));
        return m;
    }

    private static String sitter(String out) {
        // Finds the first player announced as waiting on the platform, the one with no duel this
        // round; the test fails if none is announced.
        Matcher r = Pattern.compile("Czeka na platformie: (\\w+)\n").matcher(out);
        assertTrue(r.find(), out);
        return r.group(1);
    }

    private static void has(String out, String... texts) {
        for (String t : texts) assertTrue(out.contains(t), "missing: " + t);
    }

    @Test
    @Order(1)
    void pairsFightTimeoutWalkoverPlayoffAndChampion() {
        String out = Host.run("send Bob vote mode:duel", "send Carol vote mode:duel",
                "send Dave vote mode:duel", "/ffa start", "tick 121");
        has(out, "[chat] Tryb 1v1! Graczy: 4, rund: 1.", "[chat] === Runda 1/1 ===");
        Map<String, List<String>> p = pairs(out);
        // Pairing is not fixed, so the test finds Alice's arena, names her opponent x, and takes y
        // and z from the other pair in listed order.
        String mine = p.get("a1").contains("Alice") ? "a1" : "a2", other = mine.equals("a1") ? "a2" : "a1";
        x = p.get(mine).get(p.get(mine).get(0).equals("Alice") ? 1 : 0);
        y = p.get(other).get(0);
        String z = p.get(other).get(1);
        String screen = Host.run("screen");
        has(screen, "[screen] ClassScreen \"Klasa\"", "button:       Szturmowiec",
                "text: Alice 0 : 0 " + x + "   Wybor klasy: 2 s");
        assertFalse(screen.contains("Rakietnik"), "an RPG kit offered in 1v1");

        // Every player picks the same class, and once all have picked, 21 ticks bring the fight
        // start.
        out = Host.run("click Szturmowiec", "send " + x + " class kit_szturmowiec",
                "send " + y + " class kit_szturmowiec", "send " + z + " class kit_szturmowiec", "tick 21");
        has(out, "[Alice bar] Klasa: Szturmowiec", "[" + x + " bar] Klasa: Szturmowiec", "[Alice bar] WALKA!");
        has(Host.run("inv Alice"), "chest: minecraft:iron_chestplate", "GunId:\"tacz:ak47\"");

        // A player of the other duel cannot hit x.
        out = Host.run("hurt " + x + " 5 by " + y, "hurt " + x + " 5 by Alice", "leave " + z, "tick 200");
        // Alice's 5 damage lands. z leaving gives y a walkover. After 200 ticks, or 10 s, the time
        // limit gives Alice her duel on health, leaving her tied with y at one win.
        has(out, x + ": attack canceled, health 20.0", x + ": health 20.0 -> 15.0",
                "[chat] [" + other + "] " + y + " wygrywa z " + z + " (przeciwnik wyszedl, walkower)",
                "[chat] [" + mine + "] Alice wygrywa z " + x + " (czas minal, wiecej HP)",
                "[chat] === Remis na 1. miejscu (1 wygranych): Alice, " + y + ". Dogrywka! ===");

        out = Host.run("tick 21");
        has(out, "[chat] === DOGRYWKA (runda 1) ===");
        // The playoff is fought on the last arena of the list.
        assertEquals(Set.of("Alice", y), Set.copyOf(pairs(out).get("a2")));
        // Both pick a class, the fight starts after 21 ticks, the 100-damage hit is a kill whose
        // death is canceled, and 101 ticks finish the tournament.
        out = Host.run("click Szturmowiec", "send " + y + " class kit_szturmowiec", "tick 21",
                "hurt " + y + " 100 by Alice", "tick 101");
        // The champion gets 5 plus 2 duel wins at 2 each, making 9; y gets 2 for one win.
        has(out, y + " died, but the death was canceled",
                "[chat] [a2] Alice wygrywa z " + y + " (zabojstwo)", "[chat] Mistrz: Alice!",
                "[Alice] +9 zlota (mistrz 5 + 2 wygranych pojedynkow x 2) Saldo: 9",
                "[" + y + "] +2 zlota (1 wygranych pojedynkow x 2) Saldo: 2");
        // After the payout the game is back in LOBBY, so the next test can start without a stop.
        assertEquals(FfaGame.State.LOBBY, FfaGame.getState());
    }

    @Test
    @Order(2)
    void onlyTheTwoDuelistsHurtEachOtherInTheFightAndSitOutsRotate() {
        // With duelrounds 3 the three remaining players vote, and the first round announces one
        // pair and one player waiting.
        String out = Host.run("/ffa config duelrounds 3", "send " + x + " vote mode:duel",
                "send " + y + " vote mode:duel", "/ffa start", "tick 121");
        List<String> sat = new ArrayList<>(List.of(sitter(out)));
        // Three players make only one pair, so the first map value is that pair.
        List<String> d = pairs(out).values().iterator().next();
        String a = d.get(0), b = d.get(1), s = sat.get(0);
        // The duelists cannot hurt each other before the fight starts.
        has(Host.run("hurt " + a + " 3 by " + b), a + ": attack canceled, health 20.0");
        // An RPG kit is refused and the player may still choose.
        assertEquals("", Host.run("send " + a + " class kit_rakietnik"));
        // One tick after both classes are picked, the fight has still not begun, so b's hit is
        // canceled.
        out = Host.run("send " + a + " class kit_szturmowiec", "send " + b + " class kit_szturmowiec",
                "tick 1", "hurt " + a + " 3 by " + b);
        has(out, "[" + a + " bar] Klasa: Szturmowiec", a + ": attack canceled, health 20.0");

        // After 20 more ticks the fight is on. The sitter and a duelist cannot hurt each other, a
        // hurt with no attacker lands, and b's death is canceled, leaving b at full health.
        out = Host.run("tick 20", "hurt " + a + " 3 by " + s, "hurt " + s + " 3 by " + a,
                "hurt " + a + " 3", "hurt " + b + " 100 by " + a);
        has(out, "[" + a + " bar] WALKA!", a + ": attack canceled, health 20.0",
                s + ": attack canceled, health 20.0", a + ": health 20.0 -> 17.0",
                b + " died, but the death was canceled", b + ": health 20.0 -> 20.0",
                "] " + a + " wygrywa z " + b + " (zabojstwo)");

        for (int r = 2; r <= 3; r++) {
            // 22 ticks cover the break and the next round's start; 61 more let classes be picked
            // and the fight begin before the kill ends the round.
            out = Host.run("tick 22");
            has(out, "[chat] === Runda " + r + "/3 ===");
            sat.add(sitter(out));
            d = pairs(out).values().iterator().next();
            Host.run("tick 61", "hurt " + d.get(1) + " 100 by " + d.get(0));
        }
        // With three players and one pair a round, each sits out once in three rounds.
        assertEquals(Set.of("Alice", x, y), Set.copyOf(sat));
        // Three entries with three distinct names mean no one sat out twice.
        assertEquals(3, sat.size());
        Host.run("/ffa stop");
    }
}
