/*
 * Promo preview variant that only swaps in the t1_f_promo_preview layout resource.
 */
package com.cybevia.core.view.page;

import com.cybevia.appycore.R;

public class T1PromoPreviewFragment extends PromoPreviewFragment {
    @Override
    public int getLayoutResId() {
        return R.layout.t1_f_promo_preview;
    }
}
