// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.events.GuiEventListener, written from this mod's calls.
package net.minecraft.client.gui.components.events;

/**
 * The interface lacks the focus methods that Minecraft's interface declares, and it has no
 * keyReleased default.
 */
public interface GuiEventListener {
    default void m_94757_(double mouseX, double mouseY) {}

    default boolean m_6375_(double mouseX, double mouseY, int button) { return false; }

    default boolean m_6348_(double mouseX, double mouseY, int button) { return false; }

    default boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) { return false; }

    default boolean m_6050_(double mouseX, double mouseY, double delta) { return false; }

    default boolean m_7933_(int keyCode, int scanCode, int modifiers) { return false; }

    default boolean m_5534_(char c, int modifiers) { return false; }

    default boolean m_5953_(double mouseX, double mouseY) { return false; }
}
