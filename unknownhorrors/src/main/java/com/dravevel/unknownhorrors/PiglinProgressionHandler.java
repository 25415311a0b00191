/*
 * Drives a non-fighting piglin or piglin brute through a resource economy around a fixed worksite,
 * with tick as the only entry point. Each tick, unless the mob has a live target, it fixes or
 * reads an anchor position and pulls the mob back when it strays beyond 16 blocks. Then, at most
 * once per 20 game ticks, it tries one action in priority order: crafting, building, looting a
 * container, harvesting a block, or else patrolling. Resource counts, the anchor, the cooldown and
 * the patrol step are all stored in the mob's persistent data, so they stay with the entity and
 * every helper shares them. Most actions first walk to their target and report success while
 * walking, so the real work happens on a later tick, once the mob is within 2.5 blocks.
 */
package com.dravevel.unknownhorrors;

import java.util.function.BiPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

final class PiglinProgressionHandler {
    /**
     * Persistent-data key for the game time before which no new work step may start; it is stored
     * as a long.
     */
    private static final String WORK_COOLDOWN_TAG = "unknownhorrors_piglin_work_cooldown";
    /**
     * Keys for the anchor's coordinates; only the X key's presence decides whether the anchor
     * exists yet.
     */
    private static final String BASE_X_TAG = "unknownhorrors_piglin_base_x";
    private static final String BASE_Y_TAG = "unknownhorrors_piglin_base_y";
    private static final String BASE_Z_TAG = "unknownhorrors_piglin_base_z";

    /**
     * Keys for per-mob resource counters stored as ints; an absent key reads as 0, and addResource
     * clamps every update at zero.
     */
    private static final String STEMS_TAG = "unknownhorrors_piglin_stems";
    private static final String PLANKS_TAG = "unknownhorrors_piglin_planks";
    private static final String STICKS_TAG = "unknownhorrors_piglin_sticks";
    private static final String BLACKSTONE_TAG = "unknownhorrors_piglin_blackstone";
    private static final String GOLD_TAG = "unknownhorrors_piglin_gold";
    private static final String DIAMONDS_TAG = "unknownhorrors_piglin_diamonds";
    private static final String DEBRIS_TAG = "unknownhorrors_piglin_ancient_debris";
    private static final String SCRAPS_TAG = "unknownhorrors_piglin_scraps";
    /**
     * Key for a counter that only grows; patrolWorksite reduces it modulo the number of patrol
     * offsets.
     */
    private static final String PATROL_STEP_TAG = "unknownhorrors_piglin_patrol_step";

    /**
     * Eight spots on the anchor's level forming a broken ring: x from -1 to 1 at z = ±2, and x =
     * ±2 at z = 0. None of them coincides with the east, south and west neighbours used for the
     * benches, because those lie at distance 1.
     */
    private static final int[][] BARRICADE_OFFSETS = {
            {-1, 0, -2}, {0, 0, -2}, {1, 0, -2},
            {-2, 0, 0},              {2, 0, 0},
            {-1, 0, 2}, {0, 0, 2}, {1, 0, 2}
    };
    /**
     * Patrol points: the anchor itself and the four spots two blocks away along each horizontal
     * axis, visited in this order.
     */
    private static final int[][] PATROL_OFFSETS = {
            {0, 0, 0}, {2, 0, 0}, {-2, 0, 0}, {0, 0, 2}, {0, 0, -2}
    };

    private PiglinProgressionHandler() {
    }

    /**
     * Must be called server-side for the mob; all state lives in persistent data, so calling it
     * less often only slows progress.
     */
    static void tick(ServerLevel level, Mob piglin) {
        // A living target means combat takes over; on such ticks no anchor is created and no
        // cooldown is consumed.
        if (piglin.getTarget() != null && piglin.getTarget().isAlive()) {
            return;
        }

        BlockPos anchor = getOrCreateAnchor(piglin);
        // 256 is a squared distance, so the mob is recalled once it is more than 16 blocks from
        // the anchor's centre. The recall happens on every tick, regardless of the work cooldown.
        if (piglin.distanceToSqr(Vec3.atCenterOf(anchor)) > 256.0D) {
            moveToBlock(piglin, anchor, 1.05D);
            return;
        }

        long gameTime = level.getGameTime();
        // Work runs at most once every 20 ticks; a mob with no cooldown key reads 0 and acts at
        // once.
        if (gameTime < piglin.getPersistentData().getLong(WORK_COOLDOWN_TAG)) {
            return;
        }
        // The cooldown is set before any action runs, so a step spent only walking still uses up
        // the 20 ticks.
        piglin.getPersistentData().putLong(WORK_COOLDOWN_TAG, gameTime + 20L);

        // The first action that returns true ends the step, so crafting always preempts building,
        // looting and harvesting.
        if (tryCraft(level, piglin, anchor)) {
            return;
        }

        if (tryBuild(level, piglin, anchor)) {
            return;
        }

        if (tryLootStructure(level, piglin, anchor)) {
            return;
        }

        if (tryHarvest(level, piglin, anchor)) {
            return;
        }

        // Reached only when every earlier action returned false.
        patrolWorksite(piglin, anchor);
    }

    /**
     * Checks recipes in a fixed order and performs at most one per call. Each branch returns true
     * when it either starts walking to its station or finishes the recipe. Costs are subtracted
     * from the counters directly; no container is involved.
     */
    private static boolean tryCraft(ServerLevel level, Mob piglin, BlockPos anchor) {
        // Stems become planks at the anchor, even without a crafting table. With no table they
        // keep converting while any stems remain; once a table exists they stop at 12 planks. One
        // stem gives four planks, so three stems take a mob from 0 to 12.
        if (getResource(piglin, STEMS_TAG) > 0 && (!hasCraftingTable(level, anchor) || getResource(piglin, PLANKS_TAG) < 12)) {
            if (moveToBlockIfNeeded(piglin, anchor)) {
                return true;
            }
            addResource(piglin, STEMS_TAG, -1);
            addResource(piglin, PLANKS_TAG, 4);
            emitCraft(level, piglin, ParticleTypes.HAPPY_VILLAGER, SoundEvents.WOOD_PLACE);
            return true;
        }

        // Two planks yield four sticks, and crafting stops once 8 sticks are held; the count can
        // end above 8, for example 6 + 4 = 10.
        if (hasCraftingTable(level, anchor) && getResource(piglin, PLANKS_TAG) >= 2 && getResource(piglin, STICKS_TAG) < 8) {
            if (moveToBlockIfNeeded(piglin, craftingTablePos(anchor))) {
                return true;
            }
            addResource(piglin, PLANKS_TAG, -2);
            addResource(piglin, STICKS_TAG, 4);
            emitCraft(level, piglin, ParticleTypes.CLOUD, SoundEvents.WOOD_PLACE);
            return true;
        }

        // Rank below 1 means the mob holds no gold-or-better weapon. canCraftWeapon and
        // craftWeapon charge 3 material and 2 sticks for a brute's axe, and 2 material and 1 stick
        // for anyone else's sword.
        if (hasCraftingTable(level, anchor) && weaponRank(piglin, piglin.getMainHandItem()) < 1
                && canCraftWeapon(piglin, GOLD_TAG, STICKS_TAG)) {
            if (moveToBlockIfNeeded(piglin, craftingTablePos(anchor))) {
                return true;
            }
            craftWeapon(piglin, GOLD_TAG);
            emitCraft(level, piglin, ParticleTypes.CRIT, SoundEvents.ITEM_PICKUP);
            return true;
        }

        // The golden pickaxe goes into the offhand, which is the only slot any pick check in this
        // class reads.
        if (hasCraftingTable(level, anchor) && pickRank(piglin.getOffhandItem()) < 1 && getResource(piglin, GOLD_TAG) >= 3 && getResource(piglin, STICKS_TAG) >= 2) {
            if (moveToBlockIfNeeded(piglin, craftingTablePos(anchor))) {
                return true;
            }
            addResource(piglin, GOLD_TAG, -3);
            addResource(piglin, STICKS_TAG, -2);
            piglin.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.GOLDEN_PICKAXE));
            emitCraft(level, piglin, ParticleTypes.CRIT, SoundEvents.ITEM_PICKUP);
            return true;
        }

        // Upgrades a gold weapon, or a missing one, to diamond. If the rank is 0 and gold suffices
        // too, the gold branch above runs first.
        if (hasCraftingTable(level, anchor) && weaponRank(piglin, piglin.getMainHandItem()) < 2
                && canCraftWeapon(piglin, DIAMONDS_TAG, STICKS_TAG)) {
            if (moveToBlockIfNeeded(piglin, craftingTablePos(anchor))) {
                return true;
            }
            craftWeapon(piglin, DIAMONDS_TAG);
            emitCraft(level, piglin, ParticleTypes.CRIT, SoundEvents.ITEM_PICKUP);
            return true;
        }

        // Same shape as the gold pick recipe but with diamonds; when gold is short it also
        // replaces a missing pick directly.
        if (hasCraftingTable(level, anchor) && pickRank(piglin.getOffhandItem()) < 2 && getResource(piglin, DIAMONDS_TAG) >= 3 && getResource(piglin, STICKS_TAG) >= 2) {
            if (moveToBlockIfNeeded(piglin, craftingTablePos(anchor))) {
                return true;
            }
            addResource(piglin, DIAMONDS_TAG, -3);
            addResource(piglin, STICKS_TAG, -2);
            piglin.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.DIAMOND_PICKAXE));
            emitCraft(level, piglin, ParticleTypes.CRIT, SoundEvents.ITEM_PICKUP);
            return true;
        }

        // Smelting one debris into one scrap burns one plank, or one stem when planks are empty;
        // the condition guarantees one of them is positive.
        if (hasFurnace(level, anchor) && getResource(piglin, DEBRIS_TAG) > 0
                && (getResource(piglin, PLANKS_TAG) > 0 || getResource(piglin, STEMS_TAG) > 0)) {
            if (moveToBlockIfNeeded(piglin, furnacePos(anchor))) {
                return true;
            }
            addResource(piglin, DEBRIS_TAG, -1);
            addResource(piglin, SCRAPS_TAG, 1);
            if (getResource(piglin, PLANKS_TAG) > 0) {
                addResource(piglin, PLANKS_TAG, -1);
            } else {
                addResource(piglin, STEMS_TAG, -1);
            }
            emitCraft(level, piglin, ParticleTypes.SMOKE, SoundEvents.FIRECHARGE_USE);
            return true;
        }

        // The smithing table is visited only while diamond gear waits for an upgrade, and 4 gold
        // and 4 scraps are taken only when upgradeNetheriteItem changed an item.
        if (hasSmithingTable(level, anchor) && requiredNetheriteUpgrades(piglin) > 0
                && getResource(piglin, GOLD_TAG) >= 4 && getResource(piglin, SCRAPS_TAG) >= 4) {
            if (moveToBlockIfNeeded(piglin, smithingTablePos(anchor))) {
                return true;
            }
            if (upgradeNetheriteItem(piglin)) {
                addResource(piglin, GOLD_TAG, -4);
                addResource(piglin, SCRAPS_TAG, -4);
                emitCraft(level, piglin, ParticleTypes.LAVA, SoundEvents.ANVIL_USE);
                return true;
            }
        }

        return false;
    }

    /**
     * Places at most one block per call, in this order: crafting table, furnace, barricade ring,
     * smithing table. Each cost is checked beforehand but deducted only after re-reading the world
     * shows the block in place, so a call that only starts walking costs nothing.
     */
    private static boolean tryBuild(ServerLevel level, Mob piglin, BlockPos anchor) {
        // The table needs 4 planks. The furnace and the smithing table both require an existing
        // table first.
        if (!hasCraftingTable(level, anchor) && getResource(piglin, PLANKS_TAG) >= 4) {
            if (placeWorkbench(level, piglin, craftingTablePos(anchor), Blocks.CRAFTING_TABLE.defaultBlockState(), SoundEvents.WOOD_PLACE)) {
                if (hasCraftingTable(level, anchor)) {
                    addResource(piglin, PLANKS_TAG, -4);
                }
                return true;
            }
        }

        // 8 blackstone buys the furnace at the south neighbour.
        if (!hasFurnace(level, anchor) && hasCraftingTable(level, anchor) && getResource(piglin, BLACKSTONE_TAG) >= 8) {
            if (placeWorkbench(level, piglin, furnacePos(anchor), Blocks.FURNACE.defaultBlockState(), SoundEvents.STONE_PLACE)) {
                if (hasFurnace(level, anchor)) {
                    addResource(piglin, BLACKSTONE_TAG, -8);
                }
                return true;
            }
        }

        // Barricade blocks cost one blackstone each and are filled in array order. When a spot
        // holds a solid block other than blackstone, placeWorkbench returns false and the loop
        // moves on to the next spot instead of ending the step.
        for (int[] offset : BARRICADE_OFFSETS) {
            BlockPos pos = anchor.offset(offset[0], offset[1], offset[2]);
            if (!level.getBlockState(pos).is(Blocks.BLACKSTONE) && getResource(piglin, BLACKSTONE_TAG) > 0) {
                if (placeWorkbench(level, piglin, pos, Blocks.BLACKSTONE.defaultBlockState(), SoundEvents.STONE_PLACE)) {
                    if (level.getBlockState(pos).is(Blocks.BLACKSTONE)) {
                        addResource(piglin, BLACKSTONE_TAG, -1);
                    }
                    return true;
                }
            }
        }

        // The smithing table comes last, so scarce blackstone completes the barricade ring first.
        // The table costs 4 blackstone, 4 planks and 2 gold.
        if (!hasSmithingTable(level, anchor) && hasCraftingTable(level, anchor)
                && getResource(piglin, BLACKSTONE_TAG) >= 4
                && getResource(piglin, PLANKS_TAG) >= 4
                && getResource(piglin, GOLD_TAG) >= 2) {
            if (placeWorkbench(level, piglin, smithingTablePos(anchor), Blocks.SMITHING_TABLE.defaultBlockState(), SoundEvents.ANVIL_PLACE)) {
                if (hasSmithingTable(level, anchor)) {
                    addResource(piglin, BLACKSTONE_TAG, -4);
                    addResource(piglin, PLANKS_TAG, -4);
                    addResource(piglin, GOLD_TAG, -2);
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Raids nearby containers until the mob holds a diamond-or-better weapon and pick, plus
     * reserves of 8 gold and 2 diamonds. One item is taken per visit.
     */
    private static boolean tryLootStructure(ServerLevel level, Mob piglin, BlockPos anchor) {
        if (weaponRank(piglin, piglin.getMainHandItem()) >= 2
                && pickRank(piglin.getOffhandItem()) >= 2
                && getResource(piglin, GOLD_TAG) >= 8
                && getResource(piglin, DIAMONDS_TAG) >= 2) {
            return false;
        }

        // The search is centred on the anchor, not on the mob.
        BlockPos chestPos = findNearestLootContainer(level, anchor, 24, piglin);
        if (chestPos == null) {
            return false;
        }

        if (moveToBlockIfNeeded(piglin, chestPos)) {
            return true;
        }

        // Read again after arriving, because the container may have changed or gone while the mob
        // walked.
        BlockEntity blockEntity = level.getBlockEntity(chestPos);
        if (blockEntity instanceof Container container) {
            // Strict greater-than keeps the earliest slot on ties. Empty or useless slots score -1
            // and never beat the starting value.
            int bestSlot = -1;
            int bestPriority = -1;
            for (int slot = 0; slot < container.getContainerSize(); slot++) {
                int priority = lootPriority(piglin, container.getItem(slot));
                if (priority > bestPriority) {
                    bestPriority = priority;
                    bestSlot = slot;
                }
            }

            // Happens when every slot scores -1, for example when the container was emptied while
            // the mob walked.
            if (bestSlot < 0) {
                return false;
            }

            // Only one item leaves the stack, so taking a stack of 9 gold ingots needs nine
            // visits.
            ItemStack loot = container.removeItem(bestSlot, 1);
            if (loot.isEmpty()) {
                return false;
            }

            // Marks the block entity dirty so that the removal is saved.
            blockEntity.setChanged();
            applyLootToPiglin(piglin, loot);
            level.playSound(null, chestPos, SoundEvents.CHEST_OPEN, SoundSource.HOSTILE, 0.6F, 0.9F);
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, piglin.getX(), piglin.getY(1.0D), piglin.getZ(), 6, 0.2D, 0.25D, 0.2D, 0.02D);
            return true;
        }

        return false;
    }

    /**
     * Picks one need in priority order (wood, blackstone, gold, then debris); with none pending,
     * it takes any wood, blackstone or gold. It then walks to the nearest match and breaks it once
     * close. Unlike the other actions, it reissues the move order on every call.
     */
    private static boolean tryHarvest(ServerLevel level, Mob piglin, BlockPos anchor) {
        BlockPos harvestPos = null;

        if (needsWood(level, piglin, anchor)) {
            // Worksite positions are excluded so that the mob does not mine its own barricade or
            // benches. The debris search skips this check and uses a wider 28-block radius.
            harvestPos = findNearestBlock(level, anchor, 18, (pos, state) -> isNetherWood(state) && !isWorksiteBlock(anchor, pos));
        } else if (needsBlackstone(level, piglin, anchor)) {
            harvestPos = findNearestBlock(level, anchor, 18, (pos, state) -> isBlackstoneResource(state) && !isWorksiteBlock(anchor, pos));
        } else if (needsGold(piglin)) {
            harvestPos = findNearestBlock(level, anchor, 18, (pos, state) -> isGoldResource(state) && !isWorksiteBlock(anchor, pos));
        } else if (needsAncientDebris(piglin)) {
            harvestPos = findNearestBlock(level, anchor, 28, (pos, state) -> state.is(Blocks.ANCIENT_DEBRIS));
        } else {
            // With every need met it still gathers general resources, so patrol is reached only
            // when nothing matching lies within range.
            harvestPos = findNearestBlock(level, anchor, 18, (pos, state) -> (isGoldResource(state) || isBlackstoneResource(state) || isNetherWood(state)) && !isWorksiteBlock(anchor, pos));
        }

        if (harvestPos == null) {
            return false;
        }

        // The step counts as done while the block is still out of reach.
        moveToBlock(piglin, harvestPos, 1.05D);
        if (!piglin.blockPosition().closerThan(harvestPos, 2.5D)) {
            return true;
        }

        // Read again at the target, because the block may have changed since the search.
        BlockState state = level.getBlockState(harvestPos);
        if (state.isAir()) {
            return false;
        }

        // Debris is left in place unless the offhand pick ranks diamond or better.
        if (state.is(Blocks.ANCIENT_DEBRIS) && pickRank(piglin.getOffhandItem()) < 2) {
            return false;
        }

        // Passing false suppresses the block's normal drops; the yield comes from
        // collectHarvestedResource instead.
        if (!level.destroyBlock(harvestPos, false, piglin)) {
            return false;
        }

        // Uses the state captured before destruction, because the position is now air.
        collectHarvestedResource(piglin, state);
        if (isNetherWood(state)) {
            // Only the block directly below the mined one is considered as soil.
            maybeReplantNetherFungus(level, harvestPos.below(), state);
        }
        level.playSound(null, harvestPos, state.getSoundType().getBreakSound(), SoundSource.HOSTILE, 0.7F, 0.95F);
        level.sendParticles(ParticleTypes.SMOKE, harvestPos.getX() + 0.5D, harvestPos.getY() + 0.5D, harvestPos.getZ() + 0.5D, 10, 0.25D, 0.25D, 0.25D, 0.01D);
        return true;
    }

    /**
     * Sends the mob to the next patrol point on each idle step, cycling through the anchor and
     * then two blocks east, west, south and north.
     */
    private static void patrolWorksite(Mob piglin, BlockPos anchor) {
        int step = piglin.getPersistentData().getInt(PATROL_STEP_TAG);
        int[] offset = PATROL_OFFSETS[step % PATROL_OFFSETS.length];
        piglin.getNavigation().moveTo(anchor.getX() + offset[0] + 0.5D, anchor.getY() + offset[1], anchor.getZ() + offset[2] + 0.5D, 0.95D);
        piglin.getPersistentData().putInt(PATROL_STEP_TAG, step + 1);
    }

    /**
     * The first call records the mob's current block position. Later calls always return that
     * stored position, even if the mob is moved elsewhere.
     */
    private static BlockPos getOrCreateAnchor(Mob piglin) {
        if (!piglin.getPersistentData().contains(BASE_X_TAG)) {
            BlockPos pos = piglin.blockPosition();
            piglin.getPersistentData().putInt(BASE_X_TAG, pos.getX());
            piglin.getPersistentData().putInt(BASE_Y_TAG, pos.getY());
            piglin.getPersistentData().putInt(BASE_Z_TAG, pos.getZ());
        }

        return new BlockPos(
                piglin.getPersistentData().getInt(BASE_X_TAG),
                piglin.getPersistentData().getInt(BASE_Y_TAG),
                piglin.getPersistentData().getInt(BASE_Z_TAG)
        );
    }

    /**
     * Wood is wanted until a table exists and at least 8 planks and 4 sticks are held.
     */
    private static boolean needsWood(ServerLevel level, Mob piglin, BlockPos anchor) {
        return !hasCraftingTable(level, anchor) || getResource(piglin, PLANKS_TAG) < 8 || getResource(piglin, STICKS_TAG) < 4;
    }

    private static boolean needsBlackstone(ServerLevel level, Mob piglin, BlockPos anchor) {
        // Compares held blackstone with the total still needed for missing structures, so
        // gathering stops once the stock would cover all of them.
        return getResource(piglin, BLACKSTONE_TAG) < missingBlackstone(level, anchor);
    }

    private static boolean needsGold(Mob piglin) {
        // Keeps 8 gold in reserve plus 4 per pending netherite upgrade; a diamond sword with a
        // diamond pick needs 2 * 4 + 8 = 16.
        return getResource(piglin, GOLD_TAG) < requiredNetheriteUpgrades(piglin) * 4 + 8;
    }

    private static boolean needsAncientDebris(Mob piglin) {
        // Debris is sought only with a diamond-or-better pick. Raw debris and scraps count
        // together toward 4 per pending upgrade.
        return pickRank(piglin.getOffhandItem()) >= 2
                && getResource(piglin, DEBRIS_TAG) + getResource(piglin, SCRAPS_TAG) < requiredNetheriteUpgrades(piglin) * 4;
    }

    /**
     * Adds 8 for a missing furnace, 4 for a missing smithing table, and 1 for each barricade spot
     * that is not yet blackstone, so a bare site needs 8 + 4 + 8 = 20.
     */
    private static int missingBlackstone(ServerLevel level, BlockPos anchor) {
        int needed = 0;
        if (!hasFurnace(level, anchor)) {
            needed += 8;
        }
        if (!hasSmithingTable(level, anchor)) {
            needed += 4;
        }

        for (int[] offset : BARRICADE_OFFSETS) {
            if (!level.getBlockState(anchor.offset(offset[0], offset[1], offset[2])).is(Blocks.BLACKSTONE)) {
                needed++;
            }
        }
        return needed;
    }

    /**
     * Counts held items at exactly diamond rank; netherite (rank 3) and gold (rank 1) are not
     * counted, so the result is 0, 1 or 2.
     */
    private static int requiredNetheriteUpgrades(Mob piglin) {
        int needed = 0;
        if (weaponRank(piglin, piglin.getMainHandItem()) == 2) {
            needed++;
        }
        if (pickRank(piglin.getOffhandItem()) == 2) {
            needed++;
        }
        return needed;
    }

    private static boolean canCraftWeapon(Mob piglin, String materialTag, String sticksTag) {
        return getResource(piglin, materialTag) >= (piglin instanceof PiglinBrute ? 3 : 2)
                && getResource(piglin, sticksTag) >= (piglin instanceof PiglinBrute ? 2 : 1);
    }

    /**
     * Assumes canCraftWeapon passed; otherwise the counters clamp at zero. Only the material tag
     * decides diamond or gold, so any tag other than diamonds gives a golden weapon.
     */
    private static void craftWeapon(Mob piglin, String materialTag) {
        addResource(piglin, materialTag, -(piglin instanceof PiglinBrute ? 3 : 2));
        addResource(piglin, STICKS_TAG, -(piglin instanceof PiglinBrute ? 2 : 1));
        if (piglin instanceof PiglinBrute) {
            Item item = materialTag.equals(DIAMONDS_TAG) ? Items.DIAMOND_AXE : Items.GOLDEN_AXE;
            piglin.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(item));
            return;
        }

        Item item = materialTag.equals(DIAMONDS_TAG) ? Items.DIAMOND_SWORD : Items.GOLDEN_SWORD;
        piglin.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(item));
    }

    /**
     * Upgrades at most one item per call, main hand first, so a mob holding both a diamond weapon
     * and a diamond pick needs two smithing visits.
     */
    private static boolean upgradeNetheriteItem(Mob piglin) {
        ItemStack main = piglin.getMainHandItem();
        if (main.is(Items.DIAMOND_SWORD)) {
            piglin.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.NETHERITE_SWORD));
            return true;
        }
        if (main.is(Items.DIAMOND_AXE)) {
            piglin.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.NETHERITE_AXE));
            return true;
        }
        if (piglin.getOffhandItem().is(Items.DIAMOND_PICKAXE)) {
            piglin.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.NETHERITE_PICKAXE));
            return true;
        }
        return false;
    }

    /**
     * Returns true when the piglin is only walking or has placed the block; callers charge the
     * cost only once the block stands. The method returns false when the spot is solid or has
     * nothing under it.
     */
    private static boolean placeWorkbench(ServerLevel level, Mob piglin, BlockPos pos, BlockState state, SoundEvent sound) {
        if (moveToBlockIfNeeded(piglin, pos)) {
            return true;
        }

        BlockState current = level.getBlockState(pos);
        if ((!current.isAir() && !current.canBeReplaced()) || level.getBlockState(pos.below()).isAir()) {
            return false;
        }

        level.setBlockAndUpdate(pos, state);
        level.playSound(null, pos, sound, SoundSource.HOSTILE, 0.65F, 0.95F);
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, 5, 0.15D, 0.15D, 0.15D, 0.01D);
        return true;
    }

    /**
     * Scans a box 2 * radius + 1 wide and 7 blocks tall around the centre; with radius 24 that is
     * 49 * 7 * 49 = 16807 positions per call. It returns the nearest container holding any useful
     * item by squared distance, keeping the first one found on ties.
     */
    private static BlockPos findNearestLootContainer(ServerLevel level, BlockPos center, int radius, Mob piglin) {
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;

        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-radius, -3, -radius), center.offset(radius, 3, radius))) {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (!(blockEntity instanceof Container container) || !containerHasUsefulLoot(container, piglin)) {
                continue;
            }

            double distance = pos.distSqr(center);
            if (distance < bestDistance) {
                bestDistance = distance;
                // betweenClosed reuses one mutable position, so the match must be copied with
                // immutable before the loop moves on.
                best = pos.immutable();
            }
        }

        return best;
    }

    private static boolean containerHasUsefulLoot(Container container, Mob piglin) {
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            if (lootPriority(piglin, container.getItem(slot)) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scores an item for this mob: upgrades to weapon, pick and armour outrank raw materials, and
     * -1 means not worth taking. A golden sword scores 90 for a mob holding nothing, but -1 once
     * it holds one, since it no longer beats the current rank.
     */
    private static int lootPriority(Mob piglin, ItemStack stack) {
        if (stack.isEmpty()) {
            return -1;
        }

        if (isBetterWeaponLoot(piglin, stack)) {
            return 90;
        }
        if (isBetterPickLoot(stack, piglin.getOffhandItem())) {
            return 85;
        }
        // Armour is compared only with the piece already worn in the matching slot.
        EquipmentSlot armorSlot = resolveArmorSlot(stack);
        if (armorSlot != null && isBetterArmorLoot(stack, piglin.getItemBySlot(armorSlot))) {
            return 80;
        }
        if (stack.is(Items.DIAMOND)) {
            return 70;
        }
        if (stack.is(Items.ANCIENT_DEBRIS)) {
            return 68;
        }
        if (stack.is(Items.NETHERITE_SCRAP)) {
            return 66;
        }
        if (stack.is(Items.GOLD_INGOT) || stack.is(Items.GOLD_BLOCK) || stack.is(Items.GOLD_NUGGET)) {
            return 60;
        }
        return -1;
    }

    /**
     * Runs the same checks in the same order as lootPriority, so the item goes to the use it was
     * scored for. Equipment replaces the old item outright. Raw materials become counters, with a
     * gold block worth 9 gold and a nugget worth 1.
     */
    private static void applyLootToPiglin(Mob piglin, ItemStack loot) {
        if (isBetterWeaponLoot(piglin, loot)) {
            piglin.setItemSlot(EquipmentSlot.MAINHAND, loot.copyWithCount(1));
            return;
        }
        if (isBetterPickLoot(loot, piglin.getOffhandItem())) {
            piglin.setItemSlot(EquipmentSlot.OFFHAND, loot.copyWithCount(1));
            return;
        }
        EquipmentSlot armorSlot = resolveArmorSlot(loot);
        if (armorSlot != null && isBetterArmorLoot(loot, piglin.getItemBySlot(armorSlot))) {
            piglin.setItemSlot(armorSlot, loot.copyWithCount(1));
            return;
        }

        if (loot.is(Items.DIAMOND)) {
            addResource(piglin, DIAMONDS_TAG, 1);
        } else if (loot.is(Items.ANCIENT_DEBRIS)) {
            addResource(piglin, DEBRIS_TAG, 1);
        } else if (loot.is(Items.NETHERITE_SCRAP)) {
            addResource(piglin, SCRAPS_TAG, 1);
        } else if (loot.is(Items.GOLD_INGOT)) {
            addResource(piglin, GOLD_TAG, 1);
        } else if (loot.is(Items.GOLD_BLOCK)) {
            addResource(piglin, GOLD_TAG, 9);
        } else if (loot.is(Items.GOLD_NUGGET)) {
            addResource(piglin, GOLD_TAG, 1);
        }
    }

    private static boolean isBetterWeaponLoot(Mob piglin, ItemStack stack) {
        return weaponRank(piglin, stack) > weaponRank(piglin, piglin.getMainHandItem());
    }

    private static boolean isBetterPickLoot(ItemStack candidate, ItemStack current) {
        return pickRank(candidate) > pickRank(current);
    }

    /**
     * The slot check means a non-armour candidate never counts as better, even against an empty
     * slot.
     */
    private static boolean isBetterArmorLoot(ItemStack candidate, ItemStack current) {
        return resolveArmorSlot(candidate) != null && armorRank(candidate) > armorRank(current);
    }

    /**
     * Returns null for anything other than the twelve golden, diamond or netherite armour pieces.
     */
    private static EquipmentSlot resolveArmorSlot(ItemStack stack) {
        if (stack.is(Items.GOLDEN_HELMET) || stack.is(Items.DIAMOND_HELMET) || stack.is(Items.NETHERITE_HELMET)) {
            return EquipmentSlot.HEAD;
        }
        if (stack.is(Items.GOLDEN_CHESTPLATE) || stack.is(Items.DIAMOND_CHESTPLATE) || stack.is(Items.NETHERITE_CHESTPLATE)) {
            return EquipmentSlot.CHEST;
        }
        if (stack.is(Items.GOLDEN_LEGGINGS) || stack.is(Items.DIAMOND_LEGGINGS) || stack.is(Items.NETHERITE_LEGGINGS)) {
            return EquipmentSlot.LEGS;
        }
        if (stack.is(Items.GOLDEN_BOOTS) || stack.is(Items.DIAMOND_BOOTS) || stack.is(Items.NETHERITE_BOOTS)) {
            return EquipmentSlot.FEET;
        }
        return null;
    }

    /**
     * Netherite scores 3, diamond 2, gold 1, and anything else, including an empty stack, 0.
     */
    private static int armorRank(ItemStack stack) {
        if (stack.is(Items.NETHERITE_HELMET) || stack.is(Items.NETHERITE_CHESTPLATE) || stack.is(Items.NETHERITE_LEGGINGS) || stack.is(Items.NETHERITE_BOOTS)) {
            return 3;
        }
        if (stack.is(Items.DIAMOND_HELMET) || stack.is(Items.DIAMOND_CHESTPLATE) || stack.is(Items.DIAMOND_LEGGINGS) || stack.is(Items.DIAMOND_BOOTS)) {
            return 2;
        }
        if (stack.is(Items.GOLDEN_HELMET) || stack.is(Items.GOLDEN_CHESTPLATE) || stack.is(Items.GOLDEN_LEGGINGS) || stack.is(Items.GOLDEN_BOOTS)) {
            return 1;
        }
        return 0;
    }

    /**
     * A brute values only axes, while other mobs rank swords and axes alike; a diamond axe is 2
     * for both, but a golden sword is 0 for a brute.
     */
    private static int weaponRank(Mob piglin, ItemStack stack) {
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
     * Same tiers as the other ranks, for pickaxes only.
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
     * Yield per block: wood gives 1 stem, blackstone 1 blackstone, gilded blackstone 1 blackstone
     * and 1 gold, nether gold ore 2 gold, and debris 1 debris.
     */
    private static void collectHarvestedResource(Mob piglin, BlockState state) {
        if (isNetherWood(state)) {
            addResource(piglin, STEMS_TAG, 1);
        } else if (state.is(Blocks.BLACKSTONE)) {
            addResource(piglin, BLACKSTONE_TAG, 1);
        } else if (state.is(Blocks.GILDED_BLACKSTONE)) {
            addResource(piglin, BLACKSTONE_TAG, 1);
            addResource(piglin, GOLD_TAG, 1);
        } else if (state.is(Blocks.NETHER_GOLD_ORE)) {
            addResource(piglin, GOLD_TAG, 2);
        } else if (state.is(Blocks.ANCIENT_DEBRIS)) {
            addResource(piglin, DEBRIS_TAG, 1);
        }
    }

    /**
     * Same squared-distance search as findNearestLootContainer, but 9 blocks tall, so radius 18
     * scans 37 * 9 * 37 = 12321 positions. The matcher receives the reused mutable position and
     * must not keep it.
     */
    private static BlockPos findNearestBlock(ServerLevel level, BlockPos center, int radius, BiPredicate<BlockPos, BlockState> matcher) {
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-radius, -4, -radius), center.offset(radius, 4, radius))) {
            BlockState state = level.getBlockState(pos);
            if (!matcher.test(pos, state)) {
                continue;
            }

            double distance = pos.distSqr(center);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = pos.immutable();
            }
        }
        return best;
    }

    /**
     * Wart blocks count as wood here too, so mining them yields stems.
     */
    private static boolean isNetherWood(BlockState state) {
        return state.is(Blocks.CRIMSON_STEM)
                || state.is(Blocks.WARPED_STEM)
                || state.is(Blocks.CRIMSON_HYPHAE)
                || state.is(Blocks.WARPED_HYPHAE)
                || state.is(Blocks.NETHER_WART_BLOCK)
                || state.is(Blocks.WARPED_WART_BLOCK);
    }

    private static boolean isBlackstoneResource(BlockState state) {
        return state.is(Blocks.BLACKSTONE) || state.is(Blocks.GILDED_BLACKSTONE);
    }

    /**
     * Gilded blackstone matches both this test and isBlackstoneResource.
     */
    private static boolean isGoldResource(BlockState state) {
        return state.is(Blocks.NETHER_GOLD_ORE) || state.is(Blocks.GILDED_BLACKSTONE);
    }

    /**
     * True for the eight barricade spots and the three bench spots; the anchor block itself is not
     * included.
     */
    private static boolean isWorksiteBlock(BlockPos anchor, BlockPos pos) {
        for (int[] offset : BARRICADE_OFFSETS) {
            if (pos.equals(anchor.offset(offset[0], offset[1], offset[2]))) {
                return true;
            }
        }
        return pos.equals(craftingTablePos(anchor))
                || pos.equals(furnacePos(anchor))
                || pos.equals(smithingTablePos(anchor));
    }

    /**
     * Plants a fungus matching the mined wood's colour, but only when the spot above the soil is
     * air and the soil is the matching nylium; wart blocks never replant.
     */
    private static void maybeReplantNetherFungus(ServerLevel level, BlockPos soilPos, BlockState mined) {
        // The caller passes harvestPos.below(), so this is the block that was just destroyed.
        BlockPos plantPos = soilPos.above();
        if (!level.getBlockState(plantPos).isAir()) {
            return;
        }

        if (level.getBlockState(soilPos).is(Blocks.CRIMSON_NYLIUM) && (mined.is(Blocks.CRIMSON_STEM) || mined.is(Blocks.CRIMSON_HYPHAE))) {
            level.setBlockAndUpdate(plantPos, Blocks.CRIMSON_FUNGUS.defaultBlockState());
        } else if (level.getBlockState(soilPos).is(Blocks.WARPED_NYLIUM) && (mined.is(Blocks.WARPED_STEM) || mined.is(Blocks.WARPED_HYPHAE))) {
            level.setBlockAndUpdate(plantPos, Blocks.WARPED_FUNGUS.defaultBlockState());
        }
    }

    private static boolean hasCraftingTable(ServerLevel level, BlockPos anchor) {
        return level.getBlockState(craftingTablePos(anchor)).is(Blocks.CRAFTING_TABLE);
    }

    private static boolean hasFurnace(ServerLevel level, BlockPos anchor) {
        return level.getBlockState(furnacePos(anchor)).is(Blocks.FURNACE);
    }

    private static boolean hasSmithingTable(ServerLevel level, BlockPos anchor) {
        return level.getBlockState(smithingTablePos(anchor)).is(Blocks.SMITHING_TABLE);
    }

    /**
     * Bench layout: the crafting table is one block east of the anchor, the furnace south and the
     * smithing table west, all at anchor height.
     */
    private static BlockPos craftingTablePos(BlockPos anchor) {
        return anchor.east();
    }

    private static BlockPos furnacePos(BlockPos anchor) {
        return anchor.south();
    }

    private static BlockPos smithingTablePos(BlockPos anchor) {
        return anchor.west();
    }

    private static void moveToBlock(Mob piglin, BlockPos pos, double speed) {
        piglin.getNavigation().moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, speed);
    }

    /**
     * Returns true after issuing a move while the mob is still travelling; false means it is
     * within 2.5 blocks and may act now. Callers treat true as a completed step.
     */
    private static boolean moveToBlockIfNeeded(Mob piglin, BlockPos pos) {
        if (piglin.blockPosition().closerThan(pos, 2.5D)) {
            return false;
        }

        moveToBlock(piglin, pos, 1.05D);
        return true;
    }

    private static int getResource(Mob piglin, String tag) {
        return piglin.getPersistentData().getInt(tag);
    }

    private static void addResource(Mob piglin, String tag, int delta) {
        // Clamping at zero keeps every counter non-negative, so subtracting more than is held
        // leaves 0.
        piglin.getPersistentData().putInt(tag, Math.max(0, getResource(piglin, tag) + delta));
    }

    /**
     * Shared crafting feedback: one sound at the mob and eight particles at the top of its
     * bounding box.
     */
    private static void emitCraft(ServerLevel level, Mob piglin, ParticleOptions particle, SoundEvent sound) {
        level.playSound(null, piglin.blockPosition(), sound, SoundSource.HOSTILE, 0.7F, 1.0F);
        level.sendParticles(particle, piglin.getX(), piglin.getY(1.0D), piglin.getZ(), 8, 0.25D, 0.25D, 0.25D, 0.02D);
    }
}
