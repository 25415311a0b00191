// Stand-in for net.neoforged.neoforge.client.settings.KeyModifier, written from the mod's calls.
package net.neoforged.neoforge.client.settings;

public enum KeyModifier {
    CONTROL, SHIFT, ALT, NONE
}
