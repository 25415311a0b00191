// Stand-in for yesman.epicfight.world.capabilities.entitypatch.EntityPatch, written from the mod's calls.
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.Entity;

public abstract class EntityPatch<T extends Entity> {
    protected final T original;
    private EntityState state = EntityState.FREE;

    protected EntityPatch(T original) {
        this.original = original;
    }

    public EntityState getEntityState() {
        return state;
    }

    public record EntityState(boolean inaction) {
        public static final EntityState FREE = new EntityState(false);
    }
}
