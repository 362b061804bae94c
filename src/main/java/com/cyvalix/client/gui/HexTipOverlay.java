/*
 * Keeps a short, lock-guarded queue of broadcast tips and draws the newest few as HUD rows each
 * frame. push cleans the text and adds an entry: gift entries share one slot at the head, other
 * entries append at the tail, a repeated last message can merge, and the queue is trimmed to a
 * configured cap. onRender drops expired entries, draws up to the configured number of rows at a
 * position scaled from a 0..4000 config space, and records the drawn box in CUR_RECT. In adjust
 * mode, a left press inside that box starts a drag, onRender rewrites the config position on each
 * frame, and the release saves the config.
 */
package com.cyvalix.client.gui;

import com.cyvalix.config.HexConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import org.lwjgl.glfw.GLFW;

/**
 * 播报提示屏幕 HUD 覆盖层
 *
 * 用黑色半透明背景显示最新播报（条数由配置决定），
 * 不占用聊天区域。
 *
 * 队列：普通消息追加在尾部，礼物条目置顶，2.5 秒后过期。
 */
public class HexTipOverlay {

    /** 提示消息类型 */
    public static final int TYPE_INFO = 0;  // 普通播报
    public static final int TYPE_WARN = 1;  // 警告/特殊
    public static final int TYPE_GIFT = 2;  // 礼物（单例常驻）

    /**
     * 屏幕同时显示的提示行数 —— 取自配置 HexConfig.PERF_TIP_MAX，限制在 1..8。
     * 每次调用时实时读取配置。
     */
    private static int maxOnScreen() {
        // Clamps the config value, so 0 becomes 1 and 12 becomes 8.
        return Math.max(1, Math.min(8, com.cyvalix.config.HexConfig.PERF_TIP_MAX.get()));
    }

    /**
     * text and expireAt are mutable so that gift replacement and duplicate merging can refresh an
     * entry in place instead of adding a new one.
     */
    private static final class Entry {
        String text;
        final int type;
        long expireAt;
        int count; // 重复合并计数

        Entry(String text, int type) {
            this.text = text;
            this.type = type;
            this.count = 1;
            this.expireAt = System.currentTimeMillis() + TTL;
        }
    }

    /**
     * Shared between push callers and the render handler; every access here happens inside
     * synchronized (QUEUE).
     */
    private static final List<Entry> QUEUE = new ArrayList<>();
    /** 每条提示的存活时间（毫秒） */
    private static final long TTL = 2500;
    /** 每行高度 */
    private static final int ROW_H = 11;

    /** 去除"空气"字样（兼容中英文写法） */
    private static String stripAir(String s) {
        if (s == null || s.isEmpty()) return s;
        String t = s.replace("空气", "");              // 去除中文"空气"
        // Word boundaries keep words that only contain the letters, such as "chair", intact; "Air
        // block" becomes "block" after trim.
        t = t.replaceAll("(?i)\\bair\\b", "");          // 去除英文 "air"（忽略大小写）
        return t.trim();
    }

    /** 队列最大缓存数（由配置控制；<=0 表示自动 = 2*maxOnScreen） */
    private static int queueCap() {
        int c = com.cyvalix.config.HexConfig.PERF_TIP_CAP.get();
        // With the auto value and maxOnScreen 4, the queue holds at most 8 entries.
        return c <= 0 ? maxOnScreen() * 2 : c;
    }

    /** 推入一条提示 */
    public static void push(String text, int type) {
        text = stripAir(text);
        // A tip made only of "air" words strips to empty and is dropped.
        if (text == null || text.isEmpty()) return;
        synchronized (QUEUE) {
            if (type == TYPE_GIFT) {
                // 单例：若已有礼物条目则替换内容并刷新 TTL，而非累积
                long now = System.currentTimeMillis();
                Entry existing = null;
                // A gift is only inserted when none is found, so at most one gift entry exists and
                // it sits at index 0.
                for (Entry e : QUEUE) { if (e.type == TYPE_GIFT) { existing = e; break; } }
                if (existing != null) {
                    existing.text = text;
                    existing.expireAt = now + TTL;
                } else {
                    QUEUE.add(0, new Entry(text, type));
                }
            } else {
                // 可配置：相同连续消息合并为 1 条 "×N"
                if (com.cyvalix.config.HexConfig.PERF_TIP_DEDUP.get() && !QUEUE.isEmpty()) {
                    Entry last = QUEUE.get(QUEUE.size() - 1);
                    // Only the tail is compared, so A, B, A stays three entries, while A then A
                    // within 2.5 s becomes one entry shown as "A ×2".
                    if (last.text.equals(text) && last.expireAt > System.currentTimeMillis()) {
                        last.count++;
                        last.expireAt = System.currentTimeMillis() + TTL;
                        return;
                    }
                }
                QUEUE.add(new Entry(text, type)); // FIFO：有序尾部追加，禁止顶替礼物
            }
            // 队列上限：超出则移除最旧的普通条目（保留礼物作独立单例）
            int cap = queueCap();
            // Example: cap 8 with 9 entries and the gift at index 0 gives an overflow of 1, which
            // removes the oldest non-gift at index 1. The final loop only runs if the non-gift
            // entries run out first.
            if (QUEUE.size() > cap) {
                int overflow = QUEUE.size() - cap;
                Iterator<Entry> it = QUEUE.iterator();
                while (it.hasNext() && overflow > 0) {
                    Entry e = it.next();
                    if (e.type != TYPE_GIFT) { it.remove(); overflow--; }
                }
                // 若仍超标，从队首继续移除
                while (QUEUE.size() > cap) QUEUE.remove(0);
            }
        }
    }

    /** 位置校准拖动 */
    private static volatile int[] CUR_RECT = new int[]{0,0,0,0};
    private static volatile boolean DRAGGING = false;
    /** 拖动起始鼠标坐标与起始时的配置 X/Y（用于增量换算） */
    private static volatile int DRAG_START_X = 0, DRAG_START_Y = 0;
    /**
     * Config X/Y captured at press time; the drag adds the mouse movement to these and not to the
     * live config, which onRender keeps rewriting.
     */
    private static volatile int TIP_BASE_X = 8, TIP_BASE_Y = 34;
    private static final int CALIB_W = 130, CALIB_H = 15;

    @SubscribeEvent
    public static void onRender(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        if (!com.cyvalix.config.HexConfig.TIP_ENABLED.get()) return;

        long now = System.currentTimeMillis();
        int sw = mc.m_91268_().m_85445_();
        int sh = mc.m_91268_().m_85446_();
        // 坐标在 0..4000 逻辑空间定义，原点为屏幕左上角；换算为当前屏幕坐标
        int x = com.cyvalix.config.HexConfig.TIP_X.get() > 0 ? (int)((com.cyvalix.config.HexConfig.TIP_X.get() * sw / 4000.0)) : 8;
        int y = com.cyvalix.config.HexConfig.TIP_Y.get() > 0 ? (int)((com.cyvalix.config.HexConfig.TIP_Y.get() * sh / 4000.0)) : 34;
        boolean adjust = com.cyvalix.config.HexConfig.TIP_ADJUST_MODE.get();

        synchronized (QUEUE) {
            // 清理过期
            Iterator<Entry> it = QUEUE.iterator();
            // Expiry is only enforced here, so entries stay queued past their TTL while nothing
            // renders.
            while (it.hasNext()) {
                if (it.next().expireAt <= now) it.remove();
            }

            GuiGraphics g = event.getGuiGraphics();
            if (!QUEUE.isEmpty()) {
                int shown = 0;
                int maxW = 0;
                int startY = y;
                for (Entry e : QUEUE) {
                    // The gift sits at the head, so it is always among the shown rows; extra
                    // entries wait until older ones expire.
                    if (shown >= maxOnScreen()) break;
                    String disp = e.count > 1 ? e.text + " ×" + e.count : e.text;
                    // Each background is as wide as its own text plus 12 px of padding; maxW keeps
                    // the widest for the drag hit box.
                    int w = HexFonts.ui().m_92895_(disp) + 12;
                    if (w > maxW) maxW = w;
                    int col = e.type == TYPE_WARN ? 0xFFFFD54F
                            : e.type == TYPE_GIFT ? 0xFF66CCFF : 0xFFFFFFFF;
                    g.m_280509_(x, y, x + w, y + ROW_H, 0x7D000000);
                    g.m_280056_(HexFonts.ui(), disp, x + 5, y + 2, col, false);
                    y += ROW_H + 2;
                    shown++;
                }
                // Height includes the 2 px gap after each row, so 3 rows give 39. When the queue
                // is empty outside adjust mode, CUR_RECT keeps the previous box.
                CUR_RECT = new int[]{x, startY, maxW, shown * (ROW_H + 2)};
            } else if (adjust) {
                // 校准模式：无播报时画一个半透明预览框 + 提示文字
                g.m_280509_(x, y, x + CALIB_W, y + CALIB_H, 0x66000000);
                g.m_280056_(HexFonts.ui(), Component.m_237115_("cyvalix.tip.calibrate_hint").getString() + " (" + x + "," + y + ")", x + 5, y + 2, 0xFF66CCFF, false);
                CUR_RECT = new int[]{x, y, CALIB_W, CALIB_H};
            }
        }
        // 拖动中：用鼠标相对拖动起点的增量换算回 0..4000 逻辑空间
        if (DRAGGING && adjust) {
            double sx = mc.m_91268_().m_85445_() / 4000.0;
            double sy = mc.m_91268_().m_85446_() / 4000.0;
            // The mouse position uses the same conversion as onMouseButton, so it matches
            // DRAG_START_X, and dividing the delta by sx returns it to 0..4000 units; a 60 px move
            // on a 480-wide screen adds 500.
            int nx = TIP_BASE_X + (int)((mc.f_91067_.m_91589_() * mc.m_91268_().m_85445_() / mc.m_91268_().m_85441_() - DRAG_START_X) / sx);
            int ny = TIP_BASE_Y + (int)((mc.f_91067_.m_91594_() * mc.m_91268_().m_85446_() / mc.m_91268_().m_85442_() - DRAG_START_Y) / sy);
            // Clamped to the logical range and set in memory on every frame; the value is only
            // saved when the button is released.
            com.cyvalix.config.HexConfig.TIP_X.set(Math.max(0, Math.min(4000, nx)));
            com.cyvalix.config.HexConfig.TIP_Y.set(Math.max(0, Math.min(4000, ny)));
        }
    }

    // ── 校准模式：拖动预览框定位 ──
    @SubscribeEvent
    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        // Clicks pass through untouched unless both adjust mode and tips are on.
        if (!com.cyvalix.config.HexConfig.TIP_ADJUST_MODE.get() || !com.cyvalix.config.HexConfig.TIP_ENABLED.get()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        int[] r = CUR_RECT;
        int mx = (int) (mc.f_91067_.m_91589_() * mc.m_91268_().m_85445_() / mc.m_91268_().m_85441_());
        int my = (int) (mc.f_91067_.m_91594_() * mc.m_91268_().m_85446_() / mc.m_91268_().m_85442_());
        if (event.getAction() == GLFW.GLFW_PRESS && event.getButton() == GLFW.GLFW_MOUSE_BUTTON_LEFT) { // 按下
            // Inclusive bounds against the last drawn box; a press outside it is left to the game.
            if (mx >= r[0] && mx <= r[0] + r[2] && my >= r[1] && my <= r[1] + r[3]) {
                DRAGGING = true;
                DRAG_START_X = mx;
                DRAG_START_Y = my;
                TIP_BASE_X = com.cyvalix.config.HexConfig.TIP_X.get();
                TIP_BASE_Y = com.cyvalix.config.HexConfig.TIP_Y.get();
                // Cancelling keeps the press that starts a drag from reaching other handlers.
                event.setCanceled(true);
            }
        } else if (event.getAction() == GLFW.GLFW_RELEASE && event.getButton() == GLFW.GLFW_MOUSE_BUTTON_LEFT) { // 松开
            if (DRAGGING) {
                DRAGGING = false;
                // A failed save is ignored, and the new position still holds in memory for this
                // session.
                try { com.cyvalix.config.HexConfig.CLIENT_SPEC.save(); } catch (Exception ignored) {} // 松手即持久化
                event.setCanceled(true);
            }
        }
    }
}
