// Stand-in for yesman.epicfight.world.capabilities.entitypatch.boss.WitherPatch, written from the mod's calls.
package yesman.epicfight.world.capabilities.entitypatch.boss;

import net.minecraft.world.entity.boss.wither.WitherBoss;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;

public class WitherPatch extends EntityPatch<WitherBoss> {
    public static final double CENTER_HEAD_HEIGHT = 3.0;
    public static final double SIDE_HEAD_HEIGHT = 2.2;
    public static final double SIDE_HEAD_OFFSET = 1.3;
    private boolean ghost;

    public WitherPatch(WitherBoss wither) {
        super(wither);
    }

    public boolean isGhost() {
        return ghost;
    }

    public boolean isArmorActivated() {
        return original.isPowered();
    }

    public double getHeadX(int head) {
        return original.getX() + sideOffset(head) * Math.cos(Math.toRadians(original.getYRot()));
    }

    public double getHeadY(int head) {
        return original.getY() + (head <= 0 ? CENTER_HEAD_HEIGHT : SIDE_HEAD_HEIGHT);
    }

    public double getHeadZ(int head) {
        return original.getZ() + sideOffset(head) * Math.sin(Math.toRadians(original.getYRot()));
    }

    private static double sideOffset(int head) {
        return head <= 0 ? 0.0 : head == 1 ? SIDE_HEAD_OFFSET : -SIDE_HEAD_OFFSET;
    }
}
