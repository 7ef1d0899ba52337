/*
 * Shows a cart as a checkout screen: a form for contact details, comment and reference, the cart
 * total, one child row per cart item, and, for booking carts, a date-then-time picker. Only the
 * cart id is kept, and getCart reloads the stored cart on every call. This lets changes made by
 * the item rows, by cancel and by the API call be seen without passing objects around. Item rows
 * report changes through the local broadcast "CartItemDidUpdated", which leads to cartDidUpdate
 * refreshing the total or hiding the screen. Checkout copies the form into the cart, runs three
 * checks in order, then saves and submits, and onBegin and onFinish drive the progress dialog and
 * the refresh.
 */
package com.cybevia.core.view.cart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cybevia.appycore.R;
import com.cybevia.core.helper.API;
import com.cybevia.core.helper.Validation;
import com.cybevia.core.model.AbstractModel;
import com.cybevia.core.model.Appy;
import com.cybevia.core.model.Cart;
import com.cybevia.core.model.CartItem;
import com.cybevia.core.object.User;
import com.cybevia.core.view.SkinnableFragment;
import com.cybevia.core.view.share.ConciergeFragment;
import com.dravotra.helper.DeviceHelper;
import com.dravotra.helper.StringHelper;
import com.dravotra.widget.TPDatePickerDialog;
import com.dravotra.widget.TPProgressDialog;
import com.dravotra.widget.TPTimePickerDialog;

import java.util.Calendar;

import org.json.JSONObject;

public abstract class CartFragment extends ConciergeFragment implements SkinnableFragment,
                                                                        API.SubmitDataListener,
                                                                        TPTimePickerDialog.OnTimePickDoneListener,
                                                                        TPDatePickerDialog.OnDatePickerDoneListener
{
    /**
     * Looked up in onCreateView; the value container and label are also used later by
     * cartDidUpdate to show, update or hide the total.
     */
    private LinearLayout cartValueContainer;
    private TextView cartValueLabel;
    private EditText firstNameInput;
    private EditText lastNameInput;
    private EditText referenceInput;
    private EditText emailInput;
    private EditText phoneInput;
    private EditText dateInput;
    private EditText commentInput;

    /**
     * The only link to the cart; it is set by init on first creation and restored from the
     * "cartId" entry after recreation.
     */
    private long cartId;
    /**
     * Null until a date is picked; the date callback creates it and the time callback completes
     * it, and checkout sets a start date only when it is non-null.
     */
    private Calendar calendar = null;
    /**
     * Kept as fields so onDestroy can dismiss any picker still open.
     */
    private TPTimePickerDialog timePicker;
    private TPDatePickerDialog datePicker;
    /**
     * Created in onBegin and dismissed in onFinish.
     */
    private TPProgressDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        // The id must be restored before getCart on the next step, because getCart looks the cart
        // up by this id.
        if (savedInstanceState != null)
            cartId = savedInstanceState.getLong("cartId");

        final Cart cart = getCart();

        TextView currencyLabel      = (TextView) view.findViewById(R.id.lctp_currency);
        cartValueLabel              = (TextView) view.findViewById(R.id.lctp_value);
        cartValueContainer          = (LinearLayout) view.findViewById(R.id.lctp_container);
        firstNameInput              = (EditText) view.findViewById(R.id.lcf_first_name);
        lastNameInput               = (EditText) view.findViewById(R.id.lcf_last_name);
        referenceInput              = (EditText) view.findViewById(R.id.lcf_reference);
        emailInput                  = (EditText) view.findViewById(R.id.lcf_email);
        phoneInput                  = (EditText) view.findViewById(R.id.lcf_phone);
        dateInput                   = (EditText) view.findViewById(R.id.lcf_date);
        commentInput                = (EditText) view.findViewById(R.id.lcf_comment);

        // Pre-fills the contact fields from the signed-in user; with no current user they keep
        // whatever the layout holds.
        User user                   = User.current();
        if (user != null)
        {
            firstNameInput.setText(user.getFirstName());
            lastNameInput.setText(user.getLastName());
            phoneInput.setText(user.getPhone());
            emailInput.setText(user.getEmail());
        }

        currencyLabel.setText(Appy.current().getCurrency());

        // Only booking carts get the picker; purchase carts hide the date row in the subclass
        // instead.
        if (cart.isBookingCart())
        {
            // Captured because inside the anonymous listener "this" would refer to the listener,
            // not the fragment.
            final CartFragment fragment = this;
            dateInput.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    datePicker = new TPDatePickerDialog();
                    datePicker.setMinDateToToday();
                    datePicker.setOnDoneListener(fragment);
                    datePicker.show(getChildFragmentManager(), "Date Picker");
                }
            });
            // Without touch focus the tap goes straight to the click listener instead of focusing
            // the field and raising the keyboard.
            dateInput.setFocusableInTouchMode(false);
        }

        // INVISIBLE keeps the container's space in the layout, so the form does not shift when the
        // total is hidden.
        if (cart.shouldDisplayPrice())
            cartValueLabel.setText(cart.getFormattedCartValue());
        else
            cartValueContainer.setVisibility(View.INVISIBLE);

        // Item rows are added only on first creation; after recreation the child fragment manager
        // restores them itself, so adding them again would duplicate every row.
        if (savedInstanceState == null)
            generateCartItem(cart, view, inflater);

        // Listens for the action sent by CartItemFragment.cartItemDidUpdated; the receiver is
        // unregistered in onDestroy.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        lbm.registerReceiver(cartItemReceiver, new IntentFilter("CartItemDidUpdated"));

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("cartId", cartId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (datePicker != null)
            datePicker.dismiss();
        if (timePicker != null)
            timePicker.dismiss();

        final Cart cart = getCart();
        // Leaving the screen cancels a booking cart that is still active. Purchase carts are kept,
        // and so is a booking cart whose screen is only recreated for a configuration change.
        if (cart.isActive() && cart.isBookingCart() && !getActivity().isChangingConfigurations())
            cart.cancel();

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        lbm.unregisterReceiver(cartItemReceiver);
    }

    /**
     * Always builds a T1CartFragment; the cart must already have a stored id, since that id is all
     * the fragment keeps.
     */
    public static final CartFragment newInstance(Cart cart)
    {
        CartFragment cf = new T1CartFragment();
        cf.init(cart);
        return cf;
    }

    protected void init(Cart cart)
    {
        cartId = cart.getId();
    }

    /**
     * Adds one CartItemFragment per item, in the order getItems returns them, inside a single
     * transaction that is committed once.
     */
    private void generateCartItem(Cart cart, View view, LayoutInflater inflater)
    {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        for (CartItem item : cart.getItems())
        {
            ft.add(R.id.fc_item_container, CartItemFragment.newInstance(item));
        }
        ft.commit();
    }

    /**
     * Cancels the stored cart, then refreshes through cartDidUpdate, which hides the screen once
     * the cart is empty or no longer active.
     */
    protected void cancel()
    {
        getCart().cancel();
        cartDidUpdate();
    }

    protected void checkout()
    {
        // The form is copied into the cart first; only the email is trimmed, and the other fields
        // are stored exactly as typed.
        DeviceHelper.hideKeyboard(getActivity().getWindow());
        final Cart cart         = getCart();
        final String firstName  = firstNameInput.getText().toString();
        final String lastName   = lastNameInput.getText().toString();
        final String reference  = referenceInput.getText().toString();
        final String email      = emailInput.getText().toString().trim();
        final String phone      = phoneInput.getText().toString();
        final String comment    = commentInput.getText().toString();

        cart.setFirstName(firstName);
        cart.setLastName(lastName);
        cart.setReference(reference);
        cart.setEmail(email);
        cart.setPhone(phone);
        cart.setComment(comment);

        // Checks run in a fixed order and only the first failure is reported; for example, an
        // empty cart with a bad email shows only the empty-cart message.
        if (cart.isEmpty())
        {
            Toast.makeText(getActivity(), StringHelper.get(R.string.e_cart_is_empty), Toast.LENGTH_SHORT).show();
        }
        else if (!cart.isValid())
        {
            Toast.makeText(getActivity(), StringHelper.get(R.string.e_info_missing), Toast.LENGTH_SHORT).show();
        }
        else if (!Validation.isValidEmail(email, true))
        {
            Toast.makeText(getActivity(), StringHelper.get(R.string.e_invalid_email), Toast.LENGTH_SHORT).show();
        }
        else
        {
            // The start date is set only after a date was picked; otherwise any start date already
            // on the cart is left as it is.
            if (calendar != null)
                cart.setStartDate(calendar.getTime());
            // Saved before submitting, so the stored cart that later getCart calls reload holds
            // the form values.
            cart.save();
            // This fragment is the listener, so the API calls onBegin and later onFinish.
            API.submit(cart, this);
        }
    }

    protected Cart getCart()
    {
        // Each call returns a fresh lookup by cartId, so callers always see the latest stored
        // state.
        return (Cart) new Cart().findById(cartId);
    }

    /**
     * Refreshes the screen from the stored cart after item changes, cancel or a successful submit.
     */
    private void cartDidUpdate()
    {
        Cart cart = getCart();

        // Only purchase carts ask for the cart badge to update.
        if (cart.isPurchaseCart())
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("CartBadgeShouldUpdate"));

        // For example, deleting the last item makes the cart empty, so the whole screen is hidden
        // rather than showing a zero total.
        if (cart.isEmpty() || !cart.isActive())
        {
            hide();
        }
        else if (cart.shouldDisplayPrice())
        {
            // Made visible again here, because an earlier refresh or onCreateView may have hidden
            // it.
            cartValueContainer.setVisibility(View.VISIBLE);
            cartValueLabel.setText(cart.getFormattedCartValue());
        }
        else
        {
            cartValueContainer.setVisibility(View.INVISIBLE);
        }

    }

    // Listener
    public void onDone(TPDatePickerDialog fragment, int year, int month, int day) {
        // The first call creates a calendar at the current time, so until the time picker sets
        // them, the hour and minute are those of the moment of the first pick.
        if (calendar == null)
            calendar = Calendar.getInstance();

        calendar.set(year, month, day);

        // Picking a date always opens the time picker next, so the field text is only written once
        // both parts are chosen.
        timePicker = new TPTimePickerDialog();
        timePicker.setOnDoneListener(this);
        timePicker.show(getChildFragmentManager(), "Time Picker");
    }

    public void onDone(TPTimePickerDialog fragment, int hour, int minute) {
        // Only the hour and minute are overwritten; seconds and milliseconds keep the values from
        // when the calendar was created.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        dateInput.setText(DateFormat.format("dd MMM yyyy, kk:mm", calendar));
    }

    /**
     * Every "CartItemDidUpdated" broadcast leads to a full refresh through cartDidUpdate.
     */
    private BroadcastReceiver cartItemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            cartDidUpdate();
        }
    };


    // API Listener

    public void onBegin() {
        // Shown on the activity's fragment manager rather than the child manager used for the
        // pickers.
        loadingDialog = TPProgressDialog.show(getActivity().getSupportFragmentManager(), StringHelper.get(R.string.m_connecting), null);
    }

    public void onFinish(boolean success, AbstractModel.SubmitableModel model, JSONObject json) {
        if (loadingDialog != null)
            loadingDialog.dismiss();

        final Context context = getActivity();
        // On success the refresh may hide the screen if the submitted cart is no longer active; on
        // failure the cart stays as saved by checkout and only a toast is shown.
        if (success)
            cartDidUpdate();
        else
            Toast.makeText(context, StringHelper.get(R.string.e_checkout_fail), Toast.LENGTH_SHORT).show();
    }
}
