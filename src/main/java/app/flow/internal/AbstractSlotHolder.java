/*
 * Holds an array of slots plus two counters for subclasses.
 */
package app.flow.internal;

public abstract class AbstractSlotHolder<S extends SlotBase<?>> {
    public S[] slots;
    public int count;
    public int nextIndex;
}
