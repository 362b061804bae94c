// Stand-in for Minecraft 1.20.1's net.minecraft.client.MouseHandler, written from this mod's calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import org.lwjgl.glfw.GLFW;

/**
 * Movement, presses, releases and scrolls arrive through direct calls to moveTo, press, release
 * and scroll, not from GLFW callbacks. A press or release is sent to the screen without Forge's
 * ScreenEvent mouse events, which Minecraft fires around it.
 */
public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private int activeButton = -1;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public double m_91589_() { return xpos; }

    public double m_91594_() { return ypos; }

    private double guiX(double x) {
        Window w = minecraft.m_91268_();
        return x * w.m_85445_() / w.m_85441_();
    }

    private double guiY(double y) {
        Window w = minecraft.m_91268_();
        return y * w.m_85446_() / w.m_85442_();
    }

    public void moveTo(double x, double y) {
        double dx = guiX(x) - guiX(xpos);
        double dy = guiY(y) - guiY(ypos);
        xpos = x;
        ypos = y;
        Screen screen = minecraft.f_91080_;
        if (screen == null) return;
        screen.m_94757_(guiX(x), guiY(y));
        if (activeButton != -1) screen.m_7979_(guiX(x), guiY(y), activeButton, dx, dy);
    }

    public void press(int button) {
        if (MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, GLFW.GLFW_PRESS, 0))) return;
        activeButton = button;
        Screen screen = minecraft.f_91080_;
        if (screen != null) screen.m_6375_(guiX(xpos), guiY(ypos), button);
    }

    public void release(int button) {
        if (MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, GLFW.GLFW_RELEASE, 0))) return;
        if (activeButton == button) activeButton = -1;
        Screen screen = minecraft.f_91080_;
        if (screen != null) screen.m_6348_(guiX(xpos), guiY(ypos), button);
    }

    /**
     * The delta reaches the screen unscaled, while Minecraft first multiplies it by the scroll
     * sensitivity option.
     */
    public void scroll(double delta) {
        Screen screen = minecraft.f_91080_;
        if (screen != null) screen.m_6050_(guiX(xpos), guiY(ypos), delta);
    }
}
