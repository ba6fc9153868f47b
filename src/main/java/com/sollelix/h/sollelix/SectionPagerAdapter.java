package com.sollelix.h.sollelix;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixed two-tab pager: 0 is RequestFragment and 1 is NewMatchFragment.
 */
public class SectionPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment>fragmentList = new ArrayList<>();

    public SectionPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {


        // Any other position falls back to RequestFragment, but getCount keeps positions to 0 and
        // 1.
        if (position == 0){

            RequestFragment requestFragment = new RequestFragment();
            return requestFragment;
        }else if (position == 1){
            NewMatchFragment newMatchFragment = new NewMatchFragment();
            return newMatchFragment;
        }else{
            RequestFragment requestFragment = new RequestFragment();
            return requestFragment;
        }



    }

    public void addFragment(Fragment fragment){
        fragmentList.add(fragment);
    }

    @Override
    public int getCount() {
        // Stays at 2 no matter how many fragments are added.
        return 2;
    }
}
