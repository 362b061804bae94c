// Stand-in for Minecraft 1.20.1's net.minecraft.util.FormattedCharSequence, written from this mod's calls.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    String getText();

    static FormattedCharSequence forward(String text) {
        return () -> text;
    }
}
