/*
 * Pages three data fragments under the tabs FW, Spo2 and HR. The constructor also records the
 * chosen date and type in Constant statics, and getItem builds each fragment with no arguments.
 */
package com.lorverio.ivital;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lorverio.ivital.fragment.FwDataFragment;
import com.lorverio.ivital.fragment.HrDataFragment;
import com.lorverio.ivital.fragment.SpoDataFragment;

public class Pager extends FragmentStatePagerAdapter {
    int tabCount;
    String slctedDate;
    private String[] tabTitles = new String[]{"FW", "Spo2", "HR"};

    public Pager(@NonNull FragmentManager fm, int tabCount, String slctedDate, String slctedType) {
        super(fm);
        this.tabCount = tabCount;
        this.slctedDate = slctedDate;

        // A type of "0", "1" or "2" stores the date in the matching per-tab field and in
        // slctedDate. Any other type leaves all dates unchanged, while slctedType is still
        // overwritten.
        if(slctedType.equals("0")){
            Constant.slctedFWDate = slctedDate;
            Constant.slctedDate =slctedDate;
        }else if(slctedType.equals("1")){
            Constant.slctedSpoDate = slctedDate;
            Constant.slctedDate = slctedDate;
        }else if(slctedType.equals("2")){
            Constant.slctedBpmDate = slctedDate;
            Constant.slctedDate = slctedDate;
        }
        Constant.slctedType = slctedType;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles exist only for positions 0 to 2, as do the fragments in getItem, so tabCount must
        // not exceed 3.
        return tabTitles[position];
    }

    @Override
    public Fragment getItem(int position) {

        // Each call creates a new fragment, and FragmentStatePagerAdapter saves and restores page
        // state itself.
        switch (position) {

            case 0:
                FwDataFragment fwDataFragment = new FwDataFragment();
                return fwDataFragment;

            case 1:
                SpoDataFragment spoDataFragment = new SpoDataFragment();
                return spoDataFragment;

            case 2:
                HrDataFragment hrDataFragment = new HrDataFragment();
                return hrDataFragment;

            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
