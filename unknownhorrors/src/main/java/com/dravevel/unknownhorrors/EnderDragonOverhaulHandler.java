/*
 * Keeps one DragonEncounterState per ender dragon, keyed by UUID in a concurrent map, and feeds it
 * the dragon's join, incoming-damage and post-tick events on the server side. Each handler creates
 * the state on demand while Oblivion Mode is enabled for that level and drops it when the mode is
 * off. Only the tick handler calls cleanup when it drops a state, which it also does once the
 * dragon is dead or removed.
 */
package com.dravevel.unknownhorrors;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public final class EnderDragonOverhaulHandler {
    private final Map<UUID, DragonEncounterState> activeStates = new ConcurrentHashMap<>();

    @SubscribeEvent
    public void onDragonJoin(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof EnderDragon dragon) || !(event.getLevel() instanceof ServerLevel serverLevel)) {
            return;
        }
        if (!OblivionModeSavedData.isEnabled(serverLevel)) {
            activeStates.remove(dragon.getUUID());
            return;
        }
        DragonEncounterState state = activeStates.computeIfAbsent(dragon.getUUID(), ignored -> new DragonEncounterState());
        // A new state may belong to a dragon loaded from disk; the flag lets onJoin tell that
        // apart from a fresh spawn.
        state.onJoin(dragon, event.loadedFromDisk());
    }

    @SubscribeEvent
    public void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof EnderDragon dragon) || !(dragon.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        if (!OblivionModeSavedData.isEnabled(serverLevel)) {
            activeStates.remove(dragon.getUUID());
            return;
        }
        // Created here too, so damage arriving before any join event for this dragon still has a
        // state.
        DragonEncounterState state = activeStates.computeIfAbsent(dragon.getUUID(), ignored -> new DragonEncounterState());
        state.beforeIncomingDamage(dragon, event);
    }

    @SubscribeEvent
    public void onDragonTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof EnderDragon dragon) || !(dragon.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        if (!dragon.isAlive() || dragon.isRemoved() || !OblivionModeSavedData.isEnabled(serverLevel)) {
            DragonEncounterState state = activeStates.remove(dragon.getUUID());
            if (state != null) {
                state.cleanup(serverLevel, dragon);
            }
            return;
        }
        DragonEncounterState state = activeStates.computeIfAbsent(dragon.getUUID(), ignored -> new DragonEncounterState());
        state.tick(serverLevel, dragon);
    }
}
