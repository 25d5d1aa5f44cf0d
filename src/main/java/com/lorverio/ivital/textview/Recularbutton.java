/*
 * Button that sets the SF-UI-TEXT-REGULAR.OTF font from the app's assets and white text from
 * R.color.white in every constructor. Both are set after the superclass has applied the XML
 * attributes, so a textColor or font given in a layout is replaced. The font is loaded from assets
 * each time a button is created, and onDraw only defers to Button.
 */
package com.lorverio.ivital.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.lorverio.ivital.R;

public class Recularbutton  extends Button
{
		public Recularbutton(Context context, AttributeSet attrs, int defStyle)
		{
			super(context, attrs, defStyle);
			setTypeface(Typeface.createFromAsset(context.getAssets(), "SF-UI-TEXT-REGULAR.OTF"));
			setTextColor(getResources().getColor(R.color.white));
		}

		public Recularbutton(Context context, AttributeSet attrs)
		{
			super(context, attrs);
			setTypeface(Typeface.createFromAsset(context.getAssets(), "SF-UI-TEXT-REGULAR.OTF"));
			setTextColor(getResources().getColor(R.color.white));

		}

		public Recularbutton(Context context)
		{
			super(context);
			setTypeface(Typeface.createFromAsset(context.getAssets(), "SF-UI-TEXT-REGULAR.OTF"));
			setTextColor(getResources().getColor(R.color.white));
		}

		@Override
		protected void onDraw(Canvas canvas)
		{

			super.onDraw(canvas);
		}

}
