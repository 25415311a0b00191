// Stand-in for yesman.epicfight.world.capabilities.entitypatch.EntityPatch, written from the mod's calls.
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.Entity;

public abstract class EntityPatch<T extends Entity> {
    protected final T original;
    private EntityState state = EntityState.FREE;

    protected EntityPatch(T original) {
        this.original = original;
    }

    public T getOriginal() {
        return original;
    }

    public EntityState getEntityState() {
        return state;
    }

    public void setEntityState(EntityState state) {
        this.state = state;
    }

    public record EntityState(boolean inaction) {
        public static final EntityState FREE = new EntityState(false);
        public static final EntityState INACTION = new EntityState(true);
    }
}
