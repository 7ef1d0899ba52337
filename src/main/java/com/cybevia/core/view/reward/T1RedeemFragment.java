/*
 * Redeem screen variant that supplies only the t1_f_redeem layout resource.
 */
package com.cybevia.core.view.reward;

import com.cybevia.appycore.R;

public class T1RedeemFragment extends RedeemFragment {

    @Override
    public int getLayoutResId() {
        return R.layout.t1_f_redeem;
    }

}
