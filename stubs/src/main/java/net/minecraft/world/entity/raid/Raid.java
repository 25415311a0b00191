// Stand-in for net.minecraft.world.entity.raid.Raid, written from the mod's calls.
package net.minecraft.world.entity.raid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Ravager;

public class Raid {
    private final int id;
    private final BlockPos center;
    private int raidOmenLevel;
    private final Map<Integer, Set<Raider>> groups = new HashMap<>();
    private int groupsSpawned;

    public Raid(int id, BlockPos center, int raidOmenLevel) {
        this.id = id;
        this.center = center;
        this.raidOmenLevel = raidOmenLevel;
    }

    public int getId() {
        return id;
    }

    public int getRaidOmenLevel() {
        return raidOmenLevel;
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

    public int getGroupsSpawned() {
        return groupsSpawned;
    }

    /**
     * The host's wave spawn: the raid has one group per difficulty step plus a bonus wave above omen
     * level 1. Each wave brings a pillager and a vindicator, one ravager from wave 3 and two from
     * wave 6; from wave 5 the first ravager carries a pillager. Every raider joins the raid before
     * it enters the level. Returns false once every wave has come.
     */
    public boolean spawnNextWave(ServerLevel level) {
        int waves = getNumGroups(level.getDifficulty()) + (raidOmenLevel > 1 ? 1 : 0);
        if (groupsSpawned >= waves) {
            return false;
        }
        int wave = ++groupsSpawned;
        List<Raider> group = new ArrayList<>(List.of(EntityType.PILLAGER.create(level), EntityType.VINDICATOR.create(level)));
        for (int i = 0; i < (wave >= 6 ? 2 : wave >= 3 ? 1 : 0); i++) {
            group.add(EntityType.RAVAGER.create(level));
        }
        boolean riderGiven = false;
        for (Raider raider : group) {
            joinRaid(wave, raider, center, false);
            level.addFreshEntity(raider);
            if (raider instanceof Ravager ravager && wave >= 5 && !riderGiven) {
                riderGiven = true;
                Raider rider = EntityType.PILLAGER.create(level);
                rider.startRiding(ravager, true);
                joinRaid(wave, rider, null, false);
                level.addFreshEntity(rider);
            }
        }
        return true;
    }
}
