package com.cybevia.core.view.share;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.cybevia.core.view.main.MainActivity;

/**
 * Special fragment class used for elements that have to be
 * statically accessed at all times
 */
public abstract class ComponentFragment extends Fragment
{
	/**
	 * Milliseconds, and applied to both enter and exit animations.
	 */
	private int animationDuration = 300;
	protected OnTransitionBeginListener beginlistener;
	protected OnTransitionEndListener endlistener;
	
	@Override
	public Animation onCreateAnimation(final int transit, final boolean enter, int nextAnim)
	{
		// nextAnim is ignored. The animation always comes from getAnimation(enter), with its
		// duration overridden.
		Animation anim = AnimationUtils.loadAnimation(getActivity(), getAnimation(enter));
		anim.setDuration(getAnimationDuration());

		// Enter transitions report begin and end from the animation itself. Exit transitions
		// report begin at once and end after a posted delay.
		if (enter)
		{
			final ComponentFragment fragment = this;
			anim.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{
					if (beginlistener != null) beginlistener.onBegin(fragment, transit, enter);
				}
				@Override
				public void onAnimationRepeat(Animation animation){	}
				
				@Override
				public void onAnimationEnd(Animation animation)
				{
					if (endlistener != null) endlistener.onEnd(fragment, transit, enter);
				}
			});		
		}
		else
		{
			if (beginlistener != null) beginlistener.onBegin(this, transit, enter);
			if (endlistener != null)
			{
				final ComponentFragment fragment = this;
				// The delay uses the duration read at this point, not when the animation actually
				// ends.
				new Handler().postDelayed(new Runnable()
				{					
					public void run()
					{
						endlistener.onEnd(fragment, transit, enter);
					}
				}, getAnimationDuration());
			}
		}
				
		return anim;
	}
	
	
	/**
	 * Returns a fragment specified by a tag
	 * @param tag This fragment's tag
	 */
	protected static ComponentFragment getComponent(String tag)
	{
		ComponentFragment fragment = null;
		
		// Any exception yields null. This covers an unset MainActivity instance or a fragment of
		// another type under this tag.
		try 
		{
			fragment = (ComponentFragment) MainActivity.getInstance().getSupportFragmentManager().findFragmentByTag(tag);
		}
		catch (Exception e) {	} // In case instance isn't initted
		
		return fragment;
	}
	
	public void setOnTransitionBeginlistener(OnTransitionBeginListener beginlistener)
	{
		this.beginlistener = beginlistener;
	}
	
	public void setOnTransitionEndlistener(OnTransitionEndListener endlistener)
	{
		this.endlistener = endlistener;
	}
	
	public void setAnimationDuration(int duration)
	{
		this.animationDuration = duration;
	}
	
	public int getAnimationDuration()
	{
		return animationDuration;
	}
	
	protected static boolean hasComponent(String tag) { return ComponentFragment.getComponent(tag) != null; }
	
	/**
	 * Returns a the animation res Id for this fragment
	 * @param enter Enter or exit?
	 * @return Animation Res Id
	 */
	public abstract int getAnimation(boolean enter);
	
	/**
	 * Returns this fragment's tag
	 */
	public abstract String getFragmentTag();
	
	/**
	 * Returns the container res Id for this fragment's animation
	 * @return Container Res Id
	 */
	public abstract int getContainerId();
	
	public interface OnTransitionBeginListener
	{
		public void onBegin(ComponentFragment fragment, int transit, boolean enter);
	}
	
	public interface OnTransitionEndListener
	{
		public void onEnd(ComponentFragment fragment, int transit, boolean enter);
	}
}
