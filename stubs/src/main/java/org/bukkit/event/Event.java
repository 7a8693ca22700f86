// Stand-in for Paper's API (not Paper): an event, which every listener can cancel.
package org.bukkit.event;

public abstract class Event {
    private volatile boolean cancelled;

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
