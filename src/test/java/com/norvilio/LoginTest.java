/*
 * Checks how joining and leaving interact with each game phase: where a joiner is placed, that a
 * leaver's votes and shop spending are undone, and that TDM and DM rounds let a late joiner play.
 * setUp shortens the shop to 5 s and turns off spawn protection. The tests run in order on shared
 * game state.
 */
package com.norvilio;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LoginTest {
    @BeforeAll
    static void setUp() {
        Host.start();
        Host.configured();
        Host.run("/ffa config shopseconds 5", "/ffa config protectionseconds 0");
    }

    /** Asserts NAME stands in adventure mode with X within [min, max] and returns the inv text. */
    private static String inPlay(String name, int min, int max) {
        String inv = Host.run("inv " + name);
        // The pattern needs an X ending in .5, a Y of 64.0 and adventure mode, so a spectator or a
        // player off the block grid fails the find.
        Matcher m = Pattern.compile(name + " at (\\d+)\\.5 64\\.0 \\S+ in minecraft:overworld, adventure").matcher(inv);
        assertTrue(m.find(), inv);
        int x = Integer.parseInt(m.group(1));
        assertTrue(x >= min && x <= max, inv);
        return inv;
    }

    @Test
    @Order(1)
    void joinAndRespawnByPhase() {
        // In the lobby a joiner appears at the spawn point in adventure mode.
        String out = Host.run("join Eve", "inv Eve");
        assertTrue(out.contains("Eve at 0.5 64.0 0.5 in minecraft:overworld, adventure"), out);
        // Dave joins after the round has started, so he is placed above the arena centre as a
        // spectator.
        out = Host.run("/ffa start", "tick", "tick 100", "tick 100", "join Dave", "inv Dave");
        assertTrue(out.contains("[chat] Runda start!"), out);
        assertTrue(out.contains("Dave at 300.5 79.0 300.5 in minecraft:overworld, spectator"), out);
        // Dying there respawns him at that same point above the arena.
        out = Host.run("tp Dave 310 64 310", "hurt Dave 100");
        assertTrue(out.contains("Dave respawned at 300.5 79.0 300.5 in minecraft:overworld"), out);
        Host.run("/ffa stop", "leave Dave", "leave Eve");
    }

    @Test
    @Order(2)
    void logoutDropsVotesAndRefundsShopGold() {
        // Bob's skip left with him, so Carol's alone is 1 of 3
        String out = Host.run("as Bob /ffa vote skip", "leave Bob", "join Bob", "as Carol /ffa vote skip", "tick");
        assertFalse(out.contains("Wiekszosc zaglosowala SKIP"), out);
        // Bob spends 3 of his 10 gold on boots and then leaves during the shop. When he rejoins he
        // has 10 again and is back at spawn as a spectator.
        out = Host.run("/ffa givegold Bob 10", "/ffa start", "tick", "tick 100", "send Bob buy buty",
                "as Bob /ffa gold", "leave Bob", "join Bob", "inv Bob", "as Bob /ffa gold");
        assertTrue(out.contains("[Bob] Twoje zloto: 7"), out);
        assertTrue(out.contains("Bob at 0.5 64.0 0.5 in minecraft:overworld, spectator"), out);
        assertTrue(out.contains("[Bob] Twoje zloto: 10"), out);
        // the session went with him: stopping the shop refunds nothing more
        out = Host.run("/ffa stop", "as Bob /ffa gold");
        assertTrue(out.contains("[Bob] Twoje zloto: 10"), out);
    }

    @Test
    @Order(3)
    void tdmAndDmLetALateJoinerPlay() {
        // Team spawns on arena and two mode:ftw votes lead to the TDM start checked below.
        Host.run("/ffa config teamselectseconds 5", "/ffa map teamspawn arena red 275 64 275 290 64 325",
                "/ffa map teamspawn arena blue 310 64 275 325 64 325", "send Bob vote mode:ftw",
                "send Carol vote mode:ftw", "/ffa start", "tick", "tick 100");
        // Alice joins red by clicking and Carol by command, which leaves Bob alone on blue before
        // Dave joins.
        String out = Host.run("click Czerwoni", "as Carol /ffa team red", "tick 100", "join Dave");
        assertTrue(out.contains("[chat] TDM start!"), out);
        // 2 red against Bob: Dave evens it out in the blue zone, with a class to pick
        assertTrue(inPlay("Dave", 310, 325).contains("  team: ffa_blue\n"));
        assertTrue(Host.run("send Dave class kit_szturmowiec").contains("[Dave bar] Klasa: Szturmowiec"));
        Host.run("/ffa stop", "leave Dave");

        // The DM corners come from Alice's positions at 280 and 320, so Dave has to land within X
        // 280..320.
        out = Host.run("tp Alice 280 64 280", "as Alice /ffa map dmspawn arena 1", "tp Alice 320 64 320",
                "as Alice /ffa map dmspawn arena 2", "tp Alice 0 64 0", "send Bob vote mode:dm",
                "send Carol vote mode:dm", "/ffa start", "tick", "tick 100", "join Dave");
        assertTrue(out.contains("[chat] DM start!"), out);
        inPlay("Dave", 280, 320);
        assertTrue(Host.run("send Dave class kit_szturmowiec").contains("[Dave bar] Klasa: Szturmowiec"));
    }
}
