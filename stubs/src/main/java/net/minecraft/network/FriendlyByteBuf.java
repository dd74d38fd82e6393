// Stand-in for Minecraft 1.20.1's FriendlyByteBuf: bytes with VarInt-prefixed UTF-8 strings.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class FriendlyByteBuf {
    private byte[] data = new byte[256];
    private int writer, reader;

    public void writeByte(int b) {
        if (writer == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writer++] = (byte) b;
    }

    public byte readByte() {
        if (reader >= writer) throw new IndexOutOfBoundsException("readerIndex(" + reader + ") + length(1) exceeds writerIndex(" + writer + ")");
        return data[reader++];
    }

    public void writeVarInt(int v) {
        while ((v & ~0x7F) != 0) {
            writeByte(v & 0x7F | 0x80);
            v >>>= 7;
        }
        writeByte(v);
    }

    public int readVarInt() {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = readByte();
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }

    /** writeUtf: at most max characters and max * 3 bytes. */
    public FriendlyByteBuf m_130072_(String s, int max) {
        // Length failures throw IllegalArgumentException here, where Minecraft throws Netty's
        // EncoderException, so code that catches that type won't see them.
        if (s.length() > max) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + max + ")");
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        if (b.length > max * 3) throw new IllegalArgumentException("String too big (was " + b.length + " bytes encoded, max " + max * 3 + ")");
        writeVarInt(b.length);
        for (byte x : b) writeByte(x);
        return this;
    }

    /** readUtf: fails past max * 4 bytes or max characters. */
    public String m_130136_(int max) {
        int len = readVarInt();
        // Failures here throw IllegalStateException, where Minecraft throws Netty's
        // DecoderException.
        if (len > max * 4) throw new IllegalStateException("The received string length is longer than maximum allowed (" + len + " > " + max * 4 + ")");
        if (len < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        if (len > writer - reader) throw new IndexOutOfBoundsException("Not enough bytes for a string of " + len);
        String s = new String(data, reader, len, StandardCharsets.UTF_8);
        reader += len;
        if (s.length() > max) throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + max + ")");
        return s;
    }
}
