/*
 * Tests the Charm of Oblivion against one Game started once for the whole class. A first login
 * gives a charm and syncs the mode to the client. Using the charm runs a timed sequence that ends
 * with Oblivion mode on, and the client plays a reveal overlay. `/difficulty oblivion` turns the
 * mode on directly. The server, the saved data and the record of sent packets carry over between
 * tests, so every test except the reveal one sets the mode first, logs in players under fresh
 * names and places them at x positions at least 200 blocks apart. Helpers read the results from
 * packets recorded per player, from chat and from the text drawn in the latest frame.
 */
package com.dravevel.unknownhorrors;

import static com.dravevel.unknownhorrors.Game.frame;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OblivionModeTest {
    /**
     * Created once in start and shared by every test, so entities, saved data and the sent-packet
     * record left by one test are still there in later ones.
     */
    private static Game game;
    /**
     * Logged in once; the reveal test sends its payload to this player, so no mode change is
     * needed there.
     */
    private static ServerPlayer host;

    @BeforeAll
    static void start() {
        game = Game.start();
        host = game.login("Host");
    }

    /** J4: a first login syncs the state and gives one charm (dropped when full); the flag survives a Clone. */
    @Test
    void j4CharmOnFirstLogin() {
        // Oblivion could already be on from an earlier test; turning it off makes the login below
        // a charm-giving one.
        game.oblivion(false);
        ServerPlayer ash = game.login("Ash");
        // The helper counts stacks in the main inventory, so 1 means exactly one charm stack.
        assertEquals(1, charms(ash));
        assertEquals(List.of(new OblivionNetworking.OblivionModeStatePayload(false)), received(ash));

        // Built by hand and not through game.login, so its 36 main-inventory slots can be filled
        // with arrows before it joins; with no free slot, the login charm has nowhere to go.
        ServerPlayer full = new ServerPlayer(game.overworld(), "Full");
        full.setPos(40.5, 0, 40.5);
        for (int i = 0; i < 36; i++) {
            full.getInventory().setItem(i, new ItemStack(Items.ARROW));
        }
        // Placing the player in the player list runs the first-login handling, which here must
        // drop the charm as an item entity.
        game.server.getPlayerList().placeNewPlayer(full);
        assertEquals(0, charms(full));
        // The dropped charm is looked for within 2 blocks of the player's bounding box.
        assertEquals(1, game.overworld().getEntitiesOfClass(ItemEntity.class, full.getBoundingBox().inflate(2),
                e -> e.getItem().is(ModItems.CHARM_OF_OBLIVION.get())).size());

        // Respawning produces a new ServerPlayer copied from ash; relogging that copy runs the
        // login path again, and zero charms shows it is not treated as a first login.
        ServerPlayer respawned = game.server.getPlayerList().respawn(ash, true);
        relog(respawned);
        assertEquals(0, charms(respawned));
    }

    /** J5: using the charm empties the hand, lifts it 10 blocks, fires skulls from tick 480, turns Oblivion on at 600. */
    @Test
    void j5CharmActivation() {
        game.oblivion(false);
        // Bea stands 30 blocks from Ash, close enough to be a bystander but a separate client for
        // the payload checks.
        ServerPlayer ash = playerAt("Ash5", 200);
        ServerPlayer bea = playerAt("Bea5", 230);
        // The charm entity is expected 0.35 below Ash's eye height, and this origin is also the
        // centre of the later skull searches.
        Vec3 origin = new Vec3(ash.getX(), ash.getEyeY() - 0.35, ash.getZ());
        assertEquals(InteractionResult.CONSUME, ash.useItem(InteractionHand.MAIN_HAND));
        assertTrue(ash.getMainHandItem().isEmpty());
        assertTrue(game.overworld().playedSounds.stream().anyMatch(s -> s.sound() == SoundEvents.WITHER_SPAWN));
        // The first item entity within half a block of the origin is taken as the floating charm;
        // its height is tracked from here on.
        ItemEntity charm = game.overworld().getEntitiesOfClass(ItemEntity.class, new AABB(origin, origin).inflate(0.5)).get(0);

        // After 60 ticks it has risen 5 blocks, and after 120 ticks 10, which matches a steady
        // 1/12 block per tick.
        game.tick(60);
        assertEquals(origin.y + 5.0, charm.getY(), 1e-6);
        game.tick(60);
        assertEquals(origin.y + 10.0, charm.getY(), 1e-6);
        assertTrue(game.overworld().sentParticles.stream().anyMatch(p -> p.type() == ParticleTypes.SOUL_FIRE_FLAME));
        // This brings the total to 479 ticks since use, one short of the burst.
        game.tick(359);
        assertEquals(0, skulls(origin).size());
        // At tick 480 exactly ten skulls are within 40 blocks of the origin.
        game.tick(1);
        assertEquals(10, skulls(origin).size());
        // At tick 599 the mode is still off; it turns on at tick 600 and the charm entity is
        // removed at the same time.
        game.tick(119);
        assertFalse(OblivionModeSavedData.isEnabled(game.overworld()));
        game.tick(1);
        assertTrue(OblivionModeSavedData.isEnabled(game.overworld()));
        assertTrue(charm.isRemoved());
        OblivionNetworking.OblivionModeStatePayload off = new OblivionNetworking.OblivionModeStatePayload(false);
        OblivionNetworking.OblivionModeStatePayload on = new OblivionNetworking.OblivionModeStatePayload(true);
        // Ash received the off sync from its login, the on broadcast, and a reveal sent only to
        // the user; Bea got the first two but no reveal.
        assertEquals(List.of(off, on, OblivionNetworking.OblivionRevealPayload.INSTANCE), received(ash));
        assertEquals(List.of(off, on), received(bea));
        // The client-side flag is set by the on payload, not by the server's saved data.
        assertTrue(OblivionClientState.isOblivionModeEnabled());
        // Ash is at 20, full player health, so the skulls fired around it did no damage.
        assertEquals(20.0F, ash.getHealth());
    }

    /** J6: a harmless skull's impact is cancelled and it is discarded; each one is gone 55 ticks after its burst. */
    @Test
    void j6HarmlessSkulls() {
        game.oblivion(false);
        ServerPlayer ash = playerAt("Ash6", 400);
        Vec3 origin = new Vec3(ash.getX(), ash.getEyeY() - 0.35, ash.getZ());
        ash.useItem(InteractionHand.MAIN_HAND);
        // 480 ticks after use is the tick the burst appears.
        game.tick(480);
        List<WitherSkull> burst = skulls(origin);
        WitherSkull first = burst.get(0);
        // Placed at the first skull's position plus its velocity, where that skull will be after
        // one more tick, so the next tick hits it.
        Zombie target = zombieAt(first.position().add(first.getDeltaMovement()));
        game.tick(1);
        assertTrue(first.isRemoved());
        assertEquals(target.getMaxHealth(), target.getHealth());
        assertFalse(target.hasEffect(MobEffects.WITHER));
        // 50 ticks after the burst some skulls are still present; by 55 all are gone.
        game.tick(49);
        assertTrue(burst.stream().anyMatch(s -> !s.isRemoved()));
        game.tick(5);
        assertTrue(burst.stream().allMatch(WitherSkull::isRemoved));
        // This makes 480 + 1 + 49 + 5 + 65 = 600 ticks since use, so the activation finishes
        // inside this test.
        game.tick(65);
    }

    /** J7: the reveal payload whitens the screen, types the message out, and the overlay ends after 220 ticks. */
    @Test
    void j7RevealOverlay() {
        // Sent to the host, whose client draws the overlay into the frame that frame() returns.
        PacketDistributor.sendToPlayer(host, OblivionNetworking.OblivionRevealPayload.INSTANCE);
        game.tick(9);
        // The colour is white with alpha 51 of 255, a 20% white fill.
        assertTrue(frame().fills.stream().anyMatch(f -> f.color() == ((51 << 24) | 0xFFFFFF)));
        // 66 ticks after the payload, five characters, "Your ", are shown.
        game.tick(57);
        assertEquals(List.of("Your "), text(frame()));
        // At 110 ticks all 27 characters are shown: 22 more characters in 44 ticks, one every two
        // ticks.
        game.tick(44);
        assertEquals(List.of("Your world has been changed"), text(frame()));
        // The full message stays up until tick 220, and on tick 221 the fills and the text are
        // both gone.
        game.tick(110);
        assertEquals(List.of("Your world has been changed"), text(frame()));
        game.tick(1);
        assertTrue(frame().fills.isEmpty());
        assertTrue(text(frame()).isEmpty());
    }

    /** J8: `/difficulty oblivion` from an operator (permission 2) or the console turns Oblivion on at HARD and tells the clients; a source without permission has no such command. */
    @Test
    void j8DifficultyOblivion() {
        game.oblivion(false);
        // The client flag is cleared as well, so seeing it on later shows the command itself sent
        // the new state.
        OblivionClientState.syncMode(false);
        ServerPlayer guest = game.login("Guest8");
        CommandSourceStack guestSource = game.server.createCommandSourceStack(guest);
        // A result of 0 with the mode still off shows the guest, without op, cannot run the
        // command.
        assertEquals(0, game.server.runCommand(guestSource, "difficulty oblivion"));
        assertFalse(OblivionModeSavedData.isEnabled(game.overworld()));
        // Operator level 2 is the permission the command requires.
        game.server.getPlayerList().op(guest.getUUID(), 2);
        // A new source is built after the op, and the leading slash is accepted.
        assertEquals(1, game.server.runCommand(game.server.createCommandSourceStack(guest), "/difficulty oblivion"));
        assertTrue(OblivionModeSavedData.isEnabled(game.overworld()));
        assertTrue(chat(guest).contains("Difficulty set to OBLIVION"));
        assertTrue(OblivionClientState.isOblivionModeEnabled());

        game.oblivion(false);
        // The console source has no player; its success messages are collected in successes, which
        // is checked below.
        CommandSourceStack console = game.server.createCommandSourceStack();
        assertEquals(1, game.server.runCommand(console, "difficulty oblivion"));
        assertTrue(OblivionModeSavedData.isEnabled(game.overworld()));
        // The command also sets the world difficulty to HARD alongside the Oblivion flag.
        assertEquals(Difficulty.HARD, game.server.getWorldData().getDifficulty());
        assertEquals("Difficulty set to OBLIVION", console.successes.get(0).getString());
    }

    /** A second charm is refused while one unravels the world and once the mode is on; its holder keeps it. */
    @Test
    void secondActivationRefused() {
        game.oblivion(false);
        ServerPlayer ash = playerAt("AshR", 600);
        ServerPlayer bea = playerAt("BeaR", 630);
        assertEquals(InteractionResult.CONSUME, ash.useItem(InteractionHand.MAIN_HAND));
        // Bea's use fails because Ash's activation, started one line earlier, is still running.
        assertEquals(InteractionResult.FAIL, bea.useItem(InteractionHand.MAIN_HAND));
        assertEquals(List.of("The Charm of Oblivion is already unraveling this world."), chat(bea));
        // 600 ticks complete Ash's activation, so the next refusal is for the mode already being
        // on.
        game.tick(600);
        assertEquals(InteractionResult.FAIL, bea.useItem(InteractionHand.MAIN_HAND));
        // Index 1 is the message after the earlier refusal message.
        assertEquals("Oblivion Mode is already active in this world.", chat(bea).get(1));
        assertTrue(bea.getMainHandItem().is(ModItems.CHARM_OF_OBLIVION.get()));
    }

    /** Once Oblivion is on, a newcomer is told so and gets no charm; an ordinary wither skull still hurts. */
    @Test
    void noCharmOnceOnAndOrdinarySkullsHurt() {
        // The mode is on before the login, so the login sync carries true and no charm is given.
        game.oblivion(true);
        ServerPlayer late = game.login("Late");
        assertEquals(0, charms(late));
        assertEquals(List.of(new OblivionNetworking.OblivionModeStatePayload(true)), received(late));

        // The zombie stands at z 800.5 and the skull starts two blocks short at z 798.5, half a
        // block up, moving one block per tick toward it, so three ticks are enough to hit.
        Zombie target = zombieAt(new Vec3(800.5, 0, 800.5));
        WitherSkull skull = new WitherSkull(EntityType.WITHER_SKULL, game.overworld());
        skull.setPos(800.5, 0.5, 798.5);
        skull.setDeltaMovement(new Vec3(0, 0, 1));
        game.overworld().addFreshEntity(skull);
        game.tick(3);
        assertTrue(skull.isRemoved());
        assertTrue(target.getHealth() < target.getMaxHealth());
    }

    /**
     * Moves the stack that login placed in slot 0, the charm, into the main hand; x is a block
     * column on the z = 0 row, used to keep each test's players apart.
     */
    private static ServerPlayer playerAt(String name, double x) {
        ServerPlayer player = game.login(name);
        player.setPos(x + 0.5, 0, 0.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, player.getInventory().getItem(0));
        player.getInventory().setItem(0, ItemStack.EMPTY);
        return player;
    }

    /**
     * Removing and re-placing the player runs the login handling on the same object again.
     */
    private static void relog(ServerPlayer player) {
        game.server.getPlayerList().remove(player);
        game.server.getPlayerList().placeNewPlayer(player);
    }

    /**
     * With AI and gravity off, the zombie stays exactly where a skull's path is aimed.
     */
    private static Zombie zombieAt(Vec3 at) {
        Zombie zombie = new Zombie(EntityType.ZOMBIE, game.overworld());
        zombie.setPos(at.x, at.y, at.z);
        zombie.setNoAi(true);
        zombie.setNoGravity(true);
        game.overworld().addFreshEntity(zombie);
        return zombie;
    }

    /**
     * Counts matching stacks, not items, and only in the main item list, so offhand and armour
     * slots are not included.
     */
    private static long charms(ServerPlayer player) {
        return player.getInventory().items.stream().filter(s -> s.is(ModItems.CHARM_OF_OBLIVION.get())).count();
    }

    /**
     * Every wither skull in an 80-block cube around origin, so the tests using it are placed far
     * enough apart that their bursts do not mix.
     */
    private static List<WitherSkull> skulls(Vec3 origin) {
        return game.overworld().getEntitiesOfClass(WitherSkull.class, new AABB(origin, origin).inflate(40));
    }

    /**
     * Every payload sent to this exact player since the game started, in send order; tests use
     * fresh players so the list starts empty.
     */
    private static List<CustomPacketPayload> received(ServerPlayer player) {
        return PacketDistributor.SENT.stream().filter(s -> s.player() == player).map(PacketDistributor.Sent::payload).collect(Collectors.toList());
    }

    private static List<String> chat(ServerPlayer player) {
        return player.systemMessages.stream().map(Component::getString).collect(Collectors.toList());
    }

    /**
     * Only the text of each drawn string, in draw order, for comparing against expected overlay
     * lines.
     */
    private static List<String> text(GuiGraphics graphics) {
        return graphics.strings.stream().map(GuiGraphics.DrawnString::text).collect(Collectors.toList());
    }
}
