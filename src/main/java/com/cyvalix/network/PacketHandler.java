/*
 * Builds one Forge SimpleChannel and binds every message type from Packets to it, each with its
 * own encoder, decoder, handler and fixed direction. The numeric discriminator each type travels
 * under comes purely from its position in register(), so the call order is part of the wire format
 * shared by client and server. VERSION is sent during the connection handshake, and both
 * acceptance predicates compare the peer's value against it exactly. The C2S types go from client
 * to server, while the S2C types go from server to client.
 */
package com.cyvalix.network;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class PacketHandler {
    /**
     * Compared by exact string equality, so any change, even to another number, makes old clients
     * and servers refuse each other rather than mis-decode messages.
     */
    public static final String VERSION = "25";
    /**
     * The channel is named hexworkshop:main. The first lambda supplies the version sent to the
     * peer, the second decides which server versions a client accepts, and the third decides which
     * client versions a server accepts; both accept only VERSION itself.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        new ResourceLocation("hexworkshop", "main"),
        () -> VERSION,
        v -> VERSION.equals(v),
        v -> VERSION.equals(v)
    );

    /**
     * Must run on both sides before any traffic starts, since the channel can only decode
     * discriminators that have been registered on it.
     */
    public static void register() {
        // Post-increment gives 0 to the first registration and 22 to the last of the 23 below.
        // Inserting, removing or reordering a line shifts the id of every later message.
        int id = 0;

        // Each call pairs a class with encode, which writes its fields to the buffer, decode,
        // which rebuilds the object from the buffer, and handle, which runs on receipt. The
        // Optional direction restricts which way the message may travel.
        CHANNEL.registerMessage(id++, Packets.C2SRequestDraw.class,
            Packets.C2SRequestDraw::encode, Packets.C2SRequestDraw::decode, Packets.C2SRequestDraw::handle,
            java.util.Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(id++, Packets.C2SRequestSync.class,
            Packets.C2SRequestSync::encode, Packets.C2SRequestSync::decode, Packets.C2SRequestSync::handle,
            java.util.Optional.of(NetworkDirection.PLAY_TO_SERVER));

        // This is the first client-bound entry, with id 2. It is registered on the server too,
        // where its encoder is used to send it.
        CHANNEL.registerMessage(id++, Packets.S2COpenRoll.class,
            Packets.S2COpenRoll::encode, Packets.S2COpenRoll::decode, Packets.S2COpenRoll::handle,
            java.util.Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        CHANNEL.registerMessage(id++, Packets.C2SChooseRoll.class,
            Packets.C2SChooseRoll::encode, Packets.C2SChooseRoll::decode, Packets.C2SChooseRoll::handle,
            java.util.Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(id++, Packets.C2SReroll.class,
            Packets.C2SReroll::encode, Packets.C2SReroll::decode, Packets.C2SReroll::handle,
            java.util.Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(id++, Packets.C2SCancelRoll.class,
            Packets.C2SCancelRoll::encode, Packets.C2SCancelRoll::decode, Packets.C2SCancelRoll::handle,
            java.util.Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(id++, Packets.S2CSyncData.class,
            Packets.S2CSyncData::encode, Packets.S2CSyncData::decode, Packets.S2CSyncData::handle,
            java.util.Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        CHANNEL.registerMessage(id++, Packets.C2SBuyForge.class,
            Packets.C2SBuyForge::encode, Packets.C2SBuyForge::decode, Packets.C2SBuyForge::handle,
            java.util.Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(id++, Packets.C2SRandomForge.class,
            Packets.C2SRandomForge::encode, Packets.C2SRandomForge::decode, Packets.C2SRandomForge::handle,
            java.util.Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(id++, Packets.C2SBuyEnemyHex.class,
            Packets.C2SBuyEnemyHex::encode, Packets.C2SBuyEnemyHex::decode, Packets.C2SBuyEnemyHex::handle,
            java.util.Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(id++, Packets.C2SBuyEnemyForge.class,
            Packets.C2SBuyEnemyForge::encode, Packets.C2SBuyEnemyForge::decode, Packets.C2SBuyEnemyForge::handle,
            java.util.Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(id++, Packets.C2SBuyEquip.class,
            Packets.C2SBuyEquip::encode, Packets.C2SBuyEquip::decode, Packets.C2SBuyEquip::handle,
            java.util.Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(id++, Packets.C2SSellEquip.class,
            Packets.C2SSellEquip::encode, Packets.C2SSellEquip::decode, Packets.C2SSellEquip::handle,
            java.util.Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(id++, Packets.C2SExchangeCoin.class,
            Packets.C2SExchangeCoin::encode, Packets.C2SExchangeCoin::decode, Packets.C2SExchangeCoin::handle,
            java.util.Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(id++, Packets.C2SSetGameRule.class,
            Packets.C2SSetGameRule::encode, Packets.C2SSetGameRule::decode, Packets.C2SSetGameRule::handle,
            java.util.Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(id++, Packets.S2CSyncWorldHexes.class,
            Packets.S2CSyncWorldHexes::encode, Packets.S2CSyncWorldHexes::decode, Packets.S2CSyncWorldHexes::handle,
            java.util.Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        CHANNEL.registerMessage(id++, Packets.C2SRequestWorldDraw.class,
            Packets.C2SRequestWorldDraw::encode, Packets.C2SRequestWorldDraw::decode, Packets.C2SRequestWorldDraw::handle,
            java.util.Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(id++, Packets.S2CWorldDrawOptions.class,
            Packets.S2CWorldDrawOptions::encode, Packets.S2CWorldDrawOptions::decode, Packets.S2CWorldDrawOptions::handle,
            java.util.Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        CHANNEL.registerMessage(id++, Packets.C2SConfirmWorldHex.class,
            Packets.C2SConfirmWorldHex::encode, Packets.C2SConfirmWorldHex::decode, Packets.C2SConfirmWorldHex::handle,
            java.util.Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(id++, Packets.C2SCancelWorldHex.class,
            Packets.C2SCancelWorldHex::encode, Packets.C2SCancelWorldHex::decode, Packets.C2SCancelWorldHex::handle,
            java.util.Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(id++, Packets.S2CDataRefresh.class,
            Packets.S2CDataRefresh::encode, Packets.S2CDataRefresh::decode, Packets.S2CDataRefresh::handle,
            java.util.Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        CHANNEL.registerMessage(id++, Packets.S2CSyncRegistry.class,
            Packets.S2CSyncRegistry::encode, Packets.S2CSyncRegistry::decode, Packets.S2CSyncRegistry::handle,
            java.util.Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        // This is the last entry, with id 22. New message types appended after it leave every
        // existing id unchanged.
        CHANNEL.registerMessage(id++, Packets.S2CTipMessage.class,
            Packets.S2CTipMessage::encode, Packets.S2CTipMessage::decode, Packets.S2CTipMessage::handle,
            java.util.Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }
}
