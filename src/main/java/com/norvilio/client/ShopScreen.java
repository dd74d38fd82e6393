/*
 * Shows a shop panel built from the JSON snapshot in FfaClient.shop: category buttons on the left,
 * up to seven item rows of the selected category in the middle, and the player's owned items on
 * the right. The init method rebuilds every button from that snapshot and records the shown rows
 * in visible. Render reads visible to draw item icons and description tooltips, so it relies on an
 * earlier init over the same snapshot. Buttons either send a command through FfaClient.send or
 * change catIndex or page and rebuild, and refresh lets outside code rebuild after the snapshot
 * changes.
 */
package com.norvilio.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Sklep — kategorie po lewej, przewijane (7 wierszy/strona) listy po prawej, po prawej wlasne wyposazenie. */
public class ShopScreen extends Screen {
    /**
     * W and H size the centred panel in pixels. ROWS is the number of item rows per page, used
     * both for slicing the list and for paging.
     */
    private static final int W = 420, H = 250, ROWS = 7;
    private int left, top;
    /**
     * catIndex and page survive rebuilds, so the selection stays across a new snapshot. Init
     * clamps both when the new data has fewer categories or items.
     */
    private int catIndex = 0, page = 0;
    /**
     * Items shown on the current page, in row order, so a list index equals the row index; init
     * fills it and render reads it.
     */
    private final List<JsonObject> visible = new ArrayList<>();

    public ShopScreen() { super(Component.m_237113_("Sklep")); }

    /**
     * Rebuilds all widgets so they match the current contents of FfaClient.shop.
     */
    public void refresh() { m_232761_(); }

    /**
     * Returning false keeps the game from pausing while the shop is open.
     */
    @Override public boolean m_7043_() { return false; }

    /**
     * Scans the whole items array for the id and returns its owned count. An unknown id gives 0,
     * which makes any item depending on it unbuyable.
     */
    private static int ownedOf(JsonArray all, String id) {
        for (JsonElement e : all) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("id").getAsString().equals(id)) return o.get("owned").getAsInt();
        }
        return 0;
    }

    /**
     * Collects distinct category names in the order they first appear in items, so the button
     * order follows the item order of the snapshot.
     */
    private static List<String> categories(JsonObject sh) {
        List<String> cats = new ArrayList<>();
        for (JsonElement e : sh.getAsJsonArray("items")) {
            String c = e.getAsJsonObject().get("cat").getAsString();
            if (!cats.contains(c)) cats.add(c);
        }
        return cats;
    }

    @Override
    protected void m_7856_() {
        left = (f_96543_ - W) / 2;
        top = (f_96544_ - H) / 2;
        // visible is cleared before the null check, so a missing snapshot leaves no stale rows for
        // render to draw.
        visible.clear();
        JsonObject sh = FfaClient.shop;
        if (sh == null) return;
        int dia = sh.get("dia").getAsInt();
        int gold = sh.get("gold").getAsInt();
        JsonArray all = sh.getAsJsonArray("items");
        List<String> cats = categories(sh);
        // If the new snapshot has fewer categories, fall back to the first one instead of indexing
        // past the end.
        if (catIndex >= cats.size()) { catIndex = 0; }

        // kategorie (lewa kolumna)
        for (int i = 0; i < cats.size(); i++) {
            // Copies the loop index into an effectively final local so each lambda captures its
            // own category.
            int idx = i;
            Button p = Button.m_253074_(Component.m_237113_(cats.get(i)), b -> { catIndex = idx; page = 0; m_232761_(); })
                    .m_252987_(left + 8, top + 36 + i * 22, 76, 20).m_253136_();
            // The selected category's button is made inactive, which marks it as current and makes
            // clicking it do nothing.
            p.f_93623_ = (i != catIndex);
            m_142416_(p);
        }

        // wiersze strony
        List<JsonObject> items = new ArrayList<>();
        if (!cats.isEmpty()) {
            String cat = cats.get(catIndex);
            for (JsonElement e : all) {
                JsonObject it = e.getAsJsonObject();
                if (it.get("cat").getAsString().equals(cat)) items.add(it);
            }
        }
        // Last page index under integer division: 15 items give (15-1)/7 = 2, so pages 0 to 2; no
        // items give -1/7 = 0.
        int maxPage = Math.max(0, (items.size() - 1) / ROWS);
        // Clamps page when the item count shrank between rebuilds.
        if (page > maxPage) page = maxPage;
        int start = page * ROWS;
        for (int r = 0; r < ROWS && start + r < items.size(); r++) {
            JsonObject it = items.get(start + r);
            visible.add(it);
            String id = it.get("id").getAsString();
            boolean isGold = it.get("cur").getAsString().equals("gold");
            int price = it.get("price").getAsInt();
            int owned = it.get("owned").getAsInt();
            int max = it.get("max").getAsInt();
            String forGun = it.has("forGun") ? it.get("forGun").getAsString() : "";
            // An item tied to a gun through forGun is buyable only once that gun is owned; items
            // without forGun always pass.
            boolean gunOk = forGun.isEmpty() || ownedOf(all, forGun) > 0;
            int price2 = it.has("price2") ? it.get("price2").getAsInt() : 0;
            boolean isGold2 = it.has("cur2") && it.get("cur2").getAsString().equals("gold");
            // Totals per currency combine the main price with the optional second price, each in
            // its own currency. Example: price 3 diamonds and price2 10 gold give needD 3 and
            // needG 10.
            int needD = (isGold ? 0 : price) + (price2 > 0 && !isGold2 ? price2 : 0);
            int needG = (isGold ? price : 0) + (price2 > 0 && isGold2 ? price2 : 0);
            // Needs the gun, fewer than max owned and enough of both currencies; otherwise the
            // button is shown but inactive.
            boolean canBuy = gunOk && owned < max && dia >= needD && gold >= needG;
            String priceText = price + (isGold ? " zł" : " diam.")
                    + (price2 > 0 ? " + " + price2 + (isGold2 ? " zł" : " diam.") : "");
            // The leading spaces leave room for the icon that render draws at left + 94; the name
            // is cut to 96 pixels of font width.
            String label = "      " + f_96547_.m_92834_(it.get("name").getAsString(), 96) + "  " + priceText
                    + (owned > 0 ? "  x" + owned : "") + (gunOk ? "" : "  [wymaga broni]");
            int y = top + 36 + r * 22;
            // Ids starting with mykit_ get a buy button 24 pixels narrower, leaving room for the
            // delete button beside it.
            boolean mine = id.startsWith("mykit_");
            Button buy = Button.m_253074_(Component.m_237113_(label), b -> FfaClient.send("buy", id))
                    .m_252987_(left + 90, y, mine ? 176 : 200, 20).m_253136_();
            buy.f_93623_ = canBuy;
            m_142416_(buy);
            if (mine) {
                m_142416_(Button.m_253074_(Component.m_237113_("x"), b -> FfaClient.send("delkit", id))
                        .m_252987_(left + 90 + 178, y, 22, 20).m_253136_());
            }
        }

        // strzałki stron
        if (items.size() > ROWS) {
            // Arrows appear only when there is more than one page. Each is inactive at its end, so
            // page stays within 0 to maxPage.
            Button prev = Button.m_253074_(Component.m_237113_("<"), b -> { page--; m_232761_(); })
                    .m_252987_(left + 90, top + H - 56, 40, 16).m_253136_();
            prev.f_93623_ = page > 0;
            Button next = Button.m_253074_(Component.m_237113_(">"), b -> { page++; m_232761_(); })
                    .m_252987_(left + 250, top + H - 56, 40, 16).m_253136_();
            next.f_93623_ = page < maxPage;
            m_142416_(prev);
            m_142416_(next);
        }

        // zwrot: krzyzyk przy kazdym posiadanym przedmiocie (max 9)
        int row = 0;
        // One refund button per owned item, in 16-pixel rows of the right column. Render walks the
        // same items in the same order with the same limit of nine, so each cross sits beside its
        // listed item.
        for (JsonElement e : all) {
            JsonObject it = e.getAsJsonObject();
            int owned = it.get("owned").getAsInt();
            if (owned <= 0) continue;
            if (row >= 9) break;
            String id = it.get("id").getAsString();
            m_142416_(Button.m_253074_(Component.m_237113_("x"), b -> FfaClient.send("refund", id))
                    .m_252987_(left + W - 22, top + 36 + row * 16, 14, 14).m_253136_());
            row++;
        }

        // dół
        int rc = sh.get("readyCount").getAsInt();
        int total = sh.get("total").getAsInt();
        boolean ready = sh.get("ready").getAsBoolean();
        m_142416_(Button.m_253074_(Component.m_237113_((ready ? "Gotowy! " : "Gotowy ") + "(" + rc + "/" + total + ")"),
                b -> FfaClient.send("ready", "")).m_252987_(left + 8, top + H - 28, 120, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("ADD KIT"), b -> FfaClient.send("addkit", ""))
                .m_252987_(left + 134, top + H - 28, 80, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        m_280273_(g);
        g.m_280509_(left, top, left + W, top + H, 0xE0101010);
        g.m_280637_(left, top, W, H, 0xFF707070);
        JsonObject sh = FfaClient.shop;
        if (sh == null) {
            g.m_280488_(f_96547_, "Ładowanie sklepu...", left + 10, top + 12, 0xAAAAAA);
            super.m_88315_(g, mx, my, pt);
            return;
        }
        int dia = sh.get("dia").getAsInt();
        // start is the starting diamond count, shown as the denominator; the diamond text turns
        // red once none are left.
        int start = sh.get("start").getAsInt();
        int gold = sh.get("gold").getAsInt();
        g.m_280488_(f_96547_, "SKLEP", left + 8, top + 10, 0xFFFFFF);
        g.m_280488_(f_96547_, "Czas: " + FfaClient.fmt(sh.get("sec").getAsInt()), left + 70, top + 10, 0xFFFF55);
        g.m_280488_(f_96547_, "Diamenty: " + dia + "/" + start, left + 150, top + 10, dia <= 0 ? 0xFF5555 : 0x55FFFF);
        g.m_280488_(f_96547_, "Złoto: " + gold, left + 270, top + 10, 0xFFD700);

        // ikony podgladu przy kazdym wierszu strony
        for (int r = 0; r < visible.size(); r++) {
            // The give field of each visible row selects its icon, drawn 2 pixels inside that
            // row's buy button.
            g.m_280480_(FfaClient.icon(visible.get(r).get("give").getAsString()), left + 94, top + 38 + r * 22);
        }

        int ix = left + 298, iy = top + 24;
        g.m_280488_(f_96547_, "Twoje wyposażenie", ix, iy, 0xAAAAAA);
        g.m_280488_(f_96547_, "ADD KIT = zapisz zestaw", left + 222, top + H - 22, 0x888888);
        int row = 0;
        for (JsonElement e : sh.getAsJsonArray("items")) {
            JsonObject it = e.getAsJsonObject();
            int owned = it.get("owned").getAsInt();
            // continue keeps scanning but draws nothing past nine entries, matching the nine
            // refund buttons made in init.
            if (owned <= 0 || row >= 9) continue;
            String name = f_96547_.m_92834_(it.get("name").getAsString(), 84);
            g.m_280488_(f_96547_, name + (owned > 1 ? " x" + owned : ""), ix, iy + 16 + row * 16, 0xFFFFFF);
            row++;
        }
        if (row == 0) g.m_280488_(f_96547_, "(nic jeszcze)", ix, iy + 16, 0x777777);
        // Widgets are drawn after the panel and text so buttons sit on top, and before the
        // tooltips so tooltips cover them.
        super.m_88315_(g, mx, my, pt);

        // tooltip (opis) dla wiersza pod myszka
        for (int r = 0; r < visible.size(); r++) {
            int y = top + 36 + r * 22;
            JsonObject it = visible.get(r);
            String desc = it.has("desc") ? it.get("desc").getAsString() : "";
            // The hover area spans the widest buy button, 200 pixels from left + 90, over the
            // row's 20-pixel height. Rows without desc show no tooltip, and the text wraps at 220
            // pixels.
            if (!desc.isEmpty() && mx >= left + 90 && mx < left + 290 && my >= y && my < y + 20) {
                g.m_280245_(f_96547_, f_96547_.m_92923_(Component.m_237113_(desc), 220), mx, my);
            }
        }
    }
}
