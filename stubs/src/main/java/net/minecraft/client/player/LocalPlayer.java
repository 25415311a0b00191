// Stand-in for net.minecraft.client.player.LocalPlayer, written from the mod's calls.
package net.minecraft.client.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    public LocalPlayer(Level level, String name) {
        super(EntityType.PLAYER, level, name);
    }
}
