// Stand-in for net.minecraft.world.entity.ai.attributes.AttributeModifier, written from the mod's calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;

/**
 * A plain class with identity equality, unlike Minecraft's record.
 */
public class AttributeModifier {
    public enum Operation { ADD_VALUE, ADD_MULTIPLIED_BASE, ADD_MULTIPLIED_TOTAL }

    private final ResourceLocation id;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(ResourceLocation id, double amount, Operation operation) {
        this.id = id;
        this.amount = amount;
        this.operation = operation;
    }

    public ResourceLocation id() { return id; }
    public double amount() { return amount; }
    public Operation operation() { return operation; }
}
