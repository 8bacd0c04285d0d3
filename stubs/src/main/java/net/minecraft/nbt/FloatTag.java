// Stand-in for Minecraft 1.20.1's FloatTag: only what Adaptive Traders calls.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private FloatTag(float value) {
        super(value);
    }

    public static FloatTag valueOf(float value) {
        return new FloatTag(value);
    }

    public byte m_7060_() {
        return 5;
    }

    public String toString() {
        return value + "f";
    }
}
