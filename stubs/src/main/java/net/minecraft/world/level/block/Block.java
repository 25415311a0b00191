// Stand-in for net.minecraft.world.level.block.Block, written from the mod's calls.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Each block gets one state, so its id is its place in construction order; Minecraft gives a block
 * one state for each combination of its properties.
 */
public class Block implements net.minecraft.world.level.ItemLike {
    private static final List<BlockState> STATE_IDS = new ArrayList<>();
    private static final Map<TagKey<Block>, Set<Block>> TAGS = new HashMap<>();

    private final String name;
    private final float destroyTime;
    private final float explosionResistance;
    private final SoundType soundType;
    private boolean collision = true;
    private boolean fullShape = true;
    private boolean replaceable;
    private boolean liquid;
    private boolean air;
    private Item item;
    private final BlockState defaultState;

    public Block(String name, float destroyTime, float explosionResistance, SoundType soundType) {
        this.name = name;
        this.destroyTime = destroyTime;
        this.explosionResistance = explosionResistance;
        this.soundType = soundType;
        this.defaultState = new BlockState(this);
        STATE_IDS.add(defaultState);
    }

    public Block noCollision() { collision = false; fullShape = false; return this; }
    public Block partialShape() { fullShape = false; return this; }
    public Block replaceable() { replaceable = true; return this; }
    public Block liquid() { liquid = true; replaceable = true; return noCollision(); }
    public Block air() { air = true; replaceable = true; return noCollision(); }

    public static void tag(TagKey<Block> tag, Block... blocks) {
        TAGS.computeIfAbsent(tag, t -> new HashSet<>()).addAll(List.of(blocks));
    }

    public static Set<Block> getTagMembers(TagKey<Block> tag) { return TAGS.getOrDefault(tag, Set.of()); }

    public boolean isIn(TagKey<Block> tag) { return getTagMembers(tag).contains(this); }

    public static int getId(BlockState state) {
        int id = STATE_IDS.indexOf(state);
        return Math.max(id, 0);
    }

    public static BlockState stateById(int id) {
        return id >= 0 && id < STATE_IDS.size() ? STATE_IDS.get(id) : Blocks.AIR.defaultBlockState();
    }

    public BlockState defaultBlockState() { return defaultState; }
    public float defaultDestroyTime() { return destroyTime; }
    public float getExplosionResistance() { return explosionResistance; }
    public SoundType getSoundType() { return soundType; }
    public boolean hasCollision() { return collision; }
    public boolean hasFullShape() { return fullShape; }
    public boolean isReplaceable() { return replaceable; }
    public boolean isLiquid() { return liquid; }
    public boolean isAir() { return air; }

    /**
     * Nothing in this class assigns item, so every block gives Items.AIR, while in Minecraft a
     * block with an item form returns that item.
     */
    @Override
    public Item asItem() { return item != null ? item : Items.AIR; }

    @Override
    public String toString() { return "Block{minecraft:" + name + "}"; }
}
