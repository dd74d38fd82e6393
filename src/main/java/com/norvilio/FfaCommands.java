/*
 * Builds and registers the whole /ffa command tree when the server fires its command-registration
 * event, so every admin or player action enters through a node defined here. Admin branches
 * rewrite fields of the shared FfaConfig singleton and call FfaConfig.save() right after each
 * change, so a change stays only in memory until that call. Game control, voting, team and menu
 * actions forward to FfaGame. Gold and stats go through FfaData for the current server, and kits
 * and the shop catalog go to FfaShop and ShopCatalog. The helpers ok and fail are the common reply
 * path, and fail's return value of 0 becomes the command's result on every error branch.
 */
package com.norvilio;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ffa")
public final class FfaCommands {

    /**
     * Everything is static, so the private constructor only blocks instantiation.
     */
    private FfaCommands() {}

    /**
     * Sends msg back to the command source as a feedback message. The text is wrapped in a
     * supplier, but msg is already built before this is called, so callers do their work even if
     * the reply is never shown.
     */
    private static void ok(CommandContext<CommandSourceStack> c, String msg) {
        c.getSource().m_288197_(() -> Component.m_237113_(msg), false);
    }

    /**
     * Reports msg to the source as an error and returns 0. Handlers write return fail(...) so the
     * error reply and a zero result come out of one statement.
     */
    private static int fail(CommandContext<CommandSourceStack> c, String msg) {
        c.getSource().m_81352_(Component.m_237113_(msg));
        return 0;
    }

    /**
     * Builds the full tree under the "ffa" literal and hands it to the dispatcher only at the very
     * end. A child attached after the final register call would not be part of the registered
     * command.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent e) {
        // Root literal. Each section below calls root.then with either a finished leaf or a
        // sub-builder such as map, duel or cfg whose children are already attached.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("ffa");

        // --- Ustawienia (admin) ---
        root.then(Commands.m_82127_("setspawn").requires(s -> s.m_6761_(2)).executes(c -> {
            // The player is taken from the source, so this command needs a player sender.
            // FfaConfig.Loc.of captures where that player stands when the command runs.
            ServerPlayer p = c.getSource().m_81375_();
            FfaConfig.get().spawn = FfaConfig.Loc.of(p);
            FfaConfig.save();
            ok(c, "Ustawiono spawn (lobby) w Twojej pozycji.");
            return 1;
        }));
        root.then(Commands.m_82127_("setshop").requires(s -> s.m_6761_(2)).executes(c -> {
            ServerPlayer p = c.getSource().m_81375_();
            FfaConfig.get().shop = FfaConfig.Loc.of(p);
            FfaConfig.save();
            ok(c, "Ustawiono pomieszczenie sklepu w Twojej pozycji.");
            return 1;
        }));

        // --- Mapy ---
        LiteralArgumentBuilder<CommandSourceStack> map = Commands.m_82127_("map").requires(s -> s.m_6761_(2));
        // Adds a map, or replaces one under the same name, because put overwrites. Only the
        // dimension id and the horizontal centre are set here; other MapDef fields keep whatever
        // the new object starts with.
        map.then(Commands.m_82127_("add").then(Commands.m_82129_("name", StringArgumentType.word())
                .executes(c -> {
                    String name = StringArgumentType.getString(c, "name");
                    ServerPlayer p = c.getSource().m_81375_();
                    FfaConfig.MapDef m = new FfaConfig.MapDef();
                    m.dim = p.m_9236_().m_46472_().m_135782_().toString();
                    // Snaps the centre to the middle of the block column. For example, x = -3.7
                    // floors to -4 and becomes -3.5, and x = 12.2 becomes 12.5. Y is never stored.
                    m.cx = Math.floor(p.m_20185_()) + 0.5;
                    m.cz = Math.floor(p.m_20189_()) + 0.5;
                    FfaConfig.get().maps.put(name, m);
                    FfaConfig.save();
                    ok(c, "Dodano mape '" + name + "' (srodek = Twoja pozycja, border 200 -> 10 w 300 s)."
                            + " Ustaw rozmiar: /ffa map border " + name + " <start> <koniec> <sekundy>");
                    return 1;
                })));
        map.then(Commands.m_82127_("remove").then(Commands.m_82129_("name", StringArgumentType.word())
                .suggests((c, b) -> SharedSuggestionProvider.m_82970_(FfaConfig.get().maps.keySet(), b))
                .executes(c -> {
                    String name = StringArgumentType.getString(c, "name");
                    // Map.remove returns null when the name is absent, which yields the "no such
                    // map" error without a separate lookup.
                    if (FfaConfig.get().maps.remove(name) == null) return fail(c, "Nie ma mapy " + name);
                    FfaConfig.save();
                    ok(c, "Usunieto mape " + name);
                    return 1;
                })));
        map.then(Commands.m_82127_("list").executes(c -> {
            // One feedback line per map. dmBox() is read as min X, Y, Z at indices 0 to 2 and max
            // X, Y, Z at indices 3 to 5, and it is only called when hasDm() is true.
            FfaConfig.get().maps.forEach((k, m) -> ok(c, k + ": srodek " + m.cx + ", " + m.cz
                    + ", border " + m.startSize + " -> " + m.endSize + " w " + m.shrinkSeconds
                    + " s, obszar spawnu: " + (m.hasArea ? "ustawiony" : "caly border")
                    + ", druzyny (TFT i TDM): " + (m.hasTeamAreas() ? "ustawione" : "brak")
                    + ", DM: " + (m.hasDm() ? ("X " + m.dmBox()[0] + ".." + m.dmBox()[3]
                        + ", Y " + m.dmBox()[1] + ".." + m.dmBox()[4]
                        + ", Z " + m.dmBox()[2] + ".." + m.dmBox()[5]) : "brak")));
            return 1;
        }));
        map.then(Commands.m_82127_("center").then(Commands.m_82129_("name", StringArgumentType.word())
                .suggests((c, b) -> SharedSuggestionProvider.m_82970_(FfaConfig.get().maps.keySet(), b))
                .executes(c -> {
                    // Moves an existing map's centre and dimension to the caller's position, using
                    // the same block-centre snapping as map add, and leaves the border settings
                    // alone.
                    FfaConfig.MapDef m = FfaConfig.get().maps.get(StringArgumentType.getString(c, "name"));
                    if (m == null) return fail(c, "Nie ma takiej mapy.");
                    ServerPlayer p = c.getSource().m_81375_();
                    m.dim = p.m_9236_().m_46472_().m_135782_().toString();
                    m.cx = Math.floor(p.m_20185_()) + 0.5;
                    m.cz = Math.floor(p.m_20189_()) + 0.5;
                    FfaConfig.save();
                    ok(c, "Ustawiono srodek mapy (i bordera) w Twojej pozycji.");
                    return 1;
                })));
        // The argument bounds reject start below 10, end below 1 and seconds below 10 before the
        // handler runs. Nothing here requires end to be smaller than start.
        map.then(Commands.m_82127_("border").then(Commands.m_82129_("name", StringArgumentType.word())
                .suggests((c, b) -> SharedSuggestionProvider.m_82970_(FfaConfig.get().maps.keySet(), b))
                .then(Commands.m_82129_("start", DoubleArgumentType.doubleArg(10))
                .then(Commands.m_82129_("end", DoubleArgumentType.doubleArg(1))
                .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(10)).executes(c -> {
                    FfaConfig.MapDef m = FfaConfig.get().maps.get(StringArgumentType.getString(c, "name"));
                    if (m == null) return fail(c, "Nie ma takiej mapy.");
                    m.startSize = DoubleArgumentType.getDouble(c, "start");
                    m.endSize = DoubleArgumentType.getDouble(c, "end");
                    m.shrinkSeconds = IntegerArgumentType.getInteger(c, "seconds");
                    FfaConfig.save();
                    ok(c, "Border mapy: " + m.startSize + " -> " + m.endSize
                            + " w " + m.shrinkSeconds + " s.");
                    return 1;
                }))))));
        // Stores a horizontal rectangle for random spawns. The Y of both positions is ignored, and
        // hasArea switches map list from "whole border" to "set".
        map.then(Commands.m_82127_("spawnarea").then(Commands.m_82129_("name", StringArgumentType.word())
                .suggests((c, b) -> SharedSuggestionProvider.m_82970_(FfaConfig.get().maps.keySet(), b))
                .then(Commands.m_82129_("pos1", BlockPosArgument.m_118239_())
                .then(Commands.m_82129_("pos2", BlockPosArgument.m_118239_()).executes(c -> {
                    FfaConfig.MapDef m = FfaConfig.get().maps.get(StringArgumentType.getString(c, "name"));
                    if (m == null) return fail(c, "Nie ma takiej mapy.");
                    BlockPos a = BlockPosArgument.m_264582_(c, "pos1");
                    BlockPos b = BlockPosArgument.m_264582_(c, "pos2");
                    m.hasArea = true;
                    // Min and max are taken per axis, so the corners may be given in any order.
                    // With pos1 x = 50 and pos2 x = -20, minX is -20 and maxX is 50.
                    m.minX = Math.min(a.m_123341_(), b.m_123341_());
                    m.maxX = Math.max(a.m_123341_(), b.m_123341_());
                    m.minZ = Math.min(a.m_123343_(), b.m_123343_());
                    m.maxZ = Math.max(a.m_123343_(), b.m_123343_());
                    FfaConfig.save();
                    ok(c, "Ustawiono obszar losowego spawnu: X " + m.minX + ".." + m.maxX
                            + ", Z " + m.minZ + ".." + m.maxZ);
                    return 1;
                })))));
        // /ffa map dmspawn <mapa> 1 (w rogu) i 2 (w przeciwleglym rogu)
        map.then(Commands.m_82127_("dmspawn").then(Commands.m_82129_("name", StringArgumentType.word())
                .suggests((c, b) -> SharedSuggestionProvider.m_82970_(FfaConfig.get().maps.keySet(), b))
                .then(Commands.m_82127_("1").executes(c -> dmCorner(c, 1)))
                .then(Commands.m_82127_("2").executes(c -> dmCorner(c, 2)))
                .then(Commands.m_82127_("clear").executes(c -> {
                    // Clearing drops both corners and turns dmHeightSet off, so a later pair of
                    // corners starts again from the automatic height mode.
                    FfaConfig.MapDef m = FfaConfig.get().maps.get(StringArgumentType.getString(c, "name"));
                    if (m == null) return fail(c, "Nie ma takiej mapy.");
                    m.dmC1 = null; m.dmC2 = null;
                    m.dmHeightSet = false;
                    FfaConfig.save();
                    ok(c, "Usunieto obszar spawnu DM tej mapy.");
                    return 1;
                }))));
        // /ffa map dmheight <mapa> auto (z Y rogow) lub <yMin> <yMax>
        map.then(Commands.m_82127_("dmheight").then(Commands.m_82129_("name", StringArgumentType.word())
                .suggests((c, b) -> SharedSuggestionProvider.m_82970_(FfaConfig.get().maps.keySet(), b))
                .then(Commands.m_82127_("auto").executes(c -> {
                    // "auto" only turns off dmHeightSet. The stored dmYMin and dmYMax are kept but
                    // are no longer flagged as set.
                    FfaConfig.MapDef m = FfaConfig.get().maps.get(StringArgumentType.getString(c, "name"));
                    if (m == null) return fail(c, "Nie ma takiej mapy.");
                    m.dmHeightSet = false;
                    FfaConfig.save();
                    ok(c, "Zakres wysokosci DM: z Y obu rogow.");
                    return 1;
                }))
                .then(Commands.m_82129_("ymin", IntegerArgumentType.integer(-64, 320))
                .then(Commands.m_82129_("ymax", IntegerArgumentType.integer(-64, 320)).executes(c -> {
                    FfaConfig.MapDef m = FfaConfig.get().maps.get(StringArgumentType.getString(c, "name"));
                    if (m == null) return fail(c, "Nie ma takiej mapy.");
                    int a = IntegerArgumentType.getInteger(c, "ymin");
                    int b = IntegerArgumentType.getInteger(c, "ymax");
                    m.dmHeightSet = true;
                    m.dmYMin = Math.min(a, b);
                    m.dmYMax = Math.max(a, b);
                    FfaConfig.save();
                    ok(c, "Zakres wysokosci spawnu DM: Y " + m.dmYMin + ".." + m.dmYMax
                            + " (gracze pojawiaja sie na roznych poziomach w tym zakresie).");
                    return 1;
                })))));
        // Strefa spawnu druzyny: /ffa map teamspawn <mapa> red|blue <pos1> <pos2>
        map.then(Commands.m_82127_("teamspawn").then(Commands.m_82129_("name", StringArgumentType.word())
                .suggests((c, b) -> SharedSuggestionProvider.m_82970_(FfaConfig.get().maps.keySet(), b))
                .then(Commands.m_82129_("team", StringArgumentType.word())
                .suggests((c, b) -> SharedSuggestionProvider.m_82970_(List.of("red", "blue"), b))
                .then(Commands.m_82129_("pos1", BlockPosArgument.m_118239_())
                .then(Commands.m_82129_("pos2", BlockPosArgument.m_118239_()).executes(c -> {
                    FfaConfig.MapDef m = FfaConfig.get().maps.get(StringArgumentType.getString(c, "name"));
                    if (m == null) return fail(c, "Nie ma takiej mapy.");
                    String team = StringArgumentType.getString(c, "team");
                    // Any other word, including "Red" in a different case, is rejected before any
                    // field is changed.
                    if (!team.equals("red") && !team.equals("blue")) return fail(c, "Druzyna: red albo blue.");
                    BlockPos a = BlockPosArgument.m_264582_(c, "pos1");
                    BlockPos b = BlockPosArgument.m_264582_(c, "pos2");
                    // Corners are normalised per axis just as for spawnarea. Y is dropped, and
                    // each team keeps its own flag plus four bounds.
                    int x1 = Math.min(a.m_123341_(), b.m_123341_()), x2 = Math.max(a.m_123341_(), b.m_123341_());
                    int z1 = Math.min(a.m_123343_(), b.m_123343_()), z2 = Math.max(a.m_123343_(), b.m_123343_());
                    if (team.equals("red")) { m.hasRed = true; m.rMinX = x1; m.rMaxX = x2; m.rMinZ = z1; m.rMaxZ = z2; }
                    else { m.hasBlue = true; m.bMinX = x1; m.bMaxX = x2; m.bMinZ = z1; m.bMaxZ = z2; }
                    FfaConfig.save();
                    ok(c, "Ustawiono strefe spawnu druzyny " + team + ": X " + x1 + ".." + x2 + ", Z " + z1 + ".." + z2);
                    return 1;
                }))))));
        // The map sub-builder is attached only after all its children are added. Its permission
        // check covers every map subcommand.
        root.then(map);

        // --- Pojedynki 1v1 (admin) ---
        LiteralArgumentBuilder<CommandSourceStack> duel = Commands.m_82127_("duel").requires(s -> s.m_6761_(2));
        // Areny: PvP area + dwa punkty startu na arene.
        LiteralArgumentBuilder<CommandSourceStack> arena = Commands.m_82127_("arena");
        // /ffa duel arena add <nazwa> <pos1> <pos2> -- obszar areny (nadpisuje istniejaca o tej nazwie)
        arena.then(Commands.m_82127_("add").then(Commands.m_82129_("name", StringArgumentType.word())
            .then(Commands.m_82129_("pos1", BlockPosArgument.m_118239_())
            .then(Commands.m_82129_("pos2", BlockPosArgument.m_118239_()).executes(c -> {
                String name = StringArgumentType.getString(c, "name");
                BlockPos a = BlockPosArgument.m_264582_(c, "pos1");
                BlockPos b = BlockPosArgument.m_264582_(c, "pos2");
                // An existing arena object is reused, so redefining its area keeps any start
                // points a and b set earlier, and existed picks the "changed" or "added" wording.
                FfaConfig.DuelArena ar = FfaConfig.get().duelArenas.get(name);
                boolean existed = ar != null;
                if (ar == null) ar = new FfaConfig.DuelArena();
                // The dimension comes from the command source's level, not from a player, and both
                // raw corners are passed to set. The message then prints the min and max fields
                // that set filled in.
                ar.set(c.getSource().m_81372_().m_46472_().m_135782_().toString(),
                    a.m_123341_(), a.m_123342_(), a.m_123343_(), b.m_123341_(), b.m_123342_(), b.m_123343_());
                FfaConfig.get().duelArenas.put(name, ar);
                FfaConfig.save();
                ok(c, (existed ? "Zmieniono obszar areny '" : "Dodano arene '") + name + "' "
                    + "(X " + ar.minX + ".." + ar.maxX + ", Y " + ar.minY + ".." + ar.maxY
                    + ", Z " + ar.minZ + ".." + ar.maxZ + "). Teraz ustaw punkty startu: "
                    + "/ffa duel arena spawn " + name + " a oraz b (stojac w miejscu startu).");
                return 1;
            })))));
        // /ffa duel arena spawn <nazwa> a|b -- punkt startu z pozycji gracza
        arena.then(Commands.m_82127_("spawn").then(Commands.m_82129_("name", StringArgumentType.word())
            .suggests((c, b) -> SharedSuggestionProvider.m_82970_(FfaConfig.get().duelArenas.keySet(), b))
            .then(Commands.m_82129_("side", StringArgumentType.word())
            .suggests((c, b) -> SharedSuggestionProvider.m_82970_(List.of("a", "b"), b)).executes(c -> {
                // The arena must exist first, because start points are only stored on an existing
                // DuelArena.
                FfaConfig.DuelArena ar = FfaConfig.get().duelArenas.get(StringArgumentType.getString(c, "name"));
                if (ar == null) return fail(c, "Nie ma takiej areny. Najpierw: /ffa duel arena add <nazwa> <pos1> <pos2>");
                String side = StringArgumentType.getString(c, "side");
                if (!side.equals("a") && !side.equals("b")) return fail(c, "Strona: a albo b.");
                ServerPlayer p = c.getSource().m_81375_();
                // Loc.of records the player's current position, and the reply says it includes the
                // facing direction. isReady() in the reply shows whether the arena can be used
                // yet.
                if (side.equals("a")) ar.a = FfaConfig.Loc.of(p); else ar.b = FfaConfig.Loc.of(p);
                FfaConfig.save();
                ok(c, "Ustawiono punkt startu " + side + " (Twoja pozycja i kierunek patrzenia). "
                    + "Gotowa arena: " + ar.isReady());
                return 1;
            }))));
        arena.then(Commands.m_82127_("remove").then(Commands.m_82129_("name", StringArgumentType.word())
            .suggests((c, b) -> SharedSuggestionProvider.m_82970_(FfaConfig.get().duelArenas.keySet(), b))
            .executes(c -> {
                String name = StringArgumentType.getString(c, "name");
                if (FfaConfig.get().duelArenas.remove(name) == null) return fail(c, "Nie ma areny " + name);
                FfaConfig.save();
                ok(c, "Usunieto arene " + name);
                return 1;
            })));
        arena.then(Commands.m_82127_("list").executes(c -> {
            // The empty notice does not return early, so the platform and mode lines below are
            // still printed when there are no arenas.
            if (FfaConfig.get().duelArenas.isEmpty()) ok(c, "Brak aren 1v1.");
            int i = 1;
            for (Map.Entry<String, FfaConfig.DuelArena> en : FfaConfig.get().duelArenas.entrySet()) {
                FfaConfig.DuelArena ar = en.getValue();
                // The post-increment numbers entries from 1 in the map's iteration order. The
                // ready tag reflects isReady(), not just the two start flags shown before it.
                ok(c, (i++) + ". " + en.getKey() + ": X " + ar.minX + ".." + ar.maxX
                    + ", Y " + ar.minY + ".." + ar.maxY + ", Z " + ar.minZ + ".." + ar.maxZ
                    + ", start a: " + (ar.a != null) + ", start b: " + (ar.b != null)
                    + (ar.isReady() ? "  [gotowa]" : "  [NIEGOTOWA]"));
            }
            FfaConfig.DuelArea pl = FfaConfig.get().duelPlatform;
            ok(c, "Platforma: " + (pl == null ? "NIE USTAWIONA"
                : "X " + pl.minX + ".." + pl.maxX + ", Y " + pl.minY + ".." + pl.maxY
                    + ", Z " + pl.minZ + ".." + pl.maxZ));
            // Readiness of the whole 1v1 mode is decided by DuelMode.isConfigured over the full
            // config, not by the counts printed above.
            ok(c, "Tryb 1v1: " + (DuelMode.isConfigured(FfaConfig.get()) ? "gotowy" : "nieskonfigurowany")
                + ". Ostatnia arena na liscie sluzy do dogrywki.");
            return 1;
        }));
        duel.then(arena);
        // Platforma; gracze staja nad najwyzszym y zaznaczonym blokiem.
        duel.then(Commands.m_82127_("platform")
            .then(Commands.m_82129_("pos1", BlockPosArgument.m_118239_())
            .then(Commands.m_82129_("pos2", BlockPosArgument.m_118239_()).executes(c -> {
                BlockPos a = BlockPosArgument.m_264582_(c, "pos1");
                BlockPos b = BlockPosArgument.m_264582_(c, "pos2");
                // A fresh DuelArea replaces any previous platform completely, in the source's
                // current dimension.
                FfaConfig.DuelArea pl = new FfaConfig.DuelArea();
                pl.set(c.getSource().m_81372_().m_46472_().m_135782_().toString(),
                    a.m_123341_(), a.m_123342_(), a.m_123343_(), b.m_123341_(), b.m_123342_(), b.m_123343_());
                FfaConfig.get().duelPlatform = pl;
                FfaConfig.save();
                ok(c, "Ustawiono platforme: X " + pl.minX + ".." + pl.maxX
                    + ", Z " + pl.minZ + ".." + pl.maxZ
                    + ". Gracze staja na wysokosci Y " + (Math.max(pl.minY, pl.maxY) + 1)
                    + " (nad najwyzszym blokiem podanym w komendzie).");
                return 1;
            }))));
        root.then(duel);

        // --- Sterowanie (admin) ---

        root.then(Commands.m_82127_("start").requires(s -> s.m_6761_(2)).executes(c -> {
            // Control commands only forward to FfaGame. The feedback text says start skips the
            // minimum player count, which is decided inside adminStart.
            FfaGame.adminStart();
            ok(c, "Wymuszono start (przejscie do sklepu, bez czekania na minimalna liczbe graczy).");
            return 1;
        }));
        root.then(Commands.m_82127_("skip").requires(s -> s.m_6761_(2)).executes(c -> {
            FfaGame.adminSkipLobby();
            ok(c, "Pominieto czas lobby.");
            return 1;
        }));
        root.then(Commands.m_82127_("stop").requires(s -> s.m_6761_(2)).executes(c -> {
            // stop sends no feedback from here; any message is left to adminStart's counterpart
            // adminStop, which receives the server.
            FfaGame.adminStop(c.getSource().m_81377_());
            return 1;
        }));
        root.then(Commands.m_82127_("status").requires(s -> s.m_6761_(2)).executes(c -> {
            ok(c, FfaGame.status(c.getSource().m_81377_()));
            return 1;
        }));

        // --- Konfiguracja (admin) ---
        LiteralArgumentBuilder<CommandSourceStack> cfg = Commands.m_82127_("config").requires(s -> s.m_6761_(2));
        // Each call adds "config <name> <value>" with an integer lower bound equal to min. The
        // setter lambda writes the matching FfaConfig field. For example, minplayers accepts 1 and
        // up, and protectionseconds accepts 0.
        intSetting(cfg, "minplayers", 1, v -> FfaConfig.get().minPlayers = v);
        intSetting(cfg, "lobbyseconds", 10, v -> FfaConfig.get().lobbySeconds = v);
        intSetting(cfg, "lobbyskipseconds", 5, v -> FfaConfig.get().lobbySkipSeconds = v);
        intSetting(cfg, "shopseconds", 5, v -> FfaConfig.get().shopSeconds = v);
        intSetting(cfg, "protectionseconds", 0, v -> FfaConfig.get().protectionSeconds = v);
        intSetting(cfg, "wingold", 0, v -> FfaConfig.get().winGold = v);
        intSetting(cfg, "killgold", 0, v -> FfaConfig.get().killGold = v);
        intSetting(cfg, "startdiamonds", 1, v -> FfaConfig.get().startDiamonds = v);
        intSetting(cfg, "tdmwingold", 0, v -> FfaConfig.get().tdmWinGold = v);
        intSetting(cfg, "teamselectseconds", 5, v -> FfaConfig.get().teamSelectSeconds = v);
        intSetting(cfg, "ftwkills", 1, v -> FfaConfig.get().ftwKillLimit = v);
        intSetting(cfg, "ftwtime", 30, v -> FfaConfig.get().ftwTimeLimitSeconds = v);
        intSetting(cfg, "ftwwingold", 0, v -> FfaConfig.get().ftwWinGold = v);
        intSetting(cfg, "ftwprotection", 0, v -> FfaConfig.get().ftwProtectionSeconds = v);
        intSetting(cfg, "classseconds", 2, v -> FfaConfig.get().classSelectSeconds = v);
        intSetting(cfg, "dmkills", 1, v -> FfaConfig.get().dmKillLimit = v);
        intSetting(cfg, "dmtime", 30, v -> FfaConfig.get().dmTimeSeconds = v);
        intSetting(cfg, "dmprotect", 0, v -> FfaConfig.get().dmProtectionSeconds = v);
        intSetting(cfg, "dmwingold", 0, v -> FfaConfig.get().dmWinGold = v);
        intSetting(cfg, "dmkillgold", 0, v -> FfaConfig.get().dmKillGold = v);
        intSetting(cfg, "dmspawndistance", 0, v -> FfaConfig.get().dmSpawnDistance = v);
        intSetting(cfg, "duelrounds", 1, v -> FfaConfig.get().duelRounds = v);
        intSetting(cfg, "dueltime", 10, v -> FfaConfig.get().duelTimeSeconds = v);
        intSetting(cfg, "duelbreak", 1, v -> FfaConfig.get().duelBreakSeconds = v);
        intSetting(cfg, "duelcountdown", 1, v -> FfaConfig.get().duelCountdownSeconds = v);
        intSetting(cfg, "duelclassseconds", 2, v -> FfaConfig.get().duelClassSeconds = v);
        intSetting(cfg, "duelwingold", 0, v -> FfaConfig.get().duelWinGold = v);
        intSetting(cfg, "duelchampiongold", 0, v -> FfaConfig.get().duelChampionGold = v);
        intSetting(cfg, "duelminplayers", 2, v -> FfaConfig.get().duelMinPlayers = v);
        // The two decimal settings are written out by hand because intSetting only handles
        // integers. Both accept any value from 0 up.
        cfg.then(Commands.m_82127_("borderdamage").then(Commands.m_82129_("value", DoubleArgumentType.doubleArg(0))
                .executes(c -> {
                    FfaConfig.get().borderDamage = DoubleArgumentType.getDouble(c, "value");
                    FfaConfig.save();
                    ok(c, "Ustawiono borderdamage.");
                    return 1;
                })));
        cfg.then(Commands.m_82127_("minspawndistance").then(Commands.m_82129_("value", DoubleArgumentType.doubleArg(0))
                .executes(c -> {
                    FfaConfig.get().minSpawnDistance = DoubleArgumentType.getDouble(c, "value");
                    FfaConfig.save();
                    ok(c, "Ustawiono minspawndistance.");
                    return 1;
                })));
        root.then(cfg);

        // --- Glosowanie (gracze) ---
        LiteralArgumentBuilder<CommandSourceStack> vote = Commands.m_82127_("vote");
        vote.then(Commands.m_82127_("map").then(Commands.m_82129_("name", StringArgumentType.word())
                .suggests((c, b) -> SharedSuggestionProvider.m_82970_(FfaConfig.get().maps.keySet(), b))
                .executes(c -> voteCmd(c, "map", StringArgumentType.getString(c, "name")))));
        vote.then(Commands.m_82127_("weather").then(Commands.m_82129_("value", StringArgumentType.word())
                .suggests((c, b) -> SharedSuggestionProvider.m_82970_(List.of("clear", "rain", "thunder"), b))
                .executes(c -> voteCmd(c, "weather", StringArgumentType.getString(c, "value")))));
        vote.then(Commands.m_82127_("time").then(Commands.m_82129_("value", StringArgumentType.word())
                .suggests((c, b) -> SharedSuggestionProvider.m_82970_(List.of("day", "night"), b))
                .executes(c -> voteCmd(c, "time", StringArgumentType.getString(c, "value")))));
        // skip takes no argument and passes an empty string as the vote value.
        vote.then(Commands.m_82127_("skip").executes(c -> voteCmd(c, "skip", "")));
        root.then(vote);

        // --- Zloto i staty ---
        root.then(Commands.m_82127_("gold").executes(c -> {
            ServerPlayer p = c.getSource().m_81375_();
            // The balance is looked up by the player's UUID in the FfaData of the current server.
            ok(c, "Twoje zloto: " + FfaData.get(c.getSource().m_81377_()).gold(p.m_20148_()));
            return 1;
        }));
        // Bare "top" and "top wins" both rank by wins, and "top kills" ranks by kills.
        root.then(Commands.m_82127_("top").executes(c -> top(c, true))
                .then(Commands.m_82127_("wins").executes(c -> top(c, true)))
                .then(Commands.m_82127_("kills").executes(c -> top(c, false))));
        root.then(Commands.m_82127_("givegold").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(-100_000, 100_000)).executes(c -> {
                    ServerPlayer t = EntityArgument.m_91474_(c, "player");
                    FfaData d = FfaData.get(c.getSource().m_81377_());
                    d.addGold(t.m_20148_(), IntegerArgumentType.getInteger(c, "amount"));
                    ok(c, t.m_36316_().getName() + ": saldo " + d.gold(t.m_20148_()));
                    return 1;
                }))));

        // --- Kity (listowanie i usuwanie) ---
        root.then(Commands.m_82127_("kit")
                .then(Commands.m_82127_("list").executes(c -> {
                    FfaShop.listKits(c.getSource().m_81375_());
                    return 1;
                }))
                .then(Commands.m_82127_("delete")
                .then(Commands.m_82129_("number", IntegerArgumentType.integer(1)).executes(c -> {
                    FfaShop.deleteKit(c.getSource().m_81375_(), IntegerArgumentType.getInteger(c, "number"));
                    return 1;
                }))));

        // --- Druzyny ---
        root.then(Commands.m_82127_("team").then(Commands.m_82129_("name", StringArgumentType.word())
                .suggests((c, b) -> SharedSuggestionProvider.m_82970_(List.of("red", "blue"), b))
                .executes(c -> {
                    // Team choice is sent as a generic "team" action, with the typed name as the
                    // value, without checking it here.
                    FfaGame.onAction(c.getSource().m_81375_(), "team", StringArgumentType.getString(c, "name"));
                    return 1;
                })));

        // --- Menu: /ffa menu ---
        root.then(Commands.m_82127_("menu").executes(c -> {
            FfaGame.onAction(c.getSource().m_81375_(), "open", "");
            return 1;
        }));

        // --- Katalog sklepu: przeladowanie pliku config/ffa_shop.json ---
        root.then(Commands.m_82127_("shop").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("reload").executes(c -> {
                    // Reloads the catalog from disk, then reports how many entries
                    // ShopCatalog.all() now holds.
                    ShopCatalog.load();
                    ok(c, "Wczytano katalog sklepu (config/ffa_shop.json): "
                            + ShopCatalog.all().size() + " pozycji.");
                    return 1;
                })));

        // Registration reads the finished tree, so every branch must be attached to root before
        // this line.
        e.getDispatcher().register(root);
    }

    /**
     * Prints a header and up to 10 rows from FfaData.top. Section-sign formatting codes colour the
     * text, and the wins flag picks both the header word and which stat is shown per row.
     */
    private static int top(CommandContext<CommandSourceStack> c, boolean wins) {
        FfaData d = FfaData.get(c.getSource().m_81377_());
        List<Map.Entry<UUID, FfaData.Stats>> list = d.top(wins, 10);
        ok(c, "\u00a76Top 10 " + (wins ? "wygranych" : "zabojstw") + ":");
        int i = 1;
        for (Map.Entry<UUID, FfaData.Stats> en : list) {
            // The post-increment gives ranks 1, 2, 3 and so on in the order top() returned.
            ok(c, "\u00a77" + (i++) + ". \u00a7f" + en.getValue().name
                    + " \u00a77- " + (wins ? en.getValue().wins : en.getValue().kills));
        }
        // The header is always sent first, and "no data" follows it when the list is empty.
        if (list.isEmpty()) ok(c, "Brak danych.");
        return 1;
    }

    /**
     * Shared by all four vote subcommands; type names the vote kind and value is the raw argument,
     * or an empty string for skip.
     */
    private static int voteCmd(CommandContext<CommandSourceStack> c, String type, String value)
            throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        // The reply text comes entirely from FfaGame.vote. ok() takes the text already made, so the
        // vote is cast even when command feedback is off and the reply is never built.
        ok(c, FfaGame.vote(p, type, value));
        return 1;
    }

    /** Ustawia jeden z rogow obszaru spawnu DM z pozycji gracza. */
    private static int dmCorner(CommandContext<CommandSourceStack> c, int which) throws CommandSyntaxException {
        FfaConfig.MapDef m = FfaConfig.get().maps.get(StringArgumentType.getString(c, "name"));
        if (m == null) return fail(c, "Nie ma takiej mapy.");
        ServerPlayer p = c.getSource().m_81375_();
        // The map's stored dimension must match the player's, so both corners are taken in the
        // same world as the map.
        if (!m.dim.equals(p.m_9236_().m_46472_().m_135782_().toString()))
            return fail(c, "Jestes w innym wymiarze niz ta mapa.");
        // Each coordinate, Y included, is floored to a block. For example, (10.6, 70.9, -3.2)
        // becomes (10, 70, -4).
        int[] pos = { (int) Math.floor(p.m_20185_()), (int) Math.floor(p.m_20186_()), (int) Math.floor(p.m_20189_()) };
        if (which == 1) m.dmC1 = pos; else m.dmC2 = pos;
        FfaConfig.save();
        String name = StringArgumentType.getString(c, "name");
        // While hasDm() is false, the reply names the other corner number to set next: 2 after 1,
        // and 1 after 2.
        if (!m.hasDm()) {
            ok(c, "Ustawiono rog " + which + " (" + pos[0] + ", " + pos[1] + ", " + pos[2]
                + "). Teraz stan w przeciwleglym rogu i wpisz: /ffa map dmspawn " + name + " " + (which == 1 ? 2 : 1));
            return 1;
        }
        int[] b = m.dmBox();
        ok(c, "Obszar spawnu DM: X " + b[0] + ".." + b[3] + ", Z " + b[2] + ".." + b[5]
            + ", wysokosc Y " + b[1] + ".." + b[4]
            + ((b[4] - b[1]) < 6
                ? ". UWAGA: zakres wysokosci jest bardzo maly, wiec gracze pojawia sie prawie na jednym poziomie."
                  + " Ustaw go: /ffa map dmheight " + name + " <yMin> <yMax> (np. od ziemi po dach budynku)."
                : "."));
        return 1;
    }

    /**
     * Registers one integer config leaf under cfg. Every leaf shares the same flow: check the
     * bound, call the setter, save the config, then echo the value.
     */
    private static void intSetting(LiteralArgumentBuilder<CommandSourceStack> cfg, String name, int min,
            Consumer<Integer> setter) {
        cfg.then(Commands.m_82127_(name).then(Commands.m_82129_("value", IntegerArgumentType.integer(min))
                .executes(c -> {
                    setter.accept(IntegerArgumentType.getInteger(c, "value"));
                    FfaConfig.save();
                    // The value is read again from the context for the reply. It is the same
                    // parsed argument the setter received.
                    ok(c, "Ustawiono " + name + " = " + IntegerArgumentType.getInteger(c, "value"));
                    return 1;
                })));
    }
}
