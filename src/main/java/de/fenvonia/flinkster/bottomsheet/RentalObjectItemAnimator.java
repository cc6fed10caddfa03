package de.fenvonia.flinkster.bottomsheet;

import androidx.recyclerview.widget.DefaultItemAnimator;

/** A row that opens or closes changes without a cross-fade. */
public class RentalObjectItemAnimator extends DefaultItemAnimator {

    public RentalObjectItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
