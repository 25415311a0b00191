package com.dravevel.unknownhorrors;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSounds {
    /**
     * This register must be attached to the mod event bus, or the holder will never resolve.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(Registries.SOUND_EVENT, "unknownhorrors");

    public static final DeferredHolder<SoundEvent, SoundEvent> GODFORSAKEN_CONSTRUCT = SOUND_EVENTS.register(
        "godforsaken_construct",
        id -> SoundEvent.createVariableRangeEvent(id)
    );

    private ModSounds() {
    }
}
