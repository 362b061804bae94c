/*
 * Keeps Cyvalix.SERVER pointing at the running server from its started event until its stopping
 * event.
 */
package com.cyvalix.event;

import com.cyvalix.Cyvalix;

import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class ServerLifecycleEvents {

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        Cyvalix.SERVER = event.getServer();
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // Clears the field only while it still holds the server that is stopping, so any other
        // stored server stays in place.
        if (Cyvalix.SERVER == event.getServer()) {
            Cyvalix.SERVER = null;
        }
    }
}
