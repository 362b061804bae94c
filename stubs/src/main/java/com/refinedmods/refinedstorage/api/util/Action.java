// Stand-in for Refined Storage's com.refinedmods.refinedstorage.api.util.Action, written from this mod's calls.
package com.refinedmods.refinedstorage.api.util;

public enum Action {
    PERFORM,
    SIMULATE
}
