/*
 * Keeps one adornment rig for each living Wither or Ender Dragon on the server side, creating it
 * on the boss's first post-tick and ticking it on every later tick. Rigs are keyed by the boss's
 * UUID in a concurrent map, and a rig is discarded when a tick sees its boss dead or removed, or
 * sees oblivion mode switched off.
 */
package com.dravevel.unknownhorrors;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public final class BossAdornmentHandler {
    /**
     * Each entry lives from the first tick that builds a rig until cleanup removes it.
     */
    private final Map<UUID, BossAdornmentRig> activeRigs = new ConcurrentHashMap<>();

    @SubscribeEvent
    public void onEntityTick(EntityTickEvent.Post event) {
        Entity entity = event.getEntity();
        if (!(entity.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Runs for every entity while the mode is off, so live boss rigs are torn down too; for
        // non-bosses the UUID lookup simply finds nothing.
        if (!OblivionModeSavedData.isEnabled(serverLevel)) {
            cleanup(entity, serverLevel);
            return;
        }

        if (entity instanceof WitherBoss wither) {
            if (!wither.isAlive() || wither.isRemoved()) {
                cleanup(wither, serverLevel);
                return;
            }

            // The factory runs only when no rig exists for this UUID, so later ticks reuse the
            // same rig.
            activeRigs.computeIfAbsent(wither.getUUID(), ignored -> BossAdornmentRig.createWither(serverLevel, wither))
                    .tick(serverLevel, wither);
            return;
        }

        if (entity instanceof EnderDragon dragon) {
            if (!dragon.isAlive() || dragon.isRemoved()) {
                cleanup(dragon, serverLevel);
                return;
            }

            activeRigs.computeIfAbsent(dragon.getUUID(), ignored -> BossAdornmentRig.createDragon(serverLevel, dragon))
                    .tick(serverLevel, dragon);
        }
    }

    /**
     * Removing before discarding means a second call for the same UUID finds nothing.
     */
    private void cleanup(Entity entity, ServerLevel serverLevel) {
        BossAdornmentRig rig = activeRigs.remove(entity.getUUID());
        if (rig != null) {
            rig.discard(serverLevel);
        }
    }
}
