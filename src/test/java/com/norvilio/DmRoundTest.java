/*
 * Plays two DM rounds on map arena, with DM spawns at opposite corners, no spawn protection and a
 * 2 s class window. The ordered tests share one host and its gold balances: the first round ends
 * at the kill limit and pays Alice 7, and the second reaches the time limit with Alice and Bob
 * tied at one kill, which takes Alice's balance to 13. Positions are parsed from the host's inv
 * output, and spawn spacing is checked against the other players' positions.
 */
package com.norvilio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Job 14: a DM round in the box X/Z 280..320 of map "arena", and the tie at the timeout. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DmRoundTest {

    @BeforeAll
    static void setUp() {
        Host.start();
        Host.configured();
        // Each dmspawn stores Alice's current position, so she is moved to each corner first.
        Host.run("tp Alice 280 64 280", "as Alice /ffa map dmspawn arena 1", "tp Alice 320 64 320",
                "as Alice /ffa map dmspawn arena 2", "/ffa config dmprotect 0", "/ffa config classseconds 2");
    }

    static String startDm() {
        // Alice and Bob vote dm, and 101 ticks carry the vote to the round start.
        return Host.run("send Alice vote mode:dm", "send Bob vote mode:dm", "/ffa start", "tick 101");
    }

    static double[] pos(String name) {
        // Reads x, y and z from the first match of the name followed by at; the test fails if no
        // match is found.
        Matcher m = Pattern.compile(name + " at (\\S+) (\\S+) (\\S+) in").matcher(Host.run("inv " + name));
        assertTrue(m.find());
        return new double[]{Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)), Double.parseDouble(m.group(3))};
    }

    /** Asserts NAME stands in the box and at least dmSpawnDistance (20) from the other two. */
    static void awayFromOthers(String name, String a, String b) {
        double[] p = pos(name);
        // X and Z must lie strictly between 280 and 321, and Y must be exactly 64, the floor
        // height.
        assertTrue(p[0] > 280 && p[0] < 321 && p[2] > 280 && p[2] < 321 && p[1] == 64.0);
        for (String o : new String[]{a, b}) {
            double[] q = pos(o);
            // Only X and Z count; for example, points 280,280 and 300,280 are exactly 20 apart and
            // pass.
            assertTrue(Math.hypot(p[0] - q[0], p[2] - q[2]) >= 20.0, name + " near " + o);
        }
    }

    @Test
    @Order(1)
    void dmRound() {
        Host.run("/ffa config dmkills 2");
        String out = startDm();
        assertTrue(out.contains("[chat] DM start! Pierwszy do 2 zabojstw wygrywa. Limit czasu: 8 min. Ochrona po odrodzeniu: 0 s."), out);
        assertTrue(out.contains("[screen] open ClassScreen"));
        assertEquals(FfaGame.State.ROUND, FfaGame.getState());
        awayFromOthers("Alice", "Bob", "Carol");
        awayFromOthers("Carol", "Alice", "Bob");
        // Alice picks Rakietnik in her open ClassScreen and receives an rpg7 gun.
        assertTrue(Host.run("click Rakietnik", "inv Alice").contains("GunId:\"tacz:rpg7\""));
        // Bob lets the window run out (it ends on the 41st tick: the stand-in counts a tick after its events)
        assertTrue(Host.run("tick 41").contains("[Bob bar] Losowa klasa: "));

        // A lethal hit in DM is canceled: Bob stays in adventure mode at full health with an empty
        // hand and is moved to a spawn far from the others.
        out = Host.run("hurt Bob 50 by Alice", "inv Bob");
        assertTrue(out.contains("Bob died, but the death was canceled"));
        assertTrue(out.contains("adventure, health 20.0/20.0") && out.contains("slot 0 (hand): empty"), out);
        awayFromOthers("Bob", "Alice", "Carol");
        // After 19 more ticks Alice's HUD shows her own 1 of 2 kills and herself leading with 1.
        assertTrue(Host.run("tick 19", "screen").contains("text: Twoje: 1/2  Lider: Alice 1"));

        out = Host.run("hurt Carol 50 by Alice");
        // Alice's second kill reaches dmkills 2, which ends the round at once and moves it to
        // ENDING.
        assertTrue(out.contains("[chat] === Koniec rundy DM (limit zabojstw) ===\n[chat] Wygrywa: Alice (2 zabojstw)!"), out);
        assertEquals(FfaGame.State.ENDING, FfaGame.getState());
        // The ending takes 101 ticks and pays Alice 5 for the win plus 2 kills at 1 each.
        assertTrue(Host.run("tick 101").contains("[Alice] +7 zlota (wygrana 5 + 2 zabojstw x 1) Saldo: 7"));
    }

    @Test
    @Order(2)
    void dmTieAtTimeoutMakesAllLeadersWin() {
        // dmtime is in seconds: 30 s at 20 ticks a second is the 600 ticks counted below.
        Host.run("/ffa config dmkills 5", "/ffa config dmtime 30");
        startDm();
        Host.run("hurt Carol 50 by Alice");
        // Alice dies by Bob's arrow through a source that names only the arrow: its owner gets the kill
        ServerPlayer alice = Main.server().m_6846_().m_11314_().get(0); // players in join order
        Arrow arrow = new Arrow(alice.m_9236_());
        arrow.setOwner(Main.server().m_6846_().m_11314_().get(1));
        // Posting the death event on the Forge bus skips the damage step, and the source holds no
        // second entity, so the arrow's owner is the only link to Bob.
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(alice, new DamageSource(new DamageType("arrow"), arrow, null, Set.of())));
        Host.run("tick 599");
        // 599 ticks is one short of the 600-tick limit, so the round is still running.
        assertEquals(FfaGame.State.ROUND, FfaGame.getState());
        String out = Host.run("tick");
        assertTrue(out.contains("[chat] === Koniec rundy DM (koniec czasu) ==="), out);
        // Alice and Bob have one kill each, and their order in the message is not fixed, so both
        // orders are accepted.
        assertTrue(out.matches("(?s).*\\[chat\\] Remis na szczycie \\(1 zabojstw\\), wygrywaja wszyscy: (Alice, Bob|Bob, Alice)\n.*"), out);
        out = Host.run("tick 101");
        // Every leader gets the win: 5 plus 1 kill, added to Alice's 7 from the first test; Carol
        // has no kill and gets nothing.
        assertTrue(out.contains("[Alice] +6 zlota (wygrana 5 + 1 zabojstw x 1) Saldo: 13"), out);
        assertTrue(out.contains("[Bob] +6 zlota (wygrana 5 + 1 zabojstw x 1) Saldo: 6"));
        assertFalse(out.contains("[Carol] +"));
    }
}
