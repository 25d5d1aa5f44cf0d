package com.lorverio.ivital.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.lorverio.ivital.R;

/**
 * Device picker: the found devices (DeviceListAdapter), a progress mark while a scan runs and a
 * search button. The owner starts the scan in onSearchButtonClicked, handles a pick in
 * onClickDeviceItem, and calls stopSearch when its scan ends. This dialog is shown while a scan
 * starts, so show() marks it as searching.
 */
public abstract class SearchDevicesDialog extends Dialog {

    private final ProgressBar pbSearch;
    private final Button btnSearch;

    public SearchDevicesDialog(Activity activity, DeviceListAdapter adapter) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_search_devices);
        pbSearch = (ProgressBar) findViewById(R.id.pbSearchDevices);
        btnSearch = (Button) findViewById(R.id.btnSearchDevices);
        ListView lvDevices = (ListView) findViewById(R.id.lvSearchDevices);
        lvDevices.setAdapter(adapter);
        lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onClickDeviceItem(position);
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSearching(true);
                onSearchButtonClicked();
            }
        });
    }

    public abstract void onSearchButtonClicked();

    public abstract void onClickDeviceItem(int position);

    @Override
    public void show() {
        super.show();
        setSearching(true);
    }

    /**
     * Ends the searching state; the search button can start another scan.
     */
    public void stopSearch() {
        setSearching(false);
    }

    protected void setSearching(boolean searching) {
        pbSearch.setVisibility(searching ? View.VISIBLE : View.GONE);
        btnSearch.setEnabled(!searching);
        btnSearch.setText(searching ? R.string.search_devices_searching : R.string.search_devices_button);
    }
}
