// Stand-in for top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler, written from the mod's calls.
package top.theillusivec4.curios.api.type.inventory;

public interface ICurioStacksHandler {
    String getIdentifier();

    int getSlots();

    IDynamicStackHandler getStacks();
}
