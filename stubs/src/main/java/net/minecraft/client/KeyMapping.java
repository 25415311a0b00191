// Stand-in for net.minecraft.client.KeyMapping, written from the mod's calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new CopyOnWriteArrayList<>();
    private final KeyConflictContext context;
    private final KeyModifier modifier;
    private final int keyCode;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, KeyConflictContext.UNIVERSAL, KeyModifier.NONE, InputConstants.Type.KEYSYM, keyCode, category);
    }

    /**
     * Name, type and category are dropped, unlike Minecraft, which stores them and indexes
     * mappings by name.
     */
    public KeyMapping(String name, KeyConflictContext context, KeyModifier modifier, InputConstants.Type type, int keyCode, String category) {
        this.context = context;
        this.modifier = modifier;
        this.keyCode = keyCode;
        ALL.add(this);
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public static void click(int keyCode, KeyModifier held) {
        boolean exact = held != KeyModifier.NONE && ALL.stream().anyMatch(k -> k.keyCode == keyCode && k.modifier == held && k.context.isActive());
        for (KeyMapping k : ALL) {
            if (k.keyCode == keyCode && k.modifier == (exact ? held : KeyModifier.NONE) && k.context.isActive()) {
                k.clickCount++;
            }
        }
    }
}
