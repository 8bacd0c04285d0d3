// Stand-in for Minecraft 1.20.1's LongTag: only what Adaptive Traders calls.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private LongTag(long value) {
        super(value);
    }

    public static LongTag valueOf(long value) {
        return new LongTag(value);
    }

    public byte m_7060_() {
        return 4;
    }

    public String toString() {
        return value + "L";
    }
}
