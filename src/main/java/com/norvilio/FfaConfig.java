package com.norvilio;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.FMLPaths;

/** Konfiguracja FFA wczytywana z ffa.json. */
public final class FfaConfig {

    public int minPlayers = 3;
    public int lobbySeconds = 120;
    public int lobbySkipSeconds = 30;
    public int shopSeconds = 45;
    public int protectionSeconds = 5;
    public double borderDamage = 1.0;
    /** Minimalna odleglosc miedzy graczami zaraz po respieniu. */
    public double minSpawnDistance = 30.0;
    /** Zloto wygranego. */
    public int winGold = 10;
    /** Zloto za kazde zabojstwo. */
    public int killGold = 2;
    /** Diamenty na start. */
    public int startDiamonds = 65;
    // ---- Team Death Match ----
    /** Kille druzyny dla wygranej. */
    public int ftwKillLimit = 20;
    /** Limit czasu trwania gry FTW. */
    public int ftwTimeLimitSeconds = 900;
    /** Zloto za wygrana FTW. */
    public int ftwWinGold = 3;
    public int ftwProtectionSeconds = 3;

    /** Czas na wybor klasy po rozdzieleniu na druzyny. */
    public int classSelectSeconds = 5;
    public int configVersion = 0;
    /** Zloto za wygrana druzynowa. */
    public int tdmWinGold = 3;
    /** Czas na swobodny wybor druzyny w lobby (sekundy). */
    public int teamSelectSeconds = 15;
    /** Odleglosc respu w trybie druzynowym. */
    public double teamSpawnDistance = 6.0;

    // ---- Death Match ----
    /** Limit killi do wygranej. */
    public int dmKillLimit = 15;
    /** Limit czasu DM. */
    public int dmTimeSeconds = 480;
    /** Ochrona po respie w DM. */
    public int dmProtectionSeconds = 2;
    /** Zloto wygranego DM. */
    public int dmWinGold = 5;
    /** Zloto za zabojstwo. */
    public int dmKillGold = 1;
    /** Minimalny dystans respu w DM. */
    public double dmSpawnDistance = 20.0;

    // ---- Duel 1v1 ----
    public int duelRounds = 5;
    /** Limit czasu jednej rundy. */
    public int duelTimeSeconds = 90;
    public int duelBreakSeconds = 5;
    public int duelCountdownSeconds = 3;
    public int duelClassSeconds = 5;
    public int duelWinGold = 2;
    public int duelChampionGold = 5;
    public int duelMinPlayers = 2;
    public Loc spawn;
    public Loc shop;
    public Map<String, MapDef> maps = new LinkedHashMap<>();
    public Map<String, DuelArena> duelArenas = new LinkedHashMap<>();
    public DuelArea duelPlatform;

    public static class DuelArea {
        public String dim = "minecraft:overworld";
        public int minX, minY, minZ, maxX, maxY, maxZ;
        /**
         * Corners may come in any order, and the min/max fields always end up normalized.
         */
        public void set(String dim, int x1, int y1, int z1, int x2, int y2, int z2) {
            this.dim = dim;
            minX = Math.min(x1, x2); maxX = Math.max(x1, x2);
            minY = Math.min(y1, y2); maxY = Math.max(y1, y2);
            minZ = Math.min(z1, z2); maxZ = Math.max(z1, z2);
        }
    }
    public static final class DuelArena extends DuelArea {
        public Loc a, b;
        /**
         * An arena counts as ready only when both points are set. Its bounds alone are not enough.
         */
        public boolean isReady() { return a != null && b != null; }
    }

    public static final class Loc {
        public String dim = "minecraft:overworld";
        public double x, y, z;
        public float yaw, pitch;
        /**
         * Records the player's current dimension id, position and rotation.
         */
        public static Loc of(ServerPlayer p) {
            Loc l = new Loc();
            l.dim = p.m_9236_().m_46472_().m_135782_().toString();
            l.x = p.m_20185_(); l.y = p.m_20186_(); l.z = p.m_20189_();
            l.yaw = p.m_146908_(); l.pitch = p.m_146909_();
            return l;
        }
    }

    public static final class MapDef {
        /** Rogi obszaru Death Matcha. */
        public int[] dmC1, dmC2;
        /** Gdy ustawione, wysokosc obszaru DM bierze sie z dmYMin/dmYMax. */
        public boolean dmHeightSet;
        public int dmYMin, dmYMax;

        public boolean hasDm() { return dmC1 != null && dmC2 != null; }
        /**
         * Returns {minX, minY, minZ, maxX, maxY, maxZ}, and DmSpawn reads it in that order. Call
         * it only when hasDm() is true. Example: dmC1={10,64,-5}, dmC2={0,70,5} gives
         * {0,64,-5,10,70,5}.
         */
        public int[] dmBox() {
            // With dmHeightSet, the stored heights override the corners' Y. Swapped values are
            // still ordered by the min/max below.
            int y1 = dmHeightSet ? dmYMin : Math.min(dmC1[1], dmC2[1]);
            int y2 = dmHeightSet ? dmYMax : Math.max(dmC1[1], dmC2[1]);
            return new int[]{Math.min(dmC1[0], dmC2[0]), Math.min(y1, y2), Math.min(dmC1[2], dmC2[2]),
                    Math.max(dmC1[0], dmC2[0]), Math.max(y1, y2), Math.max(dmC1[2], dmC2[2])};
        }
        public String dim = "minecraft:overworld";
        public double cx, cz;
        public double startSize = 200.0;
        public double endSize = 10.0;
        public int shrinkSeconds = 300;
        /** Recznie wybrany obszar losowania startu (rogi poziomo). */
        public boolean hasArea = false;
        public int minX, minZ, maxX, maxZ;

        /** Bazy respu druzyn zaznaczone recznie. */
        public boolean hasRed = false;
        public boolean hasBlue = false;
        public int rMinX, rMinZ, rMaxX, rMaxZ;   // baza czerwonych
        public int bMinX, bMinZ, bMaxX, bMaxZ;   // baza niebieskich

        public boolean hasTeamAreas() { return hasRed && hasBlue; }
        /** int[]{minX, minZ, maxX, maxZ} bazy druzyny ("red"/reszta). */
        public int[] teamBounds(String team) {
            // Any value other than "red", including null, yields the blue base.
            return "red".equals(team)
                    ? new int[]{rMinX, rMinZ, rMaxX, rMaxZ}
                    : new int[]{bMinX, bMinZ, bMaxX, bMaxZ};
        }

        /** int[]{minX, minZ, maxX, maxZ} do losowania spawnow gry. */
        public int[] spawnBounds() {
            if (hasArea) return new int[]{minX, minZ, maxX, maxZ};
            // Keeps a 5-block margin inside half the starting size. For example, cx=cz=0 and
            // startSize=200 give h=95 and {-95,-95,95,95}. The int cast truncates toward zero.
            double h = startSize / 2.0 - 5.0;
            return new int[]{(int) (cx - h), (int) (cz - h), (int) (cx + h), (int) (cz + h)};
        }
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static FfaConfig instance = new FfaConfig();

    public static FfaConfig get() { return instance; }

    private static Path path() { return FMLPaths.CONFIGDIR.get().resolve("ffa.json"); }

    public static void load() {
        Path file = path();
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                FfaConfig config = GSON.fromJson(reader, FfaConfig.class);
                if (config != null) {
                    // An explicit JSON null replaces the empty-map defaults, so these guards
                    // restore them.
                    if (config.maps == null) config.maps = new LinkedHashMap<>();
                    if (config.duelArenas == null) config.duelArenas = new LinkedHashMap<>();
                    // Files below version 2 get startDiamonds reset to 65 and are rewritten once.
                    // The instance is assigned first because save() serializes the instance.
                    if (config.configVersion < 2) {
                        config.startDiamonds = 65;
                        config.configVersion = 2;
                        instance = config;
                        save();
                    }
                    instance = config;
                }
            } catch (Exception e) {
                FfaMod.LOGGER.error("[FFA] Nie udalo sie wczytac ffa.json", e);
            }
        } else {
            // A missing file is written from the defaults already at version 2, so the reset above
            // never applies to it.
            instance.configVersion = 2;
            save();
        }
    }

    public static void save() {
        try {
            // Write errors are only logged, and callers are not told.
            Files.writeString(path(), GSON.toJson(instance));
        } catch (IOException e) {
            FfaMod.LOGGER.error("[FFA] Nie udalo sie zapisac ffa.json", e);
        }
    }
}
