// Stand-in for Minecraft 1.20.1 / Forge 47 (com.refinedmods.refinedstorage.api.util.Action), written from this mod's calls.
package com.refinedmods.refinedstorage.api.util;

public enum Action {
    ;
}
