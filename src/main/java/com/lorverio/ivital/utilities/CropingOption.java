/*
 * Plain holder with public fields that groups a display title, an icon and an Intent.
 */
package com.lorverio.ivital.utilities;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropingOption 
{
    public CharSequence title;
    public Drawable icon;
    public Intent appIntent;
}
