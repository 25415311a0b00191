// Stand-in for net.minecraft.world.entity.boss.enderdragon.EnderDragon, written from the mod's calls.
package net.minecraft.world.entity.boss.enderdragon;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.EnderDragonPart;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhaseManager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EnderDragon extends net.minecraft.world.entity.Mob implements net.minecraft.world.entity.monster.Enemy {
    public static final double HEAD_DISTANCE = 6.5;
    public static final double HEAD_HEIGHT = 1.0;
    /**
     * Only the head part exists here, while the game's dragon has eight parts.
     */
    public final EnderDragonPart head;
    public float yRotA;
    private final EnderDragonPhaseManager phaseManager = new EnderDragonPhaseManager();
    private EndDragonFight dragonFight;
    private BlockPos fightOrigin;

    public EnderDragon(EntityType<? extends EnderDragon> type, Level level) {
        super(type, level);
        head = new EnderDragonPart(this, "head", 1.0F, 1.0F);
        updateParts();
    }

    public EnderDragonPhaseManager getPhaseManager() {
        return phaseManager;
    }

    @Nullable
    public EndDragonFight getDragonFight() {
        // Always null here, since nothing sets it, unlike the game.
        return dragonFight;
    }

    public BlockPos getFightOrigin() {
        return fightOrigin;
    }

    @Override
    public void setPos(double x, double y, double z) {
        super.setPos(x, y, z);
        updateParts();
    }

    @Override
    public void setYRot(float yRot) {
        super.setYRot(yRot);
        updateParts();
    }

    /**
     * The game moves its parts in aiStep, not on each setPos or setYRot.
     */
    private void updateParts() {
        if (head == null) {
            return;
        }
        double yaw = Math.toRadians(getYRot());
        head.setPos(getX() - Math.sin(yaw) * HEAD_DISTANCE, getY() + HEAD_HEIGHT, getZ() + Math.cos(yaw) * HEAD_DISTANCE);
    }

    /** As in the game: the dragon is hurt only by what a player caused or what always hurts it (explosions). */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        return (source.getEntity() instanceof Player || source.is(DamageTypeTags.IS_EXPLOSION)) && super.hurt(source, amount);
    }

    @Override
    protected double getGravity() {
        return 0.0;
    }
}
