/*
 * Runs a round-based one-versus-one tournament mode, driven once per server tick by tick(), with
 * all state held in static fields. begin() registers everyone online and sends them to a waiting
 * platform. Each round then moves from BREAK through pairing, then CLASS (only when duel kits
 * exist), COUNTDOWN and FIGHT. Once every duel of the round is done, roundFinished() restores the
 * map and either schedules another break, starts a playoff among players tied on wins, or calls
 * finishMode(). The public hooks (onDeath, allowDamage, isProtected, openClass, chooseClass,
 * onJoin) read the same phase and duel list, and reset() wipes all of it.
 */
package com.norvilio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public final class DuelMode {

    /**
     * BREAK is both the wait before the first round and the gap between rounds; startPairing moves
     * on to CLASS, or straight to COUNTDOWN when there are no kits, and startFight sets FIGHT.
     */
    private enum Phase { BREAK, CLASS, COUNTDOWN, FIGHT }
    private static final Random RNG = new Random();
    /**
     * Caps unresolved playoff rounds; once this many have been played and more than one contender
     * remains, roundFinished draws the champion at random from the pool.
     */
    private static final int MAX_PLAYOFF_ROUNDS = 3;

    /**
     * One pairing on one arena for the current round. done is set only once, in endDuel, and
     * winner stays null for a draw; fightTicks is set per duel in startFight and counts down only
     * during FIGHT.
     */
    private static final class Duel {
        final String arenaId;
        final UUID a, b;
        int fightTicks;
        boolean done;
        UUID winner;
        Duel(String arenaId, UUID a, UUID b) {
            this.arenaId = arenaId; this.a = a; this.b = b;
        }
        boolean has(UUID id) { return a.equals(id) || b.equals(id); }
        /**
         * Returns null for an id in neither slot; endDuel uses it to find the loser from the
         * winner.
         */
        UUID other(UUID id) { return a.equals(id) ? b : (b.equals(id) ? a : null); }
    }

    /**
     * phaseTicks counts down the current phase in ticks, which is seconds times 20; tickCounter
     * only paces the once-per-second platform guard and HUD refresh.
     */
    private static Phase phase = Phase.BREAK;
    private static int phaseTicks = 0;
    private static int tickCounter = 0;
    private static boolean finished = false;

    /**
     * round counts regular rounds up to cfg.duelRounds; playoffRound counts separately once
     * conclude sets playoff.
     */
    private static int round = 0;
    private static boolean playoff = false;
    private static int playoffRound = 0;
    /**
     * Keeps the no-kits broadcast to one per mode run, since startPairing runs every round.
     */
    private static boolean noKitsWarned = false;

    /**
     * Everyone ever registered in this run, including players who have since left; insertion order
     * is the pairing input order and the order ties keep in the stable standings sort.
     */
    private static final Set<UUID> players = new LinkedHashSet<>();
    private static final Map<UUID, String> names = new HashMap<>();
    /**
     * wins decides the champion and the places; playoffWins are tallied separately and only reach
     * total(), so they show on the HUD and in the final totals map.
     */
    private static final Map<UUID, Integer> wins = new HashMap<>();
    private static final Map<UUID, Integer> playoffWins = new HashMap<>();
    /**
     * sitOuts accumulates byes per player so pairing can hand the next bye to those with the
     * fewest; lastSitOut holds only the previous round's sitters.
     */
    private static final Map<UUID, Integer> sitOuts = new HashMap<>();
    private static Set<UUID> lastSitOut = new HashSet<>();
    /**
     * Contenders still in the playoff; losers of decided playoff duels and offline players are
     * removed after each playoff round.
     */
    private static final Set<UUID> pool = new LinkedHashSet<>();

    private static final List<Duel> duels = new ArrayList<>();
    /**
     * Maps each duelist to the kit id they picked or were randomly given; cleared at every pairing
     * and round end.
     */
    private static final Map<UUID, String> chosen = new HashMap<>();

    private DuelMode() {}

    /**
     * Keeps arenas that are non-null and report isReady(), in the map's iteration order; playoff
     * pairing takes the tail of this list, so that order decides which arenas a playoff uses.
     */
    private static List<String> readyArenaIds(FfaConfig cfg) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, FfaConfig.DuelArena> en : cfg.duelArenas.entrySet()) {
            if (en.getValue() != null && en.getValue().isReady()) out.add(en.getKey());
        }
        return out;
    }

    /**
     * The mode needs a platform and at least one ready arena; begin() reads cfg.duelPlatform
     * without a null check, so this is its precondition.
     */
    public static boolean isConfigured(FfaConfig cfg) {
        return cfg.duelPlatform != null && !readyArenaIds(cfg).isEmpty();
    }

    /**
     * Returns every static field to its starting state; begin() calls it only after the
     * player-count check passes, so a refused start leaves the previous state as it was.
     */
    public static void reset() {
        phase = Phase.BREAK; phaseTicks = 0; tickCounter = 0; finished = false;
        round = 0; playoff = false; playoffRound = 0; noKitsWarned = false;
        players.clear(); names.clear(); wins.clear(); playoffWins.clear(); sitOuts.clear();
        lastSitOut = new HashSet<>(); pool.clear(); duels.clear(); chosen.clear();
    }

    /**
     * A null id yields null without a lookup; every caller treats a null result as the player
     * being offline.
     */
    private static ServerPlayer online(MinecraftServer s, UUID id) {
        return id == null ? null : s.m_6846_().m_11259_(id);
    }

    /**
     * Names are captured at begin and onJoin, so a player who left still shows by name; ids never
     * registered show "?".
     */
    private static String nameOf(UUID id) {
        return names.getOrDefault(id, "?");
    }

    /**
     * Regular plus playoff wins, used for the HUD score and for the totals handed over at finish.
     */
    private static int total(UUID id) {
        return wins.getOrDefault(id, 0) + playoffWins.getOrDefault(id, 0);
    }

    /**
     * Only unfinished duels count, so once endDuel marks a duel done its players count as not
     * dueling: protected, shown the waiting HUD, and kept on the platform by guardPlatform.
     */
    private static Duel duelOf(UUID id) {
        for (Duel d : duels) if (!d.done && d.has(id)) return d;
        return null;
    }

    /**
     * True for an empty list as well; tick pairs it with a !duels.isEmpty() check so this does not
     * end a round that has no duels.
     */
    private static boolean allDone() {
        for (Duel d : duels) if (!d.done) return false;
        return true;
    }

    /**
     * Minutes and zero-padded seconds, e.g. 125 gives "2:05" and 59 gives "0:59".
     */
    private static String fmt(int seconds) {
        return (seconds / 60) + ":" + String.format("%02d", seconds % 60);
    }

    /**
     * Reaches only players in unfinished duels; players sitting out on the platform and players
     * whose duel has ended do not get these messages.
     */
    private static void toDuelists(MinecraftServer s, String msg) {
        for (Duel d : duels) {
            if (d.done) continue;
            for (UUID id : new UUID[]{d.a, d.b}) {
                ServerPlayer p = online(s, id);
                if (p != null) p.m_240418_(Component.m_237113_(msg), true);
            }
        }
    }

    /**
     * Stands the player one block above the platform's top, trying up to 25 random columns inside
     * the area until both the feet block and the block above pass the check below; if none passes,
     * the centre column is used.
     */
    private static void toPlatform(MinecraftServer s, FfaConfig cfg, ServerPlayer p) {
        FfaConfig.DuelArea a = cfg.duelPlatform;
        if (a == null) return;
        ServerLevel lv = FfaGame.levelOf(s, a.dim);
        // Math.max accepts minY and maxY stored in either order; the midpoint uses integer
        // division, e.g. minX 10 and maxX 15 give x 12.
        int y = Math.max(a.minY, a.maxY) + 1;
        int x = (a.minX + a.maxX) / 2;
        int z = (a.minZ + a.maxZ) / 2;
        for (int i = 0; i < 25; i++) {
            int cx = a.minX + RNG.nextInt(a.maxX - a.minX + 1);
            int cz = a.minZ + RNG.nextInt(a.maxZ - a.minZ + 1);
            BlockPos feet = new BlockPos(cx, y, cz);
            if (lv.m_8055_(feet).m_60812_(lv, feet).m_83281_()
                    && lv.m_8055_(feet.m_7494_()).m_60812_(lv, feet.m_7494_()).m_83281_()) {
                x = cx; z = cz; break;
            }
        }
        // The 0.5 offsets put the player in the middle of the chosen block column, facing a random
        // direction.
        p.m_8999_(lv, x + 0.5, y, z + 0.5, RNG.nextFloat() * 360f, 0f);
        p.f_19789_ = 0f;
    }

    /**
     * Every duelist is reset to adventure, moved to its arena spawn and has its nick hidden, then
     * gets a 1200-tick effect at amplifier 6 that startFight removes when the fight starts.
     */
    private static void enterArena(MinecraftServer s, ServerPlayer p, FfaConfig.Loc loc) {
        FfaGame.resetPlayer(p, GameType.ADVENTURE);
        FfaGame.teleport(s, p, loc);
        FfaGame.hideNick(s, p);
        p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 1200, 6, false, false));
    }

    /**
     * Refuses with a broadcast when fewer than duelMinPlayers are online, leaving state untouched.
     * Otherwise it resets, registers each online player with their name, sends them to the
     * platform with nicks shown, and starts the first break; the first pairing happens when that
     * break runs out.
     */
    public static boolean begin(MinecraftServer s, FfaConfig cfg) {
        List<ServerPlayer> online = new ArrayList<>(s.m_6846_().m_11314_());
        if (online.size() < cfg.duelMinPlayers) {
            FfaGame.broadcast(s, "\u00a7cTryb 1v1 wymaga co najmniej " + cfg.duelMinPlayers + " graczy.");
            return false;
        }
        reset();
        ServerLevel level = FfaGame.levelOf(s, cfg.duelPlatform.dim);
        FfaGame.enterDuelRound(s, level);
        for (ServerPlayer p : online) {
            players.add(p.m_20148_());
            names.put(p.m_20148_(), p.m_36316_().getName());
            FfaGame.resetPlayer(p, GameType.ADVENTURE);
            toPlatform(s, cfg, p);
            FfaGame.showNick(s, p);
        }
        FfaGame.broadcast(s, "\u00a76Tryb 1v1! \u00a7fGraczy: " + online.size()
                + ", rund: " + cfg.duelRounds + ". \u00a77Pogoda i pora dnia narzucone (slonecznie, dzien).");
        startBreak(cfg);
        return true;
    }

    /**
     * Break length is duelBreakSeconds times 20 ticks, e.g. 10 s gives 200 ticks; the round
     * counter is only bumped when the break ends.
     */
    private static void startBreak(FfaConfig cfg) {
        phase = Phase.BREAK;
        phaseTicks = cfg.duelBreakSeconds * 20;
    }

    /**
     * Order matters: walkovers are settled first so the phase handlers see those duels as done,
     * then the phase advances, then round completion is checked. finished is rechecked after each
     * step because any of them can end the mode.
     */
    public static void tick(MinecraftServer s, FfaConfig cfg) {
        if (finished) return;
        tickCounter++;

        // najpierw domknij pojedynki graczy, ktorzy opuscili gre
        for (Duel d : duels) if (!d.done) checkWalkover(s, cfg, d);

        switch (phase) {
            case BREAK -> tickBreak(s, cfg);
            case CLASS -> tickClass(s, cfg);
            case COUNTDOWN -> tickCountdown(s, cfg);
            case FIGHT -> tickFight(s, cfg);
        }
        if (finished) return;

        // Skipped in BREAK, where the duel list is empty between rounds. In any other phase the
        // round ends as soon as its last duel is done, even before FIGHT, e.g. when players leave
        // during CLASS.
        if (phase != Phase.BREAK && !duels.isEmpty() && allDone()) roundFinished(s, cfg);
        if (finished) return;

        // Every 20 ticks, once per second at the normal tick rate.
        if (tickCounter % 20 == 0) {
            guardPlatform(s, cfg);
            pushHud(s, cfg);
        }
    }

    // Gracz, ktory wyszedl z serwera w trakcie pojedynku, przegrywa walkowerem.
    private static void checkWalkover(MinecraftServer s, FfaConfig cfg, Duel d) {
        boolean aOn = online(s, d.a) != null;
        boolean bOn = online(s, d.b) != null;
        // Both online: nothing to do. Both gone: a draw. Otherwise the player still online wins.
        if (aOn && bOn) return;
        if (!aOn && !bOn) endDuel(s, cfg, d, null, "obaj gracze wyszli");
        else endDuel(s, cfg, d, aOn ? d.a : d.b, "przeciwnik wyszedl, walkower");
    }

    /**
     * Decrements before checking, so with 200 ticks the per-second notice shows 9 down to 1 and
     * nextRound runs on the 200th call.
     */
    private static void tickBreak(MinecraftServer s, FfaConfig cfg) {
        phaseTicks--;
        if (phaseTicks % 20 == 0 && phaseTicks > 0) {
            FfaGame.actionBar(s, "\u00a7eLosowanie par za " + (phaseTicks / 20) + " s");
        }
        if (phaseTicks <= 0) nextRound(s, cfg);
    }

    private static void nextRound(MinecraftServer s, FfaConfig cfg) {
        // Only one counter moves: a regular round bumps round, a playoff round bumps playoffRound.
        if (playoff) playoffRound++; else round++;
        startPairing(s, cfg);
    }

    /**
     * Builds the round: gathers online players from the pool during a playoff or from players
     * otherwise, ends the mode if too few remain, chooses arenas and sitters, pairs the rest and
     * sends them into the arenas.
     */
    private static void startPairing(MinecraftServer s, FfaConfig cfg) {
        duels.clear();
        chosen.clear();

        List<ServerPlayer> avail = new ArrayList<>();
        for (UUID id : (playoff ? pool : players)) {
            ServerPlayer p = online(s, id);
            if (p != null) avail.add(p);
        }

        // In a playoff a single online contender wins outright, and an empty list ends the mode
        // with no champion.
        if (playoff && avail.size() <= 1) {
            finishMode(s, cfg, avail.isEmpty() ? null : avail.get(0).m_20148_());
            return;
        }
        if (avail.size() < 2) {
            FfaGame.broadcast(s, "\u00a7cZa malo graczy, koniec trybu 1v1.");
            finishMode(s, cfg, null);
            return;
        }

        List<String> all = readyArenaIds(cfg);
        // Duels are limited by ready arenas as well as by players: 7 players and 2 arenas give 2
        // duels and 3 sitters.
        int pairs = Math.min(all.size(), avail.size() / 2);
        // Since avail holds at least two players here, pairs reaches zero only when no arena is
        // ready.
        if (pairs <= 0) {
            FfaGame.broadcast(s, "\u00a7cBrak gotowych aren 1v1, koniec trybu.");
            finishMode(s, cfg, null);
            return;
        }

        List<String> use;
        // Playoffs use the last pairs arenas in readyArenaIds order; regular rounds take a random
        // subset.
        if (playoff) {
            use = new ArrayList<>(all.subList(all.size() - pairs, all.size()));
        } else {
            List<String> sh = new ArrayList<>(all);
            Collections.shuffle(sh, RNG);
            use = new ArrayList<>(sh.subList(0, pairs));
        }

        // kto pauzuje: ci z najmniejsza liczba pauz, bez powtorki z poprzedniej rundy
        int sit = avail.size() - pairs * 2;
        // Shuffling before the stable sort breaks ties at random. The sort puts players who did
        // not sit out last round first, then those with the fewest byes, and the first sit players
        // sit out. E.g. with one sitter, A (sat last round, 0 byes), B (2 byes) and C (1 bye) sort
        // as C, B, A, so C sits.
        List<ServerPlayer> order = new ArrayList<>(avail);
        Collections.shuffle(order, RNG);
        order.sort(Comparator
                .<ServerPlayer>comparingInt(p -> lastSitOut.contains(p.m_20148_()) ? 1 : 0)
                .thenComparingInt(p -> sitOuts.getOrDefault(p.m_20148_(), 0)));
        List<ServerPlayer> sitting = new ArrayList<>(order.subList(0, sit));
        List<ServerPlayer> playing = new ArrayList<>(order.subList(sit, order.size()));
        // Reshuffled so that pairings do not follow the sort keys.
        Collections.shuffle(playing, RNG);

        // Replaced rather than merged, so only this round's sitters are spared a bye next round.
        lastSitOut = new HashSet<>();
        for (ServerPlayer p : sitting) {
            lastSitOut.add(p.m_20148_());
            sitOuts.merge(p.m_20148_(), 1, Integer::sum);
        }

        FfaGame.broadcast(s, playoff
                ? "\u00a7c=== DOGRYWKA (runda " + playoffRound + ") ==="
                : "\u00a76=== Runda " + round + "/" + cfg.duelRounds + " ===");

        // Consecutive players form a pair: pair i plays on arena use[i], with its first player at
        // spawn a and its second at spawn b.
        for (int i = 0; i < pairs; i++) {
            ServerPlayer pa = playing.get(2 * i);
            ServerPlayer pb = playing.get(2 * i + 1);
            FfaConfig.DuelArena ar = cfg.duelArenas.get(use.get(i));
            Duel d = new Duel(use.get(i), pa.m_20148_(), pb.m_20148_());
            duels.add(d);
            enterArena(s, pa, ar.a);
            enterArena(s, pb, ar.b);
            FfaGame.broadcast(s, "\u00a76Arena " + d.arenaId + ": \u00a7f"
                    + nameOf(d.a) + " \u00a77vs \u00a7f" + nameOf(d.b));
        }
        if (!sitting.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (ServerPlayer p : sitting) {
                if (sb.length() > 0) sb.append(", ");
                sb.append(nameOf(p.m_20148_()));
            }
            FfaGame.broadcast(s, "\u00a77Czeka na platformie: \u00a7f" + sb);
        }

        // With duel kits, every new duelist gets the class list with the full class time and has
        // the class screen opened; without kits the countdown starts at once and players fight
        // with whatever resetPlayer left them.
        if (!FfaShop.duelKits().isEmpty()) {
            phase = Phase.CLASS;
            phaseTicks = cfg.duelClassSeconds * 20;
            for (Duel d : duels) {
                for (UUID id : new UUID[]{d.a, d.b}) {
                    ServerPlayer p = online(s, id);
                    if (p != null) {
                        FfaNet.send(p, "classes", FfaShop.classesJson(cfg.duelClassSeconds, FfaShop.duelKits()));
                        FfaNet.open(p, "class");
                    }
                }
            }
        } else {
            if (!noKitsWarned) {
                noKitsWarned = true;
                FfaGame.broadcast(s, "\u00a7cBrak kitow w katalogu sklepu, pojedynki bez wyposazenia.");
            }
            enterCountdown(s, cfg);
        }
        // Pushed immediately so the round and opponent lines do not wait for the next
        // once-per-second refresh.
        pushHud(s, cfg);
    }

    /**
     * Duels already done are skipped, so a walkover during CLASS does not keep the other duels
     * waiting.
     */
    private static boolean allChosen() {
        for (Duel d : duels) {
            if (d.done) continue;
            if (!chosen.containsKey(d.a) || !chosen.containsKey(d.b)) return false;
        }
        return true;
    }

    /**
     * Lets an active duelist reopen the class screen during CLASS until they have chosen; the time
     * sent is the remaining seconds, never below 1. Returns false when the request does not apply.
     */
    public static boolean openClass(ServerPlayer p) {
        if (phase != Phase.CLASS || duelOf(p.m_20148_()) == null) return false;
        if (chosen.containsKey(p.m_20148_())) return false;
        FfaNet.send(p, "classes", FfaShop.classesJson(Math.max(1, phaseTicks / 20), FfaShop.duelKits()));
        FfaNet.open(p, "class");
        return true;
    }

    /**
     * Only the first choice per player counts, and only for a catalog item of type "kit" for which
     * hasRpg is false; anything else is ignored without a message.
     */
    public static void chooseClass(ServerPlayer p, String kitId) {
        if (phase != Phase.CLASS || duelOf(p.m_20148_()) == null) return;
        if (chosen.containsKey(p.m_20148_())) return;
        ShopCatalog.Item kit = ShopCatalog.get(kitId);
        if (kit == null || !"kit".equals(kit.type) || FfaShop.hasRpg(kit)) return;
        chosen.put(p.m_20148_(), kit.id);
        FfaNet.close(p);
        p.m_240418_(Component.m_237113_("\u00a7aKlasa: " + kit.name), true);
    }

    /**
     * Freezing comes first so duelists stay at their spawns; the countdown starts early as soon as
     * every active duelist has chosen.
     */
    private static void tickClass(MinecraftServer s, FfaConfig cfg) {
        freeze(s, cfg);
        phaseTicks--;
        if (allChosen()) { enterCountdown(s, cfg); return; }
        if (phaseTicks % 20 == 0 && phaseTicks > 0) {
            toDuelists(s, "\u00a7eWybierz klase: " + (phaseTicks / 20) + " s");
        }
        if (phaseTicks <= 0) enterCountdown(s, cfg);
    }

    /**
     * Closes open screens and gives a random kit to any active duelist without one when kits
     * exist, then starts a countdown of duelCountdownSeconds times 20 ticks. Offline duelists are
     * skipped here and settled as walkovers on the next tick.
     */
    private static void enterCountdown(MinecraftServer s, FfaConfig cfg) {
        List<ShopCatalog.Item> kits = FfaShop.duelKits();
        for (Duel d : duels) {
            if (d.done) continue;
            for (UUID id : new UUID[]{d.a, d.b}) {
                ServerPlayer p = online(s, id);
                if (p == null) continue;
                FfaNet.close(p);
                if (!chosen.containsKey(id) && !kits.isEmpty()) {
                    ShopCatalog.Item kit = kits.get(RNG.nextInt(kits.size()));
                    chosen.put(id, kit.id);
                    p.m_240418_(Component.m_237113_("\u00a7eLosowa klasa: " + kit.name), true);
                }
            }
        }
        phase = Phase.COUNTDOWN;
        phaseTicks = cfg.duelCountdownSeconds * 20;
    }

    /**
     * Holds each active duelist at their arena spawn during CLASS and COUNTDOWN; a duel whose
     * arena is no longer in the config is skipped.
     */
    private static void freeze(MinecraftServer s, FfaConfig cfg) {
        for (Duel d : duels) {
            if (d.done) continue;
            FfaConfig.DuelArena ar = cfg.duelArenas.get(d.arenaId);
            if (ar == null) continue;
            hold(s, d.a, ar.a);
            hold(s, d.b, ar.b);
        }
    }

    /**
     * Teleports the player back only when horizontal drift is over 0.3 blocks (0.09 is 0.3
     * squared) or vertical drift is over 0.5, so small movements do not trigger a teleport every
     * tick.
     */
    private static void hold(MinecraftServer s, UUID id, FfaConfig.Loc loc) {
        ServerPlayer p = online(s, id);
        if (p == null || loc == null) return;
        double dx = p.m_20185_() - loc.x, dz = p.m_20189_() - loc.z;
        double dy = p.m_20186_() - loc.y;
        if (dx * dx + dz * dz > 0.09 || Math.abs(dy) > 0.5) {
            p.m_8999_(FfaGame.levelOf(s, loc.dim), loc.x, loc.y, loc.z, p.m_146908_(), p.m_146909_());
            p.m_20256_(Vec3.f_82478_);
            p.f_19789_ = 0f;
        }
    }

    /**
     * Same decrement-then-check pattern as the break: duelCountdownSeconds of 3 shows 2 and 1,
     * then startFight runs.
     */
    private static void tickCountdown(MinecraftServer s, FfaConfig cfg) {
        freeze(s, cfg);
        phaseTicks--;
        if (phaseTicks % 20 == 0 && phaseTicks > 0) toDuelists(s, "\u00a7c" + (phaseTicks / 20));
        if (phaseTicks <= 0) startFight(s, cfg);
    }

    /**
     * Each active duel gets its own fight timer, the effect from enterArena is removed and the
     * chosen kit is given; a kit id no longer found in the catalog gives nothing.
     */
    private static void startFight(MinecraftServer s, FfaConfig cfg) {
        for (Duel d : duels) {
            if (d.done) continue;
            d.fightTicks = cfg.duelTimeSeconds * 20;
            for (UUID id : new UUID[]{d.a, d.b}) {
                ServerPlayer p = online(s, id);
                if (p == null) continue;
                p.m_21195_(MobEffects.f_19597_);
                String kid = chosen.get(id);
                ShopCatalog.Item kit = kid == null ? null : ShopCatalog.get(kid);
                if (kit != null) FfaShop.giveKit(p, kit, false);
                p.m_240418_(Component.m_237113_("\u00a7cWALKA!"), true);
            }
        }
        phase = Phase.FIGHT;
        pushHud(s, cfg);
    }

    /**
     * Duels count down independently, and one whose timer reaches zero goes to timeout. In the
     * last 200 ticks (10 s) both duelists see the remaining whole seconds.
     */
    private static void tickFight(MinecraftServer s, FfaConfig cfg) {
        for (Duel d : duels) {
            if (d.done) continue;
            d.fightTicks--;
            if (d.fightTicks <= 0) { timeout(s, cfg, d); continue; }
            if (d.fightTicks <= 200 && d.fightTicks % 20 == 0) {
                for (UUID id : new UUID[]{d.a, d.b}) {
                    ServerPlayer p = online(s, id);
                    if (p != null) p.m_240418_(
                            Component.m_237113_("\u00a7cZostalo " + (d.fightTicks / 20) + " s"), true);
                }
            }
        }
    }

    /**
     * An offline player counts as 0; values within 0.01 of each other are a draw, otherwise the
     * higher value wins, e.g. 14.0 against 13.5 gives the first player the win.
     */
    private static void timeout(MinecraftServer s, FfaConfig cfg, Duel d) {
        ServerPlayer pa = online(s, d.a), pb = online(s, d.b);
        float ha = pa == null ? 0f : pa.m_21223_();
        float hb = pb == null ? 0f : pb.m_21223_();
        if (Math.abs(ha - hb) < 0.01f) endDuel(s, cfg, d, null, "czas minal, rowne HP");
        else endDuel(s, cfg, d, ha > hb ? d.a : d.b, "czas minal, wiecej HP");
    }

    /**
     * Every death is cancelled. During FIGHT a victim in an active duel ends it: the opponent wins
     * unless they are also down or gone, which makes a draw. In every other case the victim is
     * restored, and sent to the platform only when not in a duel.
     */
    public static void onDeath(LivingDeathEvent e, ServerPlayer victim) {
        e.setCanceled(true);
        MinecraftServer s = victim.m_20194_();
        if (s == null) return;
        FfaConfig cfg = FfaConfig.get();
        UUID vid = victim.m_20148_();
        Duel d = duelOf(vid);
        if (d != null && phase == Phase.FIGHT) {
            s.m_6846_().m_240416_(e.getSource().m_6157_(victim), false);
            ServerPlayer opp = online(s, d.other(vid));
            boolean oppDown = opp == null || opp.m_21224_();
            victim.m_21153_(victim.m_21233_());
            endDuel(s, cfg, d,
                    oppDown ? null : opp.m_20148_(),
                    oppDown ? "obaj polegli" : "zabojstwo");
            return;
        }
        victim.m_21153_(victim.m_21233_());
        victim.m_20095_();
        victim.f_19789_ = 0f;
        if (d == null) toPlatform(s, cfg, victim);
    }

    /**
     * Only players in an active duel during FIGHT can be hurt. A player attacker must be the
     * victim or one of that duel's two players; sources without a player attacker are allowed.
     */
    public static boolean allowDamage(ServerPlayer victim, DamageSource src) {
        Duel d = duelOf(victim.m_20148_());
        if (d == null || phase != Phase.FIGHT) return false;
        Entity att = src.m_7639_();
        if (att instanceof ServerPlayer sp) {
            if (sp.m_20148_().equals(victim.m_20148_())) return true;
            return d.has(sp.m_20148_());
        }
        return true;
    }

    /**
     * True for anyone not in an active duel and for everyone outside FIGHT, matching the cases
     * that allowDamage refuses before it looks at the attacker.
     */
    public static boolean isProtected(ServerPlayer p) {
        return duelOf(p.m_20148_()) == null || phase != Phase.FIGHT;
    }

    /**
     * Guarded by done, so a death and a walkover in the same tick cannot count twice. The win goes
     * to playoffWins during a playoff and to wins otherwise; then arena leftovers are removed and
     * both players return to the platform.
     */
    private static void endDuel(MinecraftServer s, FfaConfig cfg, Duel d, UUID winnerId, String reason) {
        if (d.done) return;
        d.done = true;
        d.winner = winnerId;
        if (winnerId != null) {
            (playoff ? playoffWins : wins).merge(winnerId, 1, Integer::sum);
            UUID loser = d.other(winnerId);
            FfaGame.broadcast(s, "\u00a76[" + d.arenaId + "] \u00a7a" + nameOf(winnerId)
                    + " \u00a7fwygrywa z \u00a7c" + nameOf(loser) + " \u00a77(" + reason + ")");
        } else {
            FfaGame.broadcast(s, "\u00a76[" + d.arenaId + "] \u00a77Remis: " + nameOf(d.a)
                    + " vs " + nameOf(d.b) + " (" + reason + ")");
        }

        cleanArena(s, cfg, d);
        for (UUID id : new UUID[]{d.a, d.b}) {
            ServerPlayer p = online(s, id);
            if (p != null) {
                FfaNet.close(p);
                FfaGame.resetPlayer(p, GameType.ADVENTURE);
                toPlatform(s, cfg, p);
                FfaGame.showNick(s, p);
            }
        }
    }

    /**
     * Max bounds get +1 so the box covers the last block column; only dropped items and
     * projectiles inside it are removed.
     */
    private static void cleanArena(MinecraftServer s, FfaConfig cfg, Duel d) {
        FfaConfig.DuelArena ar = cfg.duelArenas.get(d.arenaId);
        if (ar == null) return;
        ServerLevel lv = FfaGame.levelOf(s, ar.dim);
        AABB box = new AABB(ar.minX, ar.minY, ar.minZ,
                ar.maxX + 1, ar.maxY + 1, ar.maxZ + 1);
        for (ItemEntity it : lv.m_45976_(ItemEntity.class, box)) it.m_146870_();
        for (Projectile pr : lv.m_45976_(Projectile.class, box)) pr.m_146870_();
    }

    /**
     * Copies the duel list before clearing it so the playoff branch can still read the winners;
     * the map is restored after every round.
     */
    private static void roundFinished(MinecraftServer s, FfaConfig cfg) {
        List<Duel> ended = new ArrayList<>(duels);
        duels.clear();
        chosen.clear();
        // po kazdej rundzie przywroc mape
        MapReset.restoreAll(s);

        if (playoff) {
            // Only losers of decided duels leave the pool; draw participants and sitters stay in,
            // and offline contenders are dropped.
            for (Duel d : ended) if (d.winner != null) pool.remove(d.other(d.winner));
            pool.removeIf(id -> online(s, id) == null);
            if (pool.size() <= 1) {
                finishMode(s, cfg, pool.isEmpty() ? null : pool.iterator().next());
                return;
            }
            // E.g. with a cap of 3, if playoff round 3 ends with two contenders left, one of them
            // is drawn at random.
            if (playoffRound >= MAX_PLAYOFF_ROUNDS) {
                List<UUID> left = new ArrayList<>(pool);
                UUID pick = left.get(RNG.nextInt(left.size()));
                FfaGame.broadcast(s, "\u00a7cDogrywka bez rozstrzygniecia, losuje zwyciezce: \u00a7f" + nameOf(pick));
                finishMode(s, cfg, pick);
                return;
            }
            FfaGame.broadcast(s, "\u00a7cDogrywka trwa, zostalo graczy: " + pool.size());
            startBreak(cfg);
            return;
        }

        // Standings list regular wins only, even for players who have left.
        announceStandings(s, "Po rundzie " + round + "/" + cfg.duelRounds);
        if (round >= cfg.duelRounds) conclude(s, cfg);
        else startBreak(cfg);
    }

    /**
     * Only online players can become champion. A unique top score wins; otherwise the tied leaders
     * enter a playoff that starts after a break, with playoffRound beginning at 0.
     */
    private static void conclude(MinecraftServer s, FfaConfig cfg) {
        List<UUID> onlineIds = new ArrayList<>();
        for (UUID id : players) if (online(s, id) != null) onlineIds.add(id);
        if (onlineIds.size() < 2) {
            FfaGame.broadcast(s, "\u00a7cZa malo graczy, brak mistrza.");
            finishMode(s, cfg, null);
            return;
        }
        int max = -1;
        // max starts at -1 so a field with no wins gives max 0, and then every online player is a
        // leader.
        for (UUID id : onlineIds) max = Math.max(max, wins.getOrDefault(id, 0));
        List<UUID> leaders = new ArrayList<>();
        for (UUID id : onlineIds) if (wins.getOrDefault(id, 0) == max) leaders.add(id);
        if (leaders.size() == 1) { finishMode(s, cfg, leaders.get(0)); return; }

        playoff = true;
        playoffRound = 0;
        pool.clear();
        pool.addAll(leaders);
        // Cleared so byes from regular rounds do not shape playoff pairing, while sitOuts keeps
        // counting.
        lastSitOut = new HashSet<>();
        StringBuilder sb = new StringBuilder();
        for (UUID id : leaders) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(nameOf(id));
        }
        FfaGame.broadcast(s, "\u00a7c=== Remis na 1. miejscu (" + max + " wygranych): "
                + sb + ". Dogrywka! ===");
        startBreak(cfg);
    }

    private static void announceStandings(MinecraftServer s, String title) {
        List<UUID> ids = new ArrayList<>(players);
        ids.sort(Comparator.comparingInt(id -> -wins.getOrDefault(id, 0)));
        StringBuilder sb = new StringBuilder();
        for (UUID id : ids) {
            if (sb.length() > 0) sb.append("\u00a77, ");
            sb.append("\u00a7f").append(nameOf(id)).append(" \u00a7a").append(wins.getOrDefault(id, 0));
        }
        FfaGame.broadcast(s, "\u00a76Wyniki (" + title + "): " + sb);
    }

    /**
     * Sets finished so tick does nothing more until begin() resets it. Everyone except the
     * champion is ranked by regular wins with shared places: with a champion and others at 3, 3
     * and 1 wins, lines read 2. (two names), then 4.
     */
    private static void finishMode(MinecraftServer s, FfaConfig cfg, UUID champion) {
        finished = true;
        FfaGame.broadcast(s, "\u00a76=== Koniec trybu 1v1 ===");
        if (champion != null) FfaGame.broadcast(s, "\u00a7aMistrz: \u00a7f" + nameOf(champion) + "\u00a7a!");
        else FfaGame.broadcast(s, "\u00a77Brak mistrza.");

        List<UUID> others = new ArrayList<>();
        for (UUID id : players) if (!id.equals(champion)) others.add(id);
        others.sort(Comparator.comparingInt(id -> -wins.getOrDefault(id, 0)));
        int place = champion != null ? 2 : 1;
        for (int i = 0; i < others.size(); ) {
            int w = wins.getOrDefault(others.get(i), 0);
            StringBuilder sb = new StringBuilder();
            int j = i;
            while (j < others.size() && wins.getOrDefault(others.get(j), 0) == w) {
                if (sb.length() > 0) sb.append(", ");
                sb.append(nameOf(others.get(j)));
                j++;
            }
            FfaGame.broadcast(s, "\u00a77" + place + ". \u00a7f" + sb + " \u00a77(" + w + " wygranych)");
            place += (j - i);
            i = j;
        }

        // Includes only players with at least one regular or playoff win, whether or not they are
        // still online.
        Map<UUID, Integer> totals = new HashMap<>();
        for (UUID id : players) {
            int t = total(id);
            if (t > 0) totals.put(id, t);
        }
        FfaGame.finishDuelMode(s, champion, totals);
    }

    /**
     * Registers a new or returning player and puts them on the platform; pairing reads players
     * only at round start, and playoff pairing reads the pool, so a newcomer first duels in the
     * next regular round.
     */
    public static void onJoin(MinecraftServer s, ServerPlayer p) {
        FfaConfig cfg = FfaConfig.get();
        UUID id = p.m_20148_();
        players.add(id);
        names.put(id, p.m_36316_().getName());
        FfaGame.resetPlayer(p, GameType.ADVENTURE);
        toPlatform(s, cfg, p);
        FfaGame.showNick(s, p);
        p.m_240418_(Component.m_237113_(
                "\u00a7aDolaczasz do trybu 1v1. Do losowania wejdziesz od nastepnej rundy."), false);
    }

    /**
     * Runs once per second for online players not in an active duel. It sends a player back when
     * they are in a different level, more than 2 blocks below the standing height, or beyond the
     * margins of 3 blocks past the min edges and 4 past the max edges, where the extra block
     * covers the inclusive max column.
     */
    private static void guardPlatform(MinecraftServer s, FfaConfig cfg) {
        FfaConfig.DuelArea a = cfg.duelPlatform;
        if (a == null) return;
        ServerLevel lv = FfaGame.levelOf(s, a.dim);
        int y = Math.max(a.minY, a.maxY) + 1;
        for (UUID id : players) {
            ServerPlayer p = online(s, id);
            if (p == null || duelOf(id) != null) continue;
            p.m_36324_().m_38705_(20);
            p.m_36324_().m_38717_(20f);
            boolean out = p.m_9236_() != lv || p.m_20186_() < y - 2
                    || p.m_20185_() < a.minX - 3 || p.m_20185_() > a.maxX + 4
                    || p.m_20189_() < a.minZ - 3 || p.m_20189_() > a.maxZ + 4;
            if (out) toPlatform(s, cfg, p);
        }
    }

    /**
     * The first line shows the round or playoff number. The second shows, for an active duelist,
     * total wins against the opponent plus the phase timer; for a waiting player during BREAK, the
     * time to pairing; otherwise, finished duels out of all duels. Countdown and break add 1 so
     * the last partial second shows 1, not 0.
     */
    private static void pushHud(MinecraftServer s, FfaConfig cfg) {
        String l1 = playoff
                ? "\u00a7c1v1 Dogrywka " + playoffRound
                : "\u00a7e1v1 \u00a7fRunda " + Math.max(round, 1) + "/" + cfg.duelRounds;
        int done = 0;
        for (Duel d : duels) if (d.done) done++;
        for (UUID id : players) {
            ServerPlayer p = online(s, id);
            if (p == null) continue;
            String l2;
            Duel d = duelOf(id);
            if (d != null) {
                UUID opp = d.other(id);
                String t;
                if (phase == Phase.CLASS) t = "Wybor klasy: " + Math.max(0, phaseTicks / 20) + " s";
                else if (phase == Phase.COUNTDOWN) t = "Start za " + Math.max(0, phaseTicks / 20 + 1) + " s";
                else if (phase == Phase.FIGHT) t = "Czas " + fmt(Math.max(0, d.fightTicks / 20));
                else t = "";
                l2 = "\u00a7a" + nameOf(id) + " \u00a7f" + total(id) + " : " + total(opp)
                        + " \u00a7c" + nameOf(opp) + "\u00a7f   " + t;
            } else if (phase == Phase.BREAK) {
                l2 = "\u00a77Losowanie par za " + Math.max(0, phaseTicks / 20 + 1) + " s   \u00a7fTwoje wygrane: "
                        + total(id);
            } else {
                l2 = "\u00a77Czekasz na koniec pojedynkow: " + done + "/" + duels.size()
                        + "   \u00a7fTwoje wygrane: " + total(id);
            }
            FfaNet.hudDuel(p, l1, l2);
        }
    }
}
