package com.dravevel.unknownhorrors;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * One server-wide boolean for whether Oblivion Mode is on. Only ever set to true here.
 */
final class OblivionModeSavedData extends SavedData {
    private static final String DATA_NAME = "unknownhorrors_oblivion_mode";
    private static final String ENABLED_TAG = "enabled";

    private boolean enabled;

    static SavedData.Factory<OblivionModeSavedData> factory() {
        return new SavedData.Factory<>(OblivionModeSavedData::new, OblivionModeSavedData::load);
    }

    static OblivionModeSavedData get(ServerLevel level) {
        // Always read from the overworld's storage, so every dimension shares one flag.
        return level.getServer().overworld().getDataStorage().computeIfAbsent(factory(), DATA_NAME);
    }

    static boolean isEnabled(ServerLevel level) {
        return get(level).isEnabled();
    }

    private static OblivionModeSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        OblivionModeSavedData data = new OblivionModeSavedData();
        // A missing tag reads as false, so old or empty saves start with the mode off.
        data.enabled = tag.getBoolean(ENABLED_TAG);
        return data;
    }

    boolean isEnabled() {
        return enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putBoolean(ENABLED_TAG, enabled);
        return tag;
    }
}
