/*
 * Checks the Ender Dragon overhaul in a game started with Oblivion on: the opening title and hold,
 * the rite and crystal throws, the health gates between phases, and cleanup. A listener added once
 * in start records each joining entity in JOINED, and thrownCrystals filters that list for
 * end-crystal item displays near a dragon, so removed displays are still found. Each test logs in
 * its own players, 1000 blocks apart along z, and spawns a dragon 20 blocks from them. A dragon
 * added with addLoadedEntity counts as loaded from disk, and in these tests it sends no title.
 */
package com.dravevel.unknownhorrors;

import static com.dravevel.unknownhorrors.Game.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EnderDragonTest {
    /**
     * Never cleared, so it holds entities from every test; the 40-block filter in thrownCrystals
     * keeps the tests apart.
     */
    private static final List<Entity> JOINED = new CopyOnWriteArrayList<>();
    private static Game game;
    private static ServerLevel level;

    @BeforeAll
    static void start() {
        game = Game.startInOblivion();
        level = game.overworld();
        NeoForge.EVENT_BUS.addListener(EntityJoinLevelEvent.class, event -> JOINED.add(event.getEntity()));
    }

    /** J31: a new dragon has 750 HP, holds still unhurt through its title, then with no crystals near opens with the regen rite and throws crystals at the player, unhurt by its own breath. */
    @Test
    void j31DragonEncounter() {
        ServerPlayer player = player("j31", 0, false);
        // Spawned fresh with health 200, yet it reads 750 after joining.
        EnderDragon dragon = dragon(player, 200.0F, false);
        assertEquals(750.0F, dragon.getHealth());
        game.tick(1);
        assertTrue(said(player, "LAST OF HER KIND"));
        assertTrue(dragon.getPhaseManager().getCurrentPhase().isGrounded());
        // A 100 hit during the grounded title hold leaves health at 750.
        hit(player, dragon, 100.0F);
        assertEquals(750.0F, dragon.getHealth());
        // After 200 ticks it is airborne, two living crystals with no base stand within 40 blocks,
        // and health reads 725, 25 below 750.
        game.tick(200);
        assertFalse(dragon.getPhaseManager().getCurrentPhase().isGrounded());
        List<EndCrystal> crystals = level.getEntitiesOfClass(EndCrystal.class, dragon.getBoundingBox().inflate(40.0), Entity::isAlive);
        assertEquals(2, crystals.size());
        assertTrue(crystals.stream().noneMatch(EndCrystal::showsBottom));
        assertEquals(725.0F, dragon.getHealth());
        game.tick(183);
        assertTrue(player.getHealth() < 20.0F && player.hasEffect(MobEffects.WEAKNESS));
        // A removed thrown crystal is one that burst; a dragon-breath cloud owned by the dragon
        // joined at its position, within 1e-6.
        Display.ItemDisplay burst = thrownCrystals(dragon).stream().filter(Entity::isRemoved).findFirst().orElseThrow();
        assertTrue(JOINED.stream().anyMatch(e -> e instanceof AreaEffectCloud cloud && cloud.getOwner() == dragon
                && cloud.getParticle() == ParticleTypes.DRAGON_BREATH && cloud.position().distanceTo(burst.position()) < 1e-6));
        // After 50 more ticks health is still 725.
        game.tick(50);
        assertEquals(725.0F, dragon.getHealth());
    }

    /** Phase gates: a hit crossing 495 stops there and a hit crossing 247.5 stops there, each opening an unhurt transition that beams nearby crystals. */
    @Test
    void dragonPhaseGates() {
        ServerPlayer player = player("gates", 1000, true);
        // Loaded from disk, so no title goes out; health starts above 495 despite the 200 given,
        // since a 400 hit lands on 495.
        EnderDragon dragon = dragon(player, 200.0F, true);
        EndCrystal crystal = crystal(dragon);
        game.tick(1);
        assertFalse(said(player, "LAST OF HER KIND"));
        hit(player, dragon, 400.0F);
        // The gates are 0.66 and 0.33 of 750: a hit that would go past 495 or 247.5 leaves health
        // exactly there.
        assertEquals(495.0F, dragon.getHealth());
        game.tick(2);
        assertTrue(said(player, "PHASE II"));
        assertNotNull(crystal.getBeamTarget());
        hit(player, dragon, 100.0F);
        assertEquals(495.0F, dragon.getHealth());
        // After 80 ticks the beam is gone and hits count again, so 400 from 495 stops at 247.5
        // instead of reaching 95.
        game.tick(80);
        assertNull(crystal.getBeamTarget());
        hit(player, dragon, 400.0F);
        assertEquals(247.5F, dragon.getHealth());
        game.tick(2);
        assertTrue(said(player, "PHASE III"));
    }

    /** Cleanup: turning Oblivion off clears the beams a transition holds; a dragon's death takes its thrown crystals out of the air. */
    @Test
    void dragonCleanupWhenOblivionOffOrDead() {
        ServerPlayer off = player("off", 2000, true);
        EnderDragon held = dragon(off, 200.0F, true);
        EndCrystal crystal = crystal(held);
        game.tick(1);
        hit(off, held, 400.0F);
        game.tick(2);
        assertNotNull(crystal.getBeamTarget());
        try {
            // Oblivion off during a transition clears the beam within a tick; finally turns it
            // back on for the other tests sharing this game.
            game.oblivion(false);
            game.tick(1);
            assertNull(crystal.getBeamTarget());
        } finally {
            game.oblivion(true);
        }

        ServerPlayer slayer = player("dying", 3000, true);
        EnderDragon dying = dragon(slayer, 60.0F, true);
        // Waits up to 1500 ticks for a thrown crystal, then keeps those in flight at this moment.
        game.tickUntil(() -> thrownCrystals(dying).stream().anyMatch(Entity::isAlive), 1500);
        List<Display.ItemDisplay> inFlight = thrownCrystals(dying).stream().filter(Entity::isAlive).toList();
        assertFalse(inFlight.isEmpty());
        hit(slayer, dying, 1000.0F);
        assertFalse(dying.isAlive());
        game.tick(1);
        assertTrue(inFlight.stream().allMatch(Entity::isRemoved));
    }

    /** A player's hit outside invulnerability frames: the dragon takes harm only from what a player caused, or from explosions. */
    private static void hit(ServerPlayer by, EnderDragon dragon, float amount) {
        // Reset so that several hits in the same tick all land.
        dragon.invulnerableTime = 0;
        dragon.hurt(level.damageSources().source(DamageTypes.PLAYER_ATTACK, by), amount);
    }

    private static ServerPlayer player(String name, double z, boolean invulnerable) {
        ServerPlayer player = game.login(name);
        player.setPos(0.0, 64.0, z);
        player.setNoGravity(true);
        // Only j31's player is left vulnerable, so its health loss can be checked.
        player.setInvulnerable(invulnerable);
        return player;
    }

    private static EnderDragon dragon(ServerPlayer near, float health, boolean fromDisk) {
        EnderDragon dragon = EntityType.ENDER_DRAGON.create(level);
        // 20 blocks along z from the player, at y 80.
        dragon.setPos(near.getX(), 80.0, near.getZ() + 20.0);
        dragon.setHealth(health);
        if (fromDisk) {
            level.addLoadedEntity(dragon);
        } else {
            level.addFreshEntity(dragon);
        }
        return dragon;
    }

    private static EndCrystal crystal(EnderDragon dragon) {
        // 10 blocks along x from the dragon, at y 70.
        EndCrystal crystal = new EndCrystal(level, dragon.getX() + 10.0, 70.0, dragon.getZ());
        level.addFreshEntity(crystal);
        return crystal;
    }

    private static List<Display.ItemDisplay> thrownCrystals(EnderDragon dragon) {
        return JOINED.stream().filter(e -> e instanceof Display.ItemDisplay d && d.getItemStack().is(Items.END_CRYSTAL)
                && d.distanceTo(dragon) < 40.0).map(Display.ItemDisplay.class::cast).toList();
    }
}
