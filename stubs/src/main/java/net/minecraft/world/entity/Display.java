// Stand-in for net.minecraft.world.entity.Display, written from the mod's calls.
package net.minecraft.world.entity;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Keeps display settings as raw NBT tags, copied in and out under a fixed key list with no
 * decoding or checking. The game instead parses them into typed synced data and drops invalid
 * values. Ticking does only the base tick.
 */
public abstract class Display extends Entity {
    private static final List<String> KEYS = List.of("transformation", "interpolation_duration", "teleport_duration",
            "start_interpolation", "billboard", "brightness", "view_range", "shadow_radius", "shadow_strength",
            "width", "height", "glow_color_override");
    private final CompoundTag displayData = new CompoundTag();

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    @Nullable public Tag getDisplayData(String key) { return displayData.get(key); }
    public float getViewRange() { return displayData.contains("view_range") ? displayData.getFloat("view_range") : 1.0F; }
    public int getGlowColorOverride() { return displayData.contains("glow_color_override") ? displayData.getInt("glow_color_override") : -1; }
    public int getInterpolationDuration() { return displayData.getInt("interpolation_duration"); }

    protected List<String> dataKeys() { return KEYS; }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        for (String key : dataKeys()) {
            if (displayData.contains(key)) tag.put(key, displayData.get(key).copy());
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        for (String key : dataKeys()) {
            if (tag.contains(key)) displayData.put(key, tag.get(key).copy());
        }
    }

    @Override
    public void tick() {
        baseTick();
    }

    public static class ItemDisplay extends Display {
        private static final List<String> ITEM_KEYS = java.util.stream.Stream.concat(KEYS.stream(), java.util.stream.Stream.of("item_display")).toList();
        private ItemStack item = ItemStack.EMPTY;
        private final SlotAccess slot = new SlotAccess() {
            public ItemStack get() { return item; }
            public boolean set(ItemStack stack) { setItemStack(stack); return true; }
        };

        public ItemDisplay(EntityType<? extends ItemDisplay> type, Level level) {
            super(type, level);
        }

        public ItemStack getItemStack() { return item; }
        public void setItemStack(ItemStack stack) { this.item = stack.copy(); }
        public SlotAccess getSlot(int index) { return index == 0 ? slot : SlotAccess.NULL; }

        @Override
        protected List<String> dataKeys() { return ITEM_KEYS; }
    }
}
