/*
 * Runs a one-time ritual that switches on a saved per-world mode. The player's held charm is
 * removed and shown as a floating item entity, which rises and hovers for thirty seconds of
 * particles and sounds. After that the mode flag is saved and sent to every client.
 * beginActivation places a sequence in a static per-dimension map, and the level tick handler
 * advances it, removing it once tick returns true. In the last six seconds the sequence fires
 * tagged wither skulls, which are tracked with lifetimes in a second map and cancelled on impact.
 * On login, each player gets one free charm unless the mode is already on.
 */
package com.dravevel.unknownhorrors;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

final class OblivionModeHandler {
    /**
     * Persistent-data key marking that a player already got their free charm; onPlayerClone
     * carries it to the new player entity so a respawn grants no second charm.
     */
    private static final String RECEIVED_CHARM_TAG = "unknownhorrors_received_charm";
    /**
     * Set on every burst skull; onProjectileImpact cancels and discards any skull with it, so
     * these skulls never hit anything.
     */
    private static final String HARMLESS_SKULL_TAG = "unknownhorrors_harmless_oblivion_skull";
    private static final DustParticleOptions OBLIVION_RED = new DustParticleOptions(new Vector3f(0.9F, 0.08F, 0.08F), 1.2F);
    /**
     * Keyed by dimension, so at most one sequence runs per dimension at a time. Held only in
     * memory and cleared when a server starts: a sequence under way is lost on server stop and the
     * charm is not returned.
     */
    private static final Map<ResourceKey<Level>, ActivationSequence> ACTIVE_SEQUENCES = new HashMap<>();
    /**
     * Per dimension, a skull UUID mapped to its remaining ticks; spawnHarmlessSkullBurst fills it
     * and tickHarmlessSkulls drains it.
     */
    private static final Map<ResourceKey<Level>, Map<UUID, Integer>> HARMLESS_SKULLS = new HashMap<>();

    /**
     * Returns false and leaves the item alone off-server, when the mode is on, or when this
     * dimension already has a sequence; otherwise empties the whole hand slot, spawns a display
     * copy and returns true.
     */
    static boolean beginActivation(ServerPlayer player, InteractionHand hand) {
        if (!(player.level() instanceof ServerLevel level)) {
            return false;
        }

        if (OblivionModeSavedData.isEnabled(level)) {
            player.sendSystemMessage(Component.literal("Oblivion Mode is already active in this world."));
            return false;
        }

        if (ACTIVE_SEQUENCES.containsKey(level.dimension())) {
            player.sendSystemMessage(Component.literal("The Charm of Oblivion is already unraveling this world."));
            return false;
        }

        player.setItemInHand(hand, ItemStack.EMPTY);
        player.containerMenu.broadcastChanges();

        ItemEntity charmEntity = new ItemEntity(level, player.getX(), player.getEyeY() - 0.35D, player.getZ(), new ItemStack(ModItems.CHARM_OF_OBLIVION.get()));
        charmEntity.setNoGravity(true);
        // A Short.MAX_VALUE pickup delay keeps anyone from picking up the display charm; the
        // sequence re-applies no-gravity and invulnerability every tick.
        charmEntity.setPickUpDelay(Short.MAX_VALUE);
        charmEntity.setInvulnerable(true);
        level.addFreshEntity(charmEntity);

        // Only the numeric entity id is kept, and it is looked up each tick; if the charm entity
        // is gone, the sequence still finishes without it.
        ACTIVE_SEQUENCES.put(level.dimension(), new ActivationSequence(player.getUUID(), charmEntity.getId(), charmEntity.position()));
        level.playSound(null, player.blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.PLAYERS, 0.8F, 0.75F);
        return true;
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // The maps are static, so a world loaded later in the same game must not inherit them.
        ACTIVE_SEQUENCES.clear();
        HARMLESS_SKULLS.clear();
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !(player.level() instanceof ServerLevel level)) {
            return;
        }

        // Sent on every login, before the gift check, so a client always learns the current mode.
        PacketDistributor.sendToPlayer(player, new OblivionNetworking.OblivionModeStatePayload(OblivionModeSavedData.isEnabled(level)));

        if (OblivionModeSavedData.isEnabled(level) || player.getPersistentData().getBoolean(RECEIVED_CHARM_TAG)) {
            return;
        }

        // The flag is set before the charm is given, so it counts as received even if the charm
        // has to be dropped.
        player.getPersistentData().putBoolean(RECEIVED_CHARM_TAG, true);
        ItemStack charm = new ItemStack(ModItems.CHARM_OF_OBLIVION.get());
        // add returns false when the charm does not fit, so it is dropped at the player's position
        // instead.
        if (!player.getInventory().add(charm)) {
            player.drop(charm, false);
        }
        player.containerMenu.broadcastChanges();
    }

    @SubscribeEvent
    public void onPlayerClone(PlayerEvent.Clone event) {
        // The new player entity starts with fresh persistent data, so without this copy a
        // respawned player would get another charm on next login.
        if (event.getOriginal().getPersistentData().getBoolean(RECEIVED_CHARM_TAG)) {
            event.getEntity().getPersistentData().putBoolean(RECEIVED_CHARM_TAG, true);
        }
    }

    @SubscribeEvent
    public void onProjectileImpact(ProjectileImpactEvent event) {
        if (!(event.getProjectile() instanceof WitherSkull skull)) {
            return;
        }

        // Untagged wither skulls, such as a real wither's, are not touched here.
        if (skull.getPersistentData().getBoolean(HARMLESS_SKULL_TAG)) {
            event.setCanceled(true);
            skull.discard();
        }
    }

    @SubscribeEvent
    public void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        // The sequence advances only in its own dimension's tick; tick returns true on its final
        // call, and the entry is removed then.
        ActivationSequence sequence = ACTIVE_SEQUENCES.get(level.dimension());
        if (sequence != null && sequence.tick(level)) {
            ACTIVE_SEQUENCES.remove(level.dimension());
        }

        // Runs even with no sequence, so skulls from a finished sequence still expire.
        tickHarmlessSkulls(level);
    }

    // Counts down each tracked skull's remaining lifetime and discards it once expired or gone.
    private static void tickHarmlessSkulls(ServerLevel level) {
        Map<UUID, Integer> trackedSkulls = HARMLESS_SKULLS.get(level.dimension());
        if (trackedSkulls == null || trackedSkulls.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<UUID, Integer>> iterator = trackedSkulls.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Integer> entry = iterator.next();
            Entity entity = level.getEntity(entry.getKey());
            // Decremented before the check, so an entry stored as 55 is discarded on its 55th
            // pass, and the first pass is the same level tick the skull was spawned in.
            int remaining = entry.getValue() - 1;
            if (!(entity instanceof WitherSkull skull) || !skull.isAlive() || remaining <= 0) {
                // getEntity returns null for an unloaded or removed skull; the entry is then just
                // dropped.
                if (entity != null) {
                    entity.discard();
                }
                iterator.remove();
                continue;
            }
            entry.setValue(remaining);
        }

        // Dropping the empty map makes the next tick return early on the null check.
        if (trackedSkulls.isEmpty()) {
            HARMLESS_SKULLS.remove(level.dimension());
        }
    }

    private static void spawnHarmlessSkullBurst(ServerLevel level, Vec3 origin, int count) {
        Map<UUID, Integer> trackedSkulls = HARMLESS_SKULLS.computeIfAbsent(level.dimension(), ignored -> new HashMap<>());
        for (int i = 0; i < count; i++) {
            double yaw = level.random.nextDouble() * Math.PI * 2.0D;
            // Pitch stays within ±0.35π (about ±63°), so skulls spread all around horizontally but
            // never straight up or down; yaw covers the full circle.
            double pitch = (level.random.nextDouble() - 0.5D) * Math.PI * 0.7D;
            double horizontal = Math.cos(pitch);
            Vec3 direction = new Vec3(Math.cos(yaw) * horizontal, Math.sin(pitch), Math.sin(yaw) * horizontal).normalize();

            WitherSkull skull = new WitherSkull(EntityType.WITHER_SKULL, level);
            skull.setPos(origin.x, origin.y, origin.z);
            // Speed ranges from 0.95 to 1.4 blocks per tick; no gravity keeps the flight straight.
            skull.setDeltaMovement(direction.scale(0.95D + level.random.nextDouble() * 0.45D));
            skull.setNoGravity(true);
            skull.getPersistentData().putBoolean(HARMLESS_SKULL_TAG, true);
            level.addFreshEntity(skull);
            trackedSkulls.put(skull.getUUID(), 55);
        }
    }

    private static final class ActivationSequence {
        /**
         * 600 ticks is thirty seconds at 20 ticks per second; the ascent takes 120 ticks, and
         * bursts begin at tick 480.
         */
        private static final int TOTAL_TICKS = 20 * 30;
        private static final int ASCENT_TICKS = 20 * 6;
        private static final int SKULL_BURST_START = TOTAL_TICKS - (20 * 6);
        private final UUID playerId;
        private final int charmEntityId;
        private final Vec3 origin;
        private int tickCount;

        private ActivationSequence(UUID playerId, int charmEntityId, Vec3 origin) {
            this.playerId = playerId;
            this.charmEntityId = charmEntityId;
            this.origin = origin;
        }

        boolean tick(ServerLevel level) {
            // Incremented first, so the first call sees 1 and the last sees 600.
            tickCount++;

            Vec3 anchor = currentAnchor();
            Entity entity = level.getEntity(charmEntityId);
            if (entity instanceof ItemEntity charm) {
                charm.setNoGravity(true);
                charm.setDeltaMovement(Vec3.ZERO);
                // Setting the position each tick pins the charm to the computed path and overrides
                // any motion applied to it.
                charm.setPos(anchor.x, anchor.y, anchor.z);
                charm.setInvulnerable(true);
            }

            level.sendParticles(OBLIVION_RED, anchor.x, anchor.y + 0.15D, anchor.z, 5, 0.15D, 0.35D, 0.15D, 0.01D);
            level.sendParticles(ParticleTypes.SMOKE, anchor.x, anchor.y + 0.2D, anchor.z, 2, 0.12D, 0.2D, 0.12D, 0.01D);
            if (tickCount % 10 == 0) {
                level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, anchor.x, anchor.y + 0.25D, anchor.z, 8, 0.25D, 0.3D, 0.25D, 0.02D);
            }

            // Bursts fall on ticks 480, 484, … 600: 31 bursts of 10 skulls, 310 in all. Those
            // multiples of 4 also take precedence over the ambient sound, so it plays only on
            // ticks 40 through 440.
            if (tickCount >= SKULL_BURST_START && tickCount % 4 == 0) {
                spawnHarmlessSkullBurst(level, anchor.add(0.0D, 0.35D, 0.0D), 10);
                level.playSound(null, BlockPos.containing(anchor), SoundEvents.WITHER_SHOOT, SoundSource.HOSTILE, 0.6F, 0.55F + level.random.nextFloat() * 0.15F);
            } else if (tickCount % 40 == 0) {
                level.playSound(null, BlockPos.containing(anchor), SoundEvents.WITHER_AMBIENT, SoundSource.HOSTILE, 0.45F, 0.65F);
            }

            // Every tick before 600 returns here with only visuals.
            if (tickCount < TOTAL_TICKS) {
                return false;
            }

            if (entity != null) {
                entity.discard();
            }

            OblivionModeSavedData data = OblivionModeSavedData.get(level);
            data.setEnabled(true);
            // Every online player gets the new state, in any dimension; the reveal goes only to
            // the activating player, and only if they are still online.
            PacketDistributor.sendToAllPlayers(new OblivionNetworking.OblivionModeStatePayload(true));

            ServerPlayer activatingPlayer = level.getServer().getPlayerList().getPlayer(playerId);
            if (activatingPlayer != null) {
                PacketDistributor.sendToPlayer(activatingPlayer, OblivionNetworking.OblivionRevealPayload.INSTANCE);
            }

            level.sendParticles(ParticleTypes.FLASH, anchor.x, anchor.y, anchor.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, anchor.x, anchor.y, anchor.z, 2, 0.2D, 0.2D, 0.2D, 0.0D);
            level.playSound(null, BlockPos.containing(anchor), SoundEvents.WITHER_DEATH, SoundSource.MASTER, 1.0F, 0.7F);
            return true;
        }

        private Vec3 currentAnchor() {
            // Progress climbs linearly to 1 over the ascent, e.g. tick 60 gives 0.5, or 5 of the
            // 10 blocks. After that, the charm bobs ±0.35 blocks around the top with a period of
            // about 52 ticks (2π / 0.12).
            double ascentProgress = Mth.clamp(tickCount / (double) ASCENT_TICKS, 0.0D, 1.0D);
            Vec3 top = origin.add(0.0D, 10.0D, 0.0D);
            Vec3 anchor = origin.lerp(top, ascentProgress);
            if (tickCount > ASCENT_TICKS) {
                double hover = Math.sin((tickCount - ASCENT_TICKS) * 0.12D) * 0.35D;
                anchor = top.add(0.0D, hover, 0.0D);
            }
            return anchor;
        }
    }
}
