// Stand-in for Minecraft 1.20.1's Font: 6 px a character, § codes take no room.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int lineHeight = 9;

    public int width(String s) { return s.replaceAll("\u00a7.", "").length() * 6; }

    /** plainSubstrByWidth */
    public String m_92834_(String s, int width) {
        int w = 0, i = 0;
        while (i < s.length()) {
            if (s.charAt(i) == '\u00a7' && i + 1 < s.length()) { i += 2; continue; }
            if ((w += 6) > width) break;
            i++;
        }
        return s.substring(0, i);
    }

    /** split: word-wrapped lines no wider than width. */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int width) {
        List<FormattedCharSequence> out = new ArrayList<>();
        String line = "";
        // Wraps only at single spaces: a word wider than width stays whole on its own line, where
        // Minecraft would break it.
        for (String word : text.getString().split(" ")) {
            String next = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && width(next) > width) {
                String done = line;
                out.add(() -> done);
                next = word;
            }
            line = next;
        }
        String last = line;
        out.add(() -> last);
        return out;
    }
}
