// Stand-in for Minecraft 1.20.1 / Forge 47 (top.theillusivec4.curios.api.CuriosApi), written from this mod's calls.
package top.theillusivec4.curios.api;

public class CuriosApi {
}
