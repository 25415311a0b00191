// Stand-in for net.minecraft.world.level.block.Blocks, written from the mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.tags.BlockTags;

public class Blocks {
    public static final Block AIR = new Block("air", 0.0F, 0.0F, SoundType.EMPTY).air();
    public static final Block WATER = new Block("water", 100.0F, 100.0F, SoundType.EMPTY).liquid();
    public static final Block LAVA = new Block("lava", 100.0F, 100.0F, SoundType.EMPTY).liquid();
    public static final Block STONE = new Block("stone", 1.5F, 6.0F, SoundType.STONE);
    public static final Block COBBLESTONE = new Block("cobblestone", 2.0F, 6.0F, SoundType.STONE);
    public static final Block DIRT = new Block("dirt", 0.5F, 0.5F, SoundType.GRAVEL);
    public static final Block GRASS_BLOCK = new Block("grass_block", 0.6F, 0.6F, SoundType.GRASS);
    public static final Block OAK_LEAVES = new Block("oak_leaves", 0.2F, 0.2F, SoundType.GRASS);
    public static final Block BEDROCK = new Block("bedrock", -1.0F, 3600000.0F, SoundType.STONE);
    public static final Block BARRIER = new Block("barrier", -1.0F, 3600000.8F, SoundType.STONE);
    public static final Block OBSIDIAN = new Block("obsidian", 50.0F, 1200.0F, SoundType.STONE);
    public static final Block CRYING_OBSIDIAN = new Block("crying_obsidian", 50.0F, 1200.0F, SoundType.STONE);
    public static final Block BLACKSTONE = new Block("blackstone", 1.5F, 6.0F, SoundType.STONE);
    public static final Block GILDED_BLACKSTONE = new Block("gilded_blackstone", 1.5F, 6.0F, SoundType.GILDED_BLACKSTONE);
    public static final Block POLISHED_BLACKSTONE = new Block("polished_blackstone", 2.0F, 6.0F, SoundType.STONE);
    public static final Block POLISHED_BLACKSTONE_BRICKS = new Block("polished_blackstone_bricks", 1.5F, 6.0F, SoundType.STONE);
    public static final Block POLISHED_BLACKSTONE_BRICK_WALL = new Block("polished_blackstone_brick_wall", 1.5F, 6.0F, SoundType.STONE).partialShape();
    public static final Block ANCIENT_DEBRIS = new Block("ancient_debris", 30.0F, 1200.0F, SoundType.ANCIENT_DEBRIS);
    public static final Block NETHER_GOLD_ORE = new Block("nether_gold_ore", 3.0F, 3.0F, SoundType.NETHER_GOLD_ORE);
    public static final Block GOLD_ORE = new Block("gold_ore", 3.0F, 3.0F, SoundType.STONE);
    public static final Block DEEPSLATE_GOLD_ORE = new Block("deepslate_gold_ore", 4.5F, 3.0F, SoundType.DEEPSLATE);
    public static final Block COBWEB = new Block("cobweb", 4.0F, 4.0F, SoundType.COBWEB).noCollision();
    public static final Block CRAFTING_TABLE = new Block("crafting_table", 2.5F, 2.5F, SoundType.WOOD);
    public static final Block FURNACE = new Block("furnace", 3.5F, 3.5F, SoundType.STONE);
    public static final Block SMITHING_TABLE = new Block("smithing_table", 2.5F, 2.5F, SoundType.WOOD);
    public static final Block CHEST = new Block("chest", 2.5F, 2.5F, SoundType.WOOD).partialShape();
    public static final Block CRIMSON_PLANKS = new Block("crimson_planks", 2.0F, 3.0F, SoundType.NETHER_WOOD);
    public static final Block WARPED_PLANKS = new Block("warped_planks", 2.0F, 3.0F, SoundType.NETHER_WOOD);
    public static final Block CRIMSON_FENCE = new Block("crimson_fence", 2.0F, 3.0F, SoundType.NETHER_WOOD).partialShape();
    public static final Block CRIMSON_STEM = new Block("crimson_stem", 2.0F, 2.0F, SoundType.STEM);
    public static final Block WARPED_STEM = new Block("warped_stem", 2.0F, 2.0F, SoundType.STEM);
    public static final Block CRIMSON_HYPHAE = new Block("crimson_hyphae", 2.0F, 2.0F, SoundType.STEM);
    public static final Block WARPED_HYPHAE = new Block("warped_hyphae", 2.0F, 2.0F, SoundType.STEM);
    public static final Block CRIMSON_NYLIUM = new Block("crimson_nylium", 0.4F, 0.4F, SoundType.NYLIUM);
    public static final Block WARPED_NYLIUM = new Block("warped_nylium", 0.4F, 0.4F, SoundType.NYLIUM);
    public static final Block NETHER_WART_BLOCK = new Block("nether_wart_block", 1.0F, 1.0F, SoundType.WART_BLOCK);
    public static final Block WARPED_WART_BLOCK = new Block("warped_wart_block", 1.0F, 1.0F, SoundType.WART_BLOCK);
    public static final Block CRIMSON_FUNGUS = new Block("crimson_fungus", 0.0F, 0.0F, SoundType.FUNGUS).noCollision();
    public static final Block WARPED_FUNGUS = new Block("warped_fungus", 0.0F, 0.0F, SoundType.FUNGUS).noCollision();
    public static final Block FIRE = new Block("fire", 0.0F, 0.0F, SoundType.WOOL).noCollision().replaceable();
    public static final Block NETHER_PORTAL = new Block("nether_portal", -1.0F, 0.0F, SoundType.GLASS).noCollision();
    public static final Block VINE = new Block("vine", 0.2F, 0.2F, SoundType.GRASS).noCollision().replaceable();
    public static final Block SOUL_CAMPFIRE = new Block("soul_campfire", 2.0F, 2.0F, SoundType.WOOD).partialShape();

    static {
        // Tag members are fixed here in code, and each tag holds only the blocks listed, so LEAVES
        // holds just oak leaves; Minecraft fills block tags from data packs when they load.
        Block.tag(BlockTags.LEAVES, OAK_LEAVES);
        Block.tag(BlockTags.MINEABLE_WITH_PICKAXE, STONE, COBBLESTONE, OBSIDIAN, CRYING_OBSIDIAN, BLACKSTONE, GILDED_BLACKSTONE,
                POLISHED_BLACKSTONE, POLISHED_BLACKSTONE_BRICKS, POLISHED_BLACKSTONE_BRICK_WALL, ANCIENT_DEBRIS, NETHER_GOLD_ORE,
                GOLD_ORE, DEEPSLATE_GOLD_ORE, FURNACE, CRIMSON_NYLIUM, WARPED_NYLIUM);
        Block.tag(BlockTags.MINEABLE_WITH_AXE, CRAFTING_TABLE, SMITHING_TABLE, CHEST, CRIMSON_PLANKS, WARPED_PLANKS, CRIMSON_FENCE,
                CRIMSON_STEM, WARPED_STEM, CRIMSON_HYPHAE, WARPED_HYPHAE, SOUL_CAMPFIRE);
        Block.tag(BlockTags.MINEABLE_WITH_SHOVEL, DIRT, GRASS_BLOCK);
        Block.tag(BlockTags.CLIMBABLE, VINE);
    }
}
