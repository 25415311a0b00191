// Stand-in for net.minecraft.nbt.NumericTag, written from the mod's calls.
package net.minecraft.nbt;

/**
 * One class replaces Minecraft's separate byte, int, long, float and double tags, and with no
 * short type a short becomes an int tag.
 */
public final class NumericTag implements Tag {
    private final byte id;
    private final Number value;

    private NumericTag(int id, Number value) {
        this.id = (byte) id;
        this.value = value;
    }

    public static NumericTag valueOf(byte v) { return new NumericTag(TAG_BYTE, v); }
    public static NumericTag valueOf(int v) { return new NumericTag(TAG_INT, v); }
    public static NumericTag valueOf(long v) { return new NumericTag(TAG_LONG, v); }
    public static NumericTag valueOf(float v) { return new NumericTag(TAG_FLOAT, v); }
    public static NumericTag valueOf(double v) { return new NumericTag(TAG_DOUBLE, v); }

    public byte getId() { return id; }
    public NumericTag copy() { return this; }
    public Number getAsNumber() { return value; }
    @Override public boolean equals(Object o) { return o instanceof NumericTag n && n.id == id && n.value.equals(value); }
    @Override public int hashCode() { return 31 * id + value.hashCode(); }
    @Override public String toString() { return value + (id == TAG_BYTE ? "b" : id == TAG_LONG ? "L" : id == TAG_FLOAT ? "f" : id == TAG_DOUBLE ? "d" : ""); }
}
