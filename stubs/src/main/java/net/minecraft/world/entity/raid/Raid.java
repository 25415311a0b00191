// Stand-in for net.minecraft.world.entity.raid.Raid, written from the mod's calls.
package net.minecraft.world.entity.raid;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Difficulty;

public class Raid {
    private final int id;
    private final BlockPos center;
    private int raidOmenLevel;
    private final Map<Integer, Set<Raider>> groups = new HashMap<>();

    public Raid(int id, BlockPos center, int raidOmenLevel) {
        this.id = id;
        this.center = center;
        this.raidOmenLevel = raidOmenLevel;
    }

    public int getId() {
        return id;
    }

    public BlockPos getCenter() {
        return center;
    }

    public int getRaidOmenLevel() {
        return raidOmenLevel;
    }

    public void setRaidOmenLevel(int level) {
        raidOmenLevel = level;
    }

    public int getNumGroups(Difficulty difficulty) {
        return switch (difficulty.name()) {
            case "EASY" -> 3;
            case "NORMAL" -> 5;
            case "HARD" -> 7;
            default -> 0;
        };
    }

    public void joinRaid(int wave, Raider raider, @Nullable BlockPos pos, boolean recruited) {
        groups.computeIfAbsent(wave, w -> new LinkedHashSet<>()).add(raider);
        raider.setCurrentRaid(this);
        raider.setWave(wave);
        if (pos != null) {
            raider.setPos(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5);
        }
    }

    public void removeFromRaid(Raider raider, boolean wanderedOut) {
        Set<Raider> group = groups.get(raider.getWave());
        if (group != null && group.remove(raider)) {
            raider.setCurrentRaid(null);
        }
    }

    public Set<Raider> getRaidersInWave(int wave) {
        return groups.getOrDefault(wave, Set.of());
    }

    public int getTotalRaidersAlive() {
        return (int) groups.values().stream().flatMap(Set::stream).filter(Raider::isAlive).count();
    }

    public float getHealthOfLivingRaiders() {
        float total = 0.0F;
        for (Set<Raider> group : groups.values()) {
            for (Raider raider : group) {
                if (raider.isAlive()) {
                    total += raider.getHealth();
                }
            }
        }
        return total;
    }
}
