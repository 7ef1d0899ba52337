/*
 * Finds activities that handle an action and MIME type, optionally keeps only those whose package
 * name starts with one of the given prefixes, and opens a chooser listing one targeted intent per
 * package.
 */
package com.dravotra.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ShareHelper {

	public static List<ResolveInfo> getSupportPackages(Context context, final String action, final String type, final String[] mustContain) {
		final Intent intent = new Intent(action);
		intent.setType(type);

		final List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
		
		// A null prefix array returns the unfiltered list, while an empty array returns an empty
		// list.
		if (mustContain != null) {
			final List<ResolveInfo> newList = new ArrayList<ResolveInfo>();
			for (final ResolveInfo ri : list) {
				for (final String mustHasString : mustContain) {
					// Prefix match, not substring: "com.example" keeps "com.example.app" but not
					// "org.com.example"; the break stops one activity being added twice.
					if (ri.activityInfo.packageName.startsWith(mustHasString)) {
						newList.add(ri);
						break;
					}
				}
			}
			return newList;
		} else
			return list;
	}
	
	public static List<Intent> getSupportIntents(Context context, final String action, final String type, final String[] mustContain) {
		final List<Intent> intentList = new ArrayList<Intent>();
		final List<ResolveInfo> list = getSupportPackages(context, action, type, mustContain);
		
		for (final ResolveInfo ri : list) {
			final Intent intent = new Intent(action);
			// Each intent is pinned to one package, so the chooser shows just the filtered apps.
			intent.setPackage(ri.activityInfo.packageName);
			intent.setType(type);
			intentList.add(intent);
		}
		
		return intentList;
	}

    public static void showActivitySelector(final Context context, final String text, final List<Intent> shareIntents) {
    	if (shareIntents.size() == 0)
    		return;
    	
    	// Removes from the caller's list, so the list is one shorter after this call; the removed
    	// intent becomes the chooser's main target and the rest are extra entries.
    	final Intent firstIntent = shareIntents.remove(0);
    	final Intent cIntent = Intent.createChooser(firstIntent, text);
    	cIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, shareIntents.toArray(new Parcelable[]{}));
        context.startActivity(cIntent);
    }
	
}
