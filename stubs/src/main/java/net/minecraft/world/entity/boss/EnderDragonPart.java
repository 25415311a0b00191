// Stand-in for net.minecraft.world.entity.boss.EnderDragonPart, written from the mod's calls.
package net.minecraft.world.entity.boss;

import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class EnderDragonPart extends net.minecraft.world.entity.Entity {
    private final float width;
    private final float height;

    /**
     * Unlike the game, which keeps the name argument, this stub ignores it.
     */
    public EnderDragonPart(EnderDragon parent, String name, float width, float height) {
        super(parent.getType(), parent.level());
        this.width = width;
        this.height = height;
    }

    @Override
    public float getBbWidth() {
        return width;
    }

    @Override
    public float getBbHeight() {
        return height;
    }
}
