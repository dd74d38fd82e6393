/*
 * Drives the lobby phase through Host.run command scripts and checks the text that comes back: the
 * waiting and countdown bars, the vote screen, vote validation, the skip majority, a tally that
 * drops votes for a removed map, and the duel minimum-player gate. One static game is set up once
 * in setUp and shared by every test, and the tests run in @Order sequence. Each test therefore
 * ends by stopping the game and undoing its joins or config changes, so the next test starts from
 * three players in the lobby.
 */
package com.norvilio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LobbyTest {
    /**
     * Chat line printed when the skip vote passes; later tests check that it appears or stays
     * absent after each vote.
     */
    private static final String SKIP = "[chat] Wiekszosc zaglosowala SKIP, start za 30 s.";

    @BeforeAll
    static void setUp() {
        Host.start();
        Host.configured();
    }

    @Test
    @Order(1)
    void lobbyWaitsCountsDownAndTalliesVotes() {
        // Raising minplayers to 4 while three players are online keeps the lobby waiting, so the
        // bar shows 3/4.
        String out = Host.run("/ffa config minplayers 4", "tick 20");
        assertTrue(out.contains("[Bob bar] Oczekiwanie na graczy: 3/4"), out);
        // The fourth join meets the minimum, so the countdown starts and the panel screen opens.
        out = Host.run("join Dave", "tick 180");
        assertTrue(out.contains("[Dave bar] Start za 119 s (graczy: 4)"), out);
        assertTrue(out.contains("[screen] open PanelScreen"), out);
        // Alice votes by clicking the screen, and Bob and Carol vote by command. Her vote and
        // Bob's for thunder give Burza a count of 2, and the three skip votes show as 3/3 on the
        // button.
        out = Host.run("click Burza", "click FFA", "as Bob /ffa vote weather thunder",
                "as Carol /ffa vote time night", "as Bob /ffa vote skip", "as Carol /ffa vote skip",
                "as Dave /ffa vote skip", "screen");
        assertTrue(out.contains("[Alice bar] Zaglosowano na pogode: thunder"), out);
        assertTrue(out.contains("[Bob] Zaglosowano na pogode: thunder"), out);
        assertTrue(out.contains("button: > Burza  [2]"), out);
        assertTrue(out.contains("button: SKIP  [3/3]"), out);
        // One tick later the passed skip cuts the remaining lobby time to 30 s, so the status
        // reads 29 s.
        out = Host.run("tick", "/ffa status");
        assertTrue(out.contains(SKIP), out);
        assertTrue(out.contains("> Stan: LOBBY, graczy online: 4/min 4, zywych: 0, pozostalo: 29 s"), out);
        // The winning thunder and night votes carry into the shop announcement, after the
        // shop-type vote.
        out = Host.run("tick 600", "tick 100");
        assertTrue(out.contains("[chat] Wybor sklepu! Masz 5 s na glos"), out);
        assertTrue(out.contains("[chat] Sklep! Tryb: FFA, mapa: arena, pogoda: thunder, pora: night. Masz 45 s."), out);
        // Restores the three-player, minplayers 3 setup that the later tests expect.
        Host.run("/ffa stop", "leave Dave", "/ffa config minplayers 3");
    }

    @Test
    @Order(2)
    void votesAreValidated() {
        // Each invalid map, weather, time, mode or vote type has its own error text, checked one
        // by one below.
        String out = Host.run("as Bob /ffa vote map nope", "as Bob /ffa vote weather snow",
                "as Bob /ffa vote time noon", "send Bob vote mode:ctf", "send Bob vote mode:dm",
                "send Bob vote mode:duel", "send Bob vote kills:5");
        for (String m : new String[]{"[Bob] Nie ma takiej mapy: nope", "[Bob] Pogoda: clear, rain albo thunder.",
                "[Bob] Pora dnia: day albo night.", "[Bob bar] Nieznany tryb.",
                "[Bob bar] Tryb DM nie jest skonfigurowany (/ffa map dmspawn <mapa> 1 i 2).",
                "[Bob bar] Tryb 1v1 nie jest skonfigurowany (areny i platforma).", "[Bob bar] Nieznany typ glosu."}) {
            assertTrue(out.contains(m), m + "\n" + out);
        }
        // Once the game has left the lobby, map, weather and time votes are refused.
        out = Host.run("/ffa start", "tick", "as Bob /ffa vote weather rain", "tick 100", "/ffa stop");
        assertTrue(out.contains("[Bob] Glosowanie jest mozliwe tylko na spawnie."), out);
    }

    @Test
    @Order(3)
    void skipTogglesAndNeedsStrictMajority() {
        // the first vote counts even when command feedback is off and no reply is shown
        String out = Host.run("join Dave", "gamerule sendCommandFeedback false", "as Bob /ffa vote skip",
                "gamerule sendCommandFeedback true", "as Bob /ffa vote skip", "tick");
        assertTrue(out.contains("[Bob] Cofnieto glos na SKIP."), out);
        // 2 of 4 is not a majority; the third vote is
        out = Host.run("as Bob /ffa vote skip", "as Carol /ffa vote skip", "tick 20");
        assertFalse(out.contains(SKIP), out);
        out = Host.run("as Dave /ffa vote skip", "tick");
        assertTrue(out.contains(SKIP), out);
        // Runs through the shop-type vote and shop, then stops back to the lobby, so the next test
        // starts fresh.
        Host.run("/ffa start", "tick", "tick 100", "/ffa stop", "leave Dave");
    }

    @Test
    @Order(4)
    void tallyIgnoresVotesForARemovedMap() {
        // Two votes go to gone and one to x. Once gone is removed, the round must use x, so votes
        // for a map that no longer exists are dropped, not counted as a win.
        String out = Host.run("tp Alice 100 64 100", "as Alice /ffa map add gone", "as Alice /ffa map add x",
                "as Bob /ffa vote map gone", "as Carol /ffa vote map gone", "as Alice /ffa vote map x",
                "/ffa map remove gone", "/ffa start", "tick", "tick 100", "/ffa stop", "/ffa map remove x");
        assertTrue(out.contains(", mapa: x, "), out);
    }

    @Test
    @Order(5)
    void duelNeedsDuelMinPlayers() {
        // Builds a duel arena with both start points and a platform, so that 1v1 counts as
        // configured.
        Host.run("tp Alice 500 64 500", "/ffa duel arena add a1 490 63 490 510 70 510",
                "tp Alice 495 64 500", "as Alice /ffa duel arena spawn a1 a", "tp Alice 505 64 500",
                "as Alice /ffa duel arena spawn a1 b", "/ffa duel platform 0 60 -10 10 60 -5", "tp Alice 0 64 0");
        // Bob voting a map while duel mode is chosen gets a notice that 1v1 fixes the map, weather
        // and time of day.
        String out = Host.run("send Bob vote mode:duel", "send Carol vote mode:duel", "as Bob /ffa vote map arena",
                "/ffa config duelminplayers 4", "/ffa start", "tick", "/ffa status");
        assertTrue(out.contains("[Bob] Tryb 1v1 ma narzucona mape, pogode (slonecznie) i pore dnia (dzien)."), out);
        assertTrue(out.contains("[chat] Tryb 1v1 wymaga co najmniej 4 graczy."), out);
        // With duelminplayers 4 and three players online, start is refused and the lobby timer
        // stays at 120 s.
        assertTrue(out.contains("> Stan: LOBBY, graczy online: 3/min 3, zywych: 0, pozostalo: 120 s"), out);
        assertEquals(FfaGame.State.LOBBY, FfaGame.getState());
        // Lowering the limit to 3 lets the same start go on to the shop-type vote.
        out = Host.run("/ffa config duelminplayers 3", "/ffa start", "tick");
        assertEquals(FfaGame.State.SHOPVOTE, FfaGame.getState());
        assertFalse(out.contains("wymaga"), out);
    }
}
