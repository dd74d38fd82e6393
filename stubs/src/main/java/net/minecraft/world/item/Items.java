// Stand-in for Minecraft 1.20.1's Items: the items the mod and the example host name.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public final class Items {
    private Items() {}

    public static final Item AIR = Item.byId(new ResourceLocation("air"));
    /** BARRIER */
    public static final Item f_42127_ = Item.byId(new ResourceLocation("barrier"));
    public static final Item POTION = Item.byId(new ResourceLocation("potion"));
    public static final Item GLASS_BOTTLE = Item.byId(new ResourceLocation("glass_bottle"));
}
