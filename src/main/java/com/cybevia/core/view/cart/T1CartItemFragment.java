/*
 * Cart item row with an editable quantity and a currency label. Each edit of the quantity field is
 * written to the stored item and broadcast, so the parent cart screen recalculates its total. Text
 * that fails validation is replaced by the stored quantity.
 */
package com.cybevia.core.view.cart;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.helper.Validation;
import com.cybevia.core.model.Appy;
import com.cybevia.core.model.CartItem;
import com.cybevia.core.model.Theme;

public class T1CartItemFragment extends CartItemFragment implements TextWatcher {

    private EditText quantityInput;

    @Override
    public int getLayoutResId() {
        return R.layout.t1_f_cart_item;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        final CartItem cartItem = getCartItem();

        TextView currencyLabel = (TextView) view.findViewById(R.id.fci_currency);

        quantityInput = (EditText) view.findViewById(R.id.fci_quantity);

        // Filled before the watcher is added, so setting the initial text does not trigger a save
        // and broadcast.
        quantityInput.setText(String.valueOf(cartItem.getQuantity()));
        quantityInput.addTextChangedListener(this);
        quantityInput.setTextColor(Theme.current().getContentColor());

        // Mirrors the base class: with no positive price, the currency and the multiply sign are
        // hidden along with the price.
        if(cartItem.getPrice() > 0D)
            currencyLabel.setText(Appy.current().getCurrency());
        else
        {
            currencyLabel.setVisibility(View.GONE);
            view.findViewById(R.id.fci_multiply).setVisibility(View.GONE);
        }

        return view;
    }

    // TEXT WATCHER
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    /**
     * Runs after every change to the field. For example, typing "3" stores quantity 3 and
     * broadcasts, and CartFragment then recomputes the total. Reverting with setText calls this
     * method again, now with the stored quantity as the text.
     */
    public void afterTextChanged(Editable editable) {
        String quantity = quantityInput.getText().toString();
        CartItem cartItem = getCartItem();
        if (Validation.isValid(quantity))
        {
            cartItem.setQuantity(Integer.parseInt(quantity));
            cartItemDidUpdated();
        }
        else
        {
            quantityInput.setText(String.valueOf(cartItem.getQuantity()));
        }


    }
}
