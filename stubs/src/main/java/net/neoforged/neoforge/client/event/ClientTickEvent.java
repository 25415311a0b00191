// Stand-in for net.neoforged.neoforge.client.event.ClientTickEvent, written from the mod's calls.
package net.neoforged.neoforge.client.event;

public abstract class ClientTickEvent extends net.neoforged.bus.api.Event {
    public static class Post extends ClientTickEvent {
    }
}
