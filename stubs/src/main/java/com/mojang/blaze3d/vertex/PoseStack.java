// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.vertex.PoseStack, written from this mod's calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<float[]> stack = new ArrayDeque<>();
    private float scaleX = 1f, scaleY = 1f;

    public void m_85836_() {
        stack.push(new float[]{scaleX, scaleY});
    }

    public void m_85849_() {
        float[] top = stack.pop();
        scaleX = top[0];
        scaleY = top[1];
    }

    /**
     * Tracks only x and y scale; z and full matrices are dropped.
     */
    public void m_85841_(float x, float y, float z) {
        scaleX *= x;
        scaleY *= y;
    }

    public float scaleX() { return scaleX; }

    public float scaleY() { return scaleY; }
}
