// Stand-in for net.minecraft.world.entity.EntityType, written from the mod's calls.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.*;
import net.minecraft.world.entity.monster.breeze.Breeze;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.*;
import net.minecraft.world.level.Level;

/**
 * Pairs each entity id with a factory and a fixed width and height, and for mobs also default max
 * health, attack damage and movement speed, all kept on the type itself. The game keeps those
 * defaults in a separate attribute supplier map rather than on the type, and it resolves keys
 * through the entity type registry.
 */
public class EntityType<T extends Entity> {
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static final EntityType<Player> PLAYER = EntityType.<Player>of("player", null, 0.6F, 1.8F).attr(Attributes.ATTACK_DAMAGE, 1.0).attr(Attributes.MOVEMENT_SPEED, 0.1);
    public static final EntityType<ItemEntity> ITEM = of("item", ItemEntity::new, 0.25F, 0.25F);
    public static final EntityType<AreaEffectCloud> AREA_EFFECT_CLOUD = of("area_effect_cloud", AreaEffectCloud::new, 6.0F, 0.5F);
    public static final EntityType<Display.ItemDisplay> ITEM_DISPLAY = of("item_display", Display.ItemDisplay::new, 0.0F, 0.0F);
    public static final EntityType<EndCrystal> END_CRYSTAL = of("end_crystal", EndCrystal::new, 2.0F, 2.0F);
    public static final EntityType<IronGolem> IRON_GOLEM = mob("iron_golem", IronGolem::new, 1.4F, 2.7F, 100, 15, 0.25);
    public static final EntityType<EnderDragon> ENDER_DRAGON = mob("ender_dragon", EnderDragon::new, 16.0F, 8.0F, 200, 2, 0.7);
    public static final EntityType<WitherBoss> WITHER = mob("wither", WitherBoss::new, 0.9F, 3.5F, 300, 2, 0.6);
    public static final EntityType<Zombie> ZOMBIE = mob("zombie", Zombie::new, 0.6F, 1.95F, 20, 3, 0.23);
    public static final EntityType<Husk> HUSK = mob("husk", Husk::new, 0.6F, 1.95F, 20, 3, 0.23);
    public static final EntityType<Drowned> DROWNED = mob("drowned", Drowned::new, 0.6F, 1.95F, 20, 3, 0.23);
    public static final EntityType<ZombieVillager> ZOMBIE_VILLAGER = mob("zombie_villager", ZombieVillager::new, 0.6F, 1.95F, 20, 3, 0.23);
    public static final EntityType<ZombifiedPiglin> ZOMBIFIED_PIGLIN = mob("zombified_piglin", ZombifiedPiglin::new, 0.6F, 1.95F, 20, 5, 0.23);
    public static final EntityType<Skeleton> SKELETON = mob("skeleton", Skeleton::new, 0.6F, 1.99F, 20, 2, 0.25);
    public static final EntityType<Stray> STRAY = mob("stray", Stray::new, 0.6F, 1.99F, 20, 2, 0.25);
    public static final EntityType<Bogged> BOGGED = mob("bogged", Bogged::new, 0.6F, 1.99F, 16, 2, 0.25);
    public static final EntityType<WitherSkeleton> WITHER_SKELETON = mob("wither_skeleton", WitherSkeleton::new, 0.7F, 2.4F, 20, 4, 0.25);
    public static final EntityType<Creeper> CREEPER = mob("creeper", Creeper::new, 0.6F, 1.7F, 20, 2, 0.25);
    public static final EntityType<Blaze> BLAZE = mob("blaze", Blaze::new, 0.6F, 1.8F, 20, 6, 0.23);
    public static final EntityType<Guardian> GUARDIAN = mob("guardian", Guardian::new, 0.85F, 0.85F, 30, 6, 0.5);
    public static final EntityType<ElderGuardian> ELDER_GUARDIAN = mob("elder_guardian", ElderGuardian::new, 1.9975F, 1.9975F, 80, 8, 0.3);
    public static final EntityType<EnderMan> ENDERMAN = mob("enderman", EnderMan::new, 0.6F, 2.9F, 40, 7, 0.3);
    public static final EntityType<Evoker> EVOKER = mob("evoker", Evoker::new, 0.6F, 1.95F, 24, 2, 0.5);
    public static final EntityType<Illusioner> ILLUSIONER = mob("illusioner", Illusioner::new, 0.6F, 1.95F, 32, 2, 0.5);
    public static final EntityType<Pillager> PILLAGER = mob("pillager", Pillager::new, 0.6F, 1.95F, 24, 5, 0.35);
    public static final EntityType<Vindicator> VINDICATOR = mob("vindicator", Vindicator::new, 0.6F, 1.95F, 24, 5, 0.35);
    public static final EntityType<Ravager> RAVAGER = mob("ravager", Ravager::new, 1.95F, 2.2F, 100, 12, 0.3);
    public static final EntityType<Witch> WITCH = mob("witch", Witch::new, 0.6F, 1.95F, 26, 2, 0.25);
    public static final EntityType<Ghast> GHAST = mob("ghast", Ghast::new, 4.0F, 4.0F, 10, 2, 0.7);
    public static final EntityType<Phantom> PHANTOM = mob("phantom", Phantom::new, 0.9F, 0.5F, 20, 6, 0.7);
    public static final EntityType<Slime> SLIME = mob("slime", Slime::new, 0.52F, 0.52F, 16, 2, 0.7);
    public static final EntityType<MagmaCube> MAGMA_CUBE = mob("magma_cube", MagmaCube::new, 0.52F, 0.52F, 16, 2, 0.2);
    public static final EntityType<Shulker> SHULKER = mob("shulker", Shulker::new, 1.0F, 1.0F, 30, 2, 0.7);
    public static final EntityType<Spider> SPIDER = mob("spider", Spider::new, 1.4F, 0.9F, 16, 2, 0.3);
    public static final EntityType<CaveSpider> CAVE_SPIDER = mob("cave_spider", CaveSpider::new, 0.7F, 0.5F, 12, 2, 0.3);
    public static final EntityType<Vex> VEX = mob("vex", Vex::new, 0.4F, 0.8F, 14, 4, 0.7);
    public static final EntityType<Zoglin> ZOGLIN = mob("zoglin", Zoglin::new, 1.3965F, 1.4F, 40, 6, 0.3);
    public static final EntityType<Hoglin> HOGLIN = mob("hoglin", Hoglin::new, 1.3965F, 1.4F, 40, 6, 0.3);
    public static final EntityType<Breeze> BREEZE = mob("breeze", Breeze::new, 0.6F, 1.77F, 30, 2, 0.63);
    public static final EntityType<Piglin> PIGLIN = mob("piglin", Piglin::new, 0.6F, 1.95F, 16, 5, 0.35);
    public static final EntityType<PiglinBrute> PIGLIN_BRUTE = mob("piglin_brute", PiglinBrute::new, 0.6F, 1.95F, 50, 7, 0.35);
    public static final EntityType<Warden> WARDEN = mob("warden", Warden::new, 0.9F, 2.9F, 500, 30, 0.3);
    /**
     * Strider is an anonymous PathfinderMob here rather than the game's own Strider class, so code
     * that checks for that class will not match it.
     */
    public static final EntityType<PathfinderMob> STRIDER = mob("strider", (type, level) -> new PathfinderMob(type, level) {}, 0.9F, 1.7F, 20, 2, 0.175);
    public static final EntityType<Arrow> ARROW = of("arrow", Arrow::new, 0.5F, 0.5F);
    public static final EntityType<ThrownTrident> TRIDENT = of("trident", ThrownTrident::new, 0.5F, 0.5F);
    public static final EntityType<Snowball> SNOWBALL = of("snowball", Snowball::new, 0.25F, 0.25F);
    public static final EntityType<LargeFireball> FIREBALL = of("fireball", LargeFireball::new, 1.0F, 1.0F);
    public static final EntityType<SmallFireball> SMALL_FIREBALL = of("small_fireball", SmallFireball::new, 0.3125F, 0.3125F);
    public static final EntityType<DragonFireball> DRAGON_FIREBALL = of("dragon_fireball", DragonFireball::new, 1.0F, 1.0F);
    public static final EntityType<WitherSkull> WITHER_SKULL = of("wither_skull", WitherSkull::new, 0.3125F, 0.3125F);
    public static final EntityType<ShulkerBullet> SHULKER_BULLET = of("shulker_bullet", ShulkerBullet::new, 0.3125F, 0.3125F);
    public static final EntityType<EvokerFangs> EVOKER_FANGS = of("evoker_fangs", EvokerFangs::new, 0.5F, 0.8F);

    private final String id;
    @Nullable private final EntityFactory<T> factory;
    private final float width;
    private final float height;
    private final Map<Holder<Attribute>, Double> defaultAttributes = new HashMap<>();

    public EntityType(String id, @Nullable EntityFactory<T> factory, float width, float height) {
        this.id = id;
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> of(String id, @Nullable EntityFactory<T> factory, float width, float height) {
        return new EntityType<>(id, factory, width, height);
    }

    private static <T extends Entity> EntityType<T> mob(String id, EntityFactory<T> factory, float width, float height, double health, double damage, double speed) {
        return of(id, factory, width, height).attr(Attributes.MAX_HEALTH, health).attr(Attributes.ATTACK_DAMAGE, damage).attr(Attributes.MOVEMENT_SPEED, speed);
    }

    public EntityType<T> attr(Holder<Attribute> attribute, double value) {
        defaultAttributes.put(attribute, value);
        return this;
    }

    public double getDefaultAttributeValue(Holder<Attribute> attribute) {
        Double value = defaultAttributes.get(attribute);
        return value != null ? value : attribute.value().getDefaultValue();
    }

    @Nullable
    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    /**
     * Derives the key by splitting the stored id at its first colon, with no registry lookup as in
     * the game. For example, "zombie" gets the default namespace, and the id text is otherwise
     * taken as it is.
     */
    public static ResourceLocation getKey(EntityType<?> type) {
        int colon = type.id.indexOf(':');
        return colon < 0 ? ResourceLocation.withDefaultNamespace(type.id)
                : ResourceLocation.fromNamespaceAndPath(type.id.substring(0, colon), type.id.substring(colon + 1));
    }

    public String getId() { return id; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
}
