// Stand-in for Minecraft 1.20.1's AbstractWidget: a box with a label that can be clicked while active.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    protected final int x, y, width, height;
    private Component message;
    /** active */
    public boolean f_93623_ = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public Component getMessage() { return message; }
    /** setMessage */
    public void m_93666_(Component message) { this.message = message; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }

    /**
     * Checks only the box; Minecraft's also requires the widget to be active and visible.
     */
    public boolean isMouseOver(double mx, double my) { return mx >= x && my >= y && mx < x + width && my < y + height; }

    public void render(GuiGraphics g, int mx, int my, float partialTick) {
        g.record("button" + (f_93623_ ? "" : " (inactive)") + ": " + message.getString() + "  @" + x + "," + y + " " + width + "x" + height);
    }

    /** A left click presses only an active widget under the mouse. */
    public boolean mouseClicked(double mx, double my, int button) {
        // No visibility check and no click sound here, unlike Minecraft.
        if (!f_93623_ || button != 0 || !isMouseOver(mx, my)) return false;
        onClick(mx, my);
        return true;
    }

    public abstract void onClick(double mx, double my);
}
