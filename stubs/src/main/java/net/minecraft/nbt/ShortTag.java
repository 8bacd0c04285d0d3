// Stand-in for Minecraft 1.20.1's ShortTag: only what Adaptive Traders calls.
package net.minecraft.nbt;

public class ShortTag extends NumericTag {
    private ShortTag(short value) {
        super(value);
    }

    public static ShortTag valueOf(short value) {
        return new ShortTag(value);
    }

    public byte m_7060_() {
        return 2;
    }

    public String toString() {
        return value + "s";
    }
}
