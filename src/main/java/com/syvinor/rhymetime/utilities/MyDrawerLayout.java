package com.syvinor.rhymetime.utilities;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/** The drawer at the root of activity_base. */
public class MyDrawerLayout extends DrawerLayout {
    public MyDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
