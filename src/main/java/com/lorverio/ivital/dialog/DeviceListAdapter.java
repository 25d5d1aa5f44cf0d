/*
 * Supplies the rows of a device picker from a list of Bluetooth devices. getView reuses or
 * inflates a row, clears it, and fills it only for recognised device names. A filled row gets a
 * display name, a MAC line, a user line when the address matches the saved SPOAddress preference,
 * and, for feverwatch devices, a colour swatch picked from the address.
 */
package com.lorverio.ivital.dialog;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorverio.ivital.Application;
import com.lorverio.ivital.R;
import com.lorverio.ivital.injection.Injection;

import java.util.ArrayList;

public class DeviceListAdapter extends BaseAdapter{
	
	private ArrayList<BluetoothDevice> mDevices;
	private LayoutInflater mInflater;
	private SharedPreferences mSharedPreferences;
	private final String NAME = "com.lorverio.ivital";
	
	
	public DeviceListAdapter(Context context, ArrayList<BluetoothDevice> devices){
		super();
		mInflater = LayoutInflater.from(context);
		this.mDevices = devices;
	}

	@Override
	public int getCount() {
		// The list given to the constructor is held, not copied, so the count follows later
		// changes to it.
		return mDevices.size();
	}

	@Override
	public Object getItem(int position) {
		return mDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers can't tell rows apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BluetoothDevice device = mDevices.get(position);
		LinearLayout layout_spo2_item;
		if(convertView != null){
			layout_spo2_item = (LinearLayout)convertView;
		} else {
			// A new row is inflated only when no recycled view is given; a recycled row is cleared
			// below before it is filled.
			layout_spo2_item = (LinearLayout) mInflater.inflate(R.layout.search_dialog_device_item, null);
		}
		
		String deviceName;
		String deviceAddr = "";
		// The user line is shown only for the saved SPOAddress device; a recycled row hides it
		// first.
		String patnameGot = null;
		String defaultSpo2Address;
		TextView deviceNameTextView = (TextView)layout_spo2_item.findViewById(R.id.tvBtItemName);


		TextView tv_new_spo2 = layout_spo2_item.findViewById(R.id.tvBtItemAddr);


		TextView user = layout_spo2_item.findViewById(R.id.tvuser);

		RelativeLayout rel_colorcode = layout_spo2_item.findViewById(R.id.rel_colorcode);

		// A recycled row still holds the previous device's texts, user line and swatch, so they
		// are reset before filling.
		if(convertView != null){
			user.setVisibility(View.GONE);
			deviceNameTextView.setText("");
			tv_new_spo2.setText("");
			rel_colorcode.setBackground(null);
		}

		try {

			deviceName = device.getName();

			// A null name throws here and is caught below, leaving the texts as cleared or as
			// inflated, and an empty name does the same.
			if(deviceName.length() != 0)
			{
				// Devices outside this list get no texts.
				if((deviceName.equals("LORVERIO FEVERWATCH")) || (deviceName.equals("MEDXING-SpO2")) || (deviceName.equals("MEDXING-NIBP")) || (deviceName.equals("MEDXING-BGM")) || (deviceName.equals("SFBPBLE")) || isOmronBPM(deviceName) || deviceName.contains("meter+"))
				{
					Context context = Application.getInstance().getApplicationContext();
					mSharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
					defaultSpo2Address = Injection.getSharedPreference().getString("SPOAddress");

					if(!defaultSpo2Address.isEmpty()){
						// Example: when SPOAddress equals this device's address, the row shows
						// "<patid> - <patname>" from the stored preferences.
						if(defaultSpo2Address.equals(device.getAddress())){
							user.setVisibility(View.VISIBLE);
							patnameGot = Injection.getSharedPreference().getString("patname");
							user.setText(Injection.getSharedPreference().getString("patid") + " - " + patnameGot);
						}
					}


					// Shown names: MEDXING-SpO2 becomes LORVERIO-SpO2. MEDXING-NIBP, SFBPBLE and
					// names passing isOmronBPM become LORVERIO-BP. MEDXING-BGM and names
					// containing "meter+" become LORVERIO-BGM. LORVERIO FEVERWATCH keeps its own
					// name.
					if(deviceName.equals("MEDXING-SpO2")) {
							deviceNameTextView.setText("LORVERIO-SpO2");
							deviceAddr = "MAC: "+device.getAddress();
							tv_new_spo2.setText(deviceAddr);

					}else if(deviceName.equals("LORVERIO FEVERWATCH")){

							deviceNameTextView.setText(device.getName());

						deviceAddr = "MAC: "+device.getAddress();
						tv_new_spo2.setText(deviceAddr);


						// In a colon-form address such as "XX:XX:XX:XX:XX:BC", index 15 is the
						// first hex digit of the last octet, here 'B', which picks fwgreen. Only
						// 0-9 and uppercase A-F are matched, so any other character leaves no
						// swatch, and a shorter address throws and is caught below.
						String color = String.valueOf(device.getAddress().charAt(15));



						if(color.equals("0") || color.equals("1")|| color.equals("2")){
							rel_colorcode.setBackgroundResource(R.color.fwblack);
						}else if(color.equals("3") || color.equals("4") || color.equals("5")){
							rel_colorcode.setBackgroundResource(R.color.fwbrown);
						}else if(color.equals("6") || color.equals("7")){
							rel_colorcode.setBackgroundResource(R.color.fwred);
						}else if(color.equals("8") || color.equals("9") ){
							rel_colorcode.setBackgroundResource(R.color.fworange);
						}else if(color.equals("A") || color.equals("B")){
							rel_colorcode.setBackgroundResource(R.color.fwgreen);
						}else if(color.equals("C") || color.equals("D")){
							rel_colorcode.setBackgroundResource(R.color.fwblue);
						}else if(color.equals("E") || color.equals("F")){
							rel_colorcode.setBackgroundResource(R.color.fwviolet);
						}




					}
					else if(deviceName.equals("MEDXING-NIBP")){

							deviceNameTextView.setText("LORVERIO-BP");
							deviceAddr = "MAC: "+device.getAddress();
							tv_new_spo2.setText(deviceAddr);

					}else if(deviceName.equals("MEDXING-BGM")){

						deviceNameTextView.setText("LORVERIO-BGM");
						deviceAddr = "MAC: "+device.getAddress();
						tv_new_spo2.setText(deviceAddr);
					}else if(deviceName.equals("SFBPBLE")){

							deviceNameTextView.setText("LORVERIO-BP");
							deviceAddr = "MAC: "+device.getAddress();
							tv_new_spo2.setText(deviceAddr);
					}else if(isOmronBPM(deviceName)){

							deviceNameTextView.setText("LORVERIO-BP");
							deviceAddr = "MAC: "+device.getAddress();
							tv_new_spo2.setText(deviceAddr);

					}else if(deviceName.contains("meter+")){

						deviceNameTextView.setText("LORVERIO-BGM");
						deviceAddr = "MAC: "+device.getAddress();
						tv_new_spo2.setText(deviceAddr);
					}


				}
			}

		}
		catch (Exception e){

		}

		// Any exception above is swallowed, so the row comes back with whatever was set before the
		// throw.
		return layout_spo2_item;
	}

	/**
	 * True when the name contains either prefix. The two prefixes differ only in the case of the
	 * S, because contains is case-sensitive.
	 */
	private boolean isOmronBPM(String deviceName) {
		String omronPrefix1 = "BLESmart_";
		String omronPrefix2 = "BLEsmart_";
		return deviceName.contains(omronPrefix1) || deviceName.contains(omronPrefix2);
	}




}
