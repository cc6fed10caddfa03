/*
 * Carries the requested timeframe, the vehicle, its station and an availability flag, all fixed at
 * construction. Being Serializable, it serializes only when the stored objects are serializable
 * too.
 */
package de.fenvonia.flinkster.events;

import java.io.Serializable;

import de.fenvonia.flinkster.rentalModel.FlinksterRentalObject;
import de.fenvonia.flinkster.rentalModel.ILocation;
import de.fenvonia.flinkster.utils.Timeframe;

/**
 * A booking asked for from the vehicle list while no one is logged in; it waits for the login.
 */
public class BottomSheetBookEvent implements Serializable {

    private final Timeframe bookRequest;
    private final FlinksterRentalObject flinksterRentalObject;
    /**
     * Typed as ILocation, so any location type, not only a rental point, can be stored here.
     */
    private final ILocation flinksterRentalPoint;
    /**
     * The availability as given at construction; nothing here updates it later.
     */
    private final boolean available;

    public BottomSheetBookEvent(Timeframe bookRequest, FlinksterRentalObject flinksterRentalObject,
                                ILocation flinksterRentalPoint, boolean available) {
        this.bookRequest = bookRequest;
        this.flinksterRentalObject = flinksterRentalObject;
        this.flinksterRentalPoint = flinksterRentalPoint;
        this.available = available;
    }

    public Timeframe getBookRequest() {
        return bookRequest;
    }

    public FlinksterRentalObject getFlinksterRentalObject() {
        return flinksterRentalObject;
    }

    public ILocation getFlinksterRentalPoint() {
        return flinksterRentalPoint;
    }

    public boolean isAvailable() {
        return available;
    }
}
