/*
 * Exercises the admin setup commands for maps, duel arenas, config values and game control, and
 * checks both the command output and the saved config/ffa.json. saved() parses the file again on
 * every call, so the asserts see what was last written, and mapLine() picks one map's row from the
 * /ffa map list output. The tests run in order on shared state, and each one removes what it
 * added. The last test checks that a non-op gets none of the admin commands and that the file on
 * disk stays the same.
 */
package com.norvilio;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SetupCommandsTest {

    @BeforeAll
    static void setUp() {
        Host.start();
        Host.configured();
    }

    /**
     * Reads the file on each call, so it always reflects the latest save.
     */
    static JsonObject saved() {
        return JsonParser.parseString(Host.file("config/ffa.json")).getAsJsonObject();
    }

    static String mapLine(String out, String name) {
        // Returns an empty string when no row matches, which the removal check uses to prove a map
        // is gone.
        return out.lines().filter(l -> l.startsWith("> " + name + ": ")).findFirst().orElse("");
    }

    @Test @Order(1)
    void mapSetupIsSaved() {
        // Alice stands at 20.2, -4.5, so map add m2 takes its centre from her block: the list
        // shows 20.5, -4.5, the middle of that block.
        String out = Host.run("tp Alice 20.2 64 -4.5", "as Alice /ffa map add m2",
                "/ffa map border m2 40 5 20", "/ffa map spawnarea m2 30 64 10 10 64 -10",
                "/ffa map teamspawn m2 red 10 64 5 0 64 0", "/ffa map teamspawn m2 blue 20 64 0 30 64 5",
                "tp Alice 10 64 0", "as Alice /ffa map dmspawn m2 1",
                "tp Alice 0 75 -10", "as Alice /ffa map dmspawn m2 2",
                "/ffa map dmheight m2 90 70", "/ffa map list");
        // The DM corners (10,64,0) and (0,75,-10) are ordered per axis into X 0..10, Z -10..0 and
        // Y 64..75.
        assertTrue(out.contains("[Alice] Obszar spawnu DM: X 0..10, Z -10..0, wysokosc Y 64..75."), out);
        // dmheight 90 70 is given high value first, is shown as Y 70..90 and overrides the
        // corners' Y range.
        assertEquals("> m2: srodek 20.5, -4.5, border 40.0 -> 5.0 w 20 s, obszar spawnu: ustawiony,"
                + " druzyny (TFT i TDM): ustawione, DM: X 0..10, Y 70..90, Z -10..0", mapLine(out, "m2"));
        assertEquals("> arena: srodek 300.5, 300.5, border 60.0 -> 10.0 w 30 s, obszar spawnu: caly border,"
                + " druzyny (TFT i TDM): brak, DM: brak", mapLine(out, "arena"));

        JsonObject cfg = saved();
        // Written at version 2 on first start, so the next start keeps startDiamonds.
        assertEquals(2, cfg.get("configVersion").getAsInt());
        assertEquals(0.5, cfg.getAsJsonObject("spawn").get("x").getAsDouble());
        assertEquals(40.0, cfg.getAsJsonObject("shop").get("z").getAsDouble());
        JsonObject m2 = cfg.getAsJsonObject("maps").getAsJsonObject("m2");
        assertEquals("[10,64,0]", m2.get("dmC1").toString());
        assertEquals(70, m2.get("dmYMin").getAsInt());
        // minX 10 comes from the spawnarea X values 30 and 10, rMaxZ 5 from the red Z values 5 and
        // 0, and bMaxX 30 from the blue X values 20 and 30.
        assertEquals(10, m2.get("minX").getAsInt());
        assertEquals(5, m2.get("rMaxZ").getAsInt());
        assertEquals(30, m2.get("bMaxX").getAsInt());
        assertEquals(40.0, m2.get("startSize").getAsDouble());

        // Removing m2 drops it from the list and from the saved maps.
        out = Host.run("/ffa map remove m2", "/ffa map list");
        assertTrue(out.contains("> Usunieto mape m2"), out);
        assertEquals("", mapLine(out, "m2"));
        assertFalse(saved().getAsJsonObject("maps").has("m2"));
    }

    @Test @Order(2)
    void duelSetupIsSaved() {
        // The arena corners are given with X and Z reversed and are listed sorted as X 100..110
        // and Z 0..10.
        String out = Host.run("/ffa duel arena add d1 110 60 0 100 70 10", "tp Alice 101 61 1",
                "as Alice /ffa duel arena spawn d1 a", "/ffa duel arena list");
        assertTrue(out.contains("> Dodano arene 'd1' (X 100..110, Y 60..70, Z 0..10). Teraz ustaw punkty startu: "
                + "/ffa duel arena spawn d1 a oraz b (stojac w miejscu startu)."), out);
        assertTrue(out.contains("[Alice] Ustawiono punkt startu a (Twoja pozycja i kierunek patrzenia). Gotowa arena: false"), out);
        // One start point is not enough; the arena counts as ready only once both a and b are set.
        assertTrue(out.contains("> 1. d1: X 100..110, Y 60..70, Z 0..10, start a: true, start b: false  [NIEGOTOWA]"), out);
        assertTrue(out.contains("> Platforma: NIE USTAWIONA"), out);

        // The platform corners are sorted into X 50..60 and Z 50..60, and players stand at Y 66,
        // one above the highest Y given, 65.
        out = Host.run("tp Alice 109 61 9", "as Alice /ffa duel arena spawn d1 b",
                "/ffa duel platform 60 65 60 50 63 50", "/ffa duel arena list");
        assertTrue(out.contains("> Ustawiono platforme: X 50..60, Z 50..60. Gracze staja na wysokosci Y 66"
                + " (nad najwyzszym blokiem podanym w komendzie)."), out);
        assertTrue(out.contains("start b: true  [gotowa]"), out);
        assertTrue(out.contains("> Platforma: X 50..60, Y 63..65, Z 50..60"), out);
        assertTrue(out.contains("> Tryb 1v1: gotowy. Ostatnia arena na liscie sluzy do dogrywki."), out);
        JsonObject cfg = saved();
        // Start b was set where Alice stood at 109 61 9, so its saved x is 109.0.
        assertEquals(109.0, cfg.getAsJsonObject("duelArenas").getAsJsonObject("d1").getAsJsonObject("b").get("x").getAsDouble());
        assertEquals(65, cfg.getAsJsonObject("duelPlatform").get("maxY").getAsInt());

        // Changing the area keeps the start points.
        out = Host.run("/ffa duel arena add d1 100 60 0 120 70 10", "/ffa duel arena list");
        assertTrue(out.contains("> Zmieniono obszar areny 'd1' (X 100..120"), out);
        assertTrue(out.contains("start b: true  [gotowa]"), out);

        // Removing the only arena makes 1v1 unconfigured again.
        out = Host.run("/ffa duel arena remove d1", "/ffa duel arena list");
        assertTrue(out.contains("> Usunieto arene d1"), out);
        assertTrue(out.contains("> Brak aren 1v1."), out);
        assertTrue(out.contains("> Tryb 1v1: nieskonfigurowany."), out);
        assertFalse(saved().getAsJsonObject("duelArenas").has("d1"));
    }

    @Test @Order(3)
    void startSkipStopStatus() {
        // Stopping in the lobby prints no stop announcement, and one tick leaves 119 of the 120
        // lobby seconds.
        String out = Host.run("/ffa stop", "tick", "/ffa status");
        assertFalse(out.contains("zatrzymana"), out);
        assertTrue(out.contains("> Stan: LOBBY, graczy online: 3/min 3, zywych: 0, pozostalo: 119 s, spawn: true,"
                + " sklep: true, mapy: [arena], 1v1: nieskonfigurowany"), out);

        // Skip ends the lobby at once and moves on to the 5 s shop-type vote.
        out = Host.run("/ffa skip", "tick", "/ffa status");
        assertTrue(out.contains("> Pominieto czas lobby."), out);
        assertTrue(out.contains("[chat] Wybor sklepu! Masz 5 s na glos (klawisz P otwiera okno)."), out);
        assertTrue(out.contains("> Stan: SHOPVOTE, graczy online: 3/min 3"), out);

        // Stopping during the vote sends players back to spawn and resets the lobby to 120 s.
        out = Host.run("/ffa stop");
        assertTrue(out.contains("[chat] Gra zostala zatrzymana przez admina."), out);
        assertTrue(out.contains("[chat] Powrot na spawn. Kolejna runda za 120 s."), out);
        assertEquals(FfaGame.State.LOBBY, FfaGame.getState());

        // start ignores the minimum player count.
        out = Host.run("leave Carol", "/ffa start", "tick");
        // With Carol gone only two players are online, below minplayers 3, yet start still reaches
        // SHOPVOTE.
        assertTrue(out.contains("> Wymuszono start (przejscie do sklepu, bez czekania na minimalna liczbe graczy)."), out);
        assertEquals(FfaGame.State.SHOPVOTE, FfaGame.getState());
        // Carol rejoins so the later tests have three players again.
        Host.run("/ffa stop", "join Carol");
        assertEquals(FfaGame.State.LOBBY, FfaGame.getState());
    }

    @Test @Order(4)
    void configSettingsAndLowerBounds() {
        // Each row holds the subcommand, its smallest accepted value and the JSON key it is saved
        // under.
        String[] table = ("minplayers 1 minPlayers,lobbyseconds 10 lobbySeconds,lobbyskipseconds 5 lobbySkipSeconds,"
                + "shopseconds 5 shopSeconds,protectionseconds 0 protectionSeconds,wingold 0 winGold,"
                + "killgold 0 killGold,startdiamonds 1 startDiamonds,tdmwingold 0 tdmWinGold,"
                + "teamselectseconds 5 teamSelectSeconds,ftwkills 1 ftwKillLimit,ftwtime 30 ftwTimeLimitSeconds,"
                + "ftwwingold 0 ftwWinGold,ftwprotection 0 ftwProtectionSeconds,classseconds 2 classSelectSeconds,"
                + "dmkills 1 dmKillLimit,dmtime 30 dmTimeSeconds,dmprotect 0 dmProtectionSeconds,"
                + "dmwingold 0 dmWinGold,dmkillgold 0 dmKillGold,dmspawndistance 0 dmSpawnDistance,"
                + "duelrounds 1 duelRounds,dueltime 10 duelTimeSeconds,duelbreak 1 duelBreakSeconds,"
                + "duelcountdown 1 duelCountdownSeconds,duelclassseconds 2 duelClassSeconds,"
                + "duelwingold 0 duelWinGold,duelchampiongold 0 duelChampionGold,duelminplayers 2 duelMinPlayers")
                .split(",");
        for (String row : table) {
            String[] r = row.split(" ");
            int min = Integer.parseInt(r[1]);
            // One below the minimum is rejected by the argument parser; for example, minplayers 0
            // gives "must not be less than 1, found 0".
            String out = Host.run("/ffa config " + r[0] + " " + (min - 1));
            assertEquals("! Integer must not be less than " + min + ", found " + (min - 1), out.strip(), row);
            // The minimum itself is accepted and saved; the value is read back as a double so
            // integer and decimal fields compare the same way.
            out = Host.run("/ffa config " + r[0] + " " + min);
            assertEquals("> Ustawiono " + r[0] + " = " + min, out.strip(), row);
            assertEquals(min, saved().get(r[2]).getAsDouble(), row);
        }
        // Decimal settings use the same bound check: borderdamage -0.5 is rejected, 0 is accepted,
        // and minspawndistance takes a fraction.
        String out = Host.run("/ffa config borderdamage -0.5", "/ffa config borderdamage 0",
                "/ffa config minspawndistance 0.25");
        assertTrue(out.contains("! Double must not be less than 0.0, found -0.5"), out);
        assertTrue(out.contains("> Ustawiono borderdamage."), out);
        assertEquals(0.0, saved().get("borderDamage").getAsDouble());
        assertEquals(0.25, saved().get("minSpawnDistance").getAsDouble());
    }

    @Test @Order(5)
    void mapErrorsDimensionsAndHeights() {
        // Every map subcommand that names a missing map gives the player the same reply.
        for (String cmd : new String[]{"center x", "border x 20 5 10", "spawnarea x 0 0 0 1 1 1",
                "teamspawn x red 0 0 0 1 1 1", "dmspawn x 1", "dmspawn x clear", "dmheight x auto", "dmheight x 1 2"}) {
            assertEquals("[Alice] Nie ma takiej mapy.", Host.run("as Alice /ffa map " + cmd).strip(), cmd);
        }
        assertEquals("! Nie ma mapy x", Host.run("/ffa map remove x").strip());
        // A bad team, a missing arena, a bad side and removing a missing arena each give their own
        // error.
        String out = Host.run("/ffa map teamspawn arena green 0 0 0 1 1 1", "/ffa duel arena spawn x a",
                "/ffa duel arena add d2 0 0 0 1 1 1", "as Alice /ffa duel arena spawn d2 c", "/ffa duel arena remove x");
        assertTrue(out.contains("! Druzyna: red albo blue."), out);
        assertTrue(out.contains("! Nie ma takiej areny. Najpierw: /ffa duel arena add <nazwa> <pos1> <pos2>"), out);
        assertTrue(out.contains("[Alice] Strona: a albo b."), out);
        assertTrue(out.contains("! Nie ma areny x"), out);

        // Centre is the middle of the block stood on, and moving it takes the player's dimension along.
        out = Host.run("as Alice /ffa map add m3", "tp Alice -3.2 64 -0.4 minecraft:the_nether",
                "as Alice /ffa map center m3", "/ffa map list", "tp Alice 0 64 0 minecraft:overworld", "as Alice /ffa map dmspawn m3 1");
        // -3.2 and -0.4 lie in blocks -4 and -1, whose middles are -3.5 and -0.5.
        assertTrue(mapLine(out, "m3").startsWith("> m3: srodek -3.5, -0.5,"), out);
        // m3 now belongs to the nether, so setting a DM corner from the overworld is refused and
        // dmC1 stays null.
        assertTrue(out.contains("[Alice] Jestes w innym wymiarze niz ta mapa."), out);
        assertNull(FfaConfig.get().maps.get("m3").dmC1);

        // A flat box warns; explicit heights override the corners' Y until auto or clear.
        out = Host.run("tp Alice -2.5 64 3 minecraft:the_nether", "as Alice /ffa map dmspawn m3 1",
                "tp Alice 5 66 -3 minecraft:the_nether", "as Alice /ffa map dmspawn m3 2");
        // Corner 1 is the block at -2.5 64 3, which is -3 64 3; corner 2 is taken from 5 66 -3.
        assertTrue(out.contains("[Alice] Ustawiono rog 1 (-3, 64, 3). Teraz stan w przeciwleglym rogu i wpisz: /ffa map dmspawn m3 2"), out);
        // Corners at Y 64 and Y 66 give a two-block height range, which triggers the small-range
        // warning.
        assertTrue(out.contains("wysokosc Y 64..66. UWAGA: zakres wysokosci jest bardzo maly"), out);
        // The explicit heights 100 80 replace the corners' Y until auto brings back 64..66.
        out = Host.run("/ffa map dmheight m3 100 80", "/ffa map list");
        assertTrue(mapLine(out, "m3").endsWith("DM: X -3..5, Y 80..100, Z -3..3"), out);
        out = Host.run("/ffa map dmheight m3 auto", "/ffa map list");
        assertTrue(out.contains("> Zakres wysokosci DM: z Y obu rogow."), out);
        assertTrue(mapLine(out, "m3").endsWith("DM: X -3..5, Y 64..66, Z -3..3"), out);
        // clear removes the corners and the explicit heights, so dmHeightSet is false and the next
        // corner 1 starts again from Alice's spot at 5 66 -3.
        out = Host.run("/ffa map dmheight m3 100 80", "/ffa map dmspawn m3 clear", "/ffa map list",
                "as Alice /ffa map dmspawn m3 1");
        assertTrue(mapLine(out, "m3").endsWith("DM: brak"), out);
        assertTrue(out.contains("[Alice] Ustawiono rog 1 (5, 66, -3). Teraz stan"), out);
        assertFalse(FfaConfig.get().maps.get("m3").dmHeightSet);

        // Spawn bounds: the border minus 5 each side, truncated toward zero, unless an area is set.
        FfaConfig.MapDef arena = FfaConfig.get().maps.get("arena");
        // The arena border is 60 around 300.5, so X and Z run from 270.5 to 330.5. Taking 5 from
        // each side and truncating gives 275..325, in the order minX, minZ, maxX, maxZ.
        assertArrayEquals(new int[]{275, 275, 325, 325}, arena.spawnBounds());
        Host.run("/ffa map border m3 20 5 10");
        // m3 is centred at -3.5, -0.5 with a 20 border: X -13.5..6.5 minus 5 is -8.5..1.5, which
        // truncates to -8..1; Z -10.5..9.5 becomes -5..4.
        assertArrayEquals(new int[]{-8, -5, 1, 4}, FfaConfig.get().maps.get("m3").spawnBounds());
        // A set spawn area replaces the border bounds: X 280..290 and Z 310..320.
        Host.run("/ffa map spawnarea arena 280 0 320 290 0 310");
        assertArrayEquals(new int[]{280, 310, 290, 320}, arena.spawnBounds());
    }

    @Test @Order(6)
    void nonOpIsRefused() {
        // Snapshot of the config, so the end of the test can show that nothing was saved.
        String before = Host.file("config/ffa.json");
        String[] admin = {"setspawn", "setshop", "map add dx", "map list", "duel arena list", "config minplayers 9",
                "start", "skip", "stop", "status", "givegold Dave 5", "shop reload"};
        Host.run("join Dave");
        for (String cmd : admin) {
            // For a non-op each admin subcommand gives the same unknown-command reply.
            assertEquals("[Dave] Unknown or incomplete command", Host.run("as Dave /ffa " + cmd).strip(), cmd);
        }
        // gold still works for a player who is not an op.
        assertEquals("[Dave] Twoje zloto: 0", Host.run("as Dave /ffa gold").strip());
        Host.run("tick");
        // The refused start and skip had no effect, so one tick later the game is still in the
        // lobby.
        assertEquals(FfaGame.State.LOBBY, FfaGame.getState());
        assertEquals(before, Host.file("config/ffa.json"));
    }
}
