// Stand-in for net.minecraft.world.item.component.ItemAttributeModifiers, written from the mod's calls.
package net.minecraft.world.item.component;

public final class ItemAttributeModifiers {
    public static final double BASE_ATTACK_DAMAGE = 1.0D;
    public static final double BASE_ATTACK_SPEED = 4.0D;
    public static final ItemAttributeModifiers EMPTY = new ItemAttributeModifiers(0.0D, 0.0D);

    private final double attackDamageBonus;
    private final double attackSpeedBonus;

    public ItemAttributeModifiers(double attackDamageBonus, double attackSpeedBonus) {
        this.attackDamageBonus = attackDamageBonus;
        this.attackSpeedBonus = attackSpeedBonus;
    }

    public static ItemAttributeModifiers of(net.minecraft.world.item.Tier tier, float attackDamage, float attackSpeed) {
        // Float.toString turns -2.4F into exactly -2.4, whereas the game widens the float
        // directly, giving -2.4000000953674316.
        return new ItemAttributeModifiers(Double.parseDouble(Float.toString(attackDamage + tier.getAttackDamageBonus())), Double.parseDouble(Float.toString(attackSpeed)));
    }

    public double attackDamage() { return BASE_ATTACK_DAMAGE + attackDamageBonus; }
    public double attackSpeed() { return BASE_ATTACK_SPEED + attackSpeedBonus; }

    @Override public boolean equals(Object o) { return o instanceof ItemAttributeModifiers m && m.attackDamageBonus == attackDamageBonus && m.attackSpeedBonus == attackSpeedBonus; }
    @Override public int hashCode() { return Double.hashCode(attackDamageBonus) * 31 + Double.hashCode(attackSpeedBonus); }
    @Override public String toString() { return "ItemAttributeModifiers[damage=" + attackDamage() + ", speed=" + attackSpeed() + "]"; }
}
