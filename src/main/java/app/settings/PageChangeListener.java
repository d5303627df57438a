package app.settings;

import androidx.viewpager2.widget.ViewPager2;

/**
 * The empty body compiles only if g_2 leaves no abstract method to implement.
 */
public final class PageChangeListener implements ViewPager2.g_2 {
}
