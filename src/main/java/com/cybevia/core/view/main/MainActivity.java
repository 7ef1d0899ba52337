package com.cybevia.core.view.main;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.cybevia.appycore.R;
import com.cybevia.core.AppManager;
import com.cybevia.core.helper.API;
import com.cybevia.core.helper.Validation;
import com.cybevia.core.model.Appy;
import com.cybevia.core.model.Cart;
import com.cybevia.core.model.IntermediateMenuAndPage;
import com.cybevia.core.model.Menu;
import com.cybevia.core.model.PushNotification;
import com.cybevia.core.model.Theme;
import com.cybevia.core.view.FragmentTransition;
import com.cybevia.core.view.SkinnableActivity;
import com.cybevia.core.view.custom.APButton;
import com.cybevia.core.view.custom.APImageView;
import com.cybevia.core.view.section.pages.MenuPagesFragment;
import com.cybevia.core.view.share.ComponentFragment;
import com.cybevia.core.view.share.ConciergeFragment;
import com.cybevia.core.view.user.ProfileActivity;
import com.cybevia.core.view.user.RegisterActivity;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.dravotra.helper.DeviceHelper;
import com.dravotra.helper.ShareHelper;
import com.dravotra.helper.SimpleBackgroundTask;
import com.dravotra.helper.StringHelper;
import com.dravotra.helper.TransformAnimation;
import com.dravotra.widget.TPChoiceDialog;
import com.dravotra.widget.TPDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * This is the base Activity for all of the main activities, that's all activities
 * with the left and right menu.
 * It holds the code shared between all templates.
 */
public abstract class MainActivity extends SlidingFragmentActivity implements SkinnableActivity {
	
	// A single instance of the MainActivity.
	protected static MainActivity instance;
	
	// FRAME_LAYOUT id of the MenuPagesFragment.
	public static final int CONTENT_CONTAINER = R.id.am_page_fragment_container;
	// FRAME_LAYOUT id of the ConciergeFragment.
	public static final int CONCIERGE_CONTAINER = R.id.am_concierge_fragment_container;
		
	/**
	 * This is also the broadcast action name, so senders must use this exact string.
	 */
	public static final String CART_BADGE_SHOULD_UPDATE = "CartBadgeShouldUpdate";
	
	// Used to create Facebook request.
	protected UiLifecycleHelper uiHelper;
	/**
	 * Session changes are deliberately ignored; UiLifecycleHelper only requires a callback.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
	    @Override
	    public void call(Session session, SessionState state, Exception exception) {
	    }
	};
	
	// Cart badge for cart menu item.
	protected TextView cartBadge;
	
	// Auto refresh menu item.
	protected APButton reloadAppButton;
	
	/**
	 * Acts only while instance is non-null, which is between onResume and onPause. On success it
	 * shows LoadingActivity, waits 1000 ms, applies the JSON off the main thread, then relaunches
	 * with clear. On failure, a non-null appy means "no new content"; a null appy means an error.
	 */
	protected API.RefreshAppyListener refreshListener = new API.RefreshAppyListener() {
		public void onBegin() {
		}
		public void onFinish(boolean result, final Appy appy, final JSONObject json) {
			// If this Activity is still alive, then continue.
			if (MainActivity.instance != null) {
				if (result) {
					// Bring out the LoadingActivity while we wait for the latest Appy to be set up.
					AppManager.launchActivity(getInstance(), LoadingActivity.class, null, false);
					// The Handler binds to the calling thread's looper, so this must run on a
					// thread that has one. The 1000 ms delay gives the loading screen time to
					// appear.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							SimpleBackgroundTask.createTask(new SimpleBackgroundTask.BackgroundTaskListener() {
								public void onExecute() {
									appy.setAttributes(json);
									appy.setCurrent();
								}
								public void onPostExecute() {
									MainActivity.launch(getInstance(), true);
								}
							});
						}
					}, 1000);
				} else if (appy != null){
					Toast.makeText(getInstance(), StringHelper.get(R.string.m_no_new_content), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getInstance(), StringHelper.get(R.string.e_failed_to_display), Toast.LENGTH_LONG).show();
				}
			}
		}
	};
	
	/**
	 * Receives notification to automatically adjust the height of the Reload App menu.
	 */
	private BroadcastReceiver autoRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Grows the button to 36dp over 500 ms. Skipping when it is already that height stops
			// repeated broadcasts from restarting the animation.
			int newHeight = getResources().getDimensionPixelSize(R.dimen.dp_36);
			if (newHeight != reloadAppButton.getHeight()) {
				TransformAnimation anim = new TransformAnimation(reloadAppButton, 500);
				anim.setNewHeight(newHeight);
				anim.start();
			}
		}
	};
	
	/**
	 * Receives notification to display the selected content.
	 */
	private BroadcastReceiver contentPreviewReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			// A missing key reads as 0.
			long menuId = bundle.getLong("ContentPreviewMenuId");
			long pageId = bundle.getLong("ContentPreviewPageId");
			showContent(menuId, pageId);
		}
	};
	
	/**
	 * Receives notification to update the cart badge.
	 */
	private BroadcastReceiver updateCartBadgeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateCartBadge();
		}
	};
	
	/**
	 * Receives push notification broadcasts.
	 */
	private BroadcastReceiver pushNotificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Get the received notification id.
			Bundle bundle = intent.getExtras();
			String notificationId = bundle.getString("ReceivedNotificationId");
			
			// If activity is active, then display notification now, otherwise wait for activity to
			// restart by storing the notification ID in static context.
			if (instance != null) {
				PushNotification pn = PushNotification.findByNotificationId(notificationId);
				ArrayList<PushNotification> pns = new ArrayList<PushNotification>();
				pns.add(pn);
				showPushNotificationDialog(pns);
			} else {
				PushNotification.pendingId = notificationId;
			}
		}
	};
	
	/**
	 * Gets single instance of this Activity.
	 */
	public static MainActivity getInstance() {
		// Returns null while paused, since onResume sets the instance and onPause clears it.
		return instance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DeviceHelper.isPhone()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			// Tablets pan the window for the soft keyboard instead of resizing it.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
		
		// The layout is set before setup so setup can find its views. Receivers are registered
		// only afterwards because they touch cartBadge and reloadAppButton.
		setContentView(getLayoutResId());
		setup(savedInstanceState);
		registerReceivers();
		
		// Allow FB session and dialog to survive activity lifecycle.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
	}
	
	protected abstract void setup(Bundle savedInstanceState);
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result so pending Facebook dialog calls resolve. Errors show a generic
		// toast; completion needs no action.
		uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
			@Override
			public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
				Toast.makeText(getApplicationContext(), StringHelper.get(R.string.m_generic_error), Toast.LENGTH_LONG).show();
			}
			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
			}
		});
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		uiHelper.onResume();
		// Receivers and listeners treat a non-null instance as "in foreground".
		instance = this;
		
		// Retrieve unread push notifications, if the app was launched from a push notification, then
		// we prioritize on that notification.
		ArrayList<PushNotification> notifications = PushNotification.unreadNotifications(Appy.current());
		// The pending id is consumed once and cleared before the search, even if no unread
		// notification matches it.
		String notificationId = PushNotification.pendingId;
		if (notificationId != null) {
			PushNotification.pendingId = null;
			for (PushNotification pn : notifications) {
				// The matching notification moves to the front. The break is required: continuing
				// the for-each after changing the list would throw
				// ConcurrentModificationException.
				if (pn.getNotificationId().equals(notificationId)) {
					notifications.remove(pn);
					notifications.add(0, pn);
					break;
				}
			}
		}
		showPushNotificationDialog(notifications);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
		instance = null;
	}
	
	@Override
	public void onDestroy() {
		// Receivers are unregistered before super.onDestroy().
		unregisterReceivers();
		super.onDestroy();
		uiHelper.onDestroy();
	}
	
	/*================================================ Intercept Back Key ================================================*/
	
	@Override
	public void onBackPressed() {
		// Back closes, in priority order: the sliding menu, then the concierge, then the content
		// pages. Only after that does the activity handle it.
		if (getSlidingMenu().isMenuShowing()) {
			getSlidingMenu().showContent();
		} else if (ConciergeFragment.hasInstance()) {
			hideConcierge(true);
		} else if (MenuPagesFragment.hasInstance()) {
			hideContent(true);
		} else {
			super.onBackPressed();
		}
	}
	
	/*================================================ Register/Unregister Receivers ================================================*/
	
	/**
	 * Register notifications against its listeners.
	 */
	protected void registerReceivers() {
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
		lbm.registerReceiver(autoRefreshReceiver, new IntentFilter("AppDidRefresh"));
		lbm.registerReceiver(contentPreviewReceiver, new IntentFilter("ContentPreviewDidPress"));
		lbm.registerReceiver(pushNotificationReceiver, new IntentFilter("DidReceivePushNotification"));
		lbm.registerReceiver(updateCartBadgeReceiver, new IntentFilter(CART_BADGE_SHOULD_UPDATE));
	}
	
	/**
	 * Remove observers so that when the listeners themselves are destroyed
	 * (along with the activity), the app doesn't crash.
	 */
	protected void unregisterReceivers() {
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
		lbm.unregisterReceiver(autoRefreshReceiver);
		lbm.unregisterReceiver(contentPreviewReceiver);
		lbm.unregisterReceiver(pushNotificationReceiver);
		lbm.unregisterReceiver(updateCartBadgeReceiver);
	}
	
	/*================================================ Methods ================================================*/
	
	/**
	 * Launch activity to web browser.
	 */
	protected void showWebsite(String url) {
		if (Validation.isValid(url)) {
			String absoluteURL = url;
			if (! (url.startsWith("http://") || url.startsWith("https://"))) {
				absoluteURL = "http://" + url;
			}
				
			// Failures such as no app handling ACTION_VIEW are only logged.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(absoluteURL));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Display a dialog to allow user to share to Facebook.
	 */
	protected void showFacebookDialog() {
		// Any failure here, not only a missing Facebook app, shows the not-found toast.
		try {
			Appy appy = Appy.current();
			FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this)
			.setName(appy.getTitle())
			.setDescription("Shared via " + AppManager.getAppSetting().getApplicationName())
			.setLink("http://preview.sharehost.example/" + appy.getAppyId()) 
			.setPicture(Theme.current().getLogo())
			.build();
			uiHelper.trackPendingDialogCall(shareDialog.present());
		} catch (Exception e) {
			Toast.makeText(this, StringHelper.get(R.string.e_facebook_app_not_found), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Display a dialog to allow user to share to Twitter.
	 */
	protected void showTwitterDialog() {
		String url = "http://preview.sharehost.example/" + Appy.current().getAppyId();
		
		// Only the listed packages are offered, and only those installed come back. An empty
		// result shows a toast instead.
		List<Intent> intents = ShareHelper.getSupportIntents(this,
				Intent.ACTION_SEND,
				"text/plain",
				new String[] {
						"com.twitter.android", // Twitter official
						"com.handmark.tweetcaster", // Tweet Caster
						"com.thedeck.android", // Deck
						"com.levelup.touiteur", // Touiteur
						"com.hootsuite.droid", // HootSuite
						"com.dotsandlines.carbon" // Carbon
						});

		if (intents.size() == 0) {
			Toast.makeText(this, StringHelper.get(R.string.e_twitter_app_not_found), Toast.LENGTH_LONG).show();
		}
		else {
			for (Intent intent : intents) {
				intent.putExtra(Intent.EXTRA_SUBJECT, AppManager.getAppSetting().getApplicationName());
				intent.putExtra(Intent.EXTRA_TEXT, url);
			}
			
			ShareHelper.showActivitySelector(this, StringHelper.get(R.string.a_select_twitter_client), intents);
		}
	}
	
	/**
	 * Show activity for the user to register.
	 */
	protected void showRegisterActivity() {
		AppManager.launchActivity(this, RegisterActivity.class, null, 0);
	}
	
	/**
	 * Show activity for the user to edit profile.
	 */
	protected void showProfileActivity() {
		AppManager.launchActivity(this, ProfileActivity.class, null, 0);
	}
	
	/**
	 * Reload the app with the Appy refreshed by auto refresh.
	 */
	protected void reloadAppyFromAutoRefresh() {
		// Same sequence as refreshListener. AppManager.refreshedAppy and newAppyJSON must both be
		// set before this is called.
		AppManager.launchActivity(getInstance(), LoadingActivity.class, null, false);
		
		// Delay the setup of the refreshed appy so that the loading screen has
		// the chance to display.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				SimpleBackgroundTask.createTask(new SimpleBackgroundTask.BackgroundTaskListener() {
					public void onExecute() {
						Appy appy = AppManager.refreshedAppy;
						JSONObject json = AppManager.newAppyJSON;
						appy.setAttributes(json);
						appy.setCurrent();
					}
					public void onPostExecute() {
						MainActivity.launch(getInstance(), true);
					}
				});
			}
		}, 1000);
	}
	
	/*================================================ Specialized Methods ================================================*/
	
	protected void updateCartBadge() {
		Cart cart = Cart.find(Appy.current(), "order");
		// A never-saved cart or one with zero items hides the badge. INVISIBLE keeps its layout
		// space.
		if (cart.isNewObject()) {
			cartBadge.setVisibility(View.INVISIBLE);	
		} else {
			int items = cart.getItemCount();
			if (items == 0) {
				cartBadge.setVisibility(View.INVISIBLE);	
			} else {
				cartBadge.setVisibility(View.VISIBLE);
				cartBadge.setText(String.valueOf(items));	
			}
		}
	}
	
	/**
	 * Shows one dialog per call and consumes the list from the head; Next recurses on the rest.
	 * Each notification is marked read and cleared from the status bar before its dialog appears.
	 */
	private void showPushNotificationDialog(final ArrayList<PushNotification> notifications) {
		// Display the first notification if the activity is active and there is any notification left.
		if ((instance != null) && (notifications != null) && (notifications.size() > 0)) {
			// Computed before the removal. For example, 3 queued means Next is shown and 2 remain
			// afterwards.
			final boolean hasNext = notifications.size() > 1 ? true : false;
			
			PushNotification pn = notifications.remove(0);
			NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			pn.markAsRead();
	        // The notification id must parse as an int, or this throws NumberFormatException.
	        notificationManager.cancel(Integer.valueOf(pn.getNotificationId()));
	        
	        TPChoiceDialog d = new TPChoiceDialog();
	        d.setTitle(pn.getTitle());
	        d.setMessage(pn.getMessage());
	        
	        if (hasNext) {
	        	d.setButtons(R.string.b_next, R.string.b_close);
	        } else {
	        	d.setButtons(R.string.b_close);
	        }
	        
	        d.setListener(new TPChoiceDialog.TPChoiceDialogListener() {
				@Override
				public void onDialogButtonPressed(TPDialog dialog, String buttonTitle, int buttonIndex) {
					// Index 0 means Next only when two buttons exist. With one button, index 0 is
					// Close.
					if ((hasNext) && (buttonIndex == 0)) {
						showPushNotificationDialog(notifications);
					}
				}
	        });
			
	        d.show(getSupportFragmentManager(), null);
		}
	}
	
	/*================================================ Navigation around the app ================================================*/
	
	/**
	 * Returns the MainActivity subclass for the current template.
	 */
	public static Class<?> getClassByTemplate() {
		// Always returns T1MainActivity.
		return T1MainActivity.class;
	}
	
	/**
	 * This is the only static method to facilitate launching of Activity, because in every template,
	 * we are launching the Activity which extends MainActivity.
	 */
	public static void launch(Context context, boolean clear) {
		AppManager.launchActivity(context, getClassByTemplate(), null, clear);
	}
	
	/**
	 * Show content fragment related to the passed-in <code>Menu</code>.
	 */
	public void showContent(long menuId, long pageId) {
		// A matching menu/page link must exist; its sort order selects the starting page.
		Menu menu = (Menu) new Menu().findById(menuId);
		IntermediateMenuAndPage menuPage = IntermediateMenuAndPage.find(menuId, pageId);
		
		final FragmentManager fm = getSupportFragmentManager();
		MenuPagesFragment fragment = MenuPagesFragment.newInstance(menu, menuPage.getSortOrder());
		FragmentTransition cft = new FragmentTransition(fm, fragment, fragment.getContainerId(), true);
		cft.setFragmentTag(fragment.getFragmentTag());
		cft.execute();
	}
	
	/**
	 * Hide <code>MenuPagesFragment</code> from view.
	 */
	public void hideContent(boolean animate) {
		MenuPagesFragment fragment = MenuPagesFragment.getInstance();
		
		if (fragment != null) {
			if (animate == false) {
				fragment.setAnimationDuration(0);
			}

			FragmentManager fm = getSupportFragmentManager();
			FragmentTransition cft = new FragmentTransition(fm, fragment, fragment.getContainerId(), false);
			cft.setFragmentTag(fragment.getFragmentTag());
			cft.execute();
		}
	}
	
	/**
	 * Show the passed-in <code>ConciergeFragment</code>.
	 */
	public void showConcierge(ConciergeFragment fragment) {
		// The sliding menu closes without animation before the concierge slides in.
		if (getSlidingMenu().isMenuShowing()) {
			getSlidingMenu().showContent(false);
		}

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransition cft = new FragmentTransition(fm, fragment, fragment.getContainerId(), true);
		cft.setFragmentTag(fragment.getFragmentTag());
		
		// Captured before the new transition runs. An existing concierge performs the swap itself;
		// otherwise the transition executes directly.
		final ConciergeFragment oldFragment = ConciergeFragment.getInstance();
		fragment.setOnTransitionBeginlistener(new ComponentFragment.OnTransitionBeginListener() {
			@Override
			public void onBegin(ComponentFragment fragment, int transit, boolean enter) {
				// The concierge background turns opaque and clickable as the new fragment begins.
				// hideConcierge reverses this when its transition ends.
				APImageView backgroundImageView = (APImageView)findViewById(R.id.am_concierge_background);
				backgroundImageView.setAlpha(1.0F);
				backgroundImageView.setClickable(true);
			}
		});
		
		if (oldFragment != null) {
			oldFragment.handleTransition(cft);
		} else {
			cft.execute();
		}
	}
	
	/**
	 * Hide <code>ConciergeFragment</code> from view.
	 */
	public void hideConcierge(boolean animate) {
		// Try to retrieve the fragment in case flag is wrong, e.g. due to crash.
		FragmentManager fm = getSupportFragmentManager();
        // This only finds a fragment that was added under the tag "ConciergeFragment".
        ConciergeFragment fragment = (ConciergeFragment) fm.findFragmentByTag("ConciergeFragment");
		if (fragment != null) {
			FragmentTransition cft = new FragmentTransition(fm, fragment, fragment.getContainerId(), false);
			cft.setFragmentTag(fragment.getFragmentTag());
			
			if (animate == false) {
				// A duration of 0 makes the exit immediate. It must be set before handleTransition
				// runs.
				fragment.setAnimationDuration(0);
			}
			
			fragment.setOnTransitionEndlistener(new ComponentFragment.OnTransitionEndListener() {
				@Override
				public void onEnd(ComponentFragment fragment, int transit, boolean enter) {
					APImageView backgroundImageView = (APImageView)findViewById(R.id.am_concierge_background);
					backgroundImageView.setAlpha(0.0F);
					backgroundImageView.setClickable(false);
				}
			});
			
			fragment.handleTransition(cft);
		}
	}
}
