// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.GuiGraphics, written from this mod's calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Nothing is rendered here: text draws are recorded as strings and centre spots for later reading,
 * and the constructor takes no buffer source.
 */
public class GuiGraphics {
    private final int guiWidth;
    private final int guiHeight;
    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<String> drawn = new ArrayList<>();
    private final List<Spot> spots = new ArrayList<>();
    private AbstractWidget widget;

    public GuiGraphics(Minecraft minecraft) {
        this.guiWidth = minecraft.m_91268_().m_85445_();
        this.guiHeight = minecraft.m_91268_().m_85446_();
    }

    public int m_280182_() { return guiWidth; }

    public int m_280206_() { return guiHeight; }

    public PoseStack m_280168_() { return pose; }

    /**
     * Fills draw nothing in this stub, unlike Minecraft, which fills the rectangle with the
     * colour.
     */
    public void m_280509_(int x0, int y0, int x1, int y1, int color) {}

    /**
     * The gradient fill is also empty here, where Minecraft draws a vertical gradient.
     */
    public void m_280024_(int x0, int y0, int x1, int y1, int colorFrom, int colorTo) {}

    public void m_280588_(int x0, int y0, int x1, int y1) {
        int[] r = {x0, y0, x1, y1};
        int[] outer = scissors.peek();
        if (outer != null) {
            r = new int[]{Math.max(r[0], outer[0]), Math.max(r[1], outer[1]),
                    Math.min(r[2], outer[2]), Math.min(r[3], outer[3])};
        }
        scissors.push(r);
    }

    public void m_280618_() {
        scissors.pop();
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        int w = font.m_92895_(text);
        record(text, x, y, w, font.f_92710_, color);
        return x + w + (shadow ? 1 : 0);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getText(), x, y, color, shadow);
    }

    private void record(String text, int x, int y, int w, int h, int color) {
        if (text.isEmpty()) return;
        int[] clip = scissors.peek();
        if (clip != null) {
            double sx = pose.scaleX(), sy = pose.scaleY();
            // Culling uses only the pose scale, not its translation.
            if (x * sx >= clip[2] || (x + w) * sx <= clip[0] || y * sy >= clip[3] || (y + h) * sy <= clip[1]) return;
        }
        drawn.add(text);
        double sx = pose.scaleX(), sy = pose.scaleY();
        spots.add(new Spot(text, (x + w / 2.0) * sx, (y + h / 2.0) * sy, color));
        if (widget != null) widget.noteDrawnText(text);
    }

    public AbstractWidget drawingWidget(AbstractWidget w) {
        AbstractWidget previous = widget;
        widget = w;
        return previous;
    }

    public List<String> drawnText() { return drawn; }

    /** Where each text was drawn: its centre on the screen, in GUI coordinates, and its colour (ARGB). */
    public List<Spot> drawnSpots() { return spots; }

    public record Spot(String text, double x, double y, int color) {}
}
