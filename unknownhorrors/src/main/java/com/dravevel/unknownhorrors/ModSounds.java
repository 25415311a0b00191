/*
 * Registers the mod's sound events under the unknownhorrors namespace through a NeoForge deferred
 * register. Each holder resolves only once the register has been attached to the mod event bus and
 * the sound event registry has been built.
 */
package com.dravevel.unknownhorrors;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSounds {
    private ModSounds() {}

    /**
     * Each register call below receives the full id, unknownhorrors:<name>, and hands it straight
     * to the event factory.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
        DeferredRegister.create(Registries.SOUND_EVENT, "unknownhorrors");

    /**
     * Variable-range events set no fixed hearing distance; the audible range follows the volume
     * the sound is played at. All seven entries use this factory.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> GODFORSAKEN_CONSTRUCT =
        SOUND_EVENTS.register("godforsaken_construct",
            id -> SoundEvent.createVariableRangeEvent(id));

    public static final DeferredHolder<SoundEvent, SoundEvent> GODFORSAKEN_CONSTRUCT_PHASE_ONE =
        SOUND_EVENTS.register("godforsaken_construct_phase_one",
            id -> SoundEvent.createVariableRangeEvent(id));

    public static final DeferredHolder<SoundEvent, SoundEvent> GODFORSAKEN_CONSTRUCT_PHASE_TWO =
        SOUND_EVENTS.register("godforsaken_construct_phase_two",
            id -> SoundEvent.createVariableRangeEvent(id));

    public static final DeferredHolder<SoundEvent, SoundEvent> WARDEN_THEME_PHASE_ONE =
        SOUND_EVENTS.register("warden_theme_phase_one",
            id -> SoundEvent.createVariableRangeEvent(id));

    public static final DeferredHolder<SoundEvent, SoundEvent> WARDEN_THEME_PHASE_TWO =
        SOUND_EVENTS.register("warden_theme_phase_two",
            id -> SoundEvent.createVariableRangeEvent(id));

    public static final DeferredHolder<SoundEvent, SoundEvent> AIM_FOR_THE_SKIES =
        SOUND_EVENTS.register("aim_for_the_skies",
            id -> SoundEvent.createVariableRangeEvent(id));

    public static final DeferredHolder<SoundEvent, SoundEvent> ILLUSIONER_THEME =
        SOUND_EVENTS.register("illusioner_theme",
            id -> SoundEvent.createVariableRangeEvent(id));

}
