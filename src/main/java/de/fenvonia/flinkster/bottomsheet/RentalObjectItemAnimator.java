package de.fenvonia.flinkster.bottomsheet;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Animates added and removed vehicles; a row that opens or closes changes in place without a
 * cross-fade.
 */
public class RentalObjectItemAnimator extends DefaultItemAnimator {

    public RentalObjectItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
