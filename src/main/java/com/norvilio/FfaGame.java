/*
 * Runs a round-based PvP minigame as a static state machine driven by the server tick. Players
 * gather in a lobby and vote, pick a shop type, may pick teams, may shop, fight a round, see
 * results and return to the lobby. onServerTick hands each tick to one method per State, and every
 * phase change resets phaseTicks and usually ticksLeft, so the next tick starts the new phase with
 * fresh counters. Round data lives in static maps and sets keyed by player UUID, shared by the
 * tick methods, the Forge event handlers and client actions arriving through onAction. finishRound
 * is the common exit: it restores the world, pays stored results and clears all of that state. In
 * ffa and tdm the last player or team standing wins, dm and ftw respawn players with a class
 * choice and end on kill or time limits, and duel hands most of its logic to DuelMode.
 */
package com.norvilio;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "ffa")
public final class FfaGame {

    /**
     * Phases in the order a round walks through them; some modes skip TEAMS or SHOP, and ENDING
     * returns to LOBBY through finishRound.
     */
    public enum State { LOBBY, SHOPVOTE, TEAMS, SHOP, ROUND, ENDING }

    /**
     * Current phase; the tick dispatcher, isProtected and every client action check it, so it must
     * change together with the phase counters.
     */
    private static State state = State.LOBBY;
    /**
     * Countdown in ticks for lobby, shop vote, team pick, shop and ending; -1 means unset, and the
     * first server tick replaces it with lobbySeconds*20. Round phases use protectionTicks,
     * dmTicksLeft or ftwTicksLeft instead.
     */
    private static int ticksLeft = -1;
    /**
     * Ticks since the current phase began; reset to 0 on every transition and used for
     * once-per-second refreshes (phaseTicks % 20) and the one-shot lobby panel at 200.
     */
    private static int phaseTicks = 0;
    /**
     * Set by admin commands; makes the lobby ignore the player minimum and start on its next tick.
     * Every phase entry clears it, so it takes effect once.
     */
    private static boolean forceStart = false;
    /**
     * Makes sure the majority-skip shortcut shortens and announces the countdown only once per
     * lobby; cleared when players drop below the minimum and in finishRound.
     */
    private static boolean lobbySkipped = false;

    // glosowanie lobby
    private static final Map<UUID, String> VOTE_MAP = new HashMap<>();
    /**
     * Like the map votes, each vote map holds at most one choice per player UUID, so voting again
     * replaces the earlier choice; tally counts these values.
     */
    private static final Map<UUID, String> VOTE_WEATHER = new HashMap<>();
    private static final Map<UUID, String> VOTE_TIME = new HashMap<>();
    private static final Set<UUID> VOTE_SKIP = new HashSet<>();
    private static final Map<UUID, String> VOTE_MODE = new HashMap<>(); // ffa | tdm | ftw | dm | duel
    /**
     * Shop type votes for the SHOPVOTE window, keyed like the lobby votes and cleared on entering
     * that window.
     */
    private static final Map<UUID, String> VOTE_STYPE = new HashMap<>();

    // runda
    private static final Set<UUID> PARTICIPANTS = new HashSet<>();
    /**
     * Players still in play; PARTICIPANTS holds everyone who entered. ALIVE shrinks on deaths in
     * ffa/tdm and on logout, and its size decides when those rounds end.
     */
    private static final Set<UUID> ALIVE = new HashSet<>();
    /**
     * Kills per killer for the current round; copied into pendingKills when the round ends.
     */
    private static final Map<UUID, Integer> KILLS = new HashMap<>();
    /**
     * Size of ALIVE when the round began; with fewer than 2 the round runs until ALIVE is empty
     * instead of until one player remains.
     */
    private static int startedWith = 0;

    // ukrywanie nickow - team z widocznoscia NEVER
    private static final String HIDE_TEAM = "ffa_hidden";
    /**
     * Filled only with teams this class did not create, so showNick can put the player back where
     * they were.
     */
    private static final Map<UUID, String> PREV_TEAM = new HashMap<>(); // poprzedni team gracza

    // wyniki pending do wyplaty po animacji
    private static final Set<UUID> pendingWinners = new HashSet<>();
    /**
     * Results are captured by endRound, endRoundTeam, endRoundDm or finishDuelMode and paid only
     * in finishRound after ENDING; pendingValid marks that a result exists, so a cancelled or
     * admin-stopped round pays nothing. pendingMode picks the gold rates.
     */
    private static String pendingMode = "ffa";
    private static final Map<UUID, Integer> pendingKills = new HashMap<>();
    private static boolean pendingValid = false;

    // aktualna runda
    private static String roundMap;
    /**
     * Map, weather and time chosen in startShop or fixed in enterDuelRound; applyEnv reads weather
     * and time, and finishRound sets all three back to null.
     */
    private static String roundWeather;
    private static String roundTime;
    /**
     * Internal mode id: "ffa", "tdm", "ftw", "dm" or "duel"; the isXxx helpers compare against it,
     * and it falls back to "ffa" after a failed start or a finished round.
     */
    private static String roundMode = "ffa";

    // TDM / FTW
    private static final Map<UUID, String> TEAM_PICK = new HashMap<>();   // wybor gracza: red/blue
    /**
     * TEAM_PICK holds what players clicked during TEAMS; TEAM holds the final red/blue assignment
     * from finalizeTeams or ftwJoin, which friendly-fire checks, spawns and payouts use.
     */
    private static final Map<UUID, String> TEAM = new HashMap<>();        // przydzial: red/blue
    /**
     * Distinct teams with living players right after startRound; with fewer than 2, a tdm round
     * only ends when everyone is out.
     */
    private static int teamsAtStart = 0;
    /**
     * Kill totals for "red" and "blue" in ftw, compared with ftwKillLimit on every counted kill.
     */
    private static final Map<String, Integer> TEAM_KILLS = new HashMap<>(); // zabojstwa na team (FTW)

    // odrodzenia: ochrona + okno wyboru klasy (tick konca)
    private static final Map<UUID, Integer> PROTECT_UNTIL = new HashMap<>();
    /**
     * Both maps hold absolute server tick deadlines (now plus seconds*20), so checks need no
     * per-tick countdown; a CLASS_UNTIL entry also marks that the player's class window is open.
     */
    private static final Map<UUID, Integer> CLASS_UNTIL = new HashMap<>();

    // FTW
    private static int ftwTicksLeft = 0;

    // limit czasu DM
    private static int dmTicksLeft = 0;
    /**
     * Shared start-protection countdown for ffa and tdm, decremented in tickRound; dm, ftw and
     * duel set it to 0.
     */
    private static int protectionTicks = 0;
    /**
     * Set when the border reaches its end size, so the glowing effect is handed out once per
     * round.
     */
    private static boolean glowingApplied = false;
    /**
     * Level whose rules, time, weather and border the round changed; null means nothing to
     * restore, and the saved fields below only mean something while it is set.
     */
    private static ServerLevel envLevel = null;
    private static boolean savedDaylight, savedWeatherCycle;
    private static double savedCx, savedCz, savedSize, savedDamage, savedSafe;
    private static int savedWarn;

    // druzyny scoreboardu dla trybow druzynowych
    private static final String TEAM_RED = "ffa_red";
    /**
     * Scoreboard names for red and blue; together with HIDE_TEAM these are the only teams
     * isOurTeam, showNick and clearHideTeam treat as created here.
     */
    private static final String TEAM_BLUE = "ffa_blue";

    /**
     * Private constructor; everything is static, so no instances are made.
     */
    private FfaGame() { }

    /**
     * Sends the plain text, including its § colour codes, to the whole player list in one call.
     */
    static void broadcast(MinecraftServer s, String msg) {
        s.m_6846_().m_240416_(Component.m_237113_(msg), false);
    }

    /**
     * Sends the text to each online player one by one with the flag set to true, unlike broadcast;
     * used for the per-second countdowns.
     */
    static void actionBar(MinecraftServer s, String msg) {
        for (ServerPlayer p : s.m_6846_().m_11314_()) p.m_240418_(Component.m_237113_(msg), true);
    }

    /**
     * Turns a dimension id into a loaded level; a null id, one that fails to parse or one with no
     * loaded level falls back to the server's default level.
     */
    static ServerLevel levelOf(MinecraftServer s, String dim) {
        ResourceLocation rl = dim == null ? null : ResourceLocation.m_135820_(dim);
        if (rl != null) {
            ServerLevel l = s.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, rl));
            if (l != null) return l;
        }
        return s.m_129783_();
    }

    /**
     * Moves the player to a configured location in the level that levelOf resolves from its
     * dimension id.
     */
    static void teleport(MinecraftServer s, ServerPlayer p, FfaConfig.Loc loc) {
        p.m_8999_(levelOf(s, loc.dim), loc.x, loc.y, loc.z, loc.yaw, loc.pitch);
        p.f_19789_ = 0f;
    }

    /**
     * Prepares a player for a new phase: empties the inventory, resets other player state, sets
     * health to its maximum and both food values to 20, and switches to the given game mode.
     */
    static void resetPlayer(ServerPlayer p, GameType mode) {
        p.m_150109_().m_6211_();
        p.m_21219_();
        p.m_20095_();
        p.m_21153_(p.m_21233_());
        p.m_36324_().m_38705_(20);
        p.m_36324_().m_38717_(20f);
        p.m_143403_(mode);
    }

    public static State getState() {
        return state;
    }

    /**
     * The game counts as active once a spawn location is configured; the tick and the event
     * handlers return early before that.
     */
    public static boolean isActive() {
        return configured();
    }

    /**
     * Whole seconds left in the current countdown, never negative; 59 ticks gives 2.
     */
    public static int shopSecondsLeft() {
        return Math.max(ticksLeft, 0) / 20;
    }

    /**
     * Cuts the shop to its last second (20 ticks), never lengthening it when less remains; ignored
     * outside SHOP.
     */
    public static void endShopEarly() {
        if (state == State.SHOP && ticksLeft > 20) ticksLeft = 20;
    }

    /**
     * True for the three team names created here; keeps those teams out of PREV_TEAM so only a
     * player's own team is restored.
     */
    private static boolean isOurTeam(String n) {
        return n.equals(HIDE_TEAM) || n.equals(TEAM_RED) || n.equals(TEAM_BLUE);
    }

    /**
     * Returns the named team, creating it on first use. Red and blue get their colour,
     * HIDE_FOR_OTHER_TEAMS visibility and two flags set to false; any other name gets NEVER
     * visibility, so the name is hidden from everyone.
     */
    private static PlayerTeam ensureTeam(Scoreboard sb, String name) {
        PlayerTeam t = sb.m_83489_(name);
        if (t != null) return t;
        t = sb.m_83492_(name);
        switch (name) {
            case TEAM_RED -> {
                t.m_83351_(ChatFormatting.RED);
                t.m_83346_(Team.Visibility.HIDE_FOR_OTHER_TEAMS);
                t.m_83355_(false);
                t.m_83362_(false);
            }
            case TEAM_BLUE -> {
                t.m_83351_(ChatFormatting.BLUE);
                t.m_83346_(Team.Visibility.HIDE_FOR_OTHER_TEAMS);
                t.m_83355_(false);
                t.m_83362_(false);
            }
            default -> t.m_83346_(Team.Visibility.NEVER);
        }
        return t;
    }

    /**
     * Red or blue in tdm/ftw once TEAM has an entry; otherwise the hidden-name team, including
     * team-mode players not yet assigned.
     */
    private static String teamFor(UUID id) {
        if (isTeamMode()) {
            String t = TEAM.get(id);
            if ("red".equals(t)) return TEAM_RED;
            if ("blue".equals(t)) return TEAM_BLUE;
        }
        return HIDE_TEAM;
    }

    /**
     * Moves the player into the team from teamFor, creating it if needed; returns early when
     * already there, so a repeated call leaves PREV_TEAM unchanged.
     */
    static void hideNick(MinecraftServer s, ServerPlayer p) {
        Scoreboard sb = s.m_129896_();
        PlayerTeam target = ensureTeam(sb, teamFor(p.m_20148_()));
        String name = p.m_6302_();
        PlayerTeam cur = sb.m_83500_(name);
        if (cur == target) return;
        // zapamietujemy obcy team, zeby go potem przywrocic
        if (cur != null && !isOurTeam(cur.m_5758_())) PREV_TEAM.put(p.m_20148_(), cur.m_5758_());
        sb.m_6546_(name, target);
    }

    /**
     * Reverses hideNick only when the player is in one of the teams created here: removes them
     * and, if PREV_TEAM holds a team that still exists, puts them back in it.
     */
    static void showNick(MinecraftServer s, ServerPlayer p) {
        Scoreboard sb = s.m_129896_();
        String name = p.m_6302_();
        PlayerTeam cur = sb.m_83500_(name);
        if (cur != null && isOurTeam(cur.m_5758_())) {
            sb.m_6519_(name, cur);
            String prev = PREV_TEAM.remove(p.m_20148_());
            if (prev != null) {
                PlayerTeam pt = sb.m_83489_(prev);
                if (pt != null) sb.m_6546_(name, pt);
            }
        }
    }

    /**
     * Deletes the three teams created here and forgets remembered previous teams; ensureTeam
     * recreates them on the next hideNick. Called at server start and stop.
     */
    private static void clearHideTeam(MinecraftServer s) {
        Scoreboard sb = s.m_129896_();
        for (String n : new String[]{HIDE_TEAM, TEAM_RED, TEAM_BLUE}) {
            PlayerTeam t = sb.m_83489_(n);
            if (t != null) sb.m_83475_(t);
        }
        PREV_TEAM.clear();
    }

    private static boolean isFtw() {
        return "ftw".equals(roundMode);
    }

    private static boolean isDuel() {
        return "duel".equals(roundMode);
    }

    private static boolean isDm() {
        return "dm".equals(roundMode);
    }

    /**
     * Chat labels differ from the internal ids: "tdm" shows as TFT, "ftw" as TDM, and unknown ids
     * show as FFA.
     */
    private static String modeName(String id) {
        return switch (id) {
            case "tdm" -> "TFT";
            case "ftw" -> "TDM";
            case "dm" -> "DM";
            case "duel" -> "1V1";
            default -> "FFA";
        };
    }

    /**
     * True when at least one map has a DM spawn area; gates the dm vote, dm as a candidate in
     * startShop and the panel's "on" flag for dm.
     */
    private static boolean anyDmMap(FfaConfig cfg) {
        for (FfaConfig.MapDef m : cfg.maps.values()) if (m.hasDm()) return true;
        return false;
    }

    /**
     * The two modes that split players into red and blue: tdm, where the last team standing wins,
     * and ftw, a race for team kills.
     */
    private static boolean isTeamMode() {
        return "tdm".equals(roundMode) || "ftw".equals(roundMode);
    }

    /** Gracz jest chroniony przed obrazeniami w biezacej fazie. */
    public static boolean isProtected(ServerPlayer p) {
        // Every phase outside ROUND is free of damage.
        if (state == State.LOBBY || state == State.SHOPVOTE || state == State.TEAMS
                || state == State.SHOP || state == State.ENDING) return true;
        // ffa, tdm and duel rounds use the shared start-protection countdown; duel sets it to 0.
        if (state == State.ROUND && !isFtw() && !isDm() && protectionTicks > 0) return true;
        // dm and ftw protect each player until their own PROTECT_UNTIL tick, set on every spawn; a
        // missing entry counts as 0, so the player is unprotected.
        if (state == State.ROUND && (isFtw() || isDm())
                && p.f_8924_.m_129921_() < PROTECT_UNTIL.getOrDefault(p.m_20148_(), 0)) return true;
        // In duel DuelMode decides, although onAttack settles duel damage before it reaches
        // isProtected.
        if (state == State.ROUND && isDuel() && DuelMode.isProtected(p)) return true;
        return false;
    }

    private static boolean configured() {
        return FfaConfig.get().spawn != null;
    }

    // --- GUI/panel ---

    public static String status(MinecraftServer s) {
        // One-line admin summary; the seconds come from ticksLeft, clamped at 0.
        FfaConfig c = FfaConfig.get();
        return "Stan: " + state
                + ", graczy online: " + s.m_6846_().m_11309_() + "/min " + c.minPlayers
                + ", zywych: " + ALIVE.size()
                + ", pozostalo: " + Math.max(ticksLeft, 0) / 20 + " s"
                + ", spawn: " + (c.spawn != null)
                + ", sklep: " + (c.shop != null)
                + ", mapy: " + c.maps.keySet()
                + ", 1v1: " + (DuelMode.isConfigured(c) ? "gotowy" : "nieskonfigurowany");
    }

    /**
     * Stores the vote, then refreshes the lobby panel for everyone so vote counts stay current;
     * pushPanelAll does nothing outside LOBBY.
     */
    public static String vote(ServerPlayer p, String type, String value) {
        String r = voteInner(p, type, value);
        if (p.m_20194_() != null) pushPanelAll(p.m_20194_());
        return r;
    }

    /**
     * Checks and stores one vote and returns the feedback shown on the player's action bar; every
     * vote is refused outside LOBBY.
     */
    private static String voteInner(ServerPlayer p, String type, String value) {
        if (state != State.LOBBY) return "Glosowanie jest mozliwe tylko na spawnie.";
        UUID id = p.m_20148_();
        // tryb 1v1: mapa, pogoda i pora z gory narzucone
        if (("map".equals(type) || "weather".equals(type) || "time".equals(type))
                && "duel".equals(VOTE_MODE.get(id))) {
            return "Tryb 1v1 ma narzucona mape, pogode (slonecznie) i pore dnia (dzien).";
        }
        switch (type) {
            case "map" -> {
                // Only map names present in the config are stored, so tally never sees votes for
                // unknown maps.
                if (!FfaConfig.get().maps.containsKey(value)) return "Nie ma takiej mapy: " + value;
                VOTE_MAP.put(id, value);
                return "Zaglosowano na mape: " + value;
            }
            case "weather" -> {
                if (!Set.of("clear", "rain", "thunder").contains(value)) return "Pogoda: clear, rain albo thunder.";
                VOTE_WEATHER.put(id, value);
                return "Zaglosowano na pogode: " + value;
            }
            case "time" -> {
                if (!Set.of("day", "night").contains(value)) return "Pora dnia: day albo night.";
                VOTE_TIME.put(id, value);
                return "Zaglosowano na pore dnia: " + value;
            }
            case "mode" -> {
                // Unknown modes are refused, and dm and duel are refused while unconfigured, so
                // the vote cannot pick a mode that cannot start.
                if (!"ffa".equals(value) && !"tdm".equals(value) && !"ftw".equals(value)
                        && !"dm".equals(value) && !"duel".equals(value)) return "Nieznany tryb.";
                if ("dm".equals(value) && !anyDmMap(FfaConfig.get()))
                    return "Tryb DM nie jest skonfigurowany (/ffa map dmspawn <mapa> 1 i 2).";
                if ("duel".equals(value) && !DuelMode.isConfigured(FfaConfig.get()))
                    return "Tryb 1v1 nie jest skonfigurowany (areny i platforma).";
                VOTE_MODE.put(id, value);
                return "Zaglosowano na tryb: " + modeName(value);
            }
            case "skip" -> {
                // Skip is a toggle: add fails for an id already present, so a second call removes
                // the vote.
                if (!VOTE_SKIP.add(id)) {
                    VOTE_SKIP.remove(id);
                    return "Cofnieto glos na SKIP.";
                }
                return "Zaglosowano na SKIP.";
            }
            default -> {
                return "Nieznany typ glosu.";
            }
        }
    }

    /**
     * Requests an immediate start; the lobby acts on it on its next tick, and the next phase entry
     * clears it.
     */
    public static void adminStart() {
        forceStart = true;
    }

    /**
     * Sets the flag only in LOBBY, unlike adminStart, which sets it in any phase.
     */
    public static void adminSkipLobby() {
        if (state == State.LOBBY) forceStart = true;
    }

    /**
     * Aborts the game from any phase after the lobby except TEAMS; finishRound with pay=false
     * skips the payout even when a result is pending.
     */
    public static void adminStop(MinecraftServer s) {
        if (state == State.ROUND || state == State.ENDING || state == State.SHOP || state == State.SHOPVOTE) {
            broadcast(s, "§cGra zostala zatrzymana przez admina.");
            finishRound(s, false);
        }
    }

    // --- tick ---

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent e) {
        // Only the END phase of each server tick runs, so the game advances once per tick.
        if (e.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || !configured()) return;
        FfaConfig cfg = FfaConfig.get();
        // On the first tick after server start (ticksLeft -1) the lobby countdown is seeded.
        if (ticksLeft < 0) ticksLeft = cfg.lobbySeconds * 20;
        // Incremented before dispatch, so a phase's first tick after a transition sees 1.
        phaseTicks++;

        switch (state) {
            case LOBBY -> tickLobby(server, cfg);
            case SHOPVOTE -> tickShopVote(server, cfg);
            case TEAMS -> tickTeams(server, cfg);
            case SHOP -> tickShop(server, cfg);
            // ROUND is shared by every mode, so this tick routes on roundMode.
            case ROUND -> {
                if (isDuel()) DuelMode.tick(server, cfg);
                else if (isDm()) tickDm(server, cfg);
                else if (isFtw()) tickFtw(server, cfg);
                else tickRound(server, cfg);
            }
            case ENDING -> tickEnding(server);
        }

        // zawsze pelne jedzenie, ale nie w rundzie (tam liczy sie glod)
        if (server.m_129921_() % 20 == 0 && state != State.ROUND) {
            // Once per second outside ROUND, every player's food is topped up to 20, so hunger
            // only matters during a round.
            for (ServerPlayer p : server.m_6846_().m_11314_()) {
                p.m_36324_().m_38705_(20);
                p.m_36324_().m_38717_(20f);
            }
        }
    }

    /**
     * Lobby tick: refreshes the panel every second, waits for enough players, applies the skip
     * vote and starts the game when the countdown ends.
     */
    private static void tickLobby(MinecraftServer s, FfaConfig cfg) {
        List<ServerPlayer> players = s.m_6846_().m_11314_();
        int n = players.size();

        // panel odswiezany co sekunde
        if (phaseTicks % 20 == 0) pushPanelAll(s);

        // Below minPlayers without a forced start, the countdown is held at full length and skip
        // votes are dropped, so it starts over once enough players are online.
        if (!forceStart && n < cfg.minPlayers) {
            ticksLeft = cfg.lobbySeconds * 20;
            lobbySkipped = false;
            VOTE_SKIP.clear();
            if (phaseTicks % 20 == 0) actionBar(s, "§eOczekiwanie na graczy: " + n + "/" + cfg.minPlayers);
            return;
        }

        // A forced start skips the countdown and the skip rule.
        if (forceStart) { startShop(s, cfg); return; }

        // po ok. 10 s od startu odpalamy jednorazowy panel
        if (phaseTicks == 200) {
            for (ServerPlayer sp : players) {
                FfaNet.send(sp, "panel", panelJson(s, sp)); FfaNet.open(sp, "panel");
            }
        }

        // A strict majority of online players voting skip shortens the countdown to
        // lobbySkipSeconds, but only if that is shorter than what remains; with 5 players, 3 skips
        // give 3*2=6 > 5. panelJson shows the same threshold as n/2+1.
        if (!lobbySkipped && VOTE_SKIP.size() * 2 > n && ticksLeft > cfg.lobbySkipSeconds * 20) {
            ticksLeft = cfg.lobbySkipSeconds * 20;
            lobbySkipped = true;
            broadcast(s, "§aWiekszosc zaglosowala SKIP, start za " + cfg.lobbySkipSeconds + " s.");
        }

        // Decremented before the checks, so the action bar shows whole seconds from 1 up and the
        // start happens on the tick ticksLeft reaches 0.
        ticksLeft--;
        if (ticksLeft % 20 == 0 && ticksLeft > 0) {
            actionBar(s, "§aStart za " + (ticksLeft / 20) + " s §7(graczy: " + n + ")");
        }
        if (ticksLeft <= 0) startShop(s, cfg);
    }

    /**
     * Returns the most-voted option; votes for values outside options are ignored and ties are
     * broken uniformly at random, so with no votes any option can win. Votes a,a,b,b,c over
     * [a,b,c,d] give max 2 and a random pick between a and b. options must not be empty.
     */
    private static String tally(Map<UUID, String> votes, List<String> options, RandomSource rnd) {
        Map<String, Integer> c = new HashMap<>();
        for (String v : votes.values()) c.merge(v, 1, Integer::sum);
        int max = 0;
        for (String o : options) max = Math.max(max, c.getOrDefault(o, 0));
        List<String> top = new ArrayList<>();
        for (String o : options) if (c.getOrDefault(o, 0) == max) top.add(o);
        return top.get(rnd.m_188503_(top.size()));
    }

    /**
     * Leaves the lobby: settles the mode by vote, then either checks duel requirements or picks
     * map, weather and time, and moves to SHOPVOTE. Each failure broadcasts a reason and restarts
     * the lobby countdown while state stays LOBBY.
     */
    private static void startShop(MinecraftServer s, FfaConfig cfg) {
        forceStart = false;
        RandomSource rnd = s.m_129783_().f_46441_;

        // tryb rundy z glosowania; DM tylko gdy jakas mapa ma spawn DM, 1v1 gdy skonfigurowany
        List<String> modes = new ArrayList<>(List.of("ffa", "tdm", "ftw"));
        if (anyDmMap(cfg)) modes.add("dm");
        if (DuelMode.isConfigured(cfg)) modes.add("duel");
        roundMode = tally(VOTE_MODE, modes, rnd);
        // Team data from the previous round is dropped before TEAMS fills it again.
        TEAM.clear();
        TEAM_PICK.clear();

        // Duel needs duelMinPlayers online, otherwise the mode falls back to ffa and the lobby
        // restarts; map, weather and time are not tallied for duel.
        if ("duel".equals(roundMode)) {
            if (s.m_6846_().m_11309_() < cfg.duelMinPlayers) {
                broadcast(s, "§cTryb 1v1 wymaga co najmniej " + cfg.duelMinPlayers + " graczy.");
                roundMode = "ffa";
                ticksLeft = cfg.lobbySeconds * 20;
                phaseTicks = 0;
                return;
            }
            enterShopVote(s, cfg);
            return;
        }

        // && binds tighter than ||, so this stops the start when the shop is unset in a non-dm
        // mode, or when no maps exist at all.
        if (!isDm() && cfg.shop == null || cfg.maps.isEmpty()) {
            broadcast(s, "§cBrak ustawionego sklepu (/ffa setshop) albo map (/ffa map add ...). Gra nie wystartuje.");
            ticksLeft = cfg.lobbySeconds * 20;
            phaseTicks = 0;
            return;
        }

        // mapa - w DM wazne tylko mapy ze skonfigurowanym spawnem DM
        List<String> mapOptions = new ArrayList<>();
        // In dm only maps with a DM area are candidates; dm can only win the mode vote when one
        // exists, so the list is never empty here.
        for (var en : cfg.maps.entrySet()) {
            if (isDm() && !en.getValue().hasDm()) continue;
            mapOptions.add(en.getKey());
        }
        roundMap = tally(VOTE_MAP, mapOptions, rnd);
        roundWeather = tally(VOTE_WEATHER, List.of("clear", "rain", "thunder"), rnd);
        roundTime = tally(VOTE_TIME, List.of("day", "night"), rnd);
        // Team modes need team zones on the chosen map; without them the round continues as ffa
        // after the broadcast.
        if (isTeamMode() && !cfg.maps.get(roundMap).hasTeamAreas()) {
            broadcast(s, "§cMapa " + roundMap + " nie ma stref druzyn (/ffa map teamspawn). Gramy FFA.");
            roundMode = "ffa";
        }
        enterShopVote(s, cfg);
    }

    // wybor rodzaju sklepu (normalny/pistolety/oba) - okno SHOPVOTE, 5 s
    private static String shopType = "normal";
    /**
     * Options offered in the shop vote window; replaced each time SHOPVOTE begins.
     */
    private static List<String> stypeOptions = List.of("pistol", "normal", "both");

    /**
     * Winning shop type for the current round; "normal" by default and when nobody voted.
     */
    static String shopType() { return shopType; }

    private static String stypeName(String id) {
        return switch (id) {
            case "pistol" -> "Tylko pistolety";
            case "both" -> "Oba (normalny + pistolety)";
            default -> "Normalny";
        };
    }

    /**
     * Opens the 5-second shop-type vote for every online player and resets the previous result to
     * "normal".
     */
    private static void enterShopVote(MinecraftServer s, FfaConfig cfg) {
        forceStart = false;
        VOTE_STYPE.clear();
        shopType = "normal";
        // w 1v1 bez opcji "oba"
        stypeOptions = isDuel() ? List.of("pistol", "normal")
                : List.of("pistol", "normal", "both");
        state = State.SHOPVOTE;
        ticksLeft = SHOPVOTE_TICKS;
        phaseTicks = 0;
        for (ServerPlayer sp : s.m_6846_().m_11314_()) {
            FfaNet.send(sp, "stype", stypeJson(sp)); FfaNet.open(sp, "stype");
        }
        broadcast(s, "§6Wybor sklepu! §fMasz 5 s na glos (klawisz P otwiera okno).");
    }

    /**
     * 5 s at 20 ticks per second is 100 ticks.
     */
    private static final int SHOPVOTE_TICKS = 5 * 20;

    private static JsonObject stypeJson(ServerPlayer p) {
        JsonObject o = new JsonObject();
        // Seconds are rounded up, so the window shows 1 while any tick remains: 99 ticks gives
        // (99+19)/20 = 5, 1 tick gives 1.
        o.addProperty("sec", Math.max(0, (ticksLeft + 19) / 20));
        JsonArray arr = new JsonArray();
        for (String id : stypeOptions) {
            JsonObject j = new JsonObject();
            j.addProperty("id", id);
            j.addProperty("name", stypeName(id));
            j.addProperty("votes", count(VOTE_STYPE, id));
            arr.add(j);
        }
        o.add("options", arr);
        o.addProperty("my", VOTE_STYPE.getOrDefault(p.m_20148_(), ""));
        return o;
    }

    /**
     * Accepts only options offered in the current window, then sends refreshed counts to everyone.
     */
    private static void voteStype(ServerPlayer p, String id) {
        MinecraftServer s = p.m_20194_();
        if (s == null || state != State.SHOPVOTE || !stypeOptions.contains(id)) return;
        VOTE_STYPE.put(p.m_20148_(), id);
        p.m_240418_(Component.m_237113_("Zaglosowano na sklep: " + stypeName(id)), true);
        for (ServerPlayer sp : s.m_6846_().m_11314_()) FfaNet.send(sp, "stype", stypeJson(sp));
    }

    /**
     * Counts the window down; at 0 it closes the window for everyone and settles the shop type.
     */
    private static void tickShopVote(MinecraftServer s, FfaConfig cfg) {
        ticksLeft--;
        if (ticksLeft % 20 == 0 && ticksLeft > 0) {
            actionBar(s, "§eWybor sklepu: " + (ticksLeft / 20) + " s");
        }
        if (ticksLeft > 0) return;

        for (ServerPlayer sp : s.m_6846_().m_11314_()) FfaNet.close(sp);
        boolean any = false;
        // If no vote names a current option, "normal" is used instead of tally's random pick among
        // all options.
        for (String v : VOTE_STYPE.values()) if (stypeOptions.contains(v)) { any = true; break; }
        shopType = any ? tally(VOTE_STYPE, stypeOptions, s.m_129783_().f_46441_) : "normal";
        broadcast(s, "§6Sklep: §f" + stypeName(shopType) + (any ? "" : " §7(brak glosow)"));
        afterShopVote(s, cfg);
    }

    /**
     * Routes after the shop vote: duel goes to DuelMode.begin and back to LOBBY if that returns
     * false, dm starts at once without a shop, tdm and ftw go to team selection, and ffa goes to
     * the shop.
     */
    private static void afterShopVote(MinecraftServer s, FfaConfig cfg) {
        if (isDuel()) { if (!DuelMode.begin(s, cfg)) { roundMode = "ffa"; shopType = "normal"; state = State.LOBBY; ticksLeft = cfg.lobbySeconds * 20; phaseTicks = 0; } return; }
        if (isDm()) { startDm(s, cfg); return; }
        if (isTeamMode()) enterTeams(s, cfg);
        else enterShop(s, cfg);
    }

    /** 1v1: start rundy - ustawia srodowisko i czysci stan rundy. */
    static void enterDuelRound(MinecraftServer s, ServerLevel level) {
        // Starts a duel round in the given level: weather and time are fixed to clear and day
        // before saveEnv and applyEnv, and counters belonging to other modes are cleared.
        forceStart = false;
        roundMap = null;
        roundWeather = "clear";
        roundTime = "day";
        saveEnv(s, level);
        applyEnv(s, level);
        PARTICIPANTS.clear();
        ALIVE.clear();
        KILLS.clear();
        PROTECT_UNTIL.clear();
        CLASS_UNTIL.clear();
        VanishPotion.clear();
        protectionTicks = 0;
        glowingApplied = false;
        startedWith = 0;
        state = State.ROUND;
        phaseTicks = 0;
    }

    /** 1v1: mistrz znany - standardowe zakonczenie rundy (pendingKills = wygrane pojedynki). */
    static void finishDuelMode(MinecraftServer s, UUID champion, Map<UUID, Integer> duelWins) {
        // Stores the duel result for payout after the 100-tick ENDING phase; duelWins goes into
        // pendingKills, so payout pays duelWinGold per won duel, and a null champion means no
        // champion bonus.
        state = State.ENDING;
        ticksLeft = 100;
        phaseTicks = 0;
        pendingWinners.clear();
        if (champion != null) pendingWinners.add(champion);
        pendingMode = "duel";
        pendingKills.clear();
        pendingKills.putAll(duelWins);
        pendingValid = true;
    }

    /**
     * Every online player becomes a participant and is reset, sent to the shop and given a hidden
     * name before the shop session starts with startDiamonds.
     */
    private static void enterShop(MinecraftServer s, FfaConfig cfg) {
        forceStart = false;
        PARTICIPANTS.clear();
        ALIVE.clear();
        for (ServerPlayer p : s.m_6846_().m_11314_()) {
            PARTICIPANTS.add(p.m_20148_());
            resetPlayer(p, GameType.ADVENTURE);
            teleport(s, p, cfg.shop);
            hideNick(s, p);
        }
        state = State.SHOP;
        ticksLeft = cfg.shopSeconds * 20;
        phaseTicks = 0;
        List<ServerPlayer> shoppers = new ArrayList<>(s.m_6846_().m_11314_());
        FfaShop.start(shoppers, cfg.startDiamonds);
        for (ServerPlayer sp : shoppers) { FfaShop.push(sp, cfg.shopSeconds); FfaNet.open(sp, "shop"); }
        broadcast(s, "§6Sklep! Tryb: §f" + modeName(roundMode) + "§6, mapa: §f" + roundMap
                + "§6, pogoda: §f" + roundWeather + "§6, pora: §f" + roundTime + "§6. Masz " + cfg.shopSeconds + " s.");
    }

    private static void tickShop(MinecraftServer s, FfaConfig cfg) {
        // Players who log out while shopping stop being participants, so they get no spawn in the
        // round.
        PARTICIPANTS.removeIf(id -> s.m_6846_().m_11259_(id) == null);
        ticksLeft--;
        if (ticksLeft % 20 == 0 && ticksLeft > 0) {
            actionBar(s, "§eSklep: " + (ticksLeft / 20) + " s");
            // FfaShop.tick runs once per second with the whole seconds left.
            FfaShop.tick(s, ticksLeft / 20);
        }
        if (ticksLeft <= 0) {
            for (ServerPlayer sp : s.m_6846_().m_11314_()) FfaNet.close(sp);
            // A single-player round is allowed only when minPlayers is 1 or less, otherwise 2
            // participants must remain; minPlayers 4 with 1 player left cancels the round.
            int need = cfg.minPlayers <= 1 ? 1 : 2;
            if (PARTICIPANTS.size() < need) {
                broadcast(s, "§cZa malo graczy po sklepie, runda anulowana.");
                finishRound(s, false);
            } else {
                startRound(s, cfg);
            }
        }
    }

    // --- runda ---

    private static void startRound(MinecraftServer s, FfaConfig cfg) {
        // Starts an ffa or tdm round on the chosen map. saveEnv must run before applyEnv and the
        // border changes, so restoreEnv later brings back the level's own values rather than the
        // round's.
        FfaConfig.MapDef map = cfg.maps.get(roundMap);
        if (map == null) {
            broadcast(s, "§cMapa nie istnieje, runda anulowana.");
            finishRound(s, false);
            return;
        }
        ServerLevel level = levelOf(s, map.dim);
        saveEnv(s, level);
        applyEnv(s, level);

        // border: srodek mapy, damage z configu, bez strefy bezpiecznej
        WorldBorder wb = level.m_6857_();
        wb.m_61949_(map.cx, map.cz);
        wb.m_61917_(map.startSize);
        wb.m_61947_(cfg.borderDamage);
        wb.m_61939_(0.0);
        wb.m_61952_(10);

        List<ServerPlayer> players = new ArrayList<>();
        for (UUID id : PARTICIPANTS) {
            ServerPlayer p = s.m_6846_().m_11259_(id);
            if (p != null) players.add(p);
        }

        Map<UUID, Vec3> spotOf = new HashMap<>();
        // tdm places each team inside its own team bounds using teamSpawnDistance, other modes
        // spread everyone over the map using minSpawnDistance; spots are matched to players by
        // list index.
        if ("tdm".equals(roundMode)) {
            for (String team : new String[]{"red", "blue"}) {
                List<ServerPlayer> tp = new ArrayList<>();
                for (ServerPlayer p : players) if (team.equals(TEAM.get(p.m_20148_()))) tp.add(p);
                if (tp.isEmpty()) continue;
                List<Vec3> ts = SpawnFinder.find(level, map, map.teamBounds(team), tp.size(),
                        cfg.teamSpawnDistance, level.f_46441_);
                for (int i = 0; i < tp.size(); i++) spotOf.put(tp.get(i).m_20148_(), ts.get(i));
            }
        } else {
            List<Vec3> spots = SpawnFinder.find(level, map, players.size(), cfg.minSpawnDistance, level.f_46441_);
            for (int i = 0; i < players.size(); i++) spotOf.put(players.get(i).m_20148_(), spots.get(i));
        }
        for (ServerPlayer p : players) {
            Vec3 v = spotOf.get(p.m_20148_());
            p.m_143403_(GameType.ADVENTURE);
            // Random yaw between 0 and 360 degrees, pitch 0.
            p.m_8999_(level, v.f_82479_, v.f_82480_, v.f_82481_, level.f_46441_.m_188501_() * 360f, 0f);
            p.f_19789_ = 0f;
            ALIVE.add(p.m_20148_());
            // Purchases are delivered after the move; FfaShop.clear runs once every player has
            // been served.
            FfaShop.deliver(p);
        }
        FfaShop.clear();
        startedWith = ALIVE.size();
        // Counted after spawning, so it only includes teams that actually have living members.
        teamsAtStart = aliveTeamCount();
        KILLS.clear();
        protectionTicks = cfg.protectionSeconds * 20;
        glowingApplied = false;

        // Shrinking starts after the spawns, from startSize to endSize over shrinkSeconds given in
        // milliseconds: 300 s becomes 300000 ms.
        wb.m_61919_(map.startSize, map.endSize, map.shrinkSeconds * 1000L);

        state = State.ROUND;
        phaseTicks = 0;
        broadcast(s, "§cRunda start! §fGraczy: " + ALIVE.size()
                + ". Ochrona " + cfg.protectionSeconds + " s. Border zamyka sie przez " + map.shrinkSeconds + " s.");
    }

    /**
     * ffa/tdm round tick: HUD every second, start-protection countdown, end detection, glowing
     * once the border has closed, and pulling stray spectators back.
     */
    private static void tickRound(MinecraftServer s, FfaConfig cfg) {
        FfaConfig.MapDef map = cfg.maps.get(roundMap);
        // Falls back to the server's default level when no round level was saved.
        ServerLevel level = envLevel != null ? envLevel : s.m_129783_();
        if (phaseTicks % 20 == 0) pushHud(s, level, map);

        if (protectionTicks > 0) {
            protectionTicks--;
            if (protectionTicks % 20 == 0 && protectionTicks > 0) {
                actionBar(s, "§aOchrona: " + (protectionTicks / 20) + " s");
            }
            if (protectionTicks == 0) broadcast(s, "§cKoniec ochrony, walczcie!");
        }

        // Logged-out players count as out.
        ALIVE.removeIf(id -> s.m_6846_().m_11259_(id) == null);

        if ("tdm".equals(roundMode)) {
            int teamsAlive = aliveTeamCount();
            // With 2 or more teams at the start, the round ends when at most one team has living
            // players; a single-team start plays on until everyone is out. With no team left,
            // winTeam is null and endRoundTeam announces a draw.
            if (teamsAtStart >= 2 ? teamsAlive <= 1 : ALIVE.isEmpty()) {
                String winTeam = teamsAlive == 1 ? TEAM.get(ALIVE.iterator().next()) : null;
                endRoundTeam(s, winTeam);
                return;
            }
        } else if (startedWith >= 2 ? ALIVE.size() <= 1 : ALIVE.isEmpty()) {
            ServerPlayer winner = null;
            if (ALIVE.size() == 1) winner = s.m_6846_().m_11259_(ALIVE.iterator().next());
            endRound(s, winner);
            return;
        }

        // border dotarl do konca kurczenia -> glowing dla wszystkich
        if (!glowingApplied && !isTeamMode() && map != null && level.m_6857_().m_61959_() <= map.endSize + 0.5) {
            // Reached when the border is within 0.5 of endSize; the effect lasts 20*3600 ticks,
            // one hour, and team modes never get it.
            glowingApplied = true;
            for (UUID id : ALIVE) {
                ServerPlayer p = s.m_6846_().m_11259_(id);
                if (p != null) p.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 20 * 3600, 0, false, false));
            }
            broadcast(s, "§cBorder sie zamknal! Wszyscy zywi swieca (glowing), do konca rundy.");
        }

        // spectatorzy za daleko od mapy wracaja nad jej srodek
        if (map != null && s.m_129921_() % 40 == 0) {
            // Non-living spectators may stay within half the start size plus 15 blocks of the
            // centre on each axis, so 115 for startSize 200, checked every 40 ticks; anyone
            // outside that square or in another level is put 15 blocks above the MOTION_BLOCKING
            // height at the centre.
            double limit = map.startSize / 2.0 + 15.0;
            for (ServerPlayer p : s.m_6846_().m_11314_()) {
                if (!p.m_5833_() || ALIVE.contains(p.m_20148_())) continue;
                if (Math.abs(p.m_20185_() - map.cx) > limit || Math.abs(p.m_20189_() - map.cz) > limit
                        || p.m_9236_() != level) {
                    int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, (int) map.cx, (int) map.cz) + 15;
                    p.m_8999_(level, map.cx, y, map.cz, p.m_146908_(), p.m_146909_());
                }
            }
        }
    }

    /**
     * Announces the ffa result and the kill list, then stores it as pending for payout after the
     * 100-tick ENDING phase.
     */
    private static void endRound(MinecraftServer s, ServerPlayer winner) {
        state = State.ENDING;
        ticksLeft = 100; // 5 s
        phaseTicks = 0;

        broadcast(s, "§6=== Koniec rundy ===");
        if (winner != null) {
            broadcast(s, "§aWygrywa: §f" + winner.m_36316_().getName() + "§a!");
        } else {
            broadcast(s, "§7Remis, brak zwyciezcy.");
        }
        for (var en : KILLS.entrySet()) {
            ServerPlayer p = s.m_6846_().m_11259_(en.getKey());
            if (p != null) broadcast(s, "§7" + p.m_36316_().getName() + ": zabojstwa " + en.getValue());
        }

        pendingWinners.clear();
        if (winner != null) pendingWinners.add(winner.m_20148_());
        pendingMode = "ffa";
        pendingKills.clear();
        pendingKills.putAll(KILLS);
        pendingValid = true;
    }

    /**
     * Number of stored votes equal to value; feeds the vote counts sent to clients.
     */
    private static int count(Map<UUID, String> votes, String value) {
        int c = 0;
        for (String v : votes.values()) if (v.equals(value)) c++;
        return c;
    }

    /**
     * Builds one player's lobby panel: countdown (-1 while waiting for players), map and mode
     * options with vote counts, weather and time tallies, skip count and threshold, the player's
     * own choices, and stored stats from FfaData.
     */
    private static JsonObject panelJson(MinecraftServer s, ServerPlayer p) {
        FfaConfig cfg = FfaConfig.get();
        int n = s.m_6846_().m_11309_();
        UUID id = p.m_20148_();
        JsonObject o = new JsonObject();
        boolean waiting = !forceStart && n < cfg.minPlayers;
        o.addProperty("sec", waiting ? -1 : Math.max(ticksLeft, 0) / 20);
        o.addProperty("players", n);
        o.addProperty("min", cfg.minPlayers);
        JsonArray maps = new JsonArray();
        for (var en : cfg.maps.entrySet()) {
            JsonObject m = new JsonObject();
            m.addProperty("id", en.getKey());
            m.addProperty("size", (int) en.getValue().startSize);
            m.addProperty("votes", count(VOTE_MAP, en.getKey()));
            maps.add(m);
        }
        o.add("maps", maps);
        JsonArray modes = new JsonArray();
        JsonObject ffa = new JsonObject();
        ffa.addProperty("id", "ffa");
        ffa.addProperty("name", "FFA");
        // ffa, tdm and ftw are always marked available; dm and duel follow the config checks.
        ffa.addProperty("on", true);
        ffa.addProperty("votes", count(VOTE_MODE, "ffa"));
        modes.add(ffa);
        JsonObject tdm = new JsonObject();
        tdm.addProperty("id", "tdm");
        tdm.addProperty("name", "TFT");
        tdm.addProperty("on", true);
        tdm.addProperty("votes", count(VOTE_MODE, "tdm"));
        modes.add(tdm);
        JsonObject ftw = new JsonObject();
        ftw.addProperty("id", "ftw");
        ftw.addProperty("name", "TDM");
        ftw.addProperty("on", true);
        ftw.addProperty("votes", count(VOTE_MODE, "ftw"));
        modes.add(ftw);
        JsonObject dm = new JsonObject();
        dm.addProperty("id", "dm");
        dm.addProperty("name", "DM");
        dm.addProperty("on", anyDmMap(cfg));
        dm.addProperty("votes", count(VOTE_MODE, "dm"));
        modes.add(dm);
        JsonObject duel = new JsonObject();
        duel.addProperty("id", "duel");
        duel.addProperty("name", "1v1");
        duel.addProperty("on", DuelMode.isConfigured(cfg));
        duel.addProperty("votes", count(VOTE_MODE, "duel"));
        modes.add(duel);
        o.add("modes", modes);
        JsonObject w = new JsonObject();
        for (String k : new String[]{"clear", "rain", "thunder"}) w.addProperty(k, count(VOTE_WEATHER, k));
        o.add("weather", w);
        JsonObject t = new JsonObject();
        for (String k : new String[]{"day", "night"}) t.addProperty(k, count(VOTE_TIME, k));
        o.add("time", t);
        o.addProperty("skip", VOTE_SKIP.size());
        // Skip threshold shown to clients, a strict majority: 4 players need 3 because 3*2=6 > 4
        // while 2*2=4 is not.
        o.addProperty("need", n / 2 + 1);
        JsonObject my = new JsonObject();
        my.addProperty("map", VOTE_MAP.getOrDefault(id, ""));
        my.addProperty("weather", VOTE_WEATHER.getOrDefault(id, ""));
        my.addProperty("time", VOTE_TIME.getOrDefault(id, ""));
        my.addProperty("mode", VOTE_MODE.getOrDefault(id, ""));
        my.addProperty("skip", VOTE_SKIP.contains(id));
        o.add("my", my);
        FfaData d = FfaData.get(s);
        o.addProperty("gold", d.gold(id));
        o.addProperty("wins", d.wins(id));
        o.addProperty("kills", d.kills(id));
        return o;
    }

    /**
     * Sends fresh panel data only during LOBBY.
     */
    private static void pushPanelAll(MinecraftServer s) {
        if (state != State.LOBBY) return;
        for (ServerPlayer p : s.m_6846_().m_11314_()) FfaNet.send(p, "panel", panelJson(s, p));
    }

    /**
     * Turns a ranking list into entries with name "n" and value "v", taking wins or kills
     * depending on the flag.
     */
    private static JsonArray rankArray(List<Map.Entry<UUID, FfaData.Stats>> list, boolean wins) {
        JsonArray a = new JsonArray();
        for (var en : list) {
            JsonObject j = new JsonObject();
            j.addProperty("n", en.getValue().name);
            j.addProperty("v", wins ? en.getValue().wins : en.getValue().kills);
            a.add(j);
        }
        return a;
    }

    /**
     * Sends the top 10 by wins and by kills, plus the player's own totals.
     */
    private static void sendRanking(ServerPlayer p) {
        MinecraftServer s = p.m_20194_();
        if (s == null) return;
        FfaData d = FfaData.get(s);
        JsonObject o = new JsonObject();
        o.add("wins", rankArray(d.top(true, 10), true));
        o.add("kills", rankArray(d.top(false, 10), false));
        o.addProperty("meW", d.wins(p.m_20148_()));
        o.addProperty("meK", d.kills(p.m_20148_()));
        FfaNet.send(p, "ranking", o);
    }

    /**
     * Border seconds come from the remaining shrink time in milliseconds while the border is
     * larger than its end size, and are -1 afterwards; the red and blue alive counts are -1
     * outside tdm.
     */
    private static void pushHud(MinecraftServer s, ServerLevel level, FfaConfig.MapDef map) {
        WorldBorder wb = level.m_6857_();
        int borderSecs = map != null && wb.m_61959_() > map.endSize + 0.5
                ? (int) (wb.m_61960_() / 1000L) : -1;
        int red = -1;
        int blue = -1;
        if ("tdm".equals(roundMode)) {
            red = 0;
            blue = 0;
            for (UUID id : ALIVE) {
                if ("red".equals(TEAM.get(id))) red++;
                else if ("blue".equals(TEAM.get(id))) blue++;
            }
        }
        for (ServerPlayer p : s.m_6846_().m_11314_()) FfaNet.hud(p, ALIVE.size(), borderSecs, red, blue);
    }

    /**
     * Handles actions sent by clients; every branch checks the phase itself, because an action can
     * arrive in any phase.
     */
    public static void onAction(ServerPlayer p, String action, String arg) {
        MinecraftServer s = p.m_20194_();
        if (s == null || !configured()) return;
        switch (action) {
            case "vote" -> {
                // The argument has the form type:value and is split at the first colon; a missing
                // colon or an empty type is ignored.
                int i = arg.indexOf(':');
                if (i > 0) p.m_240418_(Component.m_237113_(vote(p, arg.substring(0, i), arg.substring(i + 1))), true);
            }
            // Reopens the window that fits the phase; in a dm or ftw round, the class window
            // reopens only while the player's deadline exists and shows (deadline - now)/20
            // seconds, clamped at 0.
            case "open" -> {
                if (state == State.LOBBY) {
                    FfaNet.send(p, "panel", panelJson(s, p)); FfaNet.open(p, "panel");
                } else if (state == State.SHOPVOTE) {
                    FfaNet.send(p, "stype", stypeJson(p)); FfaNet.open(p, "stype");
                } else if (state == State.TEAMS) {
                    FfaNet.send(p, "teams", teamsJson(s, p)); FfaNet.open(p, "teams");
                } else if (state == State.SHOP && FfaShop.hasSession(p)) {
                    FfaShop.push(p, shopSecondsLeft()); FfaNet.open(p, "shop");
                } else if (state == State.ROUND && (isFtw() || isDm()) && CLASS_UNTIL.containsKey(p.m_20148_())) {
                    // ponowne otwarcie okna wyboru klasy z pozostalym czasem
                    FfaNet.send(p, "classes", FfaShop.classesJson(
                            Math.max(0, (CLASS_UNTIL.get(p.m_20148_()) - s.m_129921_()) / 20)));
                    FfaNet.open(p, "class");
                } else if (state == State.ROUND && (isFtw() || isDm())) {
                    p.m_240418_(Component.m_237113_("Klase wybierzesz po smierci."), true);
                } else if (state == State.ROUND && isDuel()) {
                    if (!DuelMode.openClass(p))
                        p.m_240418_(Component.m_237113_("Klase wybierasz przed kazdym pojedynkiem."), true);
                } else {
                    p.m_240418_(Component.m_237113_("Panel jest dostepny na spawnie i w sklepie."), true);
                }
            }
            case "team" -> {
                // Team picks count only during TEAMS and only for red or blue; every player's
                // panel is then refreshed.
                if (state == State.TEAMS && (arg.equals("red") || arg.equals("blue"))) {
                    TEAM_PICK.put(p.m_20148_(), arg);
                    pushTeamsAll(s);
                }
            }
            // Duel class choices go to DuelMode, while chooseClass checks the round and the
            // player's open window.
            case "class" -> { if (isDuel()) DuelMode.chooseClass(p, arg); else chooseClass(p, arg); }
            case "stype" -> voteStype(p, arg);
            case "ranking" -> sendRanking(p);
            // Shop actions are ignored outside SHOP.
            case "buy" -> { if (state == State.SHOP) FfaShop.buy(p, arg); }
            case "refund" -> { if (state == State.SHOP) FfaShop.refund(p, arg); }
            case "ready" -> { if (state == State.SHOP) FfaShop.toggleReady(p); }
            case "addkit" -> { if (state == State.SHOP) FfaShop.saveKit(p); }
            case "delkit" -> {
                if (state == State.SHOP && arg.startsWith("mykit_")) {
                    // Own kit ids look like "mykit_3": the text after the six-character prefix is
                    // parsed as a number, and non-numeric text is ignored.
                    try { FfaShop.deleteKit(p, Integer.parseInt(arg.substring(6))); }
                    catch (NumberFormatException ignored) { }
                }
            }
            default -> { }
        }
    }

    // --- tryb DM: spawn z dala od wrogow, klasa po odrodzeniu, limit czasu ---

    private static void startDm(MinecraftServer s, FfaConfig cfg) {
        // Starts a dm round straight after the shop vote, with no shop or team phase; gear comes
        // from the class window.
        forceStart = false;
        FfaConfig.MapDef map = roundMap == null ? null : cfg.maps.get(roundMap);
        if (map == null || !map.hasDm()) {
            broadcast(s, "§cMapa nie ma obszaru spawnu DM, runda anulowana.");
            finishRound(s, false);
            return;
        }
        ServerLevel level = levelOf(s, map.dim);
        saveEnv(s, level);
        applyEnv(s, level);

        PARTICIPANTS.clear();
        ALIVE.clear();
        KILLS.clear();
        PROTECT_UNTIL.clear();
        CLASS_UNTIL.clear();
        VanishPotion.clear();
        List<ServerPlayer> players = new ArrayList<>(s.m_6846_().m_11314_());
        // wszyscy trafiaja do ALIVE przed spawnem, zeby dmSpawn omijal pozostalych
        for (ServerPlayer p : players) {
            PARTICIPANTS.add(p.m_20148_());
            ALIVE.add(p.m_20148_());
            resetPlayer(p, GameType.ADVENTURE);
            hideNick(s, p);
        }
        // protectionTicks 0 leaves protection to the per-player PROTECT_UNTIL deadlines.
        startedWith = players.size();
        protectionTicks = 0;
        // dmTimeSeconds 600 gives 12000 ticks.
        dmTicksLeft = cfg.dmTimeSeconds * 20;

        state = State.ROUND;
        phaseTicks = 0;

        // Players spawn one at a time, so each later spawn sees the positions of those already
        // placed in the level.
        for (ServerPlayer p : players) {
            dmSpawn(s, p, level, map, cfg);
            promptClass(s, p, cfg);
        }
        broadcast(s, "§cDM start! §fPierwszy do " + cfg.dmKillLimit + " zabojstw wygrywa."
                + " Limit czasu: " + (cfg.dmTimeSeconds / 60) + " min."
                + " Ochrona po odrodzeniu: " + cfg.dmProtectionSeconds + " s.");
    }

    /** Odrodzenie w DM: spawn z dala od innych zywych + ochrona po odrodzeniu. */
    private static void dmSpawn(MinecraftServer s, ServerPlayer p, ServerLevel level,
                                FfaConfig.MapDef map, FfaConfig cfg) {
        // Collects the positions of other living players in the same level and passes them with
        // dmSpawnDistance to DmSpawn.pick, then sets protection to now plus
        // dmProtectionSeconds*20, so 3 s gives 60 ticks.
        List<Vec3> others = new ArrayList<>();
        for (ServerPlayer q : s.m_6846_().m_11314_()) {
            if (q == p || !ALIVE.contains(q.m_20148_()) || q.m_9236_() != level) continue;
            others.add(q.m_20182_());
        }
        Vec3 v = DmSpawn.pick(level, map, others, cfg.dmSpawnDistance, level.f_46441_);
        p.m_8999_(level, v.f_82479_, v.f_82480_, v.f_82481_, level.f_46441_.m_188501_() * 360f, 0f);
        p.f_19789_ = 0f;
        PROTECT_UNTIL.put(p.m_20148_(), s.m_129921_() + cfg.dmProtectionSeconds * 20);
    }

    /**
     * dm tick: hands random classes to expired windows, counts down the time limit and ends on
     * timeout; kill-limit ends come from dmDeath.
     */
    private static void tickDm(MinecraftServer s, FfaConfig cfg) {
        expireClassWindows(s);
        dmTicksLeft--;
        if (phaseTicks % 20 == 0) pushDmHud(s, cfg);
        if (dmTicksLeft <= 0) endRoundDm(s, cfg, true);
    }

    private static void pushDmHud(MinecraftServer s, FfaConfig cfg) {
        int secs = Math.max(dmTicksLeft, 0) / 20;
        // Time is shown as m:ss, so 125 s becomes "2:05".
        String l1 = "§cDM §fPozostalo " + (secs / 60) + ":" + String.format("%02d", secs % 60);
        UUID lead = null;
        int best = 0;
        // The leader is the first entry met with the strictly highest count; on a tie, the map's
        // iteration order decides.
        for (Map.Entry<UUID, Integer> en : KILLS.entrySet()) {
            if (en.getValue() > best) { best = en.getValue(); lead = en.getKey(); }
        }
        String leader = "-";
        if (lead != null) {
            ServerPlayer lp = s.m_6846_().m_11259_(lead);
            leader = (lp != null ? lp.m_36316_().getName() : "?") + " " + best;
        }
        for (ServerPlayer p : s.m_6846_().m_11314_()) {
            int mine = KILLS.getOrDefault(p.m_20148_(), 0);
            FfaNet.hudDuel(p, l1, "§aTwoje: " + mine + "/" + cfg.dmKillLimit + "  §fLider: " + leader);
        }
    }

    /** Zgon w DM: reset ekwipunku/hp, nowy spawn, okno wyboru klasy. */
    private static void dmDeath(MinecraftServer s, ServerPlayer victim, ServerPlayer killer) {
        // Handles a cancelled death in dm: the player stays in play, is reset, respawned away from
        // others with new protection and offered a class again.
        FfaConfig cfg = FfaConfig.get();
        FfaConfig.MapDef map = roundMap == null ? null : cfg.maps.get(roundMap);
        victim.m_150109_().m_6211_();
        victim.m_21219_();
        victim.m_20095_();
        victim.f_19789_ = 0f;
        victim.m_21153_(victim.m_21233_());
        victim.m_36324_().m_38705_(20);
        // The player's vanish state is dropped on death.
        VanishPotion.clear(victim.m_20148_());
        if (map != null) {
            dmSpawn(s, victim, levelOf(s, map.dim), map, cfg);
            promptClass(s, victim, cfg);
        }
        // Self-kills and kills by non-participants don't count; reaching dmKillLimit ends the
        // round immediately.
        if (killer != null && killer != victim && PARTICIPANTS.contains(killer.m_20148_())) {
            int k = KILLS.merge(killer.m_20148_(), 1, Integer::sum);
            if (k >= cfg.dmKillLimit) endRoundDm(s, cfg, false);
        }
    }

    /** Gracz dolaczyl w trakcie rundy DM - od razu wchodzi do gry. */
    private static void dmJoin(MinecraftServer s, ServerPlayer p) {
        // A player joining mid-round is added to both sets and spawned like a respawn; nothing
        // happens when the round's map has no DM area.
        FfaConfig cfg = FfaConfig.get();
        FfaConfig.MapDef map = roundMap == null ? null : cfg.maps.get(roundMap);
        if (map == null || !map.hasDm()) return;
        ServerLevel level = levelOf(s, map.dim);
        PARTICIPANTS.add(p.m_20148_());
        ALIVE.add(p.m_20148_());
        resetPlayer(p, GameType.ADVENTURE);
        hideNick(s, p);
        dmSpawn(s, p, level, map, cfg);
        promptClass(s, p, cfg);
    }

    /**
     * The state check turns repeated calls into no-ops once the round has ended.
     */
    private static void endRoundDm(MinecraftServer s, FfaConfig cfg, boolean timeout) {
        if (state != State.ROUND) return;
        state = State.ENDING;
        ticksLeft = 100;
        phaseTicks = 0;
        CLASS_UNTIL.clear();
        for (ServerPlayer sp : s.m_6846_().m_11314_()) FfaNet.close(sp);

        // Winners are every participant tied at the top, but only if someone has at least one
        // kill: {A:5, B:5, C:2} gives A and B, and no kills gives no winner.
        int max = 0;
        for (int k : KILLS.values()) max = Math.max(max, k);
        List<UUID> winners = new ArrayList<>();
        if (max > 0) {
            for (var en : KILLS.entrySet()) {
                if (en.getValue() == max && PARTICIPANTS.contains(en.getKey())) winners.add(en.getKey());
            }
        }

        broadcast(s, "§6=== Koniec rundy DM " + (timeout ? "(koniec czasu)" : "(limit zabojstw)") + " ===");
        StringBuilder names = new StringBuilder();
        for (UUID id : winners) {
            ServerPlayer wp = s.m_6846_().m_11259_(id);
            if (names.length() > 0) names.append(", ");
            names.append(wp != null ? wp.m_36316_().getName() : "?");
        }
        if (winners.size() == 1) broadcast(s, "§aWygrywa: §f" + names + " §a(" + max + " zabojstw)!");
        else if (winners.size() > 1) broadcast(s, "§aRemis na szczycie (" + max + " zabojstw), wygrywaja wszyscy: §f" + names);
        else broadcast(s, "§7Nikt nikogo nie zabil, brak zwyciezcy.");
        // Kill list sorted highest first for the chat summary.
        List<Map.Entry<UUID, Integer>> table = new ArrayList<>(KILLS.entrySet());
        table.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));
        for (var en : table) {
            ServerPlayer p = s.m_6846_().m_11259_(en.getKey());
            if (p != null) broadcast(s, "§7" + p.m_36316_().getName() + ": zabojstwa " + en.getValue());
        }

        pendingWinners.clear();
        pendingWinners.addAll(winners);
        pendingMode = "dm";
        pendingKills.clear();
        pendingKills.putAll(KILLS);
        pendingValid = true;
    }

    // --- tryb FTW: zabojstwa liczone na druzyne ---

    private static void startFtw(MinecraftServer s, FfaConfig cfg) {
        // Starts an ftw round after team selection: every online player joins, team kill counters
        // start at 0, and each player spawns in their team zone with a class window; there is no
        // shop phase.
        forceStart = false;
        FfaConfig.MapDef map = cfg.maps.get(roundMap);
        if (map == null) {
            broadcast(s, "§cMapa nie istnieje, runda anulowana.");
            finishRound(s, false);
            return;
        }
        ServerLevel level = levelOf(s, map.dim);
        saveEnv(s, level);
        applyEnv(s, level);

        PARTICIPANTS.clear();
        ALIVE.clear();
        KILLS.clear();
        TEAM_KILLS.clear();
        TEAM_KILLS.put("red", 0);
        TEAM_KILLS.put("blue", 0);
        PROTECT_UNTIL.clear();
        CLASS_UNTIL.clear();
        VanishPotion.clear();
        List<ServerPlayer> players = new ArrayList<>(s.m_6846_().m_11314_());
        for (ServerPlayer p : players) {
            PARTICIPANTS.add(p.m_20148_());
            ALIVE.add(p.m_20148_());
            resetPlayer(p, GameType.ADVENTURE);
            hideNick(s, p);
        }
        startedWith = players.size();
        protectionTicks = 0; // ochrona FTW liczona per gracz (PROTECT_UNTIL)
        // ftwTimeLimitSeconds 600 gives 12000 ticks.
        ftwTicksLeft = cfg.ftwTimeLimitSeconds * 20;

        state = State.ROUND;
        phaseTicks = 0;
        for (ServerPlayer p : players) {
            ftwSpawn(s, p, level, map, cfg);
            promptClass(s, p, cfg);
        }
        broadcast(s, "§cTDM start! §fPierwsza druzyna do " + cfg.ftwKillLimit
                + " zabojstw wygrywa. Limit czasu: " + (cfg.ftwTimeLimitSeconds / 60) + " min.");
    }

    /** Odrodzenie FTW: miejsce w strefie swojej druzyny + ochrona po odrodzeniu. */
    private static void ftwSpawn(MinecraftServer s, ServerPlayer p, ServerLevel level,
                                 FfaConfig.MapDef map, FfaConfig cfg) {
        // A player without a team spawns in the red zone; one spot is requested with minimum
        // distance 0.
        String team = TEAM.getOrDefault(p.m_20148_(), "red");
        List<Vec3> sp = SpawnFinder.find(level, map, map.teamBounds(team), 1, 0.0, level.f_46441_);
        Vec3 v = sp.get(0);
        p.m_8999_(level, v.f_82479_, v.f_82480_, v.f_82481_, level.f_46441_.m_188501_() * 360f, 0f);
        p.f_19789_ = 0f;
        PROTECT_UNTIL.put(p.m_20148_(), s.m_129921_() + cfg.ftwProtectionSeconds * 20);
    }

    /** Otwiera okno wyboru klasy z limitem czasu. */
    private static void promptClass(MinecraftServer s, ServerPlayer p, FfaConfig cfg) {
        // Opens a timed class window; with no kits in the shop no window opens and no deadline is
        // set.
        if (FfaShop.kits().isEmpty()) return; // brak kitow w sklepie - pomijamy
        // classSelectSeconds 10 gives a deadline of now + 200 ticks.
        CLASS_UNTIL.put(p.m_20148_(), s.m_129921_() + cfg.classSelectSeconds * 20);
        FfaNet.send(p, "classes", FfaShop.classesJson(cfg.classSelectSeconds));
        FfaNet.open(p, "class");
    }

    /**
     * Accepted only in a dm or ftw round while the player's window is open, and only for catalogue
     * items of type "kit" that are allowed in the shop; removing the deadline keeps
     * expireClassWindows from handing out a second kit.
     */
    private static void chooseClass(ServerPlayer p, String kitId) {
        if (state != State.ROUND || !(isFtw() || isDm())
                || !CLASS_UNTIL.containsKey(p.m_20148_())) return;
        ShopCatalog.Item kit = ShopCatalog.get(kitId);
        if (kit == null || !"kit".equals(kit.type) || !FfaShop.allowedInShop(kit)) return;
        CLASS_UNTIL.remove(p.m_20148_());
        FfaShop.giveKit(p, kit);
        FfaNet.close(p);
        p.m_240418_(Component.m_237113_("§aKlasa: " + kit.name), true);
    }

    /** Wygasle okna wyboru klasy -> losowa klasa istniejaca w sklepie (FTW i DM). */
    private static void expireClassWindows(MinecraftServer s) {
        // Expired ids are collected first and removed afterwards, because removing entries from
        // CLASS_UNTIL while looping over it would break the loop; players who have left are
        // skipped.
        int now = s.m_129921_();
        List<UUID> expired = new ArrayList<>();
        for (var en : CLASS_UNTIL.entrySet()) if (now >= en.getValue()) expired.add(en.getKey());
        for (UUID id : expired) {
            CLASS_UNTIL.remove(id);
            ServerPlayer p = s.m_6846_().m_11259_(id);
            if (p == null) continue;
            List<ShopCatalog.Item> kits = FfaShop.kits();
            if (!kits.isEmpty()) {
                ShopCatalog.Item kit = kits.get(s.m_129783_().f_46441_.m_188503_(kits.size()));
                FfaShop.giveKit(p, kit);
                p.m_240418_(Component.m_237113_("§eLosowa klasa: " + kit.name), true);
            }
            FfaNet.close(p);
        }
    }

    /**
     * ftw tick: class window expiry, time limit and HUD every second; at timeout the team with
     * more kills wins and equal counts are a draw.
     */
    private static void tickFtw(MinecraftServer s, FfaConfig cfg) {
        expireClassWindows(s);
        ftwTicksLeft--;
        int rk = TEAM_KILLS.getOrDefault("red", 0);
        int bk = TEAM_KILLS.getOrDefault("blue", 0);
        if (phaseTicks % 20 == 0) {
            for (ServerPlayer p : s.m_6846_().m_11314_()) {
                FfaNet.hudFtw(p, rk, bk, cfg.ftwKillLimit, Math.max(ftwTicksLeft, 0) / 20);
            }
        }
        if (ftwTicksLeft <= 0) endRoundTeam(s, rk > bk ? "red" : (bk > rk ? "blue" : null));
    }

    /** Zgon w FTW: reset ekwipunku/hp, relokacja do strefy, okno wyboru klasy. */
    private static void ftwDeath(MinecraftServer s, ServerPlayer victim, ServerPlayer killer) {
        // ftw death: reset and respawn in the player's own zone with protection and a class
        // window; the inventory is cleared, not dropped.
        FfaConfig cfg = FfaConfig.get();
        FfaConfig.MapDef map = cfg.maps.get(roundMap);
        ServerLevel level = envLevel != null ? envLevel : s.m_129783_();

        victim.m_150109_().m_6211_();
        victim.m_21219_();
        victim.m_20095_();
        victim.f_19789_ = 0f;
        victim.m_21153_(victim.m_21233_());
        VanishPotion.clear(victim.m_20148_());
        if (map != null) {
            ftwSpawn(s, victim, level, map, cfg);
            promptClass(s, victim, cfg);
        }

        String vt = TEAM.get(victim.m_20148_());
        String kt = killer != null ? TEAM.get(killer.m_20148_()) : null;
        // Only kills across teams score, both for the killer and for the team; team kills,
        // self-kills, kills by teamless players and kills without a player killer add nothing.
        if (killer != null && killer != victim && kt != null && !kt.equals(vt)) {
            KILLS.merge(killer.m_20148_(), 1, Integer::sum);
            int total = TEAM_KILLS.merge(kt, 1, Integer::sum);
            if (total >= cfg.ftwKillLimit) endRoundTeam(s, kt);
        }
    }

    /** Gracz dolaczyl w trakcie rundy FTW - bez druzyny trafia do tej z mniejszym skladem. */
    private static void ftwJoin(MinecraftServer s, ServerPlayer p) {
        // A mid-round joiner keeps an existing team or joins the side with fewer online players,
        // with a coin flip on a tie, and then enters like a respawn.
        FfaConfig cfg = FfaConfig.get();
        FfaConfig.MapDef map = cfg.maps.get(roundMap);
        if (map == null) return;
        ServerLevel level = envLevel != null ? envLevel : levelOf(s, map.dim);
        UUID id = p.m_20148_();
        if (!TEAM.containsKey(id)) {
            int red = 0;
            int blue = 0;
            for (ServerPlayer q : s.m_6846_().m_11314_()) {
                if (q == p) continue;
                String t = TEAM.get(q.m_20148_());
                if ("red".equals(t)) red++;
                else if ("blue".equals(t)) blue++;
            }
            boolean toRed = red < blue || (red == blue && level.f_46441_.m_188499_());
            TEAM.put(id, toRed ? "red" : "blue");
        }
        PARTICIPANTS.add(id);
        ALIVE.add(id);
        resetPlayer(p, GameType.ADVENTURE);
        hideNick(s, p);
        ftwSpawn(s, p, level, map, cfg);
        promptClass(s, p, cfg);
    }

    /**
     * Distinct team names among living players; players without a team are not counted.
     */
    private static int aliveTeamCount() {
        Set<String> t = new HashSet<>();
        for (UUID id : ALIVE) {
            String x = TEAM.get(id);
            if (x != null) t.add(x);
        }
        return t.size();
    }

    /**
     * Announces the team result and marks every participant of the winning team as a winner,
     * including those who died; pendingMode keeps tdm or ftw so payout uses that mode's gold.
     */
    private static void endRoundTeam(MinecraftServer s, String winTeam) {
        state = State.ENDING;
        ticksLeft = 100;
        phaseTicks = 0;
        broadcast(s, "§6=== Koniec rundy ===");
        if (winTeam != null) {
            broadcast(s, "§aWygrywa druzyna: " + ("red".equals(winTeam) ? "§cCzerwoni" : "§9Niebiescy") + "§a!");
        } else {
            broadcast(s, "§7Remis, brak zwyciezcy.");
        }
        for (var en : KILLS.entrySet()) {
            ServerPlayer p = s.m_6846_().m_11259_(en.getKey());
            if (p != null) broadcast(s, "§7" + p.m_36316_().getName() + ": zabojstwa " + en.getValue());
        }
        pendingWinners.clear();
        if (winTeam != null) {
            for (var en : TEAM.entrySet()) {
                if (en.getValue().equals(winTeam) && PARTICIPANTS.contains(en.getKey())) pendingWinners.add(en.getKey());
            }
        }
        pendingMode = roundMode;
        pendingKills.clear();
        pendingKills.putAll(KILLS);
        pendingValid = true;
    }

    // --- wybor druzyn (tryby druzynowe) ---

    private static void enterTeams(MinecraftServer s, FfaConfig cfg) {
        // Opens team selection for everyone and clears earlier picks; finalizeTeams runs when the
        // timer runs out.
        forceStart = false;
        TEAM_PICK.clear();
        TEAM.clear();
        state = State.TEAMS;
        ticksLeft = cfg.teamSelectSeconds * 20;
        phaseTicks = 0;
        broadcast(s, "§6Tryb: " + modeName(roundMode) + ", mapa: §f" + roundMap
                + "§6. Wybierz druzyne (" + cfg.teamSelectSeconds + " s).");
        for (ServerPlayer p : s.m_6846_().m_11314_()) {
            FfaNet.send(p, "teams", teamsJson(s, p));
            FfaNet.open(p, "teams");
        }
    }

    /**
     * Picks from players who left are dropped; at 0 teams are finalized, then ftw starts its round
     * directly while tdm goes on to the shop.
     */
    private static void tickTeams(MinecraftServer s, FfaConfig cfg) {
        TEAM_PICK.keySet().removeIf(id -> s.m_6846_().m_11259_(id) == null);
        if (phaseTicks % 20 == 0) pushTeamsAll(s);
        ticksLeft--;
        if (ticksLeft % 20 == 0 && ticksLeft > 0) {
            actionBar(s, "§eWybor druzyny: " + (ticksLeft / 20) + " s");
        }
        if (ticksLeft <= 0) {
            for (ServerPlayer p : s.m_6846_().m_11314_()) FfaNet.close(p);
            finalizeTeams(s);
            if (isFtw()) startFtw(s, cfg);
            else enterShop(s, cfg);
        }
    }

    /**
     * Explicit picks are kept first, then each remaining player joins the smaller side, with a
     * coin flip on a tie: 3 red picks, 1 blue pick and 2 undecided give 3 vs 3. Picks themselves
     * are never moved, so 5 red picks stay red.
     */
    private static void finalizeTeams(MinecraftServer s) {
        List<ServerPlayer> players = new ArrayList<>(s.m_6846_().m_11314_());
        int red = 0;
        int blue = 0;
        for (ServerPlayer p : players) { // najpierw jawne wybory
            String t = TEAM_PICK.get(p.m_20148_());
            if ("red".equals(t)) { TEAM.put(p.m_20148_(), "red"); red++; }
            else if ("blue".equals(t)) { TEAM.put(p.m_20148_(), "blue"); blue++; }
        }
        RandomSource rnd = s.m_129783_().f_46441_;
        for (ServerPlayer p : players) { // losowanie/wyrownanie reszty
            if (TEAM.containsKey(p.m_20148_())) continue;
            boolean toRed = red < blue || (red == blue && rnd.m_188499_());
            TEAM.put(p.m_20148_(), toRed ? "red" : "blue");
            if (toRed) red++; else blue++;
        }
        broadcast(s, "§6Druzyny: §cCzerwoni " + red + " §7vs §9Niebiescy " + blue);
    }

    /**
     * Sends the seconds left, the names on each picked side, the number undecided and the player's
     * own pick.
     */
    private static JsonObject teamsJson(MinecraftServer s, ServerPlayer p) {
        JsonObject o = new JsonObject();
        o.addProperty("sec", Math.max(ticksLeft, 0) / 20);
        JsonArray red = new JsonArray();
        JsonArray blue = new JsonArray();
        int none = 0;
        for (ServerPlayer q : s.m_6846_().m_11314_()) {
            String t = TEAM_PICK.get(q.m_20148_());
            if ("red".equals(t)) red.add(q.m_36316_().getName());
            else if ("blue".equals(t)) blue.add(q.m_36316_().getName());
            else none++;
        }
        o.add("red", red);
        o.add("blue", blue);
        o.addProperty("none", none);
        o.addProperty("my", TEAM_PICK.getOrDefault(p.m_20148_(), ""));
        return o;
    }

    private static void pushTeamsAll(MinecraftServer s) {
        if (state != State.TEAMS) return;
        for (ServerPlayer p : s.m_6846_().m_11314_()) FfaNet.send(p, "teams", teamsJson(s, p));
    }

    /**
     * Pays gold and records stats for each player with pending kills or a pending win; gold is
     * kills × killGold plus winGold for a win, with rates chosen by pendingMode and no kill gold
     * in ftw. With killGold 5 and winGold 50, an ffa winner with 3 kills gets 3*5+50 = 65.
     */
    private static void payout(MinecraftServer s) {
        FfaConfig cfg = FfaConfig.get();
        FfaData data = FfaData.get(s);
        boolean duel = "duel".equals(pendingMode);
        boolean dm = "dm".equals(pendingMode);
        int winGold = duel ? cfg.duelChampionGold
                : dm ? cfg.dmWinGold : "ftw".equals(pendingMode) ? cfg.ftwWinGold
                : "tdm".equals(pendingMode) ? cfg.tdmWinGold : cfg.winGold;
        // 1v1: zloto za wygrane pojedynki; FTW bez zlota za zabojstwa
        int killGold = duel ? cfg.duelWinGold
                : dm ? cfg.dmKillGold : "ftw".equals(pendingMode) ? 0 : cfg.killGold;
        // Union of both sets, so winners without kills are paid too.
        Set<UUID> ids = new HashSet<>(pendingKills.keySet());
        ids.addAll(pendingWinners);
        for (UUID id : ids) {
            int kills = pendingKills.getOrDefault(id, 0);
            boolean won = pendingWinners.contains(id);
            int gold = kills * killGold + (won ? winGold : 0);
            if (kills > 0) data.addKills(id, kills);
            if (won) data.addWin(id);
            if (gold > 0) data.addGold(id, gold);
            ServerPlayer p = s.m_6846_().m_11259_(id);
            if (p != null && gold > 0) {
                // Builds text such as "wygrana 50 + 3 zabojstw x 5"; duel uses "mistrz" and counts
                // won duels instead of kills.
                String how = (won ? (duel ? "mistrz " : "wygrana ") + winGold : "")
                    + (won && kills > 0 && killGold > 0 ? " + " : "")
                    + (kills > 0 && killGold > 0 ? kills + (duel ? " wygranych pojedynkow x " : " zabojstw x ") + killGold : "");
                p.m_240418_(Component.m_237113_("§6+" + gold + " zlota §7(" + how + ") §6Saldo: §f"
                        + data.gold(id)), false);
                FfaNet.payout(p, "+" + gold + " zlota (" + how + ")");
            }
        }
    }

    /**
     * Counts ENDING down (100 ticks is 5 s), then finishes the round with payout allowed.
     */
    private static void tickEnding(MinecraftServer s) {
        ticksLeft--;
        if (ticksLeft <= 0) finishRound(s, true);
    }

    /**
     * Common exit for finished, cancelled and stopped rounds: closes windows and HUD, clears the
     * arena, restores the world, returns everyone to spawn, pays when allowed and a result is
     * pending, then resets all round and vote state to LOBBY with a full countdown.
     */
    private static void finishRound(MinecraftServer s, boolean pay) {
        FfaConfig cfg = FfaConfig.get();
        FfaShop.cancelAll(s);
        FfaNet.hudOff(s);
        for (ServerPlayer sp : s.m_6846_().m_11314_()) FfaNet.close(sp);
        FfaConfig.MapDef map = roundMap == null ? null : cfg.maps.get(roundMap);

        // sprzatanie areny: itemy i pociski
        if (envLevel != null) {
            if (map != null) {
                // Items and projectiles are removed in a box reaching half the start size plus 30
                // blocks around the centre over the level's full height, so 130 for startSize 200;
                // this runs before restoreEnv clears envLevel.
                double r = map.startSize / 2.0 + 30.0;
                AABB box = new AABB(map.cx - r, envLevel.m_141937_(), map.cz - r,
                        map.cx + r, envLevel.m_151558_(), map.cz + r);
                for (ItemEntity it : envLevel.m_45976_(ItemEntity.class, box)) it.m_146870_();
                for (Projectile pr : envLevel.m_45976_(Projectile.class, box)) pr.m_146870_();
            }
            restoreEnv(s);
        }
        // MapReset runs even when no round environment was saved.
        MapReset.restoreAll(s);

        for (ServerPlayer p : s.m_6846_().m_11314_()) {
            resetPlayer(p, GameType.ADVENTURE);
            if (cfg.spawn != null) teleport(s, p, cfg.spawn);
            showNick(s, p);
        }

        // Payout happens after everyone is back at spawn, and the flags are cleared whether or not
        // it ran, so a result is paid at most once.
        if (pay && pendingValid) payout(s);
        pendingValid = false;
        pendingWinners.clear();
        pendingKills.clear();
        PARTICIPANTS.clear();
        ALIVE.clear();
        KILLS.clear();
        DuelMode.reset();
        VOTE_MAP.clear();
        VOTE_WEATHER.clear();
        VOTE_TIME.clear();
        VOTE_SKIP.clear();
        VOTE_MODE.clear();
        VOTE_STYPE.clear();
        shopType = "normal";
        roundTime = null;
        roundWeather = null;
        roundMap = null;
        roundMode = "ffa";
        TEAM.clear();
        TEAM_PICK.clear();
        TEAM_KILLS.clear();
        PROTECT_UNTIL.clear();
        CLASS_UNTIL.clear();
        VanishPotion.clear();
        protectionTicks = 0;
        forceStart = false;
        lobbySkipped = false;
        state = State.LOBBY;
        ticksLeft = cfg.lobbySeconds * 20;
        phaseTicks = 0;
        broadcast(s, "§aPowrot na spawn. Kolejna runda za " + cfg.lobbySeconds + " s.");
    }

    // --- srodowisko rundy ---

    private static void saveEnv(MinecraftServer s, ServerLevel level) {
        // Records the level, two game rule values and the border's centre, size, damage, safe
        // distance and warning value; must run before applyEnv.
        envLevel = level;
        savedDaylight = level.m_46469_().m_46207_(GameRules.f_46140_);
        savedWeatherCycle = level.m_46469_().m_46207_(GameRules.f_46150_);
        WorldBorder wb = level.m_6857_();
        savedCx = wb.m_6347_();
        savedCz = wb.m_6345_();
        savedSize = wb.m_61959_();
        savedDamage = wb.m_61965_();
        savedSafe = wb.m_61964_();
        savedWarn = wb.m_61968_();
    }

    /**
     * Turns both game rules off, sets time to 18000 for night and 6000 otherwise, and sets weather
     * for 240000 ticks as clear, rain or rain with thunder; a null weather counts as clear.
     */
    private static void applyEnv(MinecraftServer s, ServerLevel level) {
        level.m_46469_().m_46170_(GameRules.f_46140_).m_46246_(false, s);
        level.m_46469_().m_46170_(GameRules.f_46150_).m_46246_(false, s);
        level.m_8615_("night".equals(roundTime) ? 18000L : 6000L);
        int duration = 240000; // pogoda ustawiona na dlugo
        switch (roundWeather == null ? "clear" : roundWeather) {
            case "rain" -> level.m_8606_(0, duration, true, false);
            case "thunder" -> level.m_8606_(0, duration, true, true);
            default -> level.m_8606_(duration, 0, false, false);
        }
    }

    /**
     * envLevel is cleared first, so a second call does nothing. The border and both rules come
     * back from the snapshot, while time and weather are set to 6000 and clear instead of their
     * earlier values.
     */
    private static void restoreEnv(MinecraftServer s) {
        ServerLevel level = envLevel;
        envLevel = null;
        if (level == null) return;
        WorldBorder wb = level.m_6857_();
        wb.m_61949_(savedCx, savedCz);
        wb.m_61917_(savedSize);
        wb.m_61947_(savedDamage);
        wb.m_61939_(savedSafe);
        wb.m_61952_(savedWarn);
        level.m_46469_().m_46170_(GameRules.f_46140_).m_46246_(savedDaylight, s);
        level.m_46469_().m_46170_(GameRules.f_46150_).m_46246_(savedWeatherCycle, s);
        level.m_8615_(6000L);
        level.m_8606_(240000, 0, false, false);
    }

    // --- eventy ---

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent e) {
        // On server start, phase and vote state are reset and leftover scoreboard teams are
        // deleted; ticksLeft -1 makes the first tick seed the lobby countdown.
        state = State.LOBBY;
        ticksLeft = -1;
        phaseTicks = 0;
        forceStart = false;
        envLevel = null;
        DuelMode.reset();
        MapReset.clear();
        clearHideTeam(e.getServer());
        PARTICIPANTS.clear();
        ALIVE.clear();
        KILLS.clear();
        VOTE_MAP.clear();
        VOTE_WEATHER.clear();
        VOTE_TIME.clear();
        VOTE_SKIP.clear();
        VOTE_MODE.clear();
        VOTE_STYPE.clear();
        shopType = "normal";
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent e) {
        // On stop, world changes of a running round are undone and the teams created here are
        // removed.
        MapReset.restoreAll(e.getServer());
        if (envLevel != null) restoreEnv(e.getServer());
        clearHideTeam(e.getServer());
    }

    @SubscribeEvent
    public static void onAttack(LivingAttackEvent e) {
        // Damage to players only, and only once the game is configured.
        if (!(e.getEntity() instanceof ServerPlayer p) || !configured()) return;
        // obrazenia z tego tagu zawsze przechodza
        if (e.getSource().m_269533_(DamageTypeTags.f_268738_)) return;
        // 1v1: o obrazeniach decyduje DuelMode
        if (state == State.ROUND && isDuel()) {
            if (!DuelMode.allowDamage(p, e.getSource())) e.setCanceled(true);
            return;
        }
        // tryby druzynowe: brak obrazen od kolegi z druzyny
        if (state == State.ROUND && isTeamMode() && e.getSource().m_7639_() instanceof ServerPlayer att && att != p) {
            // A hit between two different players on the same team is cancelled.
            String ta = TEAM.get(att.m_20148_());
            if (ta != null && ta.equals(TEAM.get(p.m_20148_()))) { e.setCanceled(true); return; }
        }
        // Any other damage falls to the phase protection rules.
        if (isProtected(p)) e.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onDeath(LivingDeathEvent e) {
        // Runs at the highest priority, so the death is cancelled before other listeners act; in
        // ffa and tdm the victim becomes a spectator instead of dying, and in dm and ftw they
        // respawn at once. Deaths outside a round, or of players not in ALIVE, are left alone.
        if (!(e.getEntity() instanceof ServerPlayer victim)) return;
        if (state == State.ROUND && isDuel()) { DuelMode.onDeath(e, victim); return; }
        if (state != State.ROUND || !ALIVE.contains(victim.m_20148_())) return;
        e.setCanceled(true);
        MinecraftServer s = victim.m_20194_();
        ServerPlayer killer = resolveKiller(e.getSource(), victim);
        // The cancelled death produces no message of its own, so its death text is broadcast here.
        if (s != null) s.m_6846_().m_240416_(e.getSource().m_6157_(victim), false);
        // tryby z odrodzeniem: DM i FTW - reset ekwipunku/hp, relokacja, okno klasy
        if (isDm() && s != null) { dmDeath(s, victim, killer); return; }
        if (isFtw() && s != null) { ftwDeath(s, victim, killer); return; }
        victim.m_150109_().m_36071_(); // zrzut ekwipunku do swiata
        victim.m_21219_();
        victim.m_20095_();
        victim.f_19789_ = 0f;
        victim.m_21153_(victim.m_21233_());
        victim.m_143403_(GameType.SPECTATOR);
        ALIVE.remove(victim.m_20148_());
        // A kill is credited only to a participant who is not the victim.
        if (killer != null && killer != victim && PARTICIPANTS.contains(killer.m_20148_())) {
            KILLS.merge(killer.m_20148_(), 1, Integer::sum);
        }
    }

    /**
     * Credits the causing entity if it is a player, or a projectile's owner if that is a player;
     * anything else gives null.
     */
    private static ServerPlayer resolveKiller(DamageSource src, ServerPlayer victim) {
        Entity cause = src.m_7639_();
        if (cause instanceof ServerPlayer sp) return sp;
        Entity direct = src.m_7640_();
        if (direct instanceof Projectile pr && pr.m_19749_() instanceof ServerPlayer sp) return sp;
        return null;
    }

    /** Stawia gracza w odpowiednim miejscu wzgledem fazy gry. */
    private static void place(ServerPlayer p) {
        // Places a joining or respawning player for the current phase: dm, ftw and duel rounds
        // take them in as players, LOBBY, SHOPVOTE and TEAMS send them to spawn with their name
        // shown, and SHOP, ENDING and ffa/tdm rounds make them a hidden-name spectator over the
        // map centre or at spawn.
        MinecraftServer s = p.m_20194_();
        FfaConfig cfg = FfaConfig.get();
        if (s == null || !configured()) return;
        if (state == State.ROUND && isFtw()) { ftwJoin(s, p); return; }
        if (state == State.ROUND && isDm()) { dmJoin(s, p); return; }
        if (state == State.ROUND && isDuel()) { DuelMode.onJoin(s, p); return; }
        if (state == State.LOBBY || state == State.SHOPVOTE || state == State.TEAMS) {
            resetPlayer(p, GameType.ADVENTURE);
            teleport(s, p, cfg.spawn);
            showNick(s, p);
        } else {
            resetPlayer(p, GameType.SPECTATOR);
            hideNick(s, p);
            FfaConfig.MapDef map = roundMap == null ? null : cfg.maps.get(roundMap);
            if (state == State.ROUND && map != null) {
                ServerLevel level = levelOf(s, map.dim);
                int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, (int) map.cx, (int) map.cz) + 15;
                p.m_8999_(level, map.cx, y, map.cz, 0f, 0f);
            } else {
                teleport(s, p, cfg.spawn);
            }
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        // Stores the player's current name in the persistent data before placing them.
        if (p.m_20194_() != null) FfaData.get(p.m_20194_()).touch(p.m_20148_(), p.m_36316_().getName());
        place(p);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent e) {
        // Respawns go through the same placement as logins.
        if (e.getEntity() instanceof ServerPlayer p) place(p);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        // Drops the player's votes, team pick and class window so counts cover only online
        // players; PARTICIPANTS and KILLS keep their entries, so kills already earned are still
        // paid.
        UUID id = e.getEntity().m_20148_();
        VOTE_MAP.remove(id);
        VOTE_WEATHER.remove(id);
        VOTE_TIME.remove(id);
        VOTE_SKIP.remove(id);
        VOTE_MODE.remove(id);
        VOTE_STYPE.remove(id);
        TEAM_PICK.remove(id);
        CLASS_UNTIL.remove(id);
        VanishPotion.clear(id);
        ALIVE.remove(id); // rozlaczony nie blokuje zakonczenia rundy
        if (e.getEntity() instanceof ServerPlayer sp) FfaShop.leave(sp);
    }
}
