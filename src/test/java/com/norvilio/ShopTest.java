package com.norvilio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The shop between the lobby and the round (job 9); Alice shops on the screen, Bob and Carol send packets. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ShopTest {
    @BeforeAll
    static void setUp() {
        Host.start();
        Host.configured();
    }

    /** Force-starts an FFA round; after the 5 s shop-type vote the shop opens. */
    private static String openShop() {
        return Host.run("send Bob vote mode:ffa", "send Carol vote mode:ffa", "/ffa start", "tick 101");
    }

    private static void has(String out, String... want) {
        for (String w : want) assertTrue(out.contains(w), "missing: " + w);
    }

    @Test
    @Order(1)
    void buysOnTheScreenAndDeliversWhenAllAreReady() {
        Host.run("/ffa givegold Alice 5");
        has(openShop(), "[screen] open ShopScreen");
        has(Host.run("click Dodatki", "screen"),
                "button (inactive):       Celownik ACOG (A  6 diam.  [wymaga broni]");
        String out = Host.run("click Broń", "click AK-47", "click RPG-7", "click Dodatki", "click Celownik",
                "click Pancerz", "click Diamentowe buty", "screen");
        // 65 - 20 - 35 - 6 diamonds and 5 - 3 gold: the 8-diamond chestplate is out of reach
        has(out, "Diamenty: 4/65", "Złoto: 2", "button (inactive):       Żelazny napierśn", "text: AK-47  @");
        out = Host.run("click Gotowy (0/3)", "send Bob ready", "send Carol ready", "tick 20", "inv Alice");
        // all three ready: the 45 s shop ends after one second
        has(out, "Runda start! Graczy: 3", "feet: minecraft:diamond_boots x1",
                "{GunId:\"tacz:ak47\",GunCurrentAmmoCount:30,AttachmentSCOPE:{id:\"tacz:attachment\",Count:1b,"
                        + "tag:{AttachmentId:\"tacz:scope_acog\"}}}",
                "{GunId:\"tacz:rpg7\",GunCurrentAmmoCount:1}");
        assertEquals(FfaGame.State.ROUND, FfaGame.getState());
    }

    @Test
    @Order(2)
    void swapRefundLimitAndGoldComingBack() throws Exception {
        // the scope also costs 1 gold, which comes back with it below
        Files.writeString(Host.dir.resolve("config/ffa_shop.json"), Host.file("config/ffa_shop.json")
                .replace("0,\n    \"cur2\": \"\",\n    \"desc\": \"Montowany", "1,\n    \"cur2\": \"gold\",\n    \"desc\": \"Montowany"));
        Host.run("as Alice /ffa shop reload", "/ffa stop", "/ffa givegold Alice -100", "/ffa givegold Alice 1",
                "/ffa givegold Bob 3", "/ffa givegold Carol 3");
        openShop();
        // the M4A1 takes the AK-47's slot "bron": the AK-47 and its scope are refunded, 65 - 22
        String out = Host.run("click Broń", "click AK-47", "click Dodatki", "click Celownik", "click Broń",
                "click M4A1", "screen");
        has(out, "Diamenty: 43/65", "text: M4A1  @");
        assertFalse(out.contains("text: AK-47  @") || out.contains("text: Celownik"), out);
        // refunding the gun also refunds and drops the scope mounted on it
        out = Host.run("click AK-47", "click Dodatki", "click Celownik", "click x #1", "screen",
                "send Alice buy acog_ak47");
        has(out, "Diamenty: 65/65", "(nic jeszcze)", "[Alice bar] Najpierw kup bron, do ktorej pasuje ten dodatek.");

        out = Host.run("send Alice buy ammo_9mm", "send Alice buy ammo_9mm", "send Alice buy ammo_9mm",
                "send Alice buy ammo_9mm", "send Alice buy ammo_9mm", "send Alice buy napiersnik",
                "as Alice /ffa gold", "/ffa givegold Alice 1", "send Alice buy napiersnik", "as Alice /ffa gold",
                "send Alice refund napiersnik", "as Alice /ffa gold",
                "send Alice buy rpg7", "send Alice buy ak47", "send Alice buy m4a1", "send Alice buy kit_rakietnik",
                "screen");
        // the chestplate costs 8 diamonds + 2 gold: refused with 1 gold, later bought and refunded in both;
        // 6 diamonds buy the M4A1 in place of the AK-47 (6 + 20 >= 22)
        has(out, "[Alice bar] Limit: 4", "[Alice bar] Za malo zlota", "[Alice] Twoje zloto: 1\n",
                "[Alice] Twoje zloto: 0\n", "[Alice] Twoje zloto: 2\n", "[Alice bar] Za malo diamentow",
                "Diamenty: 4/65", "Amunicja 9mm x4");
        // ready twice is not ready
        has(Host.run("send Alice ready", "send Alice ready", "send Bob ready", "send Carol ready", "tick 20", "screen"),
                "button: Gotowy (2/3)");
        assertEquals(FfaGame.State.SHOP, FfaGame.getState());

        // gold spent in the shop comes back on leaving, and on an admin stop, once
        has(Host.run("send Bob buy buty", "as Bob /ffa gold", "leave Bob", "join Bob", "as Bob /ffa gold"),
                "[Bob] Twoje zloto: 0", "[Bob] Twoje zloto: 3");
        has(Host.run("send Carol buy buty", "as Carol /ffa gold", "/ffa stop", "as Bob /ffa gold", "as Carol /ffa gold"),
                "[Carol] Twoje zloto: 0", "Gra zostala zatrzymana przez admina.", "[Bob] Twoje zloto: 3",
                "[Carol] Twoje zloto: 3");
        assertEquals(FfaGame.State.LOBBY, FfaGame.getState());
    }
}
