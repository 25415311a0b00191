/*
 * Picks a looping boss theme on the client while Oblivion mode is on and a strengthened boss is
 * near the player, and keeps only that theme playing. onSelectMusic feeds the choice into the
 * game's music selection, and onClientTick repeats the same selection every tick to stop any other
 * boss theme. selectMusic tries the bosses in a fixed priority: illusioner on ravager, wither,
 * warden, then dragon. selectedMusic is the only shared state and holds the previous tick's
 * choice.
 */
package com.dravevel.unknownhorrors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.Music;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Illusioner;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.SelectMusicEvent;

final class BossMusicHandler {
    private static final double WITHER_RANGE = 128.0;
    private static final double WARDEN_RANGE = 96.0;
    private static final double DRAGON_RANGE = 192.0;
    private static final double ILLUSIONER_RANGE = 128.0;
    /**
     * Boss versions are recognised by max health alone, and each filter allows one point of slack,
     * so a wither with 499 or more max health counts.
     */
    private static final float CUSTOM_WITHER_HEALTH = 500.0F;
    /**
     * This works out to 250, so phase two begins once health is at or below 250.01.
     */
    private static final float WITHER_PHASE_TWO_THRESHOLD = CUSTOM_WITHER_HEALTH / 2.0F;
    private static final float CUSTOM_WARDEN_HEALTH = 1000.0F;
    private static final float WARDEN_PHASE_TWO_THRESHOLD = CUSTOM_WARDEN_HEALTH / 2.0F;
    private static final float CUSTOM_DRAGON_HEALTH = 750.0F;
    private static final float CUSTOM_RAVAGER_HEALTH = 300.0F;
    private static final float CUSTOM_ILLUSIONER_HEALTH = 300.0F;
    /**
     * Zero minimum and maximum delays with replaceCurrentMusic set to true let the theme start at
     * once and cut off the current track.
     */
    private static final Music WITHER_PHASE_ONE_THEME = new Music(ModSounds.GODFORSAKEN_CONSTRUCT_PHASE_ONE, 0, 0, true);
    private static final Music WITHER_PHASE_TWO_THEME = new Music(ModSounds.GODFORSAKEN_CONSTRUCT_PHASE_TWO, 0, 0, true);
    private static final Music WARDEN_PHASE_ONE_THEME = new Music(ModSounds.WARDEN_THEME_PHASE_ONE, 0, 0, true);
    private static final Music WARDEN_PHASE_TWO_THEME = new Music(ModSounds.WARDEN_THEME_PHASE_TWO, 0, 0, true);
    private static final Music DRAGON_THEME = new Music(ModSounds.AIM_FOR_THE_SKIES, 0, 0, true);
    private static final Music ILLUSIONER_THEME = new Music(ModSounds.ILLUSIONER_THEME, 0, 0, true);
    /**
     * stopOtherBossThemes only stops tracks in this list, so any new boss theme must be added here
     * or it can keep playing after a switch.
     */
    private static final Music[] ALL_BOSS_THEMES = new Music[]{
            WITHER_PHASE_ONE_THEME,
            WITHER_PHASE_TWO_THEME,
            WARDEN_PHASE_ONE_THEME,
            WARDEN_PHASE_TWO_THEME,
            DRAGON_THEME,
            ILLUSIONER_THEME
    };

    /**
     * This is compared by reference, which works because selectMusic only ever returns one of the
     * static constants or null.
     */
    private Music selectedMusic;

    /**
     * When no theme applies, the event is left alone and normal music selection goes ahead.
     */
    @SubscribeEvent
    public void onSelectMusic(SelectMusicEvent event) {
        Music music = selectMusic(Minecraft.getInstance());
        if (music != null) {
            event.overrideMusic(music);
        }
    }

    @SubscribeEvent
    public void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        Music music = selectMusic(minecraft);

        // On any change, including a change to or from null, every boss theme except the new one
        // is stopped before the choice is recorded, and the null branch is skipped for that tick.
        if (music != this.selectedMusic) {
            stopOtherBossThemes(minecraft, music);
            this.selectedMusic = music;
            return;
        }

        // While no boss applies, boss themes are stopped on every tick, not only on the tick of
        // the change.
        if (music == null) {
            stopOtherBossThemes(minecraft, null);
        }
    }

    private static Music selectMusic(Minecraft minecraft) {
        // The selectors below use level and player without null checks, so this guard has to run
        // first.
        if (minecraft.level == null || minecraft.player == null || minecraft.player.isSpectator()) {
            return null;
        }

        if (!OblivionClientState.isOblivionModeEnabled()) {
            return null;
        }

        // The order sets priority, so an illusioner fight overrides a wither or warden that is
        // also nearby.
        Music illusionerMusic = selectIllusionerTheme(minecraft);
        if (illusionerMusic != null) return illusionerMusic;

        Music witherMusic = selectWitherTheme(minecraft);
        if (witherMusic != null) return witherMusic;

        Music wardenMusic = selectWardenTheme(minecraft);
        if (wardenMusic != null) return wardenMusic;

        return selectDragonTheme(minecraft);
    }

    private static Music selectWitherTheme(Minecraft minecraft) {
        LocalPlayer player = minecraft.player;
        // The search box reaches 128 blocks horizontally and 56 blocks vertically beyond the
        // player's bounding box.
        AABB area = player.getBoundingBox().inflate(WITHER_RANGE, 56.0, WITHER_RANGE);
        WitherBoss wither = null;
        double bestDistance = Double.MAX_VALUE;

        // The loop keeps the nearest qualifying wither by squared distance, and on a tie the
        // earlier candidate stays.
        for (WitherBoss candidate : minecraft.level.getEntitiesOfClass(
                WitherBoss.class,
                area,
                boss -> boss.isAlive() && boss.getMaxHealth() >= CUSTOM_WITHER_HEALTH - 1.0F
        )) {
            double distance = player.distanceToSqr(candidate);
            if (distance < bestDistance) {
                wither = candidate;
                bestDistance = distance;
            }
        }

        // A wither at 1 health or less gives no theme.
        if (wither == null || wither.getHealth() <= 1.0F) {
            return null;
        }

        boolean phaseTwo = wither.getHealth() <= WITHER_PHASE_TWO_THRESHOLD + 0.01F;
        // During phase one, pending cinematic events hold back the theme and return null so the
        // warden and dragon checks still run. Phase two plays regardless.
        if (!phaseTwo && BossCinematicClientState.hasPendingEvents()) {
            return null;
        }

        return phaseTwo ? WITHER_PHASE_TWO_THEME : WITHER_PHASE_ONE_THEME;
    }

    private static Music selectWardenTheme(Minecraft minecraft) {
        LocalPlayer player = minecraft.player;
        AABB area = player.getBoundingBox().inflate(WARDEN_RANGE, 48.0, WARDEN_RANGE);
        Warden warden = null;
        double bestDistance = Double.MAX_VALUE;

        for (Warden candidate : minecraft.level.getEntitiesOfClass(
                Warden.class,
                area,
                boss -> boss.isAlive() && boss.getMaxHealth() >= CUSTOM_WARDEN_HEALTH - 1.0F
        )) {
            double distance = player.distanceToSqr(candidate);
            if (distance < bestDistance) {
                warden = candidate;
                bestDistance = distance;
            }
        }

        if (warden == null) {
            return null;
        }

        // With 1000 max health, health 500 gives phase two and health 500.5 gives phase one.
        return warden.getHealth() <= WARDEN_PHASE_TWO_THRESHOLD + 0.01F
                ? WARDEN_PHASE_TWO_THEME
                : WARDEN_PHASE_ONE_THEME;
    }

    private static Music selectDragonTheme(Minecraft minecraft) {
        LocalPlayer player = minecraft.player;
        AABB area = player.getBoundingBox().inflate(DRAGON_RANGE, 128.0, DRAGON_RANGE);

        // The first qualifying dragon is enough because every match gives the same theme, so no
        // nearest search is needed.
        for (EnderDragon dragon : minecraft.level.getEntitiesOfClass(
                EnderDragon.class,
                area,
                boss -> boss.isAlive() && boss.getMaxHealth() >= CUSTOM_DRAGON_HEALTH - 1.0F
        )) {
            // 147456 is 384 squared, so this accepts any dragon within 384 blocks.
            if (player.distanceToSqr(dragon) <= 147456.0) {
                return DRAGON_THEME;
            }
        }

        return null;
    }
    
    private static Music selectIllusionerTheme(Minecraft minecraft) {
        LocalPlayer player = minecraft.player;
        AABB area = player.getBoundingBox().inflate(ILLUSIONER_RANGE, 48.0, ILLUSIONER_RANGE);
        
        // Find any boss Ravager
        for (Ravager ravager : minecraft.level.getEntitiesOfClass(
                Ravager.class,
                area,
                boss -> boss.isAlive() && boss.getMaxHealth() >= CUSTOM_RAVAGER_HEALTH - 1.0F
        )) {
            // Check if it has a boss Illusioner as a passenger
            for (Entity passenger : ravager.getPassengers()) {
                // The rider also has to be a live boss illusioner, at 299 or more max health.
                if (passenger instanceof Illusioner illusioner &&
                    illusioner.isAlive() && illusioner.getMaxHealth() >= CUSTOM_ILLUSIONER_HEALTH - 1.0F) {
                    return ILLUSIONER_THEME;
                }
            }
        }
        
        // Also check boss Illusioners riding a boss Ravager
        for (Illusioner illusioner : minecraft.level.getEntitiesOfClass(
                Illusioner.class,
                area,
                boss -> boss.isAlive() && boss.getMaxHealth() >= CUSTOM_ILLUSIONER_HEALTH - 1.0F
        )) {
            // This second pass finds boss illusioners inside the box whose boss ravager is outside
            // it, because getVehicle is not limited to the search area.
            if (illusioner.getVehicle() instanceof Ravager ravager &&
                ravager.isAlive() && ravager.getMaxHealth() >= CUSTOM_RAVAGER_HEALTH - 1.0F) {
                return ILLUSIONER_THEME;
            }
        }
        
        return null;
    }

    /**
     * A null keep stops every boss theme that is playing, and a non-null keep spares only that
     * one.
     */
    private static void stopOtherBossThemes(Minecraft minecraft, Music keep) {
        for (Music music : ALL_BOSS_THEMES) {
            if (music != keep && minecraft.getMusicManager().isPlayingMusic(music)) {
                minecraft.getMusicManager().stopPlaying(music);
            }
        }
    }
}
