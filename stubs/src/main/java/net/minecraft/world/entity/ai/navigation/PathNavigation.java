// Stand-in for net.minecraft.world.entity.ai.navigation.PathNavigation, written from the mod's calls.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * The game's PathNavigation is abstract, with separate ground and flying subclasses; this one
 * class serves both.
 */
public class PathNavigation {
    /**
     * The cap is fixed here; the game scales its search limit with the mob's follow range.
     */
    private static final int MAX_NODES = 1024;
    protected final Mob mob;
    @Nullable private Vec3 target;
    @Nullable private Entity targetEntity;
    private double speedModifier;
    private final List<BlockPos> path = new ArrayList<>();
    private int pathIndex;
    @Nullable private BlockPos pathGoal;
    private boolean pathReachesGoal;
    private int plannedAt;
    private Vec3 progressFrom = Vec3.ZERO;
    private int progressAt;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    /**
     * Always true, and nothing is planned until the next tick; the game builds a path at once and
     * returns false when it finds none.
     */
    public boolean moveTo(double x, double y, double z, double speed) {
        targetEntity = null;
        target = new Vec3(x, y, z);
        speedModifier = speed;
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
        targetEntity = entity;
        return true;
    }

    public void stop() {
        target = null;
        targetEntity = null;
        path.clear();
        pathGoal = null;
    }

    public void tick() {
        if (targetEntity != null) {
            if (!targetEntity.isAlive()) { stop(); return; }
            target = targetEntity.position();
        }
        if (target == null) return;
        double dx = target.x - mob.getX(), dz = target.z - mob.getZ();
        if (dx * dx + dz * dz < 0.25 && (mob.isNoGravity() ? Math.abs(target.y - mob.getY()) < 0.5 : true)) {
            stop();
            return;
        }
        Vec3 next = nextWaypoint();
        if (next == null) return;
        // Here navigation sets the vertical speed itself, whereas the game leaves jumping to the
        // mob's jump control, which movement control triggers on a step up.
        if (next.y > mob.getY() + 0.5 && mob.onGround()) {
            // A jump: 0.42 up on its first move (this host takes gravity off before moving).
            mob.setDeltaMovement(mob.getDeltaMovement().x, 0.5, mob.getDeltaMovement().z);
        }
        mob.getMoveControl().setWantedPosition(next.x, next.y, next.z, speedModifier);
    }

    /** Flying mobs and mobs with no ground under them head straight for the target; walkers follow a path of standable cells. */
    @Nullable
    private Vec3 nextWaypoint() {
        BlockPos feet = BlockPos.containing(mob.getX(), mob.getY() + 1.0E-3, mob.getZ());
        // Cells are walkable only by whether blocks stop motion; the game's path finder weighs
        // block path types such as water, fire and doors.
        if (mob.isNoGravity() || !standable(feet, bodyHeight())) {
            if (!mob.onGround() && !path.isEmpty() && pathIndex < path.size()) return waypoint(pathIndex);
            path.clear();
            pathGoal = null;
            return target;
        }
        BlockPos goal = BlockPos.containing(target);
        boolean ended = pathIndex >= path.size();
        // Plans again when a cell still ahead no longer stands free (a block changed on the path) or no progress in 40 ticks.
        boolean changed = path.subList(Math.min(pathIndex, path.size()), path.size()).stream().anyMatch(p -> !standable(p, bodyHeight()));
        boolean window = mob.tickCount - progressAt >= 40;
        boolean stuck = window && mob.position().distanceToSqr(progressFrom) < 0.25;
        if (window) {
            progressAt = mob.tickCount;
            progressFrom = mob.position();
        }
        if (!goal.equals(pathGoal) || ended && !pathReachesGoal && mob.tickCount - plannedAt >= 20
                || mob.horizontalCollision && mob.tickCount - plannedAt >= 10 || changed || stuck) {
            plan(feet, goal);
        }
        while (pathIndex < path.size() - 1) {
            BlockPos at = path.get(pathIndex);
            double ax = at.getX() + 0.5 - mob.getX(), az = at.getZ() + 0.5 - mob.getZ();
            double reach = Math.max(0.45, mob.getBbWidth() / 2.0);
            if (ax * ax + az * az >= reach * reach || Math.abs(at.getY() - mob.getY()) >= 1.0) break;
            pathIndex++;
        }
        if (pathIndex == path.size() - 1 && !pathReachesGoal) {
            BlockPos end = path.get(pathIndex);
            double ex = end.getX() + 0.5 - mob.getX(), ez = end.getZ() + 0.5 - mob.getZ();
            if (ex * ex + ez * ez < 0.01) pathIndex++;
        }
        return pathIndex < path.size() ? waypoint(pathIndex) : null;
    }

    private Vec3 waypoint(int index) {
        BlockPos at = path.get(index);
        if (index == path.size() - 1 && pathReachesGoal) return target;
        return new Vec3(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
    }

    /** A* over standable cells (steps up one, drops up to three), at most MAX_NODES expanded; without reaching the goal it ends at the cell nearest to it. */
    private void plan(BlockPos start, BlockPos goal) {
        path.clear();
        pathIndex = 0;
        pathGoal = goal;
        plannedAt = mob.tickCount;
        int height = bodyHeight();
        Map<BlockPos, BlockPos> cameFrom = new HashMap<>();
        Map<BlockPos, Integer> cost = new HashMap<>();
        PriorityQueue<BlockPos> open = new PriorityQueue<>(Comparator.comparingInt(p -> cost.get(p) + p.distManhattan(goal)));
        cost.put(start, 0);
        open.add(start);
        BlockPos best = start;
        int expanded = 0;
        while (!open.isEmpty() && expanded++ < MAX_NODES) {
            BlockPos at = open.poll();
            if (at.distSqr(goal) < best.distSqr(goal)) best = at;
            if (at.equals(goal)) break;
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                BlockPos next = step(at, dir, height);
                if (next == null) continue;
                int c = cost.get(at) + 1;
                Integer old = cost.get(next);
                if (old != null && old <= c) continue;
                cost.put(next, c);
                cameFrom.put(next, at);
                open.remove(next);
                open.add(next);
            }
        }
        pathReachesGoal = best.equals(goal);
        for (BlockPos p = best; p != null; p = cameFrom.get(p)) path.add(0, p);
    }

    /** The standable cell beside {@code at} in {@code dir}: level, one up (with headroom for the jump) or up to three down. */
    @Nullable
    private BlockPos step(BlockPos at, Direction dir, int height) {
        BlockPos side = at.relative(dir);
        for (int dy = 1; dy >= -3; dy--) {
            BlockPos next = side.above(dy);
            if (!standable(next, height)) continue;
            if (dy == 1 && !passable(at.above(height))) return null;
            for (int y = next.getY() + height; y < at.getY() + height; y++) {
                if (!passable(new BlockPos(side.getX(), y, side.getZ()))) return null;
            }
            return next;
        }
        return null;
    }

    private boolean standable(BlockPos pos, int height) {
        if (passable(pos.below())) return false;
        for (int i = 0; i < height; i++) {
            if (!passable(pos.above(i))) return false;
        }
        return true;
    }

    private boolean passable(BlockPos pos) {
        return !mob.level().getBlockState(pos).blocksMotion();
    }

    private int bodyHeight() {
        return Math.max(1, (int) Math.ceil(mob.getBbHeight() - 1.0E-7));
    }
}
