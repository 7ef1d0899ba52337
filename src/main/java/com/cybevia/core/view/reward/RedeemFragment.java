/*
 * Shows a redemption form for one page's reward, where the user picks an amount and sees the
 * points it needs and the balance that would remain. Only the page id is kept across recreation;
 * the page, the current user and a Redemption built from both are loaded in onCreateView. Redeem
 * checks the remaining balance, asks for confirmation, then submits through API.submit with this
 * fragment as listener, so onBegin and onFinish drive a progress dialog and the outcome. A local
 * UserDidUpdate broadcast, received from onCreateView until onDestroy, rebuilds the redemption for
 * the new balance, and a successful redemption sends that same broadcast.
 */
package com.cybevia.core.view.reward;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cybevia.appycore.R;
import com.cybevia.core.helper.API;
import com.cybevia.core.helper.Validation;
import com.cybevia.core.model.AbstractModel;
import com.cybevia.core.model.Page;
import com.cybevia.core.object.Redemption;
import com.cybevia.core.object.User;
import com.cybevia.core.view.SkinnableFragment;
import com.cybevia.core.view.custom.APImageView;
import com.cybevia.core.view.custom.APTextView;
import com.cybevia.core.view.share.ConciergeFragment;
import com.dravotra.helper.StringHelper;
import com.dravotra.widget.TPChoiceDialog;
import com.dravotra.widget.TPDialog;
import com.dravotra.widget.TPProgressDialog;

import java.text.DecimalFormat;

import org.json.JSONObject;

public abstract class RedeemFragment extends ConciergeFragment implements SkinnableFragment, API.SubmitDataListener {
    private Page page;
    private User user;
    private Redemption redemption;
    /**
     * The only state saved across recreation. It is set by init or restored from the bundle, and
     * getPage uses it to reload the page.
     */
    private long pageId;

    private APTextView currentPointsTextView;
    private APTextView amountTextView;
    private APTextView pointsRequiredTextView;
    private APTextView futurePointsTextView;
    private TPProgressDialog loadingDialog;

    /**
     * Groups thousands using the default locale's separator, e.g. 12345 as "12,345" and -1234 as
     * "-1,234".
     */
    private DecimalFormat formatter = new DecimalFormat("#,###");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);

        // Must come before getPage below, which looks the page up by this id.
        if (savedInstanceState != null) {
            pageId = savedInstanceState.getLong("pageId");
        }

        user = User.current();
        page = getPage();
        redemption = new Redemption(user, page);

        APImageView badgeImage = (APImageView) view.findViewById(R.id.fr_badge);
        ProgressBar downloadIndicator = (ProgressBar) view.findViewById(R.id.fi_progress);
        APTextView titleTextView = (APTextView)view.findViewById(R.id.fr_title);
        currentPointsTextView = (APTextView)view.findViewById(R.id.fr_current_points);

        amountTextView = (APTextView)view.findViewById(R.id.fr_amount);
        pointsRequiredTextView = (APTextView)view.findViewById(R.id.fr_point_required);
        futurePointsTextView = (APTextView)view.findViewById(R.id.fr_remaining_points);

        badgeImage.loadImageWithProgressBar(user.getBadgeURL(), downloadIndicator);
        titleTextView.setText(StringHelper.get(R.string.l_redeem_title, page.getTitle()));
        currentPointsTextView.setText(user.getAvailablePointsString());

        // First fill of the amount, required-points and remaining-points fields from the new
        // redemption.
        updateTextViews();

        // The payment row appears only for a positive payment amount; zero or less hides its whole
        // container.
        if (page.getPaymentAmount() > 0d) {
            APTextView paymentRequiredTextView = (APTextView)view.findViewById(R.id.fr_paymnt_required);
            paymentRequiredTextView.setText(page.getFormattedPaymentAmount());
        }
        else {
            view.findViewById(R.id.fr_payment_container).setVisibility(View.GONE);
        }

        if (Validation.isValid(page.getTermsAndConditions())) {
            TextView tncTextView = (TextView) view.findViewById(R.id.fr_terms_and_condition_content);
            tncTextView.setText(page.getTermsAndConditions());
        }
        else {
            view.findViewById(R.id.fr_terms_and_condition_title).setVisibility(View.GONE);
            view.findViewById(R.id.fr_terms_and_condition_content).setVisibility(View.GONE);
        }

        view.findViewById(R.id.fr_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });

        view.findViewById(R.id.fr_redeem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redeem();
            }
        });

        view.findViewById(R.id.fr_decrease).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The amount changes only when Redemption allows it, and then the figures are
                // refreshed; a press at either limit does nothing.
                if (redemption.isDecreasable()) {
                    redemption.decrease();
                    updateTextViews();
                }
            }
        });

        view.findViewById(R.id.fr_increase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (redemption.isIncreasable()) {
                    redemption.increase();
                    updateTextViews();
                }
            }
        });

        // Paired with the unregister in onDestroy; until then every UserDidUpdate broadcast
        // reaches onReceivedUserUpdated.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        lbm.registerReceiver(userUpdateReceiver, new IntentFilter("UserDidUpdate"));

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving pageId lets onCreateView rebuild the page after the fragment is recreated.
        outState.putLong("pageId", pageId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        lbm.unregisterReceiver(userUpdateReceiver);
    }

    @Override
    public void onBegin() {
        // Kept so onFinish can dismiss it when the submission ends.
        loadingDialog = TPProgressDialog.show(getChildFragmentManager(), StringHelper.get(R.string.m_connecting), null);
    }

    @Override
    public void onFinish(boolean result, AbstractModel.SubmitableModel model, JSONObject json) {
        // loadingDialog is still null if onBegin never ran.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        // Success needs both a true result and a response body; anything else shows the failure
        // toast.
        if (result && json != null) {
            Log.i("APH", "JSON : " + json.toString());

            JSONObject object = json.optJSONObject("data");
            // optInt gives 0 when "new_balance" is absent, so the balance is then set to 0.
            user.setAvailablePoints(object.optInt("new_balance"));

            TPChoiceDialog d = new TPChoiceDialog();
            d.setTitle(R.string.a_success);
            d.setMessage(StringHelper.get(R.string.m_redemption_success));
            d.setButtons(R.string.b_close);
            d.setListener(new TPChoiceDialog.TPChoiceDialogListener() {
                @Override
                public void onDialogButtonPressed(TPDialog dialog, String buttonTitle, int buttonIndex) {
                    // Closing the success dialog hides the form and broadcasts UserDidUpdate so
                    // listeners pick up the new balance.
                    hide();
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("UserDidUpdate"));
                }
            });

            d.show(getChildFragmentManager(), null);
        }
        else {
            Toast.makeText(getActivity(), StringHelper.get(R.string.e_redemption_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Always builds a T1RedeemFragment and stores only the page id; everything else is loaded when
     * the view is created.
     */
    public static RedeemFragment newInstance(Page page) {
        RedeemFragment rf = new T1RedeemFragment();
        rf.init(page);

        return rf;
    }

    protected void init(Page page) {
        this.pageId = page.getId();
    }

    protected Page getPage() {
        // Each call does a fresh lookup by pageId and returns a new Page object.
        return (Page) new Page().findById(pageId);
    }

    protected void redeem() {
        // A negative final-points figure is treated as insufficient points, and nothing is
        // submitted.
        if ( redemption.getFinalPoints() < 0 ) {
            Toast.makeText(getActivity(), StringHelper.get(R.string.e_redemption_failed_insufficient_points), Toast.LENGTH_SHORT).show();
        }
        else {
            TPChoiceDialog d = new TPChoiceDialog();
            d.setTitle(R.string.a_confirmation_required);

            if (Validation.isValid(page.getTermsAndConditions())) {
                d.setMessage(StringHelper.get(R.string.m_redemption_confirmation_with_agreement, page.getTitle()));
            }
            else {
                d.setMessage(StringHelper.get(R.string.m_redemption_confirmation, page.getTitle()));
            }

            d.setButtons(R.string.b_yes, R.string.b_cancel);

            // Captured because inside the anonymous listener below, this refers to the listener
            // and not to the fragment.
            final RedeemFragment fragment = this;

            d.setListener(new TPChoiceDialog.TPChoiceDialogListener() {
                @Override
                public void onDialogButtonPressed(TPDialog dialog, String buttonTitle, int buttonIndex) {
                    // Index 0 is Yes, given the button order set above; Cancel closes the dialog
                    // without submitting.
                    if (buttonIndex == 0) {
                        API.submit(redemption, fragment);
                    }
                }
            });

            d.show(getChildFragmentManager(), null);
        }
    }

    private BroadcastReceiver userUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onReceivedUserUpdated();
        }
    };

    /**
     * On a user update, the redemption is rebuilt for the current user and the figures shown again.
     * The previous amount is counted down to the highest one the new balance covers. Example:
     * amount 5 when only 3 is affordable gives 3. With no user, the screen closes.
     */
    protected void onReceivedUserUpdated() {
        user = User.current();

        if (user != null) {
            int currentAmount = redemption.getAmount();
            Redemption newRedemption = new Redemption(user, page);

            // The minimum amount itself is never tested. If no larger amount is affordable, or the
            // old amount is at or below the minimum, newRedemption keeps the amount it was built
            // with.
            for (int i = currentAmount; i > newRedemption.getMinAmount(); i--) {
                if (newRedemption.hasSufficientPointsForAmount(i)) {
                    newRedemption.setAmount(i);
                    break;
                }
            }

            redemption = newRedemption;
            currentPointsTextView.setText(user.getAvailablePointsString());
            updateTextViews();
        }
        else {
            hide();
        }
    }

    protected void updateTextViews() {
        amountTextView.setText(String.valueOf(redemption.getAmount()));
        pointsRequiredTextView.setText(formatter.format(redemption.getRequiredPoints()));
        futurePointsTextView.setText(formatter.format(redemption.getFinalPoints()));

        // Remaining points are shown dimmed at half opacity once the amount can no longer be
        // increased.
        futurePointsTextView.setAlpha(redemption.isIncreasable() ? 1.0f : 0.5f);
    }
}
