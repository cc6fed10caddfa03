/*
 * Lists the current account's HAL3 bookings in a RecyclerView. For try-out accounts it shows the
 * login view instead of loading. Every load goes through loadBookings, which fetches and parses on
 * the io scheduler and hands the finished list to the adapter on the main thread. The account
 * listener and the EventBus registration are both made in onViewCreated and both undone in
 * onDestroyView, so they last exactly as long as the view.
 */
package de.fenvonia.flinkster.bookinglist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.R;
import de.fenvonia.flinkster.api.hal3.HAL3Api;
import de.fenvonia.flinkster.api.hal3.HAL3Exception;
import de.fenvonia.flinkster.api.persistent.Account;
import de.fenvonia.flinkster.auth.AccountChangeListener;
import de.fenvonia.flinkster.auth.AccountManager;
import de.fenvonia.flinkster.bookingModel.IBooking;
import de.fenvonia.flinkster.bookingModel.StationaryBooking;
import de.fenvonia.flinkster.constants.RequestCode;
import de.fenvonia.flinkster.main.LoginRequiredFragment;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The bookings of the current account from HAL3, one row each. They are loaded again when the
 * list shows, when the account changes and when a row changed a booking.
 */
public class BookingListFragment extends LoginRequiredFragment implements AccountChangeListener {

    @Inject
    AccountManager accountManager;

    @Inject
    HAL3Api hal3Api;

    private View rootView;
    private BookingAdapter adapter;
    /**
     * The id returned by addAccountChangeListener; it is needed to remove this listener later.
     */
    private int accountChangeListenerId;

    public BookingListFragment() {
        // Injection runs in the constructor, so the fields are set before any lifecycle call.
        BaseApp.getAppComponent().inject(this);
    }

    public static Fragment newInstance() {
        return new BookingListFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_booking_list, container, false);
        RecyclerView list = rootView.findViewById(R.id.booking_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A new adapter is made for each created view, together with the new RecyclerView.
        adapter = new BookingAdapter(getFragmentManager());
        list.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // loadBookings needs the adapter made in onCreateView, so these registrations must not
        // move before it.
        accountChangeListenerId = accountManager.addAccountChangeListener(this);
        EventBus.getDefault().register(this);
        loadBookings(accountManager.getCurrent());
    }

    @Override
    public void onDestroyView() {
        // Undoes both registrations from onViewCreated, so a destroyed view gets no more events.
        EventBus.getDefault().unregister(this);
        accountManager.removeAccountChangeListener(accountChangeListenerId);
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads only when the fragment becomes visible; hiding it does nothing.
        if (!hidden) {
            loadBookings(accountManager.getCurrent());
        }
    }

    @Override
    public void onAccountChange(Account account) {
        loadBookings(account);
    }

    /**
     * MAIN delivers the event on the main thread. The booking in the event is not read; the whole
     * list is fetched again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookingChanged(IBooking booking) {
        loadBookings(accountManager.getCurrent());
    }

    private void loadBookings(final Account account) {
        // Try-out accounts get an empty list and the login view, with no network call. The account
        // must not be null.
        if (account.isTryOutAccount()) {
            adapter.setBookings(new ArrayList<>());
            showLoginView();
            return;
        }
        hideLoginView();
        Observable.fromCallable(() -> {
                    // The answer must hold a "bookings" array. Each element becomes a
                    // StationaryBooking, so one malformed element fails the whole load.
                    JSONArray json = hal3Api.get("bookings", account).getJSONArray("bookings");
                    List<IBooking> bookings = new ArrayList<>();
                    for (int i = 0; i < json.length(); i++) {
                        bookings.add(new StationaryBooking(json.getJSONObject(i)));
                    }
                    return bookings;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(adapter::setBookings, throwable -> {
                    if (isAdded()) {
                        handleError(((HAL3Exception) throwable).getError());
                    }
                });
    }

    @Override
    public int getLoginRequestCode() {
        // The enum entry's ordinal serves as the request code.
        return RequestCode.LOGIN_REQUEST_BOOKING.ordinal();
    }

    @Override
    public ViewGroup getViewContainer() {
        return (ViewGroup) rootView;
    }

    @Override
    public int getFragmentTitle() {
        return R.string.nav_title_bookings;
    }

    /**
     * Static, so it holds no reference to the fragment; it keeps only the fragment manager for the
     * row builders.
     */
    private static class BookingAdapter extends RecyclerView.Adapter<BookingAdapter.ViewHolder> {

        private final FragmentManager fragmentManager;
        private List<IBooking> bookings = new ArrayList<>();

        static class ViewHolder extends RecyclerView.ViewHolder {
            /**
             * One builder per holder, reused on every bind with the booking at the new position.
             */
            final StationaryBookingViewBuilder builder = new StationaryBookingViewBuilder();

            ViewHolder(View v) {
                super(v);
            }
        }

        BookingAdapter(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        void setBookings(List<IBooking> bookings) {
            // The list is taken as given, not copied, and every row is redrawn.
            this.bookings = bookings;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_booking, parent, false));
            // Gives the builder access to the adapter that owns its row.
            holder.builder.adapter = this;
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The booking must be set before createBookingView, which draws it.
            holder.builder.setBooking(bookings.get(position));
            holder.builder.createBookingView(holder.itemView, fragmentManager);
        }

        @Override
        public int getItemCount() {
            return bookings.size();
        }
    }
}
