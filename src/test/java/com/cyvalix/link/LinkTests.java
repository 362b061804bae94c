package com.cyvalix.link;

import static com.cyvalix.TestGame.game;

import java.nio.file.Files;
import java.nio.file.Path;

import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/** What the link tests share: a datapack hex given to the player, mobs spawned and hit. */
final class LinkTests {
    private LinkTests() {
    }

    /** Writes a datapack hex with the event tokens, reloads the data and makes it the player's only hex. */
    static PlayerData hex(String id, String event) throws Exception {
        Path f = Files.createDirectories(game.gameDir.resolve("world/datapacks/t/data/hexworkshop/hextech")).resolve(id + ".json");
        Files.writeString(f, "{\"event\":\"" + event + "\"}");
        game.server().reloadResources();
        PlayerData d = ModCapabilities.get(game.player());
        d.getHexes().clear();
        d.applyHex(id);
        return d;
    }

    static LivingEntity spawn(EntityType<? extends LivingEntity> type) {
        LivingEntity e = type.m_20615_(game.player().m_9236_());
        game.player().m_9236_().m_7967_(e);
        return e;
    }

    /** The health the victim lost to the hit. */
    static float hurt(LivingEntity victim, DamageSource src, float amount) {
        float before = victim.m_21223_();
        victim.invulnerableTime = 0;
        victim.m_6469_(src, amount);
        return before - victim.m_21223_();
    }

    /** The player's melee hit on a new mob of the type. */
    static float hit(EntityType<? extends LivingEntity> type, float amount) {
        ServerPlayer p = game.player();
        return hurt(spawn(type), p.m_269291_().m_269075_(p), amount);
    }
}
