// Stand-in for Minecraft 1.20.1's IntTag: only what Adaptive Traders calls.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private final int value;

    private IntTag(int value) {
        this.value = value;
    }

    public static IntTag valueOf(int value) {
        return new IntTag(value);
    }

    public byte m_7060_() {
        return 3;
    }

    public IntTag m_6426_() {
        return this;
    }

    public int m_7047_() {
        return value;
    }

    public long m_7046_() {
        return (long) value;
    }

    public double m_7061_() {
        return value;
    }

    public float m_7057_() {
        return (float) value;
    }

    public byte m_7063_() {
        return (byte) value;
    }

    public boolean equals(Object o) {
        return o instanceof IntTag t && value == t.value;
    }

    public int hashCode() {
        return Integer.hashCode(value);
    }

    public String toString() {
        return value + "";
    }
}
