/*
 * STAND-IN for a map renderer, which can't be had: a plain ViewGroup that keeps its centre
 * point and its child views (laid out at its middle), and draws no map.
 */
package com.lorrazo.maps.nmap;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class MapView extends ViewGroup {
	private GeoPoint center;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GeoPoint getCenter() { return center; }
	public void setCenter(GeoPoint center) { this.center = center; }

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		measureChildren(widthSpec, heightSpec);
		super.onMeasure(widthSpec, heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			int x = (r - l - v.getMeasuredWidth()) / 2, y = (b - t) / 2 - v.getMeasuredHeight();
			v.layout(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
		}
	}
}
