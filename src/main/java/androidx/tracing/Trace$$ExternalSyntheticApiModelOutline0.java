/*
 * Static forwarding helpers that each take a widget (app bar, view pager, recycler view, card,
 * button or bottom app bar) and make exactly one framework View call on it, returning that call's
 * result if it has one. No state is held, so calls may come in any order, and each method touches
 * only the widget passed in.
 */
package androidx.tracing;

import android.animation.StateListAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewOutlineProvider;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

/**
 * Most methods share the name m and are told apart by parameter types; where two would have the
 * same parameters, suffixes such as m$1 and m_2 keep them distinct.
 */
public final class Trace$$ExternalSyntheticApiModelOutline0 {
    public static StateListAnimator m(AppBarLayout appBarLayout) {
        return appBarLayout.getStateListAnimator();
    }

    /**
     * Passes the styleable array and already-resolved TypedArray to the platform so it records
     * where attribute values came from; the view pager's styling is not changed.
     */
    public static void m(ViewPager2 viewPager2, Context context, int[] styleable, AttributeSet attributeSet, TypedArray typedArray, int defStyleAttr, int defStyleRes) {
        viewPager2.saveAttributeDataForStyleable(context, styleable, attributeSet, typedArray, defStyleAttr, defStyleRes);
    }

    /**
     * Same forwarding as the view pager overload, for a recycler view.
     */
    public static void m(RecyclerView recyclerView, Context context, int[] styleable, AttributeSet attributeSet, TypedArray typedArray, int defStyleAttr, int defStyleRes) {
        recyclerView.saveAttributeDataForStyleable(context, styleable, attributeSet, typedArray, defStyleAttr, defStyleRes);
    }

    public static Drawable m_2(AppBarLayout appBarLayout) {
        return appBarLayout.getForeground();
    }

    public static ViewOutlineProvider m_3(AppBarLayout appBarLayout) {
        return appBarLayout.getOutlineProvider();
    }

    /**
     * Has the same parameter types as the keyboard-cluster setter below, hence the m$1 name; it
     * sets whether touchscreen mode blocks focus inside the app bar.
     */
    public static void m$1(AppBarLayout appBarLayout, boolean blocksFocus) {
        appBarLayout.setTouchscreenBlocksFocus(blocksFocus);
    }

    public static void m(AppBarLayout appBarLayout, boolean isCluster) {
        appBarLayout.setKeyboardNavigationCluster(isCluster);
    }

    public static void m(MaterialCardView materialCardView, boolean clipToOutline) {
        materialCardView.setClipToOutline(clipToOutline);
    }

    /**
     * Returns one of View's TEXT_ALIGNMENT_* constants, not a Gravity value.
     */
    public static int m(MaterialButton materialButton) {
        return materialButton.getTextAlignment();
    }

    /**
     * Sets only the ambient shadow color; the spot shadow color is set by the next method, so both
     * need calling to tint the whole shadow.
     */
    public static void m(BottomAppBar bottomAppBar, int color) {
        bottomAppBar.setOutlineAmbientShadowColor(color);
    }

    public static void m$1(BottomAppBar bottomAppBar, int color) {
        bottomAppBar.setOutlineSpotShadowColor(color);
    }
}
