// Stand-in for Minecraft 1.20.1's net.minecraft.client.player.Input, written from this mod's calls.
package net.minecraft.client.player;

public class Input {
    public float f_108566_;
    public float f_108567_;
    public boolean up;
    public boolean down;
    public boolean left;
    public boolean right;

    /**
     * Impulses come from the flags here; the game reads key bindings.
     */
    public void m_214106_(boolean slowDown, float slowFactor) {
        f_108567_ = up == down ? 0f : up ? 1f : -1f;
        f_108566_ = left == right ? 0f : left ? 1f : -1f;
        if (slowDown) {
            f_108566_ *= slowFactor;
            f_108567_ *= slowFactor;
        }
    }
}
