// Stand-in for top.theillusivec4.curios.api.type.capability.ICuriosItemHandler, written from the mod's calls.
package top.theillusivec4.curios.api.type.capability;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

public interface ICuriosItemHandler {
    Map<String, ICurioStacksHandler> getCurios();
    Optional<ICurioStacksHandler> getStacksHandler(String identifier);
    List<SlotResult> findCurios(String... identifiers);
    List<SlotResult> findCurios(Predicate<ItemStack> filter);
    void setEquippedCurio(String identifier, int index, ItemStack stack);
    void tick();

    default Optional<SlotResult> findFirstCurio(Item item) { return findCurios(stack -> stack.is(item)).stream().findFirst(); }
}
