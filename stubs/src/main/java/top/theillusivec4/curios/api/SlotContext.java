// Stand-in for top.theillusivec4.curios.api.SlotContext, written from the mod's calls.
package top.theillusivec4.curios.api;

import net.minecraft.world.entity.LivingEntity;

public class SlotContext {
    private final String identifier;
    private final LivingEntity entity;
    private final int index;

    /**
     * Drops cosmetic and visible, which Curios keeps as accessors.
     */
    public SlotContext(String identifier, LivingEntity entity, int index, boolean cosmetic, boolean visible) {
        this.identifier = identifier;
        this.entity = entity;
        this.index = index;
    }

    public String identifier() { return identifier; }
    public LivingEntity entity() { return entity; }
    public int index() { return index; }
}
