/*
 * Base activity that applies the app's navigation bar color after the parent's onCreate.
 */
package com.valletor.dict.mgr;

import android.os.Bundle;

import com.selnerix.ActivityBase;

public class ActivityBaseUDM extends ActivityBase{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.setNavBarColor(this);
    }
}
