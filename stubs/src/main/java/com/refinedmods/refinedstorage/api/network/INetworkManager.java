// Stand-in for Minecraft 1.20.1 / Forge 47 (com.refinedmods.refinedstorage.api.network.INetworkManager), written from this mod's calls.
package com.refinedmods.refinedstorage.api.network;

public class INetworkManager {
}
