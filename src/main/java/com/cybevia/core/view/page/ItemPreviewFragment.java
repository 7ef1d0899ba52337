/*
 * Base preview card for one item. It reloads the item from its id and shows image, title,
 * description and a purchase button, plus a price only for purchasable items with a positive
 * price. newInstance always builds the T1 subclass, which supplies the layout, and the item id is
 * saved and restored so recreation finds the same item.
 */
package com.cybevia.core.view.page;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.model.Appy;
import com.cybevia.core.model.Item;
import com.cybevia.core.view.SkinnableFragment;
import com.cybevia.core.view.custom.APImageView;
import com.cybevia.core.view.custom.PurchaseItemButton;

public abstract class ItemPreviewFragment extends Fragment implements SkinnableFragment {

    /**
     * Set by newInstance, and restored in onCreateView before getItem reads it.
     */
    protected long itemId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        if (savedInstanceState != null) {
            itemId = savedInstanceState.getLong("itemId");
        }
        Item item = getItem();
        APImageView image = (APImageView) view.findViewById(R.id.fpip_image);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.fpip_progress);
        TextView titleTextView = (TextView) view.findViewById(R.id.fpip_title);
        TextView descriptionTextView = (TextView) view.findViewById(R.id.fpip_description);
        TextView priceLabel = (TextView) view.findViewById(R.id.fpip_price);
        PurchaseItemButton cartActionButton = (PurchaseItemButton) view.findViewById(R.id.fpip_cart_action);

        // Unlike ContentPreviewFragment, none of these views is null-checked, so the layout must
        // contain every fpip id used above.
        titleTextView.setText(item.getTitle());
        descriptionTextView.setText(item.getDescription());
        cartActionButton.initWithItem(item);

        image.loadImageWithProgressBar(item.getItemImage(), progressBar);

        // Both conditions must hold, so a purchasable item priced 0 hides the label. A currency
        // "X" with formatted price "9.99" shows as "X 9.99".
        if (item.isPurchasable() && item.getPrice() > 0) {
            priceLabel.setText(String.format("%s %s", Appy.current().getCurrency(), item.getFormattedPrice()));
        } else {
            priceLabel.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("itemId", itemId);
        super.onSaveInstanceState(outState);
    }

    public static final ItemPreviewFragment newInstance(Item item) {
        ItemPreviewFragment ipf = new T1ItemPreviewFragment();

        ipf.itemId = item.getId();
        return ipf;
    }

    protected Item getItem() {
        return (Item) new Item().findById(itemId);
    }
}
