/*
 * Checks the team-choice phase of the team modes: picks made on the local screen and by /ffa team,
 * how players who made no pick are balanced, and the fallback to FFA on a map without team zones.
 * Dave joins in setUp, so four players take part. The tests run in order, and the first two stop
 * their round so the next one starts in the lobby.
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
class TeamsTest {
    @BeforeAll
    static void setUp() {
        Host.start();
        Host.configured();
        // The red and blue zones exist only on arena; the last test adds a map without them.
        Host.run("join Dave", "/ffa config teamselectseconds 5",
                "/ffa map teamspawn arena red 275 64 275 290 64 325",
                "/ffa map teamspawn arena blue 310 64 275 325 64 325");
    }

    /** Lobby with TFT voted, through the shop-type vote into the team choice. */
    private static String toTeams() {
        // The votes of Bob and Carol make TFT (mode id tdm) win, and "tick" then "tick 100" pass
        // the shop-type vote.
        return Host.run("send Bob vote mode:tdm", "send Carol vote mode:tdm", "/ffa start", "tick", "tick 100");
    }

    @Test
    @Order(1)
    void picksByScreenAndCommandAndTheRestBalanced() {
        String out = toTeams();
        assertTrue(out.contains("[chat] Tryb: TFT, mapa: arena. Wybierz druzyne (5 s)."), out);
        assertTrue(out.contains("[screen] open TeamScreen"), out);
        out = Host.run("click Czerwoni", "as Bob /ffa team blue", "screen");
        assertTrue(out.contains("button: > Czerwoni  [1]"), out);
        assertTrue(out.contains("button: Niebiescy  [1]"), out);
        // Carol and Dave have not picked, so the screen counts 2 players still to be placed.
        assertTrue(out.contains("text: Bez wyboru: 2 graczy trafi do mniejszej drużyny"), out);
        out = Host.run("tick 100");
        // The two players who did not pick are split so that the teams end up 2 against 2.
        assertTrue(out.contains("[chat] Druzyny: Czerwoni 2 vs Niebiescy 2"), out);
        assertTrue(out.contains("[chat] Sklep! Tryb: TFT"), out);
        assertTrue(Host.run("inv Alice").contains("  team: ffa_red\n"));
        assertTrue(Host.run("inv Bob").contains("  team: ffa_blue\n"));
        Host.run("/ffa stop");
    }

    @Test
    @Order(2)
    void explicitPicksStandEvenUnbalanced() {
        toTeams();
        // Carol changes her mind; only Dave is left to balance
        String out = Host.run("click Czerwoni", "as Bob /ffa team red", "as Carol /ffa team blue",
                "as Carol /ffa team red", "tick 100", "inv Dave");
        assertTrue(out.contains("[chat] Druzyny: Czerwoni 3 vs Niebiescy 1"), out);
        assertTrue(out.contains("  team: ffa_blue\n"), out);
        Host.run("/ffa stop");
    }

    @Test
    @Order(3)
    void teamModeOnAMapWithoutZonesIsPlayedAsFfa() {
        String out = Host.run("tp Alice 600 64 600", "as Alice /ffa map add plain", "tp Alice 0 64 0",
                "as Bob /ffa vote map plain", "as Carol /ffa vote map plain", "send Bob vote mode:ftw",
                "send Carol vote mode:ftw", "/ffa start", "tick", "tick 100");
        // TDM (mode id ftw) wins on plain, but plain has no team zones, so the round runs as FFA
        // and no TeamScreen opens.
        assertTrue(out.contains("[chat] Mapa plain nie ma stref druzyn (/ffa map teamspawn). Gramy FFA."), out);
        assertTrue(out.contains("[chat] Sklep! Tryb: FFA, mapa: plain,"), out);
        assertFalse(out.contains("TeamScreen"), out);
    }
}
