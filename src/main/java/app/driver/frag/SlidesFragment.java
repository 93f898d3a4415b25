/*
 * Base for swipeable slide screens. A subclass fills the adapter in createSlides(), and
 * setupViews() binds that adapter to the pager, a title indicator and four bullet images. The
 * selected index lives in currentSlide, and page changes reported by the indicator update it and
 * redraw the bullets. Messages and menu updates are passed on to the slides, and the menu can put
 * a map slide back at the front. The selected index is written into the fragment arguments on
 * pause and on copy, and onCreate reads it back.
 */
package app.driver.frag;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.TitlePageIndicator;

import est.driver.R;
import est.driver.items.menu.ActionMenu;
import est.driver.items.SlidesAdapter;

public abstract class SlidesFragment extends BaseFragment2{
	ViewPager pager;
	TitlePageIndicator pageIndicator;
	SlidesAdapter adapter;
	ImageView[] bullets = new ImageView[4];
	int currentSlide = 0;
	
	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		try {
			// Если фрагменту передали, какой слайд нужно показать, то используем его, иначе первый.
			Bundle args=getArguments();
			// Without arguments, getArguments() returns null and this call throws into the empty
			// catch, so currentSlide keeps 0.
			currentSlide=args.getInt("lastSelectedSlide", 0);
		} catch (Exception ex) {}
	}
		
	void setupViews(View v) {
		pager = (ViewPager) v.findViewById(R.id.vpSlides);
		pager.setOffscreenPageLimit(4);
		adapter = new SlidesAdapter(getChildFragmentManager());
		// createSlides() must run before setAdapter() so the pager gets the full slide list and
		// setCurrentItem() can reach the restored index.
		createSlides();
		pager.setAdapter(adapter);
		pager.setCurrentItem(currentSlide);
		bullets[0] = (ImageView) v.findViewById(R.id.ivSlideBullet1);
		bullets[1] = (ImageView) v.findViewById(R.id.ivSlideBullet2);
		bullets[2] = (ImageView) v.findViewById(R.id.ivSlideBullet3);
		bullets[3] = (ImageView) v.findViewById(R.id.ivSlideBullet4);
		// All four bullets must be found before this call, because updateBullets() touches every
		// array slot.
		updateBullets();
		
		pageIndicator = (TitlePageIndicator) v.findViewById(R.id.vpiTitles);
		pageIndicator.setViewPager(pager);
		// The listener goes on the indicator, not the pager: setViewPager() made the indicator the
		// pager's page-change listener, and it forwards the events here.
		pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				currentSlide = position;
				updateBullets();
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		
		adapter.refresh();
	}
	
	abstract void createSlides();
	
	/**
	 * Shows one bullet per slide and fills the one at currentSlide. With 2 slides and currentSlide
	 * 1, bullets 2 and 3 are gone, bullet 0 is empty and bullet 1 is full. The second loop indexes
	 * bullets by slide, so the slide count must stay at or below four.
	 */
	void updateBullets() {
		int count = adapter.getCount();
		for (int i=0;i<bullets.length;i++) {
			bullets[i].setVisibility(i<count ? View.VISIBLE : View.GONE);
		}
		for (int i=0;i<count;i++) {
			bullets[i].setImageResource( i==currentSlide ? R.drawable.page_bullet_full : R.drawable.page_bullet_empty);
		}
	}
	
	@Override
	public void handleMessage(Message message) {
		// Messages can arrive before setupViews() has created the adapter; they are dropped then.
		if (adapter==null) {return;}
		
		// Передаем сообщение слайдам, которые умеют его обрабатывать
		int count = adapter.getCount();
		for (int i=0;i<count;i++) {
			Fragment f = adapter.getItem(i);
			if (f instanceof BaseFragment) {
				((BaseFragment) f).handleMessage(message);
			}
		}
	}
	
	@Override
	public BaseFragment2 createTabInstance() {
		return copy();
	}
	
	@Override
	public void onItemSelected(Context context, ActionMenu menu) {
		super.onItemSelected(context, menu);
		if (adapter==null) {return;}
		
		// Дополнительно передаем меню нижележащим слайдам
		int count = adapter.getCount();
		for (int i=0;i<count;i++) {
			// Unlike handleMessage, this casts without a check: every slide the screens add,
			// the map slide MapFragment3 among them, extends BaseFragment.
			BaseFragment f = (BaseFragment) adapter.getItem(i);
			f.onOrderUpdated(context, menu);
		}
				
		// Если превью карты отключено, добавляем возможность его включения
		if  (getPreferences().getInt("mapSource", 0) == -1) {
			menu.add(getHostActivity().getString(R.string.menu_map_on), 
                           R.drawable.m_map, new ActionMenu.ActionMenuItemListener() {
				
				@Override
				public void onClick() {
					SharedPreferences sp = getPreferences();
					int oldMapSource = sp.getInt("oldMapSource", 0);
					// A negative remembered source falls back to 0, so turning the map on never
					// stores -1 again. For example, oldMapSource -1 stores mapSource 0.
					if (oldMapSource < 0) {oldMapSource=0;}
					
					// Запоминаем выбор источника данных
					sp.edit().putInt("mapSource", oldMapSource).commit();
					
					// Добавляем в слайды (в самое начало) превью карты
					adapter.addItem(new MapFragment3(), 0);
					pageIndicator.notifyDataSetChanged();
					updateBullets();
					
					pager.setCurrentItem(0, true); // сразу переключаемся на него
				}});
		}
	}
	
	void showPreviousSlide() {
		// The target is one index back, clamped at 0: from slide 2 it goes to 1, and from 0 it
		// stays at 0. It is read before the map slide is removed, because removal shifts the count
		// and the positions.
		int current = pager.getCurrentItem();
		if (current>0) {current-=1;} 
		adapter.removeItem(MapFragment3.class);
		pageIndicator.notifyDataSetChanged();
		updateBullets();
		pager.setCurrentItem (current);
	}

	@Override
	public void onSwipeRight() {
		// A right swipe closes the screen only on the first slide; on any other slide it does
		// nothing here.
		if (pager.getCurrentItem()==0) {
			goBack(); // закрываемся 
		}
	}
	
	@Override
	public BaseFragment2 copy() {
		// setArguments() throws once the fragment's state has been saved; the empty catch then
		// leaves the old arguments in place.
		try {
			Bundle state = getArguments();
			if (state==null) { state = new Bundle(); }
			// currentSlide is stored under the key onCreate() reads, before super.copy() runs.
			state.putInt("lastSelectedSlide", currentSlide);
			setArguments(state);
		} catch (Exception ex) {}
		
		return super.copy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		try {
			// Запоминаем слайд для показа
			Bundle state = getArguments();
			// Same write as in copy(), so a fragment recreated from these arguments reopens on the
			// slide shown when it paused.
			if (state==null) { state = new Bundle(); }
			state.putInt("lastSelectedSlide", currentSlide);
			setArguments(state);
		} catch (Exception ex) {}
	}
	
	@Override
	public int getTitleResId() {
		return 3;
	}
}
