/*
 * Keeps one WardenEncounterState per Warden UUID on the server and forwards join, incoming-damage
 * and post-tick events to it. Each handler ignores non-Warden entities and non-server levels. It
 * drops the state of Wardens tagged as wardenlings, or of worlds where Oblivion Mode is off.
 * Otherwise it creates the state lazily with computeIfAbsent, so whichever event arrives first
 * sets it up.
 */
package com.dravevel.unknownhorrors;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.monster.warden.Warden;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public final class WardenOverhaulHandler {
    /**
     * A concurrent map keyed by UUID, so a Warden's state carries over between its events; only
     * the three handlers below remove entries.
     */
    private final Map<UUID, WardenEncounterState> activeStates = new ConcurrentHashMap<>();

    @SubscribeEvent
    public void onWardenJoin(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof Warden warden) || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (warden.getPersistentData().getBoolean("unknownhorrors_wardenling") || !OblivionModeSavedData.isEnabled(level)) {
            this.activeStates.remove(warden.getUUID());
            return;
        }
        WardenEncounterState state = this.activeStates.computeIfAbsent(warden.getUUID(), ignored -> new WardenEncounterState());
        // loadedFromDisk tells the state whether this Warden was restored from saved data rather
        // than newly added to the level.
        state.onJoin(warden, event.loadedFromDisk());
    }

    @SubscribeEvent
    public void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Warden warden) || !(warden.level() instanceof ServerLevel level)) {
            return;
        }
        if (warden.getPersistentData().getBoolean("unknownhorrors_wardenling") || !OblivionModeSavedData.isEnabled(level)) {
            this.activeStates.remove(warden.getUUID());
            return;
        }
        WardenEncounterState state = this.activeStates.computeIfAbsent(warden.getUUID(), ignored -> new WardenEncounterState());
        state.beforeIncomingDamage(warden, event);
    }

    @SubscribeEvent
    public void onWardenTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Warden warden) || !(warden.level() instanceof ServerLevel level)) {
            return;
        }
        // Removal together with cleanup happens only on this path; the join and damage handlers
        // drop an ineligible Warden's state without calling cleanup.
        if (!warden.isAlive() || warden.isRemoved() || warden.getPersistentData().getBoolean("unknownhorrors_wardenling") || !OblivionModeSavedData.isEnabled(level)) {
            WardenEncounterState state = this.activeStates.remove(warden.getUUID());
            if (state != null) {
                state.cleanup(level, warden);
            }
            return;
        }
        WardenEncounterState state = this.activeStates.computeIfAbsent(warden.getUUID(), ignored -> new WardenEncounterState());
        state.tick(level, warden);
    }
}
