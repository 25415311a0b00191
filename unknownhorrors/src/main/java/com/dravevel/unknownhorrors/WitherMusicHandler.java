/*
 * On the client, plays the Wither theme while a living Wither is near the player in Oblivion Mode.
 * The music selection event only chooses a track, so the client tick handler checks the same
 * condition every tick. It stops the theme as soon as the condition no longer holds.
 */
package com.dravevel.unknownhorrors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.Music;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.SelectMusicEvent;

final class WitherMusicHandler {
    private static final double MUSIC_RANGE = 128.0;
    /**
     * With zero minimum and maximum delay and replaceCurrentMusic set, the theme starts at once
     * and takes over from any track already playing.
     */
    private static final Music WITHER_THEME = new Music(ModSounds.GODFORSAKEN_CONSTRUCT, 0, 0, true);

    @SubscribeEvent
    public void onSelectMusic(SelectMusicEvent event) {
        if (shouldUseWitherTheme(Minecraft.getInstance())) {
            event.overrideMusic(WITHER_THEME);
        }
    }

    @SubscribeEvent
    public void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!shouldUseWitherTheme(minecraft) && minecraft.getMusicManager().isPlayingMusic(WITHER_THEME)) {
            minecraft.getMusicManager().stopPlaying(WITHER_THEME);
        }
    }

    private static boolean shouldUseWitherTheme(Minecraft minecraft) {
        if (minecraft.level == null || minecraft.player == null || minecraft.player.isSpectator() || !OblivionClientState.isOblivionModeEnabled()) {
            return false;
        }
        LocalPlayer player = minecraft.player;
        // The search box reaches 128 blocks horizontally but only 48 vertically from the player's
        // box, so a Wither far above or below does not count.
        AABB searchBox = player.getBoundingBox().inflate(MUSIC_RANGE, 48.0, MUSIC_RANGE);
        return !minecraft.level.getEntitiesOfClass(WitherBoss.class, searchBox, wither -> wither.isAlive()).isEmpty();
    }
}
