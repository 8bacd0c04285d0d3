// Stand-in for Minecraft 1.20.1's TagParser: only what Adaptive Traders calls.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;

public class TagParser {
    private final String text;
    private int pos;

    private TagParser(String text) {
        this.text = text;
    }

    public static CompoundTag m_129359_(String snbt) throws CommandSyntaxException {
        TagParser parser = new TagParser(snbt);
        CompoundTag tag = parser.compound();
        parser.skipSpace();
        if (parser.pos < snbt.length()) {
            throw parser.error("Unexpected trailing data");
        }
        return tag;
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message + " at position " + pos);
    }

    private void skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private char peek() throws CommandSyntaxException {
        skipSpace();
        if (pos >= text.length()) {
            throw error("Unexpected end of input");
        }
        return text.charAt(pos);
    }

    private void expect(char c) throws CommandSyntaxException {
        skipSpace();
        if (pos >= text.length() || text.charAt(pos) != c) {
            throw error("Expected '" + c + "'");
        }
        pos++;
    }

    private boolean accept(char c) {
        skipSpace();
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private CompoundTag compound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        if (accept('}')) {
            return tag;
        }
        do {
            String key = string();
            expect(':');
            tag.m_128365_(key, value());
        } while (accept(','));
        expect('}');
        return tag;
    }

    private Tag value() throws CommandSyntaxException {
        char c = peek();
        if (c == '{') {
            return compound();
        }
        if (c == '[') {
            return list();
        }
        if (c == '"' || c == '\'') {
            return StringTag.valueOf(string());
        }
        return scalar(unquoted());
    }

    private Tag list() throws CommandSyntaxException {
        expect('[');
        // Only I; arrays are recognised. Minecraft also parses B; and L; arrays, which here fail
        // with "Expected ']'".
        if (text.startsWith("I;", pos)) {
            pos += 2;
            List<Integer> ints = new ArrayList<>();
            if (!accept(']')) {
                do {
                    if (!(scalar(unquoted()) instanceof IntTag i)) {
                        throw error("Expected an int");
                    }
                    ints.add(i.m_7047_());
                } while (accept(','));
                expect(']');
            }
            return new IntArrayTag(ints.stream().mapToInt(Integer::intValue).toArray());
        }
        ListTag list = new ListTag();
        if (!accept(']')) {
            do {
                // Mixed element types are kept, so [1,"a"] parses here; Minecraft rejects that
                // list.
                list.add(value());
            } while (accept(','));
            expect(']');
        }
        return list;
    }

    private String string() throws CommandSyntaxException {
        char quote = peek();
        if (quote != '"' && quote != '\'') {
            return unquoted();
        }
        pos++;
        StringBuilder sb = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == quote) {
                return sb.toString();
            }
            // A backslash escapes any character, so \n reads as n. Minecraft allows only the quote
            // character or a backslash after one.
            if (c == '\\') {
                if (pos >= text.length()) {
                    break;
                }
                c = text.charAt(pos++);
            }
            sb.append(c);
        }
        throw error("Unterminated string");
    }

    private String unquoted() throws CommandSyntaxException {
        skipSpace();
        int start = pos;
        while (pos < text.length() && isUnquoted(text.charAt(pos))) {
            pos++;
        }
        if (pos == start) {
            throw error("Expected a value");
        }
        return text.substring(start, pos);
    }

    private static boolean isUnquoted(char c) {
        return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '.' || c == '_' || c == '+' || c == '-';
    }

    private static Tag scalar(String s) {
        if (s.equals("true") || s.equals("false")) {
            return ByteTag.valueOf((byte) (s.equals("true") ? 1 : 0));
        }
        String num = s.substring(0, s.length() - 1);
        String floating = "[-+]?(\\d+\\.?|\\d*\\.\\d+)([eE][-+]?\\d+)?";
        try {
            if (s.matches("[-+]?\\d+[bB]")) {
                return ByteTag.valueOf(Byte.parseByte(num));
            }
            if (s.matches("[-+]?\\d+[sS]")) {
                return ShortTag.valueOf(Short.parseShort(num));
            }
            if (s.matches("[-+]?\\d+[lL]")) {
                return LongTag.valueOf(Long.parseLong(num));
            }
            if (s.matches("[-+]?\\d+")) {
                return IntTag.valueOf(Integer.parseInt(s));
            }
            if (s.matches(floating + "[fF]")) {
                return FloatTag.valueOf(Float.parseFloat(num));
            }
            // An exponent with no dot or suffix, as in 5e3, becomes the double 5000.0 here;
            // Minecraft reads it as a string.
            if (s.matches(floating + "[dD]?")) {
                return DoubleTag.valueOf(Double.parseDouble(s.endsWith("d") || s.endsWith("D") ? num : s));
            }
        } catch (NumberFormatException e) {
            return StringTag.valueOf(s);
        }
        return StringTag.valueOf(s);
    }
}
