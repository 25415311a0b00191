/*
 * Keeps the saved record of piglin colonies for the server, as one ColonyState per colony UUID in
 * a map that is written to and read from NBT through Minecraft's SavedData mechanism. Callers get
 * the shared instance with get, which always goes through the overworld's data storage. They then
 * look up, create or prune colonies, and creation and pruning mark the data dirty so the next
 * world save writes it. Saving turns each colony into a compound inside a single list, and loading
 * rebuilds the map from that list, keyed by the id stored in each entry.
 */
package com.dravevel.unknownhorrors;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

final class PiglinCivilizationSavedData extends SavedData {
    private static final String DATA_NAME = "unknownhorrors_piglin_civilizations";
    private static final String COLONIES_TAG = "colonies";

    /**
     * Keyed by ColonyState.id, and every insert path uses the state's own id as the key, so the
     * key and the id always agree.
     */
    private final Map<UUID, ColonyState> colonies = new HashMap<>();

    /**
     * The factory supplies the constructor for a world with no stored data and load for a world
     * that has it; computeIfAbsent in get needs both.
     */
    static SavedData.Factory<PiglinCivilizationSavedData> factory() {
        return new SavedData.Factory<>(PiglinCivilizationSavedData::new, PiglinCivilizationSavedData::load);
    }

    /**
     * Whatever level is passed, the lookup goes to the overworld's storage, so every dimension
     * shares one instance and one file named by DATA_NAME; a Nether level gets the same map as the
     * overworld.
     */
    static PiglinCivilizationSavedData get(ServerLevel level) {
        return level.getServer().overworld().getDataStorage().computeIfAbsent(factory(), DATA_NAME);
    }

    private static PiglinCivilizationSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        PiglinCivilizationSavedData data = new PiglinCivilizationSavedData();
        // Only compound entries are read; entries of any other type are skipped, and a missing key
        // yields an empty list.
        ListTag list = tag.getList(COLONIES_TAG, Tag.TAG_COMPOUND);
        for (Tag entry : list) {
            if (entry instanceof CompoundTag compound) {
                ColonyState state = ColonyState.load(compound);
                // If two entries carry the same id, the later one replaces the earlier in the map.
                // Loading does not mark the data dirty.
                data.colonies.put(state.id, state);
            }
        }
        return data;
    }

    ColonyState getColony(UUID id) {
        return this.colonies.get(id);
    }

    /**
     * Always makes a new colony with a random UUID, even if another colony already has the same
     * anchor, and marks the data dirty so it is written on the next save.
     */
    ColonyState createColony(BlockPos anchor) {
        ColonyState state = new ColonyState(UUID.randomUUID(), anchor);
        this.colonies.put(state.id, state);
        setDirty();
        return state;
    }

    /**
     * When the id is known, returns the stored colony unchanged, ignores the anchor argument and
     * leaves the dirty flag alone; only a miss builds a new colony at anchor and marks dirty.
     */
    ColonyState getOrCreate(UUID id, BlockPos anchor) {
        ColonyState existing = this.colonies.get(id);
        if (existing != null) {
            return existing;
        }

        ColonyState state = new ColonyState(id, anchor);
        this.colonies.put(id, state);
        setDirty();
        return state;
    }

    /**
     * Returns the map's live values view, so it reflects later additions and removals. Changes
     * made to a returned ColonyState's fields are not tracked here, and nothing in this class
     * marks the data dirty for them.
     */
    Collection<ColonyState> colonies() {
        return this.colonies.values();
    }

    void pruneEmpty() {
        // Removal goes through the iterator because removing from the map directly while iterating
        // its values would throw ConcurrentModificationException.
        Iterator<ColonyState> iterator = this.colonies.values().iterator();
        while (iterator.hasNext()) {
            ColonyState state = iterator.next();
            // A colony is dropped only when both counts are zero or below; for example, population
            // 0 with expeditionCount 1 is kept.
            if (state.population <= 0 && state.expeditionCount <= 0) {
                iterator.remove();
                setDirty();
            }
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Entries are written in HashMap iteration order, so list order carries no meaning; load
        // keys them by id again.
        ListTag list = new ListTag();
        for (ColonyState state : this.colonies.values()) {
            list.add(state.save());
        }
        tag.put(COLONIES_TAG, list);
        return tag;
    }

    /**
     * Mutable record of one colony whose package-visible fields other code reads and writes
     * directly. save and load handle the same set of keys, so a new field needs a matching entry
     * in both, or it resets to its default after a reload.
     */
    static final class ColonyState {
        private static final String ID_TAG = "id";
        private static final String NETHER_ANCHOR_TAG = "nether_anchor";
        private static final String OVERWORLD_OUTPOST_TAG = "overworld_outpost";
        private static final String TARGET_PLAYER_TAG = "target_player";
        private static final String CITY_LEVEL_TAG = "city_level";
        private static final String BUILD_INDEX_TAG = "build_index";
        private static final String RAID_COOLDOWN_TAG = "raid_cooldown";
        private static final String PORTAL_BUILT_TAG = "portal_built";
        private static final String PORTAL_LIT_TAG = "portal_lit";
        private static final String OUTPOST_BUILT_TAG = "outpost_built";
        private static final String POPULATION_TAG = "population";
        private static final String EXPEDITION_COUNT_TAG = "expedition_count";
        private static final String STEMS_TAG = "stems";
        private static final String PLANKS_TAG = "planks";
        private static final String STICKS_TAG = "sticks";
        private static final String BLACKSTONE_TAG = "blackstone";
        private static final String GOLD_TAG = "gold";
        private static final String DIAMONDS_TAG = "diamonds";
        private static final String DEBRIS_TAG = "debris";
        private static final String SCRAPS_TAG = "scraps";
        private static final String OBSIDIAN_TAG = "obsidian";
        private static final String FIRE_CHARGES_TAG = "fire_charges";
        private static final String LAST_REPORT_TIME_TAG = "last_report_time";
        private static final String LAST_CITY_TICK_TAG = "last_city_tick";

        /**
         * The only final field, because the map key is taken from it and must not change once the
         * state is stored.
         */
        final UUID id;
        BlockPos netherAnchor;
        BlockPos overworldOutpost;
        /**
         * Null means no target. It is saved only when set and read only when present, so a null
         * value survives a save and load.
         */
        UUID targetPlayerId;
        int cityLevel;
        long buildIndex;
        long raidCooldown;
        boolean portalBuilt;
        boolean portalLit;
        boolean outpostBuilt;
        int population;
        int expeditionCount;
        int stems;
        int planks;
        int sticks;
        int blackstone;
        int gold;
        int diamonds;
        int debris;
        int scraps;
        int obsidian;
        int fireCharges;
        long lastReportTime;
        long lastCityTick;

        /**
         * immutable() gives a fixed copy of a mutable BlockPos, so later changes to the caller's
         * position cannot move the anchor. The outpost starts at BlockPos.ZERO, the same value
         * loadPos yields for a missing key.
         */
        private ColonyState(UUID id, BlockPos netherAnchor) {
            this.id = id;
            this.netherAnchor = netherAnchor.immutable();
            this.overworldOutpost = BlockPos.ZERO;
        }

        private static ColonyState load(CompoundTag tag) {
            // Any numeric or boolean key missing from the tag loads as 0 or false through the
            // getters' defaults, so such a tag still loads.
            ColonyState state = new ColonyState(tag.getUUID(ID_TAG), loadPos(tag, NETHER_ANCHOR_TAG));
            state.overworldOutpost = loadPos(tag, OVERWORLD_OUTPOST_TAG);
            if (tag.hasUUID(TARGET_PLAYER_TAG)) {
                state.targetPlayerId = tag.getUUID(TARGET_PLAYER_TAG);
            }
            state.cityLevel = tag.getInt(CITY_LEVEL_TAG);
            state.buildIndex = tag.getLong(BUILD_INDEX_TAG);
            state.raidCooldown = tag.getLong(RAID_COOLDOWN_TAG);
            state.portalBuilt = tag.getBoolean(PORTAL_BUILT_TAG);
            state.portalLit = tag.getBoolean(PORTAL_LIT_TAG);
            state.outpostBuilt = tag.getBoolean(OUTPOST_BUILT_TAG);
            state.population = tag.getInt(POPULATION_TAG);
            state.expeditionCount = tag.getInt(EXPEDITION_COUNT_TAG);
            state.stems = tag.getInt(STEMS_TAG);
            state.planks = tag.getInt(PLANKS_TAG);
            state.sticks = tag.getInt(STICKS_TAG);
            state.blackstone = tag.getInt(BLACKSTONE_TAG);
            state.gold = tag.getInt(GOLD_TAG);
            state.diamonds = tag.getInt(DIAMONDS_TAG);
            state.debris = tag.getInt(DEBRIS_TAG);
            state.scraps = tag.getInt(SCRAPS_TAG);
            state.obsidian = tag.getInt(OBSIDIAN_TAG);
            state.fireCharges = tag.getInt(FIRE_CHARGES_TAG);
            state.lastReportTime = tag.getLong(LAST_REPORT_TIME_TAG);
            state.lastCityTick = tag.getLong(LAST_CITY_TICK_TAG);
            return state;
        }

        private CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putUUID(ID_TAG, this.id);
            savePos(tag, NETHER_ANCHOR_TAG, this.netherAnchor);
            savePos(tag, OVERWORLD_OUTPOST_TAG, this.overworldOutpost);
            if (this.targetPlayerId != null) {
                tag.putUUID(TARGET_PLAYER_TAG, this.targetPlayerId);
            }
            tag.putInt(CITY_LEVEL_TAG, this.cityLevel);
            tag.putLong(BUILD_INDEX_TAG, this.buildIndex);
            tag.putLong(RAID_COOLDOWN_TAG, this.raidCooldown);
            tag.putBoolean(PORTAL_BUILT_TAG, this.portalBuilt);
            tag.putBoolean(PORTAL_LIT_TAG, this.portalLit);
            tag.putBoolean(OUTPOST_BUILT_TAG, this.outpostBuilt);
            tag.putInt(POPULATION_TAG, this.population);
            tag.putInt(EXPEDITION_COUNT_TAG, this.expeditionCount);
            tag.putInt(STEMS_TAG, this.stems);
            tag.putInt(PLANKS_TAG, this.planks);
            tag.putInt(STICKS_TAG, this.sticks);
            tag.putInt(BLACKSTONE_TAG, this.blackstone);
            tag.putInt(GOLD_TAG, this.gold);
            tag.putInt(DIAMONDS_TAG, this.diamonds);
            tag.putInt(DEBRIS_TAG, this.debris);
            tag.putInt(SCRAPS_TAG, this.scraps);
            tag.putInt(OBSIDIAN_TAG, this.obsidian);
            tag.putInt(FIRE_CHARGES_TAG, this.fireCharges);
            tag.putLong(LAST_REPORT_TIME_TAG, this.lastReportTime);
            tag.putLong(LAST_CITY_TICK_TAG, this.lastCityTick);
            return tag;
        }

        /**
         * Stores a position as a nested compound of x, y and z ints.
         */
        private static void savePos(CompoundTag root, String key, BlockPos pos) {
            CompoundTag posTag = new CompoundTag();
            posTag.putInt("x", pos.getX());
            posTag.putInt("y", pos.getY());
            posTag.putInt("z", pos.getZ());
            root.put(key, posTag);
        }

        /**
         * getCompound returns an empty compound for a missing key and getInt returns 0 for a
         * missing entry, so an absent position loads as (0, 0, 0).
         */
        private static BlockPos loadPos(CompoundTag root, String key) {
            CompoundTag posTag = root.getCompound(key);
            return new BlockPos(posTag.getInt("x"), posTag.getInt("y"), posTag.getInt("z"));
        }
    }
}
