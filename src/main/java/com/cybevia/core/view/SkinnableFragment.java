/*
 * Contract by which a fragment names its layout resource; AboutFragment inflates it.
 */
package com.cybevia.core.view;

public interface SkinnableFragment {
    int getLayoutResId();
}
