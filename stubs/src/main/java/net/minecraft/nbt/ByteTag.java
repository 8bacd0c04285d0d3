// Stand-in for Minecraft 1.20.1's ByteTag: only what Adaptive Traders calls.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private final byte value;

    private ByteTag(byte value) {
        this.value = value;
    }

    public static ByteTag valueOf(byte value) {
        return new ByteTag(value);
    }

    public byte m_7060_() {
        return 1;
    }

    public ByteTag m_6426_() {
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
        return value;
    }

    public boolean equals(Object o) {
        return o instanceof ByteTag t && value == t.value;
    }

    public int hashCode() {
        return Byte.hashCode(value);
    }

    public String toString() {
        return value + "b";
    }
}
