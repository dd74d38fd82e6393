// Stand-in for Minecraft 1.20.1's DimensionDataStorage: saved data as <dir>/<name>.dat in SNBT text.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import com.mojang.logging.LogUtils;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.level.saveddata.SavedData;
import org.slf4j.Logger;

/**
 * Files hold SNBT text, where the game uses gzip-compressed binary NBT, and a failed write throws
 * UncheckedIOException rather than being logged as the game does.
 */
public class DimensionDataStorage {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Path dir;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dir) { this.dir = dir; }

    /** computeIfAbsent: the cached data, else the file read by load, else a new one. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData cached = cache.get(name);
        if (cached != null) return (T) cached;
        Path file = dir.resolve(name + ".dat");
        T data = null;
        if (Files.exists(file)) {
            try {
                data = load.apply(TagParser.m_129359_(Files.readString(file)).getCompound("data"));
            } catch (Exception e) {
                LOGGER.error("Error loading saved data: {}", name, e);
            }
        }
        if (data == null) data = create.get();
        cache.put(name, data);
        return data;
    }

    /** Writes each dirty entry; returns the files written. */
    public List<Path> save() {
        List<Path> written = new ArrayList<>();
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            if (!e.getValue().isDirty()) continue;
            CompoundTag root = new CompoundTag();
            root.m_128365_("data", e.getValue().m_7176_(new CompoundTag()));
            root.m_128365_("DataVersion", new IntTag(3465));
            Path file = dir.resolve(e.getKey() + ".dat");
            try {
                Files.createDirectories(dir);
                Files.writeString(file, root.toString());
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
            e.getValue().setDirty(false);
            written.add(file);
        }
        return written;
    }
}
