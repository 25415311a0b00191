// Stand-in for net.minecraft.world.entity.LivingEntity, written from the mod's calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorptionAmount;
    protected float lastHurt;
    public int invulnerableTime;
    public int hurtTime;
    public int deathTime;
    protected boolean dead;
    public float yBodyRot;
    public float yHeadRot;
    public float zza;
    public boolean climbing;
    @Nullable private LivingEntity lastHurtByMob;
    @Nullable private Entity lastHurtMob;
    @Nullable private DamageSource lastDamageSource;
    private CompoundTag savedAttributeBases = new CompoundTag();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
    }

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        // Creates an instance for any attribute on first use and never returns null, whereas the
        // game returns null for an attribute the entity type was not built with.
        return attributes.computeIfAbsent(attribute, a -> new AttributeInstance(a, savedAttributeBases.contains(a.value().getDescriptionId())
                ? savedAttributeBases.getDouble(a.value().getDescriptionId()) : getType().getDefaultAttributeValue(a)));
    }

    public double getAttributeValue(Holder<Attribute> attribute) { return getAttribute(attribute).getValue(); }

    @Override
    public float getScale() { return (float) getAttributeValue(Attributes.SCALE); }

    public float getHealth() { return health; }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(health, getMaxHealth())); }
    /**
     * No heal event is posted, unlike NeoForge, whose heal lets listeners change or cancel the
     * amount first.
     */
    public void heal(float amount) { if (getHealth() > 0.0F) setHealth(getHealth() + amount); }
    public boolean isDeadOrDying() { return health <= 0.0F; }
    public float getAbsorptionAmount() { return absorptionAmount; }
    public void setAbsorptionAmount(float amount) { this.absorptionAmount = Math.max(0.0F, amount); }

    @Override
    public boolean isAlive() { return !isRemoved() && health > 0.0F; }

    public void setLastHurtByMob(@Nullable LivingEntity mob) { this.lastHurtByMob = mob; }
    @Nullable public LivingEntity getLastHurtMob() { return lastHurtMob instanceof LivingEntity living ? living : null; }
    public void setLastHurtMob(Entity entity) { this.lastHurtMob = entity; }
    @Nullable public DamageSource getLastDamageSource() { return lastDamageSource; }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // This also runs on the client side, checks no shield block, and gives no knockback or
        // armor wear, unlike the game's hurt.
        if (isInvulnerableTo(source) || isDeadOrDying()) return false;
        if (source.is(DamageTypeTags.IS_FIRE) && hasEffect(MobEffects.FIRE_RESISTANCE)) return false;
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled()) return false;
        amount = incoming.getAmount();
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            invulnerableTime = incoming.getInvulnerabilityTicks();
            hurtTime = 10;
            actuallyHurt(source, amount);
        }
        lastDamageSource = source;
        if (source.getEntity() instanceof LivingEntity attacker) {
            setLastHurtByMob(attacker);
            attacker.setLastHurtMob(this);
        }
        if (isDeadOrDying()) die(source);
        return true;
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        // A fixed list of damage types skips armor here, where the game checks the armor-bypass
        // damage tag; enchantment protection is never applied.
        if (!bypassesArmor(source)) {
            float armor = (float) getAttributeValue(Attributes.ARMOR);
            float toughness = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS);
            float reduction = Math.min(20.0F, Math.max(armor / 5.0F, armor - 4.0F * amount / (toughness + 8.0F)));
            amount *= 1.0F - reduction / 25.0F;
        }
        MobEffectInstance resistance = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance != null && !source.is(DamageTypes.GENERIC_KILL)) {
            amount *= Math.max(0.0F, 1.0F - 0.2F * (resistance.getAmplifier() + 1));
        }
        float absorbed = Math.min(absorptionAmount, amount);
        setAbsorptionAmount(absorptionAmount - absorbed);
        // Only the Pre event is posted; NeoForge also posts LivingDamageEvent.Post after health
        // drops.
        amount = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, amount - absorbed)).getNewDamage();
        if (amount > 0.0F) setHealth(getHealth() - amount);
    }

    private static boolean bypassesArmor(DamageSource source) {
        return source.is(DamageTypes.MAGIC) || source.is(DamageTypes.INDIRECT_MAGIC) || source.is(DamageTypes.WITHER)
                || source.is(DamageTypes.GENERIC_KILL) || source.is(DamageTypes.ON_FIRE) || source.is(DamageTypes.DRAGON_BREATH);
    }

    public void die(DamageSource source) {
        if (isRemoved() || dead || NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        lastDamageSource = source;
        if (health > 0.0F) health = 0.0F;
        if (level().isClientSide()) return;
        // The list starts empty, so only items that listeners add will spawn; the game first fills
        // it from the loot table and the carried equipment.
        List<ItemEntity> drops = new ArrayList<>();
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, lastHurtByMob instanceof Player)).isCanceled()) {
            drops.forEach(level()::addFreshEntity);
        }
    }

    public void knockback(double strength, double x, double z) {
        LivingKnockBackEvent event = NeoForge.EVENT_BUS.post(new LivingKnockBackEvent(this, (float) strength, x, z));
        if (event.isCanceled()) return;
        strength = event.getStrength() * (1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
        if (strength <= 0.0) return;
        Vec3 push = new Vec3(event.getRatioX(), 0.0, event.getRatioZ()).normalize().scale(strength);
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.x / 2.0 - push.x, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y, motion.z / 2.0 - push.z);
    }

    @Override
    public void kill() { hurt(damageSources().genericKill(), Float.MAX_VALUE); }

    /**
     * Always true here, while the game can refuse an effect for some entities and NeoForge lets
     * listeners decide through an applicability event.
     */
    public boolean canBeAffected(MobEffectInstance instance) { return true; }

    public boolean addEffect(MobEffectInstance instance) { return addEffect(instance, null); }

    public boolean addEffect(MobEffectInstance instance, @Nullable Entity source) {
        if (!canBeAffected(instance)) return false;
        MobEffectInstance current = activeEffects.get(instance.getEffect());
        if (current == null) {
            activeEffects.put(instance.getEffect(), instance);
            onEffectAdded(instance);
            NeoForge.EVENT_BUS.post(new MobEffectEvent.Added(this, null, instance, source));
            return true;
        }
        if (current.update(instance)) {
            onEffectAdded(current);
            NeoForge.EVENT_BUS.post(new MobEffectEvent.Added(this, current, instance, source));
            return true;
        }
        return false;
    }

    protected void onEffectAdded(MobEffectInstance instance) {
        instance.getEffect().value().addAttributeModifiers(this, instance.getAmplifier());
        if (instance.getEffect().value() == MobEffects.ABSORPTION.value()) {
            setAbsorptionAmount(Math.max(absorptionAmount, 4.0F * (instance.getAmplifier() + 1)));
        }
    }

    protected void onEffectRemoved(MobEffectInstance instance) {
        instance.getEffect().value().removeAttributeModifiers(this);
        if (instance.getEffect().value() == MobEffects.ABSORPTION.value()) setAbsorptionAmount(0.0F);
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect); }
    @Nullable public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect); }

    public boolean removeEffect(Holder<MobEffect> effect) {
        // No cancelable MobEffectEvent.Remove is posted first, unlike NeoForge, so nothing can
        // keep the effect.
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed == null) return false;
        onEffectRemoved(removed);
        return true;
    }

    public boolean removeAllEffects() {
        if (activeEffects.isEmpty()) return false;
        for (MobEffectInstance instance : new ArrayList<>(activeEffects.values())) removeEffect(instance.getEffect());
        return true;
    }

    protected void tickEffects() {
        for (MobEffectInstance instance : new ArrayList<>(activeEffects.values())) {
            if (!instance.tick(this) && activeEffects.get(instance.getEffect()) == instance) removeEffect(instance.getEffect());
        }
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    @Override
    public void setYHeadRot(float rot) { this.yHeadRot = rot; }
    @Override
    public void setYBodyRot(float rot) { this.yBodyRot = rot; }

    public boolean onClimbable() { return climbing || level().getBlockState(blockPosition()).is(BlockTags.CLIMBABLE); }

    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition();
        Vec3 to = other.getEyePosition();
        if (to.distanceTo(from) > 128.0) return false;
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    @Override
    protected double getGravity() { return 0.08; }

    /** Living bodies stop at solid blocks across their way (x, then z); the blocked part of the motion is dropped; in the air the motion slows. */
    @Override
    public void move(Vec3 delta) {
        // Any cell that blocks motion acts as a full cube and there is no step-up, unlike the
        // game, which collides with each block's real shape.
        AABB box = getBoundingBox();
        double dx = sweep(box, delta.x, true);
        double dz = sweep(box.move(dx, 0.0, 0.0), delta.z, false);
        horizontalCollision = dx != delta.x || dz != delta.z;
        if (horizontalCollision) {
            Vec3 motion = getDeltaMovement();
            setDeltaMovement(dx != delta.x ? 0.0 : motion.x, motion.y, dz != delta.z ? 0.0 : motion.z);
        }
        super.move(new Vec3(dx, delta.y, dz));
        // Only airborne motion slows here; the game also slows ground movement by block friction
        // times 0.91.
        if (!onGround()) {
            // Air drag: 0.91 across, 0.98 up and down, each tick off the ground.
            Vec3 motion = getDeltaMovement();
            setDeltaMovement(motion.x * 0.91, motion.y * 0.98, motion.z * 0.91);
        }
    }

    /** How far the box can go along x (or z) before its leading face meets a cell that blocks motion; cells it already overlaps don't stop it. */
    private double sweep(AABB box, double d, boolean alongX) {
        if (d == 0.0) return d;
        double lead = d > 0 ? (alongX ? box.maxX : box.maxZ) : (alongX ? box.minX : box.minZ);
        int first = d > 0 ? (int) Math.ceil(lead - 1.0E-7) : (int) Math.floor(lead + 1.0E-7) - 1;
        int last = d > 0 ? (int) Math.ceil(lead + d - 1.0E-7) - 1 : (int) Math.floor(lead + d + 1.0E-7);
        int y0 = (int) Math.floor(box.minY + 1.0E-7), y1 = (int) Math.ceil(box.maxY - 1.0E-7) - 1;
        double crossMin = alongX ? box.minZ : box.minX, crossMax = alongX ? box.maxZ : box.maxX;
        int c0 = (int) Math.floor(crossMin + 1.0E-7), c1 = (int) Math.ceil(crossMax - 1.0E-7) - 1;
        int step = d > 0 ? 1 : -1;
        for (int cell = first; d > 0 ? cell <= last : cell >= last; cell += step) {
            for (int y = y0; y <= y1; y++) {
                for (int c = c0; c <= c1; c++) {
                    BlockPos pos = alongX ? new BlockPos(cell, y, c) : new BlockPos(c, y, cell);
                    if (level().getBlockState(pos).blocksMotion()) {
                        return d > 0 ? Math.max(0.0, cell - lead) : Math.min(0.0, cell + 1 - lead);
                    }
                }
            }
        }
        return d;
    }

    @Override
    public void tick() {
        super.tick();
        if (invulnerableTime > 0) invulnerableTime--;
        if (hurtTime > 0) hurtTime--;
        tickEffects();
        if (isDeadOrDying() && ++deathTime >= 20 && !isRemoved()) remove(RemovalReason.KILLED);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", health);
        tag.putFloat("AbsorptionAmount", absorptionAmount);
        CompoundTag bases = new CompoundTag();
        attributes.forEach((attribute, instance) -> bases.putDouble(attribute.value().getDescriptionId(), instance.getBaseValue()));
        tag.put("Attributes", bases);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        savedAttributeBases = tag.getCompound("Attributes");
        attributes.forEach((attribute, instance) -> {
            if (savedAttributeBases.contains(attribute.value().getDescriptionId())) instance.setBaseValue(savedAttributeBases.getDouble(attribute.value().getDescriptionId()));
        });
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
        setAbsorptionAmount(tag.getFloat("AbsorptionAmount"));
    }
}
