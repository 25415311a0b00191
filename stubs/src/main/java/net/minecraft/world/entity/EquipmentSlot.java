// Stand-in for net.minecraft.world.entity.EquipmentSlot, written from the mod's calls.
package net.minecraft.world.entity;

/**
 * The type is dropped here; Minecraft's enum keeps it for getType().
 */
public enum EquipmentSlot {
    MAINHAND(Type.HAND),
    OFFHAND(Type.HAND),
    FEET(Type.HUMANOID_ARMOR),
    LEGS(Type.HUMANOID_ARMOR),
    CHEST(Type.HUMANOID_ARMOR),
    HEAD(Type.HUMANOID_ARMOR);

    public enum Type { HAND, HUMANOID_ARMOR }

    EquipmentSlot(Type type) {
    }
}
