// Stand-in for Minecraft 1.20.1's Item: any namespace:path id is an item.
package net.minecraft.world.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class Item {
    private static final Map<ResourceLocation, Item> BY_ID = new ConcurrentHashMap<>();
    private final ResourceLocation id;

    private Item(ResourceLocation id) { this.id = id; }

    /**
     * Any id makes an item here, while the registry gives air for unknown ids.
     */
    public static Item byId(ResourceLocation id) { return BY_ID.computeIfAbsent(id, Item::new); }

    public ResourceLocation getId() { return id; }

    @Override public String toString() { return id.toString(); }
}
