/*
 * Bundles a View with a type and two double scale factors in public fields.
 */
package com.mirotec.client.framework.object;

import android.view.View;

public class PointSimple{
	public int type; //子项类型
	public View view;
	public double width_scale;
	public double height_scale;
}
