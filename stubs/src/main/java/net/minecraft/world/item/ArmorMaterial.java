// Stand-in for net.minecraft.world.item.ArmorMaterial, written from the mod's calls.
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.crafting.Ingredient;

public class ArmorMaterial {
    private final Map<ArmorItem.Type, Integer> defense;
    private final float toughness;
    private final float knockbackResistance;

    /**
     * Only defense, toughness and knockback resistance are kept, while Minecraft's material also
     * exposes the enchantment value, equip sound, repair ingredient and layers.
     */
    public ArmorMaterial(Map<ArmorItem.Type, Integer> defense, int enchantmentValue, Holder<SoundEvent> equipSound,
            Supplier<Ingredient> repairIngredient, List<Layer> layers, float toughness, float knockbackResistance) {
        this.defense = new EnumMap<>(defense);
        this.toughness = toughness;
        this.knockbackResistance = knockbackResistance;
    }

    public int getDefense(ArmorItem.Type type) { return defense.getOrDefault(type, 0); }
    public float toughness() { return toughness; }
    public float knockbackResistance() { return knockbackResistance; }

    public record Layer(ResourceLocation assetName) {}
}
