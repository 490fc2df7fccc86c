/*
 * Holds the pager's fragments and their titles in two parallel lists filled by addFragment, and
 * hands them to the ViewPager by position.
 */
package br.com.tortavio.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Paginas (fragments) com seus titulos, na ordem em que foram adicionadas. getItemPosition devolve
 * POSITION_NONE, entao notifyDataSetChanged recria as paginas.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Both lists stay the same length because addFragment appends to each, so getItem and
     * getPageTitle can index them with the same position.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titulos = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    public void addFragment(Fragment fragment, String titulo) {
        fragments.add(fragment);
        titulos.add(titulo);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titulos.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
