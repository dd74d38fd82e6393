// Stand-in for Minecraft 1.20.1's Screen: a title, its widgets, init and render.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    private final Component title;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    protected Minecraft minecraft;
    /** width, height */
    protected int f_96543_, f_96544_;
    /** font */
    protected Font f_96547_;

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }
    public List<AbstractWidget> children() { return widgets; }

    /** Sets the size and builds the widgets. */
    public final void init(Minecraft mc, int width, int height) {
        minecraft = mc;
        f_96547_ = mc.f_91062_;
        f_96543_ = width;
        f_96544_ = height;
        m_232761_();
    }

    /** init */
    protected void m_7856_() {}

    /** rebuildWidgets */
    protected void m_232761_() {
        widgets.clear();
        m_7856_();
    }

    /** addRenderableWidget */
    protected <T extends AbstractWidget> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    /** render: draws the widgets. */
    public void m_88315_(GuiGraphics g, int mx, int my, float partialTick) {
        for (AbstractWidget w : widgets) w.render(g, mx, my, partialTick);
    }

    /** renderBackground: nothing to record. */
    public void m_280273_(GuiGraphics g) {}

    /** isPauseScreen */
    public boolean m_7043_() { return true; }

    /** The first widget that takes the click. */
    public boolean mouseClicked(double mx, double my, int button) {
        for (AbstractWidget w : new ArrayList<>(widgets)) if (w.mouseClicked(mx, my, button)) return true;
        return false;
    }
}
