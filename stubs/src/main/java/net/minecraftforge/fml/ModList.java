// Stand-in for Forge 47's ModList: the ids of the loaded mods.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ModList {
    private static ModList instance = new ModList(List.of());
    private final List<String> ids;

    private ModList(Collection<String> ids) { this.ids = List.copyOf(ids); }

    public static ModList get() { return instance; }

    /** Host side: the mods found through META-INF/mods.toml. */
    public static ModList of(Collection<String> modIds) { return instance = new ModList(new ArrayList<>(modIds)); }

    public boolean isLoaded(String modId) { return ids.contains(modId); }

    public List<String> getModIds() { return ids; }
}
