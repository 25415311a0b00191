package com.dravevel.unknownhorrors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MobOverhaulTest {
    private static Game game;
    private static ServerLevel level;
    private static int players;

    @BeforeAll
    static void start() {
        game = Game.start();
        level = game.overworld();
        OblivionModeSavedData.get(level).setEnabled(true);
    }

    @AfterEach
    void clearMobs() {
        level.getAllEntities().stream().filter(e -> !(e instanceof Player)).forEach(Entity::discard);
    }

    /** J21: vanilla hostiles join with 1.5x health (ghast 60, evoker 50) and spawn gear; a reload boosts nothing twice. */
    @Test
    void j21EmpoweredHostiles() {
        Zombie zombie = spawn(EntityType.ZOMBIE, 10000.5, 64, 0.5);
        assertEquals(30.0F, zombie.getMaxHealth());
        assertEquals(30.0F, zombie.getHealth());
        assertEquals(24.0F, spawn(EntityType.SPIDER, 10003.5, 64, 0.5).getMaxHealth());
        assertEquals(60.0F, spawn(EntityType.GHAST, 10010.5, 64, 0.5).getMaxHealth());
        Evoker evoker = spawn(EntityType.EVOKER, 10020.5, 64, 0.5);
        assertEquals(50.0F, evoker.getMaxHealth());
        assertEquals(50.0F, evoker.getHealth());

        WitherSkeleton skeleton = spawn(EntityType.WITHER_SKELETON, 10030.5, 64, 0.5);
        assertTrue(skeleton.getItemBySlot(EquipmentSlot.CHEST).is(Items.CHAINMAIL_CHESTPLATE));
        boolean bow = skeleton.getMainHandItem().getItem() instanceof BowItem;
        assertTrue(bow || skeleton.getMainHandItem().is(Items.NETHERITE_SWORD));
        assertEquals(bow, skeleton.getOffhandItem().isEmpty());
        ZombifiedPiglin piglin = spawn(EntityType.ZOMBIFIED_PIGLIN, 10040.5, 64, 0.5);
        assertTrue(piglin.getMainHandItem().is(Items.GOLDEN_SWORD) || piglin.getMainHandItem().is(Items.GOLDEN_AXE));

        zombie.hurt(level.damageSources().generic(), 5.0F);
        CompoundTag saved = zombie.saveWithoutId(new CompoundTag());
        zombie.discard();
        Zombie reloaded = EntityType.ZOMBIE.create(level);
        reloaded.load(saved);
        level.addLoadedEntity(reloaded);
        assertEquals(30.0F, reloaded.getMaxHealth());
        assertEquals(25.0F, reloaded.getHealth());
    }

    /** J22: empowered damage x1.5, arrow headshots, venom, nausea, support zombie, cave-spider brood, shulker/guardian thorns. */
    @Test
    void j22MobDamageRules() {
        fill(19990, 63, -10, 20010, 63, 30, Blocks.STONE);
        ServerPlayer player = player(20000.5, 64, 0.5);
        Zombie zombie = spawn(EntityType.ZOMBIE, 20002.5, 64, 0.5);
        Skeleton skeleton = spawn(EntityType.SKELETON, 20000.5, 64, 20.5);
        Arrow arrow = EntityType.ARROW.create(level);
        arrow.setOwner(skeleton);
        DamageSource arrowHit = level.damageSources().arrow(arrow, skeleton);
        assertEquals(6.0F, damage(player, level.damageSources().mobAttack(zombie), 4.0F), 1e-4);
        arrow.setPos(player.getX(), player.getEyeY(), player.getZ());
        assertEquals(12.0F, damage(player, arrowHit, 4.0F), 1e-4);
        arrow.setPos(player.getX(), player.getY() + 0.6, player.getZ());
        assertEquals(6.0F, damage(player, arrowHit, 4.0F), 1e-4);

        damage(player, level.damageSources().mobAttack(spawn(EntityType.SPIDER, 20004.5, 64, 4.5)), 1.0F);
        assertEquals(80, player.getEffect(MobEffects.POISON).getDuration());
        damage(player, level.damageSources().mobAttack(spawn(EntityType.CAVE_SPIDER, 20004.5, 64, 8.5)), 1.0F);
        assertTrue(player.hasEffect(MobEffects.WITHER) && player.hasEffect(MobEffects.WEAKNESS) && player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertFalse(player.hasEffect(MobEffects.CONFUSION));
        damage(player, level.damageSources().mobAttack(spawn(EntityType.ENDERMAN, 20004.5, 64, 12.5)), 1.0F);
        assertEquals(100, player.getEffect(MobEffects.CONFUSION).getDuration());

        // Player hits call one support zombie per ranged mob, a hurt cave spider one spider, each empowered once.
        DamageSource melee = level.damageSources().source(DamageTypes.PLAYER_ATTACK, player);
        damage(skeleton, melee, 1.0F);
        damage(skeleton, melee, 1.0F);
        List<Zombie> support = near(Zombie.class, skeleton, 2.0);
        assertEquals(1, support.size());
        assertEquals(30.0F, support.get(0).getMaxHealth());
        CaveSpider caveSpider = spawn(EntityType.CAVE_SPIDER, 20008.5, 64, 24.5);
        damage(caveSpider, level.damageSources().generic(), 1.0F);
        damage(caveSpider, level.damageSources().generic(), 1.0F);
        List<Spider> brood = near(Spider.class, caveSpider, 2.0).stream().filter(s -> !(s instanceof CaveSpider)).toList();
        assertEquals(1, brood.size());
        assertEquals(24.0F, brood.get(0).getMaxHealth());

        // Thorns answer melee only; the thorns damage is itself from an empowered mob (x1.5).
        Shulker shulker = spawn(EntityType.SHULKER, 20008.5, 64, 0.5);
        assertEquals(3.0F, damageBack(player, shulker, melee), 1e-4);
        assertEquals(6.0F, damageBack(player, spawn(EntityType.GUARDIAN, 20008.5, 64, 4.5), melee), 1e-4);
        Arrow playerArrow = EntityType.ARROW.create(level);
        playerArrow.setOwner(player);
        assertEquals(0.0F, damageBack(player, shulker, level.damageSources().arrow(playerArrow, player)), 1e-4);
    }

    /** J23: zombie dig and tower, spider webs, blaze aura and volleys, ghast spread, enderman illusions, guardian pulses, shulker copies. */
    @Test
    void j23MobBehaviours() {
        // Zombie digs through a two-high wall with its pickaxe, then towers with the mined stone.
        fill(29995, 63, -5, 30005, 63, 5, Blocks.STONE);
        fill(30001, 64, 0, 30001, 65, 0, Blocks.STONE);
        ServerPlayer target = player(30002.5, 64, 0.5);
        Zombie zombie = spawn(EntityType.ZOMBIE, 30000.5, 64, 0.5);
        zombie.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.IRON_PICKAXE));
        zombie.setTarget(target);
        game.tick(20);
        assertTrue(level.getBlockState(new BlockPos(30001, 64, 0)).isAir() && level.getBlockState(new BlockPos(30001, 65, 0)).isAir());
        assertFalse(level.breakProgress.containsKey(zombie.getId()));
        level.setBlockAndUpdate(new BlockPos(30002, 69, 0), Blocks.STONE.defaultBlockState());
        target.teleportTo(30002.5, 70, 0.5);
        game.tick(40);
        assertTrue(level.getBlockState(new BlockPos(30000, 64, 0)).is(Blocks.STONE) && level.getBlockState(new BlockPos(30000, 65, 0)).is(Blocks.STONE));
        assertEquals(66.0, zombie.getY(), 1e-6);

        // A spider targets the nearer of two players, webs its feet and cuts the leaves it faces.
        fill(30195, 63, -5, 30215, 63, 5, Blocks.STONE);
        level.setBlockAndUpdate(new BlockPos(30200, 64, 1), Blocks.OAK_LEAVES.defaultBlockState());
        ServerPlayer near = player(30204.5, 64, 0.5);
        player(30192.5, 64, 0.5);
        Spider spider = spawn(EntityType.SPIDER, 30200.5, 64, 0.5);

        // Hovering blaze: aura burns a player beside it; a volley's soulfire twin withers and slows its target.
        fill(30395, 63, -5, 30410, 63, 5, Blocks.STONE);
        level.setBlockAndUpdate(new BlockPos(30399, 67, 0), Blocks.STONE.defaultBlockState());
        ServerPlayer burnt = player(30399.5, 68, 0.5);
        ServerPlayer shot = player(30406.5, 64, 0.5);
        Blaze blaze = spawn(EntityType.BLAZE, 30400.5, 68, 0.5);
        blaze.setNoGravity(true);
        blaze.setTarget(shot);

        // Enderman with a target throws three portal illusions around it and teleports to one.
        ServerPlayer stalked = player(30610.5, 64, 0.5);
        fill(30595, 63, -5, 30615, 63, 5, Blocks.STONE);
        EnderMan enderMan = spawn(EntityType.ENDERMAN, 30600.5, 64, 0.5);
        enderMan.setTarget(stalked);

        // Guardian pulse strikes the three nearest of four players.
        fill(30795, 63, -5, 30810, 63, 5, Blocks.STONE);
        List<ServerPlayer> pulsed = List.of(player(30802.5, 64, 0.5), player(30803.5, 64, 0.5), player(30804.5, 64, 0.5), player(30805.5, 64, 0.5));
        spawn(EntityType.GUARDIAN, 30800.5, 64, 0.5);

        int particles = level.sentParticles.size();
        int sounds = level.playedSounds.size();
        game.tick(1);
        assertSame(near, spider.getTarget());
        assertTrue(level.getBlockState(near.blockPosition()).is(Blocks.COBWEB));
        assertTrue(level.getBlockState(new BlockPos(30200, 64, 1)).isAir());
        assertTrue(burnt.getHealth() < 20.0F && burnt.getRemainingFireTicks() >= 59);
        assertEquals(2, near(SmallFireball.class, blaze, 2.0).size());
        assertTrue(level.playedSounds.subList(sounds, level.playedSounds.size()).stream().anyMatch(s -> s.sound() == SoundEvents.BLAZE_SHOOT));
        assertEquals(3, level.sentParticles.subList(particles, level.sentParticles.size()).stream()
                .filter(p -> p.type() == ParticleTypes.PORTAL && p.count() == 24).count());
        assertTrue(Math.abs(enderMan.getX() - stalked.getX()) <= 3.0 && Math.abs(enderMan.getZ() - stalked.getZ()) <= 3.0);
        assertEquals(List.of(15.5F, 15.5F, 15.5F, 20.0F), pulsed.stream().map(LivingEntity::getHealth).toList());
        game.tick(19);
        assertTrue(shot.hasEffect(MobEffects.WITHER));
        assertEquals(1, shot.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());

        // Ghast fireballs split into three, the copies turned by 0.22 rad.
        Ghast ghast = spawn(EntityType.GHAST, 31000.5, 100, 0.5);
        level.addFreshEntity(new LargeFireball(level, ghast, new Vec3(1, 0, 0), 1));
        List<Double> angles = near(LargeFireball.class, ghast, 3.0).stream()
                .map(f -> Math.atan2(f.getDeltaMovement().z, f.getDeltaMovement().x)).sorted().toList();
        assertEquals(3, angles.size());
        assertEquals(-0.22, angles.get(0), 1e-5);
        assertEquals(0.0, angles.get(1), 1e-5);
        assertEquals(0.22, angles.get(2), 1e-5);

        // A shulker bullet hitting a shulker duplicates it; the copy does not duplicate again.
        fill(31195, 63, -5, 31210, 63, 5, Blocks.STONE);
        Shulker shulker = spawn(EntityType.SHULKER, 31200.5, 64, 0.5);
        bullet(31197.5, 0.5);
        game.tick(8);
        List<Shulker> shulkers = near(Shulker.class, shulker, 3.0);
        assertEquals(2, shulkers.size());
        bullet(31204.5, -0.5);
        game.tick(8);
        assertEquals(2, near(Shulker.class, shulker, 3.0).size());
    }

    /** J24: riders on join, creeper breach, phantom carry, slime merge and trap, breeze charges and aura, vindicator axe, evoker fangs and vexes. */
    @Test
    void j24AdditionalMobAI() {
        List<Phantom> phantoms = new java.util.ArrayList<>();
        List<Mob> mounts = new java.util.ArrayList<>();
        for (int i = 0; i < 40; i++) {
            phantoms.add(spawn(EntityType.PHANTOM, 40000.5 + i * 4, 200, 0.5));
            mounts.add(spawn(EntityType.HOGLIN, 40000.5 + i * 4, 200, 10.5));
            mounts.add(spawn(EntityType.ZOGLIN, 40000.5 + i * 4, 200, 20.5));
        }
        assertTrue(phantoms.stream().allMatch(p -> p.getPassengers().stream().allMatch(Creeper.class::isInstance)));
        long ridden = phantoms.stream().filter(e -> !e.getPassengers().isEmpty()).count();
        assertTrue(ridden > 0 && ridden < 40);
        for (Mob mount : mounts) {
            for (Entity rider : mount.getPassengers()) {
                assertTrue(mount instanceof Hoglin ? rider instanceof Piglin || rider instanceof PiglinBrute
                        : rider instanceof ZombifiedPiglin || rider instanceof WitherSkeleton);
            }
        }
        long riddenMounts = mounts.stream().filter(e -> !e.getPassengers().isEmpty()).count();
        assertTrue(riddenMounts > 0 && riddenMounts < 80);
        clearMobs();

        // Creeper walks to the wall of a boxed-in player it cannot see and ignites.
        fill(40995, 63, -5, 41005, 63, 5, Blocks.STONE);
        fill(40999, 64, -1, 41001, 65, 1, Blocks.STONE);
        level.removeBlock(new BlockPos(41000, 64, 0), false);
        level.removeBlock(new BlockPos(41000, 65, 0), false);
        ServerPlayer boxed = player(41000.5, 64, 0.5);
        Creeper breacher = spawn(EntityType.CREEPER, 41002.5, 64, 0.5);
        breacher.setTarget(boxed);

        // Phantom grabs the nearest mob (a creeper, not the skeleton) and dives at the player.
        fill(41195, 63, -5, 41220, 63, 5, Blocks.STONE);
        ServerPlayer prey = player(41216.5, 64, 0.5);
        Phantom phantom = spawn(EntityType.PHANTOM, 41200.5, 66, 0.5);
        phantom.getPassengers().forEach(Entity::discard);
        Creeper cargo = spawn(EntityType.CREEPER, 41202.5, 64, 0.5);
        Skeleton skeleton = spawn(EntityType.SKELETON, 41205.5, 64, 0.5);

        // Slimes of one type and size merge (two absorbed = one size up); magma cubes stay apart.
        fill(41395, 63, -5, 41435, 63, 5, Blocks.STONE);
        Slime slime = spawn(EntityType.SLIME, 41400.5, 64, 0.5);
        Slime absorbed = spawn(EntityType.SLIME, 41401.5, 64, 0.5);
        Slime late = spawn(EntityType.SLIME, 41430.5, 64, 0.5);
        Slime magma = spawn(EntityType.MAGMA_CUBE, 41400.5, 64, 1.5);

        // A magma cube traps its player: pinned inside, slowed, burning.
        fill(41595, 63, -5, 41605, 63, 5, Blocks.STONE);
        ServerPlayer trapped = player(41601.5, 64, 0.5);
        Slime trapper = spawn(EntityType.MAGMA_CUBE, 41600.5, 64, 0.5);
        trapper.setTarget(trapped);

        // Breeze jumping fires a trail charge at its target; landing leaves a freezing aura.
        fill(41795, 63, -5, 41810, 63, 5, Blocks.STONE);
        ServerPlayer charged = player(41803.5, 64, 0.5);
        ServerPlayer frozen = player(41800.5, 64, -1.0);
        Breeze breeze = spawn(EntityType.BREEZE, 41800.5, 64, 0.5);
        breeze.setTarget(charged);
        breeze.setDeltaMovement(0, 0.5, 0);

        // Vindicator with an iron axe warns, then throws it.
        fill(41995, 63, -5, 42010, 63, 5, Blocks.STONE);
        ServerPlayer axed = player(42006.5, 64, 0.5);
        Vindicator vindicator = spawn(EntityType.VINDICATOR, 42000.5, 64, 0.5);
        vindicator.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_AXE));
        vindicator.setTarget(axed);

        // Evoker picks the nearest player, casts a line of 7 fangs and 7 vexes.
        fill(42195, 63, -5, 42210, 63, 5, Blocks.STONE);
        ServerPlayer hexed = player(42205.5, 64, 0.5);
        Evoker evoker = spawn(EntityType.EVOKER, 42200.5, 64, 0.5);

        int sounds = level.playedSounds.size();
        game.tick(1);
        assertTrue(breacher.isIgnited());
        assertTrue(absorbed.isRemoved() && slime.getSize() == 1);
        assertEquals(new Vec3(41600.5, 64.2, 0.5), trapped.position());
        assertEquals(4, trapped.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertTrue(trapped.getRemainingFireTicks() >= 60);
        assertSame(hexed, evoker.getTarget());
        assertEquals(7, near(EvokerFangs.class, evoker, 9.0).size());
        List<Vex> vexes = near(Vex.class, evoker, 3.0);
        assertEquals(7, vexes.size());
        assertTrue(vexes.stream().allMatch(v -> v.getOwner() == evoker && v.getTarget() == hexed && v.getLimitedLifeTicks() == 1200));
        assertTrue(level.playedSounds.subList(sounds, level.playedSounds.size()).stream().anyMatch(s -> s.sound() == SoundEvents.ANVIL_PLACE));

        late.teleportTo(41400.5, 64, -0.5);
        game.tick(1);
        assertTrue(late.isRemoved() && slime.getSize() == 2);
        assertTrue(magma.isAlive() && magma.getSize() == 1);

        game.tick(28);
        assertEquals(20.0F - 4.5F, charged.getHealth(), 1e-4);
        assertTrue(frozen.getTicksFrozen() > 0 && frozen.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier() == 1);
        assertTrue(hexed.getHealth() < 20.0F);

        game.tick(20);
        assertTrue(boxed.getHealth() < 20.0F && level.getBlockState(new BlockPos(41000, 64, -1)).isAir());
        assertTrue(level.playedSounds.subList(sounds, level.playedSounds.size()).stream().anyMatch(s -> s.sound() == SoundEvents.TRIDENT_THROW.value()));
        assertTrue(axed.getHealth() < 20.0F);

        game.tick(30);
        assertSame(phantom, cargo.getVehicle());
        assertNull(skeleton.getVehicle());
        game.tick(30);
        assertNull(cargo.getVehicle());
        assertTrue(cargo.isIgnited() && cargo.distanceTo(prey) < 6.0F);
    }

    /** Fault (issue): a sword-armed wither skeleton digs like a zombie, as hasZombieBehavior says; a bow-armed one does not. */
    @Test
    void swordWitherSkeletonDigs() {
        fill(49995, 63, -5, 50005, 63, 15, Blocks.STONE);
        for (int z : new int[] {0, 10}) {
            fill(50001, 64, z, 50001, 65, z, Blocks.STONE);
            WitherSkeleton skeleton = spawn(EntityType.WITHER_SKELETON, 50000.5, 64, z + 0.5);
            skeleton.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(z == 0 ? Items.NETHERITE_SWORD : Items.BOW));
            skeleton.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.IRON_PICKAXE));
            skeleton.setTarget(player(50002.5, 64, z + 0.5));
        }
        game.tick(20);
        assertTrue(level.getBlockState(new BlockPos(50001, 64, 0)).isAir() && level.getBlockState(new BlockPos(50001, 65, 0)).isAir());
        assertTrue(level.getBlockState(new BlockPos(50001, 64, 10)).is(Blocks.STONE));
    }

    /** Fault (issue): a slime releases its trapped player with a sideways push of 1.05 plus 1.0 lift, not straight up. */
    @Test
    void slimeTrapLaunchesSideways() {
        fill(59995, 63, -5, 60005, 63, 5, Blocks.STONE);
        ServerPlayer player = player(60001.5, 64, 0.5);
        Slime slime = spawn(EntityType.SLIME, 60000.5, 64, 0.5);
        slime.setTarget(player);
        for (int i = 0; i < 70 && player.getDeltaMovement().y < 0.5; i++) {
            game.tick(1);
        }
        assertEquals(1.05, player.getDeltaMovement().horizontalDistance(), 1e-6);
        assertEquals(1.0, player.getDeltaMovement().y, 1e-6);
    }

    private static <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z) {
        T entity = type.create(level);
        entity.moveTo(x, y, z, 0.0F, 0.0F);
        level.addFreshEntity(entity);
        return entity;
    }

    private static ServerPlayer player(double x, double y, double z) {
        ServerPlayer player = game.login("mob_test_" + players++);
        player.teleportTo(x, y, z);
        return player;
    }

    private static void bullet(double x, double speed) {
        ShulkerBullet bullet = EntityType.SHULKER_BULLET.create(level);
        bullet.moveTo(x, 64.3, 0.5);
        bullet.setNoGravity(true);
        bullet.setDeltaMovement(speed, 0, 0);
        level.addFreshEntity(bullet);
    }

    private static void fill(int x0, int y0, int z0, int x1, int y1, int z1, Block block) {
        BlockPos.betweenClosed(new BlockPos(x0, y0, z0), new BlockPos(x1, y1, z1))
                .forEach(pos -> level.setBlockAndUpdate(pos.immutable(), block.defaultBlockState()));
    }

    /** Health the target loses to one hit, taken outside invulnerability frames from full health. */
    private static float damage(LivingEntity target, DamageSource source, float amount) {
        target.setHealth(target.getMaxHealth());
        target.invulnerableTime = 0;
        target.hurt(source, amount);
        return target.getMaxHealth() - target.getHealth();
    }

    /** Health the attacker loses when it hits the victim with the given source. */
    private static float damageBack(LivingEntity attacker, LivingEntity victim, DamageSource source) {
        attacker.setHealth(attacker.getMaxHealth());
        attacker.invulnerableTime = 0;
        damage(victim, source, 1.0F);
        return attacker.getMaxHealth() - attacker.getHealth();
    }

    private static <T extends Entity> List<T> near(Class<T> type, Entity center, double radius) {
        return level.getEntitiesOfClass(type, new AABB(center.position(), center.position()).inflate(radius), Entity::isAlive);
    }
}
