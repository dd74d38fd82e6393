// Stand-in for Forge 47's SimpleChannel: messages are encoded to bytes, decoded and handled in-process.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Unlike Forge, no bytes cross a connection: each message is encoded, then decoded and handled at
 * once on the calling thread, so the handler has already run when send or sendToServer returns.
 */
public class SimpleChannel {
    private record Codec<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Codec<?>> byType = new HashMap<>();
    private final Map<Integer, Codec<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public ResourceLocation getName() { return name; }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        if (byIndex.containsKey(index)) throw new IllegalArgumentException("Discriminator " + index + " used twice on " + name);
        Codec<M> c = new Codec<>(index, encoder, decoder, handler);
        byType.put(type, c);
        byIndex.put(index, c);
    }

    public boolean handles(Class<?> type) { return byType.containsKey(type); }

    /** Server to client: encoded for every recipient; only this machine's local player has a client here. */
    public <M> void send(PacketDistributor.PacketTarget target, M msg) {
        UUID local = localPlayerId();
        for (ServerPlayer p : target.players()) {
            FriendlyByteBuf buf = encode(msg);
            if (p.m_20148_().equals(local)) receive(buf, null);
        }
    }

    /** Client to server, sent by the local player. */
    public <M> void sendToServer(M msg) {
        UUID local = localPlayerId();
        // Forge sends through the client's own connection, but here the sender is the local
        // player's ServerPlayer looked up on the running server, and with no local player nothing
        // is sent.
        ServerPlayer sender = local == null ? null : ServerLifecycleHooks.getCurrentServer().m_6846_().m_11259_(local);
        if (sender != null) sendToServerAs(sender, msg);
    }

    /** Host side: the message as the client of the given player sends it. */
    public <M> void sendToServerAs(ServerPlayer sender, M msg) { receive(encode(msg), sender); }

    private static UUID localPlayerId() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91074_ == null ? null : mc.f_91074_.m_20148_();
    }

    @SuppressWarnings("unchecked")
    private <M> FriendlyByteBuf encode(M msg) {
        Codec<M> c = (Codec<M>) byType.get(msg.getClass());
        if (c == null) throw new IllegalArgumentException("Unregistered message " + msg.getClass().getName() + " on " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.writeByte(c.index());
        c.encoder().accept(msg, buf);
        return buf;
    }

    @SuppressWarnings("unchecked")
    private <M> void receive(FriendlyByteBuf buf, ServerPlayer sender) {
        Codec<M> c = (Codec<M>) byIndex.get((int) buf.readByte());
        M msg = c.decoder().apply(buf);
        NetworkEvent.Context ctx = new NetworkEvent.Context(sender);
        c.handler().accept(msg, () -> ctx);
    }
}
