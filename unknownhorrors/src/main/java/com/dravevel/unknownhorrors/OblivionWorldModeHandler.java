package com.dravevel.unknownhorrors;

import com.mojang.brigadier.tree.CommandNode;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * OblivionWorldModeHandler - Applies world-mode flags when a server boots and enforces Damned mode rules.
 * It seeds pending selections into savedata and locks survival restrictions for that world save.
 */
final class OblivionWorldModeHandler {
	/**
	 * Registers server command handlers for oblivion mode.
	 * Registers under `/difficulty oblivion`.
	 */
	@SubscribeEvent
	public void onRegisterCommands(RegisterCommandsEvent event) {
		// If no vanilla difficulty command exists, the oblivion subcommand is simply not
		// registered.
		CommandNode<CommandSourceStack> difficulty = event.getDispatcher().getRoot().getChild("difficulty");
		if (difficulty != null) {
			// Permission level 2 matches the operator level vanilla uses for difficulty changes.
			difficulty.addChild(Commands.literal("oblivion")
					.requires(source -> source.hasPermission(2))
					.executes(context -> enableOblivionDifficulty(context.getSource()))
					.build());
		}
	}

	/**
	 * Applies pending world-mode selections when the server starts.
	 */
	@SubscribeEvent
	public void onServerStarted(ServerStartedEvent event) {
		// The pending selection is consumed once, so a later server start without a new selection
		// keeps whatever the saved data already holds.
		WorldModeSelectionState.Selection selection = WorldModeSelectionState.consumePendingSelection();
		if (!selection.hasAnySelection()) {
			return;
		}

		ServerLevel overworld = event.getServer().overworld();
		OblivionModeSavedData data = OblivionModeSavedData.get(overworld);
		if (selection.oblivion()) {
			data.setEnabled(true);
			// Selecting any advanced mode forces Hard as the server baseline difficulty.
			event.getServer().setDifficulty(Difficulty.HARD, true);
		}

		if (selection.damned()) {
			// setDamned also enables oblivion, so a damned-only selection still ends up with both
			// flags set.
			data.setDamned(true);
			forceDamnedRules(overworld);
		}
	}

	/**
	 * Continuously reasserts Damned-mode rules if server state drifts.
	 */
	@SubscribeEvent
	public void onLevelTick(LevelTickEvent.Post event) {
		// Only the overworld tick enforces rules, avoiding one run per dimension on every tick.
		if (!(event.getLevel() instanceof ServerLevel level) || level != level.getServer().overworld()) {
			return;
		}

		// Runs every overworld tick, but forceDamnedRules only writes when a flag, the difficulty
		// or the regeneration rule differs.
		if (OblivionModeSavedData.isDamned(level)) {
			forceDamnedRules(level);
		}
	}

	/**
	 * Tracks who consumes their single life while damned mode is active.
	 */
	@SubscribeEvent
	public void onLivingDeath(LivingDeathEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player) || !(player.level() instanceof ServerLevel level)) {
			return;
		}

		// Deaths outside damned mode are never recorded, so switching damned on later does not
		// retroactively lock anyone out.
		if (!OblivionModeSavedData.isDamned(level)) {
			return;
		}

		OblivionModeSavedData.get(level).markLifeConsumed(player.getUUID());
	}

	/**
	 * Converts repeated respawns into spectator mode once a life is consumed in damned worlds.
	 */
	@SubscribeEvent
	public void onPlayerClone(PlayerEvent.Clone event) {
		if (!(event.getEntity() instanceof ServerPlayer player) || !(player.level() instanceof ServerLevel level)) {
			return;
		}

		// Returning from the End also fires Clone with isWasDeath false; only real deaths lead to
		// spectator mode.
		if (!event.isWasDeath() || !OblivionModeSavedData.isDamned(level)) {
			return;
		}

		OblivionModeSavedData data = OblivionModeSavedData.get(level);
		// onLivingDeath records the death before the respawn clone, so the very first death
		// already sends the player to spectator.
		if (data.hasConsumedLife(player.getUUID())) {
			makeSpectator(player);
		}
	}

	/**
	 * Reapplies damned state each login and locks out players who already used their single life.
	 */
	@SubscribeEvent
	public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player) || !(player.level() instanceof ServerLevel level)) {
			return;
		}

		if (!OblivionModeSavedData.isDamned(level)) {
			return;
		}

		forceDamnedRules(level);
		// Covers players who disconnected while dead, so rejoining cannot restore a consumed life.
		if (OblivionModeSavedData.get(level).hasConsumedLife(player.getUUID())) {
			makeSpectator(player);
		}
	}

	private static int enableOblivionDifficulty(CommandSourceStack source) {
		MinecraftServer server = source.getServer();
		ServerLevel overworld = server.overworld();
		OblivionModeSavedData data = OblivionModeSavedData.get(overworld);
		data.setEnabled(true);
		// Oblivion always pins the difficulty to Hard and locks it.
		server.setDifficulty(Difficulty.HARD, true);
		PacketDistributor.sendToAllPlayers(new OblivionNetworking.OblivionModeStatePayload(true));
		source.sendSuccess(() -> Component.literal("Difficulty set to OBLIVION").withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true);
		// Returns 1 as the Brigadier success count.
		return 1;
	}

	private static void forceDamnedRules(ServerLevel level) {
		MinecraftServer server = level.getServer();
		OblivionModeSavedData data = OblivionModeSavedData.get(level);
		if (!data.isEnabled()) {
			data.setEnabled(true);
		}

		if (!data.isDamned()) {
			data.setDamned(true);
		}

		if (server.getWorldData().getDifficulty() != Difficulty.HARD) {
			server.setDifficulty(Difficulty.HARD, true);
		}

		if (level.getGameRules().getBoolean(GameRules.RULE_NATURAL_REGENERATION)) {
			level.getGameRules().getRule(GameRules.RULE_NATURAL_REGENERATION).set(false, server);
		}
	}

	private static void makeSpectator(ServerPlayer player) {
		player.setGameMode(GameType.SPECTATOR);
		player.sendSystemMessage(Component.literal("Damned mode has claimed your only life.")
				.withStyle(ChatFormatting.DARK_RED));
	}
}
