/*
 * Keeps one encounter state per Wither boss, keyed by UUID, and drives it from three server-side
 * events: joining a level, incoming damage and post-tick. Each handler ignores other entities and
 * non-server levels, and drops the stored state whenever OblivionModeSavedData reports the mode
 * off. State is created lazily by whichever event comes first, so damage or tick may reach a fresh
 * state whose onJoin never ran.
 */
package com.dravevel.unknownhorrors;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public final class WitherOverhaulHandler {

    /**
     * Entries leave this private map only through the removals in the three handlers below.
     */
    private final Map<UUID, WitherEncounterState> activeStates = new ConcurrentHashMap<>();

    @SubscribeEvent
    public void onWitherJoin(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof WitherBoss wither) || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (!OblivionModeSavedData.isEnabled(level)) {
            this.activeStates.remove(wither.getUUID());
            return;
        }
        // Faction setup runs on every enabled join, including reloads, before the state is looked
        // up.
        WitherFactionUtil.ensureWitherFaction(level, wither);
        WitherEncounterState state = this.activeStates.computeIfAbsent(wither.getUUID(), ignored -> new WitherEncounterState());
        // Passes whether the entity came from saved chunk data rather than a new spawn.
        state.onJoin(wither, event.loadedFromDisk());
    }

    @SubscribeEvent
    public void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof WitherBoss wither) || !(wither.level() instanceof ServerLevel)) {
            return;
        }
        if (!OblivionModeSavedData.isEnabled((ServerLevel) wither.level())) {
            this.activeStates.remove(wither.getUUID());
            return;
        }
        WitherEncounterState state = this.activeStates.computeIfAbsent(wither.getUUID(), ignored -> new WitherEncounterState());
        state.beforeIncomingDamage(wither, event);
    }

    @SubscribeEvent
    public void onWitherTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof WitherBoss wither) || !(wither.level() instanceof ServerLevel level)) {
            return;
        }
        // Death or removal is caught here on tick, which is what prunes states for finished
        // fights.
        if (!wither.isAlive() || wither.isRemoved() || !OblivionModeSavedData.isEnabled(level)) {
            this.activeStates.remove(wither.getUUID());
            return;
        }
        WitherEncounterState state = this.activeStates.computeIfAbsent(wither.getUUID(), ignored -> new WitherEncounterState());
        state.tick(level, wither);
    }
}
