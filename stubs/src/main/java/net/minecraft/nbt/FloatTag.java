// Stand-in for Minecraft 1.20.1's FloatTag: only what Adaptive Traders calls.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private final float value;

    private FloatTag(float value) {
        this.value = value;
    }

    public static FloatTag valueOf(float value) {
        return new FloatTag(value);
    }

    public byte m_7060_() {
        return 5;
    }

    public FloatTag m_6426_() {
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
        return value;
    }

    public byte m_7063_() {
        return (byte) (int) value;
    }

    public boolean equals(Object o) {
        return o instanceof FloatTag t && Float.compare(value, t.value) == 0;
    }

    public int hashCode() {
        return Float.hashCode(value);
    }

    public String toString() {
        return value + "f";
    }
}
