/*
 * Drives the test host through scripted commands to check the shop-type vote that follows /ffa
 * start. It checks which option wins, which items the shop then offers and which kits the class
 * window lists in each mode. The tests run in @Order sequence on one host started once in setUp,
 * so players who join or leave in one test are still joined or gone in the next. Each test reads
 * the host's output text with contains, and reads FfaClient.shop or FfaClient.classes, which hold
 * the last message the local client received.
 */
package com.norvilio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvilio.client.FfaClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ShopTypeTest {
    /**
     * Item ids that follow the type-specific entries in every shop asserted here; with() puts the
     * given ids in front, so assertEquals checks both the content and the order of the received
     * list.
     */
    private static final List<String> REST = List.of("helm", "napiersnik", "spodnie", "buty", "ammo_762",
            "ammo_9mm", "znikanie");

    @BeforeAll
    static void setUp() {
        Host.start();
        Host.configured();
        Host.run("/ffa config teamselectseconds 5", "/ffa config duelbreak 1");
    }

    /** Ids of the items (shop) or kits (class window) the local client last received. */
    private static List<String> ids(JsonObject o, String key) {
        List<String> l = new ArrayList<>();
        // Keeps the order of the received array, so a shop that sends the same items in another
        // order fails the comparisons below.
        for (JsonElement e : o.getAsJsonArray(key)) l.add(e.getAsJsonObject().get("id").getAsString());
        return l;
    }

    private static List<String> with(String... first) {
        List<String> l = new ArrayList<>(List.of(first));
        l.addAll(REST);
        return l;
    }

    @Test
    @Order(1)
    void pistolVoteLeavesGunsOutOfTheShop() {
        // A single "tick" is enough to open the vote screen, and the "[0]" after the button shows
        // that no votes have been cast yet.
        String out = Host.run("/ffa start", "tick", "screen");
        assertTrue(out.contains("[screen] open ShopTypeScreen"), out);
        assertTrue(out.contains("button: Oba (normalny + pistolety)  [0]"), out);
        // The click is the local player Alice's vote, so the tally is pistol 2 (Alice, Bob)
        // against normal 1 (Carol), and "tick 100" lets the vote close.
        out = Host.run("click Tylko pistolety", "send Bob stype pistol", "send Carol stype normal", "tick 100");
        assertTrue(out.contains("[chat] Sklep: Tylko pistolety"), out);
        assertTrue(out.contains("[screen] open ShopScreen"), out);
        assertEquals(with("kit_rewolwerowiec", "glock17", "deagle"), ids(FfaClient.shop, "items"));
        // Stops the round so that the next test starts again from the lobby.
        Host.run("/ffa stop");
    }

    @Test
    @Order(2)
    void normalByDefaultAndBothTakesAll() {
        // a voter who left has no say
        String out = Host.run("join Dave", "/ffa start", "tick", "send Dave stype pistol", "leave Dave", "tick 100",
                "/ffa stop");
        // Dave's pistol vote is dropped when he leaves, which leaves no votes, so the default
        // normal type wins with the no-votes label.
        assertTrue(out.contains("[chat] Sklep: Normalny (brak glosow)"), out);
        assertEquals(with("kit_szturmowiec", "kit_rakietnik", "ak47", "m4a1", "rpg7", "acog_ak47"),
                ids(FfaClient.shop, "items"));
        // A single "both" vote wins 1 to 0. The merged list is not the normal list followed by the
        // pistol list: all kits come first, then the weapons, then the attachment.
        out = Host.run("/ffa start", "tick", "send Bob stype both", "tick 100", "/ffa stop");
        assertTrue(out.contains("[chat] Sklep: Oba (normalny + pistolety)"), out);
        assertEquals(with("kit_szturmowiec", "kit_rewolwerowiec", "kit_rakietnik", "ak47", "m4a1", "rpg7",
                "glock17", "deagle", "acog_ak47"), ids(FfaClient.shop, "items"));
    }

    @Test
    @Order(3)
    void classWindowsFollowTheShopType() {
        // TDM with pistols: only the pistol kit, and a kit outside the list is refused
        String out = Host.run("/ffa map teamspawn arena red 275 64 275 290 64 325",
                "/ffa map teamspawn arena blue 310 64 275 325 64 325", "send Bob vote mode:ftw",
                "send Carol vote mode:ftw", "/ffa start", "tick", "send Bob stype pistol", "tick 100", "tick 100",
                "screen", "send Bob class kit_szturmowiec");
        assertTrue(out.contains("[chat] TDM start!"), out);
        assertTrue(out.contains("button:       Rewolwerowiec"), out);
        assertEquals(List.of("kit_rewolwerowiec"), ids(FfaClient.classes, "kits"));
        // The kit outside the pistol list gives no class message on Bob's bar, and the allowed kit
        // in the next step does.
        assertFalse(out.contains("[Bob bar] Klasa:"), out);
        out = Host.run("send Bob class kit_rewolwerowiec", "/ffa stop");
        assertTrue(out.contains("[Bob bar] Klasa: Rewolwerowiec"), out);

        // DM, normal shop
        out = Host.run("tp Alice 280 64 280", "as Alice /ffa map dmspawn arena 1", "tp Alice 320 64 320",
                "as Alice /ffa map dmspawn arena 2", "tp Alice 0 64 0", "send Bob vote mode:dm",
                "send Carol vote mode:dm", "/ffa start", "tick", "tick 100", "/ffa stop");
        assertTrue(out.contains("[chat] DM start!"), out);
        assertTrue(out.contains("[screen] open ClassScreen"), out);
        // With no shop-type vote cast, DM uses the normal shop and offers both normal kits.
        assertEquals(List.of("kit_szturmowiec", "kit_rakietnik"), ids(FfaClient.classes, "kits"));

        // 1v1, normal shop: no "both" option and no RPG kit; Carol leaves so Alice duels Bob
        out = Host.run("tp Alice 500 64 500", "/ffa duel arena add a1 490 63 490 510 70 510",
                "tp Alice 495 64 500", "as Alice /ffa duel arena spawn a1 a", "tp Alice 505 64 500",
                "as Alice /ffa duel arena spawn a1 b", "/ffa duel platform 0 60 -10 10 60 -5", "tp Alice 0 64 0",
                "leave Carol", "send Bob vote mode:duel", "/ffa start", "tick", "screen", "tick 100", "tick 21");
        // The 1v1 vote screen has no "both" option, and its normal button starts at zero votes.
        assertTrue(out.contains("button: Normalny  [0]"), out);
        assertFalse(out.contains("Oba (normalny"), out);
        assertTrue(out.contains("[chat] Arena a1: "), out);
        assertTrue(out.contains("[screen] open ClassScreen"), out);
        // Only one kit remains for the duel, because the RPG kit is left out.
        assertEquals(List.of("kit_szturmowiec"), ids(FfaClient.classes, "kits"));
    }
}
