/*
 * Runs server-side gameplay for items worn in the Curios "accessory" slot while Oblivion mode is
 * enabled for the level. Event subscribers grant passive bonuses: strength with axes, less
 * knockback, a chance to shed harmful effects, doubled trade results and a totem on a cooldown.
 * handleClientAction turns key presses into summoning one bound ravager or three vexes. Ownership
 * lives in persistent NBT: each minion stores its owner's UUID, and the player stores the bound
 * ravager, the glyph mode and the totem deadline. Tick handlers read these tags to steer minions,
 * and damage handlers use the owner tag to stop hits between an owner and its minions.
 */
package com.dravevel.unknownhorrors;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.TradeWithVillagerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class OblivionAccessoryHandler {

    /**
     * Action codes from the client. Only 0 and 1 are handled here; every other code, and 0 or 1
     * when the player lacks access, goes on to AdvancedAccessoryHandler.handleClientAction.
     */
    static final int ACTION_RAVAGER_HORN = 0;
    static final int ACTION_ILLUSIONER_GLYPH = 1;
    static final int ACTION_WEB_SHOT = 2;
    static final int ACTION_FIREBALL = 3;
    static final int ACTION_DRAGON_BREATH = 4;
    static final int ACTION_BEACON = 5;
    static final int ACTION_LASER = 6;
    static final int ACTION_WIND_CHARGE = 7;

    /**
     * Curios slot identifier used both for auto-equipping and for every accessory lookup in this
     * class.
     */
    private static final String ACCESSORY_SLOT = "accessory";
    /**
     * Key in a minion's persistent data. Its presence alone marks a ravager or vex as friendly,
     * and its value is the owning player's UUID.
     */
    private static final String OWNER_UUID_TAG = "unknownhorrors_accessory_owner";
    /**
     * Stored on the player. tickFriendlyRavager rewrites it each tick while the owner is online,
     * and findBoundRavager removes it whenever the ravager is not found in the player's current
     * level.
     */
    private static final String BOUND_RAVAGER_UUID_TAG = "unknownhorrors_bound_ravager_uuid";
    /**
     * Stored on the player. getInt yields 0 when the key is absent, so a player who never toggled
     * reads as attack mode.
     */
    private static final String GLYPH_MODE_TAG = "unknownhorrors_illusioners_glyph_mode";
    /**
     * Absolute game-time deadline written on each vex and checked in tickFriendlyVex, in addition
     * to the vanilla limited life.
     */
    private static final String VEX_EXPIRE_TIME_TAG = "unknownhorrors_vex_expire_time";
    /**
     * Position 0, 1 or 2 in the defensive orbit, which sets each vex's angular offset of 120
     * degrees.
     */
    private static final String VEX_INDEX_TAG = "unknownhorrors_vex_orbit_index";
    /**
     * Game tick before which the totem cannot fire again. An absent key reads as 0, so the first
     * lethal hit is never blocked.
     */
    private static final String TOTEM_COOLDOWN_TAG = "unknownhorrors_accessory_totem_cooldown";
    private static final double FRIENDLY_RAVAGER_HEALTH = 80.0D;
    private static final double FRIENDLY_VEX_HEALTH = 5.0D;
    /**
     * 1200 ticks, one minute at 20 ticks per second.
     */
    private static final int VEX_LIFETIME_TICKS = 20 * 60;
    /**
     * 300 ticks, fifteen seconds at 20 ticks per second.
     */
    private static final int TOTEM_COOLDOWN_TICKS = 300;
    private static final int GLYPH_MODE_ATTACK = 0;
    private static final int GLYPH_MODE_DEFENSE = 1;

    /**
     * Item matchers passed to hasAccessory; each one tests a single equipped stack.
     */
    private static final Predicate<ItemStack> TOTEM_ACCESSORY = stack -> stack.is(Items.TOTEM_OF_UNDYING);
    private static final Predicate<ItemStack> BREW_ACCESSORY = stack -> stack.is(ModItems.WITCHS_BREW.get());
    private static final Predicate<ItemStack> JEWEL_ACCESSORY = stack -> stack.is(ModItems.VINDICATORS_JEWEL.get());
    private static final Predicate<ItemStack> EMERALD_ACCESSORY = stack -> stack.is(ModItems.PILLAGED_EMERALD.get());
    private static final Predicate<ItemStack> HORN_ACCESSORY = stack -> stack.is(ModItems.RAVAGERS_HORN.get());
    private static final Predicate<ItemStack> GLYPH_ACCESSORY = stack -> stack.is(ModItems.ILLUSIONERS_GLYPH.get());
    private static final Predicate<ItemStack> CROWN_ACCESSORY = stack -> stack.is(ModItems.ILLAGER_CROWN.get());

    OblivionAccessoryHandler() {
    }

    /**
     * Does nothing outside Oblivion mode. Horn and glyph take the action only when the player has
     * access, so action 0 from a player without a horn or crown still reaches
     * AdvancedAccessoryHandler.
     */
    static void handleClientAction(ServerPlayer player, int action) {
        if (!isOblivionEnabled(player.level())) {
            return;
        }

        if (action == ACTION_RAVAGER_HORN && hasHornAccess(player)) {
            handleRavagerHorn(player);
            return;
        }

        if (action == ACTION_ILLUSIONER_GLYPH && hasGlyphAccess(player)) {
            handleIllusionersGlyph(player);
            return;
        }

        AdvancedAccessoryHandler.handleClientAction(player, action);
    }

    /**
     * Right-clicking any item that Curios allows in the accessory slot equips one copy into the
     * first empty slot that accepts it, instead of using the item.
     */
    @SubscribeEvent
    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        ItemStack held = event.getItemStack();
        // getItemStackSlots lists the slot types an item may go into. Items without the accessory
        // type keep their normal right-click behaviour.
        if (held.isEmpty() || !CuriosApi.getItemStackSlots(held, player).containsKey(ACCESSORY_SLOT)) {
            return;
        }

        CuriosApi.getCuriosInventory(player)
            .flatMap(inventory -> inventory.getStacksHandler(ACCESSORY_SLOT))
            .ifPresent(handler -> {
                // A copy with count 1 is inserted, so right-clicking with a stack of 16 leaves 15
                // in hand.
                ItemStack single = held.copy();
                single.setCount(1);

                for (int slot = 0; slot < handler.getStacks().getSlots(); slot++) {
                    if (handler.getStacks().getStackInSlot(slot).isEmpty()) {
                        // The context names the exact slot index so isStackValid can apply that
                        // slot's own rules.
                        SlotContext slotContext = new SlotContext(ACCESSORY_SLOT, player, slot, false, true);
                        if (CuriosApi.isStackValid(slotContext, single)) {
                            handler.getStacks().setStackInSlot(slot, single);
                            held.shrink(1);
                            // Pushes the shrunk hand stack and the filled slot to the client.
                            player.containerMenu.broadcastChanges();
                            // Cancelling suppresses the item's normal use, and the return stops
                            // after the first placement. If no empty slot accepts the item,
                            // nothing is cancelled and the item is used as usual.
                            event.setCanceled(true);
                            event.setCancellationResult(InteractionResult.SUCCESS);
                            return;
                        }
                    }
                }
            });
    }

    /**
     * Only the player whose UUID is stored on a friendly ravager can mount it. Passing true forces
     * the mount past the ravager's normal riding checks.
     */
    @SubscribeEvent
    public void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getTarget() instanceof Ravager ravager)) {
            return;
        }

        if (!isFriendlyRavager(ravager)) {
            return;
        }

        UUID ownerId = readOwner(ravager);
        if (ownerId == null || !ownerId.equals(player.getUUID())) {
            return;
        }

        if (player.startRiding(ravager, true)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    /**
     * Runs every server tick. Effects last 40 ticks and are reapplied each tick, so they persist
     * while the condition holds and lapse about two seconds after it stops.
     */
    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (!isOblivionEnabled(player.level())) {
            return;
        }

        if (hasJewelAccess(player)
            && (player.getMainHandItem().getItem() instanceof AxeItem || player.getOffhandItem().getItem() instanceof AxeItem)) {
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 40, 0, false, false, true));
        }

        // countActiveOwnedVexes returns 0 unless the glyph is in defense mode. The amplifier is
        // the vex count minus one, capped at 3, so three defending vexes give amplifier 2
        // (Regeneration III).
        int defendingVexes = countActiveOwnedVexes(player, GLYPH_MODE_DEFENSE);
        if (defendingVexes > 0) {
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 40, Math.min(3, defendingVexes - 1), false, false, true));
        }
    }

    /**
     * Cancels the hit when the victim and the attacker or the projectile share an owner. This
     * covers an owner hitting its minion, a minion hitting its owner, and minions hitting each
     * other. This check does not depend on Oblivion mode.
     */
    @SubscribeEvent
    public void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        if (isFriendlyMinionDamage(event.getEntity(), event)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onLivingDamage(LivingDamageEvent.Pre event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Only damage that would bring health to zero or below once armor, resistance and
            // absorption have taken their share triggers the totem, and the cooldown is checked
            // inside triggerAccessoryTotem before any totem is consumed.
            if (isOblivionEnabled(player.level()) && event.getNewDamage() >= player.getHealth() && triggerAccessoryTotem(player)) {
                // Damage is zeroed and health set to 1 to survive the blow. All effects are
                // cleared before the new ones are added; in the reverse order the grants would be
                // wiped. The grants are Regeneration II for 45s, Absorption II for 5s and Fire
                // Resistance for 40s.
                event.setNewDamage(0.0F);
                player.setHealth(1.0F);
                player.removeAllEffects();
                player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 900, 1));
                player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 100, 1));
                player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 800, 0));
                player.level().broadcastEntityEvent(player, (byte) 35);
            }
        }
    }

    /**
     * Scales knockback to 80%, so a strength of 0.4 becomes 0.32. isOblivionEnabled is false off
     * the server, so client-side events are never changed.
     */
    @SubscribeEvent
    public void onLivingKnockBack(LivingKnockBackEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }

        if (isOblivionEnabled(player.level()) && hasBannerAccess(player)) {
            event.setStrength(event.getStrength() * 0.80F);
        }
    }

    /**
     * Each harmful effect added to a wearer has a 50% chance of being removed at once, with a
     * brewing sound and witch particles.
     */
    @SubscribeEvent
    public void onMobEffectAdded(MobEffectEvent.Added event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (!isOblivionEnabled(player.level()) || !hasBrewAccess(player) || event.getEffectInstance() == null) {
            return;
        }

        // Beneficial and neutral effects are always kept.
        if (event.getEffectInstance().getEffect().value().getCategory() != MobEffectCategory.HARMFUL) {
            return;
        }

        if (player.getRandom().nextFloat() < 0.50F) {
            player.removeEffect(event.getEffectInstance().getEffect());
            player.level().playSound(null, player.blockPosition(), SoundEvents.BREWING_STAND_BREW, SoundSource.PLAYERS, 0.5F, 1.15F);
            ((ServerLevel) player.level()).sendParticles(ParticleTypes.WITCH, player.getX(), player.getY(0.7D), player.getZ(), 12, 0.3D, 0.4D, 0.3D, 0.02D);
        }
    }

    /**
     * Each completed trade gives the wearer a second copy of the offer's result.
     */
    @SubscribeEvent
    public void onTradeWithVillager(TradeWithVillagerEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (!isOblivionEnabled(player.level()) || !hasEmeraldAccess(player)) {
            return;
        }

        MerchantOffer offer = event.getMerchantOffer();
        ItemStack extra = offer.getResult().copy();
        // Whatever the inventory cannot take is dropped at the player rather than lost.
        if (!extra.isEmpty() && !player.getInventory().add(extra)) {
            player.drop(extra, false);
        }
    }

    @SubscribeEvent
    public void onLivingDrops(LivingDropsEvent event) {
    }

    /**
     * Runs for every entity on the server in Oblivion mode and hands friendly ravagers and vexes
     * to their tick logic.
     */
    @SubscribeEvent
    public void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity().level() instanceof ServerLevel level) || !OblivionModeSavedData.isEnabled(level)) {
            return;
        }

        if (event.getEntity() instanceof Ravager ravager && isFriendlyRavager(ravager)) {
            tickFriendlyRavager(level, ravager);
        } else if (event.getEntity() instanceof Vex vex && isFriendlyVex(vex)) {
            tickFriendlyVex(level, vex);
        }
    }

    /**
     * Returns true when the lethal hit should be survived. The cooldown is checked first. A real
     * totem in an accessory slot is consumed next. Failing that, the crown or crown mastery saves
     * the player without using anything up, and both successful paths start the 300-tick cooldown.
     */
    private static boolean triggerAccessoryTotem(ServerPlayer player) {
        Optional<ICuriosItemHandler> optional = CuriosApi.getCuriosInventory(player);
        if (optional.isEmpty()) {
            return false;
        }

        long gameTime = player.level().getGameTime();
        long cooldownUntil = player.getPersistentData().getLong(TOTEM_COOLDOWN_TAG);
        if (gameTime < cooldownUntil) {
                return false;
        }

        ICuriosItemHandler curios = optional.get();
        for (SlotResult result : curios.findCurios(ACCESSORY_SLOT)) {
            ItemStack stack = result.stack();
            if (stack.is(Items.TOTEM_OF_UNDYING)) {
                // The stack is copied, shrunk and written back through setEquippedCurio, so a
                // single totem leaves an empty slot and the change goes through Curios.
                ItemStack remaining = stack.copy();
                remaining.shrink(1);
                curios.setEquippedCurio(result.slotContext().identifier(), result.slotContext().index(), remaining);
                player.getPersistentData().putLong(TOTEM_COOLDOWN_TAG, gameTime + TOTEM_COOLDOWN_TICKS);
                return true;
            }
        }

        // The crown acts as a reusable totem, limited only by the cooldown
        boolean hasCompositeTotem = curios.findCurios(ACCESSORY_SLOT).stream()
                .map(SlotResult::stack)
                .anyMatch(CROWN_ACCESSORY)
                || AdvancedAccessoryHandler.grantsCrownMastery(player);
        if (hasCompositeTotem) {
            player.getPersistentData().putLong(TOTEM_COOLDOWN_TAG, gameTime + TOTEM_COOLDOWN_TICKS);
            return true;
        }

        return false;
    }

    /**
     * Each access check passes on the matching accessory, on the crown, or on crown mastery from
     * AdvancedAccessoryHandler.
     */
    private static boolean hasHornAccess(Player player) {
        return hasAccessory(player, HORN_ACCESSORY) || hasAccessory(player, CROWN_ACCESSORY) || AdvancedAccessoryHandler.grantsCrownMastery(player);
    }

    private static boolean hasGlyphAccess(Player player) {
        return hasAccessory(player, GLYPH_ACCESSORY) || hasAccessory(player, CROWN_ACCESSORY) || AdvancedAccessoryHandler.grantsCrownMastery(player);
    }

    private static boolean hasBrewAccess(Player player) {
        return hasAccessory(player, BREW_ACCESSORY) || hasAccessory(player, CROWN_ACCESSORY) || AdvancedAccessoryHandler.grantsCrownMastery(player);
    }

    private static boolean hasJewelAccess(Player player) {
        return hasAccessory(player, JEWEL_ACCESSORY) || hasAccessory(player, CROWN_ACCESSORY) || AdvancedAccessoryHandler.grantsCrownMastery(player);
    }

    private static boolean hasEmeraldAccess(Player player) {
        return hasAccessory(player, EMERALD_ACCESSORY) || hasAccessory(player, CROWN_ACCESSORY) || AdvancedAccessoryHandler.grantsCrownMastery(player);
    }

    private static boolean hasBannerAccess(Player player) {
        return hasAccessory(player, OblivionAccessoryHandler::isOminousBanner) || hasAccessory(player, CROWN_ACCESSORY) || AdvancedAccessoryHandler.grantsCrownMastery(player);
    }

    /**
     * Returns false when the player has no Curios inventory.
     */
    private static boolean hasAccessory(Player player, Predicate<ItemStack> predicate) {
        return CuriosApi.getCuriosInventory(player)
                .map(inventory -> inventory.findCurios(ACCESSORY_SLOT).stream().anyMatch(result -> predicate.test(result.stack())))
                .orElse(false);
    }

    /**
     * Matches by display name, ignoring case, so any banner item whose hover name reads "Ominous
     * Banner" counts.
     */
    private static boolean isOminousBanner(ItemStack stack) {
        return stack.getItem() instanceof BannerItem && stack.getHoverName().getString().equalsIgnoreCase("Ominous Banner");
    }

    /**
     * False for client levels, so every handler that checks this does nothing on the client.
     */
    private static boolean isOblivionEnabled(Level level) {
        return level instanceof ServerLevel serverLevel && OblivionModeSavedData.isEnabled(serverLevel);
    }

    /**
     * If the bound ravager is alive in the player's level, it is teleported to the player.
     * Otherwise a new one is spawned and bound.
     */
    private static void handleRavagerHorn(ServerPlayer player) {
        Ravager active = findBoundRavager(player);
        if (active != null && active.isAlive()) {
            teleportToOwner(active, player);
            player.level().playSound(null, player.blockPosition(), SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS, 0.9F, 0.9F);
            return;
        }

        ServerLevel level = player.serverLevel();
        Ravager ravager = EntityType.RAVAGER.create(level);
        if (ravager == null) {
            return;
        }

        ravager.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), 0.0F);
        // Keeps the summoned ravager from despawning when the player moves away.
        ravager.setPersistenceRequired();
        ravager.getPersistentData().putUUID(OWNER_UUID_TAG, player.getUUID());
        // The max-health base is raised before setHealth because health is clamped to the current
        // maximum; setting 80 first would be cut down.
        AttributeInstance maxHealth = ravager.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null) {
            maxHealth.setBaseValue(FRIENDLY_RAVAGER_HEALTH);
        }
        ravager.setHealth((float) FRIENDLY_RAVAGER_HEALTH);
        level.addFreshEntity(ravager);
        // Binding the new UUID lets the next horn use find this ravager instead of spawning
        // another.
        player.getPersistentData().putUUID(BOUND_RAVAGER_UUID_TAG, ravager.getUUID());
        level.playSound(null, ravager.blockPosition(), SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS, 1.0F, 1.1F);
    }

    /**
     * With no owned vexes nearby, the glyph spawns three in attack mode. Otherwise it flips
     * between attack and defense, so stored 0 becomes 1 and the player sees "Defense mode".
     */
    private static void handleIllusionersGlyph(ServerPlayer player) {
        List<Vex> activeVexes = findOwnedVexes(player);
        if (activeVexes.isEmpty()) {
            spawnGlyphVexes(player);
            player.getPersistentData().putInt(GLYPH_MODE_TAG, GLYPH_MODE_ATTACK);
            return;
        }

        int nextMode = player.getPersistentData().getInt(GLYPH_MODE_TAG) == GLYPH_MODE_DEFENSE ? GLYPH_MODE_ATTACK : GLYPH_MODE_DEFENSE;
        player.getPersistentData().putInt(GLYPH_MODE_TAG, nextMode);
        player.sendSystemMessage(nextMode == GLYPH_MODE_DEFENSE
            ? Component.literal("Illusioner's Glyph: Defense mode").withStyle(ChatFormatting.AQUA)
            : Component.literal("Illusioner's Glyph: Attack mode").withStyle(ChatFormatting.RED));
        player.level().playSound(null, player.blockPosition(), SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.PLAYERS, 0.8F, nextMode == GLYPH_MODE_DEFENSE ? 1.2F : 0.85F);
    }

    private static void spawnGlyphVexes(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // Places three vexes 120 degrees apart on a 1.5-block circle, starting from the player's
        // yaw, 1.4 blocks above the feet.
        for (int index = 0; index < 3; index++) {
            Vex vex = EntityType.VEX.create(level);
            if (vex == null) {
                // A failed create skips only that vex, so fewer than three may appear.
                continue;
            }

            Vec3 offset = Vec3.directionFromRotation(0.0F, player.getYRot() + index * 120.0F).scale(1.5D);
            vex.moveTo(player.getX() + offset.x, player.getY() + 1.4D, player.getZ() + offset.z, player.getYRot(), 0.0F);
            vex.getPersistentData().putUUID(OWNER_UUID_TAG, player.getUUID());
            vex.getPersistentData().putLong(VEX_EXPIRE_TIME_TAG, level.getGameTime() + VEX_LIFETIME_TICKS);
            vex.getPersistentData().putInt(VEX_INDEX_TAG, index);
            vex.setPersistenceRequired();
            // The vanilla limited life and the NBT deadline are both 1200 ticks; either one ending
            // removes the vex.
            vex.setLimitedLife(VEX_LIFETIME_TICKS);
            AttributeInstance maxHealth = vex.getAttribute(Attributes.MAX_HEALTH);
            if (maxHealth != null) {
                maxHealth.setBaseValue(FRIENDLY_VEX_HEALTH);
            }
            vex.setHealth((float) FRIENDLY_VEX_HEALTH);
            level.addFreshEntity(vex);
        }
        level.playSound(null, player.blockPosition(), SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.PLAYERS, 0.9F, 1.25F);
    }

    /**
     * Looks up the bound ravager in the player's current level. If it is found alive in another
     * level instead, it is discarded, and the binding is always cleared so the horn spawns a fresh
     * ravager here.
     */
    private static Ravager findBoundRavager(ServerPlayer player) {
        if (!player.getPersistentData().hasUUID(BOUND_RAVAGER_UUID_TAG)) {
            return null;
        }

        UUID ravagerId = player.getPersistentData().getUUID(BOUND_RAVAGER_UUID_TAG);
        Entity entity = player.serverLevel().getEntity(ravagerId);
        if (entity instanceof Ravager ravager && ravager.isAlive() && isFriendlyRavager(ravager)) {
            return ravager;
        }

        for (ServerLevel level : player.server.getAllLevels()) {
            if (level == player.serverLevel()) {
                continue;
            }

            Entity other = level.getEntity(ravagerId);
            if (other instanceof Ravager ravager && ravager.isAlive() && isFriendlyRavager(ravager)) {
                ravager.discard();
                break;
            }
        }

        player.getPersistentData().remove(BOUND_RAVAGER_UUID_TAG);
        return null;
    }

    private static List<Vex> findOwnedVexes(ServerPlayer player) {
        // Only vexes within 48 blocks of the player's bounding box in the current level count. If
        // none are in range, the next glyph use spawns three new vexes.
        return player.serverLevel().getEntitiesOfClass(Vex.class, player.getBoundingBox().inflate(48.0D), vex -> vex.isAlive() && isFriendlyVex(vex) && player.getUUID().equals(readOwner(vex)));
    }

    private static int countActiveOwnedVexes(ServerPlayer player, int mode) {
        if (player.getPersistentData().getInt(GLYPH_MODE_TAG) != mode) {
            return 0;
        }

        return findOwnedVexes(player).size();
    }

    /**
     * A ravager whose owner is offline or dead is left alone and keeps its tags. Once the owner
     * returns, ticking resumes and rebinds the ravager to the player.
     */
    private static void tickFriendlyRavager(ServerLevel level, Ravager ravager) {
        UUID ownerId = readOwner(ravager);
        if (ownerId == null) {
            ravager.discard();
            return;
        }

        ServerPlayer owner = level.getServer().getPlayerList().getPlayer(ownerId);
        if (owner == null || !owner.isAlive()) {
            return;
        }

        owner.getPersistentData().putUUID(BOUND_RAVAGER_UUID_TAG, ravager.getUUID());

        // Squared distance is compared against 96 squared (9216) so no square root is needed; an
        // owner in another dimension is not followed.
        if (ravager.level() == owner.level() && ravager.distanceToSqr(owner) > 96.0D * 96.0D) {
            teleportToOwner(ravager, owner);
        }

        // A target the owner's minions may not damage is dropped before a new one is chosen.
        if (ravager.getTarget() != null && !canFriendlyMinionDamage(owner, ravager.getTarget())) {
            ravager.setTarget(null);
        }

        // With no live target, the ravager picks the nearest eligible enemy within 24 blocks.
        if (ravager.getTarget() == null || !ravager.getTarget().isAlive()) {
            Mob hostile = findNearestHostile(level, ravager, owner, 24.0D);
            if (hostile != null) {
                ravager.setTarget(hostile);
            }
        }

        // While a player rides, targeting stops. Horizontal speed is damped to 60% and pushed
        // along the rider's look by forward input times 0.55, so input 1.0 adds 0.55 blocks per
        // tick. Backward input is clamped to 0, and vertical speed is kept so gravity still
        // applies.
        if (!ravager.getPassengers().isEmpty() && ravager.getFirstPassenger() instanceof Player rider) {
            ravager.setTarget(null);
            Vec3 forward = rider.getLookAngle().scale(Math.max(0.0D, rider.zza) * 0.55D);
            ravager.setDeltaMovement(ravager.getDeltaMovement().multiply(0.6D, 1.0D, 0.6D).add(forward.x, 0.0D, forward.z));
            ravager.setYRot(rider.getYRot());
            ravager.setYBodyRot(rider.getYRot());
        }
    }

    /**
     * Unlike the ravager, a vex is discarded as soon as its owner is offline or dead, or its
     * deadline has passed.
     */
    private static void tickFriendlyVex(ServerLevel level, Vex vex) {
        UUID ownerId = readOwner(vex);
        if (ownerId == null) {
            vex.discard();
            return;
        }

        ServerPlayer owner = level.getServer().getPlayerList().getPlayer(ownerId);
        long expireTime = vex.getPersistentData().getLong(VEX_EXPIRE_TIME_TAG);
        if (owner == null || !owner.isAlive() || level.getGameTime() >= expireTime) {
            vex.discard();
            return;
        }

        int mode = owner.getPersistentData().getInt(GLYPH_MODE_TAG);
        if (mode == GLYPH_MODE_DEFENSE) {
            vex.setTarget(null);
            int orbitIndex = vex.getPersistentData().getInt(VEX_INDEX_TAG);
            // The angle advances 0.14 radians per tick, a full circle in about 45 ticks, and each
            // index adds 2π/3.
            double angle = (level.getGameTime() * 0.14D) + (orbitIndex * (Math.PI * 2.0D / 3.0D));
            // Orbits at radius 2.4 around the owner, 1.3 blocks up, bobbing by ±0.35 at 1.5 times
            // the orbit rate.
            Vec3 destination = owner.position().add(Math.cos(angle) * 2.4D, 1.3D + Math.sin(angle * 1.5D) * 0.35D, Math.sin(angle) * 2.4D);
            vex.getMoveControl().setWantedPosition(destination.x, destination.y, destination.z, 0.5D);
            // Defending vexes pull the aggro of hostile mobs aimed at the owner onto themselves.
            redirectHostilesToVex(level, owner, vex);
            return;
        }

        if (vex.getTarget() != null && !canFriendlyMinionDamage(owner, vex.getTarget())) {
            vex.setTarget(null);
        }

        // In attack mode, the mob the owner last hurt takes priority over the nearest enemy.
        LivingEntity target = owner.getLastHurtMob();
        if (target != null && canFriendlyMinionDamage(owner, target)) {
            vex.setTarget(target);
            return;
        }

        Mob hostile = findNearestHostile(level, vex, owner, 20.0D);
        if (hostile != null) {
            vex.setTarget(hostile);
        }
    }

    /**
     * Only Enemy mobs within 16 blocks of the owner that currently target the owner are switched
     * to the vex.
     */
    private static void redirectHostilesToVex(ServerLevel level, ServerPlayer owner, Vex vex) {
        AABB bounds = owner.getBoundingBox().inflate(16.0D);
        for (Mob mob : level.getEntitiesOfClass(Mob.class, bounds, candidate -> candidate.isAlive() && candidate instanceof Enemy && candidate.getTarget() == owner)) {
            mob.setTarget(vex);
        }
    }

    /**
     * Returns the closest eligible Enemy by squared distance from the minion, skipping the minion
     * itself, or null when there is none.
     */
    private static Mob findNearestHostile(ServerLevel level, LivingEntity minion, ServerPlayer owner, double range) {
        return level.getEntitiesOfClass(Mob.class, minion.getBoundingBox().inflate(range), mob -> mob.isAlive() && mob instanceof Enemy && mob != minion && canFriendlyMinionDamage(owner, mob))
                .stream()
                .min(Comparator.comparingDouble(minion::distanceToSqr))
                .orElse(null);
    }

    /**
     * Excludes the owner, dead entities, the owner's allies and the owner's other minions.
     * OblivionRaidBossHandler.canDamageEncounterTarget makes the final decision.
     */
    private static boolean canFriendlyMinionDamage(ServerPlayer owner, LivingEntity target) {
        return target != owner
                && target.isAlive()
                && !target.isAlliedTo(owner)
                && !sharesFriendlyOwner(owner, target)
                && OblivionRaidBossHandler.canDamageEncounterTarget(owner, target);
    }

    private static boolean isFriendlyMinionDamage(LivingEntity target, LivingIncomingDamageEvent event) {
        Entity attacker = event.getSource().getEntity();
        Entity direct = event.getSource().getDirectEntity();
        return sharesFriendlyOwner(target, attacker) || sharesFriendlyOwner(target, direct);
    }

    /**
     * Symmetric check: true if either entity is a player that owns the other, or if both carry the
     * same owner UUID. Two unowned entities return false because the first owner is null.
     */
    private static boolean sharesFriendlyOwner(Entity first, Entity second) {
        if (first == null || second == null) {
            return false;
        }

        UUID firstOwner = readOwner(first);
        UUID secondOwner = readOwner(second);
        if (firstOwner != null && second instanceof Player player && firstOwner.equals(player.getUUID())) {
            return true;
        }
        if (secondOwner != null && first instanceof Player player && secondOwner.equals(player.getUUID())) {
            return true;
        }
        return firstOwner != null && firstOwner.equals(secondOwner);
    }

    /**
     * Friendliness depends only on the owner tag, so every ravager carrying it is handled as a
     * minion.
     */
    private static boolean isFriendlyRavager(Ravager ravager) {
        return ravager.getPersistentData().hasUUID(OWNER_UUID_TAG);
    }

    private static boolean isFriendlyVex(Vex vex) {
        return vex.getPersistentData().hasUUID(OWNER_UUID_TAG);
    }

    private static UUID readOwner(Entity entity) {
        return entity == null || !entity.getPersistentData().hasUUID(OWNER_UUID_TAG)
            ? null
            : entity.getPersistentData().getUUID(OWNER_UUID_TAG);
    }

    /**
     * Moves the ravager to the centre of the block one step +X and +Z from the owner, within the
     * ravager's own level. Velocity is zeroed so it does not keep sliding with its old momentum.
     */
    private static void teleportToOwner(Ravager ravager, ServerPlayer owner) {
        BlockPos destination = owner.blockPosition().offset(1, 0, 1);
        ravager.teleportTo(destination.getX() + 0.5D, destination.getY(), destination.getZ() + 0.5D);
        ravager.setDeltaMovement(Vec3.ZERO);
        owner.serverLevel().sendParticles(ParticleTypes.POOF, ravager.getX(), ravager.getY(0.6D), ravager.getZ(), 12, 0.5D, 0.35D, 0.5D, 0.02D);
    }
}
