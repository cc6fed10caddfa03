/*
 * Lists the rental objects of one location, with at most one row opened to show its details and
 * its route and book buttons. setLocation replaces everything and closes the open row, while
 * updateRentalObjects lets DiffUtil compute the changes between two lists and notify only those.
 * toggle opens and closes rows: it redraws the old and new rows and reports the open position on
 * RentalItemClickedBus. The location, the list and the open position can be written to a Bundle
 * and read back.
 */
package de.fenvonia.flinkster.bottomsheet;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.R;
import de.fenvonia.flinkster.analytics.RouteLabel;
import de.fenvonia.flinkster.api.hal3.model.SearchSettings;
import de.fenvonia.flinkster.api.persistent.Account;
import de.fenvonia.flinkster.auth.AccountManager;
import de.fenvonia.flinkster.booking.ConfirmBookingActivity;
import de.fenvonia.flinkster.events.BottomSheetBookEvent;
import de.fenvonia.flinkster.events.rxbus.RentalItemClickedBus;
import de.fenvonia.flinkster.rentalModel.FlinksterRentalObject;
import de.fenvonia.flinkster.rentalModel.ILocation;
import de.fenvonia.flinkster.utils.Timeframe;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

public class RentalObjectAdapter extends RecyclerView.Adapter<RentalObjectAdapter.ViewHolder> {

    /**
     * Both are filled by the inject call in the constructor.
     */
    @Inject AccountManager accountManager;
    @Inject SearchSettings searchSettings;

    /**
     * Set as the route button's tag on each bind.
     */
    private final RouteLabel routeLabel;
    private ILocation location;
    private ArrayList<FlinksterRentalObject> rentalObjects = new ArrayList<>();
    /**
     * The adapter position of the single open row, or NO_POSITION when none is open.
     */
    private int openedPosition = RecyclerView.NO_POSITION;

    public RentalObjectAdapter(RouteLabel routeLabel) {
        BaseApp.getAppComponent().inject(this);
        this.routeLabel = routeLabel;
    }

    public void setLocation(ILocation location, List<FlinksterRentalObject> rentalObjects) {
        this.location = location;
        // The list is copied, so the caller can change its own list afterwards.
        this.rentalObjects = new ArrayList<>(rentalObjects);
        // Positions from the old list mean nothing for the new one, so the open row is closed.
        openedPosition = RecyclerView.NO_POSITION;
        notifyDataSetChanged();
    }

    public void updateRentalObjects(final List<FlinksterRentalObject> previous,
                                    final List<FlinksterRentalObject> current) {
        // The new list must be in place before dispatchUpdatesTo, because the binds its
        // notifications cause read rentalObjects. previous must match the rows currently shown for
        // the computed moves to fit.
        rentalObjects = new ArrayList<>(current);
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return previous.size();
            }

            @Override
            public int getNewListSize() {
                return current.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
                // The same uid means the same row, even if it moved.
                return previous.get(oldPosition).getUid().equals(current.get(newPosition).getUid());
            }

            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
                // For a row with the same uid, equals decides whether it needs to be redrawn.
                return previous.get(oldPosition).equals(current.get(newPosition));
            }
        }).dispatchUpdatesTo(this);
    }

    public void resetOpenedState() {
        if (openedPosition != RecyclerView.NO_POSITION) {
            // The old position is kept so that row can be redrawn closed.
            int closed = openedPosition;
            openedPosition = RecyclerView.NO_POSITION;
            notifyItemChanged(closed);
        }
    }

    public void saveState(Bundle outState) {
        outState.putSerializable("state.adapter.location", location);
        // A copy goes into the Bundle, so later changes to the adapter's list do not alter the
        // saved one.
        outState.putSerializable("state.adapter.rentalObjects", new ArrayList<>(rentalObjects));
        outState.putInt("state.adapter.openedPosition", openedPosition);
    }

    @SuppressWarnings("unchecked")
    public void restoreState(Bundle state) {
        location = (ILocation) state.getSerializable("state.adapter.location");
        rentalObjects = (ArrayList<FlinksterRentalObject>) state.getSerializable("state.adapter.rentalObjects");
        // A missing key falls back to NO_POSITION, with every row closed.
        openedPosition = state.getInt("state.adapter.openedPosition", RecyclerView.NO_POSITION);
        notifyDataSetChanged();
    }

    public void destroy() {
        location = null;
        // Cleared in place without a notify call; this touches only the adapter's own list, since
        // setLocation and updateRentalObjects both store copies.
        rentalObjects.clear();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_rental_object, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final FlinksterRentalObject rentalObject = rentalObjects.get(position);
        holder.name.setText(rentalObject.getName());
        holder.licensePlate.setText(rentalObject.getLicensePlate());
        holder.availability.setText(rentalObject.isAvailable()
                ? R.string.rental_object_available : R.string.rental_object_unavailable);
        // Only the open row shows its details part.
        holder.details.setVisibility(position == openedPosition ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, because the position given to the bind goes
                // stale after DiffUtil moves rows.
                toggle(holder.getAdapterPosition());
            }
        });
        holder.routeButton.setTag(routeLabel);
        holder.routeButton.setOnClickListener(new LocationRouteListener(rentalObject.getLatLng()));
        holder.bookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // rentalObject is the object bound at this bind; the next bind sets a new
                // listener.
                book(view.getContext(), rentalObject);
            }
        });
    }

    @Override
    public int getItemCount() {
        return rentalObjects.size();
    }

    private void toggle(int position) {
        int previous = openedPosition;
        // Tapping the open row closes it, and tapping another row moves the opening there. For
        // example, with row 2 open, tapping 5 redraws rows 2 and 5 and leaves 5 open.
        openedPosition = position == previous ? RecyclerView.NO_POSITION : position;
        if (previous != RecyclerView.NO_POSITION) {
            notifyItemChanged(previous);
        }
        if (openedPosition != RecyclerView.NO_POSITION) {
            notifyItemChanged(openedPosition);
        }
        // Emits NO_POSITION when the tap closed the row.
        RentalItemClickedBus.Companion.getInstance().emitItemClicked(openedPosition);
    }

    /** Without a full login the booking waits in a BottomSheetBookEvent until the user logged in. */
    private void book(Context context, FlinksterRentalObject rentalObject) {
        // The time frame is read from the search settings at tap time.
        Timeframe timeframe = searchSettings.getTimeframe();
        Account account = accountManager.getCurrent();
        // A null or try-out account gets a BottomSheetBookEvent carrying the same four values that
        // ConfirmBookingActivity.start takes.
        if (account == null || account.isTryOutAccount()) {
            EventBus.getDefault().post(new BottomSheetBookEvent(timeframe, rentalObject, location,
                    rentalObject.isAvailable()));
        } else {
            ConfirmBookingActivity.start(context, timeframe, rentalObject, location,
                    rentalObject.isAvailable());
        }
    }

    /**
     * The child views are looked up once per holder and reused on every bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView name;
        final TextView licensePlate;
        final TextView availability;
        final View details;
        final View routeButton;
        final View bookButton;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.rental_object_name);
            licensePlate = itemView.findViewById(R.id.rental_object_license_plate);
            availability = itemView.findViewById(R.id.rental_object_availability);
            details = itemView.findViewById(R.id.rental_object_details);
            routeButton = itemView.findViewById(R.id.rental_object_route);
            bookButton = itemView.findViewById(R.id.rental_object_book);
        }
    }
}
