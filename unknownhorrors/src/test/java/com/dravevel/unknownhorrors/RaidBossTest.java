package com.dravevel.unknownhorrors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Illusioner;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * All tests share one game with Oblivion on. Each works at its own x (0, 1000 ... 6000), and
 * around() reaches only 60 blocks, so one test's entities never fall in another's search box.
 */
class RaidBossTest {
    private static final String BOSS_TAG = "unknownhorrors_oblivion_ravager_boss";
    private static final String RIDER_TAG = "unknownhorrors_oblivion_illusioner_rider";
    /**
     * Ticks after spawn by which the intro is over, as the tests use it: the BEAST MASTER title
     * duration plus 16.
     */
    private static final int INTRO = BossCinematics.estimateTitleDuration("BEAST MASTER", "The Illusioner") + 16;
    private static Game game;
    private static ServerLevel level;

    @BeforeAll
    static void start() {
        game = Game.startInOblivion();
        level = game.overworld();
    }

    /** J28: the raid's final-wave ravager becomes the 300 HP boss with a 300 HP Illusioner rider; other ravagers are culled. */
    @Test
    void j28FinalWaveRavagerBecomesBoss() {
        floor(0, 0);
        // Hard difficulty fixes the wave count checked below.
        game.server.setDifficulty(Difficulty.HARD, true);
        Raid raid = new Raid(9, new BlockPos(0, 64, 0), 2);
        // Spawns every wave at once. The loop ends when spawnNextWave returns false, so the
        // final-wave boss exists before any tick.
        while (raid.spawnNextWave(level)) {
        }
        assertEquals(8, raid.getGroupsSpawned()); // 7 groups on hard, plus the omen bonus wave
        List<Ravager> ravagers = level.getEntitiesOfClass(Ravager.class, around(0, 0), r -> true);
        assertEquals(1, ravagers.size()); // waves 3-7 bring one or two ravagers and wave 8 two: only the first of wave 8 stays
        Ravager boss = ravagers.get(0);
        assertEquals(8, boss.getWave());
        assertSame(raid, boss.getCurrentRaid());
        assertTrue(raid.getRaidersInWave(8).contains(boss));
        assertEquals(300.0F, boss.getHealth());
        assertEquals(300.0F, boss.getMaxHealth());
        for (int wave = 3; wave <= 7; wave++) {
            assertTrue(raid.getRaidersInWave(wave).stream().noneMatch(r -> r instanceof Ravager));
        }

        // One tick lets the boss take its rider before the rider is read below.
        game.tick(1);
        Illusioner rider = (Illusioner) boss.getFirstPassenger();
        assertEquals(1, boss.getPassengers().size()); // the pillager sent to ride it was refused
        assertEquals(300.0F, rider.getHealth());
        assertEquals(300.0F, rider.getMaxHealth());
        assertTrue(rider.isNoAi() && boss.isNoAi());
        assertTrue(raid.getRaidersInWave(8).contains(rider));
        assertTrue(rider.getMainHandItem().is(Items.BOW));
    }

    /** A tagged ravager becomes the boss on any join: full health when fresh, its health ratio (and phase) when loaded. */
    @Test
    void taggedRavagerBecomesBossOnAnyJoin() {
        floor(1000, 0);
        Ravager fresh = taggedRavager(1000, 0);
        level.addFreshEntity(fresh);
        assertEquals(300.0F, fresh.getHealth());

        floor(1500, 0);
        Ravager saved = taggedRavager(1500, 0);
        saved.setHealth(50.0F); // half of a plain ravager's 100
        // A save and a reload through addLoadedEntity take the loaded path, where the boss keeps
        // its health ratio instead of starting full.
        CompoundTag tag = saved.saveWithoutId(new CompoundTag());
        Ravager loaded = EntityType.RAVAGER.create(level);
        loaded.load(tag);
        level.addLoadedEntity(loaded);
        // 50 of a plain 100 is a ratio of 0.5, and 0.5 × 300 = 150, which already counts as phase
        // two.
        assertEquals(150.0F, loaded.getHealth());
        assertEquals(300.0F, loaded.getMaxHealth());

        // A reloaded boss has had its intro, so a player walking up gets no title.
        ServerPlayer player = fighter("Loaded", 1506, 0);
        game.tick(2);
        assertTrue(titlesFor(player).isEmpty());
        loaded.hurt(level.damageSources().mobAttack(player), 30.0F);
        assertEquals(120.0F, loaded.getHealth()); // resumed in phase two: no cap, no transition
    }

    /** J29: title, intro with no damage, then the ravager and rider decks: fangs, arrows, swords and vexes. */
    @Test
    void j29BeastMasterFight() {
        floor(2000, 0);
        Ravager boss = taggedRavager(2000, 0);
        level.addFreshEntity(boss);
        ServerPlayer player = fighter("Fighter", 2006, 0);
        // This player is 100 blocks from the boss and must get no title.
        ServerPlayer far = fighter("Faraway", 2100, 0);
        game.tick(1);
        assertEquals(List.of(new OblivionNetworking.BossTitlePayload("BEAST MASTER", "The Illusioner")), titlesFor(player));
        assertTrue(titlesFor(far).isEmpty());
        boss.hurt(level.damageSources().mobAttack(player), 40.0F);
        assertEquals(300.0F, boss.getHealth()); // the intro nulls hits

        Illusioner rider = (Illusioner) boss.getFirstPassenger();
        Set<Class<?>> seen = new HashSet<>();
        // 520 ticks must be long enough for the rider to use all four attacks. The set check at
        // the end fails if one type never appears.
        for (int i = 0; i < 520; i++) {
            game.tick(1);
            for (Entity e : level.getEntitiesOfClass(Entity.class, around(2000, 0), e -> true)) {
                if (e instanceof EvokerFangs fangs && fangs.getOwner() == rider
                        || e instanceof Arrow arrow && arrow.getOwner() == rider
                        || e instanceof Vex vex && vex.getOwner() == rider
                        || e instanceof Display.ItemDisplay sword && sword.getItemStack().is(Items.DIAMOND_SWORD)) {
                    seen.add(e.getClass());
                }
            }
            // One tick at 114 plus i + 1 in the loop means that at i = INTRO - 2 the fight has run
            // exactly INTRO ticks. The player must still be unhurt then.
            if (i == INTRO - 2) {
                assertEquals(player.getMaxHealth(), player.getHealth()); // nothing struck during the intro
            }
        }
        assertEquals(Set.of(EvokerFangs.class, Arrow.class, Vex.class, Display.ItemDisplay.class), seen);
        assertTrue(player.getHealth() < player.getMaxHealth());
        // The player never strikes after the intro, so the boss keeps full health while its
        // attacks still land.
        assertEquals(300.0F, boss.getHealth());
    }

    /** A hit that would cross 150 HP stops at 150; the transition nulls hits, rings the target with fangs, then phase two takes full damage. */
    @Test
    void hitCrossingPhaseTwoLine() {
        floor(3000, 0);
        Ravager boss = taggedRavager(3000, 0);
        level.addFreshEntity(boss);
        ServerPlayer player = fighter("Crosser", 3006, 0);
        // Two ticks past INTRO, so the intro no longer nulls the 200 hit.
        game.tick(INTRO + 2);
        Illusioner rider = (Illusioner) boss.getFirstPassenger();

        boss.hurt(level.damageSources().mobAttack(player), 200.0F);
        // 300 - 200 would leave 100, but the hit stops at the 150 line.
        assertEquals(150.0F, boss.getHealth());
        game.tick(2);
        // The rider's invisibility marks the transition. The 30 hit below is nulled while it runs.
        assertTrue(rider.hasEffect(MobEffects.INVISIBILITY));
        boss.hurt(level.damageSources().mobAttack(player), 30.0F);
        assertEquals(150.0F, boss.getHealth());
        game.tick(8);
        List<EvokerFangs> ring = level.getEntitiesOfClass(EvokerFangs.class, player.getBoundingBox().inflate(6.0D), f -> f.getOwner() == rider);
        // At least 8 fangs owned by the rider must be within 6 blocks of the player.
        assertTrue(ring.size() >= 8);

        // After 2 + 8 + 50 = 60 ticks from the capped hit the transition is over, and 30 damage
        // lands in full.
        game.tick(50);
        boss.hurt(level.damageSources().mobAttack(player), 30.0F);
        assertEquals(120.0F, boss.getHealth());
    }

    /** The rider and the ravager (and the rider's arrows) never hurt each other; a lethal hit leaves the rider at 1 HP while its ravager lives. */
    @Test
    void riderAndRavagerFriendlyFire() {
        floor(4000, 0);
        Ravager boss = taggedRavager(4000, 0);
        level.addFreshEntity(boss);
        game.tick(1);
        Illusioner rider = (Illusioner) boss.getFirstPassenger();

        // The rider's melee, the rider's arrow and the ravager's hit on the rider must all be
        // nulled.
        boss.hurt(level.damageSources().mobAttack(rider), 200.0F);
        Arrow arrow = new Arrow(EntityType.ARROW, level);
        arrow.setOwner(rider);
        boss.hurt(level.damageSources().arrow(arrow, rider), 200.0F);
        rider.hurt(level.damageSources().mobAttack(boss), 400.0F);
        assertEquals(300.0F, boss.getHealth());
        assertEquals(300.0F, rider.getHealth());
        game.tick(3);
        assertFalse(rider.hasEffect(MobEffects.INVISIBILITY)); // friendly fire never opens phase two

        // Even 400 generic damage leaves the rider at 1 while its ravager lives.
        rider.hurt(level.damageSources().generic(), 400.0F);
        assertEquals(1.0F, rider.getHealth());
        assertTrue(rider.isAlive());
    }

    /** End of fight: the ravager's death, or Oblivion turned off, releases the rider as a plain illusioner. */
    @Test
    void endOfFightReleasesRider() {
        floor(5000, 0);
        Ravager dying = taggedRavager(5000, 0);
        Ravager idle = taggedRavager(5020, 0);
        level.addFreshEntity(dying);
        level.addFreshEntity(idle);
        game.tick(1);
        Illusioner first = (Illusioner) dying.getFirstPassenger();
        Illusioner second = (Illusioner) idle.getFirstPassenger();

        dying.hurt(level.damageSources().generic(), 1000.0F); // stops at 150
        // Sixty ticks, as in hitCrossingPhaseTwoLine, end the transition so the next hit can kill.
        game.tick(60); // phase transition
        dying.hurt(level.damageSources().generic(), 1000.0F);
        assertFalse(dying.isAlive());
        // The rider is released on the tick after the ravager dies.
        game.tick(1);
        assertReleased(first);
        assertTrue(second.isPassenger());

        game.oblivion(false);
        // Oblivion is restored in finally because the game is shared. A failed tick would
        // otherwise leave it off for later tests.
        try {
            game.tick(1);
        } finally {
            game.oblivion(true);
        }
        assertReleased(second);
        // Turning Oblivion off releases the rider but leaves its ravager alive.
        assertTrue(idle.isAlive());
    }

    /** With Oblivion off a boss ravager takes plain damage; no fresh phase-one cap holds it at 150. */
    @Test
    void bossRavagerCanDieWithOblivionOff() {
        floor(6000, 0);
        Ravager boss = taggedRavager(6000, 0);
        level.addFreshEntity(boss);
        game.tick(1);
        game.oblivion(false);
        try {
            game.tick(1);
            Game.hit(boss, 1000.0F);
        } finally {
            game.oblivion(true);
        }
        assertFalse(boss.isAlive());
    }

    private static void assertReleased(Illusioner rider) {
        assertTrue(rider.isAlive());
        assertFalse(rider.isPassenger());
        assertFalse(rider.isNoAi());
        // Release must clear the rider tag as well as dismount it and restore its AI.
        assertFalse(rider.getPersistentData().getBoolean(RIDER_TAG));
    }

    private static Ravager taggedRavager(double x, double z) {
        Ravager ravager = EntityType.RAVAGER.create(level);
        // y 65 puts the ravager on the stone floor filled at y 64.
        ravager.moveTo(x, 65.0D, z, 0.0F, 0.0F);
        ravager.getPersistentData().putBoolean(BOSS_TAG, true);
        return ravager;
    }

    private static ServerPlayer fighter(String name, double x, double z) {
        ServerPlayer player = game.login(name);
        player.teleportTo(x, 65.0D, z);
        // 100000 health keeps the player alive through the 520-tick fight, while any hit still
        // shows as lost health.
        player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100000.0D);
        player.setHealth(100000.0F);
        return player;
    }

    private static List<OblivionNetworking.BossTitlePayload> titlesFor(ServerPlayer player) {
        // SENT keeps packets from every test. Filtering by player instance limits each test to its
        // own logins.
        return PacketDistributor.SENT.stream()
                .filter(sent -> sent.player() == player && sent.payload() instanceof OblivionNetworking.BossTitlePayload)
                .map(sent -> (OblivionNetworking.BossTitlePayload) sent.payload())
                .toList();
    }

    private static AABB around(double x, double z) {
        return new AABB(x - 60, 0, z - 60, x + 60, 130, z + 60);
    }

    private static void floor(int x, int z) {
        game.fill(x - 40, 64, z - 40, x + 40, 64, z + 40, Blocks.STONE);
    }
}
