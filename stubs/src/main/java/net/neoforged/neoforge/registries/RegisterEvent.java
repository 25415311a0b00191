// Stand-in for net.neoforged.neoforge.registries.RegisterEvent, written from the mod's calls.
package net.neoforged.neoforge.registries;

public class RegisterEvent extends net.neoforged.bus.api.Event {
}
