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
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs 12 (TFT, mode id "tdm") and 13 (TDM, mode id "ftw"), and the TDM kill and timeout rules. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TeamRoundTest {

    @BeforeAll
    static void setUp() {
        Host.start();
        Host.configured();
        Host.run("/ffa map teamspawn arena red 280 64 280 285 64 285", "/ffa map teamspawn arena blue 315 64 315 320 64 320",
                "/ffa config shopseconds 5", "/ffa config teamselectseconds 5", "/ffa config classseconds 2",
                "/ffa config protectionseconds 0", "/ffa config ftwprotection 0");
    }

    /** Votes the mode, skips the lobby and the shop-type vote, then picks the teams: "Alice red", ... */
    static String teams(String mode, String... picks) {
        String out = Host.run("send Alice vote mode:" + mode, "send Bob vote mode:" + mode, "send Carol vote mode:" + mode,
                "/ffa start", "tick 101");
        assertEquals(FfaGame.State.TEAMS, FfaGame.getState());
        for (String p : picks) out += Host.run("as " + p.replace(" ", " /ffa team "));
        return out + Host.run("tick 100");
    }

    /** True when NAME stands in the 6x6 team zone starting at min (x and z). */
    static boolean inZone(String name, int min) {
        Matcher m = Pattern.compile(name + " at (\\S+) 64.0 (\\S+) in").matcher(Host.run("inv " + name));
        if (!m.find()) return false;
        double x = Double.parseDouble(m.group(1)), z = Double.parseDouble(m.group(2));
        return x > min && x < min + 6 && z > min && z < min + 6;
    }

    @Test
    @Order(1)
    void tftRound() {
        String out = teams("tdm", "Alice red", "Bob red") + Host.run("tick 100");
        assertTrue(out.contains("[chat] Tryb: TFT, mapa: arena. Wybierz druzyne (5 s)."));
        // Carol made no pick and goes to the smaller team
        assertTrue(out.contains("[chat] Druzyny: Czerwoni 2 vs Niebiescy 1"));
        assertTrue(out.contains("[chat] Runda start! Graczy: 3."), out);
        assertTrue(inZone("Alice", 280) && inZone("Bob", 280) && inZone("Carol", 315));
        assertTrue(Host.run("inv Carol").contains("team: ffa_blue"));
        assertTrue(Host.run("tick 20", "screen").contains("text: Czerwoni: 2  Niebiescy: 1   Border zamyka się za: 0:29"));

        assertTrue(Host.run("hurt Bob 5 by Alice").contains("Bob: attack canceled, health 20.0"));
        assertTrue(Host.run("hurt Carol 5 by Alice").contains("Carol: health 20.0 -> 15.0"));
        Host.run("hurt Alice 50 by Carol", "tick");
        assertEquals(FfaGame.State.ROUND, FfaGame.getState());
        out = Host.run("hurt Bob 50 by Carol", "tick");
        assertTrue(out.contains("[chat] Wygrywa druzyna: Niebiescy!"), out);
        out = Host.run("tick 100");
        assertTrue(out.contains("[Carol] +7 zlota (wygrana 3 + 2 zabojstw x 2) Saldo: 7"), out);
        assertFalse(out.contains("[Alice] +") || out.contains("[Bob] +"));
    }

    @Test
    @Order(2)
    void tdmRound() {
        Host.run("/ffa config ftwkills 2");
        String out = teams("ftw", "Alice red", "Bob blue", "Carol blue");
        assertTrue(out.contains("[chat] TDM start! Pierwsza druzyna do 2 zabojstw wygrywa. Limit czasu: 15 min."), out);
        assertTrue(out.contains("[screen] open ClassScreen"));
        assertTrue(Host.run("click Szturmowiec", "inv Alice").contains("GunId:\"tacz:ak47\""));

        out = Host.run("hurt Bob 50 by Alice", "hurt Alice 50 by Bob", "inv Alice");
        // the dead respawn at once in their own zone, emptied, with the class window open again
        assertTrue(out.contains("[screen] open ClassScreen"));
        assertTrue(out.contains("slot 0 (hand): empty"));
        assertTrue(inZone("Alice", 280) && inZone("Bob", 315));
        // the 2 s window ends on the 41st tick: the stand-in counts a tick after its events
        assertTrue(Host.run("tick 41").contains("[Bob bar] Losowa klasa: "));
        assertTrue(Host.run("screen").contains("text: Czerwoni 1/2  Niebiescy 1/2"));

        // Dave joins the smaller team (red, 1 against 2) and plays at once
        Host.run("join Dave");
        assertTrue(inZone("Dave", 280));
        assertTrue(Host.run("inv Dave").contains("adventure, health 20.0/20.0"));
        out = Host.run("tick 41", "inv Dave");
        assertTrue(out.contains("[Dave bar] Losowa klasa: ") && out.contains("team: ffa_red"), out);
        out = Host.run("hurt Carol 50 by Dave");
        assertTrue(out.contains("[chat] Wygrywa druzyna: Czerwoni!"), out);
        // a TDM win pays no gold a kill
        out = Host.run("tick 101");
        assertTrue(out.contains("[Alice] +3 zlota (wygrana 3) Saldo: 3") && out.contains("[Dave] +3 zlota (wygrana 3) Saldo: 3"), out);
        assertFalse(out.contains("[Bob] +"));
    }

    static ServerPlayer player(String name) {
        for (ServerPlayer p : Main.server().m_6846_().m_11314_()) if (p.m_6302_().equals(name)) return p;
        throw new AssertionError(name);
    }

    @Test
    @Order(3)
    void tdmCountsOnlyEnemyKillsAndDrawsOnTimeout() {
        Host.run("/ffa config ftwkills 1", "/ffa config ftwtime 30");
        teams("ftw", "Alice red", "Dave red", "Bob blue", "Carol blue");
        assertEquals(FfaGame.State.ROUND, FfaGame.getState());
        assertTrue(Host.run("hurt Dave 50 by Alice").contains("Dave: attack canceled"));
        // a team kill that gets past the attack check (the host's damage never bypasses it)
        ServerPlayer alice = player("Alice");
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(player("Dave"),
                new DamageSource(new DamageType("player"), alice, alice, Set.of())));
        // a self-kill and a death with no attacker
        String out = Host.run("hurt Bob 50 by Bob", "hurt Carol 50", "tick 20", "screen");
        assertTrue(out.contains("Bob died, but the death was canceled") && out.contains("Carol died, but the death was canceled"));
        // with a limit of 1, any counted kill would have ended the round
        assertEquals(FfaGame.State.ROUND, FfaGame.getState());
        assertTrue(out.contains("text: Czerwoni 0/1  Niebiescy 0/1"), out);

        out = Host.run("tick 580");
        assertTrue(out.contains("[chat] === Koniec rundy ===\n[chat] Remis, brak zwyciezcy."), out);
        assertFalse(Host.run("tick 101").contains("zlota"));
        assertEquals(FfaGame.State.LOBBY, FfaGame.getState());
    }
}
