// Stand-in for net.minecraft.world.entity.boss.enderdragon.EndDragonFight, written from the mod's calls.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.core.BlockPos;

public class EndDragonFight {
    public EndDragonFight(BlockPos origin) {
    }
}
