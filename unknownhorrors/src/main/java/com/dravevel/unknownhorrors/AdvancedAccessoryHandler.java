/*
 * Applies the server-side effects of Curios items worn in the "accessory" slot type while Oblivion
 * mode is on. These effects are passive attribute bonuses and potion effects, damage changes,
 * on-hit marks, mob drops, mounts, and keyed abilities started through handleClientAction. Event
 * handlers react to joins, ticks, incoming damage, interactions, drops and projectile impacts, and
 * most checks go through hasAnyAccessory with a list of items, so one combined item can grant many
 * effects. State lives in entities' persistent NBT: flags on arrows and snowballs, an owner UUID
 * on tamed spiders, expiry game times on hit mobs, and cooldowns, charges and ability timers on
 * the player. Keyed abilities write that player state, and the per-tick helpers called from
 * onPlayerTick read it on later ticks.
 */
package com.dravevel.unknownhorrors;

import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Bogged;
import net.minecraft.world.entity.monster.CaveSpider;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Illusioner;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Stray;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.Zoglin;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.monster.breeze.Breeze;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

public final class AdvancedAccessoryHandler {
    /**
     * Codes accepted by handleClientAction; any other value falls into its empty default branch
     * and does nothing.
     */
    static final int ACTION_WEB_SHOT = 2;
    static final int ACTION_FIREBALL = 3;
    static final int ACTION_DRAGON_BREATH = 4;
    static final int ACTION_BEACON = 5;
    static final int ACTION_LASER = 6;
    static final int ACTION_WIND_CHARGE = 7;

    /**
     * Curio slot type searched by hasAnyAccessory; items worn in other slot types do not count for
     * those checks.
     */
    private static final String ACCESSORY_SLOT = "accessory";
    /**
     * Persistent-data keys. Boolean keys flag projectiles, long keys hold game-time deadlines for
     * cooldowns and expiries, int keys hold counters and modes, and the spider-owner and
     * laser-target keys hold UUIDs.
     */
    private static final String PLAYER_ARROW_HOME_TAG = "unknownhorrors_player_arrow_home";
    private static final String PLAYER_ARROW_SLOW_TAG = "unknownhorrors_player_arrow_slow";
    private static final String WEB_PROJECTILE_TAG = "unknownhorrors_web_projectile";
    private static final String SPIDER_OWNER_TAG = "unknownhorrors_spider_owner";
    private static final String BONE_SHIELD_CHARGES_TAG = "unknownhorrors_bogged_bones";
    private static final String BONE_SHIELD_REGEN_TAG = "unknownhorrors_bogged_regen";
    private static final String WITHERED_RIB_TIME_TAG = "unknownhorrors_withered_rib_time";
    private static final String FIREBALL_COOLDOWN_TAG = "unknownhorrors_fireball_cooldown";
    private static final String WEB_COOLDOWN_TAG = "unknownhorrors_web_shot_cooldown";
    private static final String DRAGON_BREATH_END_TAG = "unknownhorrors_dragon_breath_end";
    private static final String BEACON_MODE_TAG = "unknownhorrors_beacon_mode";
    private static final String LASER_TARGET_TAG = "unknownhorrors_guardian_eye_target";
    private static final String LASER_COOLDOWN_TAG = "unknownhorrors_guardian_eye_cooldown";
    private static final String MIDAS_MARK_TAG = "unknownhorrors_midas_mark";
    private static final String SHULKER_MARK_TAG = "unknownhorrors_shulker_mark";

    /**
     * Compared against nextFloat() in dropAccessory, so 0.02 is a 2% roll, and 1.0 always passes
     * because nextFloat() is always below 1.
     */
    private static final float COMMON_DROP = 0.02F;
    private static final float UNCOMMON_DROP = 0.05F;
    private static final float STRUCTURE_RARE_DROP = 0.25F;
    private static final float BOSS_DROP = 1.0F;
    private static final float WITCH_BREW_DROP = 0.10F;

    /**
     * Fixed ids let setTransientModifier replace or remove the same modifier on every tick instead
     * of stacking new ones.
     */
    private static final ResourceLocation BLOCK_RANGE_ID =
            ResourceLocation.fromNamespaceAndPath("unknownhorrors", "enderman_arm_block_range");
    private static final ResourceLocation ENTITY_RANGE_ID =
            ResourceLocation.fromNamespaceAndPath("unknownhorrors", "enderman_arm_entity_range");
    private static final ResourceLocation ARMOR_ID =
            ResourceLocation.fromNamespaceAndPath("unknownhorrors", "hoglin_leather_armor");
    private static final ResourceLocation ARMOR_TOUGHNESS_ID =
            ResourceLocation.fromNamespaceAndPath("unknownhorrors", "hoglin_leather_toughness");
    private static final ResourceLocation DAMAGE_ID =
            ResourceLocation.fromNamespaceAndPath("unknownhorrors", "zoglin_tusk_damage");

    /**
     * Cycle order for tryBeaconBurst; amplifiers are zero-based, so 1 means level II, as the
     * labels show.
     */
    private static final List<BeaconChoice> BEACON_CHOICES = List.of(
            new BeaconChoice(MobEffects.MOVEMENT_SPEED, 1, ChatFormatting.AQUA, "Beacon: Speed II"),
            new BeaconChoice(MobEffects.DIG_SPEED, 1, ChatFormatting.GOLD, "Beacon: Haste II"),
            new BeaconChoice(MobEffects.DAMAGE_BOOST, 0, ChatFormatting.RED, "Beacon: Strength I"),
            new BeaconChoice(MobEffects.JUMP, 1, ChatFormatting.GREEN, "Beacon: Jump Boost II"),
            new BeaconChoice(MobEffects.DAMAGE_RESISTANCE, 0, ChatFormatting.BLUE, "Beacon: Resistance I"),
            new BeaconChoice(MobEffects.REGENERATION, 0, ChatFormatting.LIGHT_PURPLE, "Beacon: Regeneration I")
    );

    AdvancedAccessoryHandler() {
    }

    /**
     * Nothing runs when Oblivion mode is off for the player's level. Each try method does its own
     * accessory check, and some also check a stored cooldown.
     */
    static void handleClientAction(ServerPlayer player, int action) {
        if (!isOblivionEnabled(player.level())) {
            return;
        }

        switch (action) {
            case ACTION_WEB_SHOT -> tryWebShot(player);
            case ACTION_FIREBALL -> tryFireballBurst(player);
            case ACTION_DRAGON_BREATH -> tryDragonBreath(player);
            case ACTION_BEACON -> tryBeaconBurst(player);
            case ACTION_LASER -> tryGuardianLaser(player);
            case ACTION_WIND_CHARGE -> tryWindCharge(player);
            default -> {
            }
        }
    }

    /**
     * These queries check only worn items and not Oblivion mode, so they can return true with the
     * mode off.
     */
    static boolean blocksUndeadDig(Player player) {
        return hasAnyAccessory(player,
                ModItems.ZOMBIE_BRAIN.get(),
                ModItems.OVERWORLDIAN_CHIMERA.get(),
                ModItems.SLAYERS_CLOAK.get());
    }

    static boolean blocksUndeadBuild(Player player) {
        return hasAnyAccessory(player,
                ModItems.HUSK_HEAD.get(),
                ModItems.OVERWORLDIAN_CHIMERA.get(),
                ModItems.SLAYERS_CLOAK.get());
    }

    /**
     * findFirstCurio searches the whole curios inventory rather than only the accessory slot type.
     * A player with no curios inventory gives an empty Optional and so false.
     */
    static boolean providesWingFlight(Player player) {
        return CuriosApi.getCuriosInventory(player)
                .map(curios -> curios.findFirstCurio(ModItems.WITHERING_WINGS.get()).isPresent()
                        || curios.findFirstCurio(ModItems.SLAYERS_CLOAK.get()).isPresent())
                .orElse(false);
    }

    /**
     * Adds 10% and rounds to the nearest tick: 100 becomes 110, and 25 becomes 27.5, which rounds
     * to 28.
     */
    static int adjustWingFlightTicks(Player player, int baseTicks) {
        if (!hasAnyAccessory(player,
                ModItems.PHANTOM_WING.get(),
                ModItems.AMALGAMATION.get(),
                ModItems.SLAYERS_CLOAK.get())) {
            return baseTicks;
        }
        return Math.round(baseTicks * 1.10F);
    }

    static boolean grantsCrownMastery(Player player) {
        return hasAnyAccessory(player, ModItems.SLAYERS_CLOAK.get());
    }

    /**
     * Tags player-owned arrows as they enter a server level, so homing and slowing follow the
     * arrow even if the item is taken off before it lands. An arrow whose owner is not a Player at
     * join gets no tags.
     */
    @SubscribeEvent
    public void onEntityJoin(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !OblivionModeSavedData.isEnabled(level)) {
            return;
        }

        if (event.getEntity() instanceof AbstractArrow arrow && arrow.getOwner() instanceof Player player) {
            if (hasAnyAccessory(player,
                    ModItems.SKELETON_HAND.get(),
                    ModItems.OVERWORLDIAN_CHIMERA.get(),
                    ModItems.SLAYERS_CLOAK.get())) {
                arrow.getPersistentData().putBoolean(PLAYER_ARROW_HOME_TAG, true);
            }
            if (hasAnyAccessory(player,
                    ModItems.STRAY_BOW.get(),
                    ModItems.OVERWORLDIAN_CHIMERA.get(),
                    ModItems.SLAYERS_CLOAK.get())) {
                arrow.getPersistentData().putBoolean(PLAYER_ARROW_SLOW_TAG, true);
            }
        }
    }

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // The bonuses are set with Oblivion off as well, so switching it off removes them.
        boolean enabled = isOblivionEnabled(player.level());
        // Each call adds +1 reach, or +2 armor, toughness or damage, as an ADD_VALUE modifier
        // while a listed item is worn, and removes it otherwise; the choice is made again on every
        // tick.
        setTransientModifier(player.getAttribute(Attributes.BLOCK_INTERACTION_RANGE), BLOCK_RANGE_ID, 1.0D,
                enabled && hasAnyAccessory(player,
                        ModItems.ENDERMAN_ARM.get(),
                        ModItems.AMALGAMATION.get(),
                        ModItems.SLAYERS_CLOAK.get()));
        setTransientModifier(player.getAttribute(Attributes.ENTITY_INTERACTION_RANGE), ENTITY_RANGE_ID, 1.0D,
                enabled && hasAnyAccessory(player,
                        ModItems.ENDERMAN_ARM.get(),
                        ModItems.AMALGAMATION.get(),
                        ModItems.SLAYERS_CLOAK.get()));
        setTransientModifier(player.getAttribute(Attributes.ARMOR), ARMOR_ID, 2.0D,
                enabled && hasAnyAccessory(player,
                        ModItems.HOGLIN_LEATHER.get(),
                        ModItems.AMALGAMATION.get(),
                        ModItems.SLAYERS_CLOAK.get()));
        setTransientModifier(player.getAttribute(Attributes.ARMOR_TOUGHNESS), ARMOR_TOUGHNESS_ID, 2.0D,
                enabled && hasAnyAccessory(player,
                        ModItems.HOGLIN_LEATHER.get(),
                        ModItems.AMALGAMATION.get(),
                        ModItems.SLAYERS_CLOAK.get()));
        setTransientModifier(player.getAttribute(Attributes.ATTACK_DAMAGE), DAMAGE_ID, 2.0D,
                enabled && hasAnyAccessory(player,
                        ModItems.ZOGLIN_TUSK.get(),
                        ModItems.AMALGAMATION.get(),
                        ModItems.SLAYERS_CLOAK.get()));

        if (!enabled) {
            return;
        }

        // The bone shield refills here, poison is stripped on every tick as well as in
        // onMobEffectAdded, and one particle is drawn per charge.
        if (hasAnyAccessory(player,
                ModItems.BOGGED_SKULL.get(),
                ModItems.OVERWORLDIAN_CHIMERA.get(),
                ModItems.SLAYERS_CLOAK.get())) {
            regenerateBoggedShield(player);
            player.removeEffect(MobEffects.POISON);
            orbitBoggedBones(player);
        }

        if (hasAnyAccessory(player,
                ModItems.LIQUID_MAGMA.get(),
                ModItems.AMALGAMATION.get(),
                ModItems.SLAYERS_CLOAK.get())) {
            // A 40-tick effect renewed on every tick never runs out while the item is worn and
            // ends about two seconds after removal. The flags hide particles but show the icon.
            player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 40, 0, false, false, true));
            player.clearFire();
        }

        if (hasAnyAccessory(player,
                ModItems.SLIME_CORE.get(),
                ModItems.AMALGAMATION.get(),
                ModItems.SLAYERS_CLOAK.get())) {
            player.addEffect(new MobEffectInstance(MobEffects.JUMP, 40, 0, false, false, true));
        }

        if (hasAnyAccessory(player,
                ModItems.IRON_GOLEM_ROSE.get(),
                ModItems.SLAYERS_CLOAK.get())) {
            // Amplifier 4 is Hero of the Village V; like the other passive effects, it is
            // refreshed on every tick.
            player.addEffect(new MobEffectInstance(MobEffects.HERO_OF_THE_VILLAGE, 220, 4, false, false, true));
        }

        if (hasAnyAccessory(player,
                ModItems.WARDEN_TENDRIL.get(),
                ModItems.SLAYERS_CLOAK.get())) {
            glowNearbyNoisyHostiles(player);
        }

        // The tickCount check limits the large block scan in pingGoldOre to once every 40 ticks.
        if (hasAnyAccessory(player,
                ModItems.PIGLIN_EAR.get(),
                ModItems.AMALGAMATION.get(),
                ModItems.SLAYERS_CLOAK.get()) && player.tickCount % 40 == 0) {
            pingGoldOre(player);
        }

        // These helpers run on every tick while the mode is on; the laser and breath helpers act
        // only when a keyed ability has stored state on the player.
        clearProtectedAggro(player);
        tickGuardianLaser(player);
        tickDragonBreath(player);
        tickMountedMovement(player);
    }

    @SubscribeEvent
    public void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity().level() instanceof ServerLevel level) || !OblivionModeSavedData.isEnabled(level)) {
            return;
        }

        // The flag is set only in onEntityJoin, so just arrows that a player with a listed item
        // shot at spawn time home in.
        if (event.getEntity() instanceof AbstractArrow arrow
                && arrow.getPersistentData().getBoolean(PLAYER_ARROW_HOME_TAG)) {
            homePlayerArrow(level, arrow);
        }

        // A tamed spider that picks its owner as target loses that target on the same tick.
        if (event.getEntity() instanceof Spider spider
                && spider.getPersistentData().hasUUID(SPIDER_OWNER_TAG)
                && spider.getTarget() instanceof Player player
                && player.getUUID().equals(spider.getPersistentData().getUUID(SPIDER_OWNER_TAG))) {
            spider.setTarget(null);
        }
    }

    @SubscribeEvent
    public void onMobEffectAdded(MobEffectEvent.Added event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !isOblivionEnabled(player.level())
                || event.getEffectInstance() == null) {
            return;
        }

        // Strips poison as it is applied to a player wearing a bone-shield item, so it is gone at
        // once instead of on the next player tick.
        if (event.getEffectInstance().getEffect().value().getCategory() == MobEffectCategory.HARMFUL
                && event.getEffectInstance().getEffect().is(MobEffects.POISON)
                && hasAnyAccessory(player,
                ModItems.BOGGED_SKULL.get(),
                ModItems.OVERWORLDIAN_CHIMERA.get(),
                ModItems.SLAYERS_CLOAK.get())) {
            player.removeEffect(event.getEffectInstance().getEffect());
        }
    }

    @SubscribeEvent
    public void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        Entity attacker = event.getSource().getEntity();
        Entity direct = event.getSource().getDirectEntity();

        // Reductions for the player as target run first, then effects for the player as attacker;
        // both branches apply when one player hits another.
        if (target instanceof ServerPlayer player && isOblivionEnabled(player.level())) {
            // Multipliers compound in order: 10 explosion damage with the creeper fuse becomes 6.
            if (event.getSource().is(DamageTypeTags.IS_EXPLOSION)
                    && hasAnyAccessory(player,
                    ModItems.CREEPER_FUSE.get(),
                    ModItems.OVERWORLDIAN_CHIMERA.get(),
                    ModItems.SLAYERS_CLOAK.get())) {
                event.setAmount(event.getAmount() * 0.60F);
            }

            // Lava with blaze ash keeps 70%, but if a liquid-magma item is also worn, the next
            // check cancels the damage entirely.
            if (event.getSource().is(DamageTypes.LAVA)
                    && hasAnyAccessory(player,
                    ModItems.BLAZE_ASH.get(),
                    ModItems.AMALGAMATION.get(),
                    ModItems.SLAYERS_CLOAK.get())) {
                event.setAmount(event.getAmount() * 0.70F);
            }

            if (direct instanceof ThrownTrident
                    && hasAnyAccessory(player,
                    ModItems.DROWNED_ALGAE.get(),
                    ModItems.OVERWORLDIAN_CHIMERA.get(),
                    ModItems.SLAYERS_CLOAK.get())) {
                event.setAmount(event.getAmount() * 0.75F);
            }

            // Cancelling and zeroing the amount also keeps the checks below from spending
            // protection, because the shield needs a positive amount and the rib needs the amount
            // to reach current health.
            if ((event.getSource().is(DamageTypeTags.IS_FIRE)
                    || event.getSource().is(DamageTypes.LAVA)
                    || event.getSource().is(DamageTypes.DRAGON_BREATH))
                    && hasAnyAccessory(player,
                    ModItems.LIQUID_MAGMA.get(),
                    ModItems.AMALGAMATION.get(),
                    ModItems.SLAYERS_CLOAK.get())) {
                event.setCanceled(true);
                event.setAmount(0.0F);
            }

            // Lethal damage tries the rib first. When it is on cooldown or not worn, the else-if
            // lets the shield take a charge, so one bone charge can still absorb a lethal hit.
            if (event.getAmount() >= player.getHealth() && protectWitheredRib(player)) {
                event.setCanceled(true);
                event.setAmount(0.0F);
            } else if (event.getAmount() > 0.0F && blockWithBoggedShield(player)) {
                event.setCanceled(true);
                event.setAmount(0.0F);
            }
        }

        // The attacker is the source's owning entity, so arrows shot by a player land here with
        // the arrow as the direct entity.
        if (attacker instanceof Player attackingPlayer && isOblivionEnabled(attackingPlayer.level())) {
            if (direct instanceof AbstractArrow
                    && direct.getPersistentData().getBoolean(PLAYER_ARROW_SLOW_TAG)
                    && target.isAlive()) {
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 0));
            }

            // Direct equals attacker only for hits the player deals personally, such as melee, so
            // these on-hit effects skip arrows and other projectiles.
            if (direct == attacker) {
                ItemStack weapon = attackingPlayer.getMainHandItem();
                if (hasAnyAccessory(attackingPlayer,
                        ModItems.PIGLIN_BRUTE_AXE.get(),
                        ModItems.AMALGAMATION.get(),
                        ModItems.SLAYERS_CLOAK.get())
                        && weapon.getItem() instanceof AxeItem) {
                    // Keeps any longer burn already running. The mark holds the game time 200
                    // ticks ahead and is read by onLivingDrops to add gold.
                    target.setRemainingFireTicks(Math.max(target.getRemainingFireTicks(), 100));
                    target.getPersistentData().putLong(MIDAS_MARK_TAG, attackingPlayer.level().getGameTime() + 200L);
                }

                if (hasAnyAccessory(attackingPlayer,
                        ModItems.SHULKER_HEART.get(),
                        ModItems.AMALGAMATION.get(),
                        ModItems.SLAYERS_CLOAK.get())) {
                    target.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 40, 0));
                    // The mark lasts 100 ticks, longer than the 40-tick levitation, and
                    // slamLevitationTargets needs both to be active.
                    target.getPersistentData().putLong(SHULKER_MARK_TAG, attackingPlayer.level().getGameTime() + 100L);
                }

                if (hasAnyAccessory(attackingPlayer,
                        ModItems.ZOGLIN_TUSK.get(),
                        ModItems.AMALGAMATION.get(),
                        ModItems.SLAYERS_CLOAK.get())) {
                    // Adds 0.35 blocks per tick of upward velocity to the target's current motion.
                    target.setDeltaMovement(target.getDeltaMovement().add(0.0D, 0.35D, 0.0D));
                }
            }
        }
    }

    /**
     * Three interactions are tried in priority order, and each stops further handling once it
     * succeeds: taming a spider, riding an owned spider, and riding a mob bare-handed.
     */
    @SubscribeEvent
    public void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !isOblivionEnabled(player.level())) {
            return;
        }

        // Taming needs a spider eye in hand and a spider with no owner yet. The stored UUID is
        // what onEntityTick, tryWebShot and the next branch compare against.
        if (event.getTarget() instanceof Spider spider
                && hasAnyAccessory(player,
                ModItems.SPIDER_FANG.get(),
                ModItems.OVERWORLDIAN_CHIMERA.get(),
                ModItems.SLAYERS_CLOAK.get())
                && event.getItemStack().is(Items.SPIDER_EYE)
                && !spider.getPersistentData().hasUUID(SPIDER_OWNER_TAG)) {
            spider.getPersistentData().putUUID(SPIDER_OWNER_TAG, player.getUUID());
            // Marking the spider persistent keeps it from despawning like a normal hostile mob.
            spider.setPersistenceRequired();
            if (!player.isCreative()) {
                event.getItemStack().shrink(1);
            }
            player.level().playSound(null, spider.blockPosition(), SoundEvents.SPIDER_STEP, SoundSource.PLAYERS,
                    0.8F, 1.35F);
            // Cancelling with SUCCESS stops the vanilla interaction, and returning keeps the same
            // click from also mounting the spider.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }

        // startRiding is forced, and the branch counts only when mounting succeeds; otherwise the
        // later branches are tried.
        if (event.getTarget() instanceof Spider spider
                && spider.getPersistentData().hasUUID(SPIDER_OWNER_TAG)
                && player.getUUID().equals(spider.getPersistentData().getUUID(SPIDER_OWNER_TAG))
                && player.startRiding(spider, true)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }

        // Non-hostile mobs can be ridden, and so can spiders although they are Enemy, when the
        // hand is empty and a strider-skin item is worn; tickMountedMovement then steers the
        // mount.
        if (event.getItemStack().isEmpty()
                && hasAnyAccessory(player,
                ModItems.STRIDER_SKIN.get(),
                ModItems.AMALGAMATION.get(),
                ModItems.SLAYERS_CLOAK.get())
                && event.getTarget() instanceof Mob mob
                && (!(mob instanceof Enemy) || mob instanceof Spider)
                && player.startRiding(mob, true)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    /**
     * Right-clicking with any item triggers the slam, whatever item is held.
     */
    @SubscribeEvent
    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !isOblivionEnabled(player.level())) {
            return;
        }

        if (hasAnyAccessory(player,
                ModItems.SHULKER_HEART.get(),
                ModItems.AMALGAMATION.get(),
                ModItems.SLAYERS_CLOAK.get())) {
            slamLevitationTargets(player);
        }
    }

    /**
     * The gold bonus and every accessory roll are independent, so one death can add several drops.
     */
    @SubscribeEvent
    public void onLivingDrops(LivingDropsEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level) || !OblivionModeSavedData.isEnabled(level)) {
            return;
        }

        LivingEntity living = event.getEntity();

        // The axe-hit mark stays valid through its stored game time; 2 + nextInt(2) gives 2 or 3
        // ingots.
        if (living.getPersistentData().getLong(MIDAS_MARK_TAG) >= level.getGameTime()) {
            int goldCount = 2 + level.random.nextInt(2);
            for (int i = 0; i < goldCount; i++) {
                ItemEntity gold = new ItemEntity(level, living.getX(), living.getY(), living.getZ(), new ItemStack(Items.GOLD_INGOT));
                gold.setDefaultPickUpDelay();
                event.getDrops().add(gold);
            }
        }

        dropAccessory(event, living instanceof Witch, WITCH_BREW_DROP, ModItems.WITCHS_BREW.get());
        dropAccessory(event, living instanceof Vindicator, UNCOMMON_DROP, ModItems.VINDICATORS_JEWEL.get());
        dropAccessory(event, living instanceof Pillager, COMMON_DROP, ModItems.PILLAGED_EMERALD.get());
        dropAccessory(event, living instanceof Ravager, UNCOMMON_DROP, ModItems.RAVAGERS_HORN.get());
        dropAccessory(event, living instanceof Illusioner, UNCOMMON_DROP, ModItems.ILLUSIONERS_GLYPH.get());
        // Conditions are instanceof checks, so subclasses roll too. Husks, drowned and zombified
        // piglins also pass the Zombie check, while cave spiders, magma cubes and elder guardians
        // are excluded from their parent classes' rolls explicitly.
        dropAccessory(event, living instanceof Skeleton, COMMON_DROP, ModItems.SKELETON_HAND.get());
        dropAccessory(event, living instanceof Stray, UNCOMMON_DROP, ModItems.STRAY_BOW.get());
        dropAccessory(event, living instanceof Bogged, UNCOMMON_DROP, ModItems.BOGGED_SKULL.get());
        dropAccessory(event, living instanceof Zombie, COMMON_DROP, ModItems.ZOMBIE_BRAIN.get());
        dropAccessory(event, living instanceof Husk, UNCOMMON_DROP, ModItems.HUSK_HEAD.get());
        dropAccessory(event, living instanceof Drowned, UNCOMMON_DROP, ModItems.DROWNED_ALGAE.get());
        dropAccessory(event, living instanceof Spider && !(living instanceof CaveSpider), COMMON_DROP, ModItems.SPIDER_FANG.get());
        dropAccessory(event, living instanceof CaveSpider, COMMON_DROP, ModItems.CAVE_SPIDERS_SILK.get());
        dropAccessory(event, living instanceof Creeper, COMMON_DROP, ModItems.CREEPER_FUSE.get());
        dropAccessory(event, living instanceof Phantom, UNCOMMON_DROP, ModItems.PHANTOM_WING.get());
        dropAccessory(event, living instanceof Slime && !(living instanceof MagmaCube), COMMON_DROP, ModItems.SLIME_CORE.get());
        dropAccessory(event, living instanceof EnderMan, UNCOMMON_DROP, ModItems.ENDERMAN_ARM.get());
        dropAccessory(event, living instanceof MagmaCube, COMMON_DROP, ModItems.LIQUID_MAGMA.get());
        dropAccessory(event, living instanceof WitherSkeleton, UNCOMMON_DROP, ModItems.WITHERED_RIB.get());
        dropAccessory(event, living instanceof Blaze, COMMON_DROP, ModItems.BLAZE_ASH.get());
        dropAccessory(event, living instanceof Ghast, UNCOMMON_DROP, ModItems.GHAST_TENTACLE.get());
        // Striders are matched by entity type rather than by class.
        dropAccessory(event, living.getType() == EntityType.STRIDER, UNCOMMON_DROP, ModItems.STRIDER_SKIN.get());
        dropAccessory(event, living instanceof Piglin, UNCOMMON_DROP, ModItems.PIGLIN_EAR.get());
        dropAccessory(event, living instanceof PiglinBrute, UNCOMMON_DROP, ModItems.PIGLIN_BRUTE_AXE.get());
        dropAccessory(event, living instanceof Hoglin, UNCOMMON_DROP, ModItems.HOGLIN_LEATHER.get());
        dropAccessory(event, living instanceof Zoglin, UNCOMMON_DROP, ModItems.ZOGLIN_TUSK.get());
        dropAccessory(event, living instanceof ZombifiedPiglin, UNCOMMON_DROP, ModItems.GILDED_HOOF.get());
        dropAccessory(event, living instanceof Shulker, UNCOMMON_DROP, ModItems.SHULKER_HEART.get());
        // BOSS_DROP is 1.0, so every dragon and warden death adds its item.
        dropAccessory(event, living instanceof EnderDragon, BOSS_DROP, ModItems.DRAGON_SCALE.get());
        dropAccessory(event, living instanceof IronGolem, UNCOMMON_DROP, ModItems.IRON_GOLEM_ROSE.get());
        dropAccessory(event, living instanceof ElderGuardian, STRUCTURE_RARE_DROP, ModItems.ELDER_GUARDIAN_SPIKE.get());
        dropAccessory(event, living instanceof Guardian && !(living instanceof ElderGuardian), COMMON_DROP, ModItems.GUARDIAN_EYE.get());
        dropAccessory(event, living instanceof Warden, BOSS_DROP, ModItems.WARDEN_TENDRIL.get());
        dropAccessory(event, living instanceof Breeze, UNCOMMON_DROP, ModItems.BOTTLED_WIND.get());
    }

    /**
     * Handles only the flagged snowballs made by tryWebShot; all other projectiles pass through
     * untouched.
     */
    @SubscribeEvent
    public void onProjectileImpact(ProjectileImpactEvent event) {
        if (!(event.getProjectile().level() instanceof ServerLevel level) || !OblivionModeSavedData.isEnabled(level)) {
            return;
        }

        if (event.getProjectile() instanceof Snowball snowball && snowball.getPersistentData().getBoolean(WEB_PROJECTILE_TAG)) {
            HitResult hit = event.getRayTraceResult();
            if (hit instanceof EntityHitResult entityHit && entityHit.getEntity() instanceof LivingEntity living) {
                BlockPos feet = living.blockPosition();
                // A cobweb is placed only where the target's feet are in air, so no existing block
                // is replaced.
                if (level.getBlockState(feet).isAir()) {
                    level.setBlockAndUpdate(feet, Blocks.COBWEB.defaultBlockState());
                }

                // Amplifier 2 is Slowness III for 80 ticks. The poison and wither below depend on
                // what the shooter wears at impact, not at launch.
                living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 2));
                if (snowball.getOwner() instanceof Player player
                        && hasAnyAccessory(player,
                        ModItems.CAVE_SPIDERS_SILK.get(),
                        ModItems.OVERWORLDIAN_CHIMERA.get(),
                        ModItems.SLAYERS_CLOAK.get())) {
                    living.addEffect(new MobEffectInstance(MobEffects.POISON, 200, 0));
                    living.addEffect(new MobEffectInstance(MobEffects.WITHER, 200, 0));
                }
            }

            // The particles and the discard run on any impact, on a block or an entity, so a web
            // shot never outlives its first hit.
            level.sendParticles(ParticleTypes.CLOUD, snowball.getX(), snowball.getY(), snowball.getZ(), 12, 0.18D, 0.18D, 0.18D, 0.02D);
            snowball.discard();
        }
    }

    /**
     * Only a rider on a spider they own can shoot.
     */
    private static void tryWebShot(ServerPlayer player) {
        if (!(player.getVehicle() instanceof Spider spider)) {
            return;
        }
        if (!spider.getPersistentData().hasUUID(SPIDER_OWNER_TAG)
                || !player.getUUID().equals(spider.getPersistentData().getUUID(SPIDER_OWNER_TAG))) {
            return;
        }

        long gameTime = player.level().getGameTime();
        // The cooldown is stored as the next allowed game time; a missing tag reads as 0, so the
        // first shot is never blocked.
        if (gameTime < player.getPersistentData().getLong(WEB_COOLDOWN_TAG)) {
            return;
        }

        // Launched at speed 1.6 with no inaccuracy; the tag routes its impact to
        // onProjectileImpact.
        Snowball snowball = new Snowball(player.level(), player);
        snowball.getPersistentData().putBoolean(WEB_PROJECTILE_TAG, true);
        snowball.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 1.6F, 0.0F);
        player.level().addFreshEntity(snowball);
        player.getPersistentData().putLong(WEB_COOLDOWN_TAG, gameTime + 20L);
        player.level().playSound(null, player.blockPosition(), SoundEvents.SPIDER_AMBIENT, SoundSource.PLAYERS, 0.75F, 1.15F);
    }

    /**
     * Fires guided missiles based on which items are worn, with one shared 120-tick cooldown. When
     * none of the four items is worn, nothing fires and no cooldown is set.
     */
    private static void tryFireballBurst(ServerPlayer player) {
        boolean blaze = hasAnyAccessory(player,
                ModItems.BLAZE_ASH.get(),
                ModItems.AMALGAMATION.get(),
                ModItems.SLAYERS_CLOAK.get());
        boolean ghast = hasAnyAccessory(player,
                ModItems.GHAST_TENTACLE.get(),
                ModItems.AMALGAMATION.get(),
                ModItems.SLAYERS_CLOAK.get());
        boolean dragon = hasAnyAccessory(player,
                ModItems.DRAGON_SCALE.get(),
                ModItems.AMALGAMATION.get(),
                ModItems.SLAYERS_CLOAK.get());
        boolean elder = hasAnyAccessory(player,
                ModItems.ELDER_GUARDIAN_SPIKE.get(),
                ModItems.SLAYERS_CLOAK.get());
        if (!blaze && !ghast && !dragon && !elder) {
            return;
        }

        long gameTime = player.level().getGameTime();
        if (gameTime < player.getPersistentData().getLong(FIREBALL_COOLDOWN_TAG)) {
            return;
        }

        ServerLevel level = player.serverLevel();
        // One target is chosen for the whole burst and passed to every missile; it is null when
        // nothing lies in the 24-block cone.
        LivingEntity preferred = findLookTarget(player, 24.0D);
        Vec3 origin = player.getEyePosition().add(player.getLookAngle().scale(0.6D));
        Vec3 forward = player.getLookAngle().normalize();
        // Right is perpendicular to the look direction in the horizontal plane. Looking straight
        // up or down makes the cross product nearly zero, so the fixed x axis is used instead.
        Vec3 right = forward.cross(new Vec3(0.0D, 1.0D, 0.0D));
        if (right.lengthSqr() < 1.0E-4D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        }
        right = right.normalize();

        // A ghast item forces a single shot even with blaze worn. For three shots, spread runs
        // -0.18, 0, 0.18 along right, and the start points shift by 0.6 of that, about 0.108
        // blocks.
        int burstCount = ghast ? 1 : 3;
        if (blaze || ghast) {
            for (int i = 0; i < burstCount; i++) {
                double spread = burstCount == 1 ? 0.0D : (i - 1) * 0.18D;
                Vec3 velocity = forward.add(right.scale(spread)).normalize().scale(0.8D);
                float damage = ghast ? 8.0F : 5.0F;
                // Wearing both items raises the value passed as homingTicks from 8 to 18, and the
                // ghast item raises damage from 5 to 8.
                int homingTicks = ghast && blaze ? 18 : 8;
                WardenSoulMissile missile = WardenSoulMissile.spawn(
                        player,
                        preferred,
                        origin.add(right.scale(spread * 0.6D)),
                        velocity,
                        homingTicks,
                        damage,
                        ghast,
                        1.05D,
                        0.5D
                );
                StarlightCombatHandler.queueProjectile(level, missile);
            }
        }

        // The dragon missile starts 0.2 below the origin and fires in addition to any blaze or
        // ghast shots.
        if (dragon) {
            WardenSoulMissile missile = WardenSoulMissile.spawn(
                    player,
                    preferred,
                    origin.add(0.0D, -0.2D, 0.0D),
                    forward.scale(0.92D),
                    16,
                    7.0F,
                    true,
                    1.35D,
                    0.7D
            );
            StarlightCombatHandler.queueProjectile(level, missile);
        }

        if (elder) {
            for (int i = 0; i < 5; i++) {
                // Five missiles sit at 72-degree steps on an ellipse 0.35 wide and 0.16 tall
                // around the origin. For i = 0 the offset is 0.35 to the right at zero height, and
                // each missile's heading is bent outward by 0.4 of its offset.
                double angle = (Math.PI * 2.0D / 5.0D) * i;
                Vec3 offset = right.scale(Math.cos(angle) * 0.35D).add(0.0D, Math.sin(angle) * 0.16D, 0.0D);
                WardenSoulMissile missile = WardenSoulMissile.spawn(
                        player,
                        preferred,
                        origin.add(offset),
                        forward.add(offset.scale(0.4D)).normalize().scale(0.95D),
                        22,
                        4.0F,
                        false,
                        0.6D,
                        0.35D
                );
                StarlightCombatHandler.queueProjectile(level, missile);
            }
        }

        // A ghast item switches the sound to the ghast shot at normal pitch.
        player.getPersistentData().putLong(FIREBALL_COOLDOWN_TAG, gameTime + 120L);
        level.playSound(null, player.blockPosition(), ghast ? SoundEvents.GHAST_SHOOT : SoundEvents.BLAZE_SHOOT,
                SoundSource.PLAYERS, 0.9F, ghast ? 1.0F : 1.2F);
    }

    /**
     * There is no cooldown: each press resets the end time to 80 ticks ahead, and tickDragonBreath
     * reads it.
     */
    private static void tryDragonBreath(ServerPlayer player) {
        if (!hasAnyAccessory(player,
                ModItems.DRAGON_SCALE.get(),
                ModItems.AMALGAMATION.get(),
                ModItems.SLAYERS_CLOAK.get())) {
            return;
        }

        player.getPersistentData().putLong(DRAGON_BREATH_END_TAG, player.level().getGameTime() + 80L);
        player.level().playSound(null, player.blockPosition(), SoundEvents.ENDER_DRAGON_SHOOT, SoundSource.PLAYERS, 0.9F, 1.2F);
    }

    /**
     * A missing mode tag reads as 0, so the first press selects index 1 (Haste II) and Speed II
     * comes on the sixth press. Each press grants 1800 ticks of the chosen effect, and earlier
     * choices keep running.
     */
    private static void tryBeaconBurst(ServerPlayer player) {
        if (!hasAnyAccessory(player,
                ModItems.BEACON_ACCESSORY.get(),
                ModItems.AMALGAMATION.get(),
                ModItems.SLAYERS_CLOAK.get())) {
            return;
        }

        int next = (player.getPersistentData().getInt(BEACON_MODE_TAG) + 1) % BEACON_CHOICES.size();
        player.getPersistentData().putInt(BEACON_MODE_TAG, next);
        BeaconChoice choice = BEACON_CHOICES.get(next);
        player.addEffect(new MobEffectInstance(choice.effect(), 1800, choice.amplifier(), false, false, true));
        player.sendSystemMessage(Component.literal(choice.label()).withStyle(choice.color()));
        player.level().playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.8F, 1.3F);
    }

    /**
     * Locks the best-aligned target within 15 blocks and starts a 300-tick cooldown. No cooldown
     * is spent when no target is found.
     */
    private static void tryGuardianLaser(ServerPlayer player) {
        if (!hasAnyAccessory(player,
                ModItems.GUARDIAN_EYE.get(),
                ModItems.SLAYERS_CLOAK.get())) {
            return;
        }

        long gameTime = player.level().getGameTime();
        if (gameTime < player.getPersistentData().getLong(LASER_COOLDOWN_TAG)) {
            return;
        }

        LivingEntity target = findLookTarget(player, 15.0D);
        if (target == null) {
            return;
        }

        player.getPersistentData().putUUID(LASER_TARGET_TAG, target.getUUID());
        player.getPersistentData().putLong(LASER_COOLDOWN_TAG, gameTime + 300L);
        player.level().playSound(null, player.blockPosition(), SoundEvents.GUARDIAN_ATTACK, SoundSource.PLAYERS, 0.9F, 1.2F);
    }

    /**
     * Sets vertical speed to 1.4 and keeps horizontal speed. hurtMarked makes the server send the
     * new velocity to the client, and resetting the fall distance clears any fall damage built up
     * so far.
     */
    private static void tryWindCharge(ServerPlayer player) {
        if (!hasAnyAccessory(player,
                ModItems.BOTTLED_WIND.get(),
                ModItems.SLAYERS_CLOAK.get())) {
            return;
        }

        player.setDeltaMovement(player.getDeltaMovement().x, 1.4D, player.getDeltaMovement().z);
        player.hurtMarked = true;
        player.fallDistance = 0.0F;
        player.level().playSound(null, player.blockPosition(), SoundEvents.WIND_CHARGE_THROW, SoundSource.PLAYERS, 0.9F, 1.1F);
    }

    /**
     * Active while game time is before the stored end. With no tag the end reads as 0, so the
     * breath stays idle until tryDragonBreath sets one.
     */
    private static void tickDragonBreath(ServerPlayer player) {
        long endTime = player.getPersistentData().getLong(DRAGON_BREATH_END_TAG);
        if (player.level().getGameTime() >= endTime) {
            return;
        }

        ServerLevel level = player.serverLevel();
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 center = eye.add(look.scale(4.0D));
        // Particles appear on every tick at a point 4 blocks along the look direction, and they
        // follow the player's aim.
        level.sendParticles(ParticleTypes.DRAGON_BREATH, center.x, center.y, center.z, 18, 1.0D, 0.6D, 1.0D, 0.02D);

        // Damage lands every 10 ticks, so an 80-tick breath gives about 8 hits of 2.0.
        if (player.tickCount % 10 != 0) {
            return;
        }

        AABB area = new AABB(center.x - 3.0D, center.y - 2.0D, center.z - 3.0D, center.x + 3.0D, center.y + 2.0D, center.z + 3.0D);
        // The box is 6 wide and 4 tall around that point. The dot test above 0.72 keeps only
        // targets within about 44 degrees of the look direction, measured from the player's eyes.
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area, living -> living != player && living.isAlive() && !living.isAlliedTo(player))) {
            Vec3 toTarget = entity.getEyePosition().subtract(eye).normalize();
            if (toTarget.dot(look) > 0.72D) {
                entity.hurt(player.damageSources().indirectMagic(player, player), 2.0F);
            }
        }
    }

    /**
     * The beam lasts until the target dies, can no longer be found by UUID, or moves beyond 15
     * blocks, and any of these clears the stored UUID.
     */
    private static void tickGuardianLaser(ServerPlayer player) {
        if (!player.getPersistentData().hasUUID(LASER_TARGET_TAG)) {
            return;
        }

        Entity entity = player.serverLevel().getEntity(player.getPersistentData().getUUID(LASER_TARGET_TAG));
        if (!(entity instanceof LivingEntity target) || !target.isAlive() || target.distanceTo(player) > 15.0F) {
            player.getPersistentData().remove(LASER_TARGET_TAG);
            return;
        }

        Vec3 start = player.getEyePosition();
        Vec3 end = target.getEyePosition();
        Vec3 beam = end.subtract(start);
        // Eleven spark particles, for i = 0 through 10, mark the beam at tenths of the line from
        // eye to eye.
        for (int i = 0; i <= 10; i++) {
            Vec3 point = start.add(beam.scale(i / 10.0D));
            player.serverLevel().sendParticles(ParticleTypes.ELECTRIC_SPARK, point.x, point.y, point.z, 1, 0.02D, 0.02D, 0.02D, 0.0D);
        }

        // 1.5 damage every 5 ticks adds up to 6 per second.
        if (player.tickCount % 5 == 0) {
            target.hurt(player.damageSources().indirectMagic(player, player), 1.5F);
        }
    }

    /**
     * Draws one crit particle per stored charge on a 1-block circle, spaced 2π/charges apart and
     * turning 0.16 radians per tick. Three charges sit 120 degrees apart, with a small vertical
     * bob.
     */
    private static void orbitBoggedBones(ServerPlayer player) {
        int charges = player.getPersistentData().getInt(BONE_SHIELD_CHARGES_TAG);
        if (charges <= 0) {
            return;
        }

        for (int i = 0; i < charges; i++) {
            double angle = player.tickCount * 0.16D + (Math.PI * 2.0D / Math.max(1, charges)) * i;
            double x = player.getX() + Math.cos(angle) * 1.0D;
            double y = player.getY() + 0.35D + Math.sin(angle * 1.35D) * 0.08D;
            double z = player.getZ() + Math.sin(angle) * 1.0D;
            player.serverLevel().sendParticles(ParticleTypes.CRIT, x, y, z, 1, 0.01D, 0.01D, 0.01D, 0.0D);
        }
    }

    /**
     * Targets within 16 blocks are slammed only if they still levitate and carry an unexpired
     * shulker mark: 8 damage, levitation removed, and vertical speed set to -2.
     */
    private static void slamLevitationTargets(ServerPlayer player) {
        for (LivingEntity target : player.serverLevel().getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(16.0D),
                living -> living != player && living.isAlive()
                        && living.getPersistentData().getLong(SHULKER_MARK_TAG) >= player.level().getGameTime()
                        && living.hasEffect(MobEffects.LEVITATION))) {
            target.hurt(player.damageSources().mobAttack(player), 8.0F);
            target.removeEffect(MobEffects.LEVITATION);
            target.setDeltaMovement(target.getDeltaMovement().x, -2.0D, target.getDeltaMovement().z);
            player.serverLevel().sendParticles(ParticleTypes.POOF, target.getX(), target.getY(0.5D), target.getZ(), 8, 0.2D, 0.2D, 0.2D, 0.02D);
        }
    }

    /**
     * A missing charges tag starts the shield full at 3. Below 3, one charge returns when game
     * time reaches the stored time and the next is scheduled 200 ticks later. For example, 1
     * charge with regen due at 5000 becomes 2 at tick 5000, and the next is due at 5200.
     */
    private static void regenerateBoggedShield(ServerPlayer player) {
        int charges = player.getPersistentData().getInt(BONE_SHIELD_CHARGES_TAG);
        if (!player.getPersistentData().contains(BONE_SHIELD_CHARGES_TAG)) {
            charges = 3;
        }

        long gameTime = player.level().getGameTime();
        long nextRegen = player.getPersistentData().getLong(BONE_SHIELD_REGEN_TAG);
        if (charges < 3 && gameTime >= nextRegen) {
            charges++;
            nextRegen = gameTime + 200L;
            player.level().playSound(null, player.blockPosition(), SoundEvents.BONE_BLOCK_PLACE, SoundSource.PLAYERS, 0.5F, 1.4F);
        } else if (charges >= 3) {
            // A full shield keeps the time at 0, so the first charge it loses is rescheduled by
            // blockWithBoggedShield.
            nextRegen = 0L;
        }

        player.getPersistentData().putInt(BONE_SHIELD_CHARGES_TAG, charges);
        player.getPersistentData().putLong(BONE_SHIELD_REGEN_TAG, nextRegen);
    }

    /**
     * Spends one charge per blocked hit and pushes the next regen 200 ticks out, so steady damage
     * keeps the shield from refilling. A missing tag reads as 0 charges and blocks nothing.
     */
    private static boolean blockWithBoggedShield(ServerPlayer player) {
        if (!hasAnyAccessory(player,
                ModItems.BOGGED_SKULL.get(),
                ModItems.OVERWORLDIAN_CHIMERA.get(),
                ModItems.SLAYERS_CLOAK.get())) {
            return false;
        }

        int charges = player.getPersistentData().getInt(BONE_SHIELD_CHARGES_TAG);
        if (charges <= 0) {
            return false;
        }

        player.getPersistentData().putInt(BONE_SHIELD_CHARGES_TAG, charges - 1);
        player.getPersistentData().putLong(BONE_SHIELD_REGEN_TAG, player.level().getGameTime() + 200L);
        player.level().playSound(null, player.blockPosition(), SoundEvents.SKELETON_HORSE_HURT, SoundSource.PLAYERS, 0.7F, 1.35F);
        player.serverLevel().sendParticles(ParticleTypes.CRIT, player.getX(), player.getY(1.0D), player.getZ(), 12, 0.35D, 0.35D, 0.35D, 0.02D);
        return true;
    }

    /**
     * Saves the player from a lethal hit at most once every 1200 ticks. Health is raised to at
     * least 1, and absorption II for 600 ticks and regeneration II for 100 ticks are granted; the
     * caller cancels the damage.
     */
    private static boolean protectWitheredRib(ServerPlayer player) {
        if (!hasAnyAccessory(player,
                ModItems.WITHERED_RIB.get(),
                ModItems.AMALGAMATION.get(),
                ModItems.SLAYERS_CLOAK.get())) {
            return false;
        }

        long gameTime = player.level().getGameTime();
        if (gameTime < player.getPersistentData().getLong(WITHERED_RIB_TIME_TAG)) {
            return false;
        }

        player.setHealth(Math.max(1.0F, player.getHealth()));
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 600, 1));
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 1));
        player.getPersistentData().putLong(WITHERED_RIB_TIME_TAG, gameTime + 1200L);
        player.level().playSound(null, player.blockPosition(), SoundEvents.WITHER_BREAK_BLOCK, SoundSource.PLAYERS, 0.8F, 0.9F);
        return true;
    }

    /**
     * Hostile mobs within 18 blocks glow for 80 ticks, with particles hidden, if they were
     * recently hurt or move horizontally with squared speed above 0.002, about 0.045 blocks per
     * tick.
     */
    private static void glowNearbyNoisyHostiles(ServerPlayer player) {
        for (Mob mob : player.serverLevel().getEntitiesOfClass(Mob.class,
                player.getBoundingBox().inflate(18.0D),
                candidate -> candidate instanceof Enemy && candidate.isAlive()
                        && (candidate.hurtTime > 0 || candidate.getDeltaMovement().horizontalDistanceSqr() > 0.002D))) {
            mob.addEffect(new MobEffectInstance(MobEffects.GLOWING, 80, 0, false, false, true));
        }
    }

    /**
     * Scans a box 31 by 17 by 31, 16,337 positions, and stops at the first gold ore found, so each
     * call gives at most one ping.
     */
    private static void pingGoldOre(ServerPlayer player) {
        BlockPos origin = player.blockPosition();
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-15, -8, -15), origin.offset(15, 8, 15))) {
            if (player.level().getBlockState(pos).is(Blocks.GOLD_ORE)
                    || player.level().getBlockState(pos).is(Blocks.DEEPSLATE_GOLD_ORE)
                    || player.level().getBlockState(pos).is(Blocks.NETHER_GOLD_ORE)) {
                player.level().playSound(null, player.blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.35F, 1.8F);
                player.serverLevel().sendParticles(ParticleTypes.END_ROD, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, 4, 0.25D, 0.25D, 0.25D, 0.0D);
                return;
            }
        }
    }

    /**
     * Endermen, and anything extending AbstractPiglin, within 18 blocks lose the player as target
     * on every tick; other mobs keep their targets.
     */
    private static void clearProtectedAggro(ServerPlayer player) {
        boolean endermanPassive = hasAnyAccessory(player,
                ModItems.ENDERMAN_ARM.get(),
                ModItems.AMALGAMATION.get(),
                ModItems.SLAYERS_CLOAK.get());
        boolean piglinPassive = hasAnyAccessory(player,
                ModItems.GILDED_HOOF.get(),
                ModItems.AMALGAMATION.get(),
                ModItems.SLAYERS_CLOAK.get());

        for (Mob mob : player.serverLevel().getEntitiesOfClass(Mob.class,
                player.getBoundingBox().inflate(18.0D),
                candidate -> candidate.getTarget() == player && candidate.isAlive())) {
            if ((endermanPassive && mob instanceof EnderMan)
                    || (piglinPassive && mob instanceof AbstractPiglin)) {
                mob.setTarget(null);
            }
        }
    }

    /**
     * With a strider-skin item, any ridden mob has its horizontal speed cut to 80% each tick.
     * Striders also get thrust of 0.45 times forward input along the look direction and turn to
     * the rider's yaw, with backward input clamped to 0. At full forward input and a level look,
     * that adds 0.45 per tick; looking 45 degrees down, it adds about 0.32 horizontally.
     */
    private static void tickMountedMovement(ServerPlayer player) {
        if (!(player.getVehicle() instanceof Mob mount)) {
            return;
        }

        if (hasAnyAccessory(player,
                ModItems.STRIDER_SKIN.get(),
                ModItems.AMALGAMATION.get(),
                ModItems.SLAYERS_CLOAK.get())) {
            mount.setDeltaMovement(mount.getDeltaMovement().multiply(0.80D, 1.0D, 0.80D));
            if (mount.getType() == EntityType.STRIDER) {
                Vec3 thrust = player.getLookAngle().scale(Math.max(0.0D, player.zza) * 0.45D);
                mount.setDeltaMovement(mount.getDeltaMovement().add(thrust.x, 0.0D, thrust.z));
                mount.setYRot(player.getYRot());
                mount.setYBodyRot(player.getYRot());
            }
        }
    }

    /**
     * Steers toward the nearest non-allied living entity within 2 blocks of the arrow. Each tick
     * the velocity keeps 88% and gains 0.22 toward the target's eyes, so an arrow moving (1, 0, 0)
     * with a target straight above becomes (0.88, 0.22, 0).
     */
    private static void homePlayerArrow(ServerLevel level, AbstractArrow arrow) {
        if (!(arrow.getOwner() instanceof Player owner)) {
            return;
        }

        LivingEntity target = level.getEntitiesOfClass(LivingEntity.class, arrow.getBoundingBox().inflate(2.0D),
                        entity -> entity != owner && entity.isAlive() && !entity.isAlliedTo(owner))
                .stream()
                .min(Comparator.comparingDouble(arrow::distanceToSqr))
                .orElse(null);
        if (target == null) {
            return;
        }

        Vec3 desired = target.getEyePosition().subtract(arrow.position()).normalize().scale(0.22D);
        arrow.setDeltaMovement(arrow.getDeltaMovement().scale(0.88D).add(desired));
    }

    /**
     * The inflated box is a cube, so the squared-distance filter trims it to a sphere of the given
     * range. The best-aligned candidate wins, then it is rejected, giving null, unless its dot
     * exceeds 0.60, about 53 degrees off the look direction.
     */
    private static LivingEntity findLookTarget(ServerPlayer player, double range) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        return player.serverLevel().getEntitiesOfClass(LivingEntity.class,
                        player.getBoundingBox().inflate(range),
                        target -> target != player && target.isAlive() && !target.isAlliedTo(player))
                .stream()
                .filter(target -> eye.distanceToSqr(target.getEyePosition()) <= range * range)
                .max(Comparator.comparingDouble(target -> look.dot(target.getEyePosition().subtract(eye).normalize())))
                .filter(target -> look.dot(target.getEyePosition().subtract(eye).normalize()) > 0.60D)
                .orElse(null);
    }

    /**
     * A null attribute instance, meaning the entity lacks that attribute, is skipped.
     * addOrUpdateTransientModifier replaces any modifier with the same id, so calling this every
     * tick keeps a single copy.
     */
    private static void setTransientModifier(AttributeInstance attribute, ResourceLocation id,
                                             double amount, boolean enabled) {
        if (attribute == null) {
            return;
        }

        if (enabled) {
            attribute.addOrUpdateTransientModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_VALUE));
        } else {
            attribute.removeModifier(id);
        }
    }

    /**
     * Rolls only when the condition holds, using the dying entity's random. The drop spawns at the
     * entity's position with the normal pickup delay.
     */
    private static void dropAccessory(LivingDropsEvent event, boolean condition, float chance, ItemLike item) {
        if (condition && event.getEntity().getRandom().nextFloat() < chance) {
            LivingEntity living = event.getEntity();
            ItemEntity drop = new ItemEntity(living.level(), living.getX(), living.getY(), living.getZ(), new ItemStack(item));
            drop.setDefaultPickUpDelay();
            event.getDrops().add(drop);
        }
    }

    /**
     * Looks only in slots of the accessory type and matches by item, ignoring stack data. Returns
     * false when the player has no curios inventory or no listed item is worn.
     */
    private static boolean hasAnyAccessory(Player player, ItemLike... items) {
        return CuriosApi.getCuriosInventory(player)
                .map(curios -> curios.findCurios(ACCESSORY_SLOT).stream()
                        .map(SlotResult::stack)
                        .anyMatch(stack -> {
                            for (ItemLike item : items) {
                                if (stack.is(item.asItem())) {
                                    return true;
                                }
                            }
                            return false;
                        }))
                .orElse(false);
    }

    /**
     * Client levels are never a ServerLevel, so this is false on the client as well as when the
     * mode is off.
     */
    private static boolean isOblivionEnabled(Level level) {
        return level instanceof ServerLevel serverLevel && OblivionModeSavedData.isEnabled(serverLevel);
    }

    /**
     * One beacon mode: the effect, its zero-based amplifier, the chat colour and the message text.
     */
    private record BeaconChoice(Holder<MobEffect> effect, int amplifier,
                                ChatFormatting color, String label) {
    }
}
