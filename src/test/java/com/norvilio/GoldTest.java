/*
 * Checks gold, wins and kill counts through commands, the panel tabs, a server restart, and an
 * FfaData built directly. The first test earns Alice 14 gold in an FFA round, gives Bob 7 by
 * command, and checks that these values survive Main.stop and a new start on the same directory.
 * The second uses its own FfaData to show that spending needs enough gold and that the ranking is
 * sorted by count and cut to the requested length.
 */
package com.norvilio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import net.minecraft.server.Main;

/** Gold, wins and kills (job 19): commands, the panel's ranking and wallet tabs, a restart. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GoldTest {
    @BeforeAll
    static void setUp() {
        Host.start();
        Host.configured();
    }

    private static void has(String out, String... want) {
        for (String w : want) assertTrue(out.contains(w), "missing: " + w);
    }

    @Test
    @Order(1)
    void statsShowAndSurviveARestart() {
        // Alice wins an FFA round with two kills: 10 + 2 x 2 gold
        Host.run("send Bob vote mode:ffa", "send Carol vote mode:ffa", "/ffa start", "tick 101",
                "send Alice ready", "send Bob ready", "send Carol ready", "tick 120",
                "hurt Bob 100 by Alice", "hurt Carol 100 by Alice", "tick 120");
        String out = Host.run("as Alice /ffa gold", "/ffa top", "/ffa top kills", "/ffa givegold Bob 7");
        has(out, "[Alice] Twoje zloto: 14", "> Top 10 wygranych:\n> 1. Alice - 1\n",
                "> Top 10 zabojstw:\n> 1. Alice - 2\n", "> Bob: saldo 7");
        has(Host.run("key", "tick", "click Ranking", "screen"), "[screen] open PanelScreen",
                "text: 1. Alice  -  1  @152", "text: 1. Alice  -  2  @330", "text: Ty: wygrane 1, zabójstwa 2");
        has(Host.run("click Portfel", "screen"), "text: Złoto: 14", "text: Wygrane: 1", "text: Zabójstwa: 2");

        Main.stop();
        // Restarting on Host.dir keeps the saved data, but players must join again before their
        // gold can be read.
        Main.start(Host.dir);
        has(Host.run("join Alice", "join Bob", "as Alice /ffa gold", "as Bob /ffa gold", "/ffa top kills"),
                "[Alice] Twoje zloto: 14", "[Bob] Twoje zloto: 7", "> 1. Alice - 2");
    }

    @Test
    @Order(2)
    void balanceFloorSpendingAndTopOrder() {
        // Taking 100 from Bob's balance of 7 leaves 0, not a negative balance.
        has(Host.run("/ffa givegold Bob -100", "as Bob /ffa top kills"), "> Bob: saldo 0", "[Bob] 1. Alice - 2");
        FfaData d = new FfaData();
        UUID a = UUID.randomUUID();
        d.addGold(a, 2);
        // A spend larger than the balance fails and takes nothing.
        assertFalse(d.spendGold(a, 3));
        assertEquals(2, d.gold(a));
        assertTrue(d.spendGold(a, 2));
        assertEquals(0, d.gold(a));

        // players 0..11 win i times; player 0 has no wins and the list stops at 10
        for (int i = 0; i < 12; i++) {
            UUID id = new UUID(0, i);
            // touch registers the id with a name, and the inner loop gives player i exactly i
            // wins.
            d.touch(id, "p" + i);
            for (int w = 0; w < i; w++) d.addWin(id);
        }
        List<Map.Entry<UUID, FfaData.Stats>> top = d.top(true, 10);
        assertEquals(10, top.size());
        // The ranking runs from 11 wins down to 2, so players 1 and 0 fall below the cut.
        for (int i = 0; i < 10; i++) assertEquals(11 - i, top.get(i).getValue().wins);
        // No one has kills, and players with a zero count are left out, so the kill ranking is
        // empty.
        assertTrue(d.top(false, 10).isEmpty());
        assertEquals(3, d.top(true, 3).size());
    }
}
