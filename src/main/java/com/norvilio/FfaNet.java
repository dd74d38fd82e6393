/*
 * Sets up the mod's Forge SimpleChannel and its two message records. Server code builds a
 * JsonObject, tags it with a type string and sends it as ToClient. On the client, ToClient is
 * handed to FfaClient.onPacket. ToServer carries an action and an argument from the client to
 * FfaGame.onAction on the server's main thread. register must run before any send, so both sides
 * agree on the message ids.
 */
package com.norvilio;

import com.norvilio.client.FfaClient;
import com.google.gson.JsonObject;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** Siec FFA: kanal ffa:main (protokol "5"). */
public final class FfaNet {

    private static final String PROTOCOL = "5";

    /**
     * The same constant is used as the version and in both acceptance checks, so client and server
     * must carry exactly "5" to connect.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("ffa", "main"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    private FfaNet() {}

    public static void register() {
        // Ids 0 and 1 identify the records on the wire, and both sides must register them in the
        // same order.
        CHANNEL.registerMessage(0, ToClient.class, ToClient::encode, ToClient::decode, ToClient::handle);
        CHANNEL.registerMessage(1, ToServer.class, ToServer::encode, ToServer::decode, ToServer::handle);
    }

    /** Serwer -> klient: {@code type} = open/close/hud/payout/vanish, {@code json} = dane. */
    public record ToClient(String type, String json) {
        public void encode(FriendlyByteBuf buf) {
            // The maximum lengths here must match those in decode, or reading rejects valid data.
            buf.m_130072_(type, 32767);
            buf.m_130072_(json, 262144);
        }

        public static ToClient decode(FriendlyByteBuf buf) {
            return new ToClient(buf.m_130136_(32767), buf.m_130136_(262144));
        }

        public static void handle(ToClient msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            // enqueueWork moves the handling onto the main thread, and DistExecutor runs the
            // lambda only on the client dist.
            c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> FfaClient.onPacket(msg.type(), msg.json())));
            // Marked handled right away, because the real work runs later on the queue.
            c.setPacketHandled(true);
        }
    }

    /** Klient -> serwer: akcja gracza z ekranu FFA. */
    public record ToServer(String action, String arg) {
        public void encode(FriendlyByteBuf buf) {
            // Client strings are capped at 64 and 256 chars, much smaller than the
            // server-to-client limits.
            buf.m_130072_(action, 64);
            buf.m_130072_(arg, 256);
        }

        public static ToServer decode(FriendlyByteBuf buf) {
            return new ToServer(buf.m_130136_(64), buf.m_130136_(256));
        }

        public static void handle(ToServer msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            c.enqueueWork(() -> {
                ServerPlayer p = c.getSender();
                // A null sender causes the action to be dropped.
                if (p != null) FfaGame.onAction(p, msg.action(), msg.arg());
            });
            c.setPacketHandled(true);
        }
    }

    public static void send(ServerPlayer p, String type, JsonObject json) {
        // The JSON is turned into a string here, so the payload must fit the 262144 limit in
        // encode.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new ToClient(type, json.toString()));
    }

    public static void open(ServerPlayer p, String screen) {
        JsonObject o = new JsonObject();
        o.addProperty("screen", screen);
        send(p, "open", o);
    }

    public static void close(ServerPlayer p) {
        send(p, "close", new JsonObject());
    }

    /** {@code alive} < 0 i {@code border} < 0 -> HUD sie chowa. */
    public static void hud(ServerPlayer p, int alive, int border) {
        JsonObject o = new JsonObject();
        o.addProperty("alive", alive);
        o.addProperty("border", border);
        send(p, "hud", o);
    }

    /** HUD z licznikami druzyn czerwonej i niebieskiej. */
    public static void hud(ServerPlayer p, int alive, int border, int red, int blue) {
        JsonObject o = new JsonObject();
        o.addProperty("alive", alive);
        o.addProperty("border", border);
        o.addProperty("red", red);
        o.addProperty("blue", blue);
        send(p, "hud", o);
    }

    public static void hudFtw(ServerPlayer p, int redKills, int blueKills, int limit, int secondsLeft) {
        JsonObject o = new JsonObject();
        // alive 0 and border -1 keep the hide rule, which needs both values below zero, from
        // firing.
        o.addProperty("alive", 0);
        o.addProperty("border", -1);
        o.addProperty("rk", redKills);
        o.addProperty("bk", blueKills);
        o.addProperty("limit", limit);
        o.addProperty("time", secondsLeft);
        send(p, "hud", o);
    }

    public static void hudDuel(ServerPlayer p, String line1, String line2) {
        JsonObject o = new JsonObject();
        // Same non-hiding alive and border pair as hudFtw, with two free text lines.
        o.addProperty("alive", 0);
        o.addProperty("border", -1);
        o.addProperty("l1", line1);
        o.addProperty("l2", line2);
        send(p, "hud", o);
    }
    /** Ukrycie gracza u obserwujacych i u niego samego na podana liczbe tickow. */
    public static void vanish(ServerPlayer target, int ticks) {
        JsonObject o = new JsonObject();
        o.addProperty("id", target.m_19879_());
        o.addProperty("ticks", ticks);
        // TRACKING_ENTITY_AND_SELF delivers the packet to players tracking the target and to the
        // target.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> target),
                new ToClient("vanish", o.toString()));
    }

    public static void hudOff(MinecraftServer s) {
        // Sending -1 and -1 to each player returned by the server hides every HUD through the hide
        // rule.
        for (ServerPlayer p : s.m_6846_().m_11314_()) hud(p, -1, -1);
    }

    public static void payout(ServerPlayer p, String text) {
        JsonObject o = new JsonObject();
        // The text is sent as given, and the client decides how to show the payout.
        o.addProperty("text", text);
        send(p, "payout", o);
    }
}
