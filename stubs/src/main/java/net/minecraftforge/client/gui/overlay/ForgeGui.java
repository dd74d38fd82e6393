// Stand-in for Forge 47's ForgeGui: the in-game HUD that overlays draw on.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;

public class ForgeGui extends Gui {
    public ForgeGui(Minecraft mc) { super(mc); }
}
