/*
 * Sets the tip's position by dragging a preview box inside a fixed 420x236 area centred on screen.
 * The stored TIP_X and TIP_Y ratios (0-4000) map onto the box's free travel within the area, so
 * 4000 puts the box flush against the right or bottom edge. boxX and boxY convert ratios to
 * pixels, and the drag handler converts back. A press on the box starts a drag, each drag event
 * writes clamped values into the config, release saves them, and Done returns to the parent
 * screen.
 */
package com.cyvalix.client.gui;

import com.cyvalix.config.HexConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * 提示条位置校准。
 *
 * <p>在预览区内拖拽提示框，松开后把坐标保存到客户端配置。</p>
 */
public class HexTipCalibrateScreen extends Screen {

    private final Screen parent;
    /**
     * Set by a press on the box and cleared only by a release.
     */
    private boolean dragging = false;
    /**
     * Grab point within the box. It is subtracted during drags so the box keeps its position
     * relative to the cursor.
     */
    private int dragOffX = 0, dragOffY = 0;

    public HexTipCalibrateScreen(Screen parent) {
        super(Component.m_237115_("cyvalix.config.v060.tipDragCanvas"));
        this.parent = parent;
    }

    /**
     * The area is fixed in pixels and ignores screen size. Its ratios therefore differ from
     * HexLayoutScreen's, which scales TIP_X by the whole f_96543_.
     */
    private static final int AREA_W = 420;
    private static final int AREA_H = 236;
    private static final int BOX_W = 132;
    private static final int BOX_H = 16;

    private int areaX() { return (this.f_96543_ - AREA_W) / 2; }
    /**
     * The area is raised 20 px above true centre.
     */
    private int areaY() { return (this.f_96544_ - AREA_H) / 2 - 20; }

    private int boxX() {
        // Travel is AREA_W - BOX_W = 288 px, so TIP_X = 2000 places the box 144 px into the area.
        return areaX() + (int) (HexConfig.TIP_X.get() * (AREA_W - BOX_W) / 4000.0);
    }

    private int boxY() {
        // Travel is 220 px, so TIP_Y = 34 gives 34 * 220 / 4000 = 1.87, truncated to 1.
        return areaY() + (int) (HexConfig.TIP_Y.get() * (AREA_H - BOX_H) / 4000.0);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The whole screen is darkened first, then the area, box and labels are drawn over it.
        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xCC000000);

        // 标题
        HexFonts.centered(g,
            net.minecraft.network.chat.Component.m_237115_("cyvalix.config.v060.tipDragCanvas").getString(),
            this.f_96543_ / 2, areaY() - 34, 0xFFFFFFFF, false);

        // 拖拽预览区
        g.m_280509_(areaX() - 1, areaY() - 1, areaX() + AREA_W + 1, areaY() + AREA_H + 1, 0xFF00E5FF);
        g.m_280509_(areaX(), areaY(), areaX() + AREA_W, areaY() + AREA_H, 0xAA101828);
        int bx = boxX();
        int by = boxY();
        g.m_280509_(bx, by, bx + BOX_W, by + BOX_H, 0xFF66CCFF);
        g.m_280056_(HexFonts.ui(),
            net.minecraft.network.chat.Component.m_237115_("cyvalix.tip.calibrate_hint").getString(),
            bx + 5, by + 3, 0xFF101820, false);

        // 坐标显示
        HexFonts.centered(g,
            net.minecraft.network.chat.Component.m_237115_("cyvalix.config.tip.v060.tipDragHint").getString()
                + "  (" + HexConfig.TIP_X.get() + ", " + HexConfig.TIP_Y.get() + ")",
            this.f_96543_ / 2, areaY() + AREA_H + 12, 0xFF8FA6C8, false);

        // 完成按钮
        g.m_280509_(this.f_96543_ / 2 - 60, this.f_96544_ - 46,
                   this.f_96543_ / 2 + 60, this.f_96544_ - 26, 0xFF00E5FF);
        // The label sits 5 px below the top of the 120x20 Done rectangle drawn just above, whose
        // bounds m_6375_ tests.
        HexFonts.centered(g,
            net.minecraft.network.chat.Component.m_237115_("gui.done").getString(),
            this.f_96543_ / 2, this.f_96544_ - 41, 0xFF101820, false);

        // Superclass drawing comes last and lands on top.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /**
     * Only button 0 is handled. The box is checked before Done, and all edges are inclusive.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            int bx = boxX(), by = boxY();
            if (mouseX >= bx && mouseX <= bx + BOX_W && mouseY >= by && mouseY <= by + BOX_H) {
                dragging = true;
                dragOffX = (int)(mouseX - bx); dragOffY = (int)(mouseY - by);
                return true;
            }
            // 完成按钮
            if (mouseX >= this.f_96543_ / 2 - 60 && mouseX <= this.f_96543_ / 2 + 60 &&
                mouseY >= this.f_96544_ - 46 && mouseY <= this.f_96544_ - 26) {
                close();
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (dragging) {
            double scaleX = (AREA_W - BOX_W) / 4000.0;
            double scaleY = (AREA_H - BOX_H) / 4000.0;
            // The check fails only if the box were as wide or as tall as the area, which would
            // make a divisor zero.
            if (scaleX > 0 && scaleY > 0) {
                // Inverse of boxX and boxY: scaleX is 0.072, so a box 144 px into the area gives
                // 144 / 0.072 = 2000. The clamp below keeps the box inside the area even when the
                // cursor leaves it.
                int nx = (int)((mouseX - dragOffX - areaX()) / scaleX);
                int ny = (int)((mouseY - dragOffY - areaY()) / scaleY);
                HexConfig.TIP_X.set(Math.max(0, Math.min(4000, nx)));
                HexConfig.TIP_Y.set(Math.max(0, Math.min(4000, ny)));
            }
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Saving happens once per drag here, not on each move, and a save failure is ignored.
        if (dragging) {
            dragging = false;
            try {
                HexConfig.CLIENT_SPEC.save();
            } catch (Exception ignored) {}
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override public boolean m_7043_() { return false; }
    @Override
    public void m_7379_() { close(); }

    /**
     * Reached from both the Done button and m_7379_; it does not save.
     */
    private void close() {
        if (parent != null) Minecraft.m_91087_().m_91152_(parent);
        else Minecraft.m_91087_().m_91152_(null);
    }
}
