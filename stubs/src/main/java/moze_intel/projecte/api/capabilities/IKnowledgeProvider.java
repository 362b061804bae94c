// Stand-in for ProjectE's moze_intel.projecte.api.capabilities.IKnowledgeProvider, written from this mod's calls.
package moze_intel.projecte.api.capabilities;

import java.math.BigInteger;

import net.minecraft.server.level.ServerPlayer;

public interface IKnowledgeProvider {
    BigInteger getEmc();

    void setEmc(BigInteger emc);

    void syncEmc(ServerPlayer player);
}
