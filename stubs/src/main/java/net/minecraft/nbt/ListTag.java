// Stand-in for Minecraft 1.20.1's ListTag: only what Adaptive Traders calls.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    public byte m_7060_() {
        return 9;
    }

    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag tag : list) {
            copy.add(tag.m_6426_());
        }
        return copy;
    }

    public Tag get(int index) {
        return list.get(index);
    }

    public int size() {
        return list.size();
    }

    public Tag set(int index, Tag tag) {
        return list.set(index, tag);
    }

    /**
     * Accepts any tag type, unlike Minecraft's ListTag, which rejects a tag whose type differs
     * from the list's existing elements.
     */
    public void add(int index, Tag tag) {
        list.add(index, tag);
    }

    public Tag remove(int index) {
        return list.remove(index);
    }

    public CompoundTag m_128728_(int index) {
        if (index >= 0 && index < size() && get(index) instanceof CompoundTag c) {
            return c;
        }
        return new CompoundTag();
    }

    public double m_128772_(int index) {
        if (index >= 0 && index < size() && get(index) instanceof DoubleTag d) {
            return d.m_7061_();
        }
        return 0;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < size(); i++) {
            sb.append(i > 0 ? "," : "").append(get(i));
        }
        return sb.append(']').toString();
    }
}
