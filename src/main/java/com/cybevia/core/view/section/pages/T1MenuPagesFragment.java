/*
 * Shows one page of a menu at a time in a child container and moves between pages on local
 * broadcasts, title taps or the initial index. onCreateView shows the current page, adds a row of
 * title buttons on tablets and registers the two receivers that onDestroyView unregisters. Every
 * page change goes through showPageAtIndex. That method swaps the child fragment, picks the slide
 * direction by comparing the new index with the old one, and then records the new index as
 * current.
 */
package com.cybevia.core.view.section.pages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.model.Page;
import com.cybevia.core.view.page.PageFragment;
import com.dravotra.helper.DeviceHelper;

import java.util.ArrayList;

public class T1MenuPagesFragment extends MenuPagesFragment
{
	private BroadcastReceiver prevPageReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Wraps backwards: in a four-page menu (max 3), index 0 goes to 3; any other index
			// steps back by one.
			int index = (currentPageIndex == 0) ? maxPageIndex : (currentPageIndex - 1);
			showPageAtIndex(index);
		}
	};
	
	private BroadcastReceiver nextPageReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Wraps forwards: at index 3 with max 3 it returns to 0, otherwise it steps up by one.
			int index = (currentPageIndex == maxPageIndex) ? 0 : (currentPageIndex + 1);
			showPageAtIndex(index);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// The index passed equals the current one, so this first replace sets no custom animation.
		showPageAtIndex(currentPageIndex);
		
		if (DeviceHelper.isTablet())
		{
			// Each new layout gets its title bar, also when state is being restored.
			generateTitleBar(view, inflater, getMenu().getPages());
		}
		
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
		// Registered on every view creation and unregistered with the view in onDestroyView.
		lbm.registerReceiver(prevPageReceiver, new IntentFilter("ShowPrevPage"));
		lbm.registerReceiver(nextPageReceiver, new IntentFilter("ShowNextPage"));
				
		return view;
	}
	
	@Override
	public void onDestroyView()
	{
		// Unregisters the same two receiver instances registered in onCreateView, so page
		// broadcasts stop reaching this fragment once its view is gone.
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
		lbm.unregisterReceiver(prevPageReceiver);
		lbm.unregisterReceiver(nextPageReceiver);
		
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy()
	{
		getMenu().isViewing();
		
		super.onDestroy();
	}

	@Override
	public int getLayoutResId() { return R.layout.t1_f_menu_pages; }
	
	private void showPageAtIndex(int index)
	{
		PageFragment pf = pageFragmentForIndex(index);
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// A higher index slides in from the right and a lower one from the left; an equal index
		// replaces without a custom animation. Wrapping from the last page to 0 counts as lower,
		// so it slides in from the left.
		if (index > currentPageIndex)
		{
			ft.setCustomAnimations(R.anim.page_slide_in_right, R.anim.page_slide_out_left);
		}
		else if (index < currentPageIndex)
		{
			ft.setCustomAnimations(R.anim.page_slide_in_left, R.anim.page_slide_out_right);
		}
		
		ft.replace(R.id.fmp_page_container, pf);
		ft.commit();
		
		// Updated only after the comparison above, because the slide direction depends on the old
		// value.
		currentPageIndex = index;
	}
	
	private void generateTitleBar(View view, LayoutInflater inflater, ArrayList<Page> pages)
	{
		LinearLayout container = (LinearLayout) view.findViewById(R.id.fmp_titles_container);
		
		// idx follows each page's position in the list and is stored as the title's tag, so each
		// click listener reads back its own page index.
		int idx = 0;
		for (Page page : pages)
		{
			// Inflated without a parent and then attached through container.addView below.
			View buttonView = inflater.inflate(R.layout.t1_l_page_title_button, null, false);
			TextView textView = (TextView) buttonView.findViewById(R.id.lptb_title);
			
			textView.setTag(Integer.valueOf(idx));			
			textView.setOnClickListener(new View.OnClickListener()
			{				
				@Override
				public void onClick(View v)
				{
					int index = (Integer) v.getTag();
					showPageAtIndex(index);
				}
			});
			
			textView.setText(page.getTitle());			
			container.addView(buttonView);
			
			idx++;
		}
	}
}
