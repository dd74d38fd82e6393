/*
 * Keeps the shop catalogue in memory as a list of Item records, read with Gson from ffa_shop.json
 * in the config folder, and turns entries into item stacks. load() must run before all(), get() or
 * stack() see real entries, since the list starts empty. load() uses the server file, but when the
 * file cannot be read or no entry reaches CATALOG_REV, it backs the file up and rewrites it from
 * the bundled default. stack() parses an entry's give SNBT and, for guns, fills the magazine from
 * a per-gun capacity cache read from TACZ.
 */
package com.norvilio;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Sklep ffa_shop.json (config): tablica obiektow { id, name, cat, give, cur,
 * slot, type, forGun, attachSlot, attachId, price, max, rev, price2, cur2, desc,
 * contents:[{id,qty}], ftwExtra }.
 */
public final class ShopCatalog {

    /**
     * Wersja schematu katalogu. Jesli zaden wpis w istniejacym pliku na serwerze
     * nie ma rev >= tej wartosci, to plik jest zastepowany domyslnym
     * (stary zostaje jako ffa_shop.old.json).
     */
    public static final int CATALOG_REV = 3;

    public static final class Content {
        public String id;
        public int qty = 1;
    }

    /**
     * Field initializers act as defaults for keys missing from the JSON, because Gson builds the
     * object through its no-arg constructor first. Keys given as an explicit null are reset in
     * parse().
     */
    public static final class Item {
        public String id, name, cat, give;
        public String cur = "diamond";
        public String slot = "";
        public String type = "item";
        public String forGun = "";
        public String attachSlot = "";
        public String attachId = "";
        public int price;
        public int max = 1;
        public int rev = 0;
        public int price2 = 0;
        public String cur2 = "";
        /** Opis przedmiotu. Pusty = brak opisu. */
        public String desc = "";
        /**
         * parse() gives these no default, so either list is null when the entry has no such key.
         */
        public List<Content> contents;
        public List<Content> ftwExtra;
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final Type LIST = new TypeToken<List<Item>>(){}.getType();
    /**
     * A successful load() swaps in a new list. all() hands out this list itself, not a copy.
     */
    private static List<Item> items = new ArrayList<>();

    private ShopCatalog() {}

    private static Path path() { return FMLPaths.CONFIGDIR.get().resolve("ffa_shop.json"); }

    public static List<Item> all() { return items; }

    /**
     * Linear scan that returns the first entry whose id matches, so with duplicate ids the earlier
     * one wins. Returns null when nothing matches.
     */
    public static Item get(String id) {
        for (Item it : items) if (it.id.equals(id)) return it;
        return null;
    }

    /** Tworzy ItemStack z katalogu (give = SNBT). Bron z kitow startuje przeladowana
     *  wg pojemnosci magazynka (GunCurrentAmmoCount). */
    public static ItemStack stack(Item it) {
        // A parse failure of the SNBT is logged with the entry id and text, and the method returns
        // the fallback stack below instead of throwing.
        try {
            ItemStack st = ItemStack.m_41712_(TagParser.m_129359_(it.give));
            loadGun(st);
            return st;
        } catch (Exception ex) {
            FfaMod.LOGGER.error("[FFA] Zly przedmiot w katalogu sklepu: {} ({})", it.id, it.give);
            return ItemStack.f_41583_;
        }
    }

    private static final Map<String, Integer> MAG_SIZE = new HashMap<>();

    /**
     * Only stacks that carry a GunId but no GunCurrentAmmoCount are touched, so an ammo count
     * written in the give SNBT is kept. With a capacity of 0 the tag stays unchanged.
     */
    private static void loadGun(ItemStack st) {
        CompoundTag tag = st.m_41783_();
        if (tag == null || !tag.m_128441_("GunId") || tag.m_128441_("GunCurrentAmmoCount")) return;
        int cap = magSize(tag.m_128461_("GunId"));
        if (cap > 0) tag.m_128405_("GunCurrentAmmoCount", cap);
    }

    /** Pojemnosc magazynka broni z API TACZ (TimelessAPI.getCommonGunIndex(gunId)),
     *  liczona refleksja + cache. 0 = nie udalo sie ustalic (bron zostaje bez naboi). */
    private static int magSize(String gunId) {
        // Failed lookups are cached as 0 too, so a gun whose capacity could not be read is not
        // retried on later calls.
        Integer cached = MAG_SIZE.get(gunId);
        if (cached != null) return cached;
        int cap = 0;
        try {
            // Reflection keeps this class loadable when TACZ is absent. A missing class or method
            // surfaces as a Throwable caught below, which leaves cap at 0.
            Class<?> api = Class.forName("com.tacz.guns.api.TimelessAPI");
            Object opt = api.getMethod("getCommonGunIndex", ResourceLocation.class)
                    .invoke(null, new ResourceLocation(gunId));
            if (opt instanceof Optional<?> o && o.isPresent()) {
                Object index = o.get();
                Object data = index.getClass().getMethod("getGunData").invoke(index);
                Object n = data.getClass().getMethod("getAmmoAmount").invoke(data);
                // Only a positive Integer is accepted. Any other result leaves cap at 0, and the
                // gun stays unloaded.
                if (n instanceof Integer i && i > 0) cap = i;
            }
        } catch (Throwable ex) {
            FfaMod.LOGGER.warn("[FFA] Nie mozna odczytac pojemnosci magazynka {} z TACZ: {}", gunId, ex.toString());
        }
        if (cap > 0) FfaMod.LOGGER.info("[FFA] Magazynek {} = {} naboi (bron z kitow startuje przeladowana)", gunId, cap);
        else FfaMod.LOGGER.warn("[FFA] Bron {} nie bedzie przeladowana (brak danych magazynka w TACZ).", gunId);
        MAG_SIZE.put(gunId, cap);
        return cap;
    }

    private static List<Item> parse(Reader r) {
        // Gson returns null for empty input, and load() treats that as having no catalogue.
        List<Item> list = GSON.fromJson(r, LIST);
        if (list == null) return null;
        for (Item it : list) {
            if (it.cur == null) it.cur = "diamond";
            if (it.slot == null) it.slot = "";
            if (it.type == null) it.type = "item";
            if (it.forGun == null) it.forGun = "";
            if (it.attachSlot == null) it.attachSlot = "";
            if (it.attachId == null) it.attachId = "";
            if (it.cur2 == null) it.cur2 = "";
            if (it.desc == null) it.desc = "";
            // A max of 0 or below becomes 1; for example, max -3 is read as 1.
            if (it.max <= 0) it.max = 1;
        }
        return list;
    }

    /** Keeps the file about to be replaced as ffa_shop.old.json. */
    private static void keepOld(Path p) {
        // A failed backup is ignored; the file is still overwritten by load().
        try { Files.copy(p, p.resolveSibling("ffa_shop.old.json"),
                StandardCopyOption.REPLACE_EXISTING); }
        catch (IOException ignored) {}
    }

    public static void load() {
        Path p = path();
        if (Files.exists(p)) {
            try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
                // A null list from an empty file skips both branches below, so the default
                // overwrites the file without a backup.
                List<Item> list = parse(r);
                if (list != null) {
                    boolean current = false;
                    // One current entry is enough. With CATALOG_REV 3, a file whose entries have
                    // rev 0, 2 and 3 is kept, while one with only 0 and 2 is backed up and
                    // replaced.
                    for (Item it : list) if (it.rev >= CATALOG_REV) { current = true; break; }
                    if (!current) {
                        keepOld(p);
                        FfaMod.LOGGER.warn("[FFA] Stary ffa_shop.json zastapiony nowym (wersja {}), kopia: ffa_shop.old.json",
                                CATALOG_REV);
                    } else {
                        items = list;
                        return;
                    }
                }
            } catch (Exception ex) {
                FfaMod.LOGGER.error("[FFA] Nie udalo sie wczytac ffa_shop.json, kopia: ffa_shop.old.json", ex);
                // The unreadable file is kept before the default overwrites it below.
                keepOld(p);
            }
        }
        // Reached when the file is missing, empty, outdated or unreadable. If the bundled resource
        // is missing or parses to null, items keeps its previous contents, and that list is still
        // written out as the new file.
        try (InputStream in = ShopCatalog.class.getResourceAsStream("/ffa_shop_default.json")) {
            if (in != null) {
                try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    List<Item> list = parse(r);
                    if (list != null) items = list;
                }
            } else {
                FfaMod.LOGGER.error("[FFA] Brak wbudowanego katalogu sklepu.");
            }
            Files.writeString(p, GSON.toJson(items, LIST), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            FfaMod.LOGGER.error("[FFA] Nie udalo sie przygotowac ffa_shop.json", ex);
        }
    }
}
