/*
 * Checks Iron's Spellbooks hooks by building that mod's events by hand, posting them on the Forge
 * bus, then reading what the handlers left in the event or in the player's MagicData. spellHit
 * only posts a damage event and returns its amount, so nothing is actually hurt; the kill case
 * hurts the zombie separately. Each hex call replaces the player's only hex but does not reset
 * mana, so the tests set mana themselves before each step.
 */
package com.cyvalix.link;

import static com.cyvalix.TestGame.game;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import com.cyvalix.TestGame;
import com.cyvalix.capability.ModCapabilities;
import io.redspace.ironsspellbooks.api.events.SpellCooldownAddedEvent;
import io.redspace.ironsspellbooks.api.events.SpellDamageEvent;
import io.redspace.ironsspellbooks.api.events.SpellHealEvent;
import io.redspace.ironsspellbooks.api.events.SpellOnCastEvent;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.SchoolType;
import io.redspace.ironsspellbooks.damage.SpellDamageSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job N1: Iron's Spellbooks' spell events, with irons_spellbooks reported loaded. */
class IronsSpellLinkTest {
    @BeforeAll
    static void start() {
        TestGame.start("irons_spellbooks");
    }

    /**
     * Writes the datapack hex, reloads and makes it the player's only hex, as LinkTests.hex does,
     * but without returning the data.
     */
    static void hex(String event) throws Exception {
        Path f = Files.createDirectories(game.gameDir.resolve("world/datapacks/t/data/hexworkshop/hextech")).resolve("hex_irons_t.json");
        Files.writeString(f, "{\"event\":\"" + event + "\"}");
        game.server().reloadResources();
        ModCapabilities.get(game.player()).getHexes().clear();
        ModCapabilities.get(game.player()).applyHex("hex_irons_t");
    }

    static Monster zombie() {
        Monster z = EntityType.ZOMBIE.m_20615_(game.player().m_9236_());
        game.player().m_9236_().m_7967_(z);
        return z;
    }

    /**
     * Builds an anonymous spell whose school is irons_spellbooks:fire, so fire school tokens apply
     * to it.
     */
    static SpellDamageSource fire(LivingEntity caster) {
        return SpellDamageSource.source(caster, new AbstractSpell() {
            public SchoolType getSchoolType() {
                return new SchoolType(new ResourceLocation("irons_spellbooks", "fire"));
            }
        });
    }

    static float spellHit(LivingEntity victim, LivingEntity caster, float amount) {
        SpellDamageEvent e = new SpellDamageEvent(victim, amount, fire(caster));
        MinecraftForge.EVENT_BUS.post(e);
        return e.getAmount();
    }

    @Test
    void spellDamageGetsPowerSchoolPenAndExecute() throws Exception {
        ServerPlayer p = game.player();
        hex("spell_power:0.2,spell_fire:0.1");
        // 10 × (1 + 0.2 + 0.1) = 13.
        assertEquals(13f, spellHit(zombie(), p, 10f), 1e-4);
        hex("spell_pen:3,spell_execute:0.5");
        Monster z = zombie();
        assertEquals(20f, spellHit(z, p, 10f), 1e-4); // pen capped at +100%
        z.m_21153_(6f); // at 30% HP the execute bonus joins, capped at executeCap 0.2
        // 20 × (1 + 0.2) = 24, so the capped execute bonus multiplies the pen-doubled amount.
        assertEquals(24f, spellHit(z, p, 10f), 1e-4);
    }

    @Test
    void victimTakesLessAndManaShieldAbsorbs() throws Exception {
        hex("spell_magic_taken:0.5,spell_mana_shield:0.5");
        MagicData md = MagicData.getPlayerMagicData(game.player());
        md.setMana(100f);
        // The taken token halves 10 to 5, then the shield takes half of that, 2.5, paid one mana
        // per point.
        assertEquals(2.5f, spellHit(game.player(), zombie(), 10f), 1e-4);
        assertEquals(97.5f, md.getMana(), 1e-4);
        md.setMana(1f);
        // With 1 mana the shield absorbs only 1 of the 5, leaving 4 damage and no mana.
        assertEquals(4f, spellHit(game.player(), zombie(), 10f), 1e-4);
        assertEquals(0f, md.getMana(), 1e-4);
    }

    @Test
    void castCostRefundAndEcho() throws Exception {
        ServerPlayer p = game.player();
        MagicData md = MagicData.getPlayerMagicData(p);
        hex("spell_mana_cost:0.3,spell_mana_on_cast:0.5");
        md.setMana(0f);
        SpellOnCastEvent cast = new SpellOnCastEvent(p, 25);
        MinecraftForge.EVENT_BUS.post(cast);
        // 25 × 0.7 = 17.5 is rounded up to 18, and half of that, 9, comes back as mana.
        assertEquals(18, cast.getManaCost());
        assertEquals(9f, md.getMana(), 1e-4);
        hex("spell_mana_cost:2,spell_echo:1");
        md.setMana(0f);
        cast = new SpellOnCastEvent(p, 25);
        MinecraftForge.EVENT_BUS.post(cast);
        assertEquals(3, cast.getManaCost()); // at most 90% off
        // 25 × 0.1 = 2.5 rounds to 3, and mana ends at 3 as well.
        assertEquals(3f, md.getMana(), 1e-4);
    }

    @Test
    void cooldownHealManaOnKillAndAttributes() throws Exception {
        ServerPlayer p = game.player();
        hex("spell_cd:0.25,spell_heal_power:5,spell_mana_on_kill:7,spell_mana_max:10");
        SpellCooldownAddedEvent.Pre cd = new SpellCooldownAddedEvent.Pre(p, 100);
        MinecraftForge.EVENT_BUS.post(cd);
        // A quarter off 100 leaves 75.
        assertEquals(75, cd.getEffectiveCooldown());
        Monster ally = zombie();
        ally.m_21153_(1f);
        // Posting the event adds only the extra healing, here 3 × 2 = 6 on top of the 1 set above.
        MinecraftForge.EVENT_BUS.post(new SpellHealEvent(p, ally, 2f));
        assertEquals(7f, ally.m_21223_(), 1e-4); // extra heal capped at 3x the spell's
        MagicData md = MagicData.getPlayerMagicData(p);
        md.setMana(0f);
        Monster z = zombie();
        // The spell hit comes before the kill, so the zombie has already been hit by a spell when
        // it dies.
        spellHit(z, p, 1f);
        z.m_6469_(p.m_269291_().m_269075_(p), 100f);
        assertEquals(7f, md.getMana(), 1e-4);
        // Ticks before reading max mana, because the attribute is only expected after time passes.
        game.tick(100);
        assertEquals(140.0, p.getAttributeValue(AttributeRegistry.MAX_MANA.get()), 1e-4);
        hex("spell_cd:2");
        // 200 × 0.1 = 20, and floating-point error must not drop the result to 19.
        cd = new SpellCooldownAddedEvent.Pre(p, 200);
        MinecraftForge.EVENT_BUS.post(cd);
        assertEquals(20, cd.getEffectiveCooldown()); // at most 90% off, not one tick short
    }
}
