/*
 * Supplies the pager's fragments from a list that callers can add to and remove from by class.
 * getItemId and getItemPosition let the pager keep each fragment by identity and drop removed ones
 * on refresh. Titles come from BaseFragment.getTitle, and any other fragment gets an empty title.
 */
package est.driver.items;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.driver.frag.BaseFragment;

import java.util.ArrayList;

/**
 * Слайды экрана (карта, тариф, заказ...): заголовок каждого берётся у самого слайда
 */
public class SlidesAdapter extends FragmentPagerAdapter {
    final ArrayList<Fragment> slides = new ArrayList<Fragment>();

    public SlidesAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Does not notify the pager; refresh does that after slides are added.
     */
    public void addSlide(Fragment slide) {
        slides.add(slide);
    }

    public void addItem(Fragment slide, int position) {
        slides.add(position, slide);
        notifyDataSetChanged();
    }

    /**
     * Убирает слайды данного класса
     */
    public void removeItem(Class<?> cls) {
        // Walks backwards so that a removal does not shift the indices still to be checked.
        for (int i = slides.size() - 1; i >= 0; i--)
            if (cls.isInstance(slides.get(i)))
                slides.remove(i);
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return slides.get(position);
    }

    @Override
    public int getCount() {
        return slides.size();
    }

    @Override
    public long getItemId(int position) {
        // The fragment's identity hash is its id, so a slide keeps its id when others are inserted
        // before it.
        return System.identityHashCode(slides.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        int i = slides.indexOf(object);
        // A fragment no longer in the list gets POSITION_NONE, so the pager removes its page.
        return i >= 0 ? i : POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Fragment f = slides.get(position);
        return f instanceof BaseFragment ? ((BaseFragment) f).getTitle() : "";
    }
}
