/*
 * Shows one cart item as a row with its title, its price when positive, and a delete button for
 * product items. Like the cart screen, it keeps only the item id and reloads the stored item
 * through getCartItem each time. Any change is announced with the CART_ITEM_DID_UPDATED local
 * broadcast, which the parent CartFragment turns into a refresh of the total. Subclasses supply
 * the layout and may add their own editing.
 */
package com.cybevia.core.view.cart;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.model.CartItem;
import com.cybevia.core.view.SkinnableFragment;

public abstract class CartItemFragment extends Fragment implements SkinnableFragment {

    /**
     * Must match the literal action CartFragment registers its receiver for.
     */
    public final static String CART_ITEM_DID_UPDATED = "CartItemDidUpdated";
    private long cartItemId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        // Restored before getCartItem on the next step, which looks the item up by this id.
        if (savedInstanceState != null)
            cartItemId = savedInstanceState.getLong("cartItemId");

        final CartItem cartItem = getCartItem();

        Button deleteButton     = (Button) view.findViewById(R.id.fci_delete);
        TextView titleLabel     = (TextView) view.findViewById(R.id.fci_title);
        TextView priceLabel     = (TextView) view.findViewById(R.id.fci_price);

        titleLabel.setText(cartItem.getTitle());
        // A price of zero or less hides the label with GONE, so the row collapses instead of
        // showing an empty price.
        if(cartItem.getPrice() > 0D)
            priceLabel.setText(cartItem.getFormattedPrice());
        else
            priceLabel.setVisibility(View.GONE);

        // Only products can be deleted; other items keep the button in the layout but with zero
        // width.
        if(cartItem.isProduct())
            deleteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    delete();
                }
            });
        else
            deleteButton.getLayoutParams().width = 0;

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("cartItemId", cartItemId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Always builds a T1CartItemFragment and stores the item's id, which is saved under
     * "cartItemId" across recreation.
     */
    public static CartItemFragment newInstance(CartItem item)
    {
        CartItemFragment cif = new T1CartItemFragment();
        cif.cartItemId = item.getId();
        return cif;
    }

    protected CartItem getCartItem()
    {
        return (CartItem) new CartItem().findById(cartItemId);
    }

    protected void cartItemDidUpdated()
    {
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(CART_ITEM_DID_UPDATED));
    }

    private void delete()
    {
        CartItem cartItem = getCartItem();
        cartItem.delete();
        cartItemDidUpdated();
        getFragmentManager().beginTransaction().remove(this).commit();
    }

}
