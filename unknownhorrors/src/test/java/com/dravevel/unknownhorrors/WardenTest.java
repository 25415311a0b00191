/*
 * Drives the warden boss encounter on one shared game that `start` boots once and sets to the
 * oblivion difficulty. Each test spawns its player and warden near its own x coordinate (1000,
 * 2000, up to 6000) so the encounters stay apart. Tests then tick the game and check health, the
 * boss bar, title payloads, particles and summoned wardenlings. Two tests reach into the private
 * per-warden state of `WardenOverhaulHandler`: `handler` finds that object among the event bus
 * listeners, and `field` opens its fields by name.
 */
package com.dravevel.unknownhorrors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WardenTest {
    /**
     * Set once in `start` and shared by every test, so entities from earlier tests stay in the
     * same level.
     */
    private static Game game;
    private static ServerLevel level;

    @BeforeAll
    static void start() {
        game = Game.start();
        level = game.overworld();
        // Runs the difficulty command before any test spawns a warden.
        game.server.runCommand(game.server.createCommandSourceStack(), "difficulty oblivion");
    }

    /** J32: a warden becomes the 1000 HP "OBLIVION WARDEN", plays its intro, then calls wardenlings. */
    @Test
    void j32WardenOverhaul() {
        // Puts the player 34 blocks east of the warden, at x 1034.5, which is on the stone floor
        // that `warden` lays.
        ServerPlayer player = player("J32", 1000, 34);
        Warden warden = warden(1000);
        assertEquals(1000.0F, warden.getMaxHealth());
        assertEquals(1000.0F, warden.getHealth());
        // One tick is enough for the bar and the intro title to reach the player.
        game.tick(1);
        ServerBossEvent bar = bar(player);
        assertEquals("OBLIVION WARDEN", bar.getName().getString());
        assertEquals(BossEvent.BossBarColor.BLUE, bar.getColor());
        assertEquals(BossEvent.BossBarOverlay.PROGRESS, bar.getOverlay());
        assertTrue(titlesTo(player).contains("ANCIENT DEMIGOD/The Warden"));
        assertTrue(warden.isNoAi());
        // Ticks until at least one wardenling stands within 20 blocks of the boss, with a bound of
        // 400.
        game.tickUntil(() -> !wardenlings(warden).isEmpty(), 400);
        List<Warden> minions = wardenlings(warden);
        assertEquals(2, minions.size());
        // 0.33333334 is the float closest to 1/3 widened to double, and the 1e-6 tolerance absorbs
        // the rounding.
        assertEquals(0.33333334D, minions.get(0).getAttributeValue(Attributes.SCALE), 1e-6);
        assertEquals(10.0D, minions.get(0).getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
        assertEquals(player, minions.get(0).getTarget());
    }

    /** The bar shows to players within 96 blocks only and follows them as they come and go; the intro title reaches only the near one. */
    @Test
    void bossBarNearFarThenNear() {
        // The near player stands at x 3010.5, 10 blocks off; the far one at 3150.5 is 150 blocks
        // off, beyond the 96-block reach.
        ServerPlayer near = player("Near", 3000, 10);
        ServerPlayer far = player("Far", 3000, 150);
        Warden warden = warden(3000);
        game.tick(1);
        assertEquals(1, bar(near).getPlayers().size());
        assertTrue(ServerBossEvent.shownTo(far).isEmpty());
        assertTrue(titlesTo(far).isEmpty());
        assertEquals(List.of("ANCIENT DEMIGOD/The Warden"), titlesTo(near));

        // Swaps the two players: far moves to 20 blocks from the warden and near moves to 120
        // blocks, so one tick must both add and drop viewers.
        far.setPos(3020.5, 100, 0.5);
        near.setPos(3120.5, 100, 0.5);
        game.tick(1);
        // `getPlayers` is copied into a List so that the equality check compares list to list.
        assertEquals(List.of(far), List.copyOf(bar(far).getPlayers()));
        assertTrue(ServerBossEvent.shownTo(near).isEmpty());
    }

    /** Phase one can't drop below 500: the hit is capped, a 70-tick invulnerable transition awakens phase two; death clears the bar. */
    @Test
    void phaseGateAt500ThenCleanupOnDeath() {
        ServerPlayer player = player("Gate", 4000, 12);
        Warden warden = warden(4000);
        game.tick(1);
        // A hit during the intro leaves the full 1000 health.
        warden.hurt(level.damageSources().generic(), 50.0F);
        assertEquals(1000.0F, warden.getHealth());
        // Waits 130 ticks so the intro is over before the gated hit.
        game.tick(130);
        // 600 damage from 1000 would leave 400, but the phase-one floor holds health at 500.
        // `hurt` still reports the hit as landed.
        assertTrue(warden.hurt(level.damageSources().generic(), 600.0F));
        assertEquals(500.0F, warden.getHealth());
        game.tick(1);
        assertTrue(warden.isNoAi());
        // 21 ticks into the transition, a 100-damage hit is ignored.
        game.tick(20);
        warden.hurt(level.damageSources().generic(), 100.0F);
        assertEquals(500.0F, warden.getHealth());
        assertEquals("OBLIVION WARDEN", bar(player).getName().getString());
        // This brings the total to 71 ticks after the gated hit, just past the 70-tick transition.
        // Progress 0.5 is 500 over 1000.
        game.tick(50);
        assertEquals("OBLIVION WARDEN - AWAKENED", bar(player).getName().getString());
        assertEquals(0.5F, bar(player).getProgress(), 1e-6);
        assertFalse(warden.isNoAi());

        // The bar is captured before the kill because `bar(player)` asserts exactly one bar and
        // would fail once the bar is cleared.
        ServerBossEvent bar = bar(player);
        assertTrue(warden.hurt(level.damageSources().generic(), 1000.0F));
        game.tick(1);
        assertTrue(bar.getPlayers().isEmpty());
        assertTrue(ServerBossEvent.shownTo(player).isEmpty());
    }

    /** A soul-ring attack's missiles home in on the player and hurt it (they used to pass over its feet). */
    @Test
    void soulMissileReachesPlayer() {
        ServerPlayer player = player("Missile", 2000, 40);
        Warden warden = warden(2000);
        // Each pass sets `from` to the current particle count before it ticks, so `missileSince`
        // only sees particles from the latest tick. The loop stops on the first tick that shows a
        // missile, or after 600 ticks.
        long end = level.getGameTime() + 600;
        int from = level.sentParticles.size();
        while (!missileSince(from) && level.getGameTime() < end) {
            from = level.sentParticles.size();
            game.tick(1);
        }
        assertTrue(missileSince(from), "soul missiles in flight");
        float before = player.getHealth();
        // Gives the missiles 60 ticks to reach the player, whose 1000 health survives the hits.
        game.tick(60);
        assertTrue(player.getHealth() < before);
        assertEquals(warden, player.getLastDamageSource().getEntity());
    }

    /** Maelstrom Pummel fires its whole ring of six soul bolts, one a tick from its tick 30, not one. */
    @Test
    void maelstromPummelFiresSixBolts() throws ReflectiveOperationException {
        player("Pummel", 5000, 12);
        Warden warden = warden(5000);
        game.tick(130);
        Object handler = handler();
        // Looks up this warden's state in the handler's `activeStates` map, keyed by the warden's
        // UUID.
        Object state = ((Map<?, ?>) field(handler, "activeStates").get(handler)).get(warden.getUUID());
        List<?> missiles = (List<?>) field(state, "activeSoulMissiles").get(state);
        // Clears missiles left by earlier attacks so that the count below covers only the forced
        // attack. The same list instance is read again after the ticks.
        missiles.clear();
        field(state, "currentAttack").set(state, WardenAttackPattern.MAELSTROM_PUMMEL);
        // Forces Maelstrom Pummel from its first tick.
        field(state, "attackTick").set(state, 0);
        game.tick(WardenAttackPattern.MAELSTROM_PUMMEL.duration());
        assertEquals(6, missiles.size());
    }

    /** A warden saved mid-intro keeps no AI; reloaded after a restart, when its state is gone, it must move again. */
    @Test
    void wardenSavedMidIntroMovesAfterReload() throws ReflectiveOperationException {
        player("Reload", 6000, 12);
        Warden warden = warden(6000);
        game.tick(1);
        assertTrue(warden.isNoAi());
        Object handler = handler();
        ((Map<?, ?>) field(handler, "activeStates").get(handler)).remove(warden.getUUID()); // the restart: states live in memory only
        // `Game.reload` hands back a warden that no longer has an entry in the cleared state map.
        Warden reloaded = Game.reload(warden);
        game.tick(1);
        assertFalse(reloaded.isNoAi());
    }

    /** The warden handler the mod registered on the game bus. */
    private static Object handler() throws ReflectiveOperationException {
        // Walks the bus's private `listeners` list and returns the first listener whose `owner` is
        // a `WardenOverhaulHandler`.
        for (Object listener : (List<?>) field(NeoForge.EVENT_BUS, "listeners").get(NeoForge.EVENT_BUS)) {
            Object owner = field(listener, "owner").get(listener);
            if (owner instanceof WardenOverhaulHandler) {
                return owner;
            }
        }
        throw new AssertionError("no warden handler registered");
    }

    /** The named declared field of the target, made accessible. */
    private static Field field(Object target, String name) throws ReflectiveOperationException {
        // `getDeclaredField` searches only the runtime class itself, not its superclasses, and
        // throws `NoSuchFieldException` when the name is missing.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * True if any particle sent since index `from` is an END_ROD within 100 blocks of x 2000,
     * where the missile test's warden stands. `subList` reads a view of the particle list without
     * copying it.
     */
    private static boolean missileSince(int from) {
        return level.sentParticles.subList(from, level.sentParticles.size()).stream()
                .anyMatch(p -> p.type() == ParticleTypes.END_ROD && Math.abs(p.x() - 2000) < 100);
    }

    /**
     * Places the player at x plus offset plus 0.5, y 100, z 0.5, and raises max health to 1000 and
     * fills it so that boss attacks don't end a test early.
     */
    private static ServerPlayer player(String name, int x, int offset) {
        ServerPlayer player = game.login(name);
        player.setPos(x + offset + 0.5, 100, 0.5);
        player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0D);
        player.setHealth(1000.0F);
        return player;
    }

    /**
     * Lays a stone floor at y 99 from x-20 to x+60 and z -8 to 8, then adds the warden as a fresh
     * entity at x+0.5 on top of it.
     */
    private static Warden warden(int x) {
        game.fill(x - 20, 99, -8, x + 60, 99, 8, Blocks.STONE);
        Warden warden = EntityType.WARDEN.create(level);
        warden.moveTo(x + 0.5, 100, 0.5);
        level.addFreshEntity(warden);
        return warden;
    }

    /**
     * Fails unless exactly one bar is shown to the player, then returns it.
     */
    private static ServerBossEvent bar(ServerPlayer player) {
        List<ServerBossEvent> bars = ServerBossEvent.shownTo(player);
        assertEquals(1, bars.size());
        return bars.get(0);
    }

    /**
     * Collects the boss title payloads sent to this player, in sending order, as
     * "primary/secondary" strings.
     */
    private static List<String> titlesTo(ServerPlayer player) {
        return PacketDistributor.SENT.stream()
                .filter(s -> s.player() == player && s.payload() instanceof OblivionNetworking.BossTitlePayload)
                .map(s -> (OblivionNetworking.BossTitlePayload) s.payload())
                .map(t -> t.primary() + "/" + t.secondary()).toList();
    }

    /**
     * Wardenlings are wardens within 20 blocks of the boss's box that carry the `WARDENLING_KEY`
     * flag in their persistent data.
     */
    private static List<Warden> wardenlings(Warden boss) {
        return level.getEntitiesOfClass(Warden.class, boss.getBoundingBox().inflate(20),
                w -> w.getPersistentData().getBoolean(WardenEncounterState.WARDENLING_KEY));
    }
}
