// Stand-in for Minecraft 1.20.1 / Forge 47 (moze_intel.projecte.api.ProjectEAPI), written from this mod's calls.
package moze_intel.projecte.api;

public class ProjectEAPI {
}
