/*
 * TextView that sets the SF-UI-TEXT-REGULAR.OTF font from assets in every constructor, so views
 * inflated from XML and views built in code look the same. The typeface is read from the asset
 * file each time one is created, and onDraw only defers to TextView.
 */
package com.lorverio.ivital.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class Reculartextview extends TextView
{

		public Reculartextview(Context context, AttributeSet attrs, int defStyle)
		{
			super(context, attrs, defStyle);
			setTypeface(Typeface.createFromAsset(context.getAssets(), "SF-UI-TEXT-REGULAR.OTF"));
		}

		public Reculartextview(Context context, AttributeSet attrs)
		{
			super(context, attrs);
			setTypeface(Typeface.createFromAsset(context.getAssets(), "SF-UI-TEXT-REGULAR.OTF"));

		}

		public Reculartextview(Context context)
		{
			super(context);
			setTypeface(Typeface.createFromAsset(context.getAssets(), "SF-UI-TEXT-REGULAR.OTF"));
		}

		@Override
		protected void onDraw(Canvas canvas)
		{

			super.onDraw(canvas);
		}

}
