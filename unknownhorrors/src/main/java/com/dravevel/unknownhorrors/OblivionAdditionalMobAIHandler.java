/*
 * Adds extra combat behaviour for several vanilla mobs while the Oblivion mode check passes for
 * the server level. The join handler gives freshly spawned phantoms, hoglins and zoglins a chance
 * of a rider, and raises evoker health. The per-tick handler picks one behaviour by the entity's
 * class. Timers, counters and flags for each mob live in that entity's persistent data under the
 * prefixed keys below. A missing key reads back as 0, false or absent, so each timer starts out
 * expired and each state machine starts idle.
 */
package com.dravevel.unknownhorrors;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Evoker;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.Zoglin;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.monster.breeze.Breeze;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public final class OblivionAdditionalMobAIHandler {
    /**
     * Keys for per-entity persistent data. Long values are absolute game-time deadlines compared
     * against level.getGameTime(), not countdowns.
     */
    private static final String SLIME_TRAPPED_UUID = "unknownhorrors_slime_trapped_uuid";
    private static final String SLIME_TRAP_END = "unknownhorrors_slime_trap_end";
    private static final String SLIME_ABSORB_COUNT = "unknownhorrors_slime_absorb_count";
    private static final String BREEZE_AIRBORNE = "unknownhorrors_breeze_airborne";
    private static final String BREEZE_AURA_END = "unknownhorrors_breeze_aura_end";
    private static final String BREEZE_AURA_X = "unknownhorrors_breeze_aura_x";
    private static final String BREEZE_AURA_Y = "unknownhorrors_breeze_aura_y";
    private static final String BREEZE_AURA_Z = "unknownhorrors_breeze_aura_z";
    private static final String BREEZE_CHARGE_TIME = "unknownhorrors_breeze_charge_time";
    private static final String VINDICATOR_WARN_END = "unknownhorrors_vindicator_warn_end";
    private static final String VINDICATOR_THROW_COOLDOWN = "unknownhorrors_vindicator_throw_cooldown";
    private static final String EVOKER_FANG_COOLDOWN = "unknownhorrors_evoker_fang_cooldown";
    private static final String EVOKER_VEX_COOLDOWN = "unknownhorrors_evoker_vex_cooldown";
    private static final String EVOKER_PATTERN = "unknownhorrors_evoker_pattern";

    /**
     * Package-private, so only code in this package can create the instance whose subscribed
     * methods receive the events.
     */
    OblivionAdditionalMobAIHandler() {
    }

    @SubscribeEvent
    public void onEntityJoin(EntityJoinLevelEvent event) {
        // Entities read back from disk are skipped, so a reloaded phantom or hoglin never gets a
        // second rider and a reloaded evoker keeps its saved health.
        if (!(event.getLevel() instanceof ServerLevel level) || !OblivionModeSavedData.isEnabled(level) || event.loadedFromDisk()) {
            return;
        }

        if (event.getEntity() instanceof Phantom phantom) {
            maybeMountPhantom(level, phantom);
        } else if (event.getEntity() instanceof Hoglin hoglin) {
            maybeMountHoglin(level, hoglin);
        } else if (event.getEntity() instanceof Zoglin zoglin) {
            // Only the first matching branch runs, and riders added by the mount helpers join the
            // level themselves but match none of these branches.
            maybeMountZoglin(level, zoglin);
        } else if (event.getEntity() instanceof Evoker evoker) {
            // The base value and the current health are both set, so a new evoker spawns at full
            // health (50) rather than at its old maximum.
            evoker.getAttribute(Attributes.MAX_HEALTH).setBaseValue(50.0D);
            evoker.setHealth(50.0F);
        }
    }

    @SubscribeEvent
    public void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity().level() instanceof ServerLevel level) || !OblivionModeSavedData.isEnabled(level)) {
            return;
        }

        // Piglin and PiglinBrute are separate classes, so both need their own branch even though
        // they share one handler.
        if (event.getEntity() instanceof Creeper creeper) {
            tickCreeper(level, creeper);
        } else if (event.getEntity() instanceof Phantom phantom) {
            tickPhantom(level, phantom);
        } else if (event.getEntity() instanceof Slime slime) {
            tickSlime(level, slime);
        } else if (event.getEntity() instanceof Piglin piglin) {
            tickPiglin(level, piglin);
        } else if (event.getEntity() instanceof PiglinBrute brute) {
            tickPiglin(level, brute);
        } else if (event.getEntity() instanceof Hoglin hoglin) {
            tickHoglin(level, hoglin);
        } else if (event.getEntity() instanceof Zoglin zoglin) {
            tickZoglin(level, zoglin);
        } else if (event.getEntity() instanceof Breeze breeze) {
            tickBreeze(level, breeze);
        } else if (event.getEntity() instanceof Vindicator vindicator) {
            tickVindicator(level, vindicator);
        } else if (event.getEntity() instanceof Evoker evoker) {
            tickEvoker(level, evoker);
        }
    }

    private static void tickCreeper(ServerLevel level, Creeper creeper) {
        if (!(creeper.getTarget() instanceof Player target) || !target.isAlive()) {
            return;
        }
        // Acts only when the player is walled on at least two sides and the creeper cannot see
        // them, so an exposed player is left to normal creeper AI.
        if (isPlayerBoxedIn(level, target) && !creeper.hasLineOfSight(target)) {
            BlockPos reveal = findRevealBlock(level, target.blockPosition());
            if (reveal != null) {
                creeper.getNavigation().moveTo(reveal.getX() + 0.5D, reveal.getY(), reveal.getZ() + 0.5D, 1.25D);
                // Squared distance 10 means the fuse starts once the creeper is within about 3.16
                // blocks of the chosen block's centre, so the blast can break open the enclosure.
                if (creeper.position().distanceToSqr(Vec3.atCenterOf(reveal)) < 10.0D) {
                    creeper.ignite();
                }
            }
        }
    }

    private static void tickPhantom(ServerLevel level, Phantom phantom) {
        LivingEntity target = phantom.getTarget();
        // A phantom with no live target adopts the nearest player within 32 blocks. If there is
        // none, the method stops before any carrying or pickup logic.
        if (target == null || !target.isAlive()) {
            Player nearest = level.getNearestPlayer(phantom, 32.0D);
            if (nearest != null) {
                phantom.setTarget(nearest);
                target = nearest;
            }
        }
        if (target == null) {
            return;
        }

        if (!phantom.getPassengers().isEmpty()) {
            Mob passenger = phantom.getFirstPassenger() instanceof Mob mob ? mob : null;
            if (passenger != null) {
                // Aims at a point 2 blocks above the target. Each tick keeps 75% of the current
                // velocity, adds 0.32 along that unit direction and a constant 0.06 downward pull,
                // giving a steep dive.
                Vec3 dive = target.position().add(0.0D, 2.0D, 0.0D).subtract(phantom.position()).normalize();
                phantom.setDeltaMovement(phantom.getDeltaMovement().scale(0.75D).add(dive.scale(0.32D)).add(0.0D, -0.06D, 0.0D));
                // Within about 3.46 blocks (squared 12), the rider is dropped with an extra 1.0
                // downward velocity. A creeper rider is lit first so it lands already fusing.
                if (phantom.distanceToSqr(target) < 12.0D) {
                    if (passenger instanceof Creeper creeper) {
                        creeper.ignite();
                    }
                    passenger.stopRiding();
                    passenger.setDeltaMovement(passenger.getDeltaMovement().add(0.0D, -1.0D, 0.0D));
                }
                // Returning here means a phantom already carrying a mob never looks for another
                // one. A non-mob passenger falls through to the pickup code.
                return;
            }
        }

        // At most one pickup attempt every 80 ticks. The nearest living non-phantom mob within 10
        // blocks that is not already riding is forced onto the phantom.
        if (phantom.tickCount % 80 == 0) {
            Mob pickup = level.getEntitiesOfClass(Mob.class, phantom.getBoundingBox().inflate(10.0D),
                            mob -> mob.isAlive() && mob != phantom && !(mob instanceof Phantom) && mob.getVehicle() == null)
                    .stream()
                    .min(Comparator.comparingDouble(phantom::distanceToSqr))
                    .orElse(null);
            if (pickup != null) {
                pickup.startRiding(phantom, true);
            }
        }
    }

    private static void tickSlime(ServerLevel level, Slime slime) {
        // Matching on getType keeps slimes and magma cubes apart, so only the same entity type of
        // the same size is a merge partner.
        boolean magma = slime.getType() == EntityType.MAGMA_CUBE;
        Mob sameSize = level.getEntitiesOfClass(Mob.class, slime.getBoundingBox().inflate(12.0D),
                        mob -> mob != slime && mob.isAlive() && mob.getType() == slime.getType()
                                && mob instanceof Slime other && other.getSize() == slime.getSize())
                .stream()
                .min(Comparator.comparingDouble(slime::distanceToSqr))
                .orElse(null);
        // Merging only happens while the slime has no target, so slimes chasing a player do not
        // wander off to combine.
        if (sameSize != null && slime.getTarget() == null) {
            slime.getNavigation().moveTo(sameSize, 1.1D);
            // Within about 1.73 blocks the partner is removed outright. Its size is not added;
            // instead, every second absorption grows the slime by one. For example, a count of 0
            // becomes 1 and is stored, and the next merge reaches 2, grows the slime and stores 0.
            if (slime.distanceToSqr(sameSize) < 3.0D && sameSize instanceof Slime other) {
                other.discard();
                int count = slime.getPersistentData().getInt(SLIME_ABSORB_COUNT) + 1;
                if (count >= 2) {
                    slime.setSize(slime.getSize() + 1, true);
                    count = 0;
                }
                slime.getPersistentData().putInt(SLIME_ABSORB_COUNT, count);
            }
        }

        if (!(slime.getTarget() instanceof Player target) || !target.isAlive()) {
            return;
        }
        // Grab range scales with size: a size-1 slime uses the floor of 2 (about 1.41 blocks),
        // while size 4 gives 4.8 (about 2.19 blocks). A trap lasts 60 ticks from the grab.
        if (!slime.getPersistentData().hasUUID(SLIME_TRAPPED_UUID) && slime.distanceToSqr(target) < Math.max(2.0D, slime.getSize() * 1.2D)) {
            slime.getPersistentData().putUUID(SLIME_TRAPPED_UUID, target.getUUID());
            slime.getPersistentData().putLong(SLIME_TRAP_END, level.getGameTime() + 60L);
        }
        // The hold only applies while the current target is the same player whose UUID was stored.
        if (slime.getPersistentData().hasUUID(SLIME_TRAPPED_UUID) && target.getUUID().equals(slime.getPersistentData().getUUID(SLIME_TRAPPED_UUID))) {
            if (level.getGameTime() < slime.getPersistentData().getLong(SLIME_TRAP_END)) {
                // Each tick during the hold, the player is pinned just above the slime's position
                // with no velocity. They get short Slowness V, and magma cubes keep them burning
                // for at least 60 ticks.
                target.teleportTo(slime.getX(), slime.getY() + 0.2D, slime.getZ());
                target.setDeltaMovement(Vec3.ZERO);
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 10, 4, false, false, true));
                if (magma) {
                    target.setRemainingFireTicks(Math.max(target.getRemainingFireTicks(), 60));
                }
            } else {
                slime.getPersistentData().remove(SLIME_TRAPPED_UUID);
                // On release, the push uses only the horizontal offset from slime to player. If
                // the player is centred on the slime, that offset is near zero, so the slime's
                // look direction is used instead to avoid normalising a zero vector.
                Vec3 launch = target.position().subtract(slime.position()).multiply(1.0D, 0.0D, 1.0D);
                if (launch.lengthSqr() < 0.0001D) {
                    launch = slime.getLookAngle();
                }
                // The final launch is 1.05 horizontally along the chosen direction plus 1.0
                // straight up.
                target.setDeltaMovement(launch.normalize().scale(1.05D).add(0.0D, 1.0D, 0.0D));
            }
        }
    }

    private static void tickPiglin(ServerLevel level, Mob piglin) {
        // All piglin and brute behaviour is handled by PiglinCivilizationHandler.
        PiglinCivilizationHandler.tickPiglin(level, piglin);
    }

    private static void tickHoglin(ServerLevel level, Hoglin hoglin) {
        // Clearing any piglin target keeps a hoglin from attacking the piglin or brute riders that
        // the mount code may place on it.
        if (hoglin.getTarget() instanceof AbstractPiglin) {
            hoglin.setTarget(null);
        }
    }

    private static void tickZoglin(ServerLevel level, Zoglin zoglin) {
        // Same idea for zoglins: their possible riders, zombified piglins and wither skeletons,
        // are never kept as targets.
        if (zoglin.getTarget() instanceof ZombifiedPiglin || zoglin.getTarget() instanceof WitherSkeleton) {
            zoglin.setTarget(null);
        }
    }

    private static void tickBreeze(ServerLevel level, Breeze breeze) {
        LivingEntity target = breeze.getTarget();
        if (target == null || !target.isAlive()) {
            Player nearest = level.getNearestPlayer(breeze, 24.0D);
            if (nearest != null) {
                breeze.setTarget(nearest);
                target = nearest;
            }
        }

        // Only a rising breeze counts as airborne (off the ground with upward speed above 0.2).
        // The flag records that a jump happened, so the next landing can start the ground aura.
        if (!breeze.onGround() && breeze.getDeltaMovement().y > 0.2D) {
            breeze.getPersistentData().putBoolean(BREEZE_AIRBORNE, true);
            // The charge deadline limits trail charges to one every 4 ticks while rising. The
            // spawn point is jittered up to 0.4 blocks horizontally and raised 0.6, then aimed at
            // the target's position.
            if (target != null && level.getGameTime() >= breeze.getPersistentData().getLong(BREEZE_CHARGE_TIME)) {
                breeze.getPersistentData().putLong(BREEZE_CHARGE_TIME, level.getGameTime() + 4L);
                Vec3 origin = breeze.position().add((level.random.nextDouble() - 0.5D) * 0.8D, 0.6D,
                        (level.random.nextDouble() - 0.5D) * 0.8D);
                StarlightCombatHandler.queueProjectile(level, BreezeTrailCharge.spawn(
                        breeze, origin, target.position(), 0.7D, 3.0F));
            }
        } else if (breeze.onGround() && breeze.getPersistentData().getBoolean(BREEZE_AIRBORNE)) {
            breeze.getPersistentData().putBoolean(BREEZE_AIRBORNE, false);
            breeze.getPersistentData().putLong(BREEZE_AURA_END, level.getGameTime() + 200L);
            breeze.getPersistentData().putDouble(BREEZE_AURA_X, breeze.getX());
            breeze.getPersistentData().putDouble(BREEZE_AURA_Y, breeze.getY());
            breeze.getPersistentData().putDouble(BREEZE_AURA_Z, breeze.getZ());
        }

        long auraEnd = breeze.getPersistentData().getLong(BREEZE_AURA_END);
        // Before any landing the aura deadline reads 0, so no aura runs.
        if (level.getGameTime() < auraEnd) {
            Vec3 center = new Vec3(breeze.getPersistentData().getDouble(BREEZE_AURA_X),
                    breeze.getPersistentData().getDouble(BREEZE_AURA_Y),
                    breeze.getPersistentData().getDouble(BREEZE_AURA_Z));
            level.sendParticles(ParticleTypes.GUST, center.x, center.y + 0.1D, center.z, 6, 1.5D, 0.15D, 1.5D, 0.01D);
            // The affected box spans 3 blocks each way horizontally, 1 below and 2 above the
            // landing point.
            for (Player player : level.getEntitiesOfClass(Player.class, new AABB(
                    center.x - 3.0D, center.y - 1.0D, center.z - 3.0D,
                    center.x + 3.0D, center.y + 2.0D, center.z + 3.0D), LivingEntity::isAlive)) {
                // Freeze ticks rise by 4 on every tick the player stays in the box, and Slowness
                // II is refreshed for 20 ticks.
                player.setTicksFrozen(player.getTicksFrozen() + 4);
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20, 1, false, false, true));
            }
        }
    }

    private static void tickVindicator(ServerLevel level, Vindicator vindicator) {
        LivingEntity target = vindicator.getTarget();
        // Only vindicators holding an iron or diamond axe throw. Any other weapon, or no live
        // target, skips the whole warn-and-throw cycle.
        if (target == null || !target.isAlive() || (!vindicator.getMainHandItem().is(Items.IRON_AXE)
                && !vindicator.getMainHandItem().is(Items.DIAMOND_AXE))) {
            return;
        }

        long gameTime = level.getGameTime();
        long warnEnd = vindicator.getPersistentData().getLong(VINDICATOR_WARN_END);
        // A warning deadline of 0 means idle. A new warning starts only when the throw cooldown
        // has passed and the target is within 12 blocks (squared 144).
        if (warnEnd == 0L && gameTime >= vindicator.getPersistentData().getLong(VINDICATOR_THROW_COOLDOWN)
                && vindicator.distanceToSqr(target) < 144.0D) {
            vindicator.getPersistentData().putLong(VINDICATOR_WARN_END, gameTime + 40L);
            // The cooldown is measured from the warning start, so with the 40-tick warning, the
            // next throw can come no sooner than 120 ticks after this one.
            vindicator.getPersistentData().putLong(VINDICATOR_THROW_COOLDOWN, gameTime + 160L);
            level.playSound(null, vindicator.blockPosition(), SoundEvents.ANVIL_PLACE, SoundSource.HOSTILE, 0.6F, 1.4F);
            return;
        }
        if (warnEnd == 0L) {
            return;
        }
        if (gameTime < warnEnd) {
            // During the 40-tick warning, crit particles mark the target every 5 game ticks, and
            // the anvil sound has already signalled the windup.
            if (gameTime % 5L == 0L) {
                level.sendParticles(ParticleTypes.CRIT, target.getX(), target.getY(1.0D), target.getZ(),
                        10, 0.4D, 0.6D, 0.4D, 0.02D);
            }
            return;
        }

        // Removing the key returns the vindicator to idle, since reading it back gives 0. The
        // projectile gets a copy of the held axe, so the vindicator keeps its own stack.
        vindicator.getPersistentData().remove(VINDICATOR_WARN_END);
        StarlightCombatHandler.queueProjectile(level, QuarterstaffBoomerangProjectile.spawn(level, vindicator,
                vindicator.getMainHandItem().copy(), vindicator.getEyePosition(), target.getEyePosition()));
        level.playSound(null, vindicator.blockPosition(),
                SoundEvents.TRIDENT_THROW.value(), SoundSource.HOSTILE, 0.9F, 0.8F);
    }

    private static void tickEvoker(ServerLevel level, Evoker evoker) {
        LivingEntity target = evoker.getTarget();
        // Evokers with no live target adopt the nearest player within 24 blocks.
        if (target == null || !target.isAlive()) {
            Player nearest = level.getNearestPlayer(evoker, 24.0D);
            if (nearest != null) {
                evoker.setTarget(nearest);
                target = nearest;
            }
        }
        if (target == null) {
            return;
        }

        long gameTime = level.getGameTime();
        // Both cooldowns start at 0, so a fang volley and a vex wave come on the first tick with a
        // target. After that, fangs repeat every 60 ticks and vexes every 220 ticks, on top of the
        // vanilla spells.
        if (gameTime >= evoker.getPersistentData().getLong(EVOKER_FANG_COOLDOWN)) {
            castExtraFangs(level, evoker, target);
            evoker.getPersistentData().putLong(EVOKER_FANG_COOLDOWN, gameTime + 60L);
        }
        if (gameTime >= evoker.getPersistentData().getLong(EVOKER_VEX_COOLDOWN)) {
            spawnEvokerVexes(level, evoker, target);
            evoker.getPersistentData().putLong(EVOKER_VEX_COOLDOWN, gameTime + 220L);
        }
    }

    private static void maybeMountPhantom(ServerLevel level, Phantom phantom) {
        // Half of newly spawned phantoms get a creeper rider.
        if (level.random.nextFloat() >= 0.50F) {
            return;
        }
        Creeper creeper = EntityType.CREEPER.create(level);
        if (creeper == null) {
            return;
        }
        creeper.moveTo(phantom.getX(), phantom.getY(), phantom.getZ(), phantom.getYRot(), 0.0F);
        level.addFreshEntity(creeper);
        // The creeper is added to the level before it mounts. The forced riding flag bypasses the
        // usual mounting checks.
        creeper.startRiding(phantom, true);
    }

    private static void maybeMountHoglin(ServerLevel level, Hoglin hoglin) {
        Mob rider = null;
        // One roll splits the outcomes: below 0.10 gives a brute (10%), 0.10 to 0.60 gives a
        // piglin (50%), and the remaining 40% spawn no rider.
        float roll = level.random.nextFloat();
        if (roll < 0.10F) {
            rider = EntityType.PIGLIN_BRUTE.create(level);
        } else if (roll < 0.60F) {
            rider = EntityType.PIGLIN.create(level);
        }
        if (rider == null) {
            return;
        }
        // The rider is placed 1.2 blocks above the mount before riding starts.
        rider.moveTo(hoglin.getX(), hoglin.getY() + 1.2D, hoglin.getZ(), hoglin.getYRot(), 0.0F);
        level.addFreshEntity(rider);
        rider.startRiding(hoglin, true);
    }

    private static void maybeMountZoglin(ServerLevel level, Zoglin zoglin) {
        Mob rider = null;
        // Same 10% / 50% / 40% split as for hoglins, with a wither skeleton as the rare rider and
        // a zombified piglin as the common one.
        float roll = level.random.nextFloat();
        if (roll < 0.10F) {
            rider = EntityType.WITHER_SKELETON.create(level);
        } else if (roll < 0.60F) {
            rider = EntityType.ZOMBIFIED_PIGLIN.create(level);
        }
        if (rider == null) {
            return;
        }
        rider.moveTo(zoglin.getX(), zoglin.getY() + 1.2D, zoglin.getZ(), zoglin.getYRot(), 0.0F);
        level.addFreshEntity(rider);
        rider.startRiding(zoglin, true);
    }

    /**
     * Counts the four horizontal neighbours where both the foot-level and head-level blocks block
     * motion. Two or more such sides, as in a one-wide corridor, count as boxed in.
     */
    private static boolean isPlayerBoxedIn(ServerLevel level, Player player) {
        int solidSides = 0;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos pos = player.blockPosition().relative(direction);
            if (level.getBlockState(pos).blocksMotion() && level.getBlockState(pos.above()).blocksMotion()) {
                solidSides++;
            }
        }
        return solidSides >= 2;
    }

    /**
     * Checks only foot-level neighbours and returns the first non-air block that is breakable. A
     * negative destroy speed marks unbreakable blocks, and bedrock is also excluded. Returns null
     * when every side is open or unbreakable.
     */
    private static BlockPos findRevealBlock(ServerLevel level, BlockPos origin) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos pos = origin.relative(direction);
            BlockState state = level.getBlockState(pos);
            if (!state.isAir() && state.getDestroySpeed(level, pos) >= 0.0F && !state.is(Blocks.BEDROCK)) {
                return pos;
            }
        }
        return null;
    }

    private static void castExtraFangs(ServerLevel level, Evoker evoker, LivingEntity target) {
        // The stored pattern index advances 0 → 1 → 2 → 0, so casts rotate through a single 7-fang
        // line, a double 5-fang line offset 0.35 to each side, and a ring of 10 fangs.
        int pattern = evoker.getPersistentData().getInt(EVOKER_PATTERN);
        evoker.getPersistentData().putInt(EVOKER_PATTERN, (pattern + 1) % 3);
        switch (pattern) {
            case 0 -> fangLine(level, evoker, target.position(), 7, 0.0D);
            case 1 -> {
                fangLine(level, evoker, target.position(), 5, -0.35D);
                fangLine(level, evoker, target.position(), 5, 0.35D);
            }
            default -> fangRing(level, evoker, target.position(), 2.8D, 10);
        }
    }

    private static void fangLine(ServerLevel level, Evoker evoker, Vec3 target, int count, double sideways) {
        // Forward points from the evoker to the target, and crossing it with straight up gives the
        // sideways axis. If forward is vertical, that cross product is near zero, so the x axis is
        // used instead.
        Vec3 forward = target.subtract(evoker.position()).normalize();
        Vec3 right = forward.cross(new Vec3(0.0D, 1.0D, 0.0D));
        if (right.lengthSqr() < 0.0001D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        }
        right = right.normalize().scale(sideways);
        for (int i = 1; i <= count; i++) {
            // Fangs are spaced 1.2 blocks apart starting one step out. Passing i as the warmup
            // delay makes fangs farther from the evoker appear later, so the line ripples toward
            // the target.
            Vec3 pos = evoker.position().add(forward.scale(i * 1.2D)).add(right);
            // The yaw is atan2 of the forward vector's z and x components, in radians.
            level.addFreshEntity(new EvokerFangs(level, pos.x, pos.y, pos.z, (float) Math.atan2(forward.z, forward.x), i, evoker));
        }
    }

    private static void fangRing(ServerLevel level, Evoker evoker, Vec3 center, double radius, int count) {
        for (int i = 0; i < count; i++) {
            // Spacing is 2π divided by count, so 10 fangs land 36° apart on a circle centred on
            // the target. A delay of i % 4 staggers them in repeating 0 to 3 groups.
            double angle = i * (Math.PI * 2.0D / count);
            Vec3 pos = center.add(Math.cos(angle) * radius, 0.0D, Math.sin(angle) * radius);
            level.addFreshEntity(new EvokerFangs(level, pos.x, pos.y, pos.z, (float) angle, i % 4, evoker));
        }
    }

    private static void spawnEvokerVexes(ServerLevel level, Evoker evoker, LivingEntity target) {
        // Seven vexes are spaced 2π/7 apart on a 1.8-block circle, one block above the evoker. An
        // entity that cannot be created is skipped.
        for (int i = 0; i < 7; i++) {
            Vex vex = EntityType.VEX.create(level);
            if (vex == null) {
                continue;
            }
            double angle = i * (Math.PI * 2.0D / 7.0D);
            vex.moveTo(evoker.getX() + Math.cos(angle) * 1.8D, evoker.getY() + 1.0D,
                    evoker.getZ() + Math.sin(angle) * 1.8D, evoker.getYRot(), 0.0F);
            vex.setOwner(evoker);
            vex.setTarget(target);
            // 20 * 60 gives a 1200-tick limited life.
            vex.setLimitedLife(20 * 60);
            level.addFreshEntity(vex);
        }
    }
}
