/*
 * Runs the accessory features end to end in one Game from Game.startInOblivion(): equipping by
 * right-click, the eight key actions, tick, damage and event passives, drops, tooltips and the
 * wing flight budget. All tests share the static game, level and host; the two tests that reuse
 * the host clear its accessories first, and the rest log in their own players on separate stone
 * floors built by place. Checks read the lists exposed by PacketDistributor and the level
 * (packets, sounds, particles, entity events) by index, so a test records their sizes first and
 * inspects only later entries. Accessories go on through wear, the same right-click path j11
 * checks, while the wing tests fill Curios slots directly.
 */
package com.dravevel.unknownhorrors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.settings.KeyModifier;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.TradeWithVillagerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

class AccessoryTest {
    /**
     * One sound per key action, listed in action order 0 to 7; j12 keeps the first occurrence of
     * each among the sounds played and needs exactly this order, and the refusal test needs none
     * of them to play.
     */
    private static final List<SoundEvent> ACTION_SOUNDS = List.of(SoundEvents.RAVAGER_ROAR, SoundEvents.ILLUSIONER_MIRROR_MOVE,
            SoundEvents.SPIDER_AMBIENT, SoundEvents.GHAST_SHOOT, SoundEvents.ENDER_DRAGON_SHOOT, SoundEvents.BEACON_ACTIVATE,
            SoundEvents.GUARDIAN_ATTACK, SoundEvents.WIND_CHARGE_THROW);
    /**
     * Each pair is a key code and a modifier flag, 1 for Shift and 0 for none; the same code with
     * and without Shift counts as two bindings, and this order must yield actions 0 to 7 in
     * sequence.
     */
    private static final int[][] KEYS = {{91, 0}, {93, 0}, {67, 0}, {86, 1}, {67, 1}, {88, 1}, {71, 0}, {90, 0}};
    /**
     * Shared by every test together with level and host; state one test leaves on the host is seen
     * by the next, since the test order is not specified here.
     */
    private static Game game;
    private static ServerLevel level;
    private static ServerPlayer host;

    @BeforeAll
    static void start() {
        game = Game.startInOblivion();
        level = game.overworld();
        host = game.login("Host");
        place(host, 0, 0);
    }

    /** J11: right-clicking an accessory puts one copy into the Curios "accessory" slot; other items keep their use. */
    @Test
    void j11EquipByRightClick() {
        ServerPlayer p = player("Equipper", 40, 0);
        // A stack of two shows that equipping takes exactly one item: SUCCESS, one left in hand
        // and the jewel in the accessory slot.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.VINDICATORS_JEWEL.get(), 2));
        assertEquals(InteractionResult.SUCCESS, p.useItem(InteractionHand.MAIN_HAND));
        assertEquals(1, p.getMainHandItem().getCount());
        assertTrue(worn(p).contains(ModItems.VINDICATORS_JEWEL.get()));
        // A non-accessory keeps its normal use: the ingot is neither consumed nor worn, so the
        // accessory list still holds only the jewel.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GOLD_INGOT));
        p.useItem(InteractionHand.MAIN_HAND);
        assertEquals(1, p.getMainHandItem().getCount());
        assertEquals(1, worn(p).size());
    }

    /** J12: the 8 keys send actions 0..7 and the server runs each with the accessory worn (the cloak grants all). */
    @Test
    void j12AccessoryKeys() {
        // The host may still wear items from another test, so all slots are emptied before the
        // cloak goes on.
        unwearAll(host);
        wear(host, ModItems.SLAYERS_CLOAK.get());
        // The host must be riding the spider before the keys are pressed; the test gives the
        // spider eye twice on the same spider and then checks the mount.
        Mob spider = mob(EntityType.SPIDER, host.getX(), host.getZ() + 1);
        host.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SPIDER_EYE));
        host.interactOn(spider, InteractionHand.MAIN_HAND);
        host.interactOn(spider, InteractionHand.MAIN_HAND);
        assertEquals(spider, host.getVehicle());
        mob(EntityType.ZOMBIE, host.getX(), host.getZ() + 7);
        // Sizes of the shared packet and sound lists are taken first, so the checks below read
        // only entries added by this press and tick.
        int sent = PacketDistributor.SENT.size();
        int sounds = level.playedSounds.size();
        pressAllKeys();
        game.tick(1);
        assertEquals(List.of(0, 1, 2, 3, 4, 5, 6, 7), actionsSentSince(sent));
        // Action sounds are filtered out of everything played and de-duplicated keeping first
        // occurrence, then must equal ACTION_SOUNDS in order, so each action played its own sound
        // in press order.
        assertEquals(ACTION_SOUNDS, soundsSince(sounds).stream().filter(ACTION_SOUNDS::contains).distinct().collect(Collectors.toList()));
        // owned counts living entities within 16 blocks whose persistent data names the host as
        // accessory owner: one ravager and three vexes here.
        assertEquals(1, owned(Ravager.class).size());
        assertEquals(3, owned(Vex.class).size());
        assertFalse(level.getEntitiesOfClass(Snowball.class, host.getBoundingBox().inflate(4), s -> true).isEmpty());
        assertTrue(host.hasEffect(MobEffects.DIG_SPEED));
        // Only the newest system message is checked, so earlier messages do not matter.
        assertEquals("Beacon: Haste II", host.systemMessages.get(host.systemMessages.size() - 1).getString());
        // An upward velocity of exactly 1.4 comes from one of the actions; the refusal test
        // asserts it is absent.
        assertEquals(1.4, host.getDeltaMovement().y, 1e-9);
        // Dismounts so the host is not left riding for the other test that uses it.
        host.stopRiding();
    }

    /** J12: with no accessory worn every key action is refused on the server. */
    @Test
    void keyActionsWithoutAccessoryAreRefused() {
        unwearAll(host);
        int sent = PacketDistributor.SENT.size();
        int sounds = level.playedSounds.size();
        int messages = host.systemMessages.size();
        pressAllKeys();
        game.tick(1);
        // All eight payloads still go out, so the client sends regardless of what is worn; the
        // refusal happens on the server, which plays no action sound, adds no message and sets no
        // 1.4 upward velocity.
        assertEquals(8, actionsSentSince(sent).size());
        assertTrue(soundsSince(sounds).stream().noneMatch(ACTION_SOUNDS::contains));
        assertEquals(messages, host.systemMessages.size());
        assertNotEquals(1.4, host.getDeltaMovement().y, 1e-9);
    }

    /** J13: tick passives - attribute bonuses from two different accessories, strength with an axe, calmed piglins, glowing noisy mobs. */
    @Test
    void j13TickPassives() {
        // Two floors 40 blocks apart keep each player's mobs next to only that player.
        ServerPlayer leather = player("Leather", 80, 0);
        ServerPlayer amalgam = player("Amalgam", 80, 40);
        wear(leather, ModItems.HOGLIN_LEATHER.get(), ModItems.VINDICATORS_JEWEL.get(), ModItems.WARDEN_TENDRIL.get());
        wear(amalgam, ModItems.AMALGAMATION.get());
        leather.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_AXE));
        // The zombie is 5 blocks off and given motion before the tick; the glowing check below
        // depends on that.
        Mob zombie = mob(EntityType.ZOMBIE, leather.getX() + 5, leather.getZ());
        zombie.setDeltaMovement(0.2, 0, 0);
        Mob piglin = mob(EntityType.PIGLIN, amalgam.getX() + 4, amalgam.getZ());
        // The piglin targets the amalgam wearer first, so clearing that target can be seen after
        // the tick.
        piglin.setTarget(amalgam);
        game.tick(1);
        // getAttributeValue returns the total including the player's base values, so these are
        // totals after one tick, not the bonuses alone.
        assertEquals(2.0, leather.getAttributeValue(Attributes.ARMOR), 1e-9);
        assertEquals(2.0, amalgam.getAttributeValue(Attributes.ARMOR_TOUGHNESS), 1e-9);
        assertEquals(3.0, amalgam.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9);
        // The iron axe is put in hand after wear, which itself overwrites the main hand, so the
        // axe is what is held during the tick.
        assertTrue(leather.hasEffect(MobEffects.DAMAGE_BOOST));
        assertTrue(zombie.hasEffect(MobEffects.GLOWING));
        assertTrue(piglin.getTarget() == null);
        // Clearing accessory slot 0 must bring armor back to 0 after a tick, so the armor bonus
        // came from that slot's item and is taken away once it is gone, not only added.
        CuriosApi.getCuriosInventory(leather).get().setEquippedCurio("accessory", 0, ItemStack.EMPTY);
        game.tick(1);
        assertEquals(0.0, leather.getAttributeValue(Attributes.ARMOR), 1e-9);
    }

    /** J13: damage passives - totem before crown, withered rib, bone charges, explosion cut, fire immunity, knockback x0.8. */
    @Test
    void j13DamagePassivesAndLethalSaves() {
        ServerPlayer crowned = player("Crowned", 120, 0);
        ServerPlayer ribbed = player("Ribbed", 120, 40);
        ServerPlayer plain = player("Plain", 120, 80);
        wear(crowned, ModItems.ILLAGER_CROWN.get(), Items.TOTEM_OF_UNDYING);
        wear(ribbed, ModItems.WITHERED_RIB.get(), ModItems.BOGGED_SKULL.get(), ModItems.CREEPER_FUSE.get());
        wear(plain, ModItems.LIQUID_MAGMA.get());
        // One tick first, so passives applied on tick are active before the hits.
        game.tick(1);
        // Poison is applied after that tick and must not stick, so one of ribbed's items blocks
        // the effect as it arrives.
        ribbed.addEffect(new MobEffectInstance(MobEffects.POISON, 100));
        assertFalse(ribbed.hasEffect(MobEffects.POISON));
        // 100 damage is lethal; health at 1.0 with the crown still worn and the totem gone shows
        // the totem is spent before the crown.
        crowned.hurt(level.damageSources().generic(), 100.0F);
        assertEquals(1.0F, crowned.getHealth());
        assertEquals(List.of(ModItems.ILLAGER_CROWN.get()), worn(crowned));
        // Entity event 35 is the status vanilla broadcasts when a totem saves an entity, so the
        // save looks like a normal totem use.
        assertTrue(level.entityEvents.stream().anyMatch(e -> e.entity() == crowned && e.event() == 35));
        // Ribbed's lethal hit ends with health at 20 plus absorption rather than death.
        ribbed.hurt(level.damageSources().generic(), 100.0F);
        assertEquals(20.0F, ribbed.getHealth());
        assertTrue(ribbed.hasEffect(MobEffects.ABSORPTION));
        ribbed.hurt(level.damageSources().generic(), 5.0F);
        assertEquals(20.0F, ribbed.getHealth());
        assertEquals(2, ribbed.getPersistentData().getInt("unknownhorrors_bogged_bones"));
        // Clearing the bone counter and invulnerableTime isolates the explosion cut; vanilla
        // reduces or drops damage taken while invulnerableTime is still high from the last hit.
        ribbed.getPersistentData().putInt("unknownhorrors_bogged_bones", 0);
        ribbed.invulnerableTime = 0;
        // Health and absorption are summed because absorption takes damage first; 10 explosion
        // damage must cost exactly 6, a cut of 4.
        float before = ribbed.getHealth() + ribbed.getAbsorptionAmount();
        ribbed.hurt(level.damageSources().explosion(null, null), 10.0F);
        assertEquals(before - 6.0F, ribbed.getHealth() + ribbed.getAbsorptionAmount(), 1e-4);
        // hurt returns false when no damage is taken, so fire damage is refused outright.
        assertFalse(plain.hurt(level.damageSources().inFire(), 5.0F));
        // Both get the same knockback call; crowned now wears only the crown, so the 0.8 factor on
        // x comes from it.
        plain.knockback(1.0, 1.0, 0.0);
        crowned.knockback(1.0, 1.0, 0.0);
        assertEquals(0.8 * plain.getDeltaMovement().x, crowned.getDeltaMovement().x, 1e-6);
    }

    /** J13: a hit at or above health that armor or absorption hearts make survivable leaves the totem unused. */
    @Test
    void totemKeptWhenArmorOrAbsorptionSurvivesTheHit() {
        ServerPlayer p = player("Armored", 320, 0);
        wear(p, Items.TOTEM_OF_UNDYING);
        // Armor 20 against a 20-point hit: vanilla uses max(20/5, 20 - 20/2) = 10 armor, so damage
        // is 20 x (1 - 10/25) = 12 and health falls from 20 to 8 without the totem.
        p.getAttribute(Attributes.ARMOR).setBaseValue(20.0);
        p.hurt(level.damageSources().generic(), 20.0F);
        assertEquals(8.0F, p.getHealth(), 1e-4);
        p.getAttribute(Attributes.ARMOR).setBaseValue(0.0);
        // Absorption amplifier 1 gives 8 absorption points; the 10-point hit takes those 8 and 2
        // from health, leaving 6.
        p.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 100, 1));
        // Reset so the second hit is not cut by the invulnerability left from the first.
        p.invulnerableTime = 0;
        p.hurt(level.damageSources().generic(), 10.0F);
        assertEquals(6.0F, p.getHealth(), 1e-4);
        // The raw hits reached health (20 against 20, 10 against 8) but the reduced damage did
        // not, and the totem must stay worn.
        assertEquals(List.of(Items.TOTEM_OF_UNDYING), worn(p));
    }

    /** J13: event passives - brew purge both ways, extra trade result, arrow homing and slowing, ear ping, calmed enderman and owned spider, shulker slam, mounts. */
    @Test
    void j13EventPassives() {
        ServerPlayer brewer = player("Brewer", 280, 0);
        ServerPlayer archer = player("Archer", 280, 40);
        ServerPlayer shulk = player("Shulk", 280, 80);
        wear(brewer, ModItems.WITCHS_BREW.get(), ModItems.PILLAGED_EMERALD.get(), ModItems.PIGLIN_EAR.get());
        wear(archer, ModItems.SKELETON_HAND.get(), ModItems.STRAY_BOW.get(), ModItems.SPIDER_FANG.get());
        wear(shulk, ModItems.SHULKER_HEART.get(), ModItems.ENDERMAN_ARM.get(), ModItems.STRIDER_SKIN.get());
        int kept = 0, sounds = level.playedSounds.size();
        // The weakness purge is random, so 40 tries must give both outcomes while glowing is never
        // purged; each purge plays one brewing sound, so the sound count equals 40 minus kept.
        for (int i = 0; i < 40; i++) {
            brewer.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 200 + i));
            brewer.addEffect(new MobEffectInstance(MobEffects.GLOWING, 200 + i));
            kept += brewer.hasEffect(MobEffects.WEAKNESS) ? 1 : 0;
            brewer.removeEffect(MobEffects.WEAKNESS);
            assertTrue(brewer.hasEffect(MobEffects.GLOWING));
        }
        assertTrue(kept > 0 && kept < 40);
        assertEquals(40 - kept, Collections.frequency(soundsSince(sounds), SoundEvents.BREWING_STAND_BREW));
        // Both players post the same trade with no villager; posting the event hands over nothing,
        // so brewer's 2 diamonds come only from its accessories and shulk gets none.
        for (ServerPlayer p : List.of(brewer, shulk)) {
            NeoForge.EVENT_BUS.post(new TradeWithVillagerEvent(p, new MerchantOffer(new ItemStack(Items.GOLD_INGOT), new ItemStack(Items.DIAMOND, 2), 12), null));
        }
        assertEquals(2, count(brewer, Items.DIAMOND));
        assertEquals(0, count(shulk, Items.DIAMOND));
        // The ore replaces a floor block 6 east and 4 south of the brewer; the particle check
        // expects an END_ROD at that block's centre in x and z.
        BlockPos ore = brewer.blockPosition().offset(6, -1, 4);
        level.setBlockAndUpdate(ore, Blocks.GOLD_ORE.defaultBlockState());
        Mob target = mob(EntityType.ZOMBIE, archer.getX(), archer.getZ() + 6);
        // The arrow starts one block ahead of the archer and is aimed with x 1.2 against z 5 and
        // no inaccuracy, so it drifts sideways; striking the zombie 6 blocks ahead in z needs the
        // homing passive.
        Arrow arrow = new Arrow(level, archer.getX(), archer.getEyeY(), archer.getZ() + 1, new ItemStack(Items.ARROW), null);
        // The owner ties the arrow to the archer and so to the archer's accessories.
        arrow.setOwner(archer);
        arrow.shoot(1.2, 0.5, 5, 0.8F, 0.0F);
        level.addFreshEntity(arrow);
        Mob spider = mob(EntityType.SPIDER, archer.getX() - 3, archer.getZ());
        archer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SPIDER_EYE));
        // One spider-eye interaction; the spider then targets the archer, and the 40 ticks must
        // clear that target.
        archer.interactOn(spider, InteractionHand.MAIN_HAND);
        Mob enderman = mob(EntityType.ENDERMAN, shulk.getX() + 4, shulk.getZ());
        Mob zombie = mob(EntityType.ZOMBIE, shulk.getX() - 4, shulk.getZ());
        spider.setTarget(archer);
        enderman.setTarget(shulk);
        game.tick(40);
        assertTrue(target.hasEffect(MobEffects.MOVEMENT_SLOWDOWN) && target.getHealth() < target.getMaxHealth());
        assertTrue(soundsSince(sounds).contains(SoundEvents.EXPERIENCE_ORB_PICKUP));
        // Particle coordinates are compared with ==, so the ping must place it at exactly block x
        // + 0.5 and z + 0.5.
        assertTrue(level.sentParticles.stream().anyMatch(s -> s.type() == ParticleTypes.END_ROD && s.x() == ore.getX() + 0.5 && s.z() == ore.getZ() + 0.5));
        assertTrue(spider.getTarget() == null && enderman.getTarget() == null);
        zombie.hurt(level.damageSources().mobAttack(shulk), 1.0F);
        assertTrue(zombie.hasEffect(MobEffects.LEVITATION));
        float health = zombie.getHealth();
        // A stick has no use of its own, so this use can only trigger the slam: levitation ends,
        // vertical velocity becomes -2.0 and more than 6 damage lands.
        shulk.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
        shulk.useItem(InteractionHand.MAIN_HAND);
        assertFalse(zombie.hasEffect(MobEffects.LEVITATION));
        assertEquals(-2.0, zombie.getDeltaMovement().y, 1e-9);
        assertTrue(zombie.getHealth() < health - 6.0F);
        // Empty hand so interactOn reaches the mount logic, not an item use; the zombie must not
        // be rideable, the strider must be.
        shulk.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        Mob strider = mob(EntityType.STRIDER, shulk.getX(), shulk.getZ() + 2);
        shulk.interactOn(zombie, InteractionHand.MAIN_HAND);
        assertFalse(shulk.isPassenger());
        shulk.interactOn(strider, InteractionHand.MAIN_HAND);
        assertEquals(strider, shulk.getVehicle());
        double z = strider.getZ();
        // zza 1.0 is full forward input; with yaw 0 the player faces +Z, so one tick must move the
        // strider about 0.45 along z.
        shulk.zza = 1.0F;
        game.tick(1);
        assertEquals(0.45, strider.getZ() - z, 0.01);
        shulk.stopRiding();
    }

    /** J14: a warden (not the boss encounter) always drops its tendril; a Midas-marked kill drops gold. */
    @Test
    void j14AccessoryDrops() {
        ServerPlayer brute = player("Brute", 160, 0);
        wear(brute, ModItems.PIGLIN_BRUTE_AXE.get());
        brute.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_AXE));
        Mob zombie = mob(EntityType.ZOMBIE, brute.getX() + 2, brute.getZ());
        // The hit comes from the brute holding an axe with the brute axe worn; it sets the zombie
        // burning, and its death must then drop gold.
        zombie.hurt(level.damageSources().mobAttack(brute), 1.0F);
        assertTrue(zombie.getRemainingFireTicks() > 0);
        // genericKill with 1000 damage kills outright; at least two gold ingots must lie within 2
        // blocks.
        zombie.hurt(level.damageSources().genericKill(), 1000.0F);
        assertTrue(dropsNear(zombie).stream().filter(Items.GOLD_INGOT::equals).count() >= 2);
        Mob warden = EntityType.WARDEN.create(level);
        // The flag is set before the warden is added, so it is present when its drops are decided.
        warden.getPersistentData().putBoolean("unknownhorrors_wardenling", true);
        warden.moveTo(brute.getX() - 6, 65, brute.getZ() + 6, 0, 0);
        level.addFreshEntity(warden);
        warden.hurt(level.damageSources().genericKill(), 10000.0F);
        assertTrue(dropsNear(warden).contains(ModItems.WARDEN_TENDRIL.get()));
    }

    /** J15: tooltips get the slot line and description after the item's own lines; set items rotate pages. */
    @Test
    void j15AccessoryTooltips() throws InterruptedException {
        List<String> wings = tooltip(ModItems.WITHERING_WINGS.get());
        assertEquals(List.of("Negates fall damage and cushions descent.", "", "Accessory Slot",
                "Temporary creative flight with a recharge on landing.", "Can be worn in Accessory, Back, or Wings slots."), wings.subList(2, 7));
        // Items that are not accessories get no slot header.
        assertFalse(tooltip(Items.GOLD_INGOT).contains("Accessory Slot"));
        List<String> first = tooltip(ModItems.ILLAGER_CROWN.get());
        assertTrue(first.get(3).matches("(Survival|Raid Loot|Glyph) \\[[123]/3]"));
        assertEquals("Rotates automatically", first.get(first.size() - 1));
        Thread.sleep(2300);
        assertNotEquals(first.get(3), tooltip(ModItems.ILLAGER_CROWN.get()).get(3));
    }

    /** J16: worn wings give flight with a 231-tick budget beside a phantom wing, hidden slow falling, no fall damage; unequip clears it. */
    @Test
    void j16WitheringWings() {
        // Logged in without place, so the player hangs at y 150 with no ground below.
        ServerPlayer p = game.login("Winged");
        p.moveTo(200.5, 150, 0.5, 0, 0);
        ICuriosItemHandler curios = CuriosApi.getCuriosInventory(p).get();
        curios.setEquippedCurio("wings", 0, new ItemStack(ModItems.WITHERING_WINGS.get()));
        wear(p, ModItems.PHANTOM_WING.get());
        // After 3 ticks: flight allowed, fall distance 0, and slow falling with its particles
        // hidden.
        game.tick(3);
        assertTrue(p.getAbilities().mayfly);
        assertEquals(0.0F, p.fallDistance);
        assertTrue(p.hasEffect(MobEffects.SLOW_FALLING));
        assertFalse(p.getEffect(MobEffects.SLOW_FALLING).isVisible());
        // No gravity keeps the player airborne, so landing cannot refill the budget during the
        // count.
        p.setNoGravity(true);
        p.getAbilities().flying = true;
        // Flying lasts 230 more ticks and ends on the 231st with the phantom wing also worn;
        // without it wingBudgetRunsOutInTheAir sees flight end within 210.
        game.tick(230);
        assertTrue(p.getAbilities().flying);
        game.tick(1);
        assertFalse(p.getAbilities().flying);
        // Emptying the wings slot clears mayfly at once, with no tick between.
        curios.setEquippedCurio("wings", 0, ItemStack.EMPTY);
        assertFalse(p.getAbilities().mayfly);
        // Setting mayfly by hand is undone on the next tick once no wings are worn.
        p.getAbilities().mayfly = true;
        game.tick(1);
        assertFalse(p.getAbilities().mayfly);
    }

    /** J16: a budget spent in the air is not refilled until the player stands on solid ground. */
    @Test
    void wingBudgetRunsOutInTheAir() {
        ServerPlayer p = game.login("Faller");
        p.moveTo(240.5, 150, 0.5, 0, 0);
        // No gravity keeps the player at y 150, so it never lands while the budget runs.
        p.setNoGravity(true);
        // The back slot grants the same flight as the wings slot.
        CuriosApi.getCuriosInventory(p).get().setEquippedCurio("back", 0, new ItemStack(ModItems.WITHERING_WINGS.get()));
        game.tick(1);
        p.getAbilities().flying = true;
        game.tick(210);
        assertFalse(p.getAbilities().flying);
        // 20 more ticks in the air do not restore mayfly, so the budget refills only on landing.
        game.tick(20);
        assertFalse(p.getAbilities().mayfly);
        // Gravity returns and a floor is built under the player; two ticks later it is on the
        // ground and mayfly is back.
        p.setNoGravity(false);
        place(p, 240, 0);
        game.tick(2);
        assertTrue(p.onGround());
        assertTrue(p.getAbilities().mayfly);
    }

    /**
     * Logs in a new player and stands it on its own floor.
     */
    private static ServerPlayer player(String name, int x, int z) {
        ServerPlayer p = game.login(name);
        place(p, x, z);
        return p;
    }

    /**
     * Builds a 17 by 17 stone floor at y 64 centred on block x, z and puts the entity at y 65 in
     * the middle of that block, so callers 40 blocks apart never share a floor.
     */
    private static void place(Entity e, int x, int z) {
        game.fill(x - 8, 64, z - 8, x + 8, 64, z + 8, Blocks.STONE);
        e.moveTo(x + 0.5, 65, z + 0.5, 0, 0);
    }

    /**
     * Spawns at y 65, the height of a place floor; outside a floor the mob has nothing to stand
     * on.
     */
    private static Mob mob(EntityType<? extends Mob> type, double x, double z) {
        return game.spawn(type, x, 65, z);
    }

    /**
     * Puts on each item by right-click, the path j11 checks, replacing whatever the main hand
     * held; tests that need an item held set the hand afterwards.
     */
    private static void wear(ServerPlayer p, Item... items) {
        for (Item item : items) {
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
            p.useItem(InteractionHand.MAIN_HAND);
        }
    }

    /**
     * Empties every slot of every Curios slot type, not only accessory.
     */
    private static void unwearAll(ServerPlayer p) {
        ICuriosItemHandler curios = CuriosApi.getCuriosInventory(p).get();
        curios.getCurios().forEach((id, h) -> {
            for (int i = 0; i < h.getSlots(); i++) {
                curios.setEquippedCurio(id, i, ItemStack.EMPTY);
            }
        });
    }

    /**
     * Reads only the accessory slot type, so items in wings or back slots are not listed.
     */
    private static List<Item> worn(ServerPlayer p) {
        return CuriosApi.getCuriosInventory(p).get().findCurios("accessory").stream().map(r -> r.stack().getItem()).collect(Collectors.toList());
    }

    /**
     * Clicks each key with Shift or no modifier as given in KEYS, in array order.
     */
    private static void pressAllKeys() {
        for (int[] key : KEYS) {
            KeyMapping.click(key[0], key[1] == 1 ? KeyModifier.SHIFT : KeyModifier.NONE);
        }
    }

    /**
     * Keeps only client-to-server accessory action payloads sent after index from, giving their
     * action numbers in send order.
     */
    private static List<Integer> actionsSentSince(int from) {
        return PacketDistributor.SENT.subList(from, PacketDistributor.SENT.size()).stream()
                .filter(s -> !s.toClient() && s.payload() instanceof OblivionNetworking.AccessoryActionPayload)
                .map(s -> ((OblivionNetworking.AccessoryActionPayload) s.payload()).action()).collect(Collectors.toList());
    }

    /**
     * Sounds played after index from, in play order with duplicates kept, which the brewing-sound
     * count relies on.
     */
    private static List<SoundEvent> soundsSince(int from) {
        return level.playedSounds.subList(from, level.playedSounds.size()).stream().map(Level.PlayedSound::sound).collect(Collectors.toList());
    }

    /**
     * Living entities within 16 blocks of the host whose persistent data holds an owner UUID equal
     * to the host's; dead summons are left out.
     */
    private static <T extends LivingEntity> List<T> owned(Class<T> type) {
        return level.getEntitiesOfClass(type, host.getBoundingBox().inflate(16), e -> e.isAlive()
                && e.getPersistentData().hasUUID("unknownhorrors_accessory_owner") && host.getUUID().equals(e.getPersistentData().getUUID("unknownhorrors_accessory_owner")));
    }

    /**
     * Sums counts over the main inventory list only; armour and offhand stacks are not counted.
     */
    private static int count(ServerPlayer p, Item item) {
        return p.getInventory().items.stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    /**
     * Every item entity within 2 blocks of the entity's box, whatever dropped it.
     */
    private static List<Item> dropsNear(Entity e) {
        return level.getEntitiesOfClass(ItemEntity.class, e.getBoundingBox().inflate(2), i -> true).stream().map(i -> i.getItem().getItem()).collect(Collectors.toList());
    }

    /**
     * Tooltip text with no player and the normal, not advanced, flag, each line as a plain string.
     */
    private static List<String> tooltip(Item item) {
        return new ItemStack(item).getTooltipLines(Item.TooltipContext.EMPTY, null, TooltipFlag.NORMAL).stream().map(Component::getString).collect(Collectors.toList());
    }
}
