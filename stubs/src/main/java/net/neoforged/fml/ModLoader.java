// Stand-in for the mod loading sequence of net.neoforged.fml, written from the mod's calls.
package net.neoforged.fml;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Only a constructor taking exactly IEventBus and ModContainer is accepted here, whereas NeoForge
 * also allows other parameter lists; one RegisterEvent is posted in all, not one per registry.
 */
public final class ModLoader {
    private static final List<ModContainer> MODS = new ArrayList<>();
    private static final List<KeyMapping> KEY_MAPPINGS = new ArrayList<>();

    private ModLoader() {
    }

    public static ModContainer load(Class<?> modClass) {
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) {
            throw new IllegalArgumentException(modClass + " is not annotated with @Mod");
        }
        IEventBus bus = IEventBus.create();
        ModContainer container = new ModContainer(mod.value(), bus);
        container.mod = construct(modClass, bus, container);
        MODS.add(container);
        bus.post(new RegisterEvent());
        bus.post(new RegisterPayloadHandlersEvent());
        bus.post(new RegisterKeyMappingsEvent(KEY_MAPPINGS));
        bus.post(new FMLClientSetupEvent());
        return container;
    }

    private static Object construct(Class<?> modClass, IEventBus bus, ModContainer container) {
        try {
            Constructor<?> c = modClass.getDeclaredConstructor(IEventBus.class, ModContainer.class);
            c.setAccessible(true);
            return c.newInstance(bus, container);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static List<KeyMapping> getKeyMappings() { return KEY_MAPPINGS; }
}
