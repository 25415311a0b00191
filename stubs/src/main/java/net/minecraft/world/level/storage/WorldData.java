// Stand-in for net.minecraft.world.level.storage.WorldData, written from the mod's calls.
package net.minecraft.world.level.storage;

import net.minecraft.world.Difficulty;

public class WorldData {
    private Difficulty difficulty = Difficulty.NORMAL;
    private boolean difficultyLocked;

    public Difficulty getDifficulty() { return difficulty; }
    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }
    /**
     * Never set here, so always false.
     */
    public boolean isDifficultyLocked() { return difficultyLocked; }
}
