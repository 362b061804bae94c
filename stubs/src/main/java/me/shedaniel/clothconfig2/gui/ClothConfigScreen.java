// Stand-in for Cloth Config's me.shedaniel.clothconfig2.gui.ClothConfigScreen, written from this mod's calls.
package me.shedaniel.clothconfig2.gui;

import java.util.List;
import java.util.Optional;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.gui.entries.SubCategoryListEntry;
import me.shedaniel.clothconfig2.gui.entries.TextListEntry;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class ClothConfigScreen extends Screen {
    private final Screen parent;
    private final List<ConfigCategory> categories;
    private final Runnable savingRunnable;
    private int selected;
    private Button saveButton;

    public ClothConfigScreen(Screen parent, Component title, List<ConfigCategory> categories, Runnable savingRunnable) {
        super(title);
        this.parent = parent;
        this.categories = categories;
        this.savingRunnable = savingRunnable;
    }

    @Override
    protected void m_7856_() {
        int bw = 150;
        m_142416_(new PlainButton(f_96543_ / 2 - bw - 4, f_96544_ - 26, bw, 20,
                Component.m_237115_("text.cloth-config.cancel_discard"), b -> m_7379_()));
        saveButton = m_142416_(new PlainButton(f_96543_ / 2 + 4, f_96544_ - 26, bw, 20,
                Component.m_237115_("text.cloth-config.save_and_done"), b -> saveAll()));
        int x = 6, y = 22;
        for (int i = 0; i < categories.size(); i++) {
            Component name = categories.get(i).getCategoryKey();
            int w = f_96547_.m_92852_(name) + 10;
            if (x + w > f_96543_ - 6 && x > 6) {
                x = 6;
                y += 22;
            }
            final int index = i;
            m_142416_(new PlainButton(x, y, w, 20, name, b -> {
                selected = index;
                m_232761_();
            }));
            x += w + 4;
        }
        y += 28;
        if (categories.isEmpty()) return;
        for (AbstractConfigListEntry<?> entry : categories.get(selected).getEntries()) {
            y = addRows(entry, 12, y);
        }
    }

    private int addRows(AbstractConfigListEntry<?> entry, int x, int y) {
        EntryRow row = new EntryRow(x, y, f_96543_ - x - 12, entry);
        m_142416_(row);
        y += row.m_93694_() + 2;
        if (entry instanceof SubCategoryListEntry sub && sub.isExpanded()) {
            for (AbstractConfigListEntry<?> child : sub.children()) y = addRows(child, x + 12, y);
        }
        return y;
    }

    private boolean hasErrors() {
        for (ConfigCategory c : categories) {
            for (AbstractConfigListEntry<?> e : c.getEntries()) if (e.getError().isPresent()) return true;
        }
        return false;
    }

    public void saveAll() {
        if (hasErrors()) return;
        for (ConfigCategory c : categories) {
            for (AbstractConfigListEntry<?> e : c.getEntries()) e.save();
        }
        if (savingRunnable != null) savingRunnable.run();
        f_96541_.m_91152_(parent);
    }

    @Override
    public void m_7379_() {
        // Returns straight to the parent and drops edits, without the confirmation Cloth Config
        // asks for when entries were changed.
        f_96541_.m_91152_(parent);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        saveButton.f_93623_ = !hasErrors();
        g.m_280614_(f_96547_, f_96539_, (f_96543_ - f_96547_.m_92852_(f_96539_)) / 2, 8, 0xFFFFFF, true);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        for (var child : m_6702_()) {
            if (child instanceof EntryRow row && row.m_198029_() && row.entry.getTooltip().length > 0) {
                int ty = mouseY + 12;
                for (Component line : row.entry.getTooltip()) {
                    g.m_280614_(f_96547_, line, mouseX + 12, ty, 0xFFFFFF, true);
                    ty += f_96547_.f_92710_ + 1;
                }
            }
        }
    }

    private static class PlainButton extends Button {
        PlainButton(int x, int y, int w, int h, Component message, OnPress onPress) {
            super(x, y, w, h, message, onPress, f_252438_);
        }
    }

    private class EntryRow extends AbstractWidget {
        private final AbstractConfigListEntry<?> entry;
        private final List<FormattedCharSequence> lines;

        EntryRow(int x, int y, int width, AbstractConfigListEntry<?> entry) {
            super(x, y, width, 20, entry.getFieldName());
            this.entry = entry;
            this.lines = entry instanceof TextListEntry ? f_96547_.m_92923_(entry.getFieldName(), width) : List.of();
            if (!lines.isEmpty()) {
                f_93619_ = lines.size() * (f_96547_.f_92710_ + 1) + 2;
                f_93623_ = false;
            }
        }

        @Override
        public void m_5716_(double mouseX, double mouseY) {
            entry.onClick();
            if (entry instanceof SubCategoryListEntry) m_232761_();
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            int x = m_252754_(), y = m_252907_();
            if (!lines.isEmpty()) {
                for (FormattedCharSequence line : lines) {
                    g.m_280649_(f_96547_, line, x, y + 1, 0xFFFFFF, false);
                    y += f_96547_.f_92710_ + 1;
                }
                return;
            }
            if (entry instanceof SubCategoryListEntry sub) {
                g.m_280056_(f_96547_, (sub.isExpanded() ? "▼ " : "▶ ") + entry.getFieldName().getString(), x, y + 6, 0xFFFFFF, false);
                return;
            }
            g.m_280614_(f_96547_, entry.getFieldName(), x, y + 6, 0xFFFFFF, false);
            Component value = entry.valueText();
            if (value != null) {
                g.m_280614_(f_96547_, value, x + f_93618_ - f_96547_.m_92852_(value), y + 6, 0xFFFFFF, false);
            }
            Optional<Component> error = entry.getError();
            if (error.isPresent()) g.m_280614_(f_96547_, error.get(), x + f_93618_ / 2, y + 6, 0xFF5555, false);
        }
    }
}
