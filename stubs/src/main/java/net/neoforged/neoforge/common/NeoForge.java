// Stand-in for net.neoforged.neoforge.common.NeoForge, written from the mod's calls.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.IEventBus;

public class NeoForge {
    public static final IEventBus EVENT_BUS = IEventBus.create();
}
