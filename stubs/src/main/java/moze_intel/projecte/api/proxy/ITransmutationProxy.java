// Stand-in for ProjectE's moze_intel.projecte.api.proxy.ITransmutationProxy, written from this mod's calls.
package moze_intel.projecte.api.proxy;

import java.util.UUID;

import moze_intel.projecte.api.capabilities.IKnowledgeProvider;

public interface ITransmutationProxy {
    IKnowledgeProvider getKnowledgeProviderFor(UUID playerUUID);
}
