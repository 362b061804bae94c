// Stand-in for ProjectE's moze_intel.projecte.impl.TransmutationProxyImpl, written from this mod's calls.
package moze_intel.projecte.impl;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import moze_intel.projecte.api.capabilities.IKnowledgeProvider;
import moze_intel.projecte.api.proxy.ITransmutationProxy;
import moze_intel.projecte.impl.capability.KnowledgeImpl;

public enum TransmutationProxyImpl implements ITransmutationProxy {
    INSTANCE;

    private final Map<UUID, KnowledgeImpl> knowledge = new ConcurrentHashMap<>();

    @Override
    public IKnowledgeProvider getKnowledgeProviderFor(UUID playerUUID) {
        // Providers live only in this map, created empty on a UUID's first request and never
        // saved.
        return knowledge.computeIfAbsent(playerUUID, id -> new KnowledgeImpl());
    }
}
