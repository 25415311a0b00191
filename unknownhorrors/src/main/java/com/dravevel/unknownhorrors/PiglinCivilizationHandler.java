/*
 * Runs a colony simulation for piglins and piglin brutes in two ways: tickPiglin handles one mob
 * at a time, and the level post-tick event groups managed piglins near players into colonies by a
 * UUID stored in each mob's persistent data. In the Nether, each colony goes through a fixed
 * pipeline each tick: roles, scouting, mining, looting, scavenging, crafting, city growth, portal
 * building and raid launch. These steps change the counters on the shared colony state and write
 * task positions into the mobs' data. tickPiglin then walks each mob to its task, breaking or
 * bridging blocks on the way. In the Overworld, expedition copies made by launchOverworldRaid keep
 * up an outpost and chase a player. State lives in two places: colony counters in
 * PiglinCivilizationSavedData, and per-mob tags for role, rank, task, break progress and the last
 * discussion time.
 */
package com.dravevel.unknownhorrors;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

final class PiglinCivilizationHandler {
    /**
     * Persistent-data keys stored on each piglin. COLONY_ID_TAG ties a mob to a colony record, and
     * every later lookup of its colony goes through it.
     */
    private static final String COLONY_ID_TAG = "unknownhorrors_piglin_colony_id";
    private static final String ROLE_TAG = "unknownhorrors_piglin_role";
    private static final String RANK_TAG = "unknownhorrors_piglin_rank";
    /**
     * Task coordinates written by assignTask and read by tickTaskMovement. The presence of the X
     * key alone decides whether the mob has a task.
     */
    private static final String TASK_X_TAG = "unknownhorrors_piglin_task_x";
    private static final String TASK_Y_TAG = "unknownhorrors_piglin_task_y";
    private static final String TASK_Z_TAG = "unknownhorrors_piglin_task_z";
    private static final String TASK_KIND_TAG = "unknownhorrors_piglin_task_kind";
    /**
     * Marks the Overworld copies made by launchOverworldRaid. collectColonies and tickPiglin use
     * it to keep expedition and home members apart.
     */
    private static final String EXPEDITION_TAG = "unknownhorrors_piglin_expedition";
    private static final String DISCUSSION_TIME_TAG = "unknownhorrors_piglin_discussion_time";
    /**
     * Block that the mob is cracking during traversal, plus its accumulated progress from 0 to 1.
     * readBreakPos treats the X key as the flag for work in progress.
     */
    private static final String BREAK_POS_X_TAG = "unknownhorrors_piglin_break_x";
    private static final String BREAK_POS_Y_TAG = "unknownhorrors_piglin_break_y";
    private static final String BREAK_POS_Z_TAG = "unknownhorrors_piglin_break_z";
    private static final String BREAK_PROGRESS_TAG = "unknownhorrors_piglin_break_progress";
    /**
     * Role strings stored under ROLE_TAG. They are compile-time constants because speedForRole
     * uses them as switch labels.
     */
    private static final String ROLE_LEADER = "leader";
    private static final String ROLE_SCOUT = "scout";
    private static final String ROLE_SMITH = "smith";
    private static final String ROLE_BUILDER = "builder";
    private static final String ROLE_MINER = "miner";
    private static final String ROLE_RAIDER = "raider";
    private static final String ROLE_GUARD = "guard";

    /**
     * Cached reflective handle for the zombification setter. triedImmuneLookup makes the lookup
     * happen at most once per run. The handle is reset to null after a failed lookup or call, so
     * later calls skip the attempt.
     */
    private static Method setImmuneToZombificationMethod;
    private static boolean triedImmuneLookup;

    /**
     * Per-mob tick. Anything that isn't a Piglin or PiglinBrute is ignored. Each managed mob is
     * kept from despawning and given a colony before any role or task logic reads its data.
     */
    static void tickPiglin(ServerLevel level, Mob piglin) {
        if (!PiglinCivilizationHandler.isManagedPiglin(piglin)) {
            return;
        }
        piglin.setPersistenceRequired();
        PiglinCivilizationSavedData data = PiglinCivilizationSavedData.get(level);
        // This must run before the expedition check so that even an untagged mob gets a colony to
        // act for.
        PiglinCivilizationSavedData.ColonyState colony = PiglinCivilizationHandler.ensureMembership(level, data, piglin);
        // Expedition copies in the Overworld skip all Nether behaviour, including task walking and
        // talking. Expedition mobs in other dimensions fall through to the normal path.
        if (piglin.getPersistentData().getBoolean(EXPEDITION_TAG) && level.dimension() == Level.OVERWORLD) {
            PiglinCivilizationHandler.tryKeepPiglinFromZombifying(piglin);
            PiglinCivilizationHandler.tickOverworldRaider(level, piglin, colony);
            return;
        }

        // The progression handler runs only for colonies of fewer than three members, in the
        // Nether, while the portal frame is not yet complete. portalBuilt is set by buildPortal
        // once all 14 frame blocks are obsidian.
        if (colony.population < 3 && level.dimension() == Level.NETHER && !colony.portalBuilt) {
            PiglinProgressionHandler.tick(level, piglin);
        }
        PiglinCivilizationHandler.tickTaskMovement(level, piglin, colony);
        PiglinCivilizationHandler.maybeTalk(level, piglin, colony);
    }

    /**
     * Colony-level tick that runs once per level after the world tick. It does nothing on client
     * levels or when the Oblivion mode flag is off. Only the Nether and Overworld get colony work,
     * but pruneEmpty still runs for any other server level.
     */
    @SubscribeEvent
    public void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !OblivionModeSavedData.isEnabled(level)) {
            return;
        }
        PiglinCivilizationSavedData data = PiglinCivilizationSavedData.get(level);
        if (level.dimension() == Level.NETHER) {
            PiglinCivilizationHandler.tickNetherColonies(level, data);
        } else if (level.dimension() == Level.OVERWORLD) {
            PiglinCivilizationHandler.tickOverworldColonies(level, data);
        }
        // Runs after collectColonies has reset the counters of colonies with no members in range,
        // so it sees this tick's counts.
        data.pruneEmpty();
    }

    /**
     * Runs each colony found near players through the Nether pipeline. Order matters: assignRoles
     * must come first because every later step finds its actors by role. buildPortal comes before
     * launchOverworldRaid, so a portal lit this tick can send a raid in the same tick if the
     * cooldown has passed.
     */
    private static void tickNetherColonies(ServerLevel level, PiglinCivilizationSavedData data) {
        Map<UUID, List<Mob>> colonies = PiglinCivilizationHandler.collectColonies(level, data, false);
        for (Map.Entry<UUID, List<Mob>> entry : colonies.entrySet()) {
            PiglinCivilizationSavedData.ColonyState colony = data.getColony(entry.getKey());
            // Groups whose id has no colony record are skipped without any of the steps below.
            if (colony == null) {
                continue;
            }
            List<Mob> members = entry.getValue();
            // Population counts only members inside the 128-block boxes around players. A colony
            // whose members are all far from players keeps the 0 that collectColonies set.
            colony.population = members.size();
            PiglinCivilizationHandler.assignRoles(colony, members);
            PiglinCivilizationHandler.runScoutReport(level, colony, members);
            PiglinCivilizationHandler.runResourceParties(level, colony, members);
            PiglinCivilizationHandler.runContainerLooting(level, colony, members);
            PiglinCivilizationHandler.runItemScavenging(level, colony, members);
            PiglinCivilizationHandler.runColonyCrafting(level, colony, members);
            PiglinCivilizationHandler.growCity(level, colony, members);
            PiglinCivilizationHandler.buildPortal(level, colony, members);
            PiglinCivilizationHandler.launchOverworldRaid(level, colony, members);
            data.setDirty();
        }
    }

    /**
     * Overworld counterpart for expedition copies. It counts them, scavenges and keeps up the
     * outpost, then refreshes the stored target before steering each raider. So
     * tickOverworldRaider reads a target that is already current in this tick.
     */
    private static void tickOverworldColonies(ServerLevel level, PiglinCivilizationSavedData data) {
        Map<UUID, List<Mob>> colonies = PiglinCivilizationHandler.collectColonies(level, data, true);
        for (Map.Entry<UUID, List<Mob>> entry : colonies.entrySet()) {
            PiglinCivilizationSavedData.ColonyState colony = data.getColony(entry.getKey());
            if (colony == null) {
                continue;
            }
            List<Mob> members = entry.getValue();
            colony.expeditionCount = members.size();
            PiglinCivilizationHandler.runItemScavenging(level, colony, members);
            PiglinCivilizationHandler.buildOverworldOutpost(level, colony);
            Player target = PiglinCivilizationHandler.resolveRaidTarget(level, colony);
            // A null result leaves the previous targetPlayerId untouched, so a target who logs out
            // or dies can be picked up again later.
            if (target != null) {
                colony.targetPlayerId = target.getUUID();
            }
            for (Mob member : members) {
                PiglinCivilizationHandler.tryKeepPiglinFromZombifying(member);
                PiglinCivilizationHandler.tickOverworldRaider(level, member, colony);
            }
            data.setDirty();
        }
    }

    /**
     * Groups managed piglins near any player by colony id. Each mob is found inside a box grown by
     * 128 blocks around every player's bounding box. expeditionOnly picks either the expedition
     * copies or the home members, never both.
     */
    private static Map<UUID, List<Mob>> collectColonies(
        ServerLevel level,
        PiglinCivilizationSavedData data,
        boolean expeditionOnly
    ) {
        Map<UUID, List<Mob>> grouped = new HashMap<>();
        Set<UUID> seen = new HashSet<>();
        for (Player player : level.players()) {
            for (Mob mob : level.getEntitiesOfClass(
                Mob.class,
                player.getBoundingBox().inflate(128.0),
                PiglinCivilizationHandler::isManagedPiglin
            )) {
                // Two players 50 blocks apart both see the same piglin. The seen set makes the
                // second sighting return false, so the mob is added to its group once.
                if (!seen.add(mob.getUUID())) {
                    continue;
                }
                // With expeditionOnly true only tagged mobs pass, and with false only untagged
                // ones.
                if (expeditionOnly != mob.getPersistentData().getBoolean(EXPEDITION_TAG)) {
                    continue;
                }
                // This can also place a newly met piglin into a colony as a side effect of
                // grouping.
                PiglinCivilizationSavedData.ColonyState colony = PiglinCivilizationHandler.ensureMembership(level, data, mob);
                grouped.computeIfAbsent(colony.id, ignored -> new ArrayList<>()).add(mob);
            }
        }
        // Colonies with no member in range have the counter for this pass zeroed: expeditionCount
        // in the Overworld pass, population in the Nether pass. The other counter is left as it
        // was.
        for (PiglinCivilizationSavedData.ColonyState colony : data.colonies()) {
            if (!grouped.containsKey(colony.id)) {
                if (expeditionOnly) {
                    colony.expeditionCount = 0;
                } else {
                    colony.population = 0;
                }
            }
        }
        return grouped;
    }

    /**
     * Returns the colony of a piglin and tags it if needed. A mob already tagged resolves through
     * getOrCreate with its id. Otherwise it joins the colony of the nearest tagged managed piglin
     * within 24 blocks. If there is none, it founds a new colony at its own position.
     */
    private static PiglinCivilizationSavedData.ColonyState ensureMembership(
        ServerLevel level,
        PiglinCivilizationSavedData data,
        Mob piglin
    ) {
        if (piglin.getPersistentData().hasUUID(COLONY_ID_TAG)) {
            UUID colonyId = piglin.getPersistentData().getUUID(COLONY_ID_TAG);
            return data.getOrCreate(colonyId, piglin.blockPosition());
        }

        Mob nearby = level.getEntitiesOfClass(
            Mob.class,
            piglin.getBoundingBox().inflate(24.0),
            PiglinCivilizationHandler::isManagedPiglin
        ).stream()
            .filter(other -> other != piglin && other.getPersistentData().hasUUID(COLONY_ID_TAG))
            .min(Comparator.comparingDouble(piglin::distanceToSqr))
            .orElse(null);

        PiglinCivilizationSavedData.ColonyState colony = nearby != null
            ? data.getOrCreate(nearby.getPersistentData().getUUID(COLONY_ID_TAG), nearby.blockPosition())
            : data.createColony(piglin.blockPosition());
        // Writing the id here means later calls take the tagged path and never search neighbours
        // again for this mob.
        piglin.getPersistentData().putUUID(COLONY_ID_TAG, colony.id);
        return colony;
    }

    /**
     * The membership test used by every entity query in this class. Any other mob is invisible to
     * the colony logic.
     */
    private static boolean isManagedPiglin(Entity entity) {
        return entity instanceof Piglin || entity instanceof PiglinBrute;
    }

    /**
     * Gives every member a role and rank on each call, so roles follow health changes. The list is
     * sorted in place, and later steps rely on that order: brutes first, then the highest max
     * health, then the highest current health.
     */
    private static void assignRoles(PiglinCivilizationSavedData.ColonyState colony, List<Mob> members) {
        members.sort(Comparator
            .comparingInt((Mob mob) -> mob instanceof PiglinBrute ? 1 : 0)
            .thenComparingDouble(LivingEntity::getMaxHealth)
            .thenComparingDouble(LivingEntity::getHealth)
            .reversed());

        Set<UUID> assigned = new HashSet<>();
        if (!members.isEmpty()) {
            // The strongest member, index 0, always leads, even when the colony has only one
            // member.
            PiglinCivilizationHandler.setRole(members.get(0), ROLE_LEADER, "chief");
            assigned.add(members.get(0).getUUID());
        }
        // From five members up, the weakest (last) member scouts. With exactly five, the scout is
        // index 4, which can't collide with the smith at 1 or the builder at 2.
        if (members.size() > 4) {
            Mob scout = members.get(members.size() - 1);
            PiglinCivilizationHandler.setRole(scout, ROLE_SCOUT, "pathfinder");
            assigned.add(scout.getUUID());
        }
        // Math.min is a guard only, since size is already above 2 here. The smith is index 1, and
        // assigned.add blocks giving a role twice.
        if (members.size() > 2) {
            Mob smith = members.get(Math.min(1, members.size() - 1));
            if (assigned.add(smith.getUUID())) {
                PiglinCivilizationHandler.setRole(smith, ROLE_SMITH, "artisan");
            }
        }
        if (members.size() > 3) {
            Mob builder = members.get(Math.min(2, members.size() - 1));
            if (assigned.add(builder.getUUID())) {
                PiglinCivilizationHandler.setRole(builder, ROLE_BUILDER, "foreman");
            }
        }

        // Every member still without a role is filled here. The first two in sorted order mine.
        // The rest become raiders once cityLevel reaches 2 and guards before that. Trace for six
        // members: 0 leader, 1 smith, 2 builder, 5 scout, 3 and 4 miners. For three members:
        // leader, smith, one miner.
        int minersAssigned = 0;
        for (Mob member : members) {
            if (assigned.contains(member.getUUID())) {
                continue;
            }
            if (minersAssigned < 2) {
                PiglinCivilizationHandler.setRole(member, ROLE_MINER, "excavator");
                minersAssigned++;
                assigned.add(member.getUUID());
                continue;
            }
            if (colony.cityLevel >= 2) {
                PiglinCivilizationHandler.setRole(member, ROLE_RAIDER, member instanceof PiglinBrute ? "captain" : "warband");
            } else {
                PiglinCivilizationHandler.setRole(member, ROLE_GUARD, "sentinel");
            }
            assigned.add(member.getUUID());
        }
    }

    private static void setRole(Mob piglin, String role, String rank) {
        piglin.getPersistentData().putString(ROLE_TAG, role);
        piglin.getPersistentData().putString(RANK_TAG, rank);
    }

    /**
     * Needs both a leader and a scout, so it only acts in colonies of five or more. The scout's
     * sight range of 96 blocks sets the colony's raid target.
     */
    private static void runScoutReport(ServerLevel level, PiglinCivilizationSavedData.ColonyState colony, List<Mob> members) {
        Mob leader = PiglinCivilizationHandler.findByRole(members, ROLE_LEADER);
        Mob scout = PiglinCivilizationHandler.findByRole(members, ROLE_SCOUT);
        if (leader == null || scout == null) {
            return;
        }

        Player seenPlayer = level.getNearestPlayer(scout, 96.0);
        if (seenPlayer != null && seenPlayer.isAlive()) {
            colony.targetPlayerId = seenPlayer.getUUID();
        }

        // The report fires when at least 120 ticks have passed since the last one and the leader
        // and scout are within 8 blocks of each other (64 squared). It returns early, so in that
        // tick the scout keeps its previous task.
        if (level.getGameTime() - colony.lastReportTime >= 120L && !(leader.distanceToSqr(scout) > 64.0)) {
            colony.lastReportTime = level.getGameTime();
            Vec3 midpoint = leader.position().lerp(scout.position(), 0.5).add(0.0, 1.1, 0.0);
            level.sendParticles(ParticleTypes.NOTE, midpoint.x, midpoint.y, midpoint.z, 5, 0.25, 0.25, 0.25, 0.05);
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, midpoint.x, midpoint.y, midpoint.z, 6, 0.3, 0.25, 0.3, 0.02);
            level.playSound(null, leader.blockPosition(), SoundEvents.PIGLIN_AMBIENT, SoundSource.HOSTILE, 0.75f, 0.9f);
            return;
        }

        // Reached on every tick without a report, so the patrol point is recomputed almost every
        // tick.
        PiglinCivilizationHandler.assignScoutPatrol(colony, scout);
    }

    /**
     * Picks a patrol point on a circle around the Nether anchor, at the anchor's Y. The seed mixes
     * the colony id with the scout's tickCount, so the point changes every tick. The radius is 10
     * + 5·cityLevel + |seed % 7|, giving 0 to 6 extra blocks. The angle comes from the low 10
     * bits: seed & 1023 = 256 gives π/2, and at cityLevel 1 with seed % 7 = −3 the point is (0, 0,
     * 18) from the anchor.
     */
    private static void assignScoutPatrol(PiglinCivilizationSavedData.ColonyState colony, Mob scout) {
        long seed = colony.id.getMostSignificantBits() ^ colony.id.getLeastSignificantBits() ^ scout.tickCount;
        int radius = 10 + colony.cityLevel * 5 + (int) Math.abs(seed % 7L);
        double angle = ((seed & 1023L) / 1024.0D) * Math.PI * 2.0;
        BlockPos target = colony.netherAnchor.offset(
            Mth.floor(Math.cos(angle) * radius),
            0,
            Mth.floor(Math.sin(angle) * radius)
        );
        PiglinCivilizationHandler.assignTask(scout, "scout", target);
    }

    /**
     * Sends a work party to the block nearest the anchor that matches the current goal. Nothing
     * happens without a miner or a matching block. The first loop hands out tasks. The second loop
     * lets any member standing close enough break the block, at most one block per tick.
     */
    private static void runResourceParties(ServerLevel level, PiglinCivilizationSavedData.ColonyState colony, List<Mob> members) {
        Mob minerLead = PiglinCivilizationHandler.findByRole(members, ROLE_MINER);
        if (minerLead == null) {
            return;
        }

        ResourceGoal goal = PiglinCivilizationHandler.chooseResourceGoal(colony);
        BlockPos target = PiglinCivilizationHandler.findResourceBlock(level, colony, goal);
        if (target == null) {
            return;
        }

        for (Mob member : members) {
            String role = member.getPersistentData().getString(ROLE_TAG);
            // Tasked: miners, guards, and raiders while cityLevel is below 2. The leader, smith,
            // builder, scout, and raiders at cityLevel 2 or more keep their own tasks.
            if (!ROLE_MINER.equals(role) && !ROLE_GUARD.equals(role) && (!ROLE_RAIDER.equals(role) || colony.cityLevel >= 2)) {
                continue;
            }
            // The task kind is the goal name in lower case, for example "mine_blackstone".
            PiglinCivilizationHandler.assignTask(member, "mine_" + goal.name().toLowerCase(), target);
        }

        for (Mob member : members) {
            // closerThan compares block coordinates by squared distance under 6.25. An offset of
            // (2,1,1), which gives 6, counts as near. An offset of (2,2,0), which gives 8, does
            // not.
            if (!member.blockPosition().closerThan(target, 2.5)) {
                continue;
            }
            BlockState state = level.getBlockState(target);
            if (!PiglinCivilizationHandler.canHarvestGoal(member, state, goal)) {
                continue;
            }
            // destroyBlock with dropBlock false spawns no items, so the yield exists only as the
            // colony counters that collectResource raises.
            if (level.destroyBlock(target, false, member)) {
                PiglinCivilizationHandler.collectResource(colony, state);
                if (PiglinCivilizationHandler.isNetherWood(state)) {
                    // The mined spot is now air, and the block under it is checked as soil for a
                    // matching fungus.
                    PiglinCivilizationHandler.maybeReplantNetherFungus(level, target.below(), state);
                }
                level.playSound(null, target, state.getSoundType().getBreakSound(), SoundSource.HOSTILE, 0.75f, 0.95f);
                level.sendParticles(ParticleTypes.SMOKE, target.getX() + 0.5, target.getY() + 0.5, target.getZ() + 0.5, 12, 0.25, 0.25, 0.25, 0.02);
                return;
            }
        }
    }

    /**
     * Walks one looter to the nearest container holding valued loot and, once it stands close,
     * removes one item per tick from the best slot. The scout loots if there is one. Otherwise
     * members.get(0) does, which is the leader after assignRoles sorted the list.
     */
    private static void runContainerLooting(ServerLevel level, PiglinCivilizationSavedData.ColonyState colony, List<Mob> members) {
        if (members.isEmpty()) {
            return;
        }
        Mob scout = PiglinCivilizationHandler.findByRole(members, ROLE_SCOUT);
        Mob looter = scout != null ? scout : members.get(0);
        // This scans a 65 by 13 by 65 box around the anchor every tick. The result can be null
        // when nothing in range holds an item that lootValue scores above zero.
        BlockPos containerPos = PiglinCivilizationHandler.findUsefulContainer(level, colony);
        if (containerPos == null) {
            return;
        }

        PiglinCivilizationHandler.assignTask(looter, "loot", containerPos);
        if (!looter.blockPosition().closerThan(containerPos, 2.5)) {
            return;
        }

        BlockEntity blockEntity = level.getBlockEntity(containerPos);
        if (!(blockEntity instanceof Container container)) {
            return;
        }

        int slot = PiglinCivilizationHandler.chooseLootSlot(container);
        if (slot < 0) {
            return;
        }

        // removeItem takes a single item. absorbLoot credits colony counters only for the item
        // types it lists and otherwise leaves the stack unchanged.
        ItemStack stack = container.removeItem(slot, 1);
        if (stack.isEmpty()) {
            return;
        }
        // setChanged marks the container entity so the world records the removed item.
        blockEntity.setChanged();
        PiglinCivilizationHandler.absorbLoot(colony, stack);
        level.playSound(null, containerPos, SoundEvents.CHEST_OPEN, SoundSource.HOSTILE, 0.65f, 0.95f);
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, looter.getX(), looter.getY(1.0), looter.getZ(), 8, 0.25, 0.2, 0.25, 0.02);
    }

    /**
     * Claims one useful ground item per tick for the colony. The item chosen is the one nearest to
     * any member. The member nearest that item walks to it and, on arrival, either wears it or
     * turns it into counters. The search box is 61 by 21 by 61 blocks around the origin.
     */
    private static void runItemScavenging(ServerLevel level, PiglinCivilizationSavedData.ColonyState colony, List<Mob> members) {
        if (members.isEmpty()) {
            return;
        }

        // Overworld expeditions search around their outpost once it exists. Otherwise the box is
        // centred on the Nether anchor's coordinates, even in the Overworld.
        BlockPos origin = level.dimension() == Level.OVERWORLD && colony.outpostBuilt
            ? colony.overworldOutpost
            : colony.netherAnchor;
        ItemEntity itemEntity = level.getEntitiesOfClass(
            ItemEntity.class,
            new AABB(origin.getX(), origin.getY(), origin.getZ(), origin.getX() + 1.0, origin.getY() + 1.0, origin.getZ() + 1.0).inflate(30.0, 10.0, 30.0),
            item -> item.isAlive() && !item.getItem().isEmpty() && PiglinCivilizationHandler.isUsefulGroundItem(item.getItem())
        ).stream()
            .min(Comparator.comparingDouble(item -> PiglinCivilizationHandler.distanceToClosestMember(item, members)))
            .orElse(null);
        if (itemEntity == null) {
            return;
        }

        Mob scavenger = members.stream()
            .min(Comparator.comparingDouble(member -> member.distanceToSqr(itemEntity)))
            .orElse(members.get(0));
        PiglinCivilizationHandler.assignTask(scavenger, "scavenge", itemEntity.blockPosition());
        if (!scavenger.blockPosition().closerThan(itemEntity.blockPosition(), 2.5)) {
            return;
        }

        ItemStack stack = itemEntity.getItem();
        boolean claimed = false;
        // A golden sword picked up by a member with an empty main hand scores 10 against −1. One
        // item is equipped, the stack shrinks to zero, and the entity is discarded below.
        if (PiglinCivilizationHandler.tryEquipItem(scavenger, stack)) {
            stack.shrink(1);
            claimed = true;
            level.playSound(null, scavenger.blockPosition(), SoundEvents.ARMOR_EQUIP_GOLD.value(), SoundSource.HOSTILE, 0.55f, 1.1f);
            level.sendParticles(ParticleTypes.ENCHANT, scavenger.getX(), scavenger.getY(1.0), scavenger.getZ(), 12, 0.2, 0.2, 0.2, 0.02);
        }
        // Three gold ingots: tryEquipItem compares weaponScore −1 with at least −1 and fails.
        // absorbLoot then adds 3 gold and empties the copy, so the ground stack is zeroed.
        // absorbLoot works on a copy so that an item it doesn't recognise leaves the real stack
        // intact.
        if (!stack.isEmpty()) {
            ItemStack absorbed = stack.copy();
            PiglinCivilizationHandler.absorbLoot(colony, absorbed);
            if (absorbed.isEmpty()) {
                stack.setCount(0);
                claimed = true;
                level.playSound(null, scavenger.blockPosition(), SoundEvents.ITEM_PICKUP, SoundSource.HOSTILE, 0.45f, 0.9f);
            }
        }
        // Items that are neither an upgrade nor absorbable stay on the ground untouched, and the
        // scavenger keeps walking to them.
        if (!claimed) {
            return;
        }

        // When equipping took only part of a stack, the remainder is written back to the entity.
        if (stack.isEmpty()) {
            itemEntity.discard();
        } else {
            itemEntity.setItem(stack);
        }
    }

    /**
     * The smith turns raw counters into planks and sticks, raises the three work stations once
     * materials suffice, and then hands out tools. Without a smith none of this happens.
     */
    private static void runColonyCrafting(ServerLevel level, PiglinCivilizationSavedData.ColonyState colony, List<Mob> members) {
        Mob smith = PiglinCivilizationHandler.findByRole(members, ROLE_SMITH);
        if (smith == null) {
            return;
        }

        // There is at most one conversion of each kind per tick, and the caps are checked before
        // adding, so they can be overshot. With stems 3 and planks 22, the first step gives stems
        // 2 and planks 26. The second step then sees planks ≥ 2 and sticks below 16.
        if (colony.stems > 0 && colony.planks < 24) {
            colony.stems--;
            colony.planks += 4;
            PiglinCivilizationHandler.emitCraft(level, smith, ParticleTypes.HAPPY_VILLAGER, SoundEvents.WOOD_PLACE);
        }
        if (colony.planks >= 2 && colony.sticks < 16) {
            colony.planks -= 2;
            colony.sticks += 4;
            PiglinCivilizationHandler.emitCraft(level, smith, ParticleTypes.CLOUD, SoundEvents.WOOD_PLACE);
        }

        // The furnace and smithing table are only placed once a crafting table stands east of the
        // anchor. Resources are deducted only once the station stands, so nothing is spent while
        // the builder is out of reach or the spot is taken.
        if (!PiglinCivilizationHandler.hasCraftingTable(level, colony) && colony.planks >= 4) {
            // The smith's position is what placeWorkstation tests for reach, and it also receives
            // the "workstation" task.
            PiglinCivilizationHandler.placeWorkstation(level, smith, PiglinCivilizationHandler.craftingTablePos(colony), Blocks.CRAFTING_TABLE.defaultBlockState());
            if (PiglinCivilizationHandler.hasCraftingTable(level, colony)) {
                colony.planks -= 4;
            }
        }
        if (!PiglinCivilizationHandler.hasFurnace(level, colony) && colony.blackstone >= 8 && PiglinCivilizationHandler.hasCraftingTable(level, colony)) {
            PiglinCivilizationHandler.placeWorkstation(level, smith, PiglinCivilizationHandler.furnacePos(colony), Blocks.FURNACE.defaultBlockState());
            if (PiglinCivilizationHandler.hasFurnace(level, colony)) {
                colony.blackstone -= 8;
            }
        }
        if (!PiglinCivilizationHandler.hasSmithingTable(level, colony)
            && colony.blackstone >= 4
            && colony.planks >= 4
            && colony.gold >= 2
            && PiglinCivilizationHandler.hasCraftingTable(level, colony)) {
            PiglinCivilizationHandler.placeWorkstation(level, smith, PiglinCivilizationHandler.smithingTablePos(colony), Blocks.SMITHING_TABLE.defaultBlockState());
            if (PiglinCivilizationHandler.hasSmithingTable(level, colony)) {
                colony.blackstone -= 4;
                colony.planks -= 4;
                colony.gold -= 2;
            }
        }

        // Runs even when no station was placed this tick. Diamond and gold tools need no station,
        // and only netherite needs a smithing table.
        PiglinCivilizationHandler.craftTools(colony, members, level);
    }

    /**
     * Raises the city level and places at most one city block per tick, with the builder as the
     * mob that must be in reach. cityLevel only ever rises, through Math.max, so losing resources
     * never shrinks it.
     */
    private static void growCity(ServerLevel level, PiglinCivilizationSavedData.ColonyState colony, List<Mob> members) {
        colony.cityLevel = Math.max(colony.cityLevel, PiglinCivilizationHandler.desiredCityLevel(colony));
        Mob builder = PiglinCivilizationHandler.findByRole(members, ROLE_BUILDER);
        if (builder == null || colony.cityLevel <= 0) {
            return;
        }
        // Guards against a second placement attempt within the same game tick for this colony.
        if (level.getGameTime() == colony.lastCityTick) {
            return;
        }
        colony.lastCityTick = level.getGameTime();

        // nextCityPlacement advances buildIndex on every call. A placement that can't be afforded,
        // is out of reach or is already in place is skipped, not retried.
        BuildPlacement placement = PiglinCivilizationHandler.nextCityPlacement(colony);
        if (placement == null || !PiglinCivilizationHandler.hasResourcesFor(colony, placement)) {
            return;
        }

        PiglinCivilizationHandler.assignTask(builder, "build_city", placement.pos());
        // The builder must be within 5 blocks, which is under 25 in squared block distance, before
        // anything is placed or charged.
        if (!builder.blockPosition().closerThan(placement.pos(), 5.0)) {
            return;
        }
        if (!PiglinCivilizationHandler.canPlaceCityBlock(level, placement.pos())) {
            return;
        }
        BlockState current = level.getBlockState(placement.pos());
        // Block states are shared instances, so identity comparison is enough here. An existing
        // match costs nothing.
        if (current == placement.state()) {
            return;
        }
        PiglinCivilizationHandler.consumeResources(colony, placement);
        level.setBlockAndUpdate(placement.pos(), placement.state());
        level.playSound(null, placement.pos(), placement.state().getSoundType().getPlaceSound(), SoundSource.HOSTILE, 0.55f, 1.0f);
        level.sendParticles(ParticleTypes.ASH, placement.pos().getX() + 0.5, placement.pos().getY() + 0.5, placement.pos().getZ() + 0.5, 5, 0.15, 0.15, 0.15, 0.01);
    }

    /**
     * From cityLevel 2, the builder lays the 14-block obsidian frame one block per tick in the
     * order portalFrame lists. Then it lights the frame with one fire charge. The base moves with
     * cityLevel: 12 blocks east or west of the anchor at level 2 and 14 at level 3.
     */
    private static void buildPortal(ServerLevel level, PiglinCivilizationSavedData.ColonyState colony, List<Mob> members) {
        if (colony.cityLevel < 2) {
            return;
        }
        Mob builder = PiglinCivilizationHandler.findByRole(members, ROLE_BUILDER);
        if (builder == null) {
            return;
        }
        BlockPos base = PiglinCivilizationHandler.portalBase(colony);
        if (!colony.portalBuilt) {
            // The first position that isn't obsidian is the only one worked on this tick. The loop
            // finishes, and sets portalBuilt, only when every frame block already is obsidian.
            for (BlockPos framePos : PiglinCivilizationHandler.portalFrame(base)) {
                if (level.getBlockState(framePos).is(Blocks.OBSIDIAN)) {
                    continue;
                }
                // The builder doesn't move toward the frame while the colony has no obsidian.
                if (colony.obsidian <= 0) {
                    return;
                }
                PiglinCivilizationHandler.assignTask(builder, "build_portal", framePos);
                if (!builder.blockPosition().closerThan(framePos, 5.0)) {
                    return;
                }
                // An unbreakable block, such as bedrock, in a frame spot stops progress, because
                // the loop returns without placing and revisits the same spot next tick.
                if (PiglinCivilizationHandler.canPlacePortalBlock(level, framePos)) {
                    colony.obsidian--;
                    level.setBlockAndUpdate(framePos, Blocks.OBSIDIAN.defaultBlockState());
                    level.playSound(null, framePos, SoundEvents.STONE_PLACE, SoundSource.HOSTILE, 0.65f, 0.85f);
                }
                return;
            }
            colony.portalBuilt = true;
        }

        if (!colony.portalLit && colony.fireCharges > 0) {
            // Fire goes inside the frame at the first interior column, one block above the bottom
            // row: offset (1, 1, 0).
            BlockPos firePos = base.offset(1, 1, 0);
            PiglinCivilizationHandler.assignTask(builder, "ignite_portal", firePos);
            if (!builder.blockPosition().closerThan(firePos, 5.0)) {
                return;
            }
            // The fire is placed without checking what is already there, and the charge is spent
            // as soon as the builder is in reach.
            colony.fireCharges--;
            level.setBlockAndUpdate(firePos, Blocks.FIRE.defaultBlockState());
            level.playSound(null, firePos, SoundEvents.FLINTANDSTEEL_USE, SoundSource.HOSTILE, 0.8f, 0.9f);
            level.sendParticles(ParticleTypes.FLAME, firePos.getX() + 0.5, firePos.getY() + 0.2, firePos.getZ() + 0.5, 12, 0.2, 0.15, 0.2, 0.02);
            colony.portalLit = true;
        }
    }

    /**
     * Once the portal is lit and the cooldown has passed, it moves up to six fighters into the
     * Overworld near a living player. It does this by spawning copies there and discarding the
     * originals. The raid target is the first living player in the Overworld's player list, not
     * the colony's stored target.
     */
    private static void launchOverworldRaid(ServerLevel nether, PiglinCivilizationSavedData.ColonyState colony, List<Mob> members) {
        if (!colony.portalLit || nether.getGameTime() < colony.raidCooldown) {
            return;
        }
        ServerLevel overworld = nether.getServer().overworld();
        Player target = overworld.players().stream().filter(LivingEntity::isAlive).findFirst().orElse(null);
        if (target == null) {
            return;
        }

        // The arrival point is on the surface 26 to 38 blocks from the player. The camp is built
        // before the raider check, so it appears even if no member qualifies. In that case the
        // cooldown stays unset and the attempt repeats next tick.
        BlockPos arrival = PiglinCivilizationHandler.findOutpostPosition(overworld, target.blockPosition());
        colony.overworldOutpost = arrival;
        colony.targetPlayerId = target.getUUID();
        PiglinCivilizationHandler.placePortalCamp(overworld, arrival);

        // The first six qualifying members in the sorted order are taken, so brutes and the
        // healthiest go first.
        List<Mob> raiders = members.stream()
            .filter(mob -> {
                String role = mob.getPersistentData().getString(ROLE_TAG);
                return ROLE_LEADER.equals(role) || ROLE_RAIDER.equals(role) || ROLE_SCOUT.equals(role) || mob instanceof PiglinBrute;
            })
            .limit(6)
            .toList();
        if (raiders.isEmpty()) {
            return;
        }

        for (Mob raider : raiders) {
            // The copy is a new entity of the same type with its own UUID. It carries over only
            // equipment, health, colony, role and rank, and gets the expedition flag.
            Mob copy = (Mob) raider.getType().create(overworld);
            if (copy == null) {
                continue;
            }
            // The spawn offset is nextDouble·4 − 2 on each horizontal axis, so copies land within
            // 2 blocks of the arrival block's centre.
            copy.moveTo(
                arrival.getX() + 0.5 + overworld.random.nextDouble() * 4.0 - 2.0,
                arrival.getY(),
                arrival.getZ() + 0.5 + overworld.random.nextDouble() * 4.0 - 2.0,
                raider.getYRot(),
                raider.getXRot()
            );
            PiglinCivilizationHandler.copyEquipment(raider, copy);
            copy.getPersistentData().putUUID(COLONY_ID_TAG, colony.id);
            copy.getPersistentData().putString(ROLE_TAG, raider.getPersistentData().getString(ROLE_TAG));
            copy.getPersistentData().putString(RANK_TAG, raider.getPersistentData().getString(RANK_TAG));
            copy.getPersistentData().putBoolean(EXPEDITION_TAG, true);
            copy.setPersistenceRequired();
            overworld.addFreshEntity(copy);
            PiglinCivilizationHandler.tryKeepPiglinFromZombifying(copy);
            // Discarding the Nether original after the copy is added means each raider exists in
            // only one dimension.
            raider.discard();
        }

        colony.outpostBuilt = true;
        // 7200 ticks, which is six minutes at 20 ticks per second, must pass before the next raid.
        colony.raidCooldown = nether.getGameTime() + 7200L;
    }

    /**
     * Keeps the outpost filled on every Overworld tick. It places blackstone posts capped with
     * walls 2 blocks out on the four sides, with crimson planks and a soul campfire at the centre.
     * Only air is filled, so spots already taken, for example by the obsidian frame that
     * placePortalCamp lays at the same centre, are left alone.
     */
    private static void buildOverworldOutpost(ServerLevel level, PiglinCivilizationSavedData.ColonyState colony) {
        if (!colony.outpostBuilt) {
            return;
        }
        BlockPos center = colony.overworldOutpost;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos pos = center.relative(direction, 2);
            if (level.getBlockState(pos).isAir()) {
                level.setBlockAndUpdate(pos, Blocks.BLACKSTONE.defaultBlockState());
            }
            if (level.getBlockState(pos.above()).isAir()) {
                level.setBlockAndUpdate(pos.above(), Blocks.POLISHED_BLACKSTONE_BRICK_WALL.defaultBlockState());
            }
        }
        if (level.getBlockState(center).isAir()) {
            level.setBlockAndUpdate(center, Blocks.CRIMSON_PLANKS.defaultBlockState());
        }
        if (level.getBlockState(center.above()).isAir()) {
            level.setBlockAndUpdate(center.above(), Blocks.SOUL_CAMPFIRE.defaultBlockState());
        }
    }

    /**
     * Steers one expedition piglin. With no living player in this dimension, it walks back to the
     * outpost if there is one. Scouts circle the target. Everyone else attacks the target and
     * paths straight to them, brutes at 1.2 speed and others at 1.12.
     */
    private static void tickOverworldRaider(ServerLevel level, Mob piglin, PiglinCivilizationSavedData.ColonyState colony) {
        Player target = PiglinCivilizationHandler.resolveRaidTarget(level, colony);
        if (target == null) {
            if (colony.outpostBuilt) {
                piglin.getNavigation().moveTo(colony.overworldOutpost.getX() + 0.5, colony.overworldOutpost.getY(), colony.overworldOutpost.getZ() + 0.5, 1.05);
            }
            return;
        }

        String role = piglin.getPersistentData().getString(ROLE_TAG);
        if (ROLE_SCOUT.equals(role)) {
            // The scout aims 10 blocks from the target along the target's look direction, rotated
            // by (tickCount % 80) · 0.08 radians. Over 80 ticks that sweeps about 6.3 radians, one
            // full circle, and at remainder 40 it points roughly behind the target.
            Vec3 aroundTarget = target.position().add(target.getLookAngle().yRot((piglin.tickCount % 80) * 0.08f).scale(10.0));
            piglin.getNavigation().moveTo(aroundTarget.x, aroundTarget.y, aroundTarget.z, 1.15);
        } else {
            piglin.setTarget(target);
            piglin.getNavigation().moveTo(target, piglin instanceof PiglinBrute ? 1.2 : 1.12);
        }

        // Block breaking and bridging run every fourth tick, which sets the tick rate that
        // tryBreakObstacle's progress is measured in.
        if (piglin.tickCount % 4 == 0) {
            PiglinCivilizationHandler.supportTraversal(level, piglin, colony, target.blockPosition());
        }
        // Within 10 blocks (100 squared) of the target, a bastion block is raised at most once
        // every 40 ticks per piglin.
        if (piglin.distanceToSqr(target) < 100.0 && piglin.tickCount % 40 == 0) {
            PiglinCivilizationHandler.buildSiegeBastion(level, target.blockPosition(), piglin.blockPosition());
        }
    }

    /**
     * Walks a home piglin toward its stored task each tick at its role's speed. The task keys are
     * never removed here, so a mob keeps heading to its last task until assignTask overwrites it.
     * Without a task, any half-finished block break is cancelled.
     */
    private static void tickTaskMovement(ServerLevel level, Mob piglin, PiglinCivilizationSavedData.ColonyState colony) {
        if (!piglin.getPersistentData().contains(TASK_X_TAG)) {
            PiglinCivilizationHandler.clearBreakProgress(level, piglin);
            return;
        }
        BlockPos taskPos = new BlockPos(
            piglin.getPersistentData().getInt(TASK_X_TAG),
            piglin.getPersistentData().getInt(TASK_Y_TAG),
            piglin.getPersistentData().getInt(TASK_Z_TAG)
        );
        piglin.getNavigation().moveTo(taskPos.getX() + 0.5, taskPos.getY(), taskPos.getZ() + 0.5, PiglinCivilizationHandler.speedForRole(piglin.getPersistentData().getString(ROLE_TAG)));
        if (piglin.tickCount % 4 == 0) {
            PiglinCivilizationHandler.supportTraversal(level, piglin, colony, taskPos);
        }
    }

    /**
     * Clears the way one block ahead in the horizontal direction of the target. First it breaks a
     * block at foot or head height. If there is none, it either bridges a gap underfoot or builds
     * a step up. The direction comes from the offset to the target block's centre.
     */
    private static void supportTraversal(ServerLevel level, Mob piglin, PiglinCivilizationSavedData.ColonyState colony, BlockPos targetPos) {
        double dx = targetPos.getX() + 0.5 - piglin.getX();
        double dz = targetPos.getZ() + 0.5 - piglin.getZ();
        // A piglin within 0.2 blocks (Manhattan distance) of the target centre has arrived, so it
        // stops any break in progress.
        if (Math.abs(dx) + Math.abs(dz) < 0.2) {
            PiglinCivilizationHandler.clearBreakProgress(level, piglin);
            return;
        }
        Direction direction = Direction.getNearest(dx, 0.0, dz);
        if (!direction.getAxis().isHorizontal()) {
            PiglinCivilizationHandler.clearBreakProgress(level, piglin);
            return;
        }

        BlockPos feet = piglin.blockPosition();
        BlockPos frontFeet = feet.relative(direction);
        BlockPos frontHead = frontFeet.above();
        BlockPos frontBelow = frontFeet.below();

        // The foot block is tried before the head block. Either one still being broken returns
        // true, so no bridging happens while digging.
        if (PiglinCivilizationHandler.tryBreakObstacle(level, piglin, colony, frontFeet)
            || PiglinCivilizationHandler.tryBreakObstacle(level, piglin, colony, frontHead)) {
            return;
        }
        PiglinCivilizationHandler.clearBreakProgress(level, piglin);
        // Bridging: the block in front is empty at foot level and the block under it doesn't block
        // motion, so a block is placed under the next step.
        if (level.getBlockState(frontFeet).isAir() && !level.getBlockState(frontBelow).blocksMotion()) {
            PiglinCivilizationHandler.tryPlaceTraversalBlock(level, piglin, colony, frontBelow);
            return;
        }
        // Stepping up: the target is more than one block higher, the space in front is clear for
        // two blocks, and the ground there is solid. A block at foot level lets the mob climb one
        // block. From y 64 to a target at y 67 the block goes in front at y 64.
        if (targetPos.getY() > feet.getY() + 1 && level.getBlockState(frontFeet).isAir() && level.getBlockState(frontHead).isAir() && level.getBlockState(frontBelow).blocksMotion()) {
            PiglinCivilizationHandler.tryPlaceTraversalBlock(level, piglin, colony, frontFeet);
        }
    }

    /**
     * Adds one step of progress toward breaking pos and returns true while the piglin is busy with
     * it. Changing to another block resets progress to zero. Netherrack (hardness 0.4) bare-handed
     * gains 1/12 per call and needs about 12 calls, which is 48 ticks at one call per four ticks.
     */
    private static boolean tryBreakObstacle(ServerLevel level, Mob piglin, PiglinCivilizationSavedData.ColonyState colony, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!PiglinCivilizationHandler.canBreakTraversalBlock(level, piglin, state, pos)) {
            return false;
        }
        BlockPos trackedPos = PiglinCivilizationHandler.readBreakPos(piglin);
        if (trackedPos == null || !trackedPos.equals(pos)) {
            PiglinCivilizationHandler.clearBreakProgress(level, piglin);
            piglin.getPersistentData().putInt(BREAK_POS_X_TAG, pos.getX());
            piglin.getPersistentData().putInt(BREAK_POS_Y_TAG, pos.getY());
            piglin.getPersistentData().putInt(BREAK_POS_Z_TAG, pos.getZ());
        }
        double progress = piglin.getPersistentData().getDouble(BREAK_PROGRESS_TAG) + PiglinCivilizationHandler.getBreakSpeed(level, piglin, state, pos);
        piglin.getPersistentData().putDouble(BREAK_PROGRESS_TAG, progress);
        // The crack overlay is keyed by the piglin's entity id and capped at stage 9, the last
        // visible stage.
        level.destroyBlockProgress(piglin.getId(), pos, Math.min(9, (int) (progress * 10.0)));
        if (progress < 1.0) {
            return true;
        }
        // No items drop. collectTraversalDrops credits only a few block types, and anything else
        // is broken without credit.
        if (level.destroyBlock(pos, false, piglin)) {
            PiglinCivilizationHandler.collectTraversalDrops(colony, state);
            level.playSound(null, pos, state.getSoundType().getBreakSound(), SoundSource.HOSTILE, 0.65f, 0.95f);
            level.sendParticles(ParticleTypes.SMOKE, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 12, 0.2, 0.2, 0.2, 0.01);
        }
        PiglinCivilizationHandler.clearBreakProgress(level, piglin);
        return true;
    }

    /**
     * Fills a replaceable spot with a block paid from colony stock, blackstone first and then
     * crimson planks. It places nothing and returns false when the spot is occupied or the stock
     * is empty.
     */
    private static boolean tryPlaceTraversalBlock(ServerLevel level, Mob piglin, PiglinCivilizationSavedData.ColonyState colony, BlockPos pos) {
        if (!level.getBlockState(pos).canBeReplaced()) {
            return false;
        }
        BlockState state = PiglinCivilizationHandler.takeTraversalBlock(colony);
        if (state == null) {
            return false;
        }
        level.setBlockAndUpdate(pos, state);
        level.playSound(null, pos, state.getSoundType().getPlaceSound(), SoundSource.HOSTILE, 0.55f, 1.0f);
        level.sendParticles(ParticleTypes.ASH, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 5, 0.15, 0.15, 0.15, 0.01);
        return true;
    }

    /**
     * Makes two nearby colony mates chat, with note particles and a grunt. Each piglin may start a
     * chat at most once every 100 ticks. The partner must share the colony id and be within 5
     * blocks.
     */
    private static void maybeTalk(ServerLevel level, Mob piglin, PiglinCivilizationSavedData.ColonyState colony) {
        long lastDiscussion = piglin.getPersistentData().getLong(DISCUSSION_TIME_TAG);
        if (level.getGameTime() - lastDiscussion < 100L) {
            return;
        }
        Mob nearby = level.getEntitiesOfClass(
            Mob.class,
            piglin.getBoundingBox().inflate(5.0),
            PiglinCivilizationHandler::isManagedPiglin
        ).stream()
            .filter(other -> other != piglin
                && other.getPersistentData().hasUUID(COLONY_ID_TAG)
                && colony.id.equals(other.getPersistentData().getUUID(COLONY_ID_TAG)))
            .min(Comparator.comparingDouble(piglin::distanceToSqr))
            .orElse(null);
        if (nearby == null) {
            return;
        }

        // Both piglins are stamped, so the partner also waits 100 ticks before starting another
        // chat.
        piglin.getPersistentData().putLong(DISCUSSION_TIME_TAG, level.getGameTime());
        nearby.getPersistentData().putLong(DISCUSSION_TIME_TAG, level.getGameTime());
        Vec3 midpoint = piglin.position().lerp(nearby.position(), 0.5).add(0.0, 1.1, 0.0);
        level.sendParticles(ParticleTypes.NOTE, midpoint.x, midpoint.y, midpoint.z, 4, 0.15, 0.15, 0.15, 0.03);
        level.playSound(null, piglin.blockPosition(), SoundEvents.PIGLIN_AMBIENT, SoundSource.HOSTILE, 0.55f, 1.05f);
    }

    /**
     * Overwrites any previous task. The kind string is stored alongside the coordinates.
     */
    private static void assignTask(Mob piglin, String kind, BlockPos pos) {
        piglin.getPersistentData().putString(TASK_KIND_TAG, kind);
        piglin.getPersistentData().putInt(TASK_X_TAG, pos.getX());
        piglin.getPersistentData().putInt(TASK_Y_TAG, pos.getY());
        piglin.getPersistentData().putInt(TASK_Z_TAG, pos.getZ());
    }

    /**
     * Decides whether a piglin can dig through a block while moving. Air, bedrock, lava, portals
     * and unbreakable blocks are refused. Anything else qualifies if the held tool suits it or its
     * hardness is at most 1.5. That allows blackstone bare-handed, but not obsidian.
     */
    private static boolean canBreakTraversalBlock(ServerLevel level, Mob piglin, BlockState state, BlockPos pos) {
        if (state.isAir() || state.is(Blocks.BEDROCK) || state.is(Blocks.LAVA) || state.is(Blocks.NETHER_PORTAL) || state.getDestroySpeed(level, pos) < 0.0f) {
            return false;
        }
        return PiglinCivilizationHandler.canMineBlock(piglin, state) || state.getDestroySpeed(level, pos) <= 1.5f;
    }

    /**
     * Returns null when no break is being tracked. Only the X key is tested, because the three
     * keys are always written and removed together.
     */
    private static BlockPos readBreakPos(Mob piglin) {
        if (!piglin.getPersistentData().contains(BREAK_POS_X_TAG)) {
            return null;
        }
        return new BlockPos(
            piglin.getPersistentData().getInt(BREAK_POS_X_TAG),
            piglin.getPersistentData().getInt(BREAK_POS_Y_TAG),
            piglin.getPersistentData().getInt(BREAK_POS_Z_TAG)
        );
    }

    /**
     * Sending progress −1 removes the crack overlay that this piglin started before the tracking
     * keys are dropped.
     */
    private static void clearBreakProgress(ServerLevel level, Mob piglin) {
        BlockPos pos = PiglinCivilizationHandler.readBreakPos(piglin);
        if (pos != null) {
            level.destroyBlockProgress(piglin.getId(), pos, -1);
        }
        piglin.getPersistentData().remove(BREAK_POS_X_TAG);
        piglin.getPersistentData().remove(BREAK_POS_Y_TAG);
        piglin.getPersistentData().remove(BREAK_POS_Z_TAG);
        piglin.getPersistentData().remove(BREAK_PROGRESS_TAG);
    }

    /**
     * Returns the first match in list order. After assignRoles sorted the list, that is the
     * strongest holder of a role shared by several members, such as miner.
     */
    private static Mob findByRole(List<Mob> members, String role) {
        return members.stream()
            .filter(mob -> role.equals(mob.getPersistentData().getString(ROLE_TAG)))
            .findFirst()
            .orElse(null);
    }

    /**
     * Uses squared distances, which is enough for ranking. Double.MAX_VALUE stands in when the
     * list is empty.
     */
    private static double distanceToClosestMember(ItemEntity item, List<Mob> members) {
        return members.stream().mapToDouble(member -> member.distanceToSqr(item)).min().orElse(Double.MAX_VALUE);
    }

    /**
     * Ground items worth collecting: anything lootValue scores above zero, or possible gear. Gear
     * is any armor, pickaxe or axe, plus diamond, golden and netherite swords.
     */
    private static boolean isUsefulGroundItem(ItemStack stack) {
        return PiglinCivilizationHandler.lootValue(stack) > 0 || PiglinCivilizationHandler.isEquipmentUpgradeCandidate(stack);
    }

    private static boolean isEquipmentUpgradeCandidate(ItemStack stack) {
        return stack.getItem() instanceof ArmorItem
            || stack.getItem() instanceof PickaxeItem
            || stack.getItem() instanceof AxeItem
            || stack.is(Items.DIAMOND_SWORD)
            || stack.is(Items.GOLDEN_SWORD)
            || stack.is(Items.NETHERITE_SWORD);
    }

    /**
     * Tries armor, then pickaxe, then weapon, and equips one item copied from the stack when it
     * beats what is worn. The caller shrinks the stack. Armor that isn't an upgrade returns false
     * at once and is never tried as a weapon.
     */
    private static boolean tryEquipItem(Mob piglin, ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        if (stack.getItem() instanceof ArmorItem armorItem) {
            EquipmentSlot slot = armorItem.getEquipmentSlot();
            // Diamond chestplate: defense 8·10 + 40 = 120, which beats an iron chestplate at 6·10
            // + 30 = 90. An empty slot scores −1, so any armor fills it.
            if (PiglinCivilizationHandler.armorScore(stack) > PiglinCivilizationHandler.armorScore(piglin.getItemBySlot(slot))) {
                ItemStack equipped = stack.copy();
                equipped.setCount(1);
                piglin.setItemSlot(slot, equipped);
                return true;
            }
            return false;
        }
        // Pickaxes go to the offhand, which is where canHarvestGoal and craftTools look for them.
        // An iron pickaxe ranks 0, the same as an empty hand, so it never replaces anything here.
        if (stack.getItem() instanceof PickaxeItem && PiglinCivilizationHandler.pickRank(stack) > PiglinCivilizationHandler.pickRank(piglin.getOffhandItem())) {
            ItemStack equipped = stack.copy();
            equipped.setCount(1);
            piglin.setItemSlot(EquipmentSlot.OFFHAND, equipped);
            return true;
        }
        // Brutes score only axes, so they ignore swords.
        if (PiglinCivilizationHandler.weaponScore(stack, piglin instanceof PiglinBrute) > PiglinCivilizationHandler.weaponScore(piglin.getMainHandItem(), piglin instanceof PiglinBrute)) {
            ItemStack equipped = stack.copy();
            equipped.setCount(1);
            piglin.setItemSlot(EquipmentSlot.MAINHAND, equipped);
            return true;
        }
        return false;
    }

    /**
     * Defense dominates the score, and the material score only breaks near ties. Non-armor returns
     * −1, which is how an empty slot always loses.
     */
    private static int armorScore(ItemStack stack) {
        if (stack.getItem() instanceof ArmorItem armorItem) {
            return armorItem.getDefense() * 10 + PiglinCivilizationHandler.materialScore(stack);
        }
        return -1;
    }

    /**
     * Only armor gets the iron score of 30. Any other item, including iron tools, leather or
     * chainmail, scores 10.
     */
    private static int materialScore(ItemStack stack) {
        if (stack.is(Items.NETHERITE_HELMET) || stack.is(Items.NETHERITE_CHESTPLATE) || stack.is(Items.NETHERITE_LEGGINGS) || stack.is(Items.NETHERITE_BOOTS)
            || stack.is(Items.NETHERITE_SWORD) || stack.is(Items.NETHERITE_AXE) || stack.is(Items.NETHERITE_PICKAXE)) {
            return 50;
        }
        if (stack.is(Items.DIAMOND_HELMET) || stack.is(Items.DIAMOND_CHESTPLATE) || stack.is(Items.DIAMOND_LEGGINGS) || stack.is(Items.DIAMOND_BOOTS)
            || stack.is(Items.DIAMOND_SWORD) || stack.is(Items.DIAMOND_AXE) || stack.is(Items.DIAMOND_PICKAXE)) {
            return 40;
        }
        if (stack.is(Items.IRON_HELMET) || stack.is(Items.IRON_CHESTPLATE) || stack.is(Items.IRON_LEGGINGS) || stack.is(Items.IRON_BOOTS)) {
            return 30;
        }
        if (stack.is(Items.GOLDEN_HELMET) || stack.is(Items.GOLDEN_CHESTPLATE) || stack.is(Items.GOLDEN_LEGGINGS) || stack.is(Items.GOLDEN_BOOTS)
            || stack.is(Items.GOLDEN_SWORD) || stack.is(Items.GOLDEN_AXE) || stack.is(Items.GOLDEN_PICKAXE)) {
            return 20;
        }
        return 10;
    }

    /**
     * The weapon ladder is 10 for gold, 20 for diamond and 30 for netherite. Any other item or an
     * empty hand scores −1.
     */
    private static int weaponScore(ItemStack stack, boolean brute) {
        if (stack.isEmpty()) {
            return -1;
        }
        if (brute) {
            if (stack.is(Items.NETHERITE_AXE)) {
                return 30;
            }
            if (stack.is(Items.DIAMOND_AXE)) {
                return 20;
            }
            if (stack.is(Items.GOLDEN_AXE)) {
                return 10;
            }
            return -1;
        }
        if (stack.is(Items.NETHERITE_SWORD) || stack.is(Items.NETHERITE_AXE)) {
            return 30;
        }
        if (stack.is(Items.DIAMOND_SWORD) || stack.is(Items.DIAMOND_AXE)) {
            return 20;
        }
        if (stack.is(Items.GOLDEN_SWORD) || stack.is(Items.GOLDEN_AXE)) {
            return 10;
        }
        return -1;
    }

    /**
     * Credits one unit for a broken block of stone, planks, obsidian or stem. Any other block
     * earns nothing.
     */
    private static void collectTraversalDrops(PiglinCivilizationSavedData.ColonyState colony, BlockState state) {
        if (state.is(Blocks.BLACKSTONE) || state.is(Blocks.POLISHED_BLACKSTONE) || state.is(Blocks.POLISHED_BLACKSTONE_BRICKS)) {
            colony.blackstone++;
            return;
        }
        if (state.is(Blocks.CRIMSON_PLANKS) || state.is(Blocks.WARPED_PLANKS)) {
            colony.planks++;
            return;
        }
        if (state.is(Blocks.OBSIDIAN) || state.is(Blocks.CRYING_OBSIDIAN)) {
            colony.obsidian++;
            return;
        }
        if (state.is(Blocks.CRIMSON_STEM) || state.is(Blocks.WARPED_STEM) || state.is(Blocks.CRIMSON_HYPHAE) || state.is(Blocks.WARPED_HYPHAE)) {
            colony.stems++;
        }
    }

    private static BlockState takeTraversalBlock(PiglinCivilizationSavedData.ColonyState colony) {
        if (colony.blackstone > 0) {
            colony.blackstone--;
            return Blocks.BLACKSTONE.defaultBlockState();
        }
        if (colony.planks > 0) {
            colony.planks--;
            return Blocks.CRIMSON_PLANKS.defaultBlockState();
        }
        return null;
    }

    /**
     * Matches the held tool to the block tags for that tool. Axes also take leaves. Bare hands
     * count only for leaves and cobwebs.
     */
    private static boolean canMineBlock(Mob piglin, BlockState state) {
        Item tool = PiglinCivilizationHandler.miningTool(piglin);
        if (tool instanceof PickaxeItem) {
            return state.is(BlockTags.MINEABLE_WITH_PICKAXE);
        }
        if (tool instanceof AxeItem) {
            return state.is(BlockTags.MINEABLE_WITH_AXE) || state.is(BlockTags.LEAVES);
        }
        if (tool instanceof ShovelItem) {
            return state.is(BlockTags.MINEABLE_WITH_SHOVEL);
        }
        return state.is(BlockTags.LEAVES) || state.is(Blocks.COBWEB);
    }

    /**
     * Progress per call is toolSpeed divided by the larger of 12 and 30 × hardness, so anything
     * softer than 0.4 breaks as fast as hardness 0.4. Blackstone (1.5) with a golden pickaxe gives
     * 5.5 / 45 ≈ 0.122, so it takes 9 calls. Bare-handed it gives 1 / 45, which takes 45 calls.
     */
    private static double getBreakSpeed(ServerLevel level, Mob piglin, BlockState state, BlockPos pos) {
        double hardness = Math.max(0.1, state.getDestroySpeed(level, pos));
        Item tool = PiglinCivilizationHandler.miningTool(piglin);
        double toolSpeed = 1.0;
        if (PiglinCivilizationHandler.canMineBlock(piglin, state)) {
            if (tool instanceof PickaxeItem) {
                toolSpeed = PiglinCivilizationHandler.toolTier(tool, 5.5, 6.5, 8.0);
            } else if (tool instanceof AxeItem) {
                toolSpeed = PiglinCivilizationHandler.toolTier(tool, 5.0, 6.0, 7.5);
            } else if (tool instanceof ShovelItem) {
                toolSpeed = 4.5;
            }
        } else if (state.is(BlockTags.LEAVES) || state.is(Blocks.COBWEB)) {
            toolSpeed = 2.5;
        }
        return toolSpeed / Math.max(12.0, hardness * 30.0);
    }

    /**
     * Returns the speed for a gold, diamond or netherite tool. Any other material, such as wood,
     * stone or iron, gets the gold speed minus 1, so an iron pickaxe gives 4.5.
     */
    private static double toolTier(Item tool, double gold, double diamond, double netherite) {
        if (tool == Items.NETHERITE_PICKAXE || tool == Items.NETHERITE_AXE || tool == Items.NETHERITE_SHOVEL) {
            return netherite;
        }
        if (tool == Items.DIAMOND_PICKAXE || tool == Items.DIAMOND_AXE || tool == Items.DIAMOND_SHOVEL) {
            return diamond;
        }
        if (tool == Items.GOLDEN_PICKAXE || tool == Items.GOLDEN_AXE || tool == Items.GOLDEN_SHOVEL) {
            return gold;
        }
        return gold - 1.0;
    }

    /**
     * The offhand is checked first, because that is where pickaxes are equipped. Items.AIR stands
     * for no tool and fails every instanceof test in the callers.
     */
    private static Item miningTool(Mob piglin) {
        ItemStack offhand = piglin.getOffhandItem();
        if (offhand.getItem() instanceof PickaxeItem || offhand.getItem() instanceof AxeItem || offhand.getItem() instanceof ShovelItem) {
            return offhand.getItem();
        }
        ItemStack mainhand = piglin.getMainHandItem();
        if (mainhand.getItem() instanceof PickaxeItem || mainhand.getItem() instanceof AxeItem || mainhand.getItem() instanceof ShovelItem) {
            return mainhand.getItem();
        }
        return Items.AIR;
    }

    /**
     * Priority ladder for what to mine next. The first unmet need wins, and wood always wins while
     * cityLevel is 0. Example: planks 20, sticks 10, cityLevel 1 and blackstone 30 is below 24 + 8
     * = 32, so the goal is BLACKSTONE.
     */
    private static ResourceGoal chooseResourceGoal(PiglinCivilizationSavedData.ColonyState colony) {
        if (colony.planks < 12 || colony.sticks < 8 || colony.cityLevel < 1) {
            return ResourceGoal.WOOD;
        }
        if (colony.blackstone < 24 + colony.cityLevel * 8) {
            return ResourceGoal.BLACKSTONE;
        }
        if (colony.gold < 14) {
            return ResourceGoal.GOLD;
        }
        if (colony.cityLevel >= 2 && colony.obsidian < 14) {
            return ResourceGoal.OBSIDIAN;
        }
        if (colony.cityLevel >= 2 && colony.fireCharges < 1) {
            return ResourceGoal.FIRE;
        }
        if (colony.diamonds < 6) {
            return ResourceGoal.DIAMOND;
        }
        if (colony.scraps + colony.debris < 8) {
            return ResourceGoal.DEBRIS;
        }
        return ResourceGoal.GOLD;
    }

    private static BlockPos findResourceBlock(ServerLevel level, PiglinCivilizationSavedData.ColonyState colony, ResourceGoal goal) {
        // The exclusion radius grows with the city. At cityLevel 2 it is 14, so blocks closer than
        // 14 in Manhattan distance are left standing.
        int cityRadius = 8 + colony.cityLevel * 3;
        int maxRadius = goal == ResourceGoal.DEBRIS ? 40 : 28;
        List<BlockPos> portalFrame = PiglinCivilizationHandler.portalFrame(PiglinCivilizationHandler.portalBase(colony));
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        // Scans a box of up to 81 by 13 by 81 blocks (a wider 40 radius for debris) each tick,
        // skipping the city ring within cityRadius Manhattan distance (and, for obsidian, the
        // colony's portal frame), and returns the matching block nearest the anchor. FIRE and
        // DIAMOND never match, so those goals yield no target.
        for (BlockPos pos : BlockPos.betweenClosed(colony.netherAnchor.offset(-maxRadius, -6, -maxRadius), colony.netherAnchor.offset(maxRadius, 6, maxRadius))) {
            if (pos.distManhattan(colony.netherAnchor) < cityRadius) {
                continue;
            }
            BlockState state = level.getBlockState(pos);
            if (!PiglinCivilizationHandler.matchesGoal(goal, state) || goal == ResourceGoal.OBSIDIAN && portalFrame.contains(pos)) {
                continue;
            }
            double distance = pos.distSqr(colony.netherAnchor);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = pos.immutable();
            }
        }
        return best;
    }

    /**
     * Gilded blackstone satisfies both the BLACKSTONE and the GOLD goal.
     */
    private static boolean matchesGoal(ResourceGoal goal, BlockState state) {
        return switch (goal) {
            case WOOD -> PiglinCivilizationHandler.isNetherWood(state);
            case BLACKSTONE -> state.is(Blocks.BLACKSTONE) || state.is(Blocks.GILDED_BLACKSTONE);
            case GOLD -> state.is(Blocks.NETHER_GOLD_ORE) || state.is(Blocks.GILDED_BLACKSTONE);
            case OBSIDIAN -> state.is(Blocks.OBSIDIAN) || state.is(Blocks.CRYING_OBSIDIAN);
            case FIRE, DIAMOND -> false;
            case DEBRIS -> state.is(Blocks.ANCIENT_DEBRIS);
        };
    }

    /**
     * Checks only the offhand pickaxe. Debris and obsidian need diamond or better. Gold ore,
     * blackstone and gilded blackstone need at least a golden pickaxe. Wood needs nothing.
     */
    private static boolean canHarvestGoal(Mob piglin, BlockState state, ResourceGoal goal) {
        if (goal == ResourceGoal.DEBRIS || goal == ResourceGoal.OBSIDIAN) {
            return PiglinCivilizationHandler.pickRank(piglin.getOffhandItem()) >= 2;
        }
        if (state.is(Blocks.NETHER_GOLD_ORE) || state.is(Blocks.BLACKSTONE) || state.is(Blocks.GILDED_BLACKSTONE)) {
            return PiglinCivilizationHandler.pickRank(piglin.getOffhandItem()) >= 1;
        }
        return true;
    }

    /**
     * Mining yields: one stem per wood block, two gold per gold ore, and one blackstone plus one
     * gold per gilded blackstone.
     */
    private static void collectResource(PiglinCivilizationSavedData.ColonyState colony, BlockState state) {
        if (PiglinCivilizationHandler.isNetherWood(state)) {
            colony.stems++;
        } else if (state.is(Blocks.BLACKSTONE)) {
            colony.blackstone++;
        } else if (state.is(Blocks.GILDED_BLACKSTONE)) {
            colony.blackstone++;
            colony.gold++;
        } else if (state.is(Blocks.NETHER_GOLD_ORE)) {
            colony.gold += 2;
        } else if (state.is(Blocks.OBSIDIAN) || state.is(Blocks.CRYING_OBSIDIAN)) {
            colony.obsidian++;
        } else if (state.is(Blocks.ANCIENT_DEBRIS)) {
            colony.debris++;
        }
    }

    /**
     * Scans a 65 by 13 by 65 box around the anchor, about 55,000 block-entity lookups per call. It
     * returns the nearest container holding a scored item, and among equal distances the first
     * found.
     */
    private static BlockPos findUsefulContainer(ServerLevel level, PiglinCivilizationSavedData.ColonyState colony) {
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.betweenClosed(colony.netherAnchor.offset(-32, -6, -32), colony.netherAnchor.offset(32, 6, 32))) {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (!(blockEntity instanceof Container container) || !PiglinCivilizationHandler.hasUsefulLoot(container)) {
                continue;
            }
            double distance = pos.distSqr(colony.netherAnchor);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = pos.immutable();
            }
        }
        return best;
    }

    private static boolean hasUsefulLoot(Container container) {
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            if (PiglinCivilizationHandler.lootValue(container.getItem(slot)) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the lowest slot with the highest value. Empty slots score −1, which never beats the
     * starting −1, so a container with only empty slots gives −1.
     */
    private static int chooseLootSlot(Container container) {
        int bestSlot = -1;
        int bestValue = -1;
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            int value = PiglinCivilizationHandler.lootValue(container.getItem(slot));
            if (value > bestValue) {
                bestValue = value;
                bestSlot = slot;
            }
        }
        return bestSlot;
    }

    /**
     * Value ranking for loot. The piglin-loved tag is checked last, so gold items that are also in
     * the tag keep their higher listed scores. Anything else is −1.
     */
    private static int lootValue(ItemStack stack) {
        if (stack.isEmpty()) {
            return -1;
        }
        if (stack.is(Items.NETHERITE_SCRAP) || stack.is(Items.ANCIENT_DEBRIS)) {
            return 90;
        }
        if (stack.is(Items.DIAMOND) || stack.is(Items.DIAMOND_SWORD) || stack.is(Items.DIAMOND_AXE) || stack.is(Items.DIAMOND_PICKAXE)) {
            return 80;
        }
        if (stack.is(Items.OBSIDIAN) || stack.is(Items.CRYING_OBSIDIAN)) {
            return 75;
        }
        if (stack.is(Items.FIRE_CHARGE) || stack.is(Items.FLINT_AND_STEEL)) {
            return 72;
        }
        if (stack.is(Items.GOLD_INGOT) || stack.is(Items.GOLD_BLOCK) || stack.is(Items.GOLD_NUGGET)) {
            return 60;
        }
        if (stack.is(Items.GOLDEN_AXE) || stack.is(Items.GOLDEN_SWORD) || stack.is(Items.GOLDEN_PICKAXE)) {
            return 58;
        }
        if (stack.is(ItemTags.PIGLIN_LOVED)) {
            return 40;
        }
        return -1;
    }

    /**
     * Turns the whole stack into colony counters and empties it. An item not listed leaves the
     * stack untouched, which callers detect with isEmpty. Nuggets give max(1, count/9): 20 nuggets
     * give 2 gold and 5 nuggets give 1.
     */
    private static void absorbLoot(PiglinCivilizationSavedData.ColonyState colony, ItemStack stack) {
        int count = stack.getCount();
        if (stack.is(Items.NETHERITE_SCRAP)) {
            colony.scraps += count;
        } else if (stack.is(Items.ANCIENT_DEBRIS)) {
            colony.debris += count;
        } else if (stack.is(Items.DIAMOND)) {
            colony.diamonds += count;
        } else if (stack.is(Items.GOLD_INGOT)) {
            colony.gold += count;
        } else if (stack.is(Items.GOLD_BLOCK)) {
            colony.gold += count * 9;
        } else if (stack.is(Items.GOLD_NUGGET)) {
            colony.gold += Math.max(1, count / 9);
        } else if (stack.is(Items.OBSIDIAN) || stack.is(Items.CRYING_OBSIDIAN)) {
            colony.obsidian += count;
        } else if (stack.is(Items.FIRE_CHARGE)) {
            // Flint and steel adds one charge, and diamond and golden tools add a fixed amount,
            // whatever the stack count.
            colony.fireCharges += count;
        } else if (stack.is(Items.FLINT_AND_STEEL)) {
            colony.fireCharges++;
        } else if (stack.is(Items.BLACKSTONE) || stack.is(Items.POLISHED_BLACKSTONE) || stack.is(Items.POLISHED_BLACKSTONE_BRICKS)) {
            colony.blackstone += count;
        } else if (stack.is(Items.CRIMSON_PLANKS) || stack.is(Items.WARPED_PLANKS) || stack.is(Items.CRIMSON_STEM) || stack.is(Items.WARPED_STEM)) {
            colony.planks += count;
        } else if (stack.is(Items.STICK)) {
            colony.sticks += count;
        } else if (stack.is(Items.DIAMOND_AXE) || stack.is(Items.DIAMOND_SWORD) || stack.is(Items.DIAMOND_PICKAXE)) {
            colony.diamonds += 3;
        } else if (stack.is(Items.GOLDEN_AXE) || stack.is(Items.GOLDEN_SWORD) || stack.is(Items.GOLDEN_PICKAXE)) {
            colony.gold += 2;
        } else {
            return;
        }
        stack.setCount(0);
    }

    /**
     * Gives each member at most one pickaxe and one weapon upgrade per tick, paid from colony
     * counters. The new item overwrites the slot. A miner with an empty offhand, 5 gold and 3
     * sticks gets a golden pickaxe and leaves 2 gold and 1 stick.
     */
    private static void craftTools(PiglinCivilizationSavedData.ColonyState colony, List<Mob> members, ServerLevel level) {
        for (Mob member : members) {
            String role = member.getPersistentData().getString(ROLE_TAG);
            // The pickaxe ladder applies only to miners and smiths. Golden costs 3 gold and 2
            // sticks. Diamond costs 3 diamonds and 2 sticks. Netherite needs a smithing table plus
            // 4 scraps and 4 gold.
            if ((ROLE_MINER.equals(role) || ROLE_SMITH.equals(role)) && PiglinCivilizationHandler.pickRank(member.getOffhandItem()) < 1 && colony.gold >= 3 && colony.sticks >= 2) {
                colony.gold -= 3;
                colony.sticks -= 2;
                member.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.GOLDEN_PICKAXE));
            } else if ((ROLE_MINER.equals(role) || ROLE_SMITH.equals(role)) && PiglinCivilizationHandler.pickRank(member.getOffhandItem()) < 2 && colony.diamonds >= 3 && colony.sticks >= 2) {
                colony.diamonds -= 3;
                colony.sticks -= 2;
                member.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.DIAMOND_PICKAXE));
            } else if ((ROLE_MINER.equals(role) || ROLE_SMITH.equals(role)) && PiglinCivilizationHandler.pickRank(member.getOffhandItem()) < 3 && PiglinCivilizationHandler.hasSmithingTable(level, colony) && colony.scraps >= 4 && colony.gold >= 4) {
                colony.scraps -= 4;
                colony.gold -= 4;
                member.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.NETHERITE_PICKAXE));
            }

            // Weapons go to the leader, raiders and every brute. Brutes get axes and cost more at
            // each tier than sword bearers.
            if ((ROLE_LEADER.equals(role) || ROLE_RAIDER.equals(role) || member instanceof PiglinBrute)
                && PiglinCivilizationHandler.weaponRank(member) < 1
                && colony.gold >= (member instanceof PiglinBrute ? 3 : 2)
                && colony.sticks >= (member instanceof PiglinBrute ? 2 : 1)) {
                colony.gold -= member instanceof PiglinBrute ? 3 : 2;
                colony.sticks -= member instanceof PiglinBrute ? 2 : 1;
                member.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(member instanceof PiglinBrute ? Items.GOLDEN_AXE : Items.GOLDEN_SWORD));
            } else if ((ROLE_LEADER.equals(role) || ROLE_RAIDER.equals(role) || member instanceof PiglinBrute)
                && PiglinCivilizationHandler.weaponRank(member) < 2
                && colony.diamonds >= (member instanceof PiglinBrute ? 3 : 2)
                && colony.sticks >= (member instanceof PiglinBrute ? 2 : 1)) {
                colony.diamonds -= member instanceof PiglinBrute ? 3 : 2;
                colony.sticks -= member instanceof PiglinBrute ? 2 : 1;
                member.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(member instanceof PiglinBrute ? Items.DIAMOND_AXE : Items.DIAMOND_SWORD));
            } else if ((ROLE_LEADER.equals(role) || ROLE_RAIDER.equals(role) || member instanceof PiglinBrute)
                && PiglinCivilizationHandler.weaponRank(member) < 3
                && PiglinCivilizationHandler.hasSmithingTable(level, colony)
                && colony.scraps >= 4
                && colony.gold >= 4) {
                colony.scraps -= 4;
                colony.gold -= 4;
                member.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(member instanceof PiglinBrute ? Items.NETHERITE_AXE : Items.NETHERITE_SWORD));
            }
        }
    }

    /**
     * Always re-targets the mob, but places only within 5 blocks and only on air or a replaceable
     * block. The caller then checks whether the station stands before charging.
     */
    private static void placeWorkstation(ServerLevel level, Mob builder, BlockPos pos, BlockState state) {
        PiglinCivilizationHandler.assignTask(builder, "workstation", pos);
        if (!builder.blockPosition().closerThan(pos, 5.0)) {
            return;
        }
        BlockState current = level.getBlockState(pos);
        if (current.isAir() || current.canBeReplaced()) {
            level.setBlockAndUpdate(pos, state);
            level.playSound(null, pos, state.getSoundType().getPlaceSound(), SoundSource.HOSTILE, 0.6f, 0.95f);
        }
    }

    /**
     * Each level is tested on its own, and the highest one that passes wins. Population 6,
     * blackstone 40 and gold 10 reach level 2. Level 3 checks obsidian but not gold.
     */
    private static int desiredCityLevel(PiglinCivilizationSavedData.ColonyState colony) {
        int level = 0;
        if (colony.population >= 3 && colony.blackstone + colony.planks >= 18) {
            level = 1;
        }
        if (colony.population >= 5 && colony.blackstone >= 36 && colony.gold >= 8) {
            level = 2;
        }
        if (colony.population >= 8 && colony.blackstone >= 56 && colony.obsidian >= 10) {
            level = 3;
        }
        return level;
    }

    /**
     * Maps the ever-growing buildIndex to one block. First come road arms, then the square wall,
     * then four corner towers, then houses that repeat forever. The segment sizes depend on
     * cityLevel, so a level change shifts which block a given index means. Block costs are one
     * blackstone for stone and one plank for wood, and obsidianCost is always 0.
     */
    private static BuildPlacement nextCityPlacement(PiglinCivilizationSavedData.ColonyState colony) {
        long seed = colony.id.getMostSignificantBits() ^ colony.id.getLeastSignificantBits();
        long index = colony.buildIndex++;
        BlockPos anchor = colony.netherAnchor;
        int roadRadius = 4 + colony.cityLevel * 2;
        long roadCount = roadRadius * 4L + 1L;
        // Road: index 0 is the centre. Indices 1 and up cycle north, south, east, west and reach
        // one block further every four steps. At cityLevel 1 the radius is 6, which gives 25
        // placements.
        if (index < roadCount) {
            if (index == 0L) {
                return new BuildPlacement(anchor, Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 1, 0, 0);
            }
            Direction direction = switch ((int) ((index - 1L) % 4L)) {
                case 0 -> Direction.NORTH;
                case 1 -> Direction.SOUTH;
                case 2 -> Direction.EAST;
                default -> Direction.WEST;
            };
            int distance = (int) ((index - 1L) / 4L) + 1;
            return new BuildPlacement(anchor.relative(direction, distance), Blocks.BLACKSTONE.defaultBlockState(), 1, 0, 0);
        }
        index -= roadCount;

        int wallRadius = roadRadius + 2;
        // Wall ring at roadRadius + 2. It has four edges of 2·wallRadius blocks each, with offsets
        // from −wallRadius to wallRadius − 1. At cityLevel 1 that is radius 8 and 64 blocks, and
        // edge 0 runs x −8 to 7 at z +8.
        long wallCount = colony.cityLevel > 0 ? wallRadius * 8L : 0L;
        if (index < wallCount) {
            int edge = (int) (index / (wallRadius * 2L));
            int offset = (int) (index % (wallRadius * 2L)) - wallRadius;
            BlockPos wallPos = switch (edge) {
                case 0 -> anchor.offset(offset, 0, wallRadius);
                case 1 -> anchor.offset(offset, 0, -wallRadius);
                case 2 -> anchor.offset(wallRadius, 0, offset);
                default -> anchor.offset(-wallRadius, 0, offset);
            };
            return new BuildPlacement(wallPos, Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 1, 0, 0);
        }
        index -= wallCount;

        // Four towers, each 3 + cityLevel blocks tall, sit just outside the wall corners. The top
        // block is crimson planks and costs a plank instead of blackstone.
        long towerCount = colony.cityLevel > 0 ? 4L * (3L + colony.cityLevel) : 0L;
        if (index < towerCount) {
            int tower = (int) (index / (3L + colony.cityLevel));
            int height = (int) (index % (3L + colony.cityLevel));
            int towerRadius = wallRadius + 1;
            BlockPos corner = switch (tower) {
                case 0 -> anchor.offset(towerRadius, 0, towerRadius);
                case 1 -> anchor.offset(-towerRadius, 0, towerRadius);
                case 2 -> anchor.offset(towerRadius, 0, -towerRadius);
                default -> anchor.offset(-towerRadius, 0, -towerRadius);
            };
            BlockState state = height == 3 + colony.cityLevel - 1
                ? Blocks.CRIMSON_PLANKS.defaultBlockState()
                : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
            return new BuildPlacement(corner.above(height), state, state.is(Blocks.CRIMSON_PLANKS) ? 0 : 1, state.is(Blocks.CRIMSON_PLANKS) ? 1 : 0, 0);
        }
        index -= towerCount;

        // Houses are interleaved. houseIndex = index % houseCount, so consecutive calls work on
        // different houses, and houseStep counts progress within each house. Width, depth and an
        // extra block of height come from single seed bits, giving 3 or 4 and +0 or +1.
        int houseCount = 2 + colony.cityLevel * 2;
        int houseIndex = (int) (index % houseCount);
        long houseStep = index / houseCount;
        int width = 3 + (int) Math.abs((seed >> (houseIndex % 12)) & 1L);
        int depth = 3 + (int) Math.abs((seed >> ((houseIndex + 4) % 12)) & 1L);
        int height = 3 + colony.cityLevel + (int) Math.abs((seed >> ((houseIndex + 8) % 12)) & 1L);
        // Houses are spread evenly around a circle, with a seed-based shift of up to 0.65 radians.
        // Odd-indexed houses sit one block further out.
        double angle = houseIndex * ((Math.PI * 2.0) / houseCount) + (((seed & 31L) / 31.0D) * 0.65D);
        int radius = 7 + colony.cityLevel * 2 + houseIndex % 2;
        BlockPos center = anchor.offset(
            Mth.floor(Math.cos(angle) * radius),
            0,
            Mth.floor(Math.sin(angle) * radius)
        );

        long floorCount = (long) width * depth;
        long wallSegmentCount = (long) (width * 2 + depth * 2) * height;
        long roofCount = (long) width * depth;
        // The house sequence is floor, then walls layer by layer, then the roof. The modulo
        // restarts each house once it is finished, so later calls revisit its blocks.
        long local = houseStep % (floorCount + wallSegmentCount + roofCount);
        if (local < floorCount) {
            int x = (int) (local % width) - width / 2;
            int z = (int) (local / width) - depth / 2;
            return new BuildPlacement(center.offset(x, 0, z), Blocks.CRIMSON_PLANKS.defaultBlockState(), 0, 1, 0);
        }
        local -= floorCount;
        if (local < wallSegmentCount) {
            // The wall walks the perimeter in four runs. For a 3 by 3 house the 12 steps go x
            // −1..1 at z −1, then z −1..1 at x 1, then x 1..−1 at z 1, then z 1..−1 at x −1. The
            // top layer is crimson fence.
            int perimeter = width * 2 + depth * 2;
            int y = (int) (local / perimeter) + 1;
            int perimeterIndex = (int) (local % perimeter);
            int x;
            int z;
            if (perimeterIndex < width) {
                x = perimeterIndex - width / 2;
                z = -depth / 2;
            } else if (perimeterIndex < width + depth) {
                x = width / 2;
                z = perimeterIndex - width - depth / 2;
            } else if (perimeterIndex < width * 2 + depth) {
                x = width / 2 - (perimeterIndex - width - depth);
                z = depth / 2;
            } else {
                x = -width / 2;
                z = depth / 2 - (perimeterIndex - width * 2 - depth);
            }
            BlockState state = y == height ? Blocks.CRIMSON_FENCE.defaultBlockState() : Blocks.BLACKSTONE.defaultBlockState();
            return new BuildPlacement(center.offset(x, y, z), state, state.is(Blocks.BLACKSTONE) ? 1 : 0, state.is(Blocks.CRIMSON_FENCE) ? 1 : 0, 0);
        }
        local -= wallSegmentCount;
        int x = (int) (local % width) - width / 2;
        int z = (int) (local / width) - depth / 2;
        // The roof sits at height + 1, one block above the fence layer.
        return new BuildPlacement(center.offset(x, height + 1, z), Blocks.CRIMSON_PLANKS.defaultBlockState(), 0, 1, 0);
    }

    /**
     * A placement is affordable when every counter covers that block's single-unit cost.
     */
    private static boolean hasResourcesFor(PiglinCivilizationSavedData.ColonyState colony, BuildPlacement placement) {
        return colony.blackstone >= placement.blackstoneCost()
            && colony.planks >= placement.plankCost()
            && colony.obsidian >= placement.obsidianCost();
    }

    private static void consumeResources(PiglinCivilizationSavedData.ColonyState colony, BuildPlacement placement) {
        colony.blackstone -= placement.blackstoneCost();
        colony.planks -= placement.plankCost();
        colony.obsidian -= placement.obsidianCost();
    }

    /**
     * Refuses only bedrock, lava, portals and obsidian, which keeps the portal frame intact. Any
     * other block at the spot is replaced.
     */
    private static boolean canPlaceCityBlock(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return !state.is(Blocks.BEDROCK) && !state.is(Blocks.LAVA) && !state.is(Blocks.NETHER_PORTAL) && !state.is(Blocks.OBSIDIAN);
    }

    /**
     * Accepts any block with non-negative hardness, so only unbreakable blocks hold up the frame.
     */
    private static boolean canPlacePortalBlock(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.isAir() || state.canBeReplaced() || state.getDestroySpeed(level, pos) >= 0.0f;
    }

    /**
     * The three stations sit east, south and west of the Nether anchor, and their presence is read
     * from the world each time.
     */
    private static boolean hasCraftingTable(ServerLevel level, PiglinCivilizationSavedData.ColonyState colony) {
        return level.getBlockState(PiglinCivilizationHandler.craftingTablePos(colony)).is(Blocks.CRAFTING_TABLE);
    }

    private static boolean hasFurnace(ServerLevel level, PiglinCivilizationSavedData.ColonyState colony) {
        return level.getBlockState(PiglinCivilizationHandler.furnacePos(colony)).is(Blocks.FURNACE);
    }

    private static boolean hasSmithingTable(ServerLevel level, PiglinCivilizationSavedData.ColonyState colony) {
        return level.getBlockState(PiglinCivilizationHandler.smithingTablePos(colony)).is(Blocks.SMITHING_TABLE);
    }

    private static BlockPos craftingTablePos(PiglinCivilizationSavedData.ColonyState colony) {
        return colony.netherAnchor.east();
    }

    private static BlockPos furnacePos(PiglinCivilizationSavedData.ColonyState colony) {
        return colony.netherAnchor.south();
    }

    private static BlockPos smithingTablePos(PiglinCivilizationSavedData.ColonyState colony) {
        return colony.netherAnchor.west();
    }

    /**
     * The lowest bit of the colony id seed picks east or west. The distance is 8 + 2·cityLevel
     * along X, so the portal moves out as the city grows.
     */
    private static BlockPos portalBase(PiglinCivilizationSavedData.ColonyState colony) {
        long seed = colony.id.getMostSignificantBits() ^ colony.id.getLeastSignificantBits();
        int side = (seed & 1L) == 0L ? 1 : -1;
        return colony.netherAnchor.offset(side * (8 + colony.cityLevel * 2), 0, 0);
    }

    /**
     * Describes a 4-wide, 5-tall frame in the X–Y plane: side columns at x 0 and 3 for y 0–4, then
     * the bottom and top middles. That leaves a 2 by 3 opening. The list order is the order
     * buildPortal fills it.
     */
    private static List<BlockPos> portalFrame(BlockPos base) {
        List<BlockPos> positions = new ArrayList<>();
        for (int y = 0; y <= 4; y++) {
            positions.add(base.offset(0, y, 0));
            positions.add(base.offset(3, y, 0));
        }
        positions.add(base.offset(1, 0, 0));
        positions.add(base.offset(2, 0, 0));
        positions.add(base.offset(1, 4, 0));
        positions.add(base.offset(2, 4, 0));
        return positions;
    }

    /**
     * Tries rings at 26, 30, 34 and 38 blocks in the four horizontal directions, 16 candidates in
     * all. It takes the first whose heightmap surface stands on a block that blocks motion. If
     * none qualifies, it uses the surface 30 blocks east without a check.
     */
    private static BlockPos findOutpostPosition(ServerLevel overworld, BlockPos playerPos) {
        for (int radius = 26; radius <= 40; radius += 4) {
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                BlockPos candidate = playerPos.relative(direction, radius);
                int y = overworld.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, candidate.getX(), candidate.getZ());
                BlockPos surface = new BlockPos(candidate.getX(), y, candidate.getZ());
                if (overworld.getBlockState(surface.below()).blocksMotion()) {
                    return surface;
                }
            }
        }
        int y = overworld.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, playerPos.getX() + 30, playerPos.getZ());
        return new BlockPos(playerPos.getX() + 30, y, playerPos.getZ());
    }

    /**
     * Builds the Overworld arrival camp: an obsidian frame where the spot is air or replaceable,
     * fire inside it, and four blackstone posts 4 blocks out. The posts overwrite whatever is
     * there, and each gets a wall cap if the block above is air.
     */
    private static void placePortalCamp(ServerLevel level, BlockPos center) {
        for (BlockPos framePos : PiglinCivilizationHandler.portalFrame(center)) {
            if (level.getBlockState(framePos).isAir() || level.getBlockState(framePos).canBeReplaced()) {
                level.setBlockAndUpdate(framePos, Blocks.OBSIDIAN.defaultBlockState());
            }
        }
        BlockPos firePos = center.offset(1, 1, 0);
        if (level.getBlockState(firePos).isAir()) {
            level.setBlockAndUpdate(firePos, Blocks.FIRE.defaultBlockState());
        }
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos wall = center.relative(direction, 4);
            level.setBlockAndUpdate(wall, Blocks.BLACKSTONE.defaultBlockState());
            if (level.getBlockState(wall.above()).isAir()) {
                level.setBlockAndUpdate(wall.above(), Blocks.POLISHED_BLACKSTONE_BRICK_WALL.defaultBlockState());
            }
        }
    }

    /**
     * Prefers the stored target when that player is online, in this level and alive. Otherwise it
     * returns the first living player in the level, without storing it.
     */
    private static Player resolveRaidTarget(ServerLevel level, PiglinCivilizationSavedData.ColonyState colony) {
        if (colony.targetPlayerId != null) {
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(colony.targetPlayerId);
            if (player != null && player.level() == level && player.isAlive()) {
                return player;
            }
        }
        return level.players().stream().filter(LivingEntity::isAlive).findFirst().orElse(null);
    }

    /**
     * Places a blackstone block with a wall cap one step from the piglin toward the player. This
     * happens only where that step is air over solid ground.
     */
    private static void buildSiegeBastion(ServerLevel level, BlockPos playerPos, BlockPos piglinPos) {
        Direction direction = Direction.getNearest(playerPos.getX() - piglinPos.getX(), 0.0, playerPos.getZ() - piglinPos.getZ());
        BlockPos toward = piglinPos.relative(direction);
        if (level.getBlockState(toward).isAir() && level.getBlockState(toward.below()).blocksMotion()) {
            level.setBlockAndUpdate(toward, Blocks.BLACKSTONE.defaultBlockState());
            if (level.getBlockState(toward.above()).isAir()) {
                level.setBlockAndUpdate(toward.above(), Blocks.POLISHED_BLACKSTONE_BRICK_WALL.defaultBlockState());
            }
        }
    }

    private static void emitCraft(ServerLevel level, Mob piglin, ParticleOptions particle, SoundEvent sound) {
        level.playSound(null, piglin.blockPosition(), sound, SoundSource.HOSTILE, 0.72f, 1.0f);
        level.sendParticles(particle, piglin.getX(), piglin.getY(1.0), piglin.getZ(), 7, 0.25, 0.25, 0.25, 0.02);
    }

    /**
     * Same ladder as weaponScore, but as ranks 0 to 3 read from the main hand. craftTools uses it
     * to decide the next tier to hand out.
     */
    private static int weaponRank(Mob piglin) {
        ItemStack stack = piglin.getMainHandItem();
        if (piglin instanceof PiglinBrute) {
            if (stack.is(Items.NETHERITE_AXE)) {
                return 3;
            }
            if (stack.is(Items.DIAMOND_AXE)) {
                return 2;
            }
            if (stack.is(Items.GOLDEN_AXE)) {
                return 1;
            }
            return 0;
        }
        if (stack.is(Items.NETHERITE_SWORD) || stack.is(Items.NETHERITE_AXE)) {
            return 3;
        }
        if (stack.is(Items.DIAMOND_SWORD) || stack.is(Items.DIAMOND_AXE)) {
            return 2;
        }
        if (stack.is(Items.GOLDEN_SWORD) || stack.is(Items.GOLDEN_AXE)) {
            return 1;
        }
        return 0;
    }

    /**
     * Only golden, diamond and netherite pickaxes count, as ranks 1 to 3. Any other item,
     * including an iron pickaxe, is 0.
     */
    private static int pickRank(ItemStack stack) {
        if (stack.is(Items.NETHERITE_PICKAXE)) {
            return 3;
        }
        if (stack.is(Items.DIAMOND_PICKAXE)) {
            return 2;
        }
        if (stack.is(Items.GOLDEN_PICKAXE)) {
            return 1;
        }
        return 0;
    }

    /**
     * An empty or unknown role, such as one read from an untagged mob, gets the default 1.02.
     */
    private static double speedForRole(String role) {
        return switch (role) {
            case ROLE_SCOUT -> 1.2;
            case ROLE_RAIDER -> 1.15;
            case ROLE_LEADER -> 1.08;
            default -> 1.02;
        };
    }

    /**
     * Copies each of the six equipment slots and the health, capped at the copy's own maximum.
     */
    private static void copyEquipment(Mob source, Mob target) {
        target.setItemSlot(EquipmentSlot.MAINHAND, source.getMainHandItem().copy());
        target.setItemSlot(EquipmentSlot.OFFHAND, source.getOffhandItem().copy());
        target.setItemSlot(EquipmentSlot.HEAD, source.getItemBySlot(EquipmentSlot.HEAD).copy());
        target.setItemSlot(EquipmentSlot.CHEST, source.getItemBySlot(EquipmentSlot.CHEST).copy());
        target.setItemSlot(EquipmentSlot.LEGS, source.getItemBySlot(EquipmentSlot.LEGS).copy());
        target.setItemSlot(EquipmentSlot.FEET, source.getItemBySlot(EquipmentSlot.FEET).copy());
        target.setHealth(Math.min(target.getMaxHealth(), source.getHealth()));
    }

    /**
     * Counts nether wart blocks as wood too, so mining them adds stems.
     */
    private static boolean isNetherWood(BlockState state) {
        return state.is(Blocks.CRIMSON_STEM)
            || state.is(Blocks.WARPED_STEM)
            || state.is(Blocks.CRIMSON_HYPHAE)
            || state.is(Blocks.WARPED_HYPHAE)
            || state.is(Blocks.NETHER_WART_BLOCK)
            || state.is(Blocks.WARPED_WART_BLOCK);
    }

    /**
     * soilPos is the block under the mined spot. A fungus is planted only if the spot is air and
     * the soil's nylium matches the mined species. Mined wart blocks never replant.
     */
    private static void maybeReplantNetherFungus(ServerLevel level, BlockPos soilPos, BlockState mined) {
        BlockPos plantPos = soilPos.above();
        if (!level.getBlockState(plantPos).isAir()) {
            return;
        }
        if (level.getBlockState(soilPos).is(Blocks.CRIMSON_NYLIUM)
            && (mined.is(Blocks.CRIMSON_STEM) || mined.is(Blocks.CRIMSON_HYPHAE))) {
            level.setBlockAndUpdate(plantPos, Blocks.CRIMSON_FUNGUS.defaultBlockState());
        } else if (level.getBlockState(soilPos).is(Blocks.WARPED_NYLIUM)
            && (mined.is(Blocks.WARPED_STEM) || mined.is(Blocks.WARPED_HYPHAE))) {
            level.setBlockAndUpdate(plantPos, Blocks.WARPED_FUNGUS.defaultBlockState());
        }
    }

    /**
     * Asks, by reflection, for the piglin to be marked immune to zombification. The method is
     * looked up once for the run. A failed lookup or failed call leaves the handle null, and every
     * later call then does nothing.
     */
    private static void tryKeepPiglinFromZombifying(Mob piglin) {
        if (!(piglin instanceof AbstractPiglin)) {
            return;
        }
        if (!triedImmuneLookup) {
            triedImmuneLookup = true;
            try {
                setImmuneToZombificationMethod = AbstractPiglin.class.getMethod("setImmuneToZombification", boolean.class);
            } catch (ReflectiveOperationException ignored) {
                setImmuneToZombificationMethod = null;
            }
        }
        if (setImmuneToZombificationMethod != null) {
            try {
                setImmuneToZombificationMethod.invoke(piglin, true);
            } catch (ReflectiveOperationException ignored) {
                setImmuneToZombificationMethod = null;
            }
        }
    }

    /**
     * What a mining party is sent after. The lower-cased name forms the task kind, such as
     * "mine_debris".
     */
    private enum ResourceGoal {
        WOOD,
        BLACKSTONE,
        GOLD,
        OBSIDIAN,
        FIRE,
        DIAMOND,
        DEBRIS
    }

    /**
     * One city block: where it goes, what it becomes, and how many units of each counter it costs.
     */
    private record BuildPlacement(BlockPos pos, BlockState state, int blackstoneCost, int plankCost, int obsidianCost) {
    }
}
