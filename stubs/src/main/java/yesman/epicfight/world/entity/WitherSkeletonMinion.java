// Stand-in for yesman.epicfight.world.entity.WitherSkeletonMinion, written from the mod's calls.
package yesman.epicfight.world.entity;

import javax.annotation.Nullable;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.level.Level;

public class WitherSkeletonMinion extends net.minecraft.world.entity.monster.WitherSkeleton {
    public static final EntityType<WitherSkeletonMinion> TYPE = new EntityType<WitherSkeletonMinion>("wither_skeleton_minion", WitherSkeletonMinion::new, 0.7F, 2.4F)
        .attr(Attributes.MAX_HEALTH, 20.0).attr(Attributes.ATTACK_DAMAGE, 4.0).attr(Attributes.MOVEMENT_SPEED, 0.25);
    private WitherBoss summoner;

    public WitherSkeletonMinion(EntityType<? extends WitherSkeletonMinion> type, Level level) {
        super(type, level);
    }

    public WitherSkeletonMinion(Level level, WitherBoss summoner, double x, double y, double z) {
        this(TYPE, level);
        this.summoner = summoner;
        setPos(x, y, z);
    }

    @Nullable
    public WitherBoss getSummoner() {
        return summoner;
    }
}
