/*
 * Exercises the Starlight weapons on a shared test server. Each test logs in a floating player
 * holding one weapon, places frozen zombies nearby and lands 1-damage player-attack hits. It then
 * reads health, effects, item displays and recorded particles. The game and level start once and
 * serve every test, so each test works at its own x column (200, 400, 600, 800, 1000 or 1200) to
 * keep its entities and displays apart. The helpers all assume the player stands at y 100 near z
 * 0.
 */
package com.dravevel.unknownhorrors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StarlightCombatTest {
    /**
     * Set once in start and never reset, so entities left in the level carry over from one test to
     * the next.
     */
    private static Game game;
    private static ServerLevel level;

    @BeforeAll
    static void start() {
        game = Game.start();
        level = game.overworld();
    }

    /** J17: the third direct staff hit throws the staff display; it hits each entity once for 8.5, returns and is caught. */
    @Test
    void j17QuarterstaffBoomerang() {
        ServerPlayer player = fighter("staff", 200, ModItems.STARLIGHT_QUARTERSTAFF.get());
        Zombie target = zombie(200.5, 3.5);
        Zombie bystander = zombie(199.7, 3.0);
        // These hits land two ticks apart, inside the target's vanilla invulnerability window, so
        // only the first costs health, yet each still counts toward the combo that throws on the
        // third.
        hit(player, target, 2);
        hit(player, target, 2);
        assertTrue(displays(200, ModItems.STARLIGHT_QUARTERSTAFF.get()).isEmpty());
        hit(player, target, 0);

        Display.ItemDisplay staff = displays(200, ModItems.STARLIGHT_QUARTERSTAFF.get()).get(0);
        assertEquals(0xE5D86A, staff.getGlowColorOverride());
        assertEquals(2.2F, staff.getViewRange());
        assertEquals(1, staff.getInterpolationDuration());
        game.tick(1);
        // A zombie's 20 health minus the boomerang's 8.5 leaves 11.5.
        assertEquals(11.5F, bystander.getHealth(), 1e-4);
        assertEquals(11.5F, target.getHealth(), 1e-4); // 1 from the first hit, then the 7.5 above it
        game.tick(3);
        assertTrue(staff.isRemoved());
        // Still 11.5 after the staff is gone, so the flight hit the bystander only once.
        assertEquals(11.5F, bystander.getHealth(), 1e-4);
        // The catch is checked through firework particles within 2 blocks of the player's eye in x
        // and z.
        assertTrue(particles(ParticleTypes.FIREWORK, player.getEyePosition().x, player.getEyePosition().z, 2.0) > 0);
    }

    /** J18: the fourth knuckle hit launches the target, gives Speed II and splashes bystanders for 3.5. */
    @Test
    void j18KnucklesBurst() {
        ServerPlayer player = fighter("knuckles", 400, ModItems.STARLIGHT_KNUCKLES.get());
        Zombie target = zombie(400.5, 3.5);
        Zombie bystander = zombie(401.5, 4.5);
        for (int i = 0; i < 3; i++) {
            hit(player, target, 2);
        }
        // No Speed after three hits shows the burst waits for the fourth.
        assertFalse(player.hasEffect(MobEffects.MOVEMENT_SPEED));
        hit(player, target, 0);

        assertEquals(0.42, target.getDeltaMovement().y, 1e-6);
        assertEquals(1, player.getEffect(MobEffects.MOVEMENT_SPEED).getAmplifier());
        // 20 minus the 3.5 splash; the bystander stands about 1.4 blocks from the target.
        assertEquals(16.5F, bystander.getHealth(), 1e-4);
    }

    /** J19: a direct hit with a Starlight weapon drops two falling stars that burst into homing fragments, ticked from the pass after the burst. */
    @Test
    void j19Starfall() {
        ServerPlayer player = fighter("sword", 600, ModItems.STARLIGHT_SWORD.get());
        game.fill(592, 90, -6, 608, 98, 12, Blocks.STONE); // solid ground: a star's step can pass over a one-block floor
        Zombie target = zombie(600.5, 3.5);
        hit(player, target, 0);
        List<Display.ItemDisplay> stars = displays(600, ModItems.FALLEN_STAR.get());
        assertEquals(2, stars.size());
        assertTrue(stars.get(0).getY() > target.getY() + 12.0);

        float afterHit = target.getHealth();
        // Waits up to 40 ticks, just past a star's 38-tick life, so at least one burst must have
        // happened by then.
        game.tickUntil(() -> !displays(600, ModItems.STAR_FRAGMENT.get()).isEmpty(), 40);
        List<Display.ItemDisplay> fragments = displays(600, ModItems.STAR_FRAGMENT.get());
        assertFalse(fragments.isEmpty());
        Display.ItemDisplay fragment = fragments.get(0);
        double x = fragment.getX(), z = fragment.getZ();
        game.tick(1);
        // One tick after the burst the fragment has either moved in x or z or been removed, so
        // fragments are already being ticked.
        assertTrue(fragment.isRemoved() || fragment.getX() != x || fragment.getZ() != z);
        // A star that misses bursts at the end of its 38-tick life; its fragments live 28 more.
        game.tickUntil(() -> stars.stream().allMatch(Display.ItemDisplay::isRemoved) && displays(600, ModItems.STAR_FRAGMENT.get()).isEmpty(), 80);
        assertTrue(stars.stream().allMatch(Display.ItemDisplay::isRemoved));
        assertTrue(target.getHealth() < afterHit);
        assertTrue(displays(600, ModItems.STAR_FRAGMENT.get()).isEmpty());
    }

    /** J20: an Ender Dragon's drops gain the wings upgrade smithing template. */
    @Test
    void j20DragonDropsWingsTemplate() {
        EnderDragon dragon = EntityType.ENDER_DRAGON.create(level);
        dragon.setNoGravity(true);
        dragon.setPos(800.5, 100, 0.5);
        level.addFreshEntity(dragon);
        // A player-sourced hit of Float.MAX_VALUE; the template must already be among the drops
        // without any further ticks.
        dragon.hurt(level.damageSources().source(DamageTypes.PLAYER_ATTACK, game.login("slayer")), Float.MAX_VALUE);
        assertEquals(1, level.getEntitiesOfClass(ItemEntity.class, new AABB(790, 90, -10, 811, 111, 11),
                item -> item.getItem().is(ModItems.WINGS_UPGRADE_SMITHING_TEMPLATE.get())).size());
    }

    /** A staff combo restarts when the gap between hits is over 36 ticks, and exactly 36 still continues it. */
    @Test
    void comboResetsAfterWaitingTooLong() {
        ServerPlayer player = fighter("patient", 1000, ModItems.STARLIGHT_QUARTERSTAFF.get());
        Zombie target = zombie(1000.5, 3.5);
        hit(player, target, 37);
        // The 37-tick gap reset the combo, so the hit above counts as one; waiting exactly 36
        // keeps it, so the next hit is only two.
        hit(player, target, 36);
        hit(player, target, 0);
        assertTrue(displays(1000, ModItems.STARLIGHT_QUARTERSTAFF.get()).isEmpty());
        // The third hit of the fresh combo throws the staff.
        hit(player, target, 0);
        assertEquals(1, displays(1000, ModItems.STARLIGHT_QUARTERSTAFF.get()).size());
    }

    /** Fault: knuckle splash and boomerang hits counted as fresh melee hits (four bystanders overflowed the stack). */
    @Test
    void splashAndBoomerangHitsAreNotFreshHits() {
        ServerPlayer player = fighter("crowd", 1200, ModItems.STARLIGHT_KNUCKLES.get());
        Zombie target = zombie(1200.5, 3.5);
        List<Zombie> crowd = List.of(zombie(1199.5, 2.5), zombie(1201.5, 2.5), zombie(1199.5, 4.5), zombie(1201.5, 4.5));
        for (int i = 0; i < 4; i++) {
            hit(player, target, 0);
        }
        // One gust at the target means only the fourth direct hit burst; the splash hits on the
        // crowd started no more bursts.
        assertEquals(1, particles(ParticleTypes.SMALL_GUST, 1200.5, 3.5, 1.0));
        // Each crowd zombie took the 3.5 splash exactly once, leaving 16.5.
        assertTrue(crowd.stream().allMatch(z -> z.getHealth() == 16.5F));
        // Four direct hits drop two stars each; the splash hits dropped none.
        assertEquals(8, displays(1200, ModItems.FALLEN_STAR.get()).size());

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.STARLIGHT_QUARTERSTAFF.get()));
        // 70 ticks outlast both the 36-tick combo gap and the stars' 38-tick life, so the staff
        // combo and the star count start from zero.
        game.tick(70);
        Zombie staffTarget = zombie(1200.5, 3.5);
        Zombie other = zombie(1199.7, 3.0);
        for (int i = 0; i < 3; i++) {
            hit(player, staffTarget, 0);
        }
        game.tick(2);
        // The boomerang hit the other zombie once for 8.5.
        assertEquals(11.5F, other.getHealth(), 1e-4);
        // Three direct staff hits give six stars; the boomerang's hits added none.
        assertEquals(6, displays(1200, ModItems.FALLEN_STAR.get()).size());
        hit(player, staffTarget, 0);
        hit(player, staffTarget, 0);
        // Two more direct hits throw nothing, so the boomerang's hits did not advance the combo.
        assertTrue(displays(1200, ModItems.STARLIGHT_QUARTERSTAFF.get()).isEmpty());
    }

    private static ServerPlayer fighter(String name, double x, Item weapon) {
        ServerPlayer player = game.login(name);
        player.setNoGravity(true);
        player.setPos(x + 0.5, 100, 0.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(weapon));
        // The floor sits one block under the player's feet and spans x±8 and z -6 to 12, covering
        // every zombie placement in these tests.
        game.fill((int) x - 8, 99, -6, (int) x + 8, 99, 12, Blocks.STONE);
        return player;
    }

    private static Zombie zombie(double x, double z) {
        Zombie zombie = EntityType.ZOMBIE.create(level);
        // Without AI or gravity the zombie stays where it is placed, so hits change only its
        // health and motion.
        zombie.setNoAi(true);
        zombie.setNoGravity(true);
        zombie.setPos(x, 100, z);
        level.addFreshEntity(zombie);
        return zombie;
    }

    /** A direct melee hit of 1 (source entity and direct entity are the player), then some ticks. */
    private static void hit(ServerPlayer player, LivingEntity target, int ticksAfter) {
        target.hurt(player.damageSources().source(DamageTypes.PLAYER_ATTACK, player), 1.0F);
        game.tick(ticksAfter);
    }

    private static List<Display.ItemDisplay> displays(double x, Item item) {
        // The box is centred on x and z 0, reaching 40 blocks each way and y 0 to 200, high enough
        // to hold stars spawned above targets at y 100; removed displays are skipped.
        return level.getEntitiesOfClass(Display.ItemDisplay.class, new AABB(x - 40, 0, -40, x + 40, 200, 40),
                display -> !display.isRemoved() && display.getItemStack().is(item));
    }

    private static long particles(ParticleOptions type, double x, double z, double range) {
        // Counts recorded particle sends of that exact type whose x and z both lie within range of
        // the point; y is ignored.
        return level.sentParticles.stream()
                .filter(p -> p.type() == type && Math.abs(p.x() - x) <= range && Math.abs(p.z() - z) <= range).count();
    }
}
