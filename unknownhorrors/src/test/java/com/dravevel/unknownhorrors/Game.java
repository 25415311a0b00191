package com.dravevel.unknownhorrors;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Starts the game the way the example does (the loader constructs the mod, then the integrated
 * server starts) and ticks it; also the small helpers several test classes share.
 */
final class Game {
    final IntegratedServer server;

    private Game(IntegratedServer server) {
        this.server = server;
    }

    static Game start() {
        return new Game(IntegratedServer.start(UnknownHorrorsMod.class, 1L));
    }

    /** Starts the game with Oblivion on in the overworld. */
    static Game startInOblivion() {
        Game game = start();
        game.oblivion(true);
        return game;
    }

    ServerLevel overworld() {
        return server.overworld();
    }

    ServerPlayer login(String name) {
        return server.login(name);
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
    }

    /**
     * The condition is checked before every tick, so nothing ticks if it already holds. Running
     * out of ticks fails nothing, so callers assert afterwards.
     */
    void tickUntil(BooleanSupplier done, int maxTicks) {
        for (int i = 0; i < maxTicks && !done.getAsBoolean(); i++) {
            server.tick();
        }
    }

    void oblivion(boolean on) {
        // The Oblivion flag lives in the overworld's saved data.
        OblivionModeSavedData.get(overworld()).setEnabled(on);
    }

    /** Fills the overworld box between the two corners with the block. */
    void fill(int x0, int y0, int z0, int x1, int y1, int z1, Block block) {
        // Both corners are included, in either order. betweenClosed reuses one mutable position,
        // so each one is copied before use.
        BlockPos.betweenClosed(new BlockPos(x0, y0, z0), new BlockPos(x1, y1, z1))
                .forEach(pos -> overworld().setBlockAndUpdate(pos.immutable(), block.defaultBlockState()));
    }

    <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z) {
        T entity = type.create(overworld());
        entity.moveTo(x, y, z, 0.0F, 0.0F);
        overworld().addFreshEntity(entity);
        return entity;
    }

    /** The entity saved, removed and loaded back as a chunk reload does. */
    @SuppressWarnings("unchecked")
    static <T extends Entity> T reload(T entity) {
        // The original is discarded before the copy joins so the two never coexist. The copy joins
        // through addLoadedEntity, as from disk, so join-time boosts can tell it apart from a new
        // spawn.
        CompoundTag saved = entity.saveWithoutId(new CompoundTag());
        entity.discard();
        ServerLevel level = (ServerLevel) entity.level();
        T loaded = (T) entity.getType().create(level);
        loaded.load(saved);
        level.addLoadedEntity(loaded);
        return loaded;
    }

    /** A magic hit outside invulnerability frames. */
    static void hit(LivingEntity target, float amount) {
        target.invulnerableTime = 0;
        target.hurt(target.damageSources().magic(), amount);
    }

    /** Whether a payload sent to the player reads the text. */
    static boolean said(ServerPlayer player, String text) {
        // This scans every payload sent during the whole run, matching on its toString.
        return PacketDistributor.SENT.stream().anyMatch(sent -> sent.player() == player && sent.payload().toString().contains(text));
    }

    static GuiGraphics frame() {
        // Renders one frame and returns its GuiGraphics, whose strings and fills the tests read.
        return Minecraft.getInstance().render(0, 0, 0.0F);
    }
}
