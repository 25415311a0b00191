// Stand-in for net.minecraft.world.entity.projectile.AbstractArrow, written from the mod's calls.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    private double baseDamage = 2.0;
    private boolean critArrow;
    private boolean inGround;
    private int inGroundTime;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    /**
     * The pickup and weapon stacks are dropped here, while Minecraft's arrow keeps them.
     */
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level, ItemStack pickup, @Nullable ItemStack weapon) {
        this(type, level);
        setPos(x, y, z);
    }

    @Override
    protected double getGravity() {
        return 0.05;
    }

    public void setBaseDamage(double damage) {
        baseDamage = damage;
    }

    public void setCritArrow(boolean crit) {
        critArrow = crit;
    }

    @Override
    public void tick() {
        // An arrow stuck in a block stays put, ignores any motion it is given and despawns after 1200 ticks.
        if (inGround) {
            baseTick();
            if (++inGroundTime >= 1200) discard();
            return;
        }
        super.tick();
        if (onGround() && !isRemoved()) stick(position());
    }

    @Override
    protected void onHit(HitResult hit) {
        if (hit.getType() == HitResult.Type.BLOCK) stick(hit.getLocation());
        else super.onHit(hit);
    }

    private void stick(Vec3 at) {
        inGround = true;
        setPos(at);
        setDeltaMovement(Vec3.ZERO);
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        // A critical hit adds 1 to 3 here, while Minecraft adds a random 0 up to half the damage
        // plus one.
        float damage = (float) Math.ceil(getDeltaMovement().length() * baseDamage) + (critArrow ? 1.0F + getRandom().nextInt(3) : 0.0F);
        hit.getEntity().hurt(damageSources().arrow(this, getOwner()), damage);
    }
}
