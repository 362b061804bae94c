// Stand-in for FTB Quests' dev.ftb.mods.ftbquests.quest.QuestObject, written from this mod's calls.
package dev.ftb.mods.ftbquests.quest;

public abstract class QuestObject {
    public final long id;

    protected QuestObject(long id) {
        this.id = id;
    }
}
