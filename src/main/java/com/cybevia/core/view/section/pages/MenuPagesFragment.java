/*
 * Tracks which menu is shown and which of its pages is current. It stores only the menu id and two
 * page indexes, and looks the menu and its pages up again on each access. newInstance builds the
 * concrete T1 subclass and init fills the fields. onCreateView restores the fields from the bundle
 * that onSaveInstanceState writes under the same three keys. The static getInstance and
 * hasInstance find the attached fragment through the tag lookup inherited from ComponentFragment.
 */
package com.cybevia.core.view.section.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybevia.appycore.R;
import com.cybevia.core.model.Menu;
import com.cybevia.core.model.Page;
import com.cybevia.core.view.SkinnableFragment;
import com.cybevia.core.view.main.MainActivity;
import com.cybevia.core.view.page.PageFragment;
import com.cybevia.core.view.share.ComponentFragment;

import java.util.ArrayList;

public abstract class MenuPagesFragment extends ComponentFragment implements SkinnableFragment
{
	public static final String FRAGMENT_TAG = "MenuPagesFragment";
	protected long menuId;
	protected int currentPageIndex;
	protected int maxPageIndex;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(getLayoutResId(), container, false);
		
		// On first creation the values set by init are kept; only a recreated fragment reads them
		// back, so these keys must match the ones written in onSaveInstanceState.
		if (savedInstanceState != null)
		{
			menuId 	= savedInstanceState.getLong("menuId");
			currentPageIndex = savedInstanceState.getInt("currentPageIndex");
			maxPageIndex = savedInstanceState.getInt("maxPageIndex");		
		}			
		
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putLong("menuId", menuId);
		outState.putInt("currentPageIndex", currentPageIndex);
		outState.putInt("maxPageIndex", maxPageIndex);
		super.onSaveInstanceState(outState);
	}
	
	public static final MenuPagesFragment newInstance(Menu menu, int idx)
	{
		// Always builds the T1 variant, so callers get the abstract type but always this one
		// concrete class.
		MenuPagesFragment mpf = new T1MenuPagesFragment();
		mpf.init(menu, idx);
		return mpf;
	}
	
	/** Constructor helper method */
	protected void init(Menu menu, int idx)
	{
		this.menuId = menu.getId();
		this.currentPageIndex = idx;
		// Highest valid page index: a menu with three pages gives 2, and an empty menu gives -1.
		this.maxPageIndex = menu.getPages().size() - 1;		
	}
	
	protected Menu getMenu()
	{
		// The menu is looked up by id on every call instead of being held, so only the id has to
		// survive recreation.
		return (Menu) new Menu().findById(menuId);
	}
	
	protected Page getCurrentPage()
	{
		return getMenu().getPages().get(currentPageIndex);
	}
	
	protected PageFragment pageFragmentForIndex(int index)
	{
		ArrayList<Page> pages = getMenu().getPages();		
		Page page = pages.get(index);
		// The page fragment receives the total page count along with its page.
		return PageFragment.newInstance(page, pages.size());
	}
	
	@Override
	public String getFragmentTag() { return FRAGMENT_TAG;	}

	@Override
	public int getAnimation(boolean enter) { return enter ? R.anim.slide_in_right : R.anim.slide_out_right; }
	
	@Override
	public int getContainerId() {	return MainActivity.CONTENT_CONTAINER; }
	
	
	/**
	 * Null when no fragment with this tag is attached, or when the lookup in getComponent throws
	 * and is caught.
	 */
	public static MenuPagesFragment getInstance() { return (MenuPagesFragment) getComponent(FRAGMENT_TAG); }
	public static boolean hasInstance() { return hasComponent(FRAGMENT_TAG);	}

}
