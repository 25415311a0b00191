/*
 * Client-side key handling for accessory abilities: eight key mappings are declared here, handed
 * to the key-mapping registration event by registerKeyMappings, and polled once per client tick by
 * onClientTick. Each press becomes an AccessoryActionPayload carrying the matching
 * OblivionAccessoryHandler action constant and is sent to the server, which decides what the
 * action does. Polling is skipped unless a player exists, no screen is open and
 * OblivionClientState reports Oblivion mode enabled.
 */
package com.dravevel.unknownhorrors;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;
import net.neoforged.neoforge.network.PacketDistributor;

final class AccessoryClientHandler {
    private static final String KEY_CATEGORY = "key.categories.unknownhorrors";
    /**
     * The horn and glyph mappings use the short constructor with only a name, default key code and
     * category, while the other six set an in-game conflict context and a key modifier explicitly.
     */
    private static final KeyMapping RAVAGER_HORN_KEY = new KeyMapping("key.unknownhorrors.ravagers_horn", 91, KEY_CATEGORY);
    private static final KeyMapping ILLUSIONER_GLYPH_KEY = new KeyMapping("key.unknownhorrors.illusioners_glyph", 93, KEY_CATEGORY);
    /**
     * Web Shot and Dragon Breath share default key code 67 and differ only in their modifier: none
     * here, Shift for Dragon Breath.
     */
    private static final KeyMapping WEB_SHOT_KEY = new KeyMapping("key.unknownhorrors.web_shot", KeyConflictContext.IN_GAME, KeyModifier.NONE, InputConstants.Type.KEYSYM, 67, KEY_CATEGORY);
    private static final KeyMapping FIREBALL_KEY = new KeyMapping("key.unknownhorrors.fireball", KeyConflictContext.IN_GAME, KeyModifier.SHIFT, InputConstants.Type.KEYSYM, 86, KEY_CATEGORY);
    private static final KeyMapping DRAGON_BREATH_KEY = new KeyMapping("key.unknownhorrors.dragon_breath", KeyConflictContext.IN_GAME, KeyModifier.SHIFT, InputConstants.Type.KEYSYM, 67, KEY_CATEGORY);
    private static final KeyMapping BEACON_KEY = new KeyMapping("key.unknownhorrors.beacon", KeyConflictContext.IN_GAME, KeyModifier.SHIFT, InputConstants.Type.KEYSYM, 88, KEY_CATEGORY);
    private static final KeyMapping LASER_KEY = new KeyMapping("key.unknownhorrors.laser", KeyConflictContext.IN_GAME, KeyModifier.NONE, InputConstants.Type.KEYSYM, 71, KEY_CATEGORY);
    private static final KeyMapping WIND_CHARGE_KEY = new KeyMapping("key.unknownhorrors.wind_charge", KeyConflictContext.IN_GAME, KeyModifier.NONE, InputConstants.Type.KEYSYM, 90, KEY_CATEGORY);

    /**
     * Adds all eight mappings to the event so they show up in the controls settings with their
     * defaults; a new key needs both a field above and a register call here.
     */
    static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(RAVAGER_HORN_KEY);
        event.register(ILLUSIONER_GLYPH_KEY);
        event.register(WEB_SHOT_KEY);
        event.register(FIREBALL_KEY);
        event.register(DRAGON_BREATH_KEY);
        event.register(BEACON_KEY);
        event.register(LASER_KEY);
        event.register(WIND_CHARGE_KEY);
    }

    @SubscribeEvent
    public void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Without a player there is nothing to act for, and with a screen open the presses are
        // meant for that screen, so no payloads are sent.
        if (minecraft.player == null || minecraft.screen != null) {
            return;
        }
        if (!OblivionClientState.isOblivionModeEnabled()) {
            return;
        }

        // Each while loop drains every click queued since the last tick, so two quick presses of
        // one key send two payloads; payloads go out in the order the keys are checked here.
        while (RAVAGER_HORN_KEY.consumeClick()) {
            PacketDistributor.sendToServer(new OblivionNetworking.AccessoryActionPayload(OblivionAccessoryHandler.ACTION_RAVAGER_HORN));
        }
        while (ILLUSIONER_GLYPH_KEY.consumeClick()) {
            PacketDistributor.sendToServer(new OblivionNetworking.AccessoryActionPayload(OblivionAccessoryHandler.ACTION_ILLUSIONER_GLYPH));
        }
        while (WEB_SHOT_KEY.consumeClick()) {
            PacketDistributor.sendToServer(new OblivionNetworking.AccessoryActionPayload(OblivionAccessoryHandler.ACTION_WEB_SHOT));
        }
        while (FIREBALL_KEY.consumeClick()) {
            PacketDistributor.sendToServer(new OblivionNetworking.AccessoryActionPayload(OblivionAccessoryHandler.ACTION_FIREBALL));
        }
        while (DRAGON_BREATH_KEY.consumeClick()) {
            PacketDistributor.sendToServer(new OblivionNetworking.AccessoryActionPayload(OblivionAccessoryHandler.ACTION_DRAGON_BREATH));
        }
        while (BEACON_KEY.consumeClick()) {
            PacketDistributor.sendToServer(new OblivionNetworking.AccessoryActionPayload(OblivionAccessoryHandler.ACTION_BEACON));
        }
        while (LASER_KEY.consumeClick()) {
            PacketDistributor.sendToServer(new OblivionNetworking.AccessoryActionPayload(OblivionAccessoryHandler.ACTION_LASER));
        }
        while (WIND_CHARGE_KEY.consumeClick()) {
            PacketDistributor.sendToServer(new OblivionNetworking.AccessoryActionPayload(OblivionAccessoryHandler.ACTION_WIND_CHARGE));
        }
    }
}
