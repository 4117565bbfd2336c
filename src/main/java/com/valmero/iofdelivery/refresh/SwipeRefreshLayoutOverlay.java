/*
 * Adds no behaviour: both constructors only pass through. The two-argument one is the constructor
 * that layout inflation from XML calls.
 */
package com.valmero.iofdelivery.refresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * The support library's pull-to-refresh layout under the name the screens use.
 */
public class SwipeRefreshLayoutOverlay extends SwipeRefreshLayout {

	public SwipeRefreshLayoutOverlay(Context context) {
		super(context);
	}

	public SwipeRefreshLayoutOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
