// Stand-in for net.neoforged.bus.api.Event, written from the mod's calls.
package net.neoforged.bus.api;

public abstract class Event {
    boolean canceled;
}
