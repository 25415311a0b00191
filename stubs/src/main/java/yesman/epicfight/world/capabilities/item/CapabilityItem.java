// Stand-in for yesman.epicfight.world.capabilities.item.CapabilityItem, written from the mod's calls.
package yesman.epicfight.world.capabilities.item;

import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;

public class CapabilityItem {
    public static final CapabilityItem EMPTY = new CapabilityItem(WeaponCategories.NOT_WEAPON);
    private final WeaponCategory category;

    public CapabilityItem(WeaponCategory category) {
        this.category = category;
    }

    public static CapabilityItem of(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return EMPTY;
        }
        WeaponCategories category = categoryOf(stack.getItem());
        return category == WeaponCategories.NOT_WEAPON ? EMPTY : new CapabilityItem(category);
    }

    private static WeaponCategories categoryOf(Item item) {
        if (item == Items.SHIELD) {
            return WeaponCategories.SHIELD;
        }
        if (item == Items.TRIDENT) {
            return WeaponCategories.TRIDENT;
        }
        if (item == Items.CROSSBOW || item instanceof BowItem) {
            return WeaponCategories.RANGED;
        }
        if (item instanceof SwordItem) {
            return WeaponCategories.SWORD;
        }
        if (item instanceof AxeItem) {
            return WeaponCategories.AXE;
        }
        if (item instanceof PickaxeItem) {
            return WeaponCategories.PICKAXE;
        }
        if (item instanceof ShovelItem) {
            return WeaponCategories.SHOVEL;
        }
        if (item instanceof HoeItem) {
            return WeaponCategories.HOE;
        }
        return WeaponCategories.NOT_WEAPON;
    }

    public boolean isEmpty() {
        return this == EMPTY;
    }

    public WeaponCategory getWeaponCategory() {
        return category;
    }

    public float getReach() {
        return category.reach();
    }

    public interface WeaponCategory {
        float reach();
    }

    public enum WeaponCategories implements WeaponCategory {
        NOT_WEAPON(0.0F), AXE(0.4F), FIST(0.0F), GREATSWORD(1.2F), HOE(0.5F), PICKAXE(0.4F), SHOVEL(0.4F), SWORD(0.5F),
        UCHIGATANA(0.9F), SPEAR(1.5F), TACHI(1.0F), TRIDENT(1.5F), LONGSWORD(1.0F), DAGGER(0.2F), SHIELD(0.0F), RANGED(0.0F);

        private final float reach;

        WeaponCategories(float reach) {
            this.reach = reach;
        }

        @Override
        public float reach() {
            return reach;
        }
    }
}
