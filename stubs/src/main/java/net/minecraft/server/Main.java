// Stand-in for starting Minecraft 1.20.1 with Forge 47: loads the mods as Forge does and runs a client with an integrated server, driven by text lines.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;
import com.tacz.guns.api.event.server.AmmoHitBlockEvent;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The example host. main() reads lines from standard input until "stop" or the end of input, with
 * server ticks at 20 a second in real time, each followed by a client tick. Tests use start(),
 * run() and stop() instead, with no clock: "tick N" runs N ticks at once.
 */
public final class Main {
    /** The mod bus (one for all mods here). */
    public static final IEventBus MOD_BUS = new EventBus();
    private static final List<KeyMapping> KEYS = new ArrayList<>();
    private static final Map<String, IGuiOverlay> OVERLAYS = new LinkedHashMap<>();
    /** The action packet the "send" line builds: the mod's client-to-server message. */
    private static final String ACTION_PACKET = "com.norvilio.FfaNet$ToServer";
    private static boolean modsLoaded;
    private static MinecraftServer server;
    private static String localName;

    private Main() {}

    /** Every line the host and the stand-in print goes through here; § colour codes are left out. */
    public static void print(String text) { System.out.println(text.replaceAll("\u00a7.", "")); }

    public static MinecraftServer server() { return server; }

    public static void main(String[] args) throws InterruptedException {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        start(Path.of(System.getProperty("minecraft.gameDir", "run")));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String l; (l = in.readLine()) != null && !l.strip().equals("stop"); ) lines.put(l);
            } catch (Exception ignored) {
                // end of input
            }
            lines.add("stop");
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (true) {
            String line = lines.poll(Math.max(0, next - System.nanoTime()), TimeUnit.NANOSECONDS);
            if (line != null) {
                run(line);
                if (line.strip().equals("stop")) break;
                continue;
            }
            run("tick");
            next = Math.max(next + 50_000_000L, System.nanoTime() - 1_000_000_000L);
        }
    }

    /** Loads the mods (once per JVM) and starts the integrated server in gameDir; no clock runs. */
    public static void start(Path gameDir) {
        FMLPaths.loadAbsolutePaths(gameDir);
        if (!modsLoaded) loadMods();
        server = new MinecraftServer(FMLPaths.GAMEDIR.get());
        ServerLifecycleHooks.setCurrentServer(server);
        // Only RegisterCommandsEvent and ServerStartingEvent are posted in this stub; Forge also
        // posts ServerAboutToStartEvent before starting and ServerStartedEvent once the server
        // runs, so no mod receives those two here.
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        print("Loaded mods: " + String.join(", ", ModList.get().getModIds()));
    }

    /** As Forge: every META-INF/mods.toml names mods; the classes under its root are scanned for @Mod and subscribers. */
    private static void loadMods() {
        modsLoaded = true;
        FMLEnvironment.dist = Dist.CLIENT;
        Map<String, URL> roots = new TreeMap<>();
        try {
            for (URL toml : Collections.list(Main.class.getClassLoader().getResources("META-INF/mods.toml"))) {
                String section = "";
                for (String l : new String(toml.openStream().readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                    if (l.strip().startsWith("[")) section = l.strip();
                    Matcher m = Pattern.compile("\\s*modId\\s*=\\s*\"([^\"]+)\".*").matcher(l);
                    if (section.equals("[[mods]]") && m.matches()) roots.put(m.group(1), toml);
                }
            }
            ModList.of(roots.keySet());
            for (URL toml : new LinkedHashSet<>(roots.values())) for (Class<?> c : classesUnder(toml)) {
                if (c.isAnnotationPresent(Mod.class)) c.getDeclaredConstructor().newInstance();
                Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
                if (sub != null && Arrays.asList(sub.value()).contains(FMLEnvironment.dist))
                    (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? MOD_BUS : MinecraftForge.EVENT_BUS).register(c);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Loading the mods failed", e);
        }
        // These two are the only mod-bus events posted in this stub; Forge also fires setup events
        // such as FMLCommonSetupEvent and FMLClientSetupEvent, which no mod receives here.
        MOD_BUS.post(new RegisterKeyMappingsEvent(KEYS));
        MOD_BUS.post(new RegisterGuiOverlaysEvent(OVERLAYS));
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, LivingDeathEvent.class, e ->
                print(e.getEntity().m_6302_() + (e.isCanceled() ? " died, but the death was canceled" : " died")));
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, PlayerEvent.PlayerRespawnEvent.class, e ->
                print(e.getEntity().m_6302_() + " respawned at " + where(e.getEntity())));
    }

    private static List<Class<?>> classesUnder(URL toml) throws Exception {
        List<String> names = new ArrayList<>();
        String u = toml.toString();
        if (u.startsWith("jar:")) {
            try (JarFile jar = new JarFile(Path.of(URI.create(u.substring(4, u.indexOf("!/")))).toFile())) {
                jar.stream().forEach(e -> names.add(e.getName()));
            }
        } else {
            Path root = Path.of(toml.toURI()).getParent().getParent();
            try (Stream<Path> s = Files.walk(root)) {
                s.forEach(p -> names.add(root.relativize(p).toString().replace('\\', '/')));
            }
        }
        List<Class<?>> out = new ArrayList<>();
        for (String n : names) {
            if (!n.endsWith(".class") || n.endsWith("module-info.class") || n.endsWith("package-info.class")) continue;
            try {
                out.add(Class.forName(n.substring(0, n.length() - 6).replace('/', '.'), false, Main.class.getClassLoader()));
            } catch (Throwable ignored) {
                // a class that cannot be loaded holds no mod
            }
        }
        return out;
    }

    /** Runs one line at once; "tick N" runs N ticks. */
    public static void run(String line) {
        line = line.strip();
        if (line.isEmpty() || line.startsWith("#")) return;
        try {
            dispatch(line, line.split("\\s+"));
        } catch (Exception e) {
            print("[error] " + line + ": " + e);
            if (!(e instanceof IllegalArgumentException)) e.printStackTrace();
        }
    }

    /** Posts ServerStoppingEvent, lets everyone leave, saves and ends the server. */
    public static void stop() { run("stop"); }

    private static void dispatch(String line, String[] a) throws Exception {
        if (server == null) throw new IllegalArgumentException("the server is stopped");
        if (line.startsWith("/")) { server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line); return; }
        switch (a[0]) {
            case "join" -> join(a[1]);
            case "leave" -> leave(player(a[1]));
            case "op" -> op(a[1]);
            case "as" -> {
                String cmd = rest(line, 2);
                if (!cmd.startsWith("/")) throw new IllegalArgumentException("as NAME /COMMAND");
                ServerPlayer p = player(a[1]);
                server.getCommands().performPrefixedCommand(p.createCommandSourceStack(), cmd);
            }
            case "tp" -> {
                ServerPlayer p = player(a[1]);
                ServerLevel lv = a.length > 5 ? level(a[5]) : (ServerLevel) p.m_9236_();
                p.m_8999_(lv, num(a[2]), num(a[3]), num(a[4]), p.m_146908_(), p.m_146909_());
                p.f_19789_ = 0f;
                print("Teleported " + p.m_6302_() + " to " + where(p));
            }
            case "tick" -> { for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0 && server != null; i--) tick(); }
            case "hurt" -> hurt(a);
            case "drink" -> drink(player(a[1]));
            case "setblock" -> setblock(line, a);
            case "block" -> {
                ServerLevel lv = a.length > 4 ? level(a[4]) : server.m_129783_();
                BlockPos pos = pos(a, 1);
                BlockEntity be = lv.m_7702_(pos);
                print("block " + pos + " in " + dim(lv) + ": " + lv.m_8055_(pos) + (be == null ? "" : " " + be.getData()));
            }
            case "explode" -> explode(a);
            case "shoot" -> shoot(player(a[1]), pos(a, 2));
            case "inv" -> inv(player(a[1]));
            case "gamerule" -> {
                GameRules.BooleanValue rule = null;
                for (var r : server.getGameRules().all().entrySet()) if (r.getKey().getId().equals(a[1])) rule = r.getValue();
                if (rule == null) throw new IllegalArgumentException("no game rule " + a[1]);
                rule.m_46246_(Boolean.parseBoolean(a[2]), server);
                print("Game rule " + a[1] + " is now " + rule.get());
            }
            case "world" -> world(a.length > 1 ? level(a[1]) : server.m_129783_());
            case "screen" -> screen(null);
            case "hover" -> screen(rest(line, 1));
            case "click" -> click(rest(line, 1));
            case "key" -> key(a.length > 1 ? a[1].toUpperCase().charAt(0) : 'P');
            case "see" -> see();
            case "send" -> send(player(a[1]), a[2], rest(line, 3));
            case "save" -> saved(server.saveAll());
            case "stop" -> stopServer();
            default -> throw new IllegalArgumentException("unknown line");
        }
    }

    // --- players ---

    private static ServerPlayer player(String name) {
        ServerPlayer p = server.m_6846_().getPlayerByName(name);
        if (p == null) throw new IllegalArgumentException("no player " + name + " is online");
        return p;
    }

    private static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** A player connects; the first to join is this machine's client and local player. */
    private static void join(String name) {
        if (server.m_6846_().getPlayerByName(name) != null) throw new IllegalArgumentException(name + " is already online");
        ServerLevel o = server.m_129783_();
        BlockPos spawn = o.getSharedSpawnPos();
        GameProfile profile = new GameProfile(offlineId(name), name);
        ServerPlayer p = new ServerPlayer(server, o, profile);
        p.moveTo(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, 0f, 0f);
        Minecraft mc = Minecraft.m_91087_();
        if (localName == null) localName = name;
        if (localName.equalsIgnoreCase(name)) {
            ClientLevel cl = new ClientLevel(o.m_46472_());
            mc.f_91073_ = cl;
            mc.f_91074_ = copy(new LocalPlayer(cl, profile), p);
            for (ServerPlayer q : server.m_6846_().m_11314_()) copy(new RemotePlayer(cl, q.m_36316_()), q);
        } else if (mc.f_91073_ != null) {
            copy(new RemotePlayer(mc.f_91073_, profile), p);
        }
        server.m_6846_().placeNewPlayer(p);
    }

    private static <T extends AbstractClientPlayer> T copy(T c, ServerPlayer p) {
        c.setId(p.m_19879_());
        ((ClientLevel) c.m_9236_()).m_6907_().add(c);
        return c;
    }

    private static void leave(ServerPlayer p) {
        server.m_6846_().remove(p);
        Minecraft mc = Minecraft.m_91087_();
        if (p.m_6302_().equalsIgnoreCase(localName)) disconnectClient();
        else if (mc.f_91073_ != null) mc.f_91073_.m_6907_().removeIf(c -> c.m_19879_() == p.m_19879_());
    }

    private static void disconnectClient() {
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(null);
        mc.f_91073_ = null;
        mc.f_91074_ = null;
    }

    private static void op(String name) {
        server.m_6846_().op(offlineId(name));
        print("Made " + name + " a server operator");
    }

    // --- ticks ---

    private static void tick() {
        // The server tick and both client tick phases run in turn on one thread in this stub,
        // whereas in Minecraft the integrated server ticks on its own thread, apart from the
        // client.
        server.tickServer();
        syncClient();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** The client's copies take the server players' position, equipment and flags; the teams are copied too. */
    private static void syncClient() {
        ClientLevel cl = Minecraft.m_91087_().f_91073_;
        if (cl == null) return;
        // The client's scoreboard and player copies are rebuilt straight from the server state on
        // every tick, with no packets in between, so they never lag behind or miss an update as
        // they can on a real client.
        Scoreboard sb = new Scoreboard();
        for (PlayerTeam t : server.m_129896_().getPlayerTeams()) {
            PlayerTeam c = sb.m_83492_(t.m_5758_());
            c.copySettings(t);
            for (String m : t.getPlayers()) sb.m_6546_(m, c);
        }
        cl.setScoreboard(sb);
        for (AbstractClientPlayer c : cl.m_6907_()) {
            ServerPlayer s = server.m_6846_().m_11259_(c.m_20148_());
            if (s == null) continue;
            c.moveTo(s.m_20185_(), s.m_20186_(), s.m_20189_(), s.m_146908_(), s.m_146909_());
            for (EquipmentSlot slot : EquipmentSlot.values()) c.m_8061_(slot, s.m_6844_(slot).copy());
            c.copySharedFlags(s);
        }
    }

    // --- the world ---

    private static void hurt(String[] a) {
        ServerPlayer v = player(a[1]);
        float amount = Float.parseFloat(a[2]);
        Entity attacker = null;
        boolean arrow = false;
        for (int i = 3; i < a.length; i++) {
            if (a[i].equals("by") && i + 1 < a.length) attacker = player(a[++i]);
            else if (a[i].equals("arrow")) arrow = true;
            else throw new IllegalArgumentException("hurt NAME AMOUNT [by ATTACKER] [arrow]");
        }
        Entity direct = attacker;
        if (arrow) {
            Arrow ar = new Arrow(v.m_9236_());
            ar.setOwner(attacker);
            ar.moveTo(v.m_20185_(), v.m_20186_() + 1, v.m_20189_(), 0f, 0f);
            v.m_9236_().addFreshEntity(ar);
            direct = ar;
        }
        String kind = arrow ? "arrow" : attacker != null ? "player" : "generic";
        float before = v.m_21223_();
        boolean hit = v.m_6469_(new DamageSource(new DamageType(kind), direct, attacker, Set.of()), amount);
        print(v.m_6302_() + (hit ? ": health " + before + " -> " + v.m_21223_() : ": attack canceled, health " + v.m_21223_()));
    }

    private static void drink(ServerPlayer p) {
        Inventory inv = p.m_150109_();
        for (int i = 0; i < inv.items.length; i++) {
            ItemStack st = inv.items[i];
            if (st.getItem() != Items.POTION) continue;
            // Drinking is instant in this stub and only the Finish event is posted before its
            // result stack replaces the potion; the potion's effects are not applied, unlike
            // Minecraft, where drinking takes time and applies them.
            LivingEntityUseItemEvent.Finish e = new LivingEntityUseItemEvent.Finish(p, st.copy(), new ItemStack(Items.GLASS_BOTTLE));
            if (MinecraftForge.EVENT_BUS.post(e)) { print(p.m_6302_() + " could not drink " + st); return; }
            inv.items[i] = e.getResultStack();
            print(p.m_6302_() + " drank " + st);
            return;
        }
        throw new IllegalArgumentException(p.m_6302_() + " has no potion");
    }

    private static void setblock(String line, String[] a) throws Exception {
        BlockPos pos = pos(a, 1);
        Block block = Block.byId(a[4]);
        String snbt = rest(line, 5);
        ServerLevel lv = server.m_129783_();
        if (!snbt.isEmpty() && !snbt.endsWith("}")) {
            int sp = snbt.lastIndexOf(' ');
            lv = level(snbt.substring(sp + 1));
            snbt = sp < 0 ? "" : snbt.substring(0, sp).strip();
        }
        lv.m_7731_(pos, block.m_49966_(), 3);
        BlockEntity be = lv.m_7702_(pos);
        if (!snbt.isEmpty()) {
            if (be == null) throw new IllegalArgumentException(block + " keeps no data");
            be.m_142466_(TagParser.m_129359_(snbt));
        }
        print("Set " + pos + " in " + dim(lv) + " to " + block + (be == null || snbt.isEmpty() ? "" : " " + be.getData()));
    }

    private static void explode(String[] a) {
        ServerLevel lv = a.length > 5 ? level(a[5]) : server.m_129783_();
        double x = num(a[1]), y = num(a[2]), z = num(a[3]), r = num(a[4]);
        List<BlockPos> blocks = new ArrayList<>();
        int n = (int) Math.ceil(r);
        BlockPos c = BlockPos.containing(x, y, z);
        // Every non-air block whose centre lies within the radius is marked, ignoring blast
        // resistance, unlike Minecraft's ray-cast explosion, where hard blocks survive. Entities
        // are neither hurt nor passed to the event. With radius 1.5 at 0.5 0.5 0.5, n is 2, and
        // the 3×3×3 cube around it is marked except the eight corners, whose distance² of 3
        // exceeds 2.25.
        for (int dx = -n; dx <= n; dx++) for (int dy = -n; dy <= n; dy++) for (int dz = -n; dz <= n; dz++) {
            BlockPos p = new BlockPos(c.m_123341_() + dx, c.m_123342_() + dy, c.m_123343_() + dz);
            double ex = p.m_123341_() + 0.5 - x, ey = p.m_123342_() + 0.5 - y, ez = p.m_123343_() + 0.5 - z;
            if (ex * ex + ey * ey + ez * ez <= r * r && !lv.m_8055_(p).m_60713_(Blocks.AIR)) blocks.add(p);
        }
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(lv, blocks));
        for (BlockPos p : blocks) lv.m_7731_(p, Blocks.AIR.m_49966_(), 3);
        print("Explosion at " + r3(x) + " " + r3(y) + " " + r3(z) + " in " + dim(lv) + " destroyed " + blocks.size() + " blocks");
    }

    private static void shoot(ServerPlayer p, BlockPos pos) {
        ServerLevel lv = (ServerLevel) p.m_9236_();
        BlockState st = lv.m_8055_(pos);
        Vec3 at = new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
        boolean canceled = MinecraftForge.EVENT_BUS.post(new AmmoHitBlockEvent(lv, new BlockHitResult(at, pos)));
        boolean broke = !canceled && st.m_60734_().getId().contains("glass");
        if (broke) lv.m_7731_(pos, Blocks.AIR.m_49966_(), 3);
        print(p.m_6302_() + "'s bullet hit " + st + " at " + pos + (broke ? ": the glass broke" : ""));
    }

    private static void inv(ServerPlayer p) {
        print(p.m_6302_() + " at " + where(p) + ", " + p.getGameMode().name().toLowerCase() + ", health " + p.m_21223_() + "/"
                + p.m_21233_() + ", food " + p.m_36324_().getFoodLevel() + " (saturation " + p.m_36324_().getSaturationLevel() + ")");
        List<String> effects = new ArrayList<>();
        for (MobEffectInstance e : p.getActiveEffects()) effects.add(e.toString());
        print("  effects: " + (effects.isEmpty() ? "none" : String.join(", ", effects)));
        PlayerTeam team = p.m_5647_();
        print("  team: " + (team == null ? "none" : team.m_5758_()));
        for (EquipmentSlot s : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET, EquipmentSlot.OFFHAND})
            print("  " + s.name().toLowerCase() + ": " + p.m_6844_(s));
        Inventory inv = p.m_150109_();
        for (int i = 0; i < inv.items.length; i++)
            if (i == inv.selected || !inv.items[i].m_41619_()) print("  slot " + i + (i == inv.selected ? " (hand)" : "") + ": " + inv.items[i]);
    }

    private static void world(ServerLevel lv) {
        WorldBorder b = lv.m_6857_();
        print(dim(lv) + ": day time " + lv.getDayTime() + ", weather " + lv.weather());
        print("  border: centre " + r3(b.m_6347_()) + " " + r3(b.m_6345_()) + ", size " + r3(b.m_61959_())
                + (b.m_61960_() > 0 ? " -> " + r3(b.getLerpTarget()) + " (" + b.m_61960_() + " ms left)" : "")
                + ", damage " + b.m_61965_() + " per block, safe zone " + b.m_61964_() + ", warning " + b.m_61968_() + " blocks");
        List<String> rules = new ArrayList<>();
        lv.m_46469_().all().forEach((k, v) -> rules.add(k + "=" + v.get()));
        print("  rules: " + String.join(", ", rules));
        for (PlayerTeam t : server.m_129896_().getPlayerTeams()) print("  team " + t);
        for (Entity e : lv.entities()) {
            if (e instanceof ItemEntity it) print("  item " + it.getItem() + " at " + pos(e));
            else if (e instanceof Projectile pr) print("  arrow of " + (pr.m_19749_() == null ? "nobody" : pr.m_19749_().m_6302_()) + " at " + pos(e));
        }
    }

    private static void saved(List<Path> files) {
        for (Path f : files) print("Saved " + server.getGameDir().relativize(f).toString().replace('\\', '/'));
        if (files.isEmpty()) print("Nothing to save");
    }

    private static void stopServer() {
        print("Stopping the server");
        List<Path> files = server.stopServer();
        saved(files);
        disconnectClient();
        ServerLifecycleHooks.setCurrentServer(null);
        server = null;
        localName = null;
        print("Server stopped");
    }

    // --- the local client ---

    /** The open screen's texts, items, buttons and tooltips, then the HUD; hover puts the mouse on a button. */
    private static void screen(String hover) {
        Minecraft mc = Minecraft.m_91087_();
        Screen s = mc.f_91080_;
        if (s == null) {
            print("[screen] none");
        } else {
            s.m_88315_(new GuiGraphics(), -1, -1, 0f); // an earlier frame, as on a real client (labels set while drawing)
            AbstractWidget w = hover == null ? null : button(s, hover);
            GuiGraphics g = new GuiGraphics();
            s.m_88315_(g, w == null ? -1 : w.getX() + w.getWidth() / 2, w == null ? -1 : w.getY() + w.getHeight() / 2, 0f);
            print("[screen] " + s.getClass().getSimpleName() + " \"" + s.getTitle().getString() + "\"");
            for (String l : g.drawn()) print("  " + l);
        }
        GuiGraphics g = new GuiGraphics();
        for (IGuiOverlay o : OVERLAYS.values()) o.render((ForgeGui) mc.f_91065_, g, 0f, Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        print("[hud]" + (g.drawn().isEmpty() ? " nothing" : ""));
        for (String l : g.drawn()) print("  " + l);
    }

    /** The button whose label holds text ("TEXT #N" takes the N-th); an exact label wins. */
    private static AbstractWidget button(Screen s, String text) {
        int nth = 1;
        Matcher m = Pattern.compile("(.*) #(\\d+)$").matcher(text);
        if (m.matches()) { text = m.group(1); nth = Integer.parseInt(m.group(2)); }
        String want = text.strip();
        List<AbstractWidget> exact = new ArrayList<>(), part = new ArrayList<>();
        for (AbstractWidget w : s.children()) {
            String label = w.getMessage().getString().replaceAll("\u00a7.", "").strip();
            if (label.equals(want)) exact.add(w);
            if (label.contains(want)) part.add(w);
        }
        List<AbstractWidget> found = exact.isEmpty() ? part : exact;
        if (found.size() < nth) throw new IllegalArgumentException("no button '" + text + "' on " + s.getClass().getSimpleName());
        return found.get(nth - 1);
    }

    private static void click(String text) {
        Screen s = Minecraft.m_91087_().f_91080_;
        if (s == null) throw new IllegalArgumentException("no screen is open");
        s.m_88315_(new GuiGraphics(), -1, -1, 0f); // an earlier frame, as on a real client
        AbstractWidget w = button(s, text);
        String label = w.getMessage().getString().replaceAll("\u00a7.", "").strip();
        if (!w.f_93623_) { print("[screen] '" + label + "' is not active"); return; }
        print("[screen] click '" + label + "'");
        s.mouseClicked(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0, 0);
    }

    /** Presses a registered key (its GLFW code is the capital letter); the mod reads it on the next client tick. */
    private static void key(char letter) {
        for (KeyMapping k : KEYS) {
            if (k.getKey() != letter) continue;
            k.click();
            print("[key] " + letter + " (" + k.getName() + ")");
            return;
        }
        throw new IllegalArgumentException("no key mapping on " + letter);
    }

    /** The other players as this client sees them. */
    private static void see() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) throw new IllegalArgumentException("the client is not connected");
        for (AbstractClientPlayer c : mc.f_91073_.m_6907_()) {
            if (c == mc.f_91074_) continue;
            PlayerTeam t = c.m_5647_();
            List<String> eq = new ArrayList<>();
            for (EquipmentSlot s : EquipmentSlot.values())
                if (!c.m_6844_(s).m_41619_()) eq.add(s.name().toLowerCase() + " " + c.m_6844_(s).getItem());
            print("[see] " + c.m_6302_() + ": team " + (t == null ? "none" : t.m_5758_()) + (c.getSharedFlag(6) ? ", glowing" : "")
                    + (c.getSharedFlag(5) ? ", invisible" : "") + ", " + (eq.isEmpty() ? "no equipment" : String.join(", ", eq)));
        }
    }

    /** NAME's client sends the mod's action packet. */
    private static void send(ServerPlayer p, String action, String arg) throws Exception {
        Class<?> type = Class.forName(ACTION_PACKET);
        Object msg = type.getConstructor(String.class, String.class).newInstance(action, arg);
        // The message reaches the server as if it came from the named player, whereas on a real
        // client only the local player's own connection sends packets.
        for (SimpleChannel ch : NetworkRegistry.channels()) if (ch.handles(type)) ch.sendToServerAs(p, msg);
    }

    // --- parsing and formatting ---

    private static String rest(String line, int words) {
        String s = line.strip();
        for (int i = 0; i < words; i++) {
            int sp = s.indexOf(' ');
            if (sp < 0) return "";
            s = s.substring(sp + 1).stripLeading();
        }
        return s;
    }

    private static double num(String s) { return Double.parseDouble(s); }

    private static BlockPos pos(String[] a, int i) {
        return new BlockPos(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
    }

    private static ServerLevel level(String dim) {
        ServerLevel lv = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(dim)));
        if (lv == null) throw new IllegalArgumentException("no dimension " + dim);
        return lv;
    }

    private static String dim(Level lv) { return lv.m_46472_().m_135782_().toString(); }

    private static double r3(double v) { return Math.round(v * 1000) / 1000.0; }

    private static String pos(Entity e) { return r3(e.m_20185_()) + " " + r3(e.m_20186_()) + " " + r3(e.m_20189_()); }

    private static String where(Player p) { return pos(p) + " in " + dim(p.m_9236_()); }
}
