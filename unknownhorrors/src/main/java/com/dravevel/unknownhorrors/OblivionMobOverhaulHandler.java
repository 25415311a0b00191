/*
 * Makes vanilla hostile mobs harder while a per-level Oblivion mode flag is on, through four
 * NeoForge event handlers that each return at once unless the level is a server level with the
 * mode enabled. Join handling raises health, rolls gear and riders on real spawns, marks arrows
 * for homing, and speeds up or splits fireballs. Per-tick handling sends each entity to one
 * behavior routine chosen by its type. The damage and impact handlers scale damage, add effects
 * and spawn reinforcements. All state lives in string-keyed entries of each entity's persistent
 * data, so cooldowns, break progress and once-only flags stay with the entity; cooldowns hold the
 * absolute game time at which an action may next run.
 */
package com.dravevel.unknownhorrors;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.CaveSpider;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Evoker;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Illusioner;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ShulkerBullet;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public final class OblivionMobOverhaulHandler {
    /**
     * The keys below name entries in an entity's persistent data. Boolean entries mark once-only
     * events, long entries hold the next allowed game time, and the break and carry entries
     * together hold one mob's block-breaking state.
     */
    private static final String EMPOWERED_TAG = "unknownhorrors_oblivion_empowered";
    private static final String TOWER_BLOCKS_TAG = "unknownhorrors_oblivion_tower_blocks";
    private static final String RANGED_SUPPORT_TAG = "unknownhorrors_oblivion_ranged_support";
    private static final String CAVE_SPIDER_BROOD_TAG = "unknownhorrors_oblivion_cave_spider_brood";
    private static final String WEB_COOLDOWN_TAG = "unknownhorrors_oblivion_web_cooldown";
    private static final String BLAZE_SOULFIRE_TAG = "unknownhorrors_oblivion_blaze_soulfire";
    private static final String BLAZE_SHOT_TIME_TAG = "unknownhorrors_oblivion_blaze_shot_time";
    private static final String GHAST_VOLLEY_TIME_TAG = "unknownhorrors_oblivion_ghast_volley_time";
    private static final String ENDER_ILLUSION_TIME_TAG = "unknownhorrors_oblivion_ender_illusion_time";
    private static final String OBLIVION_ARROW_TAG = "unknownhorrors_oblivion_arrow";
    private static final String PROCESSED_GHAST_FIREBALL_TAG = "unknownhorrors_oblivion_ghast_spread";
    private static final String SHULKER_DUPLICATED_TAG = "unknownhorrors_oblivion_shulker_duplication";
    private static final String GUARDIAN_BEAM_TIME_TAG = "unknownhorrors_oblivion_guardian_beam_time";
    /**
     * X, Y and Z are always written and removed together, and readBreakPos treats the presence of
     * the X key alone as proof that a break target is stored.
     */
    private static final String BREAK_POS_X_TAG = "unknownhorrors_oblivion_break_x";
    private static final String BREAK_POS_Y_TAG = "unknownhorrors_oblivion_break_y";
    private static final String BREAK_POS_Z_TAG = "unknownhorrors_oblivion_break_z";
    private static final String BREAK_PROGRESS_TAG = "unknownhorrors_oblivion_break_progress";
    /**
     * The carry state holds the block-state id of the most recent block broken, while the carry
     * count rises with every successful break, so several tower steps all reuse that last block.
     */
    private static final String CARRY_STATE_TAG = "unknownhorrors_oblivion_carry_state";
    private static final String CARRY_COUNT_TAG = "unknownhorrors_oblivion_carry_count";

    OblivionMobOverhaulHandler() {
    }

    /**
     * Runs for every entity added to a level, whether freshly spawned or loaded with a chunk. The
     * early return for loaded entities comes after the arrow check, so reloaded arrows are still
     * marked.
     */
    @SubscribeEvent
    public void onEntityJoin(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !OblivionModeSavedData.isEnabled(level)) {
            return;
        }

        if (event.getEntity() instanceof LivingEntity living && shouldEmpower(living)) {
            // Mobs loaded from disk or empowered before they joined still pass through empowerMob,
            // but gear and riders are rolled only once, on a real spawn. Otherwise every chunk
            // reload would re-equip them.
            empowerMob(living, !event.loadedFromDisk() && !living.getPersistentData().getBoolean(EMPOWERED_TAG));
        }

        // Only arrows whose owner resolves to a living ranged mob are marked; onEntityTick reads
        // this mark to steer them toward players.
        if (event.getEntity() instanceof AbstractArrow arrow
                && arrow.getOwner() instanceof LivingEntity shooter
                && hasRangedBehavior(shooter)) {
            arrow.getPersistentData().putBoolean(OBLIVION_ARROW_TAG, true);
        }

        // A fireball loaded from disk got its boost when it was fired, so only fresh ones are sped up.
        if (event.loadedFromDisk()) {
            return;
        }

        // The 1.2 factor applies to every fresh small fireball owned by a blaze, including the
        // pair that tickBlaze creates, because those pass the blaze as owner.
        if (event.getEntity() instanceof SmallFireball fireball && fireball.getOwner() instanceof Blaze) {
            fireball.setDeltaMovement(fireball.getDeltaMovement().scale(1.2D));
        } else if (event.getEntity() instanceof LargeFireball largeFireball && largeFireball.getOwner() instanceof Ghast ghast) {
            largeFireball.setDeltaMovement(largeFireball.getDeltaMovement().scale(1.2D));
            duplicateGhastFireball(level, ghast, largeFireball);
        }
    }

    /**
     * Each entity runs at most one routine per tick, so branch order matters. Marked arrows return
     * first. Cave spiders are Spiders and take the spider branch. Melee wither skeletons are
     * caught by the zombie branch before the ranged check, so the item in a wither skeleton's main
     * hand decides which routine it gets.
     */
    @SubscribeEvent
    public void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity().level() instanceof ServerLevel level) || !OblivionModeSavedData.isEnabled(level)) {
            return;
        }

        if (event.getEntity() instanceof AbstractArrow arrow
                && arrow.getPersistentData().getBoolean(OBLIVION_ARROW_TAG)) {
            homeArrowTowardPlayer(level, arrow);
            return;
        }

        if (event.getEntity() instanceof Mob zombie && hasZombieBehavior(zombie)) {
            tickZombie(level, zombie);
        } else if (event.getEntity() instanceof Spider spider) {
            tickSpider(level, spider);
        } else if (event.getEntity() instanceof Blaze blaze) {
            tickBlaze(level, blaze);
        } else if (event.getEntity() instanceof Ghast ghast) {
            tickGhast(level, ghast);
        } else if (event.getEntity() instanceof EnderMan enderMan) {
            tickEnderman(level, enderMan);
        } else if (event.getEntity() instanceof Guardian guardian) {
            tickGuardian(level, guardian);
        } else if (event.getEntity() instanceof Mob mob && hasRangedBehavior(mob)) {
            tickRangedMob(level, mob);
        }
    }

    /**
     * Damage whose source entity is an empowered mob, whether melee or projectile, is scaled by
     * 1.5. A ranged mob's arrow at head height then doubles it again, so a 4-point arrow becomes 6
     * and then 12.
     */
    @SubscribeEvent
    public void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level) || !OblivionModeSavedData.isEnabled(level)) {
            return;
        }

        LivingEntity target = event.getEntity();
        Entity attackerEntity = event.getSource().getEntity();
        Entity directEntity = event.getSource().getDirectEntity();

        if (attackerEntity instanceof LivingEntity attacker && shouldEmpower(attacker)) {
            event.setAmount(event.getAmount() * 1.5F);
            if (directEntity instanceof AbstractArrow arrow && hasRangedBehavior(attacker) && isHeadshot(target, arrow)) {
                event.setAmount(event.getAmount() * 2.0F);
            }

            // Venom and nausea need a melee hit, because the direct entity equals the attacker
            // only when no projectile carried the damage. Nausea lasts 100 ticks.
            if (attacker instanceof Spider spider && directEntity == attacker) {
                applySpiderVenom(spider, target);
            } else if (attacker instanceof EnderMan && directEntity == attacker) {
                target.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 100, 0));
            }
        }

        // A ranged mob calls in one support zombie, on the first hit from a player. The flag is
        // set before the spawn, so that spawn cannot repeat.
        if (target instanceof Mob mob
                && attackerEntity instanceof Player
                && hasRangedBehavior(mob)
                && !mob.getPersistentData().getBoolean(RANGED_SUPPORT_TAG)) {
            mob.getPersistentData().putBoolean(RANGED_SUPPORT_TAG, true);
            summonSupportZombie((ServerLevel) mob.level(), mob);
        }

        // The attacker is not checked: a cave spider hurt by any source spawns one spider the
        // first time, and the flag blocks any repeat.
        if (target instanceof CaveSpider caveSpider
                && !caveSpider.getPersistentData().getBoolean(CAVE_SPIDER_BROOD_TAG)) {
            caveSpider.getPersistentData().putBoolean(CAVE_SPIDER_BROOD_TAG, true);
            spawnSpiderBrood((ServerLevel) caveSpider.level(), caveSpider);
        }

        // Melee attackers take flat thorns damage back, 2 points from a shulker and 4 from a
        // guardian. The direct-entity check leaves projectile hits out.
        if (target instanceof Shulker shulker
                && attackerEntity instanceof LivingEntity shulkerAttacker
                && directEntity == shulkerAttacker) {
            shulkerAttacker.hurt(shulker.damageSources().thorns(shulker), 2.0F);
        } else if (target instanceof Guardian guardian
                && attackerEntity instanceof LivingEntity guardianAttacker
                && directEntity == guardianAttacker) {
            guardianAttacker.hurt(guardian.damageSources().thorns(guardian), 4.0F);
        }
    }

    @SubscribeEvent
    public void onProjectileImpact(ProjectileImpactEvent event) {
        if (!(event.getProjectile().level() instanceof ServerLevel level) || !OblivionModeSavedData.isEnabled(level)) {
            return;
        }

        Projectile projectile = event.getProjectile();
        HitResult hitResult = event.getRayTraceResult();
        // A soulfire fireball that strikes a living entity adds Wither for 100 ticks and Slowness
        // at amplifier 1 for 80 ticks. Block hits do nothing extra.
        if (projectile instanceof SmallFireball fireball
                && fireball.getPersistentData().getBoolean(BLAZE_SOULFIRE_TAG)
                && hitResult instanceof EntityHitResult entityHitResult
                && entityHitResult.getEntity() instanceof LivingEntity living) {
            living.addEffect(new MobEffectInstance(MobEffects.WITHER, 100, 0));
            living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 1));
        } else if (projectile instanceof ShulkerBullet bullet
                && hitResult instanceof EntityHitResult shulkerHitResult
                && shulkerHitResult.getEntity() instanceof Shulker shulker
                && !shulker.getPersistentData().getBoolean(SHULKER_DUPLICATED_TAG)) {
            // The original and its copy both carry SHULKER_DUPLICATED_TAG, so each shulker is
            // duplicated at most once and bullets hitting the copy do not duplicate it further.
            duplicateShulker(level, shulker);
        }
    }

    /**
     * Only monsters registered under the minecraft namespace qualify, so mobs from other mods are
     * untouched. The ender dragon, wither, warden, ravager and illusioner are excluded, as is any
     * mob carrying an accessory-owner UUID.
     */
    private static boolean shouldEmpower(LivingEntity living) {
        if (!(living instanceof Enemy) || !EntityType.getKey(living.getType()).getNamespace().equals("minecraft")) {
            return false;
        }
        if (living instanceof EnderDragon || living instanceof WitherBoss || living instanceof Warden) {
            return false;
        }
        if (living instanceof Ravager || living instanceof Illusioner) {
            return false;
        }
        return !living.getPersistentData().hasUUID("unknownhorrors_accessory_owner");
    }

    /**
     * Health is raised only once, guarded by EMPOWERED_TAG, so repeat calls and reloads never
     * compound it. Gear is rolled on every call made with freshSpawn true; the join handler passes
     * false once the flag is set.
     */
    private static void empowerMob(LivingEntity living, boolean freshSpawn) {
        if (!living.getPersistentData().getBoolean(EMPOWERED_TAG)) {
            living.getPersistentData().putBoolean(EMPOWERED_TAG, true);
            AttributeInstance maxHealth = living.getAttribute(Attributes.MAX_HEALTH);
            if (maxHealth != null) {
                // The base value is scaled and health is then filled to the new maximum, so a
                // zombie with 20 base health starts at 30 of 30.
                double baseHealth = maxHealth.getBaseValue();
                maxHealth.setBaseValue(resolveEmpoweredHealth(living, baseHealth));
                living.setHealth(living.getMaxHealth());
            }
        }

        if (freshSpawn && living instanceof Mob mob) {
            enhanceFreshMob(mob);
        }
    }

    /**
     * Ghasts and evokers get fixed totals; any other mob gets 1.5 times its base, so 20 becomes
     * 30.
     */
    private static double resolveEmpoweredHealth(LivingEntity living, double baseHealth) {
        if (living instanceof Ghast) {
            return 60D;
        }
        if (living instanceof Evoker) {
            return 50D;
        }
        return baseHealth * 1.5D;
    }

    /**
     * Zombified piglins are also Zombies, so their branch comes first. They get full gold gear,
     * then the random zombie rolls, which may replace single gold pieces.
     */
    private static void enhanceFreshMob(Mob mob) {
        if (mob instanceof ZombifiedPiglin piglin) {
            equipZombifiedPiglin(piglin);
            equipZombieGear(piglin);
        } else if (mob instanceof WitherSkeleton witherSkeleton) {
            equipWitherSkeleton(witherSkeleton);
        } else if (mob instanceof Zombie zombie) {
            equipZombieGear(zombie);
        } else if (mob instanceof Guardian guardian) {
            maybeSpawnGuardianRider(guardian);
        }
    }

    /**
     * Each slot rolls on its own: helmet 70%, chestplate 55%, leggings 45%, boots 55%, offhand
     * mining tool 45%. A slot whose roll misses keeps whatever it already held.
     */
    private static void equipZombieGear(Zombie zombie) {
        if (zombie.getRandom().nextFloat() < 0.7F) {
            zombie.setItemSlot(EquipmentSlot.HEAD, pickArmor(zombie, Items.IRON_HELMET, Items.DIAMOND_HELMET));
        }
        if (zombie.getRandom().nextFloat() < 0.55F) {
            zombie.setItemSlot(EquipmentSlot.CHEST, pickArmor(zombie, Items.CHAINMAIL_CHESTPLATE, Items.IRON_CHESTPLATE));
        }
        if (zombie.getRandom().nextFloat() < 0.45F) {
            zombie.setItemSlot(EquipmentSlot.LEGS, pickArmor(zombie, Items.CHAINMAIL_LEGGINGS, Items.IRON_LEGGINGS));
        }
        if (zombie.getRandom().nextFloat() < 0.55F) {
            zombie.setItemSlot(EquipmentSlot.FEET, pickArmor(zombie, Items.IRON_BOOTS, Items.DIAMOND_BOOTS));
        }
        if (zombie.getRandom().nextFloat() < 0.45F) {
            zombie.setItemSlot(EquipmentSlot.OFFHAND, pickMiningTool(zombie));
        }
    }

    private static void equipZombifiedPiglin(ZombifiedPiglin piglin) {
        piglin.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.GOLDEN_HELMET));
        piglin.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.GOLDEN_CHESTPLATE));
        piglin.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Items.GOLDEN_LEGGINGS));
        piglin.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.GOLDEN_BOOTS));
        piglin.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(piglin.getRandom().nextFloat() < 0.25F ? Items.GOLDEN_AXE : Items.GOLDEN_SWORD));
    }

    private static void equipWitherSkeleton(WitherSkeleton witherSkeleton) {
        witherSkeleton.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHAINMAIL_HELMET));
        witherSkeleton.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.CHAINMAIL_CHESTPLATE));
        witherSkeleton.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Items.CHAINMAIL_LEGGINGS));
        witherSkeleton.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.CHAINMAIL_BOOTS));
        // 40% get a bow, the rest a netherite sword.
        witherSkeleton.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(
            witherSkeleton.getRandom().nextFloat() < 0.4F ? Items.BOW : Items.NETHERITE_SWORD));
        // Reads back the slot just set. This is the same bow test that hasZombieBehavior and
        // hasRangedBehavior use, so only melee skeletons get the offhand tool that the zombie
        // breaking routine relies on.
        if (!(witherSkeleton.getMainHandItem().getItem() instanceof BowItem)) {
            witherSkeleton.setItemSlot(EquipmentSlot.OFFHAND, pickMiningTool(witherSkeleton));
        }
    }

    /**
     * 18% rare piece, otherwise the common one.
     */
    private static ItemStack pickArmor(Mob mob, Item common, Item rare) {
        return new ItemStack(mob.getRandom().nextFloat() < 0.18F ? rare : common);
    }

    /**
     * One roll split into bands: below 0.34 a pickaxe, below 0.68 an axe, else a shovel, about
     * 34%, 34% and 32%.
     */
    private static ItemStack pickMiningTool(Mob mob) {
        float roll = mob.getRandom().nextFloat();
        if (roll < 0.34F) {
            return new ItemStack(Items.IRON_PICKAXE);
        }
        if (roll < 0.68F) {
            return new ItemStack(Items.IRON_AXE);
        }
        return new ItemStack(Items.IRON_SHOVEL);
    }

    /**
     * True for every Zombie subtype and for wither skeletons with no bow in the main hand.
     */
    private static boolean hasZombieBehavior(LivingEntity living) {
        if (living instanceof ZombifiedPiglin || living instanceof ZombieVillager || living instanceof Husk || living instanceof Drowned) {
            return true;
        }
        if (living instanceof Zombie) {
            return true;
        }
        return living instanceof WitherSkeleton witherSkeleton
            && !(witherSkeleton.getMainHandItem().getItem() instanceof BowItem);
    }

    /**
     * True for pillagers, for every skeleton type except wither skeletons, and for wither
     * skeletons only while they hold a bow. This mirrors the wither-skeleton case in
     * hasZombieBehavior, so no wither skeleton matches both.
     */
    private static boolean hasRangedBehavior(LivingEntity living) {
        if (living instanceof Pillager) {
            return true;
        }
        if (living instanceof AbstractSkeleton skeleton) {
            return !(skeleton instanceof WitherSkeleton) || skeleton.getMainHandItem().getItem() instanceof BowItem;
        }
        return false;
    }

    private static void tickZombie(ServerLevel level, Mob zombie) {
        LivingEntity target = zombie.getTarget();
        // With no live target the break state is wiped, so a half-cracked block does not keep its
        // overlay.
        if (target == null || !target.isAlive()) {
            clearBreakProgress(level, zombie);
            return;
        }

        double horizontalDistSqr = horizontalDistanceSqr(zombie, target);
        // Every 28 ticks, a zombie on the ground that is 2.5 to 10 blocks from its target
        // horizontally (6.25 to 100 squared) leaps 0.45 toward it and 0.42 up. At 5 blocks the
        // squared value is 25, inside the range.
        if (zombie.onGround()
                && horizontalDistSqr > 6.25D
                && horizontalDistSqr < 100.0D
                && zombie.tickCount % 28 == 0) {
            Vec3 leap = target.position().subtract(zombie.position()).normalize().scale(0.45D);
            zombie.setDeltaMovement(zombie.getDeltaMovement().add(leap.x, 0.42D, leap.z));
        }

        // Gives an upward push each tick while the zombie presses against a wall or is on a
        // climbable block. Fall distance is reset so that dropping off after climbing deals no
        // built-up fall damage.
        if (zombie.horizontalCollision || zombie.onClimbable()) {
            zombie.setDeltaMovement(zombie.getDeltaMovement().add(0.0D, 0.28D, 0.0D));
            zombie.fallDistance = 0.0F;
        }

        if (shouldBreakForTarget(zombie, target)) {
            tickZombieBreaking(level, zombie, target);
        } else {
            clearBreakProgress(level, zombie);
        }

        // Builds upward only when the target is more than 2.25 blocks higher and the zombie has
        // broken blocks to place, checking once per 20 ticks.
        if (target.getY() - zombie.getY() > 2.25D
                && zombie.getPersistentData().getInt(CARRY_COUNT_TAG) > 0
                && zombie.tickCount % 20 == 0) {
            attemptTower(level, zombie, target);
        }
    }

    /**
     * Starts breaking when a wall blocks the zombie, when the target is over 1.75 blocks higher,
     * or when line of sight is blocked.
     */
    private static boolean shouldBreakForTarget(Mob zombie, LivingEntity target) {
        return zombie.horizontalCollision
            || target.getY() - zombie.getY() > 1.75D
            || !zombie.hasLineOfSight(target);
    }

    /**
     * Progress builds up across ticks in persistent data for one block at a time, and aiming at a
     * different block throws the old progress away.
     */
    private static void tickZombieBreaking(ServerLevel level, Mob zombie, LivingEntity target) {
        if (target instanceof Player player && AdvancedAccessoryHandler.blocksUndeadDig(player)) {
            clearBreakProgress(level, zombie);
            return;
        }

        BlockPos pos = selectBreakBlock(level, zombie, target);
        if (pos == null) {
            clearBreakProgress(level, zombie);
            return;
        }

        // With nothing stored, readBreakPos gives null, so the compare fails and progress restarts
        // from 0, since a missing double reads as 0.
        BlockPos active = readBreakPos(zombie);
        if (!pos.equals(active)) {
            clearBreakProgress(level, zombie);
            active = pos;
        }

        BlockState state = level.getBlockState(pos);
        if (!canBreakState(level, zombie, state, pos)) {
            clearBreakProgress(level, zombie);
            return;
        }

        // Example: stone (hardness 1.5) with a pickaxe adds 6 / 45, about 0.133 per tick, and
        // reaches 1.0 on the eighth tick.
        double progress = zombie.getPersistentData().getDouble(BREAK_PROGRESS_TAG)
            + getBreakSpeed(level, zombie, state, pos);
        zombie.getPersistentData().putInt(BREAK_POS_X_TAG, pos.getX());
        zombie.getPersistentData().putInt(BREAK_POS_Y_TAG, pos.getY());
        zombie.getPersistentData().putInt(BREAK_POS_Z_TAG, pos.getZ());
        zombie.getPersistentData().putDouble(BREAK_PROGRESS_TAG, progress);

        // The crack stage is progress times 10, capped at 9, and is keyed by the zombie's id so
        // each zombie shows its own overlay; progress 0.45 shows stage 4.
        level.destroyBlockProgress(zombie.getId(), pos, Math.min(9, (int) (progress * 10.0D)));
        if (progress >= 1.0D) {
            completeZombieBreak(level, zombie, pos, state);
        }
    }

    /**
     * With Y set to 0, getNearest picks the horizontal face pointing at the target. When the
     * target is well above, the two blocks over the zombie's head come first, to make room to
     * climb. Otherwise it tries the front block at feet level, then at head level, then the block
     * overhead, and returns null if none qualifies.
     */
    private static BlockPos selectBreakBlock(ServerLevel level, Mob zombie, LivingEntity target) {
        Direction direction = Direction.getNearest(target.getX() - zombie.getX(), 0.0D, target.getZ() - zombie.getZ());
        BlockPos feet = zombie.blockPosition();
        BlockPos front = feet.relative(direction);
        BlockPos frontHead = front.above();
        BlockPos above = feet.above();
        BlockPos aboveTwo = above.above();

        if (target.getY() - zombie.getY() > 2.25D) {
            if (canBreakState(level, zombie, level.getBlockState(above), above)) {
                return above;
            }
            if (canBreakState(level, zombie, level.getBlockState(aboveTwo), aboveTwo)) {
                return aboveTwo;
            }
        }

        if (canBreakState(level, zombie, level.getBlockState(front), front)) {
            return front;
        }
        if (canBreakState(level, zombie, level.getBlockState(frontHead), frontHead)) {
            return frontHead;
        }
        if (canBreakState(level, zombie, level.getBlockState(above), above)) {
            return above;
        }
        return null;
    }

    /**
     * Air, bedrock and any block with a negative destroy speed are never broken. Past that, a
     * block that suits the offhand tool can always be broken; other blocks only if their hardness
     * is 1.5 or less.
     */
    private static boolean canBreakState(ServerLevel level, Mob mob, BlockState state, BlockPos pos) {
        if (state.isAir()
                || state.is(Blocks.BEDROCK)
                || state.getDestroySpeed(level, pos) < 0.0F) {
            return false;
        }
        return canMineBlock(mob, state) || state.getDestroySpeed(level, pos) <= 1.5F;
    }

    /**
     * Ticks to break are about max(12, hardness × 30) / toolSpeed. The floor of 12 means even soft
     * blocks take at least 12 / toolSpeed ticks, which is 2 with a pickaxe. A block with no suited
     * tool, such as stone bare-handed, takes 45 ticks.
     */
    private static double getBreakSpeed(ServerLevel level, Mob mob, BlockState state, BlockPos pos) {
        double hardness = Math.max(0.1D, state.getDestroySpeed(level, pos));
        double toolSpeed = 1.0D;

        if (canMineBlock(mob, state)) {
            if (mob.getOffhandItem().getItem() instanceof PickaxeItem) {
                toolSpeed = 6.0D;
            } else if (mob.getOffhandItem().getItem() instanceof AxeItem) {
                toolSpeed = 5.5D;
            } else if (mob.getOffhandItem().getItem() instanceof ShovelItem) {
                toolSpeed = 5.0D;
            }
        } else if (state.is(BlockTags.LEAVES) || state.is(Blocks.COBWEB)) {
            toolSpeed = 2.5D;
        }

        return toolSpeed / Math.max(12.0D, hardness * 30.0D);
    }

    private static void completeZombieBreak(ServerLevel level, Mob zombie, BlockPos pos, BlockState state) {
        // destroyBlock with drop set to false removes the block without items. Only a removal that
        // succeeds updates the carry entries, but break state is cleared either way so the next
        // tick picks a fresh block.
        if (level.destroyBlock(pos, false, zombie)) {
            zombie.getPersistentData().putInt(CARRY_STATE_TAG, Block.getId(state));
            zombie.getPersistentData().putInt(CARRY_COUNT_TAG, zombie.getPersistentData().getInt(CARRY_COUNT_TAG) + 1);
        }
        clearBreakProgress(level, zombie);
    }

    private static BlockPos readBreakPos(Mob mob) {
        if (!mob.getPersistentData().contains(BREAK_POS_X_TAG)) {
            return null;
        }

        return new BlockPos(
            mob.getPersistentData().getInt(BREAK_POS_X_TAG),
            mob.getPersistentData().getInt(BREAK_POS_Y_TAG),
            mob.getPersistentData().getInt(BREAK_POS_Z_TAG)
        );
    }

    private static void clearBreakProgress(ServerLevel level, Mob mob) {
        BlockPos pos = readBreakPos(mob);
        if (pos != null) {
            // Stage -1 removes the crack overlay stored under this mob's id before the keys are
            // dropped.
            level.destroyBlockProgress(mob.getId(), pos, -1);
        }
        mob.getPersistentData().remove(BREAK_POS_X_TAG);
        mob.getPersistentData().remove(BREAK_POS_Y_TAG);
        mob.getPersistentData().remove(BREAK_POS_Z_TAG);
        mob.getPersistentData().remove(BREAK_PROGRESS_TAG);
    }

    /**
     * A mob with no recognised tool can still clear leaves and cobwebs, and an axe adds leaves to
     * its own tag.
     */
    private static boolean canMineBlock(Mob mob, BlockState state) {
        Item tool = mob.getOffhandItem().getItem();
        if (tool instanceof PickaxeItem) {
            return state.is(BlockTags.MINEABLE_WITH_PICKAXE);
        }
        if (tool instanceof AxeItem) {
            return state.is(BlockTags.MINEABLE_WITH_AXE) || state.is(BlockTags.LEAVES);
        }
        if (tool instanceof ShovelItem) {
            return state.is(BlockTags.MINEABLE_WITH_SHOVEL);
        }
        return state.is(BlockTags.LEAVES) || state.is(Blocks.COBWEB);
    }

    /**
     * Needs both the zombie's own block and the one above to be air. The zombie is lifted one
     * block and the carried block placed where it stood, leaving it on top. A missing carry entry
     * reads as id 0, which is air, and falls back to cobblestone. The count never drops below 0.
     */
    private static void attemptTower(ServerLevel level, Mob zombie, LivingEntity target) {
        if (target instanceof Player player && AdvancedAccessoryHandler.blocksUndeadBuild(player)) {
            return;
        }

        BlockPos current = zombie.blockPosition();
        BlockPos above = current.above();
        if (!level.getBlockState(current).isAir() || !level.getBlockState(above).isAir()) {
            return;
        }

        BlockState carryState = Block.stateById(zombie.getPersistentData().getInt(CARRY_STATE_TAG));
        if (carryState.isAir()) {
            carryState = Blocks.COBBLESTONE.defaultBlockState();
        }

        zombie.teleportTo(current.getX() + 0.5D, current.getY() + 1.0D, current.getZ() + 0.5D);
        level.setBlockAndUpdate(current, carryState);
        zombie.getPersistentData().putInt(CARRY_COUNT_TAG, Math.max(0, zombie.getPersistentData().getInt(CARRY_COUNT_TAG) - 1));
    }

    private static void tickRangedMob(ServerLevel level, Mob mob) {
        LivingEntity target = mob.getTarget();
        if (target == null) {
            return;
        }

        // Uses the swimming pose when the feet block is open but the block overhead blocks motion,
        // and standing otherwise; the pose is set again every tick.
        boolean lowTunnel = !level.getBlockState(mob.blockPosition()).blocksMotion()
            && level.getBlockState(mob.blockPosition().above()).blocksMotion();
        mob.setPose(lowTunnel ? Pose.SWIMMING : Pose.STANDING);
    }

    /**
     * Steers toward the nearest living, non-spectator player within 2 blocks of the arrow's box.
     * Each tick velocity keeps 90% and gains 0.18 toward the player's eyes, so a speed of 2.0
     * becomes 1.8 plus the pull.
     */
    private static void homeArrowTowardPlayer(ServerLevel level, AbstractArrow arrow) {
        Player target = level.getEntitiesOfClass(
            Player.class,
            arrow.getBoundingBox().inflate(2.0D),
            player -> player.isAlive() && !player.isSpectator()
        ).stream()
            .min(Comparator.comparingDouble(arrow::distanceToSqr))
            .orElse(null);

        if (target == null) {
            return;
        }

        Vec3 pull = target.getEyePosition().subtract(arrow.position()).normalize().scale(0.18D);
        arrow.setDeltaMovement(arrow.getDeltaMovement().scale(0.9D).add(pull));
    }

    private static boolean isHeadshot(LivingEntity target, AbstractArrow arrow) {
        // The line sits 18% of the target's height below its eyes; for a 1.8-tall target that is
        // about 0.32 below eye level.
        double headY = target.getEyeY() - target.getBbHeight() * 0.18D;
        return arrow.getY() >= headY;
    }

    private static void summonSupportZombie(ServerLevel level, Mob rangedMob) {
        Zombie zombie = EntityType.ZOMBIE.create(level);
        if (zombie == null) {
            return;
        }

        // The zombie appears within 1 block either way in X and Z of the ranged mob, at its height
        // and facing its way.
        zombie.moveTo(
            rangedMob.getX() + (level.random.nextDouble() - 0.5D) * 2.0D,
            rangedMob.getY(),
            rangedMob.getZ() + (level.random.nextDouble() - 0.5D) * 2.0D,
            rangedMob.getYRot(),
            0.0F
        );
        equipZombieGear(zombie);
        // Empowered before being added, so it joins the world already boosted and flagged, and
        // its gear, rolled just above, is not rolled again.
        empowerMob(zombie, false);
        level.addFreshEntity(zombie);
    }

    private static void tickSpider(ServerLevel level, Spider spider) {
        // Any spider without a target and not tamed by an accessory wearer picks up the nearest
        // player within 24 blocks.
        Player nearest = level.getNearestPlayer(spider, 24.0D);
        if (spider.getTarget() == null && nearest != null && nearest.isAlive() && !spider.getPersistentData().hasUUID("unknownhorrors_spider_owner")) {
            spider.setTarget(nearest);
        }

        LivingEntity target = spider.getTarget();
        // Within 6 blocks (36 squared), a web is placed only if the target's feet block is air.
        // The 80-tick cooldown starts only when a web is placed, so a blocked spot is tried again
        // the next tick.
        if (target != null && target.isAlive() && spider.distanceToSqr(target) < 36.0D
                && level.getGameTime() >= spider.getPersistentData().getLong(WEB_COOLDOWN_TAG)) {
            BlockPos webPos = target.blockPosition();
            if (level.getBlockState(webPos).isAir()) {
                level.setBlockAndUpdate(webPos, Blocks.COBWEB.defaultBlockState());
                spider.getPersistentData().putLong(WEB_COOLDOWN_TAG, level.getGameTime() + 80L);
            }
        }

        // Leaves directly ahead are destroyed with no drops.
        Direction direction = spider.getDirection();
        BlockPos front = spider.blockPosition().relative(direction);
        if (level.getBlockState(front).is(BlockTags.LEAVES)) {
            level.destroyBlock(front, false, spider);
        }
    }

    /**
     * Cave spiders give Wither for 80 ticks and Slowness and Weakness for 60; other spiders give
     * Poison for 80, all at amplifier 0.
     */
    private static void applySpiderVenom(Spider spider, LivingEntity target) {
        if (spider instanceof CaveSpider) {
            target.addEffect(new MobEffectInstance(MobEffects.WITHER, 80, 0));
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 0));
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, 0));
            return;
        }
        target.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 0));
    }

    private static void spawnSpiderBrood(ServerLevel level, CaveSpider caveSpider) {
        Spider spider = EntityType.SPIDER.create(level);
        if (spider == null) {
            return;
        }

        // The new spider is placed 0.6 blocks off in X and Z and empowered before it joins. Its
        // fresh-spawn roll adds nothing, since enhanceFreshMob has no spider branch.
        spider.moveTo(caveSpider.getX() + 0.6D, caveSpider.getY(), caveSpider.getZ() + 0.6D, caveSpider.getYRot(), 0.0F);
        empowerMob(spider, true);
        level.addFreshEntity(spider);
    }

    private static void tickBlaze(ServerLevel level, Blaze blaze) {
        // Contact aura every tick: living players within 1.75 blocks of the blaze's box take 2
        // fire damage and burn for at least 60 ticks, and a longer burn already running is kept.
        List<Player> nearbyPlayers = level.getEntitiesOfClass(
            Player.class,
            blaze.getBoundingBox().inflate(1.75D),
            LivingEntity::isAlive
        );
        for (Player player : nearbyPlayers) {
            player.hurt(blaze.damageSources().inFire(), 2.0F);
            player.setRemainingFireTicks(Math.max(player.getRemainingFireTicks(), 60));
        }

        // Eight flames at 45° steps on a 1.5-block circle. The phase moves 0.25 radians per tick,
        // so the ring turns once about every 25 ticks (2π / 0.25 ≈ 25.1).
        double time = blaze.tickCount * 0.25D;
        for (int i = 0; i < 8; i++) {
            double angle = time + i * (Math.PI / 4.0D);
            level.sendParticles(ParticleTypes.FLAME,
                blaze.getX() + Math.cos(angle) * 1.5D,
                blaze.getY(0.7D),
                blaze.getZ() + Math.sin(angle) * 1.5D,
                1, 0.0D, 0.0D, 0.0D, 0.0D);
        }

        LivingEntity target = blaze.getTarget();
        if (target == null || !target.isAlive() || !blaze.hasLineOfSight(target)) {
            return;
        }

        // Fires every 20 ticks while the target is alive and visible. A missing entry reads as 0,
        // so the first shot comes at once.
        long nextShotTime = blaze.getPersistentData().getLong(BLAZE_SHOT_TIME_TAG);
        if (level.getGameTime() < nextShotTime) {
            return;
        }

        blaze.getPersistentData().putLong(BLAZE_SHOT_TIME_TAG, level.getGameTime() + 20L);
        // Aims from 0.8 of the blaze's height to the target's eyes; both fireballs share this
        // motion, one plain and one soulfire.
        Vec3 direction = target.getEyePosition().subtract(new Vec3(blaze.getX(), blaze.getY(0.8D), blaze.getZ())).normalize();
        spawnBlazeProjectile(level, blaze, direction.scale(0.55D), false);
        spawnBlazeProjectile(level, blaze, direction.scale(0.55D), true);
        level.playSound(null, blaze.blockPosition(), SoundEvents.BLAZE_SHOOT,
            SoundSource.HOSTILE, 0.8F, 1.15F);
    }

    private static void spawnBlazeProjectile(ServerLevel level, Blaze blaze, Vec3 motion, boolean soulfire) {
        SmallFireball fireball = new SmallFireball(level, blaze, motion);
        fireball.moveTo(blaze.getX(), blaze.getY(0.8D), blaze.getZ(), blaze.getYRot(), blaze.getXRot());
        // Written before the fireball joins and read back by onProjectileImpact; plain shots store
        // false.
        fireball.getPersistentData().putBoolean(BLAZE_SOULFIRE_TAG, soulfire);
        level.addFreshEntity(fireball);
        if (soulfire) {
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, blaze.getX(), blaze.getY(0.8D), blaze.getZ(),
                10, 0.15D, 0.15D, 0.15D, 0.01D);
        }
    }

    /**
     * Moves the stored volley time 40 ticks ahead once the ghast has a live target and the
     * previous time has passed.
     */
    private static void tickGhast(ServerLevel level, Ghast ghast) {
        if (ghast.getTarget() == null || !ghast.getTarget().isAlive()) {
            return;
        }

        if (level.getGameTime() < ghast.getPersistentData().getLong(GHAST_VOLLEY_TIME_TAG)) {
            return;
        }

        ghast.getPersistentData().putLong(GHAST_VOLLEY_TIME_TAG, level.getGameTime() + 40L);
    }

    /**
     * Adds two copies turned ±0.22 radians (about 12.6°) around the vertical axis from the
     * original's boosted motion, with explosion power 1. All are tagged, so when a copy passes
     * through onEntityJoin it returns here without spawning more.
     */
    private static void duplicateGhastFireball(ServerLevel level, Ghast ghast, LargeFireball original) {
        if (original.getPersistentData().getBoolean(PROCESSED_GHAST_FIREBALL_TAG)) {
            return;
        }

        original.getPersistentData().putBoolean(PROCESSED_GHAST_FIREBALL_TAG, true);
        Vec3 baseMotion = original.getDeltaMovement();
        for (int side = -1; side <= 1; side += 2) {
            Vec3 spreadMotion = baseMotion.yRot(side * 0.22F);
            LargeFireball extra = new LargeFireball(level, ghast, spreadMotion, 1);
            extra.moveTo(original.getX(), original.getY(), original.getZ(), original.getYRot(), original.getXRot());
            extra.getPersistentData().putBoolean(PROCESSED_GHAST_FIREBALL_TAG, true);
            level.addFreshEntity(extra);
        }
    }

    private static void tickEnderman(ServerLevel level, EnderMan enderMan) {
        LivingEntity target = enderMan.getTarget();
        // Every 60 ticks with a live target, three random points within 3 blocks of the target in
        // X and Z get portal bursts, and the enderman teleports to the first. The other two serve
        // only as decoys.
        if (target != null && target.isAlive() && level.getGameTime() >= enderMan.getPersistentData().getLong(ENDER_ILLUSION_TIME_TAG)) {
            enderMan.getPersistentData().putLong(ENDER_ILLUSION_TIME_TAG, level.getGameTime() + 60L);
            for (int i = 0; i < 3; i++) {
                Vec3 illusion = target.position().add(
                    (level.random.nextDouble() - 0.5D) * 6.0D,
                    0.0D,
                    (level.random.nextDouble() - 0.5D) * 6.0D
                );
                level.sendParticles(ParticleTypes.PORTAL, illusion.x, illusion.y + 1.0D, illusion.z,
                    24, 0.3D, 0.8D, 0.3D, 0.25D);
                if (i == 0) {
                    enderMan.teleportTo(illusion.x, illusion.y, illusion.z);
                }
            }
        }

        // With empty hands it has a 2% chance per tick to try taking a block.
        if (enderMan.getCarriedBlock() != null || enderMan.getRandom().nextFloat() >= 0.02F) {
            return;
        }

        BlockPos origin = enderMan.blockPosition();
        // Scans a 5×3×5 box around the enderman and takes the first full-collision, breakable
        // block it finds (negative destroy speed marks unbreakable blocks).
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-2, -1, -2), origin.offset(2, 1, 2))) {
            BlockState state = level.getBlockState(pos);
            if (!state.isAir() && state.isCollisionShapeFullBlock(level, pos) && !state.is(Blocks.BEDROCK)
                    && state.getDestroySpeed(level, pos) >= 0.0F) {
                enderMan.setCarriedBlock(state);
                level.removeBlock(pos, false);
                break;
            }
        }
    }

    private static void tickGuardian(ServerLevel level, Guardian guardian) {
        if (level.getGameTime() < guardian.getPersistentData().getLong(GUARDIAN_BEAM_TIME_TAG)) {
            return;
        }

        // Up to three nearest living, non-spectator players within 12 blocks each take 3 indirect
        // magic damage.
        List<Player> players = level.getEntitiesOfClass(
            Player.class,
            guardian.getBoundingBox().inflate(12.0D),
            candidate -> candidate.isAlive() && !candidate.isSpectator()
        ).stream()
            .sorted(Comparator.comparingDouble(guardian::distanceToSqr))
            .limit(3L)
            .toList();

        if (players.isEmpty()) {
            return;
        }

        // The cooldown is set only when someone is in range, so the first player to come near is
        // hit at once.
        guardian.getPersistentData().putLong(GUARDIAN_BEAM_TIME_TAG, level.getGameTime() + 25L);
        for (Player player : players) {
            player.hurt(guardian.damageSources().indirectMagic(guardian, guardian), 3.0F);
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, player.getX(), player.getY(0.6D), player.getZ(),
                8, 0.25D, 0.35D, 0.25D, 0.02D);
        }
    }

    /**
     * One in five freshly spawned guardians gets a drowned rider. The drowned is empowered first,
     * and since Drowned is a Zombie its gear is rolled then; the join handler then sees the flag
     * and does not roll again. It is added to the level before startRiding forces the mount.
     */
    private static void maybeSpawnGuardianRider(Guardian guardian) {
        if (guardian.getRandom().nextFloat() >= 0.2F) {
            return;
        }

        Drowned drowned = EntityType.DROWNED.create((ServerLevel) guardian.level());
        if (drowned == null) {
            return;
        }

        drowned.moveTo(guardian.getX(), guardian.getY() + 0.4D, guardian.getZ(), guardian.getYRot(), 0.0F);
        empowerMob(drowned, true);
        guardian.level().addFreshEntity(drowned);
        drowned.startRiding(guardian, true);
    }

    private static void duplicateShulker(ServerLevel level, Shulker shulker) {
        Shulker copy = EntityType.SHULKER.create(level);
        if (copy == null) {
            return;
        }

        // The copy is placed one block along +X with the original's rotation, and both are flagged
        // before the copy joins.
        copy.moveTo(shulker.getX() + 1.0D, shulker.getY(), shulker.getZ(), shulker.getYRot(), shulker.getXRot());
        shulker.getPersistentData().putBoolean(SHULKER_DUPLICATED_TAG, true);
        copy.getPersistentData().putBoolean(SHULKER_DUPLICATED_TAG, true);
        empowerMob(copy, true);
        level.addFreshEntity(copy);
    }

    /**
     * Squared distance that ignores Y, compared with squared limits so no square root is needed.
     */
    private static double horizontalDistanceSqr(Entity first, Entity second) {
        double dx = first.getX() - second.getX();
        double dz = first.getZ() - second.getZ();
        return dx * dx + dz * dz;
    }

}
