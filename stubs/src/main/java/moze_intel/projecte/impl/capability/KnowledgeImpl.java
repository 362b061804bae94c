// Stand-in for ProjectE's moze_intel.projecte.impl.capability.KnowledgeImpl, written from this mod's calls.
package moze_intel.projecte.impl.capability;

import java.math.BigInteger;

import moze_intel.projecte.api.capabilities.IKnowledgeProvider;
import net.minecraft.server.level.ServerPlayer;

public class KnowledgeImpl implements IKnowledgeProvider {
    private BigInteger emc = BigInteger.ZERO;
    private BigInteger clientEmc = BigInteger.ZERO;

    @Override
    public BigInteger getEmc() {
        return emc;
    }

    @Override
    public void setEmc(BigInteger emc) {
        this.emc = emc.signum() < 0 ? BigInteger.ZERO : emc;
    }

    @Override
    public void syncEmc(ServerPlayer player) {
        // Only copies the value into clientEmc, whereas ProjectE sends it to the player's client.
        clientEmc = emc;
    }

    public BigInteger getClientEmc() {
        return clientEmc;
    }
}
