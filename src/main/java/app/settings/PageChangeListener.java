package app.settings;

import androidx.viewpager2.widget.ViewPager2;

/**
 * The empty body compiles only if OnPageChangeCallback leaves no abstract method to implement.
 */
public final class PageChangeListener extends ViewPager2.OnPageChangeCallback {
}
