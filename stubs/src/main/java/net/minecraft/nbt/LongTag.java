// Stand-in for Minecraft 1.20.1's LongTag: only what Adaptive Traders calls.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private final long value;

    private LongTag(long value) {
        this.value = value;
    }

    public static LongTag valueOf(long value) {
        return new LongTag(value);
    }

    public byte m_7060_() {
        return 4;
    }

    public LongTag m_6426_() {
        return this;
    }

    public int m_7047_() {
        return (int) value;
    }

    public long m_7046_() {
        return value;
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
        return o instanceof LongTag t && value == t.value;
    }

    public int hashCode() {
        return Long.hashCode(value);
    }

    public String toString() {
        return value + "L";
    }
}
