// Stand-in for Forge's Event: only what Adaptive Traders and the stand-in call.
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;

    public boolean isCanceled() {
        return canceled;
    }

}
