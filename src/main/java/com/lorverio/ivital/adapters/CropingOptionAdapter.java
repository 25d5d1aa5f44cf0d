/*
 * Fills a selection list with cropping choices, showing each CropingOption's icon and title in the
 * croping_selector layout. Rows are built from the list passed to the constructor, reusing a
 * recycled row view when one is offered.
 */
package com.lorverio.ivital.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorverio.ivital.R;
import com.lorverio.ivital.utilities.CropingOption;

import java.util.ArrayList;

public class CropingOptionAdapter extends ArrayAdapter<CropingOption>
{

    private ArrayList<CropingOption> mOptions;
    private LayoutInflater mInflater;

    public CropingOptionAdapter(Context context, ArrayList<CropingOption> options) {
        super(context, R.layout.croping_selector, options);

        mOptions = options;

        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup group) {
        // A new row is inflated only when there is no recycled view to reuse, so the icon and
        // title are overwritten on every call.
        if (convertView == null) convertView = mInflater.inflate(R.layout.croping_selector, null);

        CropingOption item = mOptions.get(position);

        // An entry that is null in the list produces a null row view instead of a filled one.
        if (item != null) {
            ((ImageView) convertView.findViewById(R.id.img_icon)).setImageDrawable(item.icon);
            ((TextView) convertView.findViewById(R.id.txt_name)).setText(item.title);

            return convertView;
        }

        return null;
    }

}
