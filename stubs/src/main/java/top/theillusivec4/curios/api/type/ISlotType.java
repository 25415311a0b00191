// Stand-in for top.theillusivec4.curios.api.type.ISlotType, written from the mod's calls.
package top.theillusivec4.curios.api.type;

public interface ISlotType {
    int getSize();
}
