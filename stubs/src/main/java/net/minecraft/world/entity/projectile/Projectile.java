// Stand-in for net.minecraft.world.entity.projectile.Projectile, written from the mod's calls.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(@Nullable Entity owner) {
        this.owner = owner;
    }

    @Nullable
    public Entity getOwner() {
        return owner;
    }

    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 dir = new Vec3(x, y, z).normalize();
        if (inaccuracy != 0.0F) {
            double spread = 0.0075 * inaccuracy;
            dir = dir.add(getRandom().nextGaussian() * spread, getRandom().nextGaussian() * spread, getRandom().nextGaussian() * spread);
        }
        Vec3 motion = dir.scale(velocity);
        setDeltaMovement(motion);
        faceMotion(motion);
    }

    public void shootFromRotation(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        Vec3 dir = Vec3.directionFromRotation(xRot, yRot);
        shoot(dir.x, -Math.sin(Math.toRadians(xRot + roll)), dir.z, velocity, inaccuracy);
        Vec3 carried = shooter.getDeltaMovement();
        setDeltaMovement(getDeltaMovement().add(carried.x, shooter.onGround() ? 0.0 : carried.y, carried.z));
    }

    @Override
    public void tick() {
        Vec3 from = position();
        super.tick();
        if (!level().isClientSide() && !isRemoved()) checkHit(from, position());
    }

    private void checkHit(Vec3 from, Vec3 to) {
        HitResult hit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        Vec3 end = hit.getType() == HitResult.Type.MISS ? to : hit.getLocation();
        AABB path = getBoundingBox().move(from.subtract(to)).expandTowards(end.subtract(from)).inflate(0.3);
        Entity target = null;
        for (Entity e : level().getEntities(this, path, e -> canHitEntity(e))) {
            if (target == null || e.distanceToSqr(from) < target.distanceToSqr(from)) target = e;
        }
        if (target != null) hit = new EntityHitResult(target, target.position());
        if (hit.getType() != HitResult.Type.MISS && !NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(this, hit)).isCanceled()) {
            onHit(hit);
        }
    }

    protected boolean canHitEntity(Entity e) {
        // The owner is ignored for only the first 5 ticks here, while Minecraft waits until the
        // projectile has moved clear of its owner's bounding box.
        return e.isAlive() && (e instanceof LivingEntity || e instanceof EndCrystal) && !(e instanceof Player p && p.isSpectator())
                && (e != owner || tickCount > 5) && !(owner != null && e.isPassenger() && e.getVehicle() == owner);
    }

    protected void onHit(HitResult hit) {
        if (hit instanceof EntityHitResult entityHit) onHitEntity(entityHit);
        // Discards after every hit, while Minecraft's base onHit only dispatches and leaves
        // removal to each subclass.
        discard();
    }

    protected void onHitEntity(EntityHitResult hit) {}

    protected void faceMotion(Vec3 motion) {
        double horizontal = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
        setYRot((float) Math.toDegrees(Math.atan2(-motion.x, motion.z)));
        setXRot((float) Math.toDegrees(Math.atan2(-motion.y, horizontal)));
    }
}
