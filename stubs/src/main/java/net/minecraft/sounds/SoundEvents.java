// Stand-in for Minecraft 1.20.1's SoundEvents: only what Adaptive Traders calls.
package net.minecraft.sounds;

public class SoundEvents {
    public static final SoundEvent f_11687_ = new SoundEvent("entity.arrow.shoot");
    public static final SoundEvent f_11847_ = new SoundEvent("item.crossbow.shoot");
    public static final SoundEvent f_11912_ = new SoundEvent("entity.generic.eat");
    public static final SoundEvent f_12019_ = new SoundEvent("entity.villager.yes");
    public static final SoundEvent f_12317_ = new SoundEvent("entity.player.attack.sweep");
    public static final SoundEvent f_12321_ = new SoundEvent("entity.player.burp");
}
