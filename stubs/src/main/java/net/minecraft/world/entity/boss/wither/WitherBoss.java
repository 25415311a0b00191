// Stand-in for net.minecraft.world.entity.boss.wither.WitherBoss, written from the mod's calls.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class WitherBoss extends net.minecraft.world.entity.monster.Monster {
    private final int[] alternativeTargets = new int[3];

    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) {
        super(type, level);
    }

    public void setAlternativeTarget(int head, int entityId) {
        alternativeTargets[head] = entityId;
    }

    public boolean isPowered() {
        return getHealth() <= getMaxHealth() / 2.0F;
    }

    @Override
    protected double getGravity() {
        return 0.0;
    }
}
