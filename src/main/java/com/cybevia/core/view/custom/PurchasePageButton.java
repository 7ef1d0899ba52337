/*
 * A text button set up by initWithPage for one of three cases, checked in order. A purchasable
 * page adds itself to the Cart on click and reads buy or book depending on whether it is a
 * product. A reward page, when User.isEnableLoyaltyProgram is true, broadcasts a local
 * ShowConcierge intent carrying the reward menu tag and the page id. Anything else hides the
 * button.
 */
package com.cybevia.core.view.custom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;

import com.cybevia.appycore.R;
import com.cybevia.core.AppManager;
import com.cybevia.core.model.Cart;
import com.cybevia.core.model.Page;
import com.cybevia.core.object.User;
import com.dravotra.helper.StringHelper;

public class PurchasePageButton extends APButton {

    public PurchasePageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initWithPage(final Page page) {
        if (page.isPurchasable()) {
            this.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Cart.addItem(page);
                }
            });

            if (page.isProduct()){
                this.setText(StringHelper.get(R.string.b_buy));
            } else {
                this.setText(StringHelper.get(R.string.b_book));
            }
        } else if (page.isReward() && User.isEnableLoyaltyProgram()) {
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent("ShowConcierge");

                    Bundle extras = new Bundle();
                    extras.putInt("ConciergeMenuTag", AppManager.CONCIERGE_REWARD);
                    extras.putLong("_id", page.getId());
                    i.putExtras(extras);

                    // LocalBroadcastManager delivers only inside this app's process, so a receiver
                    // registered for the ShowConcierge action must act on it; the app-wide context
                    // is used, not the view's.
                    LocalBroadcastManager.getInstance(AppManager.getContext()).sendBroadcast(i);
                }
            });
            this.setText(StringHelper.get(R.string.b_redeem));
        } else {
            this.setVisibility(View.GONE);
        }
    }
}
