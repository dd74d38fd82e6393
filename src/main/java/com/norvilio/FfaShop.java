/*
 * Runs a shop between rounds. start gives each listed player a Session with a diamond budget and
 * their saved personal kits. buy, refund and toggleReady change that session, and gold is spent
 * and returned through the shared FfaData balance. deliver and giveKit turn purchases or kits into
 * items. All methods share one static map keyed by player UUID, which start, clear and cancelAll
 * reset. Diamonds live only inside a session, so cancelAll and leave give back gold only. After
 * each change, push sends the full offer to the acting player and tick sends the ready count and
 * time to everyone.
 */
package com.norvilio;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * Sklep pomiędzy rundami. Każdy dostaje N diamentów, a zakupy trafiają do ekwipunku przy wydawaniu.
 */
public final class FfaShop {
    /**
     * Only static members exist, so no instances are made.
     */
    private FfaShop() {}

    /** Stan kupowania gracza w danej sesji sklepu. */
    private static final class Session {
        /**
         * Set by start, lowered by buy and raised by credit; it is not written to FfaData, so it
         * is discarded with the session.
         */
        int diamonds;                                       // pozostałe diamenty
        /**
         * buy and refund set this back to false, so a player who changes purchases must confirm
         * again.
         */
        boolean ready;                                      // gracz zgłosił gotowość
        /**
         * Insertion order is kept, so expand and deliver hand items out in buying order; removeOne
         * deletes an entry instead of leaving a zero count.
         */
        final Map<String, Integer> bought = new LinkedHashMap<>();   // id -> ile sztuk
        /** Oferta osobista (zapisane własne kity) — doklejana do katalogu. */
        final Map<String, ShopCatalog.Item> extra = new LinkedHashMap<>();
    }

    /**
     * Compared in saveKit with the number of stored kits; kit numbers mykit_1..n follow list
     * positions.
     */
    private static final int MAX_PERSONAL_KITS = 6;   // ile własnych kitów max

    /**
     * Having an entry here is what lets a player buy, refund, toggle ready or receive push and
     * tick messages.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    /**
     * Checks the session's personal kits before the catalog, so mykit_ ids resolve only when a
     * session is given; with a null session (giveKit through expand) only catalog items are found.
     */
    private static ShopCatalog.Item item(Session s, String id) {
        if (s != null) {
            ShopCatalog.Item extra = s.extra.get(id);
            if (extra != null) return extra;
        }
        return ShopCatalog.get(id);
    }

    /** Rozpoczyna sklep: każdemu graczowi daje startowe diamenty. */
    public static void start(Collection<ServerPlayer> players, int startDiamonds) {
        // Sessions from an earlier shop are dropped first, so readyCount and total cover only the
        // players passed in.
        SESSIONS.clear();
        for (ServerPlayer sp : players) {
            Session s = new Session();
            s.diamonds = startDiamonds;
            // Personal kits are rebuilt from stored lists, so their prices come from current
            // catalog prices; this is skipped when the player has no server.
            if (sp.m_20194_() != null) refreshPersonal(s, FfaData.get(sp.m_20194_()), sp.m_20148_());
            SESSIONS.put(sp.m_20148_(), s);
        }
    }

    public static boolean hasSession(ServerPlayer sp) {
        return SESSIONS.containsKey(sp.m_20148_());
    }

    public static void clear() {
        SESSIONS.clear();
    }

    /** Przerwanie sklepu — każdemu zwracamy złoto wydane na zakupy. */
    public static void cancelAll(MinecraftServer server) {
        // Returns early when no shop is running, so FfaData is not loaded for nothing.
        if (SESSIONS.isEmpty()) return;
        FfaData data = FfaData.get(server);
        // Zwracamy tylko złoto wydane na kupione pozycje.
        for (Map.Entry<UUID, Session> e : SESSIONS.entrySet()) {
            // Only gold goes back; diamonds vanish with the sessions cleared below.
            refundGold(data, e.getKey(), e.getValue());
        }
        SESSIONS.clear();
    }

    /** Gracz opuścił grę w trakcie sklepu. */
    public static void leave(ServerPlayer sp) {
        // The session is removed even if no server is available; the refund then uses the removed
        // session's purchases.
        Session s = SESSIONS.remove(sp.m_20148_());
        if (s != null && sp.m_20194_() != null) refundGold(FfaData.get(sp.m_20194_()), sp.m_20148_(), s);
    }

    private static void refundGold(FfaData data, UUID id, Session s) {
        // Adds up the gold part of each unit price over both currencies and multiplies by the
        // count bought. For example, price 3 gold plus price2 2 diamonds, bought twice, returns 6
        // gold.
        for (Map.Entry<String, Integer> b : s.bought.entrySet()) {
            ShopCatalog.Item it = item(s, b.getKey());
            // Ids that no longer resolve are skipped and return nothing.
            if (it == null) continue;
            int gold = 0;
            if ("gold".equals(it.cur)) gold += it.price;
            if (it.price2 > 0 && "gold".equals(it.cur2)) gold += it.price2;
            if (gold > 0) data.addGold(id, gold * b.getValue());
        }
    }

    private static void msg(ServerPlayer sp, String s) {
        sp.m_240418_(Component.m_237113_(s), true);
    }

    /** Oddaje kwotę w podanej walucie (diament / złoto). */
    private static void credit(FfaData data, UUID id, Session s, String cur, int amount) {
        // Zero or negative amounts are ignored. Any currency other than "gold" is added to the
        // session's diamonds.
        if (amount <= 0) return;
        if ("gold".equals(cur)) data.addGold(id, amount);
        else s.diamonds += amount;
    }

    /** Zdejmuje JEDNĄ sztukę z oferty (katalogowej albo osobistej) i oddaje jej koszt. */
    private static void removeOne(FfaData data, UUID id, Session s, ShopCatalog.Item it) {
        // Takes back one unit only; if the item is not owned, nothing is credited.
        int cnt = s.bought.getOrDefault(it.id, 0);
        if (cnt <= 0) return;
        if (cnt == 1) s.bought.remove(it.id);
        else s.bought.put(it.id, cnt - 1);
        // Both currencies are returned at the unit price, the same amounts buy charged.
        credit(data, id, s, it.cur, it.price);            // zwracamy to, co zapłacone
        if (it.price2 > 0) credit(data, id, s, it.cur2, it.price2);
        // When the last unit of a gun is gone, every attachment whose forGun is that id is removed
        // and refunded at price × count, because buy requires the gun for an attachment.
        if (!s.bought.containsKey(it.id)) {                // znika ostatnia sztuka → ściągnij jej dodatki
            // The loop works on a copy of the keys because entries are removed from bought inside
            // it.
            for (String aid : new ArrayList<>(s.bought.keySet())) {
                ShopCatalog.Item a = item(s, aid);
                if (a != null && it.id.equals(a.forGun)) {
                    int acnt = s.bought.remove(aid);
                    credit(data, id, s, a.cur, a.price * acnt);
                    if (a.price2 > 0) credit(data, id, s, a.cur2, a.price2 * acnt);
                }
            }
        }
    }

    /**
     * Checks the limit, the gun needed by an attachment, any slot swap and the balance, all before
     * changing anything, then charges and records one unit.
     */
    public static void buy(ServerPlayer sp, String id) {
        MinecraftServer server = sp.m_20194_();
        Session s = SESSIONS.get(sp.m_20148_());
        if (server == null || s == null) return;
        ShopCatalog.Item it = item(s, id);
        if (it == null) return;
        // The limit is counted per id; with max 1, a second purchase is refused.
        if (s.bought.getOrDefault(id, 0) >= it.max) { msg(sp, "§cLimit: " + it.max); return; }
        // An attachment needs at least one unit of its gun in this session.
        if ("attachment".equals(it.type) && s.bought.getOrDefault(it.forGun, 0) <= 0) {
            msg(sp, "§cNajpierw kup bron, do ktorej pasuje ten dodatek.");
            return;
        }
        // Zamiast dublowac - kupno wymienia przedmiot zajmujacy ten sam slot.
        ShopCatalog.Item swap = null;
        // Items with an empty slot never swap. Otherwise the first owned item with the same slot
        // and a different id is replaced; buying the same id again just raises its count up to
        // max.
        if (!it.slot.isEmpty()) {
            for (String ownedId : s.bought.keySet()) {
                ShopCatalog.Item o = item(s, ownedId);
                if (o != null && o.slot.equals(it.slot) && !o.id.equals(id)) { swap = o; break; }
            }
        }

        FfaData data = FfaData.get(server);
        int needD = 0, needG = 0;
        // A currency other than "gold" counts as diamonds. For example, price 5 diamond plus
        // price2 2 gold gives needD 5 and needG 2.
        if ("gold".equals(it.cur)) needG += it.price; else needD += it.price;
        if (it.price2 > 0) {
            if ("gold".equals(it.cur2)) needG += it.price2; else needD += it.price2;
        }
        // zwrot za wymieniany przedmiot doliczamy do portfela przed sprawdzeniem salda
        int freedD = 0, freedG = 0;
        if (swap != null) {
            // Money freed by the swap counts toward the balance. For example, armor owned for 4
            // diamonds, new armor for 6 and 3 diamonds left gives 3 + 4 ≥ 6, so the purchase goes
            // through.
            if ("gold".equals(swap.cur)) freedG += swap.price; else freedD += swap.price;
        }
        // A failed check returns before any change, so the session and the gold stay as they were.
        if (s.diamonds + freedD < needD) { msg(sp, "§cZa malo diamentow"); return; }
        if (data.gold(sp.m_20148_()) + freedG < needG) { msg(sp, "§cZa malo zlota"); return; }

        // The swapped item is refunded, with its attachments if it was the last unit, before the
        // charge. In the example this gives 3 + 4 − 6 = 1 diamond left.
        if (swap != null) removeOne(data, sp.m_20148_(), s, swap);

        if (needD > 0) s.diamonds -= needD;
        if (needG > 0) data.spendGold(sp.m_20148_(), needG);
        // Adds one to the count, or creates the entry with 1.
        s.bought.merge(id, 1, Integer::sum);
        // Any purchase cancels readiness, so the shop cannot end on a choice the player has not
        // confirmed.
        s.ready = false;
        // The buyer gets the full state; tick then sends all players the changed ready count.
        push(sp, FfaGame.shopSecondsLeft());
        tick(server, FfaGame.shopSecondsLeft());   // od razu pokazujemy pozostalym nowy stan gotowosci
    }

    /** Zwrot pozycji (cofnięcie zakupu). */
    public static void refund(ServerPlayer sp, String id) {
        MinecraftServer server = sp.m_20194_();
        Session s = SESSIONS.get(sp.m_20148_());
        if (server == null || s == null) return;
        ShopCatalog.Item it = item(s, id);
        if (it == null) return;
        // removeOne does nothing for an item that is not owned, but readiness is still reset and
        // the state is sent again.
        removeOne(FfaData.get(server), sp.m_20148_(), s, it);
        s.ready = false;
        push(sp, FfaGame.shopSecondsLeft());
        tick(server, FfaGame.shopSecondsLeft());   // od razu pokazujemy pozostalym nowy stan gotowosci
    }

    /** Toggle gotowości; jeśli wszyscy gotowi — kończymy sklep natychmiast. */
    public static void toggleReady(ServerPlayer sp) {
        MinecraftServer server = sp.m_20194_();
        Session s = SESSIONS.get(sp.m_20148_());
        if (server == null || s == null) return;
        // The toggle happens before counting, so this player's new state counts toward allReady.
        s.ready = !s.ready;
        push(sp, FfaGame.shopSecondsLeft());
        tick(server, FfaGame.shopSecondsLeft());   // zeby pozostali od razu widzieli licznik gotowych
        // allReady starts false when there are no sessions, so an empty shop never triggers the
        // early end.
        boolean allReady = !SESSIONS.isEmpty();
        for (Session o : SESSIONS.values()) if (!o.ready) allReady = false;
        // Hands off to FfaGame only when every session has ready set.
        if (allReady) FfaGame.endShopEarly();
    }

    // === Własne kity ===

    /** Składa wpis w formie Item z listy zawartości (koszt = suma cen składników). */
    private static ShopCatalog.Item personalItem(int n, Map<String, Integer> map) {
        // Builds a kit item numbered n from a stored id-to-count map. Diamond costs go into price
        // and gold costs into price2, each part price times its quantity. For example, 2 of a part
        // costing 3 diamonds plus 1 part costing 4 gold gives price 6 and price2 4 gold.
        ShopCatalog.Item k = new ShopCatalog.Item();
        // deleteKit looks for this prefix to find bought personal kits.
        k.id = "mykit_" + n;
        k.name = "M\u00f3j kit #" + n;
        k.cat = "Kity";
        k.type = "kit";
        // A personal kit can be bought once per session.
        k.max = 1;
        k.cur = "diamond";
        k.contents = new ArrayList<>();
        int diam = 0, gold = 0;
        String give = "", desc = "";
        for (Map.Entry<String, Integer> e : map.entrySet()) {
            ShopCatalog.Item part = ShopCatalog.get(e.getKey());
            // Ids missing from the catalog are left out of both contents and cost.
            if (part == null) continue;
            ShopCatalog.Content c = new ShopCatalog.Content();
            c.id = e.getKey();
            c.qty = e.getValue();
            k.contents.add(c);
            int q = e.getValue();
            if ("gold".equals(part.cur)) gold += part.price * q; else diam += part.price * q;
            if (part.price2 > 0) {
                if ("gold".equals(part.cur2)) gold += part.price2 * q; else diam += part.price2 * q;
            }
            // The icon comes from the first part in the "Broń" category.
            if (give.isEmpty() && "Broń".equals(part.cat)) give = part.give;   // ikona: pierwsza broń w kicie
            // The description stops growing once it reaches 330 characters; the last part appended
            // can push it past that.
            if (desc.length() < 330)
                desc += (desc.length() > 0 ? ", " : "") + (q > 1 ? q + "x " : "") + part.name;
        }
        // Returns null when no part resolves, so callers leave the kit out.
        if (k.contents.isEmpty()) return null;
        k.price = diam;
        // price2 and cur2 are set only when there is a gold cost.
        if (gold > 0) { k.price2 = gold; k.cur2 = "gold"; }
        // bez broni ikoną jest pierwszy element kitu
        k.give = give.isEmpty() ? ShopCatalog.get(k.contents.get(0).id).give : give;
        k.desc = desc;
        return k;
    }

    /**
     * Kits are numbered from their list index, so after a deletion the later kits shift down by
     * one.
     */
    private static void refreshPersonal(Session s, FfaData data, UUID id) {
        s.extra.clear();
        List<Map<String, Integer>> kits = data.kits(id);
        for (int i = 0; i < kits.size(); i++) {
            ShopCatalog.Item k = personalItem(i + 1, kits.get(i));
            // A null kit is skipped but still uses up its number, which leaves a gap in the ids.
            if (k != null) s.extra.put(k.id, k);
        }
    }

    /** "Zapisz jako kit": tylko to, co aktualnie siedzi w sesji zakupów. */
    public static void saveKit(ServerPlayer sp) {
        MinecraftServer server = sp.m_20194_();
        Session s = SESSIONS.get(sp.m_20148_());
        if (server == null || s == null) return;
        // An empty purchase list cannot be saved.
        if (s.bought.isEmpty()) { msg(sp, "§cNajpierw kup cos, co ma wejsc do kitu."); return; }
        FfaData data = FfaData.get(server);
        UUID id = sp.m_20148_();
        if (data.kits(id).size() >= MAX_PERSONAL_KITS) {
            msg(sp, "§cMaksymalnie " + MAX_PERSONAL_KITS + " wlasnych kitow. Usun jakis: /ffa kit delete <numer>");
            return;
        }
        // expand flattens the purchases, so the saved kit holds catalog ids. A bought personal kit
        // is stored as its contents, not as a mykit_ id.
        data.addKit(id, expand(s, s.bought));
        // The rebuild makes the new kit appear in this shop right away; push sends it to the
        // client.
        refreshPersonal(s, data, id);
        msg(sp, "§aZapisano: Moj kit #" + data.kits(id).size());
        push(sp, FfaGame.shopSecondsLeft());
    }

    /**
     * number is the 1-based number shown to the player; this works with or without an open shop.
     */
    public static void deleteKit(ServerPlayer sp, int number) {
        MinecraftServer server = sp.m_20194_();
        if (server == null) return;
        FfaData data = FfaData.get(server);
        UUID id = sp.m_20148_();
        // Rejects numbers below 1 or above the count of stored kits.
        if (number < 1 || number > data.kits(id).size()) {
            msg(sp, "§cNie masz kitu #" + number);
            return;
        }
        // Kupiony wlasny kit nie moze zniknac spod nóg - najpierw zwrot w sklepie.
        Session s = SESSIONS.get(id);
        if (s != null) {
            // Any bought personal kit blocks deletion. Renumbering would make the bought mykit_ id
            // point to another kit or to nothing, and its refund would then be wrong.
            for (String bid : s.bought.keySet()) {
                if (bid.startsWith("mykit_")) {
                    msg(sp, "§cNajpierw zwroc kupiony wlasny kit.");
                    return;
                }
            }
        }
        // Converts the number to a 0-based list index.
        data.removeKit(id, number - 1);
        // With an open shop, the offer is rebuilt and sent again so the client sees the new
        // numbering.
        if (s != null) { refreshPersonal(s, data, id); push(sp, FfaGame.shopSecondsLeft()); }
        msg(sp, "§7Usunieto kit #" + number);
    }

    public static void listKits(ServerPlayer sp) {
        MinecraftServer server = sp.m_20194_();
        if (server == null) return;
        // Reads the stored kits directly, so this works outside the shop too.
        List<Map<String, Integer>> kits = FfaData.get(server).kits(sp.m_20148_());
        if (kits.isEmpty()) { sp.m_213846_(Component.m_237113_("Nie masz wlasnych kitow. W sklepie kup zestaw i kliknij ADD KIT.")); return; }
        for (int i = 0; i < kits.size(); i++) {
            // The price is worked out again from current catalog prices; kits that do not resolve
            // are not listed.
            ShopCatalog.Item k = personalItem(i + 1, kits.get(i));
            if (k == null) continue;
            sp.m_213846_(Component.m_237113_("§e" + k.name + " §7(" + k.price + " diam."
                    + (k.price2 > 0 ? " + " + k.price2 + " zlota" : "") + "): " + k.desc));
        }
    }

    /** Lista zakupów → płaska mapa id -> ilość, kity rozbite na zawartość. */
    private static Map<String, Integer> expand(Session s, Map<String, Integer> bought) {
        // Kits are replaced by their contents times the count bought; other items are kept as they
        // are. merge adds up repeats, so a kit with 2 grenades plus 1 grenade bought on its own
        // gives grenade 3.
        Map<String, Integer> out = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> b : bought.entrySet()) {
            ShopCatalog.Item it = item(s, b.getKey());
            // Ids that do not resolve are dropped.
            if (it == null) continue;
            if ("kit".equals(it.type) && it.contents != null) {
                for (ShopCatalog.Content c : it.contents) out.merge(c.id, c.qty * b.getValue(), Integer::sum);
            } else out.merge(it.id, b.getValue(), Integer::sum);
        }
        return out;
    }

    /** Wkłada zakupy do ekwipunku gracza (sloty pancerza + ekwipunek, dodatki montowane na broń). */
    public static void deliver(ServerPlayer sp) {
        // Delivers without clearing the session, so calling it again hands out the items again.
        Session s = SESSIONS.get(sp.m_20148_());
        if (s == null) return;
        deliverMap(sp, expand(s, s.bought));
    }

    /** Daje kit - lista jest rozpakowywana TĄ SAMĄ drogą co zakup w sklepie. */
    public static void giveKit(ServerPlayer sp, ShopCatalog.Item kitItem) {
        // Includes the kit's extra items by default.
        giveKit(sp, kitItem, true);
    }

    public static void giveKit(ServerPlayer sp, ShopCatalog.Item kitItem, boolean withPerks) {
        // With no session, the kit id is looked up in the catalog only.
        Map<String, Integer> one = new LinkedHashMap<>();
        one.put(kitItem.id, 1);
        Map<String, Integer> items = expand(null, one);
        // doklejamy dodatkowe przedmioty kitu (ftwExtra), o ile withPerks
        if (withPerks && kitItem.ftwExtra != null) {
            for (ShopCatalog.Content pe : kitItem.ftwExtra) {
                items.merge(pe.id, pe.qty, Integer::sum);
            }
        }
        deliverMap(sp, items);
    }

    private static void deliverMap(ServerPlayer sp, Map<String, Integer> items) {
        // Each unit is built as its own stack.
        for (Map.Entry<String, Integer> en : items.entrySet()) {
            ShopCatalog.Item it = ShopCatalog.get(en.getKey());
            // Attachments are not given as items; applyAttachments writes them into the gun's tag
            // instead.
            if (it == null || "attachment".equals(it.type)) continue;   // dodatki trafiają do broni, nie do ręki
            for (int i = 0; i < en.getValue(); i++) {
                ItemStack stack = ShopCatalog.stack(it);
                if (stack.m_41619_()) continue;
                // Every copy of a gun gets every matching attachment, however many of that
                // attachment were bought.
                applyAttachments(items, it, stack);
                // Items with an armor slot go to that equipment slot; the rest go through the
                // inventory.
                EquipmentSlot slot = slotOf(it.slot);
                if (slot != null) sp.m_8061_(slot, stack);
                else if (!sp.m_150109_().m_36054_(stack)) sp.m_36176_(stack, false);
            }
        }
    }

    /** Montuje na broń każdy pasujący dodatek z listy (tacz:attachment w tagu Attachment<slot>). */
    private static void applyAttachments(Map<String, Integer> items, ShopCatalog.Item gun, ItemStack stack) {
        // For each attachment in the list whose forGun is this gun and whose attachSlot is set,
        // writes a tacz:attachment compound into the stack's tag under "Attachment"+attachSlot.
        // Two attachments with the same attachSlot write the same key, so the later one in map
        // order wins.
        for (String aid : items.keySet()) {
            ShopCatalog.Item a = ShopCatalog.get(aid);
            if (a == null || !"attachment".equals(a.type)) continue;
            if (!gun.id.equals(a.forGun) || a.attachSlot.isEmpty()) continue;
            CompoundTag att = new CompoundTag();
            att.m_128359_("id", "tacz:attachment");
            att.m_128344_("Count", (byte) 1);
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("AttachmentId", a.attachId);
            att.m_128365_("tag", tag);
            stack.m_41784_().m_128365_("Attachment" + a.attachSlot, att);
        }
    }

    /**
     * Only these four names give a slot; any other value, including an empty string, gives null
     * and the item goes to the inventory.
     */
    private static EquipmentSlot slotOf(String slot) {
        switch (slot) {
            case "head":  return EquipmentSlot.HEAD;
            case "chest": return EquipmentSlot.CHEST;
            case "legs":  return EquipmentSlot.LEGS;
            case "feet":  return EquipmentSlot.FEET;
            default: return null;   // pozostałe = zwykły ekwipunek
        }
    }

    /** Wysyła stan sklepu (saldo + katalog + licznik + stan gotowości). */
    public static void push(ServerPlayer sp, int secondsLeft) {
        // Sends nothing to a player without a session or without a server.
        Session s = SESSIONS.get(sp.m_20148_());
        if (s == null || sp.m_20194_() == null) return;
        FfaData data = FfaData.get(sp.m_20194_());
        JsonObject o = new JsonObject();
        o.addProperty("sec", secondsLeft);
        o.addProperty("dia", s.diamonds);
        // The starting amount shown comes from the config, not from the amount passed to start.
        o.addProperty("start", FfaConfig.get().startDiamonds);
        o.addProperty("gold", data.gold(sp.m_20148_()));
        o.addProperty("ready", s.ready);
        int ready = 0;
        // The ready count covers all sessions, not just this player.
        for (Session ss : SESSIONS.values()) if (ss.ready) ready++;
        o.addProperty("readyCount", ready);
        o.addProperty("total", SESSIONS.size());
        // Oferta = katalog + własne kity gracza, wstawione za ostatnim kitem katalogu
        List<ShopCatalog.Item> offer = new ArrayList<>(ShopCatalog.all());
        int kitIdx = 0;
        // kitIdx ends one past the last "Kity" item, or 0 if there is none. With Kity items at
        // indexes 2 and 3, personal kits are inserted at 4.
        for (int i = 0; i < offer.size(); i++) if ("Kity".equals(offer.get(i).cat)) kitIdx = i + 1;
        offer.addAll(kitIdx, s.extra.values());
        JsonArray arr = new JsonArray();
        for (ShopCatalog.Item it : offer) {
            // Personal kits pass through the same filter, based on their contents.
            if (!allowedInShop(it)) continue;   // tylko to, na co pozwala rodzaj sklepu z glosowania
            JsonObject jo = new JsonObject();
            jo.addProperty("id", it.id);
            jo.addProperty("name", it.name);
            jo.addProperty("cat", it.cat);
            jo.addProperty("price", it.price);
            jo.addProperty("cur", it.cur);
            jo.addProperty("price2", it.price2);
            jo.addProperty("cur2", it.cur2);
            jo.addProperty("give", it.give);
            jo.addProperty("max", it.max);
            jo.addProperty("forGun", it.forGun);
            jo.addProperty("desc", it.desc);
            // owned tells the client how many units this session holds.
            jo.addProperty("owned", s.bought.getOrDefault(it.id, 0));
            arr.add(jo);
        }
        o.add("items", arr);
        FfaNet.send(sp, "shop", o);
    }

    /** Lekki tick stanu - tylko gotowi i pozostały czas, bez wysyłania całego katalogu. */
    public static void tick(MinecraftServer server, int secondsLeft) {
        // The ready count is worked out once; each player found on the server then gets the same
        // small payload, and missing players are skipped.
        int ready = 0;
        for (Session s : SESSIONS.values()) if (s.ready) ready++;
        for (Map.Entry<UUID, Session> en : SESSIONS.entrySet()) {
            ServerPlayer sp = server.m_6846_().m_11259_(en.getKey());
            if (sp == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("sec", secondsLeft);
            o.addProperty("readyCount", ready);
            o.addProperty("total", SESSIONS.size());
            FfaNet.send(sp, "shop_tick", o);
        }
    }

    /** Tylko kity z katalogu, dozwolone w rodzaju sklepu z glosowania. */
    public static List<ShopCatalog.Item> kits() {
        // Only catalog items of type kit are returned; personal kits are never in this list.
        List<ShopCatalog.Item> out = new ArrayList<>();
        for (ShopCatalog.Item it : ShopCatalog.all()) if ("kit".equals(it.type) && allowedInShop(it)) out.add(it);
        return out;
    }

    /** Czy pozycja pasuje do rodzaju sklepu (FfaGame.shopType): "pistol" bez broni, "normal" bez
     *  pistoletow, "both" wszystko. Kit - gdy kazdy skladnik pasuje; dodatek idzie za swoja bronia. */
    public static boolean allowedInShop(ShopCatalog.Item it) {
        // With "both" everything passes. A kit passes when every part that resolves passes, so a
        // kit with no resolvable parts passes. An attachment passes with its gun, or when the gun
        // is unknown. Any other item is checked by category.
        String type = FfaGame.shopType();
        if ("both".equals(type)) return true;
        if ("kit".equals(it.type) && it.contents != null) {
            for (ShopCatalog.Content c : it.contents) {
                ShopCatalog.Item part = ShopCatalog.get(c.id);
                if (part != null && !allowedInShop(part)) return false;
            }
            return true;
        }
        if ("attachment".equals(it.type)) {
            ShopCatalog.Item gun = ShopCatalog.get(it.forGun);
            return gun == null || allowedInShop(gun);
        }
        // In a "pistol" shop "Broń" items are refused; in any other type, for example "normal",
        // "Pistolety" items are refused.
        return !("pistol".equals(type) ? "Broń" : "Pistolety").equals(it.cat);
    }

    /** Czy kit zawiera RPG-7 (sam albo w którymś składniku). */
    public static boolean hasRpg(ShopCatalog.Item kit) {
        // Matches a tacz:rpg7 substring in the kit's own give string or in the give string of its
        // direct parts.
        if (kit.give != null && kit.give.contains("tacz:rpg7")) return true;
        if (kit.contents != null) for (ShopCatalog.Content c : kit.contents) {
            ShopCatalog.Item it = ShopCatalog.get(c.id);
            if (it != null && it.give != null && it.give.contains("tacz:rpg7")) return true;
        }
        return false;
    }

    /** Kity do duela: katalog bez RPG-7. */
    public static List<ShopCatalog.Item> duelKits() {
        List<ShopCatalog.Item> out = new ArrayList<>();
        // kits() has already been filtered by shop type; RPG kits are removed on top of that.
        for (ShopCatalog.Item it : kits()) if (!hasRpg(it)) out.add(it);
        return out;
    }

    /** JSON listy kitów do ekranu wyboru klasy. */
    public static JsonObject classesJson(int secondsLeft) {
        // Uses the shop-type-filtered catalog kits.
        return classesJson(secondsLeft, kits());
    }

    /** To samo, z jawnie podaną listą kitów. */
    public static JsonObject classesJson(int secondsLeft, List<ShopCatalog.Item> kits) {
        // Each kit carries only id, name, desc and give, next to the remaining seconds.
        JsonObject o = new JsonObject();
        o.addProperty("sec", secondsLeft);
        JsonArray arr = new JsonArray();
        for (ShopCatalog.Item it : kits) {
            JsonObject jo = new JsonObject();
            jo.addProperty("id", it.id);
            jo.addProperty("name", it.name);
            jo.addProperty("desc", it.desc);
            jo.addProperty("give", it.give);
            arr.add(jo);
        }
        o.add("kits", arr);
        return o;
    }

}
