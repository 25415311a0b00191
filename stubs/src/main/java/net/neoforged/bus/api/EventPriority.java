// Stand-in for net.neoforged.bus.api.EventPriority, written from the mod's calls.
package net.neoforged.bus.api;

public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
