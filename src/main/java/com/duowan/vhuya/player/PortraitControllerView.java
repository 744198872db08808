/*
 * Provides the portrait controller layout as the content of a BaseControllerView; only inflation
 * is overridden, and everything else comes from the base class.
 */
package com.duowan.vhuya.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import com.duowan.vhuya.ResourceIds;

public class PortraitControllerView extends BaseControllerView {

	public PortraitControllerView(Context context) {
        super(context);
    }

    public PortraitControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	@Override
	public View inflateContentView(boolean attachToRoot) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // When attachToRoot is true, inflate adds the layout to this view and returns this view;
        // when false, it returns the layout root and uses this view only for layout parameters.
        return inflater.inflate(ResourceIds.LayoutIds.vhuya_portrait_controller_view, this, attachToRoot);
	}

}
