/*
 * TextView that sets the SF-UI-TEXT-MEDIUM.OTF font from the app's assets in every constructor, so
 * it applies whether the view is inflated from XML or built in code. Each new view loads the font
 * file again, and onDraw only defers to TextView.
 */
package com.lorverio.ivital.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class Mediumtextview extends TextView
{

	public Mediumtextview(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setTypeface(Typeface.createFromAsset(context.getAssets(), "SF-UI-TEXT-MEDIUM.OTF"));
	}

	public Mediumtextview(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setTypeface(Typeface.createFromAsset(context.getAssets(), "SF-UI-TEXT-MEDIUM.OTF"));

	}

	public Mediumtextview(Context context)
	{
		super(context);
		setTypeface(Typeface.createFromAsset(context.getAssets(), "SF-UI-TEXT-MEDIUM.OTF"));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{

		super.onDraw(canvas);
	}

}
