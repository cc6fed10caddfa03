/*
 * A single shared instance whose dragging flag is overwritten by each setBoolean call, for every
 * holder.
 */
package de.fenvonia.flinkster.events;

public class BottomSheetDraggingEvent {

    private static final BottomSheetDraggingEvent INSTANCE = new BottomSheetDraggingEvent();

    private boolean dragging;

    public static BottomSheetDraggingEvent instanceOf() {
        return INSTANCE;
    }

    public void setBoolean(boolean dragging) {
        this.dragging = dragging;
    }
}
