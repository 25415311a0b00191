// Stand-in for yesman.epicfight.world.capabilities.EpicFightCapabilities, written from the mod's calls.
package yesman.epicfight.world.capabilities;

import java.util.Map;
import java.util.WeakHashMap;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.item.ItemStack;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.boss.WitherPatch;
import yesman.epicfight.world.capabilities.entitypatch.boss.enderdragon.EnderDragonPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

public class EpicFightCapabilities {
    private static final Map<Entity, EntityPatch<?>> PATCHES = new WeakHashMap<>();

    @Nullable
    public static <T> T getEntityPatch(@Nullable Entity entity, Class<T> type) {
        if (entity == null) {
            return null;
        }
        EntityPatch<?> patch;
        synchronized (PATCHES) {
            patch = PATCHES.computeIfAbsent(entity, EpicFightCapabilities::createPatch);
        }
        return type.isInstance(patch) ? type.cast(patch) : null;
    }

    /**
     * Only withers and ender dragons get a patch here; other entities give null, unlike Epic
     * Fight.
     */
    @Nullable
    private static EntityPatch<?> createPatch(Entity entity) {
        if (entity instanceof WitherBoss wither) {
            return new WitherPatch(wither);
        }
        if (entity instanceof EnderDragon dragon) {
            return new EnderDragonPatch(dragon);
        }
        return null;
    }

    public static CapabilityItem getItemStackCapability(ItemStack stack) {
        return CapabilityItem.of(stack);
    }
}
