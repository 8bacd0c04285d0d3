// Stand-in for Minecraft 1.20.1's GoalSelector: starts a goal whose canUse holds and whose flags are free, ticks it while canContinueToUse holds, else stops it.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoalSelector {
    private final List<WrappedGoal> goals = new ArrayList<>();

    public void m_25352_(int priority, Goal goal) {
        goals.add(new WrappedGoal(priority, goal));
        goals.sort((a, b) -> Integer.compare(a.priority, b.priority));
    }

    public void tick() {
        for (WrappedGoal wrapped : goals) {
            if (wrapped.running && !wrapped.goal.m_8045_()) {
                wrapped.stop();
            }
        }
        for (WrappedGoal wrapped : goals) {
            if (wrapped.running || !flagsFree(wrapped) || !wrapped.goal.m_8036_()) {
                continue;
            }
            for (WrappedGoal other : goals) {
                if (other.running && !Collections.disjoint(other.goal.m_7684_(), wrapped.goal.m_7684_())) {
                    other.stop();
                }
            }
            wrapped.running = true;
            wrapped.goal.m_8056_();
        }
        for (WrappedGoal wrapped : goals) {
            if (wrapped.running) {
                wrapped.goal.m_8037_();
            }
        }
    }

    /**
     * Goals' interruptable setting and disabled flags are not consulted: any running goal with a
     * lower or equal priority number sharing a flag blocks, and a higher number always yields.
     */
    private boolean flagsFree(WrappedGoal candidate) {
        for (WrappedGoal other : goals) {
            if (other.running && other.priority <= candidate.priority
                    && !Collections.disjoint(other.goal.m_7684_(), candidate.goal.m_7684_())) {
                return false;
            }
        }
        return true;
    }

    private static class WrappedGoal {
        private final int priority;
        private final Goal goal;
        private boolean running;

        private WrappedGoal(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }

        private void stop() {
            running = false;
            goal.m_8041_();
        }
    }
}
