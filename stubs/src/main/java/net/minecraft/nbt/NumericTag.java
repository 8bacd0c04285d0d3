// Stand-in for Minecraft 1.20.1's NumericTag: a number with its type id and SNBT suffix.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    protected final Number value;

    protected NumericTag(Number value) {
        this.value = value;
    }

    /**
     * Double and float values truncate toward zero, so -1.5 gives -1; Minecraft's DoubleTag and
     * FloatTag floor it to -2.
     */
    public int m_7047_() {
        return value.intValue();
    }

    public long m_7046_() {
        return value.longValue();
    }

    public double m_7061_() {
        return value.doubleValue();
    }

    public float m_7057_() {
        return value.floatValue();
    }

    public byte m_7063_() {
        return value.byteValue();
    }

    public NumericTag m_6426_() {
        return this;
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && value.equals(((NumericTag) o).value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
