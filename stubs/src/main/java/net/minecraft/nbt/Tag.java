// Stand-in for net.minecraft.nbt.Tag, written from the mod's calls.
package net.minecraft.nbt;

/**
 * The short, byte-array and long-array ids are not defined here.
 */
public interface Tag {
    int TAG_BYTE = 1;
    int TAG_INT = 3;
    int TAG_LONG = 4;
    int TAG_FLOAT = 5;
    int TAG_DOUBLE = 6;
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;
    int TAG_INT_ARRAY = 11;

    byte getId();
    Tag copy();
}
