// Stand-in for net.minecraft.world.level.block.SoundType, written from the mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/**
 * This stub holds only break and place sounds, unlike Minecraft's SoundType, which also has
 * volume, pitch and step, hit and fall sounds.
 */
public class SoundType {
    public static final SoundType STONE = of("stone");
    public static final SoundType WOOD = of("wood");
    public static final SoundType GRAVEL = of("gravel");
    public static final SoundType GRASS = of("grass");
    public static final SoundType NETHER_WOOD = of("nether_wood");
    public static final SoundType STEM = of("stem");
    public static final SoundType NYLIUM = of("nylium");
    public static final SoundType FUNGUS = of("fungus");
    public static final SoundType WART_BLOCK = of("wart_block");
    public static final SoundType GILDED_BLACKSTONE = of("gilded_blackstone");
    public static final SoundType NETHER_GOLD_ORE = of("nether_gold_ore");
    public static final SoundType ANCIENT_DEBRIS = of("ancient_debris");
    public static final SoundType DEEPSLATE = of("deepslate");
    public static final SoundType COBWEB = of("cobweb");
    public static final SoundType GLASS = of("glass");
    public static final SoundType WOOL = of("wool");
    public static final SoundType EMPTY = of("empty");

    private final SoundEvent breakSound;
    private final SoundEvent placeSound;

    public SoundType(SoundEvent breakSound, SoundEvent placeSound) {
        this.breakSound = breakSound;
        this.placeSound = placeSound;
    }

    private static SoundType of(String name) {
        return new SoundType(event(name, "break"), event(name, "place"));
    }

    private static SoundEvent event(String name, String action) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block." + name + "." + action));
    }

    public SoundEvent getBreakSound() { return breakSound; }
    public SoundEvent getPlaceSound() { return placeSound; }
}
