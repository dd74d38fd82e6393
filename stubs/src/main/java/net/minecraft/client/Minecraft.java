// Stand-in for Minecraft 1.20.1's Minecraft: the client with its screen, level, player, font and HUD.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.Main;
import net.minecraftforge.client.gui.overlay.ForgeGui;

public class Minecraft {
    public static final int GUI_WIDTH = 640, GUI_HEIGHT = 360;
    private static final Minecraft INSTANCE = new Minecraft();

    /** screen */
    public Screen f_91080_;
    /** level */
    public ClientLevel f_91073_;
    /** player */
    public LocalPlayer f_91074_;
    /** font */
    public final Font f_91062_ = new Font();
    /** gui */
    public final Gui f_91065_ = new ForgeGui(this);

    /** getInstance */
    public static Minecraft m_91087_() { return INSTANCE; }

    /** setScreen: inits the new screen for a 640x360 GUI; prints when a screen opens or closes. */
    public void m_91152_(Screen screen) {
        Screen old = f_91080_;
        f_91080_ = screen;
        if (screen != null) {
            Main.print("[screen] open " + screen.getClass().getSimpleName());
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        } else if (old != null) {
            Main.print("[screen] closed");
        }
    }
}
