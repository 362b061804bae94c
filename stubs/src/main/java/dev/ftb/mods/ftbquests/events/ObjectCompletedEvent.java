// Stand-in for FTB Quests' dev.ftb.mods.ftbquests.events.ObjectCompletedEvent, written from this mod's calls.
package dev.ftb.mods.ftbquests.events;

import dev.architectury.event.Event;
import dev.architectury.event.EventActor;
import dev.architectury.event.EventFactory;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public class ObjectCompletedEvent<T extends QuestObject> {
    /**
     * Only the quest-completion event exists in this stub; FTB Quests also fires completion events
     * for chapters, tasks and whole files.
     */
    public static final Event<EventActor<QuestEvent>> QUEST = EventFactory.createEventResult();

    private final T object;
    private final List<ServerPlayer> onlineMembers;

    protected ObjectCompletedEvent(T object, List<ServerPlayer> onlineMembers) {
        this.object = object;
        this.onlineMembers = Collections.unmodifiableList(new ArrayList<>(onlineMembers));
    }

    public T getObject() {
        return object;
    }

    public List<ServerPlayer> getOnlineMembers() {
        return onlineMembers;
    }

    public static class QuestEvent extends ObjectCompletedEvent<Quest> {
        public QuestEvent(Quest quest, List<ServerPlayer> onlineMembers) {
            super(quest, onlineMembers);
        }

        public Quest getQuest() {
            return getObject();
        }
    }
}
