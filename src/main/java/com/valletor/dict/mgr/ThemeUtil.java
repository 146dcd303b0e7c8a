/*
 * Reads colors and drawables from the current theme and applies them to windows, views and alert
 * dialogs. Theme colors come from resolving an attribute, with black as the fallback when the
 * theme does not define it. Alert dialogs are built on a context wrapped with the app's custom
 * dialog style.
 */
package com.valletor.dict.mgr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

public class ThemeUtil {
    /**
     * Get the fixed grey text color.
     */
    public static int getColorTextGrey() {
        return Color.parseColor("#9197A3");
    }

	public static int getColor(Context context, int id) {
		return ContextCompat.getColor(context, id);
	}

	public static void setNavBarColor(Activity a) {
		// Returns early below Android O because the light navigation bar flag exists only from
		// that API level.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}
		// Tint the navigation bar with the theme's primary color.
		a.getWindow().setNavigationBarColor(getColorPrimary(a));

		// Keep only the light navigation bar flag of the current system UI flags
		View decorView = a.getWindow().getDecorView();
		decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
	}

	/**
	 * Resolving with resolveRefs set to true follows references to the final value, whose data
	 * field is returned as the color. An attribute the theme lacks gives Color.BLACK.
	 */
	private static int getColorByAttr(Context c, int resId) {
		TypedValue typedValue = new TypedValue();
		if (c.getTheme().resolveAttribute(resId, typedValue, true)) {
			return typedValue.data;
		} else {
			return Color.BLACK;
		}
	}

    public static int getColorPrimary(Context c) {
		return getColorByAttr(c, R.attr.colorPrimary);
    }

	public static int getThemeAccentColor(Context c) {
		return getColorByAttr(c, R.attr.colorAccent);
	}

	public static int getColorEditTextColor(Context c) {
		return getColorByAttr(c, R.attr.editTextColor);
	}

	/**
	 * Gets the list divider from the context's current theme.
	 * @param context
	 * @return
	 */
	public static Drawable getDivider(Context context) {
		int[] attrs = new int[]{android.R.attr.listDivider};
		TypedArray ta = context.obtainStyledAttributes(attrs);
		Drawable divider = ta.getDrawable(0);
		// The drawable is read before recycle, since a recycled TypedArray must not be used again.
		ta.recycle();
		return divider;
	}


    public static void setBackgroundColorToPrimaryForDrawableShape(View view) {
        // The view's background must be a GradientDrawable, such as one from a shape resource,
        // otherwise the cast throws.
        GradientDrawable shape =  (GradientDrawable) view.getBackground();
        shape.setColor(getColorPrimary(view.getContext()));
    }

	public static AlertDialog createAlertDialog(Context c) {
		return createAlertDialogBuilder(c).create();
	}

	public static AlertDialog.Builder createAlertDialogBuilder(Context c) {
		// Wrapping the context applies R.style.AlertDialogCustom to every dialog made here,
		// including those shown by SimpleAlert and UEB.
		return new AlertDialog.Builder(new ContextThemeWrapper(c, R.style.AlertDialogCustom));
	}
}
