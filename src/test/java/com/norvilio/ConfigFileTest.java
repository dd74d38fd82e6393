/*
 * Starts the host on a directory where config/ffa.json was written beforehand, calling Main.start
 * directly instead of Host.start, so the file is read before any default exists. A configVersion 1
 * file is raised to 2 with startDiamonds reset to 65 while minPlayers keeps 2, and null maps and
 * duelArenas load as empty lists that still take a new map. A version 2 file is then reloaded
 * through FfaConfig.load, which keeps its values and leaves the text unchanged.
 */
package com.norvilio;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.Main;

import org.junit.jupiter.api.Test;

/** Config files already in place before the first start. */
class ConfigFileTest {

    @Test
    void oldVersionResetsStartDiamondsAndNullMapsAreEmpty() throws Exception {
        Host.dir = Files.createTempDirectory("ffa");
        Path file = Host.dir.resolve("config/ffa.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"configVersion\":1,\"startDiamonds\":10,\"minPlayers\":2,"
                + "\"maps\":null,\"duelArenas\":null,\"spawn\":{\"x\":1.5,\"y\":64,\"z\":2.5}}");
        Main.start(Host.dir);

        JsonObject saved = JsonParser.parseString(Host.file("config/ffa.json")).getAsJsonObject();
        assertEquals(2, saved.get("configVersion").getAsInt());
        assertEquals(65, saved.get("startDiamonds").getAsInt());
        String out = Host.run("/ffa status", "join Alice", "op Alice", "as Alice /ffa map add a",
                "/ffa duel arena list");
        assertTrue(out.contains("> Stan: LOBBY, graczy online: 0/min 2, zywych: 0, pozostalo: 0 s, spawn: true,"
                + " sklep: false, mapy: [], 1v1: nieskonfigurowany"), out);
        assertTrue(out.contains("[Alice] Dodano mape 'a'"), out);
        assertTrue(out.contains("> Brak aren 1v1."), out);

        // A current file keeps its startDiamonds and is not rewritten.
        String current = "{\"configVersion\":2,\"startDiamonds\":10}";
        Files.writeString(file, current);
        FfaConfig.load();
        assertEquals(10, FfaConfig.get().startDiamonds);
        assertEquals(current, Host.file("config/ffa.json"));
    }
}
