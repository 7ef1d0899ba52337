/*
 * Dialog that shows one button per added entry, each with a title and a drawable icon drawn at a
 * fixed square size. addButton fills two parallel lists, and onCreateDialog pairs them by position
 * when it builds the buttons. onSaveInstanceState copies both lists into arrays, and
 * onCreateDialog rebuilds the lists from those arrays after recreation. Presses arrive through
 * onButtonClick and are passed on to the listener set with setListener.
 */
package com.cybevia.core.view.share;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cybevia.appycore.R;
import com.dravotra.helper.StringHelper;
import com.dravotra.widget.TPSimpleDialog;

import java.util.ArrayList;
import java.util.Arrays;

public class APSocialNetworkDialog extends TPSimpleDialog
{
	protected APSocialNetworkDialogListener listener = null;
	protected ArrayList<String> titleArray = new ArrayList<String>();
	protected ArrayList<Integer> resArray = new ArrayList<Integer>();
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		
		Context context = getActivity();
		
		// After recreation both lists are rebuilt from the arrays saved in onSaveInstanceState,
		// replacing whatever the fields held.
		if (savedInstanceState != null)
		{
			int[] resIds = savedInstanceState.getIntArray("resIds");
			String[] titles = savedInstanceState.getStringArray("titles");
			
			resArray = new ArrayList<Integer>();
			for (int i  = 0; i < resIds.length; i++)
				resArray.add(resIds[i]);
			
			titleArray = new ArrayList<String>(Arrays.asList(titles)); 				
		}
		
		LinearLayout container = (LinearLayout) dialog.findViewById(R.id.socialButtonContainer);

		int idx = 0;
		Resources resources = context.getResources();
		// The dimension is resolved to pixels and truncated to an int; it is used as both the
		// width and the height of every icon.
		int size = (int) resources.getDimension(R.dimen.dp_32);
		
		for (String buttonTitle : titleArray)
		{
			// set bounds			
			Drawable d = resources.getDrawable(resArray.get(idx));
			// setCompoundDrawables draws with the drawable's existing bounds, so the bounds must
			// be set before the drawable is attached.
			d.setBounds(0, 0, size, size);

			// idx is the title's position in titleArray, and the same position selects the icon
			// from resArray.
			Button b = generateButton(context, buttonTitle, idx);
			b.setCompoundDrawables(d, null, null, null);
			container.addView(b);

			idx++;
		}
		
		return dialog;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// A Bundle stores plain int arrays, so the Integer list is unboxed element by element in
		// list order.
		int[] resIds = new int[resArray.size()];
		
		int idx = 0;
		for (Integer res : resArray)
		{
			resIds[idx] = res;
			idx++;
		}
		
		String[] titles = new String[titleArray.size()];
		
		idx = 0;
		for (String title : titleArray)
		{
			titles[idx] = title;
			idx++;
		}
		
		
		outState.putIntArray("resIds", resIds);
		outState.putStringArray("titles", titles);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected int getLayoutRes()
	{
		return R.layout.s_social_network_dialog;
	}

	@Override
	protected int getButtonContainerRes()
	{
		return R.id.dialogButtonContainer;
	}

	@Override
	protected void onButtonClick(String title, int idx)
	{
		if (idx != 0 || titleArray.contains(title))
		{
			idx++;
		}
		
		if (listener != null)
		{
			// The listener is optional; when none is set, the press is ignored.
			listener.onSocialDialogButtonPressed(this, title, idx);
		}
	}
	
	/**
	 * Adds a new button to the dialog
	 * 
	 * @param resId Drawable resource Id
	 */
	public void addButton(Object title, int resId)
	{
		// A title can be given as text or as an Integer that StringHelper.get turns into text.
		if (title instanceof String)
		{
			titleArray.add((String) title);
		}
		else if (title instanceof Integer)
		{
			titleArray.add(StringHelper.get((Integer) title));
		}
		
		resArray.add(resId);
	}
	
	/**
	 * Returns this so the call can be chained.
	 */
	public APSocialNetworkDialog setListener(APSocialNetworkDialogListener listener)
	{
		this.listener = listener;
		return this;
	}
	
	/**
	 * Social network dialog listener
	 */
	public interface APSocialNetworkDialogListener
	{
		/**
		 * Called when a button is pressed
		 */
		public void onSocialDialogButtonPressed(APSocialNetworkDialog dialog, String title, int idx);
	}

}
