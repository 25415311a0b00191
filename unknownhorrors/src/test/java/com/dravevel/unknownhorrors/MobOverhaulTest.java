package com.dravevel.unknownhorrors;

import static net.minecraft.world.entity.EntityType.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.monster.*;
import net.minecraft.world.entity.monster.breeze.Breeze;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.entity.projectile.ShulkerBullet;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Each test builds its scenes at its own x (10000, 20000 and so on), and scenes within a test lie
 * 200 blocks apart. Players are never removed, so they pile up across tests.
 */
class MobOverhaulTest {
    private static Game game;
    private static ServerLevel level;
    private static DamageSources src;
    private static int players;

    @BeforeAll
    static void start() {
        game = Game.startInOblivion();
        level = game.overworld();
        src = level.damageSources();
    }

    @AfterEach
    void clearMobs() {
        // Every non-player entity is discarded after each test. Players stay.
        level.getAllEntities().stream().filter(e -> !(e instanceof Player)).forEach(Entity::discard);
    }

    /** J21: vanilla hostiles join with 1.5x health (ghast 60, evoker 50) and spawn gear; a reload boosts nothing twice. */
    @Test
    void j21EmpoweredHostiles() {
        // These are 1.5x the vanilla values: zombie 20 becomes 30 and spider 16 becomes 24. The
        // ghast and evoker get fixed values instead.
        Zombie zombie = game.spawn(ZOMBIE, 10000.5, 64, 0.5);
        assertEquals(30.0F, zombie.getHealth());
        assertEquals(24.0F, game.spawn(SPIDER, 10003.5, 64, 0.5).getMaxHealth());
        assertEquals(60.0F, game.spawn(GHAST, 10010.5, 64, 0.5).getMaxHealth());
        assertEquals(50.0F, game.spawn(EVOKER, 10020.5, 64, 0.5).getHealth());
        WitherSkeleton skeleton = game.spawn(WITHER_SKELETON, 10030.5, 64, 0.5);
        assertTrue(skeleton.getItemBySlot(EquipmentSlot.CHEST).is(Items.CHAINMAIL_CHESTPLATE));
        boolean bow = skeleton.getMainHandItem().getItem() instanceof BowItem;
        assertTrue(bow || skeleton.getMainHandItem().is(Items.NETHERITE_SWORD));
        assertEquals(bow, skeleton.getOffhandItem().isEmpty());
        // Zombified piglins are expected to spawn holding a golden sword or a golden axe.
        ItemStack piglinWeapon = game.spawn(ZOMBIFIED_PIGLIN, 10040.5, 64, 0.5).getMainHandItem();
        assertTrue(piglinWeapon.is(Items.GOLDEN_SWORD) || piglinWeapon.is(Items.GOLDEN_AXE));

        // After the reload 30 - 5 leaves 25. Max health must stay 30, not 45 from a second boost.
        zombie.hurt(src.generic(), 5.0F);
        Zombie reloaded = Game.reload(zombie);
        assertEquals(30.0F, reloaded.getMaxHealth());
        assertEquals(25.0F, reloaded.getHealth());
    }

    /** J22: empowered damage x1.5, arrow headshots, venom, nausea, support zombie, cave-spider brood, shulker/guardian thorns. */
    @Test
    void j22MobDamageRules() {
        ServerPlayer player = player(20000.5, 64, 0.5);
        Skeleton skeleton = game.spawn(SKELETON, 20000.5, 64, 20.5);
        Arrow arrow = ARROW.create(level);
        arrow.setOwner(skeleton);
        // A zombie hit of 4 becomes 4 x 1.5 = 6.
        assertEquals(6.0F, damage(player, src.mobAttack(game.spawn(ZOMBIE, 20002.5, 64, 0.5)), 4.0F), 1e-4);
        // An arrow at eye height is a headshot: 4 x 1.5 x 2 = 12. At 0.6 above the feet it counts
        // as a body hit: 4 x 1.5 = 6.
        arrow.setPos(player.getX(), player.getEyeY(), player.getZ());
        assertEquals(12.0F, damage(player, src.arrow(arrow, skeleton), 4.0F), 1e-4);
        arrow.setPos(player.getX(), player.getY() + 0.6, player.getZ());
        assertEquals(6.0F, damage(player, src.arrow(arrow, skeleton), 4.0F), 1e-4);

        damage(player, src.mobAttack(game.spawn(SPIDER, 20004.5, 64, 4.5)), 1.0F);
        // Spider venom is poison for 80 ticks. The cave spider gives wither, weakness and slowness
        // but no nausea, and the enderman gives nausea for 100 ticks.
        assertEquals(80, player.getEffect(MobEffects.POISON).getDuration());
        damage(player, src.mobAttack(game.spawn(CAVE_SPIDER, 20004.5, 64, 8.5)), 1.0F);
        assertTrue(player.hasEffect(MobEffects.WITHER) && player.hasEffect(MobEffects.WEAKNESS) && player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertFalse(player.hasEffect(MobEffects.CONFUSION));
        damage(player, src.mobAttack(game.spawn(ENDERMAN, 20004.5, 64, 12.5)), 1.0F);
        assertEquals(100, player.getEffect(MobEffects.CONFUSION).getDuration());

        // Hit twice: one support zombie for the skeleton, one spider for the cave spider, each empowered once.
        DamageSource melee = src.source(DamageTypes.PLAYER_ATTACK, player);
        CaveSpider caveSpider = game.spawn(CAVE_SPIDER, 20008.5, 64, 24.5);
        // The second round of hits must not call a second helper, so exactly one zombie and one
        // plain spider with boosted max health are expected.
        for (int i = 0; i < 2; i++) {
            damage(skeleton, melee, 1.0F);
            damage(caveSpider, src.generic(), 1.0F);
        }
        assertEquals(List.of(30.0F), near(Zombie.class, skeleton, 2.0).stream().map(LivingEntity::getMaxHealth).toList());
        assertEquals(List.of(24.0F), near(Spider.class, caveSpider, 2.0).stream()
                .filter(s -> !(s instanceof CaveSpider)).map(LivingEntity::getMaxHealth).toList());

        // Thorns answer melee only; the thorns come from an empowered mob, so they are x1.5 too.
        Shulker shulker = game.spawn(SHULKER, 20008.5, 64, 0.5);
        // Thorns already include the 1.5x: 3 from the shulker and 6 from the guardian. A ranged
        // hit gets nothing back.
        assertEquals(3.0F, damageBack(player, shulker, melee), 1e-4);
        assertEquals(6.0F, damageBack(player, game.spawn(GUARDIAN, 20008.5, 64, 4.5), melee), 1e-4);
        arrow.setOwner(player);
        assertEquals(0.0F, damageBack(player, shulker, src.arrow(arrow, player)), 1e-4);
    }

    /** J23: zombie dig and tower, spider webs, blaze aura and volleys, guardian pulses, ghast spread, shulker copies. */
    @Test
    void j23MobBehaviours() {
        // Zombie with a pickaxe digs through a two-high wall, then towers with the mined stone.
        floor(30000);
        // A two-high wall at x 30001 stands between the zombie at 30000 and its target at 30002.
        game.fill(30001, 64, 0, 30001, 65, 0, Blocks.STONE);
        ServerPlayer target = player(30002.5, 64, 0.5);
        Zombie zombie = game.spawn(ZOMBIE, 30000.5, 64, 0.5);
        zombie.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.IRON_PICKAXE));
        zombie.setTarget(target);
        game.tick(20);
        // Once through the wall, the zombie must have no break progress left in the level's map.
        assertTrue(air(30001, 64, 0) && air(30001, 65, 0) && !level.breakProgress.containsKey(zombie.getId()));
        // The target stands on a single stone at y 69. The two mined stones end up under the
        // zombie at y 64 and 65, lifting it to 66.
        game.fill(30002, 69, 0, 30002, 69, 0, Blocks.STONE);
        target.teleportTo(30002.5, 70, 0.5);
        game.tick(40);
        assertTrue(level.getBlockState(new BlockPos(30000, 64, 0)).is(Blocks.STONE) && level.getBlockState(new BlockPos(30000, 65, 0)).is(Blocks.STONE));
        assertEquals(66.0, zombie.getY(), 1e-6);

        // Spider: targets the nearer of two players, webs its feet, cuts the leaves it faces.
        floor(30200);
        game.fill(30200, 64, 1, 30200, 64, 1, Blocks.OAK_LEAVES);
        ServerPlayer webbed = player(30204.5, 64, 0.5);
        // This second player is 8 blocks from the spider, while the webbed one is 4 blocks away.
        player(30192.5, 64, 0.5);
        Spider spider = game.spawn(SPIDER, 30200.5, 64, 0.5);
        // Hovering blaze: aura burns the player beside it; the volley's soulfire twin withers and slows its target.
        floor(30400);
        // The stone at y 67 holds the burnt player at 68, the same height as the hovering blaze
        // beside it.
        game.fill(30399, 67, 0, 30399, 67, 0, Blocks.STONE);
        ServerPlayer burnt = player(30399.5, 68, 0.5);
        ServerPlayer shot = player(30406.5, 64, 0.5);
        Blaze blaze = game.spawn(BLAZE, 30400.5, 68, 0.5);
        blaze.setNoGravity(true);
        blaze.setTarget(shot);
        // Guardian pulse: the three nearest of four players.
        floor(30800);
        // The players stand 2, 3, 4 and 5 blocks from the guardian. Only the three nearest are
        // expected to lose 4.5 health.
        List<ServerPlayer> pulsed = List.of(player(30802.5, 64, 0.5), player(30803.5, 64, 0.5), player(30804.5, 64, 0.5), player(30805.5, 64, 0.5));
        game.spawn(GUARDIAN, 30800.5, 64, 0.5);

        // played() only looks at sounds recorded after this index.
        int sounds = level.playedSounds.size();
        // This single tick is when the spider, blaze and guardian checks below are taken.
        game.tick(1);
        assertSame(webbed, spider.getTarget());
        assertTrue(level.getBlockState(webbed.blockPosition()).is(Blocks.COBWEB) && air(30200, 64, 1));
        assertTrue(burnt.getHealth() < 20.0F && burnt.getRemainingFireTicks() >= 59);
        assertEquals(2, near(SmallFireball.class, blaze, 2.0).size());
        assertTrue(played(sounds, SoundEvents.BLAZE_SHOOT));
        assertEquals(List.of(15.5F, 15.5F, 15.5F, 20.0F), pulsed.stream().map(LivingEntity::getHealth).toList());
        // After 20 ticks in all, the soulfire shot has reached its target 6 blocks away.
        game.tick(19);
        assertTrue(shot.hasEffect(MobEffects.WITHER) && shot.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier() == 1);

        // Ghast fireballs split into three, the copies turned by 0.22 rad.
        Ghast ghast = game.spawn(GHAST, 31000.5, 100, 0.5);
        // The fireball flies along +x at angle 0, so its copies are expected at atan2 -0.22 and
        // +0.22.
        level.addFreshEntity(new LargeFireball(level, ghast, new Vec3(1, 0, 0), 1));
        List<Double> angles = near(LargeFireball.class, ghast, 3.0).stream()
                .map(f -> Math.atan2(f.getDeltaMovement().z, f.getDeltaMovement().x)).sorted().toList();
        assertEquals(3, angles.size());
        assertEquals(-0.22, angles.get(0), 1e-5);
        assertEquals(0.22, angles.get(2), 1e-5);

        // A shulker bullet hitting a shulker duplicates it; a bullet hitting the copy does not.
        floor(31200);
        Shulker shulker = game.spawn(SHULKER, 31200.5, 64, 0.5);
        // The bullet starts 3 blocks west of the shulker at 0.5 blocks per tick, and 8 ticks carry
        // it there. The second comes from the east, and the count must stay 2.
        bullet(31197.5, 0.5);
        game.tick(8);
        assertEquals(2, near(Shulker.class, shulker, 3.0).size());
        bullet(31204.5, -0.5);
        game.tick(8);
        assertEquals(2, near(Shulker.class, shulker, 3.0).size());
    }

    /** J23: enderman illusions, teleport and block theft; homing arrows; crawling ranged mobs; zombie leap and climb (vines). */
    @Test
    void j23EndermenArrowsCrawlersAndLeaps() {
        // Enderman: three portal bursts within 3 blocks of its target, then a teleport to the first.
        floor(32000);
        ServerPlayer stalked = player(32010.5, 64, 0.5);
        EnderMan stalker = game.spawn(ENDERMAN, 32000.5, 64, 0.5);
        stalker.setTarget(stalked);
        // Only a skeleton's arrow homes in on the player it passes; a zombie's flies straight on.
        floor(32200);
        // Each player stands 1.8 blocks beside an arrow's path: z 2.3 beside the skeleton arrow's
        // z 0.5, and z -2.3 beside the zombie arrow's z -0.5.
        ServerPlayer aimed = player(32207.0, 64, 2.3);
        ServerPlayer spared = player(32207.0, 64, -2.3);
        for (Mob owner : List.<Mob>of(game.spawn(SKELETON, 32190.5, 64, 0.5), game.spawn(ZOMBIE, 32190.5, 64, -0.5))) {
            Arrow arrow = ARROW.create(level);
            arrow.setOwner(owner);
            // Both arrows start 10 blocks ahead of their owners and move 0.8 blocks per tick along
            // +x.
            arrow.moveTo(32200.5, 65.5, owner.getZ());
            arrow.setDeltaMovement(0.8, 0, 0);
            level.addFreshEntity(arrow);
        }
        // Ranged mobs with a target crawl under a low ceiling; a zombie and a skeleton in the open stand.
        floor(32400);
        // The ceiling at y 65 covers z -6 to 0, over the first three mobs. The zombie at z 0.5 is
        // under it too but is expected to stand.
        game.fill(32400, 65, -6, 32400, 65, 0, Blocks.STONE);
        ServerPlayer hunted = player(32420.5, 64, 0.5);
        List<Mob> crawlers = List.of(game.spawn(SKELETON, 32400.5, 64, -5.5), game.spawn(PILLAGER, 32400.5, 64, -2.5),
                game.spawn(ZOMBIE, 32400.5, 64, 0.5), game.spawn(SKELETON, 32400.5, 64, 4.5));
        crawlers.forEach(m -> m.setTarget(hunted));
        // Zombies leap at a target 2.5 to 10 blocks away; one in a vine column climbs, one knocked against a wall climbs it.
        floor(32600);
        ServerPlayer leapt = player(32605.5, 64, 0.5);
        Zombie leaper = game.spawn(ZOMBIE, 32600.5, 64, 0.5);
        Zombie idle = game.spawn(ZOMBIE, 32593.5, 64, 4.5);
        game.fill(32608, 64, -5, 32608, 67, -5, Blocks.VINE);
        Zombie climber = game.spawn(ZOMBIE, 32608.5, 64, -4.5);
        game.fill(32604, 64, 0, 32604, 65, 0, Blocks.STONE);
        Zombie waller = game.spawn(ZOMBIE, 32603.5, 64, 0.5);
        List.of(leaper, idle, climber, waller).forEach(z -> z.setTarget(leapt));
        // knockback pushes away from (x, z), so x -1 drives the zombie +x into the wall at 32604.
        waller.knockback(0.4, -1, 0);

        int particles = level.sentParticles.size();
        game.tick(1);
        List<ServerLevel.SentParticles> bursts = level.sentParticles.subList(particles, level.sentParticles.size()).stream()
                .filter(p -> p.type() == ParticleTypes.PORTAL).toList();
        assertEquals(3, bursts.size());
        // Each burst must land within 3 blocks of the target in x and z, at y 65, with 24
        // particles.
        assertTrue(bursts.stream().allMatch(p -> Math.abs(p.x() - 32010.5) <= 3 && Math.abs(p.z() - 0.5) <= 3 && p.y() == 65.0 && p.count() == 24));
        assertEquals(new Vec3(bursts.get(0).x(), 64, bursts.get(0).z()), stalker.position());
        // The climber and the knocked zombie rise at 0.28. The leaper has not jumped on this first
        // tick.
        assertEquals(List.of(0.28, 0.0, 0.28), List.of(climber, leaper, waller).stream().map(z -> z.getDeltaMovement().y).toList());
        assertEquals(List.of(Pose.SWIMMING, Pose.SWIMMING, Pose.STANDING, Pose.STANDING), crawlers.stream().map(Entity::getPose).toList());
        // Opening the ceiling above the first skeleton lets it stand again by the later check.
        game.fill(32400, 65, -6, 32400, 65, -6, Blocks.AIR);
        game.tick(27);
        assertEquals(Pose.STANDING, crawlers.get(0).getPose());
        assertTrue(aimed.getHealth() < 20.0F && spared.getHealth() == 20.0F);
        // The leap is exactly (0.45, 0.42, 0). The idle zombie, 12 blocks from its target, is
        // beyond the 10-block reach and does not leap.
        assertEquals(0.0, leaper.getDeltaMovement().distanceTo(new Vec3(0.45, 0.42, 0)), 1e-9);
        assertTrue(idle.getDeltaMovement().y <= 0);

        // A second enderman with no target takes the first full block around it that is not bedrock, and only one.
        game.fill(32198, 63, -2, 32198, 63, -2, Blocks.BEDROCK);
        EnderMan thief = game.spawn(ENDERMAN, 32200.5, 64, 0.5);
        // After the first block is taken, 40 more ticks show that only one block goes.
        game.tickUntil(() -> thief.getCarriedBlock() != null, 600);
        game.tick(40);
        assertTrue(thief.getCarriedBlock().is(Blocks.STONE) && air(32199, 63, -2) && !air(32200, 63, -2) && !air(32198, 63, -2));
    }

    /** J24: riders on join, creeper breach, phantom carry, slime merge and trap, breeze charge and aura, evoker fangs and vexes. */
    @Test
    void j24AdditionalMobAI() {
        List<Mob> mounts = new ArrayList<>();
        // 40 of each mount spread 4 blocks apart at y 200. Some must be ridden and some not, so
        // the rider chance is neither 0 nor 1.
        for (int i = 0; i < 40; i++) {
            mounts.add(game.spawn(PHANTOM, 40000.5 + i * 4, 200, 0.5));
            mounts.add(game.spawn(HOGLIN, 40000.5 + i * 4, 200, 10.5));
            mounts.add(game.spawn(ZOGLIN, 40000.5 + i * 4, 200, 20.5));
        }
        for (Class<?> type : List.of(Phantom.class, Hoglin.class, Zoglin.class)) {
            List<Mob> ofType = mounts.stream().filter(type::isInstance).toList();
            long ridden = ofType.stream().filter(m -> !m.getPassengers().isEmpty()).count();
            assertTrue(ridden > 0 && ridden < 40);
            for (Mob mount : ofType) {
                assertTrue(mount.getPassengers().stream().allMatch(r -> mount instanceof Phantom ? r instanceof Creeper
                        : mount instanceof Hoglin ? r instanceof Piglin || r instanceof PiglinBrute : r instanceof ZombifiedPiglin || r instanceof WitherSkeleton));
            }
        }
        // The mounts and riders are cleared so they cannot interfere with the scenes below.
        clearMobs();

        // Creeper walks to the wall of a boxed-in player it cannot see and ignites.
        floor(41000);
        // A 3 by 3 by 2 stone box with its middle column hollowed shuts the player in.
        game.fill(40999, 64, -1, 41001, 65, 1, Blocks.STONE);
        game.fill(41000, 64, 0, 41000, 65, 0, Blocks.AIR);
        ServerPlayer boxed = player(41000.5, 64, 0.5);
        Creeper breacher = game.spawn(CREEPER, 41002.5, 64, 0.5);
        breacher.setTarget(boxed);
        // Phantom grabs the nearer mob (the creeper, not the skeleton) and dives at the player.
        floor(41200);
        ServerPlayer prey = player(41216.5, 64, 0.5);
        Phantom phantom = game.spawn(PHANTOM, 41200.5, 66, 0.5);
        // The phantom may join with a rider already, which is removed so it is free to grab.
        phantom.getPassengers().forEach(Entity::discard);
        Creeper cargo = game.spawn(CREEPER, 41202.5, 64, 0.5);
        Skeleton skeleton = game.spawn(SKELETON, 41205.5, 64, 0.5);
        // Slimes of one type and size merge, two absorbed = one size up; a magma cube stays apart.
        floor(41400);
        // One absorption leaves size 1, and the late slime's absorption raises it to 2.
        Slime slime = game.spawn(SLIME, 41400.5, 64, 0.5);
        Slime absorbed = game.spawn(SLIME, 41401.5, 64, 0.5);
        Slime late = game.spawn(SLIME, 41420.5, 64, 0.5);
        Slime magma = game.spawn(MAGMA_CUBE, 41400.5, 64, 1.5);
        // A magma cube traps its player: pinned inside, slowed, burning.
        floor(41600);
        ServerPlayer trapped = player(41601.5, 64, 0.5);
        game.spawn(MAGMA_CUBE, 41600.5, 64, 0.5).setTarget(trapped);
        // Jumping breeze fires a trail charge at its target; its landing leaves a freezing aura.
        floor(41800);
        ServerPlayer charged = player(41803.5, 64, 0.5);
        ServerPlayer frozen = player(41800.5, 64, -1.0);
        Breeze breeze = game.spawn(BREEZE, 41800.5, 64, 0.5);
        breeze.setTarget(charged);
        // This upward motion is what sets the breeze jumping.
        breeze.setDeltaMovement(0, 0.5, 0);
        // Evoker picks the nearest player: a line of 7 fangs and 7 vexes.
        floor(42200);
        ServerPlayer hexed = player(42205.5, 64, 0.5);
        Evoker evoker = game.spawn(EVOKER, 42200.5, 64, 0.5);

        game.tick(1);
        assertTrue(breacher.isIgnited() && absorbed.isRemoved() && slime.getSize() == 1);
        // The trapped player is pinned at the cube's position, raised 0.2.
        assertEquals(new Vec3(41600.5, 64.2, 0.5), trapped.position());
        // Amplifier 4 is Slowness V.
        assertTrue(trapped.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier() == 4 && trapped.getRemainingFireTicks() >= 60);
        assertSame(hexed, evoker.getTarget());
        assertEquals(7, near(EvokerFangs.class, evoker, 9.0).size());
        List<Vex> vexes = near(Vex.class, evoker, 3.0);
        assertEquals(7, vexes.size());
        assertTrue(vexes.stream().allMatch(v -> v.getOwner() == evoker && v.getTarget() == hexed && v.getLimitedLifeTicks() == 1200));

        late.teleportTo(41400.5, 64, -0.5);
        game.tick(1);
        assertTrue(late.isRemoved() && slime.getSize() == 2 && magma.isAlive() && magma.getSize() == 1);

        // After 28 more ticks the charge has hit: 20 - 4.5 = 15.5.
        game.tick(28);
        assertEquals(15.5F, charged.getHealth(), 1e-4);
        assertTrue(frozen.getTicksFrozen() > 0 && frozen.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier() == 1);
        assertTrue(hexed.getHealth() < 20.0F);
        game.tick(20);
        assertTrue(boxed.getHealth() < 20.0F && air(41000, 64, -1));
        game.tick(30);
        assertTrue(cargo.getVehicle() == phantom && skeleton.getVehicle() == null);
        game.tick(30);
        assertNull(cargo.getVehicle());
        assertTrue(cargo.isIgnited() && cargo.distanceTo(prey) < 6.0F);
    }

    /** J24: an iron-axed vindicator warns for 40 ticks, then throws its axe as a boomerang that strikes once and returns; a golden axe stays in hand. */
    @Test
    void j24VindicatorAxeBoomerang() {
        floor(43000);
        ServerPlayer victim = player(43006.5, 64, 0.5);
        Vindicator thrower = game.spawn(VINDICATOR, 43000.5, 64, 0.5);
        Vindicator holder = game.spawn(VINDICATOR, 43000.5, 64, 6.5);
        thrower.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_AXE));
        holder.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.GOLDEN_AXE));
        List.of(thrower, holder).forEach(v -> v.setTarget(victim));
        int sounds = level.playedSounds.size();
        // During the 40-tick warning exactly one anvil sound plays, and no axe is out yet.
        game.tick(40);
        assertEquals(1, level.playedSounds.subList(sounds, level.playedSounds.size()).stream().filter(s -> s.sound() == SoundEvents.ANVIL_PLACE).count());
        assertTrue(near(Display.ItemDisplay.class, thrower, 20.0).isEmpty() && victim.getHealth() == 20.0F);
        game.tick(1);
        assertTrue(played(sounds, SoundEvents.TRIDENT_THROW.value()));
        List<Display.ItemDisplay> axes = near(Display.ItemDisplay.class, thrower, 20.0);
        assertEquals(1, axes.size());
        assertTrue(axes.get(0).getItemStack().is(Items.IRON_AXE));
        game.tick(60);
        // The axe strikes once: 8.5 x 1.5 = 12.75 lost, leaving 7.25.
        assertEquals(20.0F - 8.5F * 1.5F, victim.getHealth(), 1e-4);
        assertTrue(axes.get(0).isRemoved() && thrower.getMainHandItem().is(Items.IRON_AXE));
    }

    /** A sword-armed wither skeleton digs like a zombie, as hasZombieBehavior says; a bow-armed one does not. */
    @Test
    void swordWitherSkeletonDigs() {
        floor(50000);
        // The skeleton at z 0 holds a sword and must dig. The one at z 6 holds a bow and must not.
        for (int z : new int[] {0, 6}) {
            game.fill(50001, 64, z, 50001, 65, z, Blocks.STONE);
            WitherSkeleton skeleton = game.spawn(WITHER_SKELETON, 50000.5, 64, z + 0.5);
            skeleton.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(z == 0 ? Items.NETHERITE_SWORD : Items.BOW));
            skeleton.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.IRON_PICKAXE));
            skeleton.setTarget(player(50002.5, 64, z + 0.5));
        }
        game.tick(20);
        assertTrue(air(50001, 64, 0) && air(50001, 65, 0));
        assertFalse(air(50001, 64, 6));
    }

    /** A slime releases its trapped player with a sideways push of 1.05 plus 1.0 lift, not straight up. */
    @Test
    void slimeTrapLaunchesSideways() {
        floor(60000);
        ServerPlayer player = player(60001.5, 64, 0.5);
        game.spawn(SLIME, 60000.5, 64, 0.5).setTarget(player);
        // The push is read on the first tick the lift reaches 0.5, at most 70 ticks in.
        game.tickUntil(() -> player.getDeltaMovement().y >= 0.5, 70);
        assertEquals(1.05, player.getDeltaMovement().horizontalDistance(), 1e-6);
        assertEquals(1.0, player.getDeltaMovement().y, 1e-6);
    }

    /** With Oblivion off a mob's hit is not raised and a struck skeleton calls no support zombie. */
    @Test
    void damageRulesNeedOblivion() {
        // The finally turns Oblivion back on for the later tests.
        game.oblivion(false);
        try {
            ServerPlayer player = player(70000.5, 64, 0.5);
            assertEquals(4.0F, damage(player, src.mobAttack(game.spawn(ZOMBIE, 70002.5, 64, 0.5)), 4.0F), 1e-4);
            Skeleton skeleton = game.spawn(SKELETON, 70000.5, 64, 10.5);
            damage(skeleton, src.source(DamageTypes.PLAYER_ATTACK, player), 1.0F);
            assertTrue(near(Zombie.class, skeleton, 2.0).isEmpty());
        } finally {
            game.oblivion(true);
        }
    }

    /** A blaze's volley is aimed from where its fireballs start, so it hits a player on the same level. */
    @Test
    void blazeVolleyHitsPlayerOnSameLevel() {
        floor(80000);
        ServerPlayer player = player(80016.5, 64, 0.5);
        game.spawn(BLAZE, 80000.5, 64, 0.5).setTarget(player);
        game.tickUntil(() -> player.hasEffect(MobEffects.WITHER), 60);
        assertTrue(player.hasEffect(MobEffects.WITHER));
    }

    /** A zombie whose target is straight above it digs upward and never out its own floor. */
    @Test
    void zombieUnderTargetKeepsItsFloor() {
        floor(90000);
        // The player hovers 6 blocks straight above the zombie.
        ServerPlayer player = player(90000.5, 70, 0.5);
        player.setNoGravity(true);
        Zombie zombie = game.spawn(ZOMBIE, 90000.5, 64, 0.5);
        zombie.setTarget(player);
        game.tick(60);
        assertFalse(air(90000, 63, 0));
    }

    /** A long-lived breeze or spider reloaded from disk (tick count back at 0) charges or webs again once its cooldown is over. */
    @Test
    void reloadedMobsKeepTheirCooldowns() {
        floor(100000);
        ServerPlayer charged = player(100003.5, 64, 0.5);
        player(100003.5, 64, 6.5);
        Breeze breeze = game.spawn(BREEZE, 100000.5, 64, 0.5);
        Spider spider = game.spawn(SPIDER, 100000.5, 64, 6.5);
        // Timeline: the spider webs its target and that web is cleared, both mobs age, the breeze
        // charges once, then both are reloaded with their tick count back at 0. Within 15 ticks
        // both must act again.
        game.tick(100);
        game.fill(100003, 64, 6, 100003, 64, 6, Blocks.AIR);
        game.tick(100);
        breeze.setDeltaMovement(0, 0.5, 0);
        game.tick(30);
        charged.setHealth(20.0F);
        Game.reload(breeze).setDeltaMovement(0, 0.5, 0);
        Game.reload(spider);
        game.fill(100003, 64, 6, 100003, 64, 6, Blocks.AIR);
        game.tick(15);
        assertTrue(charged.getHealth() < 20.0F && !air(100003, 64, 6));
    }

    /** An enderman takes no unbreakable block (negative destroy speed, as a barrier), not only no bedrock. */
    @Test
    void endermanLeavesUnbreakableBlocks() {
        // A 5 by 5 barrier floor lies under the enderman. Waiting stops early only if it takes
        // something, and it must not.
        game.fill(109998, 63, -2, 110002, 63, 2, Blocks.BARRIER);
        EnderMan enderMan = game.spawn(ENDERMAN, 110000.5, 64, 0.5);
        game.tickUntil(() -> enderMan.getCarriedBlock() != null, 400);
        assertNull(enderMan.getCarriedBlock());
    }

    private static ServerPlayer player(double x, double y, double z) {
        // Each player gets a unique name, since players from earlier tests remain logged in.
        ServerPlayer player = game.login("mob_test_" + players++);
        player.teleportTo(x, y, z);
        return player;
    }

    private static void bullet(double x, double speed) {
        ShulkerBullet bullet = SHULKER_BULLET.create(level);
        bullet.moveTo(x, 64.3, 0.5);
        bullet.setNoGravity(true);
        bullet.setDeltaMovement(speed, 0, 0);
        level.addFreshEntity(bullet);
    }

    private static void floor(int x) {
        // The stone floor at y 63 spans x-10 to x+25 and z -8 to 8.
        game.fill(x - 10, 63, -8, x + 25, 63, 8, Blocks.STONE);
    }

    private static boolean air(int x, int y, int z) {
        return level.getBlockState(new BlockPos(x, y, z)).isAir();
    }

    private static boolean played(int from, SoundEvent sound) {
        return level.playedSounds.subList(from, level.playedSounds.size()).stream().anyMatch(s -> s.sound() == sound);
    }

    /** Health lost to one hit from full health, outside invulnerability frames. */
    private static float damage(LivingEntity target, DamageSource source, float amount) {
        // Starting at full health makes the difference this one hit's damage, and clearing
        // invulnerableTime lets the hit land.
        target.setHealth(target.getMaxHealth());
        target.invulnerableTime = 0;
        target.hurt(source, amount);
        return target.getMaxHealth() - target.getHealth();
    }

    /** Health the attacker loses by hitting the victim. */
    private static float damageBack(LivingEntity attacker, LivingEntity victim, DamageSource source) {
        attacker.setHealth(attacker.getMaxHealth());
        attacker.invulnerableTime = 0;
        // The victim takes 1.0. Whatever the attacker loses comes back from the victim.
        damage(victim, source, 1.0F);
        return attacker.getMaxHealth() - attacker.getHealth();
    }

    private static <T extends Entity> List<T> near(Class<T> type, Entity center, double radius) {
        // The search area is an axis-aligned cube with half-side radius, not a sphere.
        return level.getEntitiesOfClass(type, new AABB(center.position(), center.position()).inflate(radius), Entity::isAlive);
    }
}
