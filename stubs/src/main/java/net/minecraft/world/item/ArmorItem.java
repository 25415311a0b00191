// Stand-in for net.minecraft.world.item.ArmorItem, written from the mod's calls.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlot;

public class ArmorItem extends net.minecraft.world.item.Item {
    private final Holder<ArmorMaterial> material;
    private final Type type;

    public ArmorItem(Holder<ArmorMaterial> material, Type type, Item.Properties properties) {
        super(properties);
        this.material = material;
        this.type = type;
    }

    public Holder<ArmorMaterial> getMaterial() { return material; }
    public EquipmentSlot getEquipmentSlot() { return type.getSlot(); }
    public int getDefense() { return material.value().getDefense(type); }

    public enum Type {
        HELMET("helmet", "HEAD", 11), CHESTPLATE("chestplate", "CHEST", 16), LEGGINGS("leggings", "LEGS", 15),
        BOOTS("boots", "FEET", 13), BODY("body", "BODY", 16);

        private final String slot;
        private final int durability;

        Type(String name, String slot, int durability) {
            this.slot = slot;
            this.durability = durability;
        }

        public EquipmentSlot getSlot() { return EquipmentSlot.valueOf(slot); }
        public int getDurability(int multiplier) { return durability * multiplier; }
    }
}
