/*
 * Checks the string length limits of the ffa:main channel in both directions: action packets sent
 * by players through the host, and direct encoding and decoding of ToClient and ToServer.
 */
package com.norvilio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import net.minecraft.network.FriendlyByteBuf;

/** The ffa:main channel's string limits (job 22). */
class NetTest {
    @Test
    void actionPacketLimits() {
        Host.start();
        Host.configured();
        // A 64-character action fits and 65 does not. A ready argument of 256 characters fits and
        // 257 does not.
        String a = "a".repeat(64);
        String out = Host.run("send Bob " + a + " x", "send Bob " + a + "b x",
                "send Bob ready " + "y".repeat(256), "send Bob ready " + "y".repeat(257));
        // Splitting gives one more piece than there are matches, so 3 means exactly two errors,
        // one for each oversized string.
        assertEquals(3, out.split("\\[error\\]").length, out);
        assertEquals(2, out.split("String too big \\(was 65 characters, max 64\\)").length, out);
        assertEquals(2, out.split("String too big \\(was 257 characters, max 256\\)").length, out);
    }

    @Test
    void clientPacketLimits() {
        // 32767 and 262144 are the largest lengths that encode and decode back to an equal object;
        // one more in either field throws IllegalArgumentException.
        FfaNet.ToClient big = new FfaNet.ToClient("t".repeat(32767), "j".repeat(262144));
        FriendlyByteBuf buf = new FriendlyByteBuf();
        big.encode(buf);
        assertEquals(big, FfaNet.ToClient.decode(buf));
        assertThrows(IllegalArgumentException.class,
                () -> new FfaNet.ToClient("t".repeat(32768), "").encode(new FriendlyByteBuf()));
        assertThrows(IllegalArgumentException.class,
                () -> new FfaNet.ToClient("", "j".repeat(262145)).encode(new FriendlyByteBuf()));
        // the server reads with the same limits as the client writes
        FriendlyByteBuf raw = new FriendlyByteBuf();
        raw.m_130072_("a".repeat(65), 100);
        raw.m_130072_("", 256);
        // The first string is 65 characters, over the 64 the server reads, so decode throws
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> FfaNet.ToServer.decode(raw));
    }
}
