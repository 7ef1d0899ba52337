/*
 * Component fragment placed in the concierge container that slides in and out from the top and is
 * found statically by its fixed tag. A transition passed to handleTransition runs at once. hide
 * only sends the will-hide action as a local broadcast and does not remove the fragment itself.
 */
package com.cybevia.core.view.share;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.cybevia.appycore.R;
import com.cybevia.core.view.FragmentTransition;
import com.cybevia.core.view.main.MainActivity;

public abstract class ConciergeFragment extends ComponentFragment
{
	public static final String FRAGMENT_TAG 				= "ConciergeFragment";
	public static final String CONCIERGE_FRAGMENT_WILL_HIDE	= "ConciergeFragmentWillHide";

	public void handleTransition(FragmentTransition cft)
	{
		cft.execute();
	}
	
	public static ConciergeFragment getInstance() { return (ConciergeFragment) getComponent(FRAGMENT_TAG); }
	public static boolean hasInstance() { return hasComponent(FRAGMENT_TAG);	}

	@Override
	public String getFragmentTag() { return FRAGMENT_TAG; }
	
	@Override
	public int getAnimation(boolean enter) {return enter ? R.anim.slide_in_top : R.anim.slide_out_top;	}
	
	@Override
	public int getContainerId() { return MainActivity.CONCIERGE_CONTAINER; }
	
	/**
	 * Broadcasts that this fragment is about to hide
	 */
	public void hide()
	{
		// Only receivers registered with the local broadcast manager for
		// CONCIERGE_FRAGMENT_WILL_HIDE get this intent.
		Intent intent = new Intent(CONCIERGE_FRAGMENT_WILL_HIDE);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}
}
