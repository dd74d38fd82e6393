package com.norvilio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Personal kits (job 10): saved in the shop with ADD KIT, listed and deleted by command or the shop's x. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class KitsTest {
    @BeforeAll
    static void setUp() {
        Host.start();
        Host.configured();
        Host.run("send Bob vote mode:ffa", "send Carol vote mode:ffa", "/ffa start", "tick 101");
    }

    private static void has(String out, String... want) {
        for (String w : want) assertTrue(out.contains(w), "missing: " + w);
    }

    @Test
    @Order(1)
    void addListAndDeleteKits() {
        String out = Host.run("click ADD KIT", "click Broń", "click AK-47", "click Dodatki", "click Celownik", "click Amunicja",
                "click 7.62", "click 7.62", "click ADD KIT", "as Alice /ffa kit list", "click Kity", "screen");
        has(out, "[Alice bar] Najpierw kup cos, co ma wejsc do kitu.", "[Alice bar] Zapisano: Moj kit #1",
                "[Alice] Mój kit #1 (30 diam.): AK-47, Celownik ACOG (AK-47), 2x Amunicja 7.62x39",
                "button:       Mój kit #1  30 diam.  @200,135 176x20", "button: x  @378,135 22x20");
        // the kit row's x comes before the refund x's of the bought items
        has(Host.run("click x #1", "as Alice /ffa kit list"), "[Alice bar] Usunieto kit #1",
                "[Alice] Nie masz wlasnych kitow. W sklepie kup zestaw i kliknij ADD KIT.");
        has(Host.run("click ADD KIT", "as Alice /ffa kit delete 1", "as Alice /ffa kit list"),
                "[Alice bar] Zapisano: Moj kit #1", "[Alice bar] Usunieto kit #1", "[Alice] Nie masz wlasnych kitow.");
    }

    @Test
    @Order(2)
    void capOfSixBoughtKitKeptAndRenumbering() {
        String out = Host.run("click ADD KIT", "click ADD KIT", "click ADD KIT", "click ADD KIT", "click ADD KIT",
                "click ADD KIT", "click ADD KIT", "as Alice /ffa kit delete 7");
        has(out, "[Alice bar] Zapisano: Moj kit #6",
                "[Alice bar] Maksymalnie 6 wlasnych kitow. Usun jakis: /ffa kit delete <numer>",
                "[Alice bar] Nie masz kitu #7");
        // a bought personal kit holds every kit in place, by command and by the shop's x
        out = Host.run("send Alice buy mykit_2", "as Alice /ffa kit delete 5", "send Alice delkit mykit_6",
                "as Alice /ffa kit list");
        assertFalse(out.contains("Usunieto"), out);
        has(out, "[Alice bar] Najpierw zwroc kupiony wlasny kit.", "[Alice] Mój kit #6 (30 diam.)");
        // refunded, kit 2 goes and the later kits move up
        out = Host.run("send Alice refund mykit_2", "send Alice delkit mykit_2", "as Alice /ffa kit list");
        has(out, "[Alice bar] Usunieto kit #2", "[Alice] Mój kit #5 (30 diam.)");
        assertFalse(out.contains("Mój kit #6"), out);

        // a bought personal kit is delivered as its parts, the scope mounted on its gun
        out = Host.run("send Alice buy mykit_1", "send Alice ready", "send Bob ready", "send Carol ready", "tick 20",
                "inv Alice");
        has(out, "Runda start!", "{GunId:\"tacz:ak47\",GunCurrentAmmoCount:30,AttachmentSCOPE:");
        // two magazines of the kit and two bought
        assertEquals(5, out.split("AmmoId:\"tacz:762x39\"").length, out);
    }
}
