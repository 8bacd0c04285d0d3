// Stand-in for Minecraft 1.20.1's JumpControl: a jump does nothing on the flat stand-in ground.
package net.minecraft.world.entity.ai.control;

public class JumpControl {
    private boolean jump;

    public void m_24901_() {
        jump = true;
    }

    public boolean jumping() {
        boolean jumped = jump;
        jump = false;
        return jumped;
    }
}
