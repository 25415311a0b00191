// Stand-in for net.minecraft.world.damagesource.DamageSources, written from the mod's calls.
package net.minecraft.world.damagesource;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Damage types come from this fixed table with hand-set tags, while Minecraft reads them and their
 * tags from the registry's loaded data; a key not listed here makes type throw.
 */
public class DamageSources {
    private static final Map<ResourceKey<DamageType>, DamageType> TYPES = new HashMap<>();

    static {
        Set<TagKey<DamageType>> fire = Set.of(DamageTypeTags.IS_FIRE);
        Set<TagKey<DamageType>> explosion = Set.of(DamageTypeTags.IS_EXPLOSION);
        define(DamageTypes.IN_FIRE, "inFire", fire);
        define(DamageTypes.ON_FIRE, "onFire", fire);
        define(DamageTypes.LAVA, "lava", fire);
        define(DamageTypes.FIREBALL, "fireball", fire);
        define(DamageTypes.EXPLOSION, "explosion", explosion);
        define(DamageTypes.PLAYER_EXPLOSION, "explosion.player", explosion);
        define(DamageTypes.GENERIC, "generic", Set.of());
        define(DamageTypes.GENERIC_KILL, "genericKill", Set.of());
        define(DamageTypes.MAGIC, "magic", Set.of());
        define(DamageTypes.INDIRECT_MAGIC, "indirectMagic", Set.of());
        define(DamageTypes.WITHER, "wither", Set.of());
        define(DamageTypes.DRAGON_BREATH, "dragonBreath", Set.of());
        define(DamageTypes.MOB_ATTACK, "mob", Set.of());
        define(DamageTypes.PLAYER_ATTACK, "player", Set.of());
        define(DamageTypes.THORNS, "thorns", Set.of());
        define(DamageTypes.ARROW, "arrow", Set.of());
        define(DamageTypes.WITHER_SKULL, "witherSkull", Set.of());
    }

    private static void define(ResourceKey<DamageType> key, String msgId, Set<TagKey<DamageType>> tags) {
        TYPES.put(key, new DamageType(msgId, tags));
    }

    public static DamageType type(ResourceKey<DamageType> key) {
        DamageType type = TYPES.get(key);
        if (type == null) throw new IllegalArgumentException("Unknown damage type " + key);
        return type;
    }

    public DamageSource source(ResourceKey<DamageType> key) { return source(key, null, null); }
    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity entity) { return source(key, entity, entity); }
    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource(key, type(key), direct, causing);
    }

    public DamageSource generic() { return source(DamageTypes.GENERIC); }
    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL); }
    public DamageSource magic() { return source(DamageTypes.MAGIC); }
    public DamageSource inFire() { return source(DamageTypes.IN_FIRE); }
    public DamageSource onFire() { return source(DamageTypes.ON_FIRE); }
    public DamageSource wither() { return source(DamageTypes.WITHER); }
    public DamageSource mobAttack(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob); }
    public DamageSource arrow(Entity arrow, @Nullable Entity owner) { return source(DamageTypes.ARROW, arrow, owner); }
    public DamageSource thorns(Entity entity) { return source(DamageTypes.THORNS, entity); }
    public DamageSource indirectMagic(Entity direct, @Nullable Entity causing) { return source(DamageTypes.INDIRECT_MAGIC, direct, causing); }
    public DamageSource explosion(@Nullable Entity direct, @Nullable Entity causing) {
        return source(causing instanceof Player ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, direct, causing);
    }
}
