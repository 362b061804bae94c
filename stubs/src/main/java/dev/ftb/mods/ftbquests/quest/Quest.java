// Stand-in for FTB Quests' dev.ftb.mods.ftbquests.quest.Quest, written from this mod's calls.
package dev.ftb.mods.ftbquests.quest;

public class Quest extends QuestObject {
    public Quest(long id) {
        super(id);
    }
}
