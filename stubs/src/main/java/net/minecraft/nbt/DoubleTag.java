// Stand-in for Minecraft 1.20.1's DoubleTag: only what Adaptive Traders calls.
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    private DoubleTag(double value) {
        super(value);
    }

    public static DoubleTag valueOf(double value) {
        return new DoubleTag(value);
    }

    public byte m_7060_() {
        return 6;
    }

    public String toString() {
        return value + "d";
    }
}
