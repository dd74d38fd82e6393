/*
 * Checks the vanish potion bought in the shop. After a player drinks it, the first damaging hit
 * within 60 s hides that player for 5 s, and this happens only once. setUp gives Bob and Carol
 * gold to buy with, and round() votes FFA, runs the given buy lines during the shop phase and
 * asserts that the round has begun.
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
class VanishTest {
    /**
     * Amplifier 0 for 100 ticks, which is 5 s at 20 ticks per second.
     */
    private static final String HIDDEN = "minecraft:invisibility 0 (100 ticks)";

    @BeforeAll
    static void setUp() {
        Host.start();
        Host.configured();
        Host.run("/ffa config shopseconds 5", "/ffa config protectionseconds 0",
                "/ffa givegold Bob 6", "/ffa givegold Carol 3");
    }

    /** Starts an FFA round; the lines run in the shop. */
    private static void round(String... shop) {
        Host.run("send Bob vote mode:ffa", "send Carol vote mode:ffa", "/ffa start", "tick 101");
        Host.run(shop);
        Host.run("tick 100");
        assertEquals(FfaGame.State.ROUND, FfaGame.getState());
    }

    @Test
    @Order(1)
    void firstHitHidesForFiveSecondsOnce() {
        round("send Bob buy helm", "send Bob buy znikanie");
        String out = Host.run("drink Bob", "hurt Bob 2 by Carol", "inv Bob", "tick 1", "see");
        assertTrue(out.contains("[Bob bar] Mikstura znikania: przez 60 s pierwsze obrazenia ukryja Cie na 5 s (jednorazowo)."));
        assertTrue(out.contains(HIDDEN));
        // Alice's client hides Bob's helmet too.
        assertTrue(out.contains("[see] Bob: team ffa_hidden, invisible, no equipment"));
        // Together with the earlier "tick 1" this makes 100 ticks, so the effect has run out, and
        // the next hit deals damage without hiding Bob again.
        out = Host.run("tick 99", "inv Bob", "hurt Bob 2 by Carol", "inv Bob");
        assertFalse(out.contains("invisibility"), out);
        assertTrue(out.contains("Bob: health 18.0 -> 16.0"));
        Host.run("/ffa stop");
    }

    @Test
    @Order(2)
    void zeroHitsKeepTheProtectionAndItEndsAfterSixtySeconds() {
        round("send Bob buy znikanie", "send Carol buy znikanie");
        // A 0-damage hit leaves Bob's protection unused. Carol drank one tick before Bob, so after
        // 1 + 1199 ticks her 60 s are over, while Bob, at 1199 ticks, can still be hidden.
        String out = Host.run("drink Carol", "tick 1", "drink Bob", "hurt Bob 0 by Alice", "inv Bob",
                "tick 1199", "hurt Carol 2 by Alice", "inv Carol");
        assertFalse(out.contains("invisibility"), out);
        assertTrue(Host.run("hurt Bob 2 by Alice", "inv Bob").contains(HIDDEN));
        Host.run("/ffa stop");
    }
}
