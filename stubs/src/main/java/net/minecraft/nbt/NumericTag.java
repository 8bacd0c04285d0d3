// Stand-in for Minecraft 1.20.1's NumericTag: only what Adaptive Traders calls.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract int m_7047_();

    public abstract long m_7046_();

    public abstract double m_7061_();

    public abstract float m_7057_();

    public abstract byte m_7063_();
}
