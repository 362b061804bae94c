// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.Font, written from this mod's calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.font.FontSet;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/**
 * Widths add up per-code-point advances from the default FontSet and ignore any style font, bold
 * or formatting. The constructor drops filterFishyGlyphs.
 */
public class Font {
    public final int f_92710_ = 9;
    private final Function<ResourceLocation, FontSet> fonts;

    public Font(Function<ResourceLocation, FontSet> fonts, boolean filterFishyGlyphs) {
        this.fonts = fonts;
    }

    private FontSet set() {
        return fonts.apply(Minecraft.f_91055_);
    }

    public int m_92895_(String text) {
        if (text == null) return 0;
        FontSet set = set();
        int w = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            w += set.advance(cp);
            i += Character.charCount(cp);
        }
        return w;
    }

    public int m_92852_(FormattedText text) {
        return m_92895_(text.getString());
    }

    public int m_92724_(FormattedCharSequence text) {
        return m_92895_(text.getText());
    }

    public String m_92834_(String text, int maxWidth) {
        FontSet set = set();
        int w = 0;
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            w += set.advance(cp);
            if (w > maxWidth) break;
            i += Character.charCount(cp);
        }
        return text.substring(0, i);
    }

    public FormattedText m_92854_(FormattedText text, int maxWidth) {
        // The result is a plain literal without the source text's styles, unlike Minecraft's
        // substrByWidth, which keeps them.
        return Component.m_237113_(m_92834_(text.getString(), maxWidth));
    }

    /**
     * Lines break only at spaces or, failing that, mid-word, and come back as unstyled sequences.
     */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String para : text.getString().split("\n", -1)) {
            String rest = para;
            while (m_92895_(rest) > maxWidth) {
                int cut = m_92834_(rest, maxWidth).length();
                int space = rest.lastIndexOf(' ', cut);
                if (space > 0) {
                    lines.add(FormattedCharSequence.forward(rest.substring(0, space)));
                    rest = rest.substring(space + 1);
                } else {
                    cut = Math.max(cut, Character.charCount(rest.codePointAt(0)));
                    lines.add(FormattedCharSequence.forward(rest.substring(0, cut)));
                    rest = rest.substring(cut);
                }
            }
            lines.add(FormattedCharSequence.forward(rest));
        }
        return lines;
    }
}
