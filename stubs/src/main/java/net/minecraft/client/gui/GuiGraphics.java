// Stand-in for Minecraft 1.20.1's GuiGraphics: records what is drawn (text, items, buttons, tooltips).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final List<String> drawn = new ArrayList<>();

    /** What was drawn, in order, one line each. */
    public List<String> drawn() { return drawn; }

    public void record(String line) { drawn.add(line); }

    private void text(String s, int x, int y, int colour) { drawn.add("text: " + s + "  @" + x + "," + y + String.format(" #%06x", colour & 0xFFFFFF)); }

    /** drawCenteredString: x is the centre. */
    public void m_280137_(Font font, String s, int x, int y, int colour) { text(s, x - font.width(s) / 2, y, colour); }
    /** drawString */
    public int m_280488_(Font font, String s, int x, int y, int colour) {
        text(s, x, y, colour);
        return x + font.width(s);
    }
    /** fill: nothing to record. */
    public void m_280509_(int x1, int y1, int x2, int y2, int colour) {}
    /** renderOutline: nothing to record. */
    public void m_280637_(int x, int y, int w, int h, int colour) {}
    /** renderItem */
    public void m_280480_(ItemStack stack, int x, int y) {
        drawn.add("item: " + stack.getItem() + (stack.m_41783_() == null ? "" : stack.m_41783_().toString()) + "  @" + x + "," + y);
    }
    /** renderTooltip */
    public void m_280245_(Font font, List<FormattedCharSequence> lines, int x, int y) {
        List<String> t = new ArrayList<>();
        for (FormattedCharSequence l : lines) t.add(l.text());
        drawn.add("tooltip: " + String.join(" | ", t) + "  @" + x + "," + y);
    }
}
