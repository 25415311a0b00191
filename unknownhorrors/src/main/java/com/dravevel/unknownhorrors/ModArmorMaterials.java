/*
 * Registers one armor material, starlight, in the built-in armor material registry under the
 * unknownhorrors namespace when the class is initialized, and exposes its holder. The repair
 * ingredient is a supplier, so the starlight ingot from ModItems is read only when the ingredient
 * is asked for.
 */
package com.dravevel.unknownhorrors;

import java.util.EnumMap;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;

final class ModArmorMaterials {
  /**
   * By argument order the defense is boots 4, chestplate 9, leggings 7, helmet 4 and body 12, with
   * enchantability 18, toughness 3.5 and knockback resistance 0.12.
   */
  static final Holder<ArmorMaterial> STARLIGHT = register(
      "starlight",
      defense(4, 9, 7, 4, 12),
      18,
      3.5F,
      0.12F);

  private ModArmorMaterials() {
  }

  private static Holder<ArmorMaterial> register(
      String name,
      EnumMap<ArmorItem.Type, Integer> defense,
      int enchantability,
      float toughness,
      float knockbackResistance) {
    return Registry.registerForHolder(
        BuiltInRegistries.ARMOR_MATERIAL,
        ResourceLocation.fromNamespaceAndPath("unknownhorrors", name),
        new ArmorMaterial(
            defense,
            enchantability,
            SoundEvents.ARMOR_EQUIP_NETHERITE,
            () -> Ingredient.of(ModItems.STARLIGHT_INGOT.get()),
            List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("unknownhorrors", name))),
            toughness,
            knockbackResistance));
  }

  /**
   * The argument order is boots, chestplate, leggings, helmet, body; each value goes to its
   * matching type key.
   */
  private static EnumMap<ArmorItem.Type, Integer> defense(
      int boots,
      int chestplate,
      int leggings,
      int helmet,
      int body) {
    EnumMap<ArmorItem.Type, Integer> values = new EnumMap<>(ArmorItem.Type.class);
    values.put(ArmorItem.Type.BOOTS, boots);
    values.put(ArmorItem.Type.CHESTPLATE, chestplate);
    values.put(ArmorItem.Type.LEGGINGS, leggings);
    values.put(ArmorItem.Type.HELMET, helmet);
    values.put(ArmorItem.Type.BODY, body);
    return values;
  }
}
