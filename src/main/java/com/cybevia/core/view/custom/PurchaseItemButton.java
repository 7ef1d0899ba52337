/*
 * An image button set up once per item by initWithItem. A purchasable item gets a click listener
 * that adds it to the Cart and an icon chosen by whether it is a product. Any other item hides the
 * button.
 */
package com.cybevia.core.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cybevia.appycore.R;
import com.cybevia.core.model.Cart;
import com.cybevia.core.model.Item;

public class PurchaseItemButton extends APImageView {
    public PurchaseItemButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initWithItem(final Item item) {
        if (item.isPurchasable()) {
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Cart.addItem(item);
                }
            });

            if (item.isProduct()){
                this.setImageDrawable(this.getResources().getDrawable(R.drawable.t1_add_item_icon));
            } else {
                this.setImageDrawable(this.getResources().getDrawable(R.drawable.t1_book_survice_icon));
            }
        } else {
            // GONE also frees the button's layout space.
            this.setVisibility(View.GONE);
        }
    }
}
