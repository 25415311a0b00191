// Stand-in for net.minecraft.world.entity.player.Player, written from the mod's calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    /**
     * Only counts broadcasts, whereas Minecraft's menu sends its changed slots to its listeners.
     */
    public static class ContainerMenu {
        public int broadcastCount;
        public void broadcastChanges() { broadcastCount++; }
    }

    private final String name;
    private final Abilities abilities = new Abilities();
    private final Inventory inventory = new Inventory(this);
    public final ContainerMenu containerMenu = new ContainerMenu();
    public final List<Component> systemMessages = new ArrayList<>();
    public int abilityUpdates;
    protected GameType gameMode = GameType.SURVIVAL;

    protected Player(EntityType<? extends Player> type, Level level, String name) {
        super(type, level);
        this.name = name;
    }

    @Override
    public String getScoreboardName() { return name; }
    public Abilities getAbilities() { return abilities; }
    public Inventory getInventory() { return inventory; }
    public void onUpdateAbilities() { abilityUpdates++; }
    public GameType gameMode() { return gameMode; }
    public boolean isCreative() { return gameMode == GameType.CREATIVE; }
    public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }

    public boolean setGameMode(GameType mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        abilities.invulnerable = abilities.mayfly = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        abilities.flying = mode == GameType.SPECTATOR || abilities.flying && abilities.mayfly;
        onUpdateAbilities();
        return true;
    }

    @Override
    public void sendSystemMessage(Component message) { systemMessages.add(message); }

    @Override
    public float getEyeHeight() { return 1.62F * getScale(); }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return super.isInvulnerableTo(source) || abilities.invulnerable && !source.is(DamageTypes.GENERIC_KILL);
    }

    @Override
    public boolean onClimbable() { return !isSpectator() && super.onClimbable(); }

    /**
     * includeThrowerName is ignored and the throw has no random scatter, whereas Minecraft records
     * this player as thrower when it is true and adds random spread to the velocity.
     */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        Vec3 look = getLookAngle();
        item.setDeltaMovement(look.x * 0.3, look.y * 0.3 + 0.1, look.z * 0.3);
        level().addFreshEntity(item);
        return item;
    }
}
