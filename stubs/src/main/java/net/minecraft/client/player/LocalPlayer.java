// Stand-in for Minecraft 1.20.1's net.minecraft.client.player.LocalPlayer, written from this mod's calls.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.common.MinecraftForge;

public class LocalPlayer extends Player {
    public record Message(Component text, boolean actionBar) {
    }

    public static BiConsumer<LocalPlayer, Message> messageHook;

    public final Input f_108618_ = new Input();
    private final List<Message> messages = new ArrayList<>();

    public LocalPlayer(Level level, String name, UUID uuid) {
        super(level, name, uuid);
    }

    /**
     * Messages are only recorded and passed to the hook here; the game shows them in chat or above
     * the hotbar.
     */
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        Message m = new Message(message, actionBar);
        messages.add(m);
        if (messageHook != null) messageHook.accept(this, m);
    }

    public List<Message> messages() {
        return Collections.unmodifiableList(messages);
    }

    public void tickInput() {
        // Slowdown is always off here, while the game passes true when the player moves slowly,
        // such as while crouching.
        f_108618_.m_214106_(false, 0.3f);
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, f_108618_));
        if (m_6117_() && !m_20159_()) {
            f_108618_.f_108566_ *= 0.2f;
            f_108618_.f_108567_ *= 0.2f;
        }
    }

    /** Copies what the server sends a client about its own player: attributes, health, food, and its motion when hurtMarked is set (then cleared). */
    public void syncFrom(Player source) {
        for (Attribute a : Attributes.BY_ID.values()) {
            AttributeInstance from = source.m_21051_(a);
            AttributeInstance to = m_21051_(a);
            to.setBaseValue(from.getBaseValue());
            for (AttributeModifier m : to.m_22122_()) to.m_22120_(m.m_22209_());
            for (AttributeModifier m : from.m_22122_()) to.m_22118_(m);
        }
        m_21153_(source.m_21223_());
        m_36324_().setFoodLevel(source.m_36324_().m_38702_());
        m_36324_().setSaturation(source.m_36324_().m_38722_());
        if (source.f_19864_) m_20256_(source.m_20184_());
        source.f_19864_ = false;
    }
}
