/*
 * Supplies the pages of a two-page pager, creating a RequestFragment for page 0 and a
 * NewMatchFragment for page 1 whenever the pager asks for one.
 */
package com.sollelix.h.sollelix;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SectionPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment>fragmentList = new ArrayList<>();

    public SectionPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {


        if (position == 0){

            return new RequestFragment();
        }else if (position == 1){
            return new NewMatchFragment();
        }else{
            return new RequestFragment();
        }



    }

    public void addFragment(Fragment fragment){
        fragmentList.add(fragment);
    }

    @Override
    public int getCount() {
        // The pager asks getItem only for positions below this count.
        return 2;
    }
}
