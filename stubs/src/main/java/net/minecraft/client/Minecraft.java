// Stand-in for Minecraft 1.20.1's net.minecraft.client.Minecraft, written from this mod's calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.font.FontManager;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * Keeps a client with no real window. Each frame records the text and text positions drawn on the
 * HUD and the screen instead of rendering them. Extra methods find, hover and click widgets or
 * press keys by name, which Minecraft's own class does not have.
 */
public class Minecraft {
    public static final ResourceLocation f_91055_ = new ResourceLocation("minecraft", "default");
    private static Minecraft instance;

    public LocalPlayer f_91074_;
    public Screen f_91080_;
    public final Options f_91066_ = new Options();
    public final MouseHandler f_91067_;
    private final FontManager fontManager;
    public final Font f_91062_;
    private final Window window;
    private ClientPacketListener connection;
    private List<String> hudText = new ArrayList<>();
    private List<GuiGraphics.Spot> hudSpots = new ArrayList<>();
    private List<String> screenText = new ArrayList<>();
    private List<GuiGraphics.Spot> screenSpots = new ArrayList<>();
    private final List<String> shownOverlays = new ArrayList<>();

    public Minecraft() {
        this(854, 480, 2);
    }

    public Minecraft(int width, int height, double guiScale) {
        instance = this;
        this.window = new Window(width, height, guiScale);
        this.f_91067_ = new MouseHandler(this);
        this.fontManager = new FontManager();
        this.f_91062_ = fontManager.createFont();
    }

    public static Minecraft m_91087_() { return instance; }

    public Window m_91268_() { return window; }

    public ClientPacketListener m_91403_() { return connection; }

    public void setConnection(ClientPacketListener connection) { this.connection = connection; }

    public void m_91152_(Screen screen) {
        Screen old = f_91080_;
        if (old != null && old != screen) old.m_7861_();
        f_91080_ = screen;
        if (screen != null) {
            KeyMapping.releaseAll();
            screen.m_6575_(this, window.m_85445_(), window.m_85446_());
        }
    }

    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91080_ != null) f_91080_.m_86600_();
        if (f_91074_ != null) f_91074_.tickInput();
        if (f_91074_ != null && f_91080_ == null) {
            while (f_91066_.keyInventory.m_90859_()) m_91152_(new InventoryScreen(f_91074_));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    public void renderFrame(float partialTick) {
        GuiGraphics hud = new GuiGraphics(this);
        shownOverlays.clear();
        if (f_91074_ != null && !MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(window, hud, partialTick))) {
            // Overlays are only listed here, not drawn: one counts as shown when its Pre event is
            // not cancelled.
            for (VanillaGuiOverlay o : VanillaGuiOverlay.values()) {
                if (!MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(window, hud, partialTick, o.type()))) {
                    shownOverlays.add(o.type().id().toString());
                }
            }
            MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(window, hud, partialTick));
        }
        hudText = hud.drawnText();
        hudSpots = hud.drawnSpots();
        GuiGraphics g = new GuiGraphics(this);
        if (f_91080_ != null) {
            // Raw mouse position becomes GUI coordinates by the ratio of GUI-scaled size to window
            // size; moveMouse applies the inverse ratio.
            int mx = (int) (f_91067_.m_91589_() * window.m_85445_() / window.m_85441_());
            int my = (int) (f_91067_.m_91594_() * window.m_85446_() / window.m_85442_());
            f_91080_.m_88315_(g, mx, my, partialTick);
        }
        screenText = g.drawnText();
        screenSpots = g.drawnSpots();
    }

    public List<String> hudText() { return hudText; }

    /** Where and in which colour each HUD text of the last frame was drawn. */
    public List<GuiGraphics.Spot> hudSpots() { return hudSpots; }

    public List<String> screenText() { return screenText; }

    public List<String> shownOverlays() { return shownOverlays; }

    public List<AbstractWidget> widgets() {
        List<AbstractWidget> out = new ArrayList<>();
        if (f_91080_ == null) return out;
        for (GuiEventListener l : f_91080_.m_6702_()) {
            if (l instanceof AbstractWidget w && w.f_93624_) out.add(w);
        }
        return out;
    }

    public boolean clickWidget(String text) {
        if (f_91080_ == null) return false;
        renderFrame(0);
        AbstractWidget target = findWidget(text);
        if (target != null) {
            clickWidget(target);
            return true;
        }
        // No widget: click where the screen drew the text (screens that hit-test their own drawing).
        String lower = text.toLowerCase(Locale.ROOT);
        for (GuiGraphics.Spot s : screenSpots) {
            if (s.text().toLowerCase(Locale.ROOT).contains(lower)) {
                clickAt(s.x(), s.y());
                return true;
            }
        }
        return false;
    }

    private AbstractWidget findWidget(String text) {
        List<AbstractWidget> all = widgets();
        // Active widgets sort first, because false orders before true, so a disabled widget with
        // the same text loses. Matching then tries the exact message, a case-insensitive
        // substring, the widget's own drawn text, and last, screen text drawn inside its box.
        all.sort(Comparator.comparing(w -> !w.f_93623_));
        String lower = text.toLowerCase(Locale.ROOT);
        for (AbstractWidget w : all) if (w.m_6035_().getString().equals(text)) return w;
        for (AbstractWidget w : all) if (w.m_6035_().getString().toLowerCase(Locale.ROOT).contains(lower)) return w;
        for (AbstractWidget w : all) if (String.join(" ", w.drawnText()).toLowerCase(Locale.ROOT).contains(lower)) return w;
        // Text the screen drew over a widget (a card's name) picks that widget, the whole text first.
        for (int pass = 0; pass < 2; pass++) {
            for (GuiGraphics.Spot s : screenSpots) {
                String t = s.text().toLowerCase(Locale.ROOT);
                if (pass == 0 ? !t.equals(lower) : !t.contains(lower)) continue;
                for (AbstractWidget w : all) {
                    double[] b = w.drawnBox();
                    if (b != null && s.x() >= b[0] && s.x() < b[2] && s.y() >= b[1] && s.y() < b[3]) return w;
                }
            }
        }
        return null;
    }

    public boolean hoverWidget(String text) {
        if (f_91080_ == null) return false;
        renderFrame(0);
        AbstractWidget target = findWidget(text);
        if (target == null) return false;
        double[] c = centre(target);
        moveMouse(c[0], c[1]);
        renderFrame(0);
        return true;
    }

    public void clickWidget(AbstractWidget w) {
        double[] c = centre(w);
        clickAt(c[0], c[1]);
    }

    private static double[] centre(AbstractWidget w) {
        double[] box = w.drawnBox();
        if (box == null) {
            box = new double[]{w.m_252754_(), w.m_252907_(), w.m_252754_() + w.m_5711_(), w.m_252907_() + w.m_93694_()};
        }
        return new double[]{(box[0] + box[2]) / 2, (box[1] + box[3]) / 2};
    }

    public void moveMouse(double guiX, double guiY) {
        f_91067_.moveTo(guiX * window.m_85441_() / window.m_85445_(), guiY * window.m_85442_() / window.m_85446_());
    }

    public void clickAt(double guiX, double guiY) {
        moveMouse(guiX, guiY);
        f_91067_.press(0);
        f_91067_.release(0);
    }

    public boolean pressKey(String name) {
        for (KeyMapping k : f_91066_.f_92059_) {
            if (k.getName().equals(name)) {
                k.press();
                k.release();
                return true;
            }
        }
        return false;
    }

    /**
     * With a screen open, the key goes only to that screen. Otherwise every mapping whose default
     * key matches is clicked, since rebound keys are not modelled.
     */
    public void keyPress(int keyCode, int modifiers) {
        if (f_91080_ != null) {
            f_91080_.m_7933_(keyCode, 0, modifiers);
            return;
        }
        for (KeyMapping k : f_91066_.f_92059_) {
            if (k.getDefaultKey() == keyCode) {
                k.press();
                k.release();
            }
        }
    }

    public void charTyped(char c) {
        if (f_91080_ != null) f_91080_.m_5534_(c, 0);
    }
}
