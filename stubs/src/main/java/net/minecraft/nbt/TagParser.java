// Stand-in for Minecraft 1.20.1's TagParser: reads SNBT.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class TagParser {
    private final String s;
    private int pos;

    private TagParser(String s) { this.s = s; }

    private boolean canRead() { return pos < s.length(); }
    private char peek() { return s.charAt(pos); }
    private void skipWhitespace() { while (canRead() && Character.isWhitespace(peek())) pos++; }

    /** parseTag: one compound and nothing after it. */
    public static CompoundTag m_129359_(String snbt) throws CommandSyntaxException {
        TagParser p = new TagParser(snbt);
        CompoundTag t = p.compound();
        p.skipWhitespace();
        if (p.canRead()) throw p.error("Unexpected trailing data");
        return t;
    }

    private CommandSyntaxException error(String msg) {
        return new CommandSyntaxException(msg + " at position " + pos + ": " + s);
    }

    private void expect(char c) throws CommandSyntaxException {
        skipWhitespace();
        if (!canRead() || peek() != c) throw error("Expected '" + c + "'");
        pos++;
    }

    private CompoundTag compound() throws CommandSyntaxException {
        expect('{');
        CompoundTag t = new CompoundTag();
        skipWhitespace();
        while (canRead() && peek() != '}') {
            String key = string();
            if (key.isEmpty()) throw error("Expected key");
            expect(':');
            t.m_128365_(key, value());
            skipWhitespace();
            if (!canRead() || peek() != ',') break;
            pos++;
            skipWhitespace();
        }
        expect('}');
        return t;
    }

    private Tag value() throws CommandSyntaxException {
        skipWhitespace();
        if (!canRead()) throw error("Expected value");
        char c = peek();
        if (c == '{') return compound();
        if (c == '[') return list();
        if (c == '"' || c == '\'') return new StringTag(string());
        String v = string();
        if (v.isEmpty()) throw error("Expected value");
        return scalar(v);
    }

    private String string() throws CommandSyntaxException {
        skipWhitespace();
        if (!canRead()) return "";
        char q = peek();
        if (q != '"' && q != '\'') {
            int start = pos;
            while (canRead() && (Character.isLetterOrDigit(peek()) || "._+-".indexOf(peek()) >= 0)) pos++;
            return s.substring(start, pos);
        }
        pos++;
        StringBuilder b = new StringBuilder();
        while (canRead()) {
            char c = s.charAt(pos++);
            // Any character may be escaped here; Minecraft accepts only an escaped backslash or an
            // escaped closing quote, and throws otherwise.
            if (c == '\\' && canRead()) b.append(s.charAt(pos++));
            else if (c == q) return b.toString();
            else b.append(c);
        }
        throw error("Unclosed quoted string");
    }

    private static Tag scalar(String v) {
        try {
            if (v.matches("[-+]?(?:0|[1-9][0-9]*)")) return new IntTag(Integer.parseInt(v));
            String num = v.substring(0, v.length() - 1);
            // Byte, short and long values with leading zeros are accepted here, so 01b gives a
            // byte where Minecraft keeps it as text; exponents need a lower-case e, while
            // Minecraft ignores case.
            boolean isNum = num.matches("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?");
            switch (Character.toLowerCase(v.charAt(v.length() - 1))) {
                case 'b': if (isNum) return new ByteTag(Byte.parseByte(num)); break;
                case 's': if (isNum) return new ShortTag(Short.parseShort(num)); break;
                case 'l': if (isNum) return new LongTag(Long.parseLong(num)); break;
                case 'f': if (isNum) return new FloatTag(Float.parseFloat(num)); break;
                case 'd': if (isNum) return new DoubleTag(Double.parseDouble(num)); break;
                default: break;
            }
            if (v.matches("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?")) return new DoubleTag(Double.parseDouble(v));
        } catch (NumberFormatException ignored) {
            // out of range: kept as text, as vanilla does
        }
        if (v.equalsIgnoreCase("true")) return new ByteTag((byte) 1);
        if (v.equalsIgnoreCase("false")) return new ByteTag((byte) 0);
        return new StringTag(v);
    }

    private Tag list() throws CommandSyntaxException {
        expect('[');
        // Minecraft also reads [B; and [L; arrays; this reads only [I;.
        boolean ints = s.startsWith("I;", pos);
        if (ints) pos += 2;
        List<Tag> items = new ArrayList<>();
        skipWhitespace();
        while (canRead() && peek() != ']') {
            items.add(value());
            skipWhitespace();
            if (!canRead() || peek() != ',') break;
            pos++;
        }
        expect(']');
        if (ints) {
            int[] a = new int[items.size()];
            for (int i = 0; i < a.length; i++) {
                if (!(items.get(i) instanceof IntTag t)) throw error("Can't insert non-int into int array");
                a[i] = t.getAsNumber().intValue();
            }
            return new IntArrayTag(a);
        }
        ListTag l = new ListTag();
        try {
            l.addAll(items);
        } catch (UnsupportedOperationException e) {
            throw error("Can't insert mixed types into a list");
        }
        return l;
    }
}
