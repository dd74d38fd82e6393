/*
 * Checks that blocks destroyed during a round, by an explosion or by a bullet, are put back when
 * the round ends, chest contents included, and that changes made before the game was configured
 * are not. Each test plays a full FFA round through round(). That helper asserts the round is
 * running before the middle commands and that the game is back in the lobby after both opponents
 * die.
 */
package com.norvilio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MapResetTest {
    /**
     * A chest holding five diamonds; the block text includes its items, so the contents must come
     * back as well.
     */
    private static final String CHEST = "minecraft:chest {Items:[{Slot:0b,id:\"minecraft:diamond\",Count:5b}]}";

    @BeforeAll
    static void setUp() {
        Host.start();
        // Blown up before the game is set up: not recorded, so never restored.
        Host.run("setblock 310 64 290 minecraft:stone", "explode 310.5 64.5 290.5 0.5");
        Host.configured();
        Host.run("/ffa config shopseconds 5", "/ffa config protectionseconds 0");
    }

    /** Plays an FFA round from the start to the end of its payout, with the lines in the middle. */
    private static String round(String... middle) {
        // Two ffa votes, then 201 ticks after the start, take the game through the shop-type vote
        // and the 5 s shop into the round.
        Host.run("send Bob vote mode:ffa", "send Carol vote mode:ffa", "/ffa start", "tick 201");
        assertEquals(FfaGame.State.ROUND, FfaGame.getState());
        String out = Host.run(middle);
        // Alice kills both other players, which ends the round; the 120 ticks let the payout
        // finish and return to the lobby.
        Host.run("hurt Bob 100 by Alice", "hurt Carol 100 by Alice", "tick 120");
        assertEquals(FfaGame.State.LOBBY, FfaGame.getState());
        return out;
    }

    private static String block(int x, int y, int z) {
        return Host.run("block " + x + " " + y + " " + z).strip();
    }

    @Test
    @Order(1)
    void blocksBrokenByExplosionAndBulletComeBackAfterTheRound() {
        Host.run("setblock 300 64 310 " + CHEST, "setblock 300 65 310 minecraft:stone",
                "setblock 305 65 300 minecraft:glass");
        // Both blocks read as air during the round. Afterwards all three are back, including the
        // stone above the chest.
        String out = round("explode 300.5 64.5 310.5 1.5", "shoot Alice 305 65 300",
                "block 300 64 310", "block 305 65 300");
        assertTrue(out.contains("Alice's bullet hit minecraft:glass at 305 65 300: the glass broke"));
        assertTrue(out.contains("block 300 64 310 in minecraft:overworld: minecraft:air"));
        assertTrue(out.contains("block 305 65 300 in minecraft:overworld: minecraft:air"));
        assertEquals("block 300 64 310 in minecraft:overworld: " + CHEST, block(300, 64, 310));
        assertEquals("block 300 65 310 in minecraft:overworld: minecraft:stone", block(300, 65, 310));
        assertEquals("block 305 65 300 in minecraft:overworld: minecraft:glass", block(305, 65, 300));
    }

    @Test
    @Order(2)
    void onlyTheFirstStateIsKeptAndNothingBeforeTheGame() {
        // The chest is blown up, replaced with dirt and blown up again. The reset brings back the
        // chest and not the dirt, so only the first state of a position is kept; the block blown
        // up in setUp stays air.
        round("explode 300.5 64.5 310.5 0.5", "setblock 300 64 310 minecraft:dirt",
                "explode 300.5 64.5 310.5 0.5");
        assertEquals("block 300 64 310 in minecraft:overworld: " + CHEST, block(300, 64, 310));
        assertEquals("block 310 64 290 in minecraft:overworld: minecraft:air", block(310, 64, 290));
    }
}
