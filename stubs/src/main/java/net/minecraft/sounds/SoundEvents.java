// Stand-in for net.minecraft.sounds.SoundEvents, written from the mod's calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only the sounds listed here are registered, so any other vanilla sound event is missing from
 * this stub.
 */
public class SoundEvents {
    public static final SoundEvent ANVIL_PLACE = reg("block.anvil.place");
    public static final SoundEvent ANVIL_USE = reg("block.anvil.use");
    public static final SoundEvent BEACON_ACTIVATE = reg("block.beacon.activate");
    public static final SoundEvent BLAZE_SHOOT = reg("entity.blaze.shoot");
    public static final SoundEvent BONE_BLOCK_PLACE = reg("block.bone_block.place");
    public static final SoundEvent BREWING_STAND_BREW = reg("block.brewing_stand.brew");
    public static final SoundEvent CHEST_OPEN = reg("block.chest.open");
    public static final SoundEvent ENDER_DRAGON_GROWL = reg("entity.ender_dragon.growl");
    public static final SoundEvent ENDER_DRAGON_SHOOT = reg("entity.ender_dragon.shoot");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = reg("entity.experience_orb.pickup");
    public static final SoundEvent FIRECHARGE_USE = reg("item.firecharge.use");
    public static final SoundEvent FLINTANDSTEEL_USE = reg("item.flintandsteel.use");
    public static final SoundEvent GHAST_SHOOT = reg("entity.ghast.shoot");
    public static final SoundEvent GUARDIAN_ATTACK = reg("entity.guardian.attack");
    public static final SoundEvent ILLUSIONER_CAST_SPELL = reg("entity.illusioner.cast_spell");
    public static final SoundEvent ILLUSIONER_MIRROR_MOVE = reg("entity.illusioner.mirror_move");
    public static final SoundEvent ITEM_PICKUP = reg("entity.item.pickup");
    public static final SoundEvent PIGLIN_AMBIENT = reg("entity.piglin.ambient");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = reg("entity.player.attack.sweep");
    public static final SoundEvent RAVAGER_AMBIENT = reg("entity.ravager.ambient");
    public static final SoundEvent RAVAGER_ATTACK = reg("entity.ravager.attack");
    public static final SoundEvent RAVAGER_ROAR = reg("entity.ravager.roar");
    public static final SoundEvent SKELETON_HORSE_HURT = reg("entity.skeleton_horse.hurt");
    public static final SoundEvent SKELETON_SHOOT = reg("entity.skeleton.shoot");
    public static final SoundEvent SPIDER_AMBIENT = reg("entity.spider.ambient");
    public static final SoundEvent SPIDER_STEP = reg("entity.spider.step");
    public static final SoundEvent STONE_PLACE = reg("block.stone.place");
    public static final SoundEvent WARDEN_AMBIENT = reg("entity.warden.ambient");
    public static final SoundEvent WARDEN_ROAR = reg("entity.warden.roar");
    public static final SoundEvent WARDEN_SONIC_BOOM = reg("entity.warden.sonic_boom");
    public static final SoundEvent WIND_CHARGE_THROW = reg("entity.wind_charge.throw");
    public static final SoundEvent WITHER_AMBIENT = reg("entity.wither.ambient");
    public static final SoundEvent WITHER_BREAK_BLOCK = reg("entity.wither.break_block");
    public static final SoundEvent WITHER_DEATH = reg("entity.wither.death");
    public static final SoundEvent WITHER_SHOOT = reg("entity.wither.shoot");
    public static final SoundEvent WITHER_SPAWN = reg("entity.wither.spawn");
    public static final SoundEvent WOOD_PLACE = reg("block.wood.place");
    public static final Holder.Reference<SoundEvent> ARMOR_EQUIP_CHAIN = registerForHolder("item.armor.equip_chain");
    public static final Holder.Reference<SoundEvent> ARMOR_EQUIP_DIAMOND = registerForHolder("item.armor.equip_diamond");
    public static final Holder.Reference<SoundEvent> ARMOR_EQUIP_GOLD = registerForHolder("item.armor.equip_gold");
    public static final Holder.Reference<SoundEvent> ARMOR_EQUIP_IRON = registerForHolder("item.armor.equip_iron");
    public static final Holder.Reference<SoundEvent> ARMOR_EQUIP_NETHERITE = registerForHolder("item.armor.equip_netherite");
    public static final Holder.Reference<SoundEvent> TRIDENT_THROW = registerForHolder("item.trident.throw");

    private static SoundEvent reg(String name) { return registerForHolder(name).value(); }

    private static Holder.Reference<SoundEvent> registerForHolder(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return Registry.registerForHolder(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }
}
