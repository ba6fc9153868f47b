/*
 * Hosts a two-tab pager for requests and matches. onCreateView first commits a RequestFragment
 * into the pager's container. It then gives the pager a SectionPagerAdapter on the child fragment
 * manager, holding a RequestFragment and a NewMatchFragment, and labels tabs 0 and 1.
 */
package com.sollelix.h.sollelix;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MatchFragment extends Fragment{

    SectionPagerAdapter adapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_match,container,false);

        ViewPager mViewPager = (ViewPager) view.findViewById(R.id.container);

        TabLayout mTabLayout = (TabLayout) view.findViewById(R.id.tabs);


        setFragment(new RequestFragment());

        adapter = new SectionPagerAdapter(getChildFragmentManager());

        adapter.addFragment(new RequestFragment());
        adapter.addFragment(new NewMatchFragment());

        mViewPager.setAdapter(adapter);

        mTabLayout.setupWithViewPager(mViewPager);
        // setupWithViewPager builds the tabs from the adapter, so titles are set after it. Indices
        // 0 and 1 correspond to the two pages added above.
        mTabLayout.getTabAt(0).setText("Request");

        mTabLayout.getTabAt(1).setText("Match");

        return view;
    }

    private void setFragment(Fragment fragment) {

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, fragment);
        // commit() schedules the transaction, which runs later on the main thread rather than at
        // this line.
        transaction.commit();

    }
}
