/*
 * ViewPager whose inner Pager adapter asks the subclass for the page count and builds a page view
 * only on a cache miss. Built views are kept in a position-keyed cache that clearCache empties.
 * The adapter records the page it last instantiated or made primary as the current page. Because
 * it always reports POSITION_NONE, a data-set change makes the pager drop and request every page
 * again.
 */
package com.alvira.framework;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;

public abstract class BasicViewPager extends ViewPager {

	/**
	 * resetPager replaces this with a new adapter but keeps the cache, so old views are reused
	 * unless clearCache runs first.
	 */
	protected Pager pager = new Pager();
	private SparseArray<View> map;
	private View v;

	public BasicViewPager(Context context) {
		super(context);
		setAdapter(pager);
		this.map = new SparseArray<View>();
	}

	private boolean contains(View v) {
		boolean exist = false;
		for (int i = 0; i < getChildCount(); ++i) {
			View tmp = getChildAt(i);
			if (tmp == v) {
				exist = true;
			}
		}
		return exist;
	}

	protected abstract View instantPageView(Context context, int selected);

	protected abstract void finishUpdate(View parent);

	protected abstract int getPageCount();

	public View getCurrentPage() {
		return v;
	}
	protected void clearCache(){
		map.clear();
	}
	protected void resetPager(){
		pager = new Pager();
		setAdapter(pager);
	}

	protected void setCurrentPage(View v) {
		this.v = v;
	}
	protected View getCacheView(int key){
		return map.get(key);
	}

	public class Pager extends PagerAdapter {
		@Override
		public int getCount() {
			return getPageCount();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View v = map.get(position);
			if (v == null) {
				v = instantPageView(getContext(), position);
				map.put(position, v);
			}
			setCurrentPage(v);
			// A cached view can still be attached from an earlier pass, and adding a view that
			// already has a parent throws, so the child list is checked first.
			if (!contains(v)) {
				addView(v, 0);
			}
			return v;
		}

		@Override
		public void setPrimaryItem(View container, int position, Object object) {
			setCurrentPage((View) object);
		}

		@Override
		public void finishUpdate(View parent) {
			BasicViewPager.this.finishUpdate(parent);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(map.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}

	}
}
