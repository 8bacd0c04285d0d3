// Stand-in for Minecraft 1.20.1's IntArrayTag: only what Adaptive Traders calls.
package net.minecraft.nbt;

import java.util.Arrays;

public class IntArrayTag implements Tag {
    private final int[] values;

    public IntArrayTag(int[] values) {
        this.values = values;
    }

    public byte m_7060_() {
        return 11;
    }

    public IntArrayTag m_6426_() {
        return new IntArrayTag(values.clone());
    }

    public int[] m_128648_() {
        return values;
    }

    public boolean equals(Object o) {
        return o instanceof IntArrayTag t && Arrays.equals(values, t.values);
    }

    public int hashCode() {
        return Arrays.hashCode(values);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("[I;");
        for (int i = 0; i < values.length; i++) {
            sb.append(i > 0 ? "," : "").append(values[i]);
        }
        return sb.append(']').toString();
    }
}
