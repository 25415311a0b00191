/*
 * Persists the world-mode state in one SavedData that lives in the overworld's data storage: an
 * enabled flag, a damned flag and the set of player UUIDs whose single life is used up. Every
 * lookup goes through get, so all dimensions share the same instance. Each setter that changes
 * state calls setDirty so the data is written out on the next save. save and load round-trip the
 * UUIDs as a list of strings.
 */
package com.dravevel.unknownhorrors;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * OblivionModeSavedData - Persists Unknown Horrors world-mode state on overworld storage.
 * It stores oblivion/damned flags and tracks players who already consumed their single life.
 */
final class OblivionModeSavedData extends SavedData {
	private static final String DATA_NAME = "unknownhorrors_oblivion_mode";
	private static final String ENABLED_TAG = "enabled";
	private static final String DAMNED_TAG = "damned";
	private static final String DEAD_PLAYERS_TAG = "dead_players";

	private boolean enabled;
	private boolean damned;
	private final Set<UUID> deadPlayers = new HashSet<>();

	static Factory<OblivionModeSavedData> factory() {
		return new Factory<>(OblivionModeSavedData::new, OblivionModeSavedData::load);
	}

	static OblivionModeSavedData get(ServerLevel level) {
		// Always resolves through the server's overworld, whatever level is passed in, so all
		// dimensions see one instance; computeIfAbsent loads the stored data or builds an empty
		// one through the factory.
		return level.getServer().overworld().getDataStorage().computeIfAbsent(factory(), DATA_NAME);
	}

	static boolean isEnabled(ServerLevel level) {
		return get(level).isEnabled();
	}

	static boolean isDamned(ServerLevel level) {
		return get(level).isDamned();
	}

	private static OblivionModeSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
		OblivionModeSavedData data = new OblivionModeSavedData();
		data.enabled = tag.getBoolean(ENABLED_TAG);
		data.damned = tag.getBoolean(DAMNED_TAG);

		// A missing key yields an empty list, so worlds saved before any death load with no dead
		// players.
		ListTag deadPlayersTag = tag.getList(DEAD_PLAYERS_TAG, Tag.TAG_STRING);
		for (Tag entry : deadPlayersTag) {
			if (entry instanceof StringTag stringTag) {
				try {
					data.deadPlayers.add(UUID.fromString(stringTag.getAsString()));
				} catch (IllegalArgumentException ignored) {
					// Skip malformed UUID entries in saved data.
				}
			}
		}

		return data;
	}

	boolean isEnabled() {
		return this.enabled;
	}

	void setEnabled(boolean enabled) {
		this.enabled = enabled;
		this.setDirty();
	}

	boolean isDamned() {
		return this.damned;
	}

	void setDamned(boolean damned) {
		this.damned = damned;
		// Turning damned on also forces enabled on, while turning it off leaves enabled untouched;
		// for example, enabled=false followed by setDamned(true) gives both flags true.
		if (damned) {
			this.enabled = true;
		}

		this.setDirty();
	}

	boolean hasConsumedLife(UUID playerId) {
		return this.deadPlayers.contains(playerId);
	}

	void markLifeConsumed(UUID playerId) {
		// Set.add returns false for a UUID already present, so a repeat death does not mark the
		// data dirty again.
		if (this.deadPlayers.add(playerId)) {
			this.setDirty();
		}
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		tag.putBoolean(ENABLED_TAG, this.enabled);
		tag.putBoolean(DAMNED_TAG, this.damned);

		ListTag deadPlayersTag = new ListTag();
		// HashSet order is unspecified, so the list order can change between saves; load does not
		// depend on it.
		for (UUID playerId : this.deadPlayers) {
			deadPlayersTag.add(StringTag.valueOf(playerId.toString()));
		}

		tag.put(DEAD_PLAYERS_TAG, deadPlayersTag);
		return tag;
	}
}
