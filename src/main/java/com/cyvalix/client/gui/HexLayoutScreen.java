/*
 * Lets the user reposition three on-screen elements (tip, hp, tab) on a full-screen canvas,
 * storing each position in HexConfig as a 0-4000 ratio of the screen. elemX and elemY read the
 * stored value, substitute a default when it is 0 or less, and turn the tab's block-relative
 * offset into an absolute ratio; setElemXY does the reverse and clamps to 0-4000. The drawing and
 * click code both rebuild the same box and button rectangles from these methods, so the two must
 * change together. A press on the selected box starts a drag, and each drag event rewrites the
 * config. The values are saved on release, on each arrow-key press and on reset.
 */
package com.cyvalix.client.gui;

import com.cyvalix.config.HexConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * 统一布局编辑器：
 *  - 支持方向键微调（Shift=x10步长）
 *  - 编辑器顶部列出所有可编辑元素，点选切换当前元素
 *  - 重置按钮：将所有元素 X/Y 恢复到默认
 */
public class HexLayoutScreen extends Screen {

    /**
     * Translation keys in index order 0=tip, 1=hp, 2=tab. The same index picks the config fields
     * and the box size everywhere else, and the button row is laid out from this array's length.
     */
    private static final String[] ELEM_KEYS = {
        "cyvalix.config.v070.layoutElemTip",
        "cyvalix.config.v070.layoutElemHp",
        "cyvalix.config.v070.layoutElemTab"
    };
    /**
     * The screen restored by close(), whether reached from the Done button or from m_7379_.
     */
    private final Screen parent;

    // 0=tip, 1=hp, 2=tab
    private int current = 0;
    /**
     * True from a press inside the selected box until the release. While it is set, drag events
     * move the box and the box is drawn translucent.
     */
    private boolean dragging = false;
    /**
     * Pixel offset from the box's top-left corner to the grab point, so the box does not jump
     * under the cursor when a drag starts.
     */
    private int dragOffX = 0, dragOffY = 0;

    public HexLayoutScreen(Screen parent) {
        super(Component.m_237115_("cyvalix.config.v070.layoutTitle"));
        this.parent = parent;
    }

    /**
     * Preview box sizes in pixels, fixed regardless of screen size: tip 200x16, hp 102x42, tab
     * 62x26.
     */
    private int boxW(int idx) {
        return idx == 0 ? 200 : idx == 1 ? 102 : 62;
    }
    /**
     * Used both to draw each box and to clamp it on screen, so drawing and hit testing place the
     * box identically.
     */
    private int boxH(int idx) {
        return idx == 0 ? 16  : idx == 1 ? 42  : 26;
    }

    // 计算元素位置（0-4000 比例坐标，未设置时取默认值）
    private int elemX(int idx) {
        // A stored value of 0 means unset, so a default is used. For hp the default X centres a
        // 182-px span: with f_96543_ = 400, (200 - 91) * 10 gives 1090.
        int v = idx==0 ? HexConfig.TIP_X.get() : idx==1 ? HexConfig.HP_X.get() : HexConfig.TAB_X.get();
        // Tab is stored as an offset from a 176x166 block centred on screen and is converted back
        // to an absolute 0-4000 value here, without rounding to whole pixels on the way. With
        // f_96543_ = 400 and v = 0, guiLeft is 112, the default offset is 124, the sum is 236 px
        // and the result is 2360.
        if (idx == 2) {
            int guiLeft = (this.f_96543_ - 176) / 2;
            double tabX = v > 0 ? v : 124 * 4000.0 / this.f_96543_;
            return (int)Math.round(guiLeft * 4000.0 / this.f_96543_ + tabX);
        }
        return v > 0 ? v : (idx == 0 ? 8 : (int)((this.f_96543_/2 - 91) * 4000.0 / this.f_96543_));
    }
    private int elemY(int idx) {
        // Defaults are 34 for tip, and for hp a point 67 px above the bottom, so f_96544_ = 300
        // gives 233 * 4000 / 300 = 3106 after truncation.
        int v = idx==0 ? HexConfig.TIP_Y.get() : idx==1 ? HexConfig.HP_Y.get() : HexConfig.TAB_Y.get();
        if (idx == 2) {
            // Mirrors the tab X path vertically, with a default offset 28 px above the block. With
            // f_96544_ = 300, guiTop is 67, so 893.33 - 373.33 rounds to 520.
            int guiTop = (this.f_96544_ - 166) / 2;
            double tabY = v > 0 ? v : -28 * 4000.0 / this.f_96544_;
            return (int)Math.round(guiTop * 4000.0 / this.f_96544_ + tabY);
        }
        return v > 0 ? v : (idx == 0 ? 34 : (int)((this.f_96544_ - 67) * 4000.0 / this.f_96544_));
    }

    /**
     * Does not call CLIENT_SPEC.save(); the arrow-key and release handlers do that after calling
     * here.
     */
    private void setElemXY(int idx, int x, int y) {
        // 写入 config（0-4000 比例坐标）；tab 存为相对容器左上角的偏移
        if (idx == 0) { HexConfig.TIP_X.set(clamp(x)); HexConfig.TIP_Y.set(clamp(y)); }
        else if (idx == 1) { HexConfig.HP_X.set(clamp(x)); HexConfig.HP_Y.set(clamp(y)); }
        else {
            int guiLeft = (this.f_96543_ - 176) / 2;
            int guiTop  = (this.f_96544_ - 166) / 2;
            // This is the inverse of elemX for the tab: the block origin as a ratio is subtracted,
            // so an arrow key's step reaches the stored offset whole. With f_96543_ = 400, 2360
            // gives 2360 - 1120 = 1240. An offset left of or above the block clamps to 0, which
            // reads back as the default.
            HexConfig.TAB_X.set(clamp((int)Math.round(x - guiLeft * 4000.0 / this.f_96543_)));
            // With f_96544_ = 300, the default y of 520 gives 520 - 893 = -373, which clamps to 0,
            // the value that reads back as the default offset.
            HexConfig.TAB_Y.set(clamp((int)Math.round(y - guiTop * 4000.0 / this.f_96544_)));
        }
    }

    /**
     * Keeps every stored coordinate within the 0-4000 ratio range.
     */
    private static int clamp(int v) { return Math.max(0, Math.min(4000, v)); }

    /**
     * Tip gets its default numbers written explicitly, while hp and tab get 0, which elemX and
     * elemY read as their defaults. The result is saved at once.
     */
    private void resetAll() {
        HexConfig.TIP_X.set(8);  HexConfig.TIP_Y.set(34);
        HexConfig.HP_X.set(0);   HexConfig.HP_Y.set(0);
        HexConfig.TAB_X.set(0);  HexConfig.TAB_Y.set(0);
        // A failing save() is swallowed, and the values set above stay in place.
        try { HexConfig.CLIENT_SPEC.save(); } catch (Exception ignored) {}
    }

    // ---- 渲染 ----
    private int boxScreenX(int idx) { return (int)(elemX(idx) * this.f_96543_ / 4000.0); }
    /**
     * Converts ratios back to pixels by truncation, so 2360 on a 400-wide f_96543_ gives 236. The
     * result is not clamped here; callers clamp it to keep the box on screen.
     */
    private int boxScreenY(int idx) { return (int)(elemY(idx) * this.f_96544_ / 4000.0); }

    /**
     * Draws, in order, the title strip, the element buttons, the three boxes, the hint line and
     * the Done and Reset buttons. The button and box rectangles here must match the ones m_6375_
     * tests.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // 顶部工具条
        String title = net.minecraft.network.chat.Component.m_237115_("cyvalix.config.v070.layoutTitle").getString();
        g.m_280509_(4, 4, 4 + HexFonts.ui().m_92895_(title) + 8, 16, 0xAA101820);
        g.m_280056_(HexFonts.ui(), title, 8, 6, 0xFF00E5FF, false);

        // 元素切换按钮
        int btnY = 6;
        // Buttons are placed right to left starting 12 px from the right edge. Each is its text
        // width + 20 wide, with 6 px between buttons, so the last key in ELEM_KEYS ends up
        // rightmost.
        int acc = this.f_96543_ - 12;
        for (int i = ELEM_KEYS.length - 1; i >= 0; i--) {
            String t = net.minecraft.network.chat.Component.m_237115_(ELEM_KEYS[i]).getString();
            int bw = HexFonts.ui().m_92895_(t) + 20;
            int bx = acc - bw;
            int col = (i == current) ? 0xFF00E5FF : 0xAA2A4A6A;
            g.m_280509_(bx, btnY, bx + bw, btnY + 18, col);
            HexFonts.centered(g, t, bx + bw/2, btnY + 5, 0xFF101820, false);
            acc = bx - 6;
        }

        // 渲染元素框
        for (int i = 0; i < 3; i++) {
            // The box is clamped to stay fully visible even when the stored ratio would push it
            // past an edge. The stored value itself is left unchanged.
            int bx = Math.max(0, Math.min(this.f_96543_ - boxW(i), boxScreenX(i)));
            int by = Math.max(0, Math.min(this.f_96544_ - boxH(i), boxScreenY(i)));
            if (i == current) {
                // While dragging, the outline and fill drop to alpha 0x40, so whatever lies
                // beneath stays visible.
                boolean moving = dragging && i == current;
                g.m_280509_(bx - 1, by - 1, bx + boxW(i) + 1, by + boxH(i) + 1, moving ? 0x40FFFFFF : 0xFFFFFFFF);
                g.m_280509_(bx, by, bx + boxW(i), by + boxH(i), moving ? 0x4066CCFF : 0xFF66CCFF);
                // 显示坐标
                int ex = current==0 ? HexConfig.TIP_X.get() : current==1 ? HexConfig.HP_X.get() : HexConfig.TAB_X.get();
                int ey = current==0 ? HexConfig.TIP_Y.get() : current==1 ? HexConfig.HP_Y.get() : HexConfig.TAB_Y.get();
                String xy = "(" + ex + ", " + ey + ")";
                g.m_280056_(HexFonts.ui(), xy, bx + boxW(i) - HexFonts.ui().m_92895_(xy) - 2, by + 2, 0xFFFFFFFF, false);
            } else {
                // Unselected boxes get a single fill and no outline. Only the selected one reacts
                // to a press.
                g.m_280509_(bx, by, bx + boxW(i), by + boxH(i), 0x66556688);
            }
            String lab = net.minecraft.network.chat.Component.m_237115_(ELEM_KEYS[i]).getString();
            g.m_280056_(HexFonts.ui(), lab, bx + 4, by + 3, 0xFF101820, false);
        }

        // 底部提示
        String cur = net.minecraft.network.chat.Component.m_237115_(ELEM_KEYS[current]).getString();
        int cx = current==0 ? HexConfig.TIP_X.get() : current==1 ? HexConfig.HP_X.get() : HexConfig.TAB_X.get();
        int cy = current==0 ? HexConfig.TIP_Y.get() : current==1 ? HexConfig.HP_Y.get() : HexConfig.TAB_Y.get();
        String hint = net.minecraft.network.chat.Component.m_237115_("cyvalix.config.v070.layoutHint").getString()
            + "  " + cur + " (" + cx + ", " + cy + ")";
        g.m_280509_(4, this.f_96544_ - 16, 4 + HexFonts.ui().m_92895_(hint) + 8, this.f_96544_ - 2, 0xAA101820);
        g.m_280056_(HexFonts.ui(), hint, 8, this.f_96544_ - 13, 0xFF8FA6C8, false);

        // 完成 + 重置
        String done = net.minecraft.network.chat.Component.m_237115_("gui.done").getString();
        int dw = HexFonts.ui().m_92895_(done) + 24;
        // Done sits 6 px from the right and bottom edges, with a width of its text width + 24.
        g.m_280509_(this.f_96543_ - dw - 6, this.f_96544_ - 24, this.f_96543_ - 6, this.f_96544_ - 6, 0xFF00E5FF);
        HexFonts.centered(g, done, this.f_96543_ - (dw/2) - 6, this.f_96544_ - 19, 0xFF101820, false);
        String rst = net.minecraft.network.chat.Component.m_237115_("cyvalix.config.v070.layoutReset").getString();
        int rw = HexFonts.ui().m_92895_(rst) + 24;
        // Reset spans from f_96543_ - dw - rw - 16 to f_96543_ - dw - 10, the same bounds m_6375_
        // tests.
        g.m_280509_(this.f_96543_ - dw - rw - 16, this.f_96544_ - 24, this.f_96543_ - dw - 6 - 4, this.f_96544_ - 6, 0xFF8A6AFF);
        HexFonts.centered(g, rst, (this.f_96543_ - dw) - rw/2 - 11, this.f_96544_ - 19, 0xFF101820, false);

        // The superclass draws after everything above, so anything it renders lands on top.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /**
     * Handles only button 0 and checks areas in a fixed order: element buttons, then the selected
     * box, then Done, then Reset. Where areas overlap, the earlier one wins, and anything else
     * falls through to the superclass.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // 元素切换按钮
            int btnY = 6;
            int acc = this.f_96543_ - 12;
            for (int i = ELEM_KEYS.length - 1; i >= 0; i--) {
                String t = net.minecraft.network.chat.Component.m_237115_(ELEM_KEYS[i]).getString();
                int bw = HexFonts.ui().m_92895_(t) + 20;
                int bx = acc - bw;
                if (mouseX >= bx && mouseX <= bx + bw && mouseY >= btnY && mouseY <= btnY + 18) {
                    // Choosing an element also clears dragging, so later drag events cannot move
                    // the newly chosen element with the old grab offset.
                    current = i; dragging = false; return true;
                }
                acc = bx - 6;
            }
            // 元素拖拽
            int bx = Math.max(0, Math.min(this.f_96543_ - boxW(current), boxScreenX(current)));
            int by = Math.max(0, Math.min(this.f_96544_ - boxH(current), boxScreenY(current)));
            // Uses the same clamped rectangle as drawing, so a press hits the box where it
            // appears, even if the stored ratio lies off screen.
            if (mouseX >= bx && mouseX <= bx + boxW(current) && mouseY >= by && mouseY <= by + boxH(current)) {
                dragging = true;
                // Truncated to whole pixels; the drag handler subtracts these to get the box's new
                // top-left corner.
                dragOffX = (int)(mouseX - bx); dragOffY = (int)(mouseY - by);
                return true;
            }
            // 完成
            String done = net.minecraft.network.chat.Component.m_237115_("gui.done").getString();
            int dw = HexFonts.ui().m_92895_(done) + 24;
            if (mouseX >= this.f_96543_ - dw - 6 && mouseX <= this.f_96543_ - 6 &&
                mouseY >= this.f_96544_ - 24 && mouseY <= this.f_96544_ - 6) {
                close(); return true;
            }
            // 重置
            String rst = net.minecraft.network.chat.Component.m_237115_("cyvalix.config.v070.layoutReset").getString();
            int rw = HexFonts.ui().m_92895_(rst) + 24;
            if (mouseX >= this.f_96543_ - dw - rw - 16 && mouseX <= this.f_96543_ - dw - 10 &&
                mouseY >= this.f_96544_ - 24 && mouseY <= this.f_96544_ - 6) {
                // Reset saves immediately, without waiting for a release.
                resetAll(); return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * While dragging, converts the cursor minus the grab offset into a ratio and writes it through
     * setElemXY on every event, without saving. With f_96543_ = 400, sx is 0.1, so mouseX 250 with
     * dragOffX 14 gives 236 / 0.1 = 2360.
     */
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (dragging) {
            double sx = this.f_96543_ / 4000.0;
            double sy = this.f_96544_ / 4000.0;
            // A zero size skips the write, which would otherwise divide by zero, yet the event
            // still counts as handled.
            if (sx > 0 && sy > 0) {
                int nx = (int)((mouseX - dragOffX) / sx);
                int ny = (int)((mouseY - dragOffY) / sy);
                setElemXY(current, nx, ny);
            }
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Arrow keys nudge the selected element by 1 ratio unit, or by 10 with Shift, out of 4000.
     * Starting from elemX and elemY means the first nudge of an unset element writes its default
     * plus the step. Each press saves immediately.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // 方向键微调
        if (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_RIGHT || keyCode == GLFW.GLFW_KEY_UP || keyCode == GLFW.GLFW_KEY_DOWN) {
            int step = (modifiers & GLFW.GLFW_MOD_SHIFT) != 0 ? 10 : 1;
            int x = elemX(current);
            int y = elemY(current);
            if (keyCode == GLFW.GLFW_KEY_LEFT) x -= step;
            else if (keyCode == GLFW.GLFW_KEY_RIGHT) x += step;
            else if (keyCode == GLFW.GLFW_KEY_UP) y -= step;
            else if (keyCode == GLFW.GLFW_KEY_DOWN) y += step;
            setElemXY(current, x, y);
            try { HexConfig.CLIENT_SPEC.save(); } catch (Exception ignored) {}
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Ends a drag and saves once, so the many writes made while dragging are saved together. Other
     * releases go to the superclass.
     */
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (dragging) {
            dragging = false;
            try { HexConfig.CLIENT_SPEC.save(); } catch (Exception ignored) {}
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override public boolean m_7043_() { return false; }
    @Override
    public void m_7379_() { close(); }

    /**
     * Reached from Done and from m_7379_; passes the stored parent to m_91152_.
     */
    private void close() {
        Minecraft.m_91087_().m_91152_(parent);
    }
}
