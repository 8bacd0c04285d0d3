// Stand-in for Minecraft 1.20.1's ShortTag: only what Adaptive Traders calls.
package net.minecraft.nbt;

public class ShortTag extends NumericTag {
    private final short value;

    private ShortTag(short value) {
        this.value = value;
    }

    public static ShortTag valueOf(short value) {
        return new ShortTag(value);
    }

    public byte m_7060_() {
        return 2;
    }

    public ShortTag m_6426_() {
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
        return (byte) value;
    }

    public boolean equals(Object o) {
        return o instanceof ShortTag t && value == t.value;
    }

    public int hashCode() {
        return Short.hashCode(value);
    }

    public String toString() {
        return value + "s";
    }
}
