// Stand-in for Minecraft 1.20.1's ByteTag: only what Adaptive Traders calls.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private ByteTag(byte value) {
        super(value);
    }

    public static ByteTag valueOf(byte value) {
        return new ByteTag(value);
    }

    public byte m_7060_() {
        return 1;
    }

    public String toString() {
        return value + "b";
    }
}
