// Stand-in for ProjectE's moze_intel.projecte.api.ProjectEAPI, written from this mod's calls.
package moze_intel.projecte.api;

import moze_intel.projecte.api.proxy.IEMCProxy;
import moze_intel.projecte.api.proxy.ITransmutationProxy;
import moze_intel.projecte.impl.EMCProxyImpl;
import moze_intel.projecte.impl.TransmutationProxyImpl;

public final class ProjectEAPI {
    private ProjectEAPI() {}

    public static IEMCProxy getEMCProxy() {
        return EMCProxyImpl.INSTANCE;
    }

    public static ITransmutationProxy getTransmutationProxy() {
        return TransmutationProxyImpl.INSTANCE;
    }
}
