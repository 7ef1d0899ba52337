/*
 * Contract by which an activity names the layout resource it uses.
 */
package com.cybevia.core.view;

public interface SkinnableActivity {
    int getLayoutResId();
}
