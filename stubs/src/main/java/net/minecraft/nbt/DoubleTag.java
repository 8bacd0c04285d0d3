// Stand-in for Minecraft 1.20.1's DoubleTag: only what Adaptive Traders calls.
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    private final double value;

    private DoubleTag(double value) {
        this.value = value;
    }

    public static DoubleTag valueOf(double value) {
        return new DoubleTag(value);
    }

    public byte m_7060_() {
        return 6;
    }

    public DoubleTag m_6426_() {
        return this;
    }

    public int m_7047_() {
        return (int) value;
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
        return (byte) (long) value;
    }

    public boolean equals(Object o) {
        return o instanceof DoubleTag t && Double.compare(value, t.value) == 0;
    }

    public int hashCode() {
        return Double.hashCode(value);
    }

    public String toString() {
        return value + "d";
    }
}
