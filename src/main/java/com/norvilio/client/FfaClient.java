/*
 * Keeps the client's copy of server state and acts on it. onPacket parses each server message as a
 * JSON object and, by its type, stores it in a static field for the screens and overlay, opens or
 * closes a screen, or schedules equipment hiding. onTick then applies ally glowing and equipment
 * hiding at the end of every client tick, and turns presses of OPEN into an "open" request. All of
 * this state is static, and onTick resets it whenever f_91073_ or f_91074_ is null. send is the
 * path back to the server, through FfaNet.CHANNEL.
 */
package com.norvilio.client;

import com.norvilio.FfaMod;
import com.norvilio.FfaNet;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.scores.Team;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

/**
 * Klient FFA: dane z serwera dla ekranow, klawisz panelu (P), glowing sojusznikow i lokalne ukrywanie graczy.
 */
@Mod.EventBusSubscriber(modid = "ffa", value = Dist.CLIENT)
public final class FfaClient {

    public static final KeyMapping OPEN = new KeyMapping("key.ffa.open", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_P, "key.categories.ffa");

    /**
     * Holds the last JSON received for each packet type. Each is null until one arrives and again
     * after the reset in onTick, so readers must check for null.
     */
    public static JsonObject panel, shop, ranking, hud, teams, classes, stype;
    /**
     * Receive times in ms; the screens count down from the packet's sec value measured against
     * these.
     */
    public static long classesTime = 0;
    public static long stypeTime = 0;
    public static String lastPayout = "";
    /**
     * Lets the overlay hide HUD data older than 3000 ms.
     */
    public static long hudTime = 0;
    /**
     * Last signatures of the panel and teams packets with sec removed, so a change only in sec
     * does not trigger a refresh.
     */
    private static String panelSig = "", teamsSig = "";
    /**
     * Ids of players set glowing on the last tick; allyGlow compares against it to switch glow off
     * for players no longer allied.
     */
    private static final Set<Integer> GLOWED = new HashSet<>();

    /** Lokalne ukrywanie graczy: id encji -> koniec ukrycia (ms); VANISH_CACHE trzyma ukryty ekwipunek. */
    private static final Map<Integer, Long> VANISH = new HashMap<>();
    private static final Map<Integer, Map<EquipmentSlot, ItemStack>> VANISH_CACHE = new HashMap<>();

    private FfaClient() {}

    public static void send(String action, String arg) {
        FfaNet.CHANNEL.sendToServer(new FfaNet.ToServer(action, arg));
    }

    private static final Map<String, ItemStack> ICONS = new HashMap<>();
    /**
     * Parses an SNBT item string once and caches the result by that string. A parse failure
     * yields, and caches, a stack of Items.f_42127_, so a failing string is not reparsed each
     * frame.
     */
    public static ItemStack icon(String snbt) {
        return ICONS.computeIfAbsent(snbt, s -> {
            try { return ItemStack.m_41712_(TagParser.m_129359_(s)); } catch (Exception ex) { return new ItemStack(Items.f_42127_); }
        });
    }

    /**
     * Gives minutes and zero-padded seconds: 125 gives "2:05", 59 gives "0:59".
     */
    public static String fmt(int seconds) { return (seconds / 60) + ":" + String.format("%02d", seconds % 60); }

    /** Obsluga pakietu z serwera wedlug typu. */
    public static void onPacket(String type, String json) {
        // A payload that is not a JSON object throws here, before the switch; unknown types fall
        // through the switch and are ignored.
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        Minecraft mc = Minecraft.m_91087_();
        switch (type) {
            case "panel" -> {
                panel = o;
                // The signature is the JSON without sec: a packet differing only in its countdown
                // still updates panel but skips ps.refresh().
                JsonObject copy = o.deepCopy(); copy.remove("sec");
                String sig = copy.toString();
                if (!sig.equals(panelSig)) { panelSig = sig;
                    if (mc.f_91080_ instanceof PanelScreen ps) ps.refresh(); }
            }
            case "open" -> {
                String sc = o.get("screen").getAsString();
                // Any unrecognised screen name falls through to PanelScreen.
                if (sc.equals("shop")) mc.m_91152_(new ShopScreen());
                else if (sc.equals("teams")) mc.m_91152_(new TeamScreen());
                else if (sc.equals("class")) mc.m_91152_(new ClassScreen());
                else if (sc.equals("stype")) mc.m_91152_(new ShopTypeScreen());
                else mc.m_91152_(new PanelScreen());
            }
            // Closes only this mod's five screens and leaves any other open screen alone.
            case "close" -> { if (mc.f_91080_ instanceof PanelScreen || mc.f_91080_ instanceof ShopScreen
                    || mc.f_91080_ instanceof TeamScreen || mc.f_91080_ instanceof ClassScreen
                    || mc.f_91080_ instanceof ShopTypeScreen) mc.m_91152_(null); }
            case "shop" -> {
                shop = o;
                if (mc.f_91080_ instanceof ShopScreen ss) ss.refresh();
            }
            case "shop_tick" -> {
                // A tick arriving before any full shop packet is dropped. Otherwise sec,
                // readyCount and total are merged into the stored shop object, and the screen
                // refreshes only when readyCount or total changed, not for sec alone.
                if (shop != null) {
                    boolean changed = shop.get("readyCount").getAsInt() != o.get("readyCount").getAsInt()
                            || shop.get("total").getAsInt() != o.get("total").getAsInt();
                    shop.addProperty("sec", o.get("sec").getAsInt());
                    shop.addProperty("readyCount", o.get("readyCount").getAsInt());
                    shop.addProperty("total", o.get("total").getAsInt());
                    if (changed && mc.f_91080_ instanceof ShopScreen ss) ss.refresh();
                }
            }
            case "teams" -> {
                teams = o;
                JsonObject copy = o.deepCopy(); copy.remove("sec");
                String sig = copy.toString();
                if (!sig.equals(teamsSig)) { teamsSig = sig;
                    if (mc.f_91080_ instanceof TeamScreen ts) ts.refresh(); }
            }
            // The receive time anchors ClassScreen's countdown.
            case "classes" -> { classes = o; classesTime = System.currentTimeMillis(); }
            // The receive time anchors the ShopTypeScreen countdown in the same way.
            case "stype" -> { stype = o; stypeTime = System.currentTimeMillis(); }
            // Converts ticks at 50 ms each: 40 ticks hides for 2000 ms from now, and a new packet
            // for the same id replaces the end time.
            case "vanish" -> VANISH.put(o.get("id").getAsInt(), System.currentTimeMillis() + o.get("ticks").getAsInt() * 50L);
            case "ranking" -> ranking = o;
            case "hud" -> { hud = o; hudTime = System.currentTimeMillis(); }
            case "payout" -> lastPayout = o.get("text").getAsString();
        }
    }

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent e) {
        // Runs only in the END phase, so the work happens once per tick.
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            // With either f_91073_ or f_91074_ null, all stored packets and all glow and hide
            // tracking are dropped, so data from an earlier world is not shown; cached equipment
            // is discarded, not restored.
            classes = null; teams = null; hud = null; ranking = null; shop = null; panel = null; stype = null;
            GLOWED.clear(); VANISH.clear(); VANISH_CACHE.clear();
            return;
        }
        allyGlow(mc);
        applyVanish(mc);
        // Drains every queued press of OPEN. A request goes out only while f_91080_ is null, so
        // presses made with a screen open are used up without effect.
        while (OPEN.m_90859_()) {
            if (mc.f_91080_ == null) send("open", "");
        }
    }

    private static Method setFlagMethod;
    private static boolean setFlagFailed = false;

    /** Glowing sojusznikow u klienta: SynchedEntityData (flaga 6) lokalnie. */
    private static void allyGlow(Minecraft mc) {
        Set<Integer> want = new HashSet<>();
        Team mine = mc.f_91074_.m_5647_();
        // Only members of ffa_red or ffa_blue give ally glow. Otherwise want stays empty, and
        // every player glowing from the last tick is switched off below.
        if (mine != null && (mine.m_5758_().equals("ffa_red") || mine.m_5758_().equals("ffa_blue"))) {
            for (Player o : mc.f_91073_.m_6907_()) {
                if (o == mc.f_91074_) continue;
                Team t = o.m_5647_();
                if (t != null && t.m_5758_().equals(mine.m_5758_())) {
                    // Glow is reapplied on every tick for each ally, not only when the ally is
                    // first seen.
                    setGlow(o, true);
                    want.add(o.m_19879_());
                }
            }
        }
        // Iterates a copy of GLOWED; ids whose entity can no longer be found are simply forgotten,
        // with no call to setGlow.
        for (Integer id : new ArrayList<>(GLOWED)) {
            if (!want.contains(id)) {
                Entity e = mc.f_91073_.m_6815_(id);
                if (e != null) setGlow(e, false);
            }
        }
        // GLOWED becomes exactly this tick's allies.
        GLOWED.clear();
        GLOWED.addAll(want);
    }

    private static void setGlow(Entity e, boolean on) {
        // After one failure, glow stays off for as long as the class is loaded, and the error is
        // logged only that once.
        if (setFlagFailed) return;
        try {
            if (setFlagMethod == null) {
                // Tries each name in turn and keeps the first found. getDeclaredMethod looks only
                // on Entity itself, and setAccessible lets invoke succeed whatever the method's
                // access modifier.
                for (String n : new String[]{"setSharedFlag", "m_20115_"}) {
                    try {
                        setFlagMethod = Entity.class.getDeclaredMethod(n, int.class, boolean.class);
                        setFlagMethod.setAccessible(true);
                        break;
                    } catch (NoSuchMethodException ignored) {}
                }
                if (setFlagMethod == null) throw new NoSuchMethodException("Entity.setSharedFlag");
            }
            setFlagMethod.invoke(e, 6, on);
        } catch (Exception ex) {
            setFlagFailed = true;
            FfaMod.LOGGER.error("[FFA] Nie mozna ustawic glowingu sojusznikow", ex);
        }
    }

    /** Co tick chowamy lokalnie ekwipunek wskazanych graczy, po uplywie czasu go przywracamy. */
    private static void applyVanish(Minecraft mc) {
        if (VANISH.isEmpty()) return;
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<Integer, Long>> it = VANISH.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Long> en = it.next();
            Entity ent = mc.f_91073_.m_6815_(en.getKey());
            // Drops an entry, with its cache and without restoring anything, when its id no longer
            // finds a living entity or finds the local player.
            if (!(ent instanceof LivingEntity le) || ent == mc.f_91074_) { it.remove(); VANISH_CACHE.remove(en.getKey()); continue; }
            Map<EquipmentSlot, ItemStack> cache = VANISH_CACHE.computeIfAbsent(en.getKey(), k -> new HashMap<>());
            if (now < en.getValue()) {
                // Repeats on every tick while active. Any non-empty slot, including one refilled
                // since the last tick, is cached, overwriting that slot's earlier stack, and then
                // set to ItemStack.f_41583_.
                for (EquipmentSlot sl : EquipmentSlot.values()) {
                    ItemStack cur = le.m_6844_(sl);
                    if (!cur.m_41619_()) {
                        cache.put(sl, cur);
                        le.m_8061_(sl, ItemStack.f_41583_); // ukrycie tylko po stronie klienta
                    }
                }
            } else {
                // After the end time, every cached stack is put back and the entry is removed;
                // it.remove() lets the loop delete entries while iterating.
                for (Map.Entry<EquipmentSlot, ItemStack> c : cache.entrySet()) le.m_8061_(c.getKey(), c.getValue());
                it.remove();
                VANISH_CACHE.remove(en.getKey());
            }
        }
    }
}
