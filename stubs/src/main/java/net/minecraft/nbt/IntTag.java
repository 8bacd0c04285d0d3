// Stand-in for Minecraft 1.20.1's IntTag: only what Adaptive Traders calls.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private IntTag(int value) {
        super(value);
    }

    public static IntTag valueOf(int value) {
        return new IntTag(value);
    }

    public byte m_7060_() {
        return 3;
    }

    public String toString() {
        return value + "";
    }
}
