// Stand-in for Minecraft 1.20.1's StringTag: only what Adaptive Traders calls.
package net.minecraft.nbt;

public class StringTag implements Tag {
    private final String value;

    private StringTag(String value) {
        this.value = value;
    }

    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    public byte m_7060_() {
        return 8;
    }

    public StringTag m_6426_() {
        return this;
    }

    public String m_7916_() {
        return value;
    }

    public boolean equals(Object o) {
        return o instanceof StringTag t && value.equals(t.value);
    }

    public int hashCode() {
        return value.hashCode();
    }

    public String toString() {
        return quote(value);
    }

    /**
     * Always uses double quotes, unlike Minecraft, which switches to single quotes when the text
     * holds a double quote.
     */
    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
