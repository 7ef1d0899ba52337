/*
 * Concrete cart screen built on CartFragment: it supplies the layout, connects the checkout and
 * cancel buttons to the base class, and labels the screen and its main button differently for
 * purchase and booking carts. Purchase carts also hide the date row, since the date picker and
 * start date only apply to booking carts.
 */
package com.cybevia.core.view.cart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.model.Cart;
import com.cybevia.core.view.custom.APImageView;
import com.dravotra.helper.StringHelper;

public class T1CartFragment extends CartFragment {

    @Override
    public int getLayoutResId() {
        return R.layout.t1_f_cart;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call runs first because it inflates the layout, restores the cart id and fills
        // the shared fields this method builds on.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        final Cart cart     = getCart();
        TextView cartLabel  = (TextView) view.findViewById(R.id.fc_title);
        Button checkoutBtn  = (Button) view.findViewById(R.id.lcf_submit);
        APImageView cancelBtn = (APImageView) view.findViewById(R.id.lcf_cancel);

        checkoutBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                checkout();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                cancel();
            }
        });

        String checkoutLabel;
        String cartLabelText;
        if (cart.isPurchaseCart())
        {
            cartLabelText = StringHelper.get(R.string.l_cart_type_order);
            checkoutLabel = StringHelper.get(R.string.b_checkout);
            // INVISIBLE rather than GONE keeps the date row's space, so the layout is the same for
            // both cart types.
            view.findViewById(R.id.lcf_date_container).setVisibility(View.INVISIBLE);
        }
        else
        {
            cartLabelText = StringHelper.get(R.string.l_cart_type_booking);
            checkoutLabel = StringHelper.get(R.string.b_book);
        }
        checkoutBtn.setText(checkoutLabel);
        cartLabel.setText(cartLabelText);

        return view;
    }
}
