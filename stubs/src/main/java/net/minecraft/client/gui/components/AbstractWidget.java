// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.AbstractWidget, written from this mod's calls.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * Clicks play no button sound. Releases and drags only report whether the button is the left one
 * and never call onRelease or onDrag, as Minecraft's widget does.
 */
public abstract class AbstractWidget implements Renderable, GuiEventListener {
    protected int f_93618_;
    protected int f_93619_;
    private int x;
    private int y;
    private Component message;
    protected boolean f_93622_;
    public boolean f_93623_ = true;
    public boolean f_93624_ = true;
    private Tooltip tooltip;
    private final List<String> drawnText = new ArrayList<>();
    private double[] drawnBox;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    public int m_252754_() { return x; }

    public int m_252907_() { return y; }

    public int m_5711_() { return f_93618_; }

    public int m_93694_() { return f_93619_; }

    public Component m_6035_() { return message; }

    public void m_257544_(Tooltip tooltip) { this.tooltip = tooltip; }

    public boolean m_198029_() { return f_93622_; }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) return;
        f_93622_ = mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
        drawnText.clear();
        AbstractWidget previous = g.drawingWidget(this);
        m_87963_(g, mouseX, mouseY, partialTick);
        if (f_93622_ && tooltip != null) {
            // The tooltip is drawn at once as one text line beside the cursor, while Minecraft
            // defers it to the screen's tooltip pass.
            g.m_280614_(Minecraft.m_91087_().f_91062_, tooltip.message(), mouseX + 12, mouseY - 12, 0xFFFFFF, true);
        }
        g.drawingWidget(previous);
        double sx = g.m_280168_().scaleX(), sy = g.m_280168_().scaleY();
        drawnBox = new double[]{x * sx, y * sy, (x + f_93618_) * sx, (y + f_93619_) * sy};
    }

    protected abstract void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick);

    protected boolean clicked(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
    }

    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return clicked(mouseX, mouseY);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0 || !clicked(mouseX, mouseY)) return false;
        m_5716_(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        return button == 0;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return button == 0;
    }

    public void m_5716_(double mouseX, double mouseY) {}

    public void noteDrawnText(String text) { drawnText.add(text); }

    public List<String> drawnText() { return drawnText; }

    public double[] drawnBox() { return drawnBox; }
}
