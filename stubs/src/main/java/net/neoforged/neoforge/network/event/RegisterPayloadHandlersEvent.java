// Stand-in for net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent, written from the mod's calls.
package net.neoforged.neoforge.network.event;

import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends net.neoforged.bus.api.Event {
    public PayloadRegistrar registrar(String version) { return new PayloadRegistrar(version); }
}
