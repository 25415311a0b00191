/*
 * Tests piglin colony behaviour in a game started in Oblivion mode. Each test lays a floor in its
 * own distant area and places a player nearby. It spawns piglins or a brute there, then ticks the
 * shared server a fixed count or until a condition holds. After that it checks blocks, equipment,
 * persistent-data keys on the mobs, and the colony record kept by PiglinCivilizationSavedData.
 * Between tests, clear removes every entity but leaves placed blocks, which is why each area sits
 * at its own coordinates. portalColony builds a colony already stocked for a portal, and litInside
 * checks a 4-by-5 obsidian frame with fire inside.
 */
package com.dravevel.unknownhorrors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PiglinCivilizationTest {
    private static Game game;
    /**
     * Most colonies are built here, and colonyOf looks records up through this level's saved data.
     */
    private static ServerLevel nether;

    @BeforeAll
    static void start() {
        game = Game.startInOblivion();
        nether = game.server.getLevel(Level.NETHER);
    }

    /** Each test works in its own area; afterwards its players, mobs and items leave the world. */
    @AfterEach
    void clear() {
        // Players leave through the player list and every other entity is discarded; blocks placed
        // by a test are not cleared.
        for (ServerLevel level : game.server.getAllLevels()) {
            for (Entity e : level.getAllEntities()) {
                if (e instanceof ServerPlayer p) {
                    game.server.getPlayerList().remove(p);
                } else {
                    e.discard();
                }
            }
        }
    }

    /** J25: a colony of piglins led by its brute takes roles, mines stems, loots a chest, crafts and grows; saved in overworld storage. */
    @Test
    void j25Colony() {
        // The floor below uses radius 20, a 41-by-41 square of nylium one block under the anchor.
        BlockPos o = new BlockPos(1000, 65, 0);
        floor(nether, o, 20, Blocks.CRIMSON_NYLIUM);
        player(nether, o.offset(-6, 0, -6));
        Mob brute = mob(nether, EntityType.PIGLIN_BRUTE, o);
        Mob smith = mob(nether, EntityType.PIGLIN, o.offset(1, 0, 1));
        Mob builder = mob(nether, EntityType.PIGLIN, o.offset(-1, 0, 1));
        Mob miner = mob(nether, EntityType.PIGLIN, o.offset(0, 0, 2));
        Mob scout = mob(nether, EntityType.PIGLIN, o.offset(2, 0, 0));
        scout.setHealth(8.0F);
        // A 3-by-2-by-2 block of crimson stems, twelve in all, 10 to 12 blocks east of the anchor;
        // stems() counts the same box.
        for (BlockPos p : BlockPos.betweenClosed(o.offset(10, 0, 0), o.offset(12, 1, 1))) {
            nether.setBlockAndUpdate(p, Blocks.CRIMSON_STEM.defaultBlockState());
        }
        ChestBlockEntity chest = chest(nether, o.offset(-3, 0, 3), new ItemStack(Items.GOLD_INGOT, 16));

        PiglinCivilizationSavedData.ColonyState colony = colonyOf(brute);
        // The run waits up to 600 ticks for city level 1, all twelve stems gone and the chest's
        // first slot emptied.
        game.tickUntil(() -> colony.cityLevel >= 1 && stems(o) == 0 && chest.getItem(0).isEmpty(), 600);

        // The brute, placed at the anchor, leads, and each piglin's role is read from its
        // persistent data.
        assertEquals(List.of("leader", "smith", "builder", "miner", "scout"), List.of(role(brute), role(smith), role(builder), role(miner), role(scout)));
        assertEquals("chief", brute.getPersistentData().getString("unknownhorrors_piglin_rank"));
        assertEquals(0, stems(o), "every stem was mined");
        // The lowest stem at the near corner has been replaced by a planted fungus.
        assertEquals(Blocks.CRIMSON_FUNGUS, nether.getBlockState(o.offset(10, 0, 0)).getBlock(), "fungus replanted on the nylium");
        assertEquals(Blocks.CRAFTING_TABLE, nether.getBlockState(o.east()).getBlock());
        assertSame(Items.GOLDEN_AXE, brute.getMainHandItem().getItem());
        assertSame(Items.GOLDEN_PICKAXE, miner.getOffhandItem().getItem());
        assertSame(Items.GOLDEN_PICKAXE, smith.getOffhandItem().getItem());
        assertEquals(5, colony.population);

        // Saving writes the colonies under this key; deserializing a new saved-data object from
        // that tag and finding the same colony id shows the anchor, city level and planks survived
        // the round trip.
        game.overworld().getDataStorage().save();
        CompoundTag stored = game.overworld().getDataStorage().getStoredTag("unknownhorrors_piglin_civilizations");
        PiglinCivilizationSavedData.ColonyState loaded = PiglinCivilizationSavedData.factory().deserializer().apply(stored, null).getColony(colony.id);
        assertEquals(o, loaded.netherAnchor);
        assertEquals(colony.cityLevel, loaded.cityLevel);
        assertEquals(colony.planks, loaded.planks);
    }

    /** J26: a lit colony portal sends raiders to the overworld: camp, outpost, chase of the player; no zombification. Both portals are lit inside whole frames. */
    @Test
    void j26OverworldRaid() {
        BlockPos home = new BlockPos(3000, 65, 3000);
        ServerPlayer target = overworldPlayer(home);
        BlockPos o = new BlockPos(0, 65, 3000);
        // A random id, so which side the portal goes on is not fixed here.
        Mob brute = portalColony(o, UUID.randomUUID());
        PiglinCivilizationSavedData.ColonyState colony = colonyOf(brute);
        game.tickUntil(() -> colony.outpostBuilt, 300);
        assertTrue(brute.isRemoved(), "the brute left the nether");
        // Walks east along y 65 from 20 blocks west of the anchor to the first obsidian, the
        // frame's bottom-left corner that litInside expects as base.
        BlockPos base = o.offset(-20, 0, 0);
        while (!nether.getBlockState(base).is(Blocks.OBSIDIAN)) {
            base = base.east();
        }
        assertTrue(litInside(nether, base), "colony portal");
        assertTrue(litInside(game.overworld(), colony.overworldOutpost), "camp portal");
        // The nether players are removed before the 310 ticks, so only the overworld target
        // remains for the raiders to chase.
        nether.players().forEach(game.server.getPlayerList()::remove);
        game.tick(310);

        // Mobs within 64 blocks of the target are taken to be the expedition.
        List<Mob> expedition = game.overworld().getEntitiesOfClass(Mob.class, target.getBoundingBox().inflate(64.0), p -> true);
        assertEquals(2, expedition.size(), "the brute and the scout");
        for (Mob raider : expedition) {
            assertTrue(raider.getPersistentData().getBoolean("unknownhorrors_piglin_expedition"));
            assertTrue(raider.getType() == EntityType.PIGLIN || raider.getType() == EntityType.PIGLIN_BRUTE, "not zombified");
        }
        Mob chief = expedition.stream().filter(m -> m.getType() == EntityType.PIGLIN_BRUTE).findFirst().orElseThrow();
        assertSame(target, chief.getTarget());
        assertTrue(chief.distanceTo(target) < 20.0F, "the chief closed in");
        BlockPos camp = colony.overworldOutpost;
        // The camp lies at least 26 blocks, by Manhattan distance, from the player's home.
        assertTrue(camp.distManhattan(home) >= 26, "camp out of sight");
        // The camp portal's top frame row is four blocks above the camp position.
        assertEquals(Blocks.OBSIDIAN, game.overworld().getBlockState(camp.above(4)).getBlock(), "camp portal frame");
        assertEquals(Blocks.BLACKSTONE, game.overworld().getBlockState(camp.relative(Direction.NORTH, 4)).getBlock(), "camp pillar");
        assertEquals(Blocks.BLACKSTONE, game.overworld().getBlockState(camp.relative(Direction.NORTH, 2)).getBlock(), "outpost");
    }

    /** J25: an overhang of terrain where the portal frame goes is built over, so the frame is finished and lit inside. */
    @Test
    void j25PortalFrameBuiltOverTerrain() {
        BlockPos o = new BlockPos(0, 65, 5000);
        // Id 2 is even, so the portal goes east, with its base 12 blocks east of the anchor.
        PiglinCivilizationSavedData.ColonyState colony = colonyOf(portalColony(o, new UUID(0L, 2L)));
        // Both blocks sit in the frame's left column, 2 and 3 blocks up from the base at o + 12.
        nether.setBlockAndUpdate(o.offset(12, 2, 0), Blocks.CRIMSON_NYLIUM.defaultBlockState());
        nether.setBlockAndUpdate(o.offset(12, 3, 0), Blocks.CRIMSON_NYLIUM.defaultBlockState());
        game.tickUntil(() -> colony.portalLit, 300);
        assertTrue(litInside(nether, o.offset(12, 0, 0)), "whole frame, fire inside");
    }

    /** J25: portals stand whole at city level 2: the city wall does not build over the west one's frame, nor does a miner with a diamond pickaxe mine the east one's for obsidian. */
    @Test
    void j25CityAndMinersLeaveTheirPortalFrame() {
        // Side -1 builds a colony 100 blocks west and side 1 one 100 blocks east, 200 blocks
        // apart.
        for (int side : new int[] {-1, 1}) {
            BlockPos o = new BlockPos(side * 100, 65, 7000);
            // Id 1 is odd, so that portal goes west; id 4 is even, so that portal goes east, with
            // each base 12 blocks from its anchor.
            Mob brute = portalColony(o, new UUID(0L, side < 0 ? 1L : 4L));
            PiglinCivilizationSavedData.ColonyState colony = colonyOf(brute);
            // Large stocks, so the city work and the portal are not held back by missing
            // materials.
            colony.planks = colony.sticks = 100;
            colony.blackstone = colony.gold = 200;
            game.tick(1);
            // The first mob with the miner role within 8 blocks of the brute.
            Mob miner = nether.getEntitiesOfClass(Mob.class, brute.getBoundingBox().inflate(8.0), m -> role(m).equals("miner")).get(0);
            miner.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.DIAMOND_PICKAXE));
            game.tick(500);
            assertTrue(colony.portalLit);
            assertTrue(litInside(nether, o.offset(side * 12, 0, 0)), "whole frame, fire inside, side " + side);
        }
    }

    /** An expedition whose colony record is gone has no outpost: it builds none at 0,0,0 and scavenges around its anchor. */
    @Test
    void expeditionWithoutOutpostUsesItsAnchor() {
        BlockPos home = new BlockPos(-3000, 65, -3000);
        overworldPlayer(home);
        Mob raider = EntityType.PIGLIN.create(game.overworld());
        // The random colony id matches no saved record, so this raider has no outpost to go to.
        raider.getPersistentData().putUUID("unknownhorrors_piglin_colony_id", UUID.randomUUID());
        raider.getPersistentData().putBoolean("unknownhorrors_piglin_expedition", true);
        // The raider starts 10 blocks east of the player's home, on the grass floor.
        raider.moveTo(home.getX() + 10.5, home.getY(), home.getZ() + 0.5, 0.0F, 0.0F);
        game.overworld().addFreshEntity(raider);
        ItemEntity gold = new ItemEntity(game.overworld(), raider.getX(), raider.getY(), raider.getZ(), new ItemStack(Items.GOLD_INGOT, 3));
        game.overworld().addFreshEntity(gold);
        game.tick(2);
        // These are the two cells a camp at the origin would fill, matching the camp portal and
        // outpost checks in the raid test.
        assertTrue(game.overworld().getBlockState(BlockPos.ZERO).isAir(), "no outpost at the origin");
        assertTrue(game.overworld().getBlockState(BlockPos.ZERO.relative(Direction.NORTH, 2)).isAir());
        assertTrue(gold.isRemoved(), "gold taken into the stockpile");
    }

    /** J27: a lone piglin loots, harvests, crafts and builds its worksite, then patrols. */
    @Test
    void j27LonePiglin() {
        BlockPos o = new BlockPos(-1000, 65, 0);
        floor(nether, o, 20, Blocks.CRIMSON_NYLIUM);
        player(nether, o.offset(-6, 0, -6));
        Mob piglin = mob(nether, EntityType.PIGLIN, o);
        // The chest holds a golden sword and 32 gold ingots, two blocks east of the anchor.
        chest(nether, o.offset(2, 0, 1), new ItemStack(Items.GOLDEN_SWORD), new ItemStack(Items.GOLD_INGOT, 32));
        nether.setBlockAndUpdate(o.offset(3, 0, 2), Blocks.CRIMSON_STEM.defaultBlockState());
        nether.setBlockAndUpdate(o.offset(3, 1, 2), Blocks.CRIMSON_STEM.defaultBlockState());

        // A patrol step above zero marks the end of the worksite work; up to 600 ticks are
        // allowed.
        game.tickUntil(() -> piglin.getPersistentData().getInt("unknownhorrors_piglin_patrol_step") > 0, 600);
        assertSame(Items.GOLDEN_SWORD, piglin.getMainHandItem().getItem(), "looted");
        assertEquals(Blocks.CRIMSON_FUNGUS, nether.getBlockState(o.offset(3, 0, 2)).getBlock(), "harvested and replanted");
        assertTrue(nether.getBlockState(o.offset(3, 1, 2)).isAir());
        assertEquals(Blocks.CRAFTING_TABLE, nether.getBlockState(o.east()).getBlock(), "built");
        // Eight sticks are left in its persistent stock once the crafting is done.
        assertEquals(8, piglin.getPersistentData().getInt("unknownhorrors_piglin_sticks"), "crafted");
        // Even a lone piglin has a colony record under its id, with a population of 1.
        assertEquals(1, PiglinCivilizationSavedData.get(nether).getColony(piglin.getPersistentData().getUUID("unknownhorrors_piglin_colony_id")).population);
    }

    /** J25: the smith's stations cost stock only once they stand: nothing while the smith walks to the table spot, nothing while the furnace spot is taken. */
    @Test
    void j25StationsChargedOnlyWhenStanding() {
        BlockPos o = new BlockPos(1000, 65, 1000);
        floor(nether, o, 20, Blocks.CRIMSON_NYLIUM);
        player(nether, o.offset(-6, 0, -6));
        Mob brute = mob(nether, EntityType.PIGLIN_BRUTE, o);
        Mob smith = mob(nether, EntityType.PIGLIN, o.offset(0, 0, -1));
        // Three more piglins with health 14, 13 and 12 complete the colony.
        for (int i = 2; i <= 4; i++) {
            mob(nether, EntityType.PIGLIN, o.offset(-i, 0, -1)).setHealth(16.0F - i);
        }
        PiglinCivilizationSavedData.ColonyState colony = colonyOf(brute);
        // The smith is moved 10 blocks west of the anchor, so it must walk to the table spot east
        // of the anchor.
        smith.teleportTo(o.getX() - 9.5, o.getY(), o.getZ() + 0.5);
        // Blackstone placed south of the anchor fills the furnace spot, so no furnace can be built
        // there.
        nether.setBlockAndUpdate(o.south(), Blocks.BLACKSTONE.defaultBlockState());
        // With 8 planks, the final count of 4 means the 4-plank table was paid for once.
        colony.planks = 8;
        colony.sticks = 16;
        colony.blackstone = 9;
        game.tickUntil(() -> nether.getBlockState(o.east()).is(Blocks.CRAFTING_TABLE), 200);
        // Five extra ticks after the table appears give a late or second charge time to show up.
        game.tick(5);
        assertEquals("smith", role(smith));
        assertEquals(Blocks.CRAFTING_TABLE, nether.getBlockState(o.east()).getBlock());
        assertEquals(4, colony.planks, "one table paid once");
        assertEquals(Blocks.BLACKSTONE, nether.getBlockState(o.south()).getBlock());
        assertEquals(9, colony.blackstone, "no furnace, no charge");
    }

    /** J27: a lone piglin pays for a barricade block when it places it, not on its walk there. */
    @Test
    void j27BarricadeChargedWhenPlaced() {
        BlockPos o = new BlockPos(-1000, 65, 1000);
        floor(nether, o, 20, Blocks.CRIMSON_NYLIUM);
        player(nether, o.offset(-6, 0, -6));
        Mob piglin = mob(nether, EntityType.PIGLIN, o);
        // One tick first, so the piglin is set up at its site before it is moved away.
        game.tick(1);
        // Teleported 12 blocks east, so it must walk back with its one blackstone before placing
        // the block.
        piglin.teleportTo(o.getX() + 12.5, o.getY(), o.getZ() + 0.5);
        piglin.getPersistentData().putInt("unknownhorrors_piglin_blackstone", 1);
        game.tickUntil(() -> nether.getBlockState(o.offset(-1, 0, -2)).is(Blocks.BLACKSTONE), 200);
        assertEquals(Blocks.BLACKSTONE, nether.getBlockState(o.offset(-1, 0, -2)).getBlock(), "first barricade block");
        assertEquals(0, piglin.getPersistentData().getInt("unknownhorrors_piglin_blackstone"));
    }

    /** J27: a lone piglin mines blackstone a few blocks out, not its own barricade, so it finishes all eight blocks and its furnace. */
    @Test
    void j27LonePiglinFinishesBarricadeAndFurnace() {
        BlockPos o = new BlockPos(-2000, 65, 1000);
        floor(nether, o, 20, Blocks.CRIMSON_NYLIUM);
        player(nether, o.offset(-6, 0, -6));
        Mob piglin = mob(nether, EntityType.PIGLIN, o);
        // Wood stock is preset so the run only has to find blackstone for the barricade and
        // furnace.
        piglin.getPersistentData().putInt("unknownhorrors_piglin_planks", 12);
        piglin.getPersistentData().putInt("unknownhorrors_piglin_sticks", 8);
        // A 2-by-8 strip of sixteen blackstone blocks, 5 to 6 blocks east, is the supply to mine.
        for (BlockPos p : BlockPos.betweenClosed(o.offset(5, 0, -4), o.offset(6, 0, 3))) {
            nether.setBlockAndUpdate(p, Blocks.BLACKSTONE.defaultBlockState());
        }
        game.tickUntil(() -> nether.getBlockState(o.south()).is(Blocks.FURNACE), 2400);
        // Eight barricade cells: three on each of the rows two blocks north and south, and one two
        // blocks west and east of the anchor.
        for (BlockPos p : List.of(o.offset(-1, 0, -2), o.offset(0, 0, -2), o.offset(1, 0, -2), o.offset(-2, 0, 0), o.offset(2, 0, 0), o.offset(-1, 0, 2), o.offset(0, 0, 2), o.offset(1, 0, 2))) {
            assertEquals(Blocks.BLACKSTONE, nether.getBlockState(p).getBlock(), "barricade at " + p);
        }
        assertEquals(Blocks.FURNACE, nether.getBlockState(o.south()).getBlock());
    }

    /** J27: a piglin walking home plans again when blocks fill the cell it is stepping into, and goes around them. */
    @Test
    void j27WalkerGoesAroundBlocksLaidOnItsPath() {
        BlockPos o = new BlockPos(-1000, 65, 2000);
        // A radius-30 floor, so the walk back from 24 blocks east stays on the nylium.
        floor(nether, o, 30, Blocks.CRIMSON_NYLIUM);
        player(nether, o.offset(-6, 0, -6));
        Mob piglin = mob(nether, EntityType.PIGLIN, o);
        game.tick(1);
        piglin.teleportTo(o.getX() + 24.5, o.getY(), o.getZ() + 0.5);
        // The condition holds once the piglin is west of x + 22 and the west edge of its bounding
        // box has entered the next cell west.
        game.tickUntil(() -> piglin.getX() < o.getX() + 22 && Math.floor(piglin.getX() - piglin.getBbWidth() / 2) < piglin.blockPosition().getX(), 100);
        // The cell it is stepping into and the one past it are filled.
        BlockPos ahead = piglin.blockPosition().west();
        nether.setBlockAndUpdate(ahead, Blocks.BLACKSTONE.defaultBlockState());
        nether.setBlockAndUpdate(ahead.west(), Blocks.BLACKSTONE.defaultBlockState());
        game.tick(100);
        // It must end up more than two blocks west of the first filled cell.
        assertTrue(piglin.getX() < ahead.getX() - 2, "got past the blocks, at " + piglin.position());
    }

    /** J27: a piglin with gold and scraps but no diamond gear stays away from its smithing table and goes harvesting. */
    @Test
    void j27NoSmithingTripWithoutDiamondGear() {
        BlockPos o = new BlockPos(-1000, 65, 3000);
        floor(nether, o, 20, Blocks.CRIMSON_NYLIUM);
        player(nether, o.offset(-6, 0, -6));
        // A smithing table next to the anchor, which the piglin should not walk to without diamond
        // gear.
        nether.setBlockAndUpdate(o.west(), Blocks.SMITHING_TABLE.defaultBlockState());
        Mob piglin = mob(nether, EntityType.PIGLIN, o);
        piglin.getPersistentData().putInt("unknownhorrors_piglin_gold", 8);
        piglin.getPersistentData().putInt("unknownhorrors_piglin_scraps", 4);
        // A single stem 12 blocks east; the wait ends as soon as it is no longer a stem.
        nether.setBlockAndUpdate(o.offset(12, 0, 0), Blocks.CRIMSON_STEM.defaultBlockState());
        game.tickUntil(() -> !nether.getBlockState(o.offset(12, 0, 0)).is(Blocks.CRIMSON_STEM), 400);
        assertEquals(Blocks.CRIMSON_FUNGUS, nether.getBlockState(o.offset(12, 0, 0)).getBlock(), "harvested");
    }

    /** A colony of a brute and four piglins at city level 2 with obsidian and a fire charge in stock; an odd id puts its portal west. */
    private static Mob portalColony(BlockPos o, UUID id) {
        floor(nether, o, 20, Blocks.CRIMSON_NYLIUM);
        player(nether, o.offset(-6, 0, -6));
        Mob brute = mob(nether, EntityType.PIGLIN_BRUTE, o);
        // The colony id is written before the first tick, so the colony takes this id.
        brute.getPersistentData().putUUID("unknownhorrors_piglin_colony_id", id);
        // Piglin i goes to (i % 2, 0, i / 2): offsets (1,0,0), (0,0,1), (1,0,1) and (0,0,2), with
        // health 15, 14, 13 and 12.
        for (int i = 1; i <= 4; i++) {
            mob(nether, EntityType.PIGLIN, o.offset(i % 2, 0, i / 2)).setHealth(16.0F - i);
        }
        // One tick forms the colony, so its record exists before the stocks are set.
        game.tick(1);
        PiglinCivilizationSavedData.ColonyState colony = colonyOf(brute);
        colony.cityLevel = 2;
        // 14 obsidian is exactly the edge of the 4-by-5 frame litInside checks: 20 cells minus the
        // 2-by-3 inside.
        colony.obsidian = 14;
        colony.fireCharges = 1;
        return brute;
    }

    private static ServerPlayer overworldPlayer(BlockPos home) {
        // A radius-32 grass floor one block below home.
        floor(game.overworld(), home, 32, Blocks.GRASS_BLOCK);
        // The name includes home's x, so each overworld target has its own login name.
        ServerPlayer target = game.login("Target" + home.getX());
        target.teleportTo(home.getX() + 0.5, home.getY(), home.getZ() + 0.5);
        return target;
    }

    /**
     * Checks the 4-wide, 5-tall rectangle in the plane of base's z, with base as its bottom-left
     * corner; it fails on any frame cell that is not obsidian and passes only if at least one
     * inner cell is fire.
     */
    private static boolean litInside(ServerLevel level, BlockPos base) {
        boolean fire = false;
        for (BlockPos p : BlockPos.betweenClosed(base, base.offset(3, 4, 0))) {
            // The outer columns (x + 0, x + 3) and the outer rows (y + 0, y + 4) form the frame.
            boolean frame = p.getX() == base.getX() || p.getX() == base.getX() + 3 || p.getY() == base.getY() || p.getY() == base.getY() + 4;
            if (frame && !level.getBlockState(p).is(Blocks.OBSIDIAN)) {
                return false;
            }
            fire |= !frame && level.getBlockState(p).is(Blocks.FIRE);
        }
        return fire;
    }

    private static PiglinCivilizationSavedData.ColonyState colonyOf(Mob founder) {
        // A founder without a colony id gets one tick to be given one before the id is read.
        if (!founder.getPersistentData().hasUUID("unknownhorrors_piglin_colony_id")) {
            game.tick(1);
        }
        UUID id = founder.getPersistentData().getUUID("unknownhorrors_piglin_colony_id");
        return PiglinCivilizationSavedData.get(nether).getColony(id);
    }

    private static String role(Mob mob) {
        return mob.getPersistentData().getString("unknownhorrors_piglin_role");
    }

    private static void floor(ServerLevel level, BlockPos center, int radius, Block block) {
        // Fills the layer directly under center, a square 2 × radius + 1 blocks on a side.
        for (BlockPos p : BlockPos.betweenClosed(center.offset(-radius, -1, -radius), center.offset(radius, -1, radius))) {
            level.setBlockAndUpdate(p, block.defaultBlockState());
        }
    }

    private static int stems(BlockPos o) {
        int n = 0;
        for (BlockPos p : BlockPos.betweenClosed(o.offset(10, 0, 0), o.offset(12, 1, 1))) {
            n += nether.getBlockState(p).is(Blocks.CRIMSON_STEM) ? 1 : 0;
        }
        return n;
    }

    private static ServerPlayer player(ServerLevel level, BlockPos pos) {
        // Named from the coordinates, so every test area gets its own player name.
        ServerPlayer player = new ServerPlayer(level, "P" + pos.getX() + "_" + pos.getZ());
        player.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        game.server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    private static Mob mob(ServerLevel level, EntityType<? extends Mob> type, BlockPos pos) {
        Mob mob = type.create(level);
        mob.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.0F, 0.0F);
        level.addFreshEntity(mob);
        return mob;
    }

    private static ChestBlockEntity chest(ServerLevel level, BlockPos pos, ItemStack... items) {
        level.setBlockAndUpdate(pos, Blocks.CHEST.defaultBlockState());
        // A new block entity is set at the position and then filled from slot 0, and it is
        // returned so the caller can read its slots.
        ChestBlockEntity chest = new ChestBlockEntity(pos);
        level.setBlockEntity(chest);
        for (int i = 0; i < items.length; i++) {
            chest.setItem(i, items[i]);
        }
        return chest;
    }
}
