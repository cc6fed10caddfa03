/*
 * Drives the station bottom sheet. It shows a station's name, address and optional note above a
 * list of its rental objects, all inside one NestedScrollView. A BottomSheetBehaviorGoogleMapsLike
 * callback turns each sheet state into toolbar show or hide requests on ToolbarChangeRequestedBus
 * and a dragging flag on BottomSheetDraggingEvent. In some states it also clears the adapter's
 * opened items. The canBottomsheetScroll flag is shared by that callback and scrollToItem so that
 * a requested item scroll survives the collapse it triggers. The station texts, note, list and
 * sheet state are written to a Bundle and read back under the same keys.
 */
package de.fenvonia.flinkster.bottomsheet;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.fenvonia.flinkster.R;
import de.fenvonia.flinkster.analytics.RouteLabel;
import de.fenvonia.flinkster.events.BottomSheetDraggingEvent;
import de.fenvonia.flinkster.events.rxbus.ToolbarChangeRequestedBus;
import de.fenvonia.flinkster.main.BaseMainActivity;
import de.fenvonia.flinkster.rentalModel.FlinksterRentalObject;
import de.fenvonia.flinkster.rentalModel.ILocation;

import java.util.List;

import timber.log.Timber;

public class FlinksterBottomSheet {

    private LinearLayout header;
    private NestedScrollView nestedScrollContent;

    private TextView stationAddress;
    private TextView stationFullName;

    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private RentalObjectAdapter vehicleAdapter;

    private View stationDetails;
    private TextView stationDetailsLabel;

    public BottomSheetBehaviorGoogleMapsLike sheetBehavior;
    private View bottomSheet;

    /**
     * Kept separately so it can be saved; an empty string means the details block is hidden.
     */
    private String locationNote = "";

    /**
     * While true, the next state change scrolls the content back to the top. scrollToItem clears
     * it so its own collapse does not undo the item scroll.
     */
    private boolean canBottomsheetScroll = true;

    public FlinksterBottomSheet(final BaseMainActivity activity, View bottomSheet) {
        this.bottomSheet = bottomSheet;

        header = bottomSheet.findViewById(R.id.header);
        nestedScrollContent = bottomSheet.findViewById(R.id.nested_scroll_content);

        stationAddress = bottomSheet.findViewById(R.id.station_address);
        stationFullName = bottomSheet.findViewById(R.id.station_full_name);

        recyclerView = bottomSheet.findViewById(R.id.vehicle_list);
        // The list does not scroll by itself; the enclosing NestedScrollView does all scrolling,
        // which is why scrollToItem scrolls nestedScrollContent.
        recyclerView.setNestedScrollingEnabled(false);

        linearLayoutManager = new LinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(linearLayoutManager);
        vehicleAdapter = new RentalObjectAdapter(RouteLabel.VEHICLE_BOTTOMSHEET);
        recyclerView.setAdapter(vehicleAdapter);

        RentalObjectItemAnimator rentalObjectItemAnimator = new RentalObjectItemAnimator();
        recyclerView.setItemAnimator(rentalObjectItemAnimator);


        stationDetails = bottomSheet.findViewById(R.id.station_details);
        stationDetailsLabel = bottomSheet.findViewById(R.id.station_details_label);

        // Must run after every view field is set, because the state callback uses
        // nestedScrollContent and vehicleAdapter.
        setUpBottomSheet();
        setUpCallbacks();
    }

    private void setUpBottomSheet() {
        sheetBehavior = BottomSheetBehaviorGoogleMapsLike.from(bottomSheet);
        sheetBehavior.addBottomSheetCallback(new BottomSheetBehaviorGoogleMapsLike.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int newState) {
                // Example from scrollToItem: the flag is false and the sheet goes SETTLING then
                // COLLAPSED. At SETTLING nothing resets. At COLLAPSED the check still sees false,
                // so the item scroll stays, and only then is the flag set true again.
                if (canBottomsheetScroll && nestedScrollContent.getScrollY() != 0) {
                    nestedScrollContent.scrollTo(0, 0);
                    canBottomsheetScroll = false;
                }
               // ANCHOR_POINT and HIDDEN show the toolbar; EXPANDED, DRAGGING and COLLAPSED hide
               // it. The dragging flag is true at ANCHOR_POINT and DRAGGING and false at SETTLING
               // and COLLAPSED.
               if (newState == BottomSheetBehaviorGoogleMapsLike.STATE_ANCHOR_POINT) {

                    showToolBar();
                    view.requestLayout();
                    BottomSheetDraggingEvent.instanceOf().setBoolean(true);
                    canBottomsheetScroll = true;
                } else if (newState == BottomSheetBehaviorGoogleMapsLike.STATE_HIDDEN) {

                    showToolBar();
                   view.requestLayout();
                    canBottomsheetScroll = true;
                    // HIDDEN and EXPANDED both clear the adapter's opened items; the other states
                    // keep them.
                    vehicleAdapter.resetOpenedState();
                } else if (newState == BottomSheetBehaviorGoogleMapsLike.STATE_SETTLING) {
                    BottomSheetDraggingEvent.instanceOf().setBoolean(false);
                } else if (newState == BottomSheetBehaviorGoogleMapsLike.STATE_EXPANDED) {

                    view.requestLayout();
                    hideToolbar();
                    canBottomsheetScroll = true;
                    vehicleAdapter.resetOpenedState();
                } else if (newState == BottomSheetBehaviorGoogleMapsLike.STATE_DRAGGING) {

                    hideToolbar();
                    BottomSheetDraggingEvent.instanceOf().setBoolean(true);
                } else if (newState == BottomSheetBehaviorGoogleMapsLike.STATE_COLLAPSED) {

                    hideToolbar();
                    view.requestLayout();
                    BottomSheetDraggingEvent.instanceOf().setBoolean(false);
                    canBottomsheetScroll = true;
                } else {
                    Timber.d("bottom sheet unknown state %d", newState);
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {
            }
        });
        // The sheet starts at the anchor point.
        sheetBehavior.setState(BottomSheetBehaviorGoogleMapsLike.STATE_ANCHOR_POINT);
    }

    private void setUpCallbacks() {
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Header taps toggle: EXPANDED goes to COLLAPSED, and every other state, including
                // HIDDEN and ANCHOR_POINT, goes to EXPANDED.
                if (sheetBehavior.getState() == BottomSheetBehaviorGoogleMapsLike.STATE_EXPANDED) {
                    sheetBehavior.setState(BottomSheetBehaviorGoogleMapsLike.STATE_COLLAPSED);
                } else {
                    sheetBehavior.setState(BottomSheetBehaviorGoogleMapsLike.STATE_EXPANDED);
                }
            }
        });

    }

    private void hideToolbar() {
        ToolbarChangeRequestedBus.Companion.getInstance().emitToolbarChangeRequest(false);
    }

    private void showToolBar() {
        ToolbarChangeRequestedBus.Companion.getInstance().emitToolbarChangeRequest(true);
    }

    public void setStationAddress(String stationAddressString) {
        stationAddress.setText(stationAddressString);
    }

    public boolean onBackPressed() {

        // Back steps through EXPANDED to HIDDEN, COLLAPSED to EXPANDED and HIDDEN to ANCHOR_POINT
        // and returns true as consumed. ANCHOR_POINT, DRAGGING and SETTLING return false, so the
        // caller handles back itself.
        switch (sheetBehavior.getState()) {
            case BottomSheetBehaviorGoogleMapsLike.STATE_EXPANDED:

                sheetBehavior.setState(BottomSheetBehaviorGoogleMapsLike.STATE_HIDDEN);
                return true;
            case BottomSheetBehaviorGoogleMapsLike.STATE_COLLAPSED:
                sheetBehavior.setState(BottomSheetBehaviorGoogleMapsLike.STATE_EXPANDED);
                return true;
            case BottomSheetBehaviorGoogleMapsLike.STATE_HIDDEN:
                sheetBehavior.setState(BottomSheetBehaviorGoogleMapsLike.STATE_ANCHOR_POINT);
                return true;
        }
        return false;
    }

    public void setData(final ILocation location, final List<FlinksterRentalObject>rentalObjects) {
        // Resets the scroll before showing a new station so its list starts at the first item.
        nestedScrollContent.scrollTo(0,0);
        stationFullName.setText(location.getName());
        vehicleAdapter.setLocation(location, rentalObjects);
    }

    public void updateData(List<FlinksterRentalObject> rentalObjects, List<FlinksterRentalObject> freeFloatingObjects) {
        vehicleAdapter.updateRentalObjects(rentalObjects, freeFloatingObjects);
    }

    public void setFooterLocationNote(String info) {
        locationNote = info;
        // An empty string hides the details block; any other text shows it and fills the label.
        if (locationNote.equals("")) {
            stationDetails.setVisibility(View.GONE);
        } else {
            stationDetails.setVisibility(View.VISIBLE);
            stationDetailsLabel.setText(locationNote);
        }
    }

    public void scrollToItem(final int position) {
        // Collapses first unless already collapsed. The flag is cleared only when a state change
        // will follow.
        if (sheetBehavior.getState() != BottomSheetBehaviorGoogleMapsLike.STATE_COLLAPSED) {
            canBottomsheetScroll = false;
            sheetBehavior.setState(BottomSheetBehaviorGoogleMapsLike.STATE_COLLAPSED);
        }

        // -1 means no item to show: the sheet still collapses but nothing scrolls.
        if (position == -1) {
            return;
        }
        // The holder is null for a position not currently laid out; then the scroll is skipped.
        RecyclerView.ViewHolder holder =  recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            final float y = holder.itemView.getY();
            nestedScrollContent.scrollTo(0,(int) y);
        }
    }



    public void destroy() {
        vehicleAdapter.destroy();
    }
    /**
     * These keys must match the ones restoreInstanceState and restoreToolbarPosition read.
     */
    public void onSaveInstanceState(@NonNull Bundle outState){
        outState.putParcelable("state.layoutManager", linearLayoutManager.onSaveInstanceState());
        outState.putCharSequence("state.stationName", stationFullName.getText());
        outState.putCharSequence("state.stationAddress", stationAddress.getText());
        outState.putInt("state.bottomsheetState", sheetBehavior.getState());
        outState.putString("state.locationNote", locationNote);

        vehicleAdapter.saveState(outState);
    }

    /**
     * The saved sheet state is not passed back to sheetBehavior; only the toolbar is aligned with
     * it.
     */
    public void restoreInstanceState(@NonNull Bundle state){
        //restore list data
        vehicleAdapter.restoreState(state);

        //layout
        Parcelable layoutmanagerState = state.getParcelable("state.layoutManager");
        linearLayoutManager.onRestoreInstanceState(layoutmanagerState);

        stationFullName.setText(state.getCharSequence("state.stationName"));
        stationAddress.setText(state.getCharSequence("state.stationAddress"));
        setFooterLocationNote(state.getString("state.locationNote"));

        restoreToolbarPosition(state);
    }

    /**
     * Mirrors the state callback: ANCHOR_POINT or HIDDEN shows the toolbar, any other saved state
     * hides it.
     */
    private void restoreToolbarPosition(@NonNull final Bundle state) {
        int position = state.getInt("state.bottomsheetState");
        if (position == BottomSheetBehaviorGoogleMapsLike.STATE_ANCHOR_POINT || position == BottomSheetBehaviorGoogleMapsLike.STATE_HIDDEN) {
            showToolBar();
        }
        else {
            hideToolbar();
        }
    }
}
