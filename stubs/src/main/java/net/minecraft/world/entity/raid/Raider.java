// Stand-in for net.minecraft.world.entity.raid.Raider, written from the mod's calls.
package net.minecraft.world.entity.raid;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.level.Level;

public abstract class Raider extends net.minecraft.world.entity.monster.Monster {
    private Raid raid;
    private int wave;

    protected Raider(EntityType<? extends Raider> type, Level level) {
        super(type, level);
    }

    public void setCurrentRaid(@Nullable Raid raid) {
        this.raid = raid;
    }

    @Nullable
    public Raid getCurrentRaid() {
        return raid;
    }

    public void setWave(int wave) {
        this.wave = wave;
    }

    public int getWave() {
        return wave;
    }

    // Illagers and their friends (raiders, vexes) are allied when neither side is on a team.
    @Override
    public boolean isAlliedTo(Entity other) {
        return super.isAlliedTo(other) || areIllagerFriends(this, other);
    }

    public static boolean areIllagerFriends(Entity first, Entity second) {
        return (first instanceof Raider || first instanceof Vex) && (second instanceof Raider || second instanceof Vex)
                && first.getTeam() == null && second.getTeam() == null;
    }
}
