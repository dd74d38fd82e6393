/*
 * Keeps per-player records keyed by UUID (name, gold, wins, kills and saved kits) in world saved
 * data named "ffa_data". get fetches or creates the shared instance, load rebuilds it from a tag
 * and m_7176_ writes the same layout back. Every lookup goes through stats, which creates a blank
 * record on first use, and each method that changes data calls m_77762_ afterwards.
 */
package com.norvilio;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** Trwała pamięć per gracz: tablica wyników, złoto i SCHOWEK (zapisane kity),
 *  przechowywana w danych świata (ffa_data). */
public final class FfaData extends SavedData {
    /**
     * Mutable record held by reference in the map; a new player starts with name "?", zero counts
     * and no kits.
     */
    public static final class Stats {
        public String name = "?";
        public int gold, wins, kills;
        /** Schowek: zapisane setupy (id przedmiotu -> ilość). */
        public List<Map<String, Integer>> kits = new ArrayList<>();
    }

    private final Map<UUID, Stats> players = new HashMap<>();

    public static FfaData get(MinecraftServer server) {
        return server.m_129783_().m_8895_()
                .m_164861_(FfaData::load, FfaData::new, "ffa_data");
    }

    public static FfaData load(CompoundTag tag) {
        FfaData d = new FfaData();
        ListTag list = tag.m_128437_("players", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            Stats s = new Stats();
            s.name = t.m_128461_("name");
            s.gold = t.m_128451_("gold");
            s.wins = t.m_128451_("wins");
            s.kills = t.m_128451_("kills");
            ListTag kl = t.m_128437_("kits", 10);
            for (int k = 0; k < kl.size(); k++) {
                ListTag il = kl.m_128728_(k).m_128437_("items", 10);
                // LinkedHashMap keeps items in stored order, so a kit comes back from save and
                // load in the same order.
                Map<String, Integer> m = new LinkedHashMap<>();
                for (int j = 0; j < il.size(); j++)
                    m.put(il.m_128728_(j).m_128461_("id"), il.m_128728_(j).m_128451_("qty"));
                s.kits.add(m);
            }
            // If two entries share an id, the later one replaces the earlier through put.
            d.players.put(t.m_128342_("id"), s);
        }
        return d;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (var en : players.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.m_128362_("id", en.getKey());
            t.m_128359_("name", en.getValue().name);
            t.m_128405_("gold", en.getValue().gold);
            t.m_128405_("wins", en.getValue().wins);
            t.m_128405_("kills", en.getValue().kills);
            ListTag kl = new ListTag();
            // Each kit becomes a compound holding an items list of id and qty pairs, the same
            // shape load reads back.
            for (Map<String, Integer> m : en.getValue().kits) {
                CompoundTag kc = new CompoundTag();
                ListTag il = new ListTag();
                for (var it : m.entrySet()) {
                    CompoundTag ic = new CompoundTag();
                    ic.m_128359_("id", it.getKey());
                    ic.m_128405_("qty", it.getValue());
                    il.add(ic);
                }
                kc.m_128365_("items", il);
                kl.add(kc);
            }
            t.m_128365_("kits", kl);
            list.add(t);
        }
        tag.m_128365_("players", list);
        return tag;
    }

    private Stats stats(UUID id) {
        // Creates and stores a blank record on first access, so even the read-only getters add
        // entries for unknown ids.
        return players.computeIfAbsent(id, k -> new Stats());
    }

    /** Zakłada wpis gracza (jeśli go nie ma) i zapamiętuje jego aktualną nazwę. */
    public void touch(UUID id, String name) {
        Stats s = stats(id);
        if (!name.equals(s.name)) s.name = name;
        // Called on every touch, even when the name did not change.
        this.m_77762_();
    }

    public int gold(UUID id) { return stats(id).gold; }
    public int wins(UUID id) { return stats(id).wins; }
    public int kills(UUID id) { return stats(id).kills; }

    public void addGold(UUID id, int amount) {
        Stats s = stats(id);
        // Clamps at zero: with 5 gold, addGold(id, -8) leaves 0 rather than -3.
        s.gold = Math.max(0, s.gold + amount);
        this.m_77762_();
    }

    /** Pobiera złoto; false = za mało złota. */
    public boolean spendGold(UUID id, int amount) {
        Stats s = stats(id);
        // On failure nothing changes: with 10 gold, spending 15 returns false, while spending 10
        // succeeds and leaves 0.
        if (s.gold < amount) return false;
        s.gold -= amount;
        this.m_77762_();
        return true;
    }

    // === SCHOWEK (zapisane kity) ===
    public List<Map<String, Integer>> kits(UUID id) { return stats(id).kits; }

    public void addKit(UUID id, Map<String, Integer> contents) {
        // Stores a copy, so later changes to the caller's map do not alter the saved kit.
        stats(id).kits.add(new LinkedHashMap<>(contents));
        this.m_77762_();
    }

    public void removeKit(UUID id, int index) {
        List<Map<String, Integer>> l = stats(id).kits;
        // An index out of range is ignored and nothing is marked.
        if (index >= 0 && index < l.size()) {
            l.remove(index);
            this.m_77762_();
        }
    }

    // === TABLICA WYNIKÓW ===
    public void addWin(UUID id) { stats(id).wins++; this.m_77762_(); }
    public void addKills(UUID id, int n) { stats(id).kills += n; this.m_77762_(); }

    /** Top listy: gracze z dodatnią statystyką, sort malejąco, max `n`. */
    public List<Map.Entry<UUID, Stats>> top(boolean byWins, int n) {
        List<Map.Entry<UUID, Stats>> list = new ArrayList<>();
        for (var en : players.entrySet())
            if ((byWins ? en.getValue().wins : en.getValue().kills) > 0) list.add(en);
        // List.sort is stable, so equal values keep the HashMap iteration order, which is
        // unspecified.
        list.sort(Comparator.comparingInt(
                (Map.Entry<UUID, Stats> e) -> byWins ? e.getValue().wins : e.getValue().kills)
                .reversed());
        // With wins 3, 0 and 5 and n = 2, the result is 5 then 3; when trimmed it is a subList
        // view of the sorted list.
        return list.size() > n ? list.subList(0, n) : list;
    }
}
