/*
 * Checks the shop catalog file config/ffa_shop.json: the default written on first start, a reload
 * of a custom file, and the replacement of a file whose entries carry an old rev or do not parse.
 * The two tests run in @Order sequence on one host, sharing its game directory and the catalog
 * ShopCatalog holds, so the second test starts from whatever file the first left behind. Reloads
 * go through Alice, joined and made op in setUp, and each check either reads the file back or
 * looks entries up by id.
 */
package com.norvilio;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CatalogTest {
    /**
     * The default catalog's ids in file order; the whole list is compared, so adding, removing or
     * reordering a default entry means changing this list.
     */
    static final List<String> DEFAULT_IDS = List.of("kit_szturmowiec", "kit_rewolwerowiec", "kit_rakietnik",
            "ak47", "m4a1", "rpg7", "glock17", "deagle", "acog_ak47", "helm", "napiersnik", "spodnie", "buty",
            "ammo_762", "ammo_9mm", "znikanie");

    @BeforeAll
    static void setUp() {
        // Host.start makes a new temp directory, so the catalog file the first test reads is the
        // one written during this start.
        Host.start();
        // The reload command is typed as Alice, so she must be online and op before any test runs.
        Host.run("join Alice", "op Alice");
    }

    static List<String> ids(String json) {
        List<String> ids = new ArrayList<>();
        // Keeps only each element's id, in array order; parsing throws if the text is not an array
        // of objects that each have an id.
        for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) ids.add(e.getAsJsonObject().get("id").getAsString());
        return ids;
    }

    static String reload(String json) throws Exception {
        // Overwrites the catalog file, then asks for a reload, so the host's reply is the only
        // result; strip removes the trailing newline for exact comparison.
        Files.writeString(Host.dir.resolve("config/ffa_shop.json"), json);
        return Host.run("as Alice /ffa shop reload").strip();
    }

    @Test @Order(1)
    void defaultWrittenReloadedAndOutdatedReplaced() throws Exception {
        String first = Host.file("config/ffa_shop.json");
        assertEquals(DEFAULT_IDS, ids(first));
        assertTrue(first.contains("\"desc\": \"AK-47, dwa magazynki amunicji i napierśnik. W TDM dodatkowa amunicja.\""), first);
        // A default entry can carry a second price: napiersnik costs 2 more in the currency gold.
        assertEquals(2, ShopCatalog.get("napiersnik").price2);
        assertEquals("gold", ShopCatalog.get("napiersnik").cur2);

        String own = "[{\"id\":\"granat\",\"name\":\"Granat\",\"cat\":\"Inne\",\"give\":\"{id:\\\"minecraft:egg\\\",Count:1b}\","
                + "\"price\":3,\"rev\":3}]";
        // A file whose only entry is at rev 3 is accepted as it stands: the reply counts its 1
        // entry, the default ids no longer resolve, and the file is left unchanged.
        assertEquals("[Alice] Wczytano katalog sklepu (config/ffa_shop.json): 1 pozycji.", reload(own));
        assertEquals(3, ShopCatalog.get("granat").price);
        assertNull(ShopCatalog.get("ak47"));
        assertEquals(own, Host.file("config/ffa_shop.json"));

        // Lowering the single entry's rev to 2 makes the file outdated: it is copied to
        // ffa_shop.old.json, the 16 defaults are written and loaded, and the custom id no longer
        // resolves.
        String old = own.replace("\"rev\":3", "\"rev\":2");
        assertEquals("[Alice] Wczytano katalog sklepu (config/ffa_shop.json): 16 pozycji.", reload(old));
        assertEquals(old, Host.file("config/ffa_shop.old.json"));
        assertEquals(DEFAULT_IDS, ids(Host.file("config/ffa_shop.json")));
        assertNull(ShopCatalog.get("granat"));

        // a file that does not parse is kept too before the default replaces it
        String broken = own + "]";
        assertEquals("[Alice] Wczytano katalog sklepu (config/ffa_shop.json): 16 pozycji.", reload(broken));
        // Each replacement overwrites the old copy, so it now holds the broken text rather than
        // the outdated file from before.
        assertEquals(broken, Host.file("config/ffa_shop.old.json"));
    }

    @Test @Order(2)
    void nullFieldsGetDefaultsAndOneCurrentEntryKeepsTheFile() throws Exception {
        Files.deleteIfExists(Host.dir.resolve("config/ffa_shop.old.json"));
        String json = "[{\"id\":\"a\",\"give\":\"{id:\\\"minecraft:stone\\\",Count:1b}\",\"price\":1,\"rev\":3,"
                + "\"cur\":null,\"slot\":null,\"type\":null,\"forGun\":null,\"attachSlot\":null,\"attachId\":null,"
                + "\"cur2\":null,\"desc\":null,\"max\":0},"
                + "{\"id\":\"b\",\"give\":\"{id:\\\"minecraft:dirt\\\",Count:1b}\",\"price\":2,\"max\":-3}]";
        assertEquals("[Alice] Wczytano katalog sklepu (config/ffa_shop.json): 2 pozycji.", reload(json));
        ShopCatalog.Item a = ShopCatalog.get("a");
        assertEquals(List.of("diamond", "", "item", "", "", "", "", ""),
                List.of(a.cur, a.slot, a.type, a.forGun, a.attachSlot, a.attachId, a.cur2, a.desc));
        assertEquals(1, a.max);
        assertEquals(1, ShopCatalog.get("b").max);
        assertEquals(0, ShopCatalog.get("b").rev);
        assertFalse(Files.exists(Host.dir.resolve("config/ffa_shop.old.json")));
    }
}
