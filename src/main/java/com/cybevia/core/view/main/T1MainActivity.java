/*
 * Runs the main screen: a pager with a home section first and then one section per menu, a row of
 * thumbnail previews that follows the selected section, and a right-hand sliding sidebar with
 * concierge, optional booking and social tabs plus an account button. Concierge requests come in
 * as "ShowConcierge" local broadcasts, or from the cart button, with an int "ConciergeMenuTag".
 * showConciergeReceiver may hold some tags behind a login dialog, and handleConciergeExtras turns
 * each tag into a fragment, an activity, a dialog or a cart addition. A request put off for login
 * is kept in pendingFragmentExtra and replayed in onResume.
 */
package com.cybevia.core.view.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.cybevia.appycore.R;
import com.cybevia.core.AppManager;
import com.cybevia.core.helper.API;
import com.cybevia.core.model.Appy;
import com.cybevia.core.model.Cart;
import com.cybevia.core.model.Detail;
import com.cybevia.core.model.Menu;
import com.cybevia.core.model.Page;
import com.cybevia.core.model.Theme;
import com.cybevia.core.object.User;
import com.cybevia.core.view.about.AboutFragment;
import com.cybevia.core.view.cart.CartFragment;
import com.cybevia.core.view.custom.APButton;
import com.cybevia.core.view.custom.APFragmentTab;
import com.cybevia.core.view.custom.APImageView;
import com.cybevia.core.view.directory.DirectoryFragment;
import com.cybevia.core.view.feedback.FeedbackFragment;
import com.cybevia.core.view.group.GroupSearchActivity;
import com.cybevia.core.view.map.MapsFragment;
import com.cybevia.core.view.reward.RedeemFragment;
import com.cybevia.core.view.search.SearchActivity;
import com.cybevia.core.view.section.home.HomeFragment;
import com.cybevia.core.view.section.menu.MenuFragment;
import com.cybevia.core.view.section.menu.MenuPreviewFragment;
import com.cybevia.core.view.section.pages.MenuPagesFragment;
import com.cybevia.core.view.share.APSocialNetworkDialog;
import com.cybevia.core.view.share.ConciergeFragment;
import com.cybevia.core.view.sidebar.right.T1BookingMenuFragment;
import com.cybevia.core.view.sidebar.right.T1ConciergeMenuFragment;
import com.cybevia.core.view.sidebar.right.T1SocialMenuFragment;
import com.cybevia.core.view.survey.SurveyFragment;
import com.cybevia.core.view.user.RegisterActivity;
import com.cybevia.core.view.weather.WeatherFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dravotra.helper.DeviceHelper;
import com.dravotra.helper.StringHelper;
import com.dravotra.widget.TPChoiceDialog;
import com.dravotra.widget.TPDialog;
import com.dravotra.widget.TPPager;
import com.dravotra.widget.TPStatePagerAdapter;

import java.util.ArrayList;

/**
 * T1 default MainActivity
 */
public
final
class T1MainActivity extends MainActivity
{
    //--------------------------------------------------------------------------------
    // Custom Constants
    //--------------------------------------------------------------------------------

    //Broadcast intent
    public static final String SECTION_DID_CHANGE = "Section did change";
    /**
     * Key of the int extra sent with SECTION_DID_CHANGE. It holds the newly selected pager
     * position, where 0 is the home section and position n is menu n-1.
     */
    public static final String CURRENT_SECTION    = "Current section";

    /**
     * Key of a user-data flag. Once it is set, setup stops opening the register screen on its own.
     */
    private static final String DID_SHOW_REGISTER_VIEW = "Did Show Register View";

    //--------------------------------------------------------------------------------
    // Variables
    //--------------------------------------------------------------------------------

    //Local
    private ArrayList<MenuPreviewFragment> menuPreviews;
    /**
     * Extras of a concierge request saved when the user chose to log in first. onResume acts on it
     * once after returning and then sets it back to null.
     */
    private Bundle                         pendingFragmentExtra;

    //Controls
    private TPPager               pager;
    /**
     * Holds the thumbnail previews. onPageSelected scrolls it so the preview of the selected
     * section comes into view.
     */
    private HorizontalScrollView  thumbnailScrollView;
    /**
     * Shows the title of the preview that matches the selected pager position.
     */
    private TextView              sectionTitleLabel;
    private SlidingMenu           sidebar;
    private APButton              accountButton;

    //--------------------------------------------------------------------------------
    // Overridden Methods
    //--------------------------------------------------------------------------------

    @Override
    protected void
    setup(Bundle savedInstanceState)
    {
        //Setup
        setBehindContentView(R.layout.t1_l_right_sidebar);

        //Get Data
        final Appy   appy   = Appy.current();
        final Detail detail = Detail.current();

        //Top bar
        Topbar topbar = (Topbar) findViewById(R.id.am_topbar);
        topbar.init();

        //Set blur background
        final APImageView conciergeImageView = (APImageView) findViewById(R.id.am_concierge_background);
        final APImageView sidebarImageView   = (APImageView) findViewById(R.id.ls_background);

        // The blurred background is made asynchronously. The callback puts the same bitmap on both
        // the concierge background and the sidebar background.
        appy.getBlurredBackgroundImage(true, new Appy.GenerateBlurBackgroundListener()
        {
            @Override
            public void
            onFinished(boolean success, Bitmap blurredBackground)
            {
                conciergeImageView.setImageBitmap(blurredBackground);
                sidebarImageView.setImageBitmap(blurredBackground);
            }
        });

        //Get All Menus/Pages/Sub Pages
        final ArrayList<Menu> menus          = detail.getMenus(DeviceHelper.isPhone());
        // Used below for the offscreen page limit. It is the number of menus, without the home
        // page.
        final int             totalMenuCount = menus.size();

        sectionTitleLabel         = (TextView)  findViewById(R.id.lt_title);
        // These fields are not declared in this class, so they are inherited. They are filled here
        // before updateCartBadge and the reload button use them.
        cartBadge                 = (TextView)  findViewById(R.id.lt_cart_badge);
        this.reloadAppButton      = (APButton)  findViewById(R.id.am_reload_app_button);
        this.reloadAppButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void
            onClick(View v)
            {
                // The reload button leads to the inherited auto-refresh reload of the app.
                reloadAppyFromAutoRefresh();
            }
        });

        //Adapter
        TPStatePagerAdapter adapter = new TPStatePagerAdapter(getSupportFragmentManager())
        {
            @Override
            public Fragment
            createFragment(int idx)
            {
                Fragment f;

                if ( idx == 0 )
                    // First page is the home page, which is not one of the menus.
                    f = HomeFragment.newInstance();
                else
                    // -1 because of the extra home page
                    f = MenuFragment.newInstance(menus.get(idx - 1), idx);

                return f;
            }
        };

        //Include the home page in the total count
        adapter.setTotalSection(menus.size() + 1);

        //Pager
        this.pager = (TPPager) findViewById(R.id.am_section_pager);
        this.pager.setAdapter(adapter);
        this.pager.setScrollDurationFactor(1.5);
        this.pager.setSwipeEnable(DeviceHelper.isPhone());
        this.pager.setOffscreenPageLimit(DeviceHelper.isPhone() ? totalMenuCount + 1 : 1);


        this.updateCartBadge();

        //Thumbnails
        menuPreviews = new ArrayList<MenuPreviewFragment>();

        // On a fresh start the previews are made here. After a restore from saved state the
        // fragment manager brings them back, in the order they were added.
        this.thumbnailScrollView = (HorizontalScrollView) findViewById(R.id.am_thumbnail_scrollview);

        if ( savedInstanceState == null )
        {
            // Starts at 1 because index 0 is the welcome preview for the home page. Each preview's
            // index then equals its pager position, for example the third menu gets index 3.
            int idx = 1;

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            MenuPreviewFragment f;
            ArrayList<Menu>     tMenus;

            //Welcome preview
            final String welcome = StringHelper.get(this, R.string.l_welcome);
            // The welcome preview uses the theme thumbnail and section index 0, matching
            // HomeFragment at pager position 0.
            f = MenuPreviewFragment.newInstance(welcome, Theme.current().getImage().getThumb(), 0);
            ft.add(R.id.am_thumbnail_container, f);
            menuPreviews.add(f);

            //Others
            tMenus = detail.getMenus(DeviceHelper.isPhone());

            for ( Menu m : tMenus )
            {
                f = MenuPreviewFragment.newInstance(m, idx);
                ft.add(R.id.am_thumbnail_container, f);
                menuPreviews.add(f);

                idx++;
            }

            // commit schedules the additions. The previews' views are created after this call
            // returns, not during it.
            ft.commit();
        }
        else
        {
            // The fragment manager also holds the sidebar tab fragments and others, so only
            // MenuPreviewFragment instances are collected.
            for ( Fragment restored : getSupportFragmentManager().getFragments() )
            {
                if ( restored instanceof MenuPreviewFragment )
                {
                    menuPreviews.add((MenuPreviewFragment) restored);
                }
            }
        }

        //Listener
        this.pager.setOnPageChangeListener(this.pageChangeListener);

        //Sidebar
        this.sidebar = this.getSlidingMenu();
        this.sidebar.setMode(SlidingMenu.RIGHT);
        // With TOUCHMODE_NONE the content cannot be swiped to open the sidebar. It opens only
        // through toggle(), from the menu key or the sidebar button.
        this.sidebar.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        this.sidebar.setShadowDrawable(R.drawable.s_shadow_right);
        this.sidebar.setShadowWidthRes(R.dimen.dp_10);
        // The behind offset is the display width minus the dimension, so the visible sidebar is
        // exactly that dimension wide. For example, a 1080px display and an 810px dimension give a
        // 270px offset.
        this.sidebar.setBehindOffset(DeviceHelper.getDisplayWidth() - (int) this.getResources().getDimension(R.dimen.dp_270));
        this.sidebar.setFadeDegree(0.35f);
        this.sidebar.setBehindScrollScale(0.25f);

        //--------------------------------------------------------------------------------
        // Sidebar Tabs
        //--------------------------------------------------------------------------------
        final APFragmentTab tab;
        TextView sidebarHotelTitle;
        TextView sidebarFirstAddress;

        tab = (APFragmentTab) findViewById(R.id.ls_tab);

        //Tabs
        tab.setup(this, this.getSupportFragmentManager(), R.id.ls_tab_fragment_container);

        //Concierge tab
        TabHost.TabSpec conciergeTab = tab.newTabSpec("0").setIndicator(StringHelper.get(this, R.string.b_concierge));
        // Tab tags are fixed strings. With the booking tab turned off, the remaining tags are "0"
        // and "2" rather than being renumbered.
        tab.addTab(conciergeTab, T1ConciergeMenuFragment.class, null);

        //Booking tab
        if ( this.getResources().getBoolean(R.bool.allow_booking_tab) )
        {
            TabHost.TabSpec bookingTab = tab.newTabSpec("1").setIndicator(StringHelper.get(this, R.string.b_booking));
            tab.addTab(bookingTab, T1BookingMenuFragment.class, null);
        }

        //Social tab
        TabHost.TabSpec socialTab = tab.newTabSpec("2").setIndicator(StringHelper.get(this, R.string.a_share));
        tab.addTab(socialTab, T1SocialMenuFragment.class, null);

        //Sidebar title
        sidebarHotelTitle = (TextView) findViewById(R.id.ls_title);
        sidebarHotelTitle.setText(appy.getTitle());

        //Sidebar address
        sidebarFirstAddress = (TextView) findViewById(R.id.ls_address);
        sidebarFirstAddress.setText(appy.getDetail().getFullAddress(false));

        //First tab UI
        tab.updateTabUI(true);
        // Each tab change refreshes the tab UI, which updates the button states.
        tab.setOnTabChangedListener(new TabHost.OnTabChangeListener()
        {
            @Override
            public void
            onTabChanged(String id)
            {
                //For button states update
                tab.updateTabUI(true);
            }
        });
        this.accountButton = (APButton) findViewById(R.id.ls_account);
        // Without the loyalty program the account button is hidden. With it, the label shows the
        // login state at setup, and userUpdateReceiver keeps the label current afterwards.
        if ( User.isEnableLoyaltyProgram() )
        {
            if ( User.current() != null )
            {
                this.accountButton.setText(R.string.b_my_account);
            }
            else
            {
                this.accountButton.setText(R.string.b_register_account);
            }

            this.accountButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void
                onClick(View v)
                {
                    // The login state is checked at click time, so a login that happened after
                    // setup opens the profile instead of registration.
                    if ( User.current() == null )
                    {
                        showRegisterActivity();
                    }
                    else
                    {
                        showProfileActivity();
                    }
                }
            });
        }
        else
        {
            this.accountButton.setVisibility(View.GONE);
        }

        //User data for auto show user register view after the first launch
        AppManager.UserData userData =  AppManager.getUserData();
        // The register screen opens on its own at most once. This needs loyalty enabled, no
        // current user and the flag unset. The flag is written before launching, so the screen
        // does not open again even if the user leaves it without registering.
        if ( User.isEnableLoyaltyProgram()                            &&
                User.current() == null                                &&
                !userData.getBoolean(DID_SHOW_REGISTER_VIEW, false) )
        {
            userData.setBoolean(DID_SHOW_REGISTER_VIEW, true);
            AppManager.launchActivity(this, RegisterActivity.class, null, false);
        }
    }

    @Override
    public boolean
    onKeyDown(int keyCode, KeyEvent event)
    {
        // The menu key hides the keyboard and toggles the sidebar. It returns false without
        // passing the event to the superclass.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_MENU:
            {
                DeviceHelper.hideKeyboard(getWindow());
                this.toggle();
                return false;
            }

            default:
            {
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void
    onBackPressed()
    {
        //Menu status, concierge status
        SlidingMenu s          = this.getSlidingMenu();
        // When the sidebar is showing, a concierge fragment exists, or menu pages exist, the empty
        // branches leave callSuper true and super.onBackPressed handles the press. Only a non-home
        // section is handled here: it returns to the home section instead of leaving.
        boolean     callSuper  = true;

        //Menu
        if ( s.isMenuShowing() )
        {
        }

        //Concierge
        else if ( ConciergeFragment.hasInstance() )
        {
        }

        //Menu Pages
        else if ( MenuPagesFragment.hasInstance() )
        {
        }

        //Change Section
        else if ( this.pager.getCurrentItem() != 0 )
        {
            //Show home section
            this.pager.setCurrentItem(0);
            callSuper = false;
        }

        //Exit app
        if ( callSuper )
        {
            super.onBackPressed();
        }
    }

    @Override
    public void
    onResume()
    {
        super.onResume();

        // Runs after returning from RegisterActivity, which is launched when the user accepts a
        // login prompt.
        if ( pendingFragmentExtra != null )
        {
            // Only one pending fragment is kept
            int tag = pendingFragmentExtra.getInt("ConciergeMenuTag");
            // The reward and the two carts need a logged-in user. If the user returned from
            // registering without logging in, only a toast is shown. Feedback and survey are
            // handled either way.
            if ( User.current() == null  &&
                    ( tag == AppManager.CONCIERGE_REWARD ||
                            tag == AppManager.CONCIERGE_SHOW_PURCHASE_CART || tag == AppManager.CONCIERGE_SHOW_BOOKING_CART ) )
            {
                Toast.makeText(this, StringHelper.get(R.string.e_login_required), Toast.LENGTH_SHORT).show();
            }
            else
            {
                // Reached for any tag once a user is logged in, and for feedback and survey even
                // without a login.
                handleConciergeExtras(pendingFragmentExtra);
            }
            // Cleared so a later resume does not replay the same request.
            pendingFragmentExtra = null;
        }
    }

    @Override
    public int
    getLayoutResId()
    {
        return R.layout.t1_a_main;
    }

    @Override
    protected void
    registerReceivers()
    {
        super.registerReceivers();

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        // Each action string registered here has a matching unregisterReceiver call below, so the
        // four receivers are added and removed as a set.
        lbm.registerReceiver(this.showConciergeReceiver, new IntentFilter("ShowConcierge"));
        lbm.registerReceiver(this.menuPreviewReceiver, new IntentFilter("MenuPreviewDidPress"));
        lbm.registerReceiver(this.hideConciergeReceiver, new IntentFilter("ConciergeFragmentWillHide"));
        lbm.registerReceiver(this.userUpdateReceiver, new IntentFilter("UserDidUpdate"));
    }

    @Override
    protected void
    unregisterReceivers()
    {
        super.unregisterReceivers();

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.unregisterReceiver(this.showConciergeReceiver);
        lbm.unregisterReceiver(this.menuPreviewReceiver);
        lbm.unregisterReceiver(this.hideConciergeReceiver);
        lbm.unregisterReceiver(this.userUpdateReceiver);
    }

    //--------------------------------------------------------------------------------
    // Events
    //--------------------------------------------------------------------------------

    public void
    cartButtonDidPress(View v)
    {
        DeviceHelper.hideKeyboard(this.getWindow());

        // This builds the same intent a "ShowConcierge" broadcast carries and calls the receiver
        // directly, so the cart goes through the same login check as broadcast requests.
        Intent i = new Intent("ShowConcierge");
        i.putExtra("ConciergeMenuTag", AppManager.CONCIERGE_SHOW_PURCHASE_CART);

        showConciergeReceiver.onReceive(this, i);
    }

    public void
    shareButtonDidPress(View v)
    {
        DeviceHelper.hideKeyboard(this.getWindow());

        // Two share buttons are added before cancel. socialDialogListener acts only on indices 1
        // and 2.
        APSocialNetworkDialog d = new APSocialNetworkDialog();
        d.addButton(R.string.b_share_to_facebook, R.drawable.s_facebook_icon);
        d.addButton(R.string.b_share_to_twitter, R.drawable.s_twitter_icon);
        d.setButtons(R.string.b_cancel);

        d.setTitle(R.string.a_share);
        d.setListener(socialDialogListener);
        d.show(this.getSupportFragmentManager(), null);
    }

    public void
    sideBarButtonDidPress(View v)
    {
        //Show/Hide the sidebar
        DeviceHelper.hideKeyboard(this.getWindow());
        this.toggle();
    }


    //--------------------------------------------------------------------------------
    // Private Helper Methods
    //--------------------------------------------------------------------------------

    private void
    handleConciergeExtras(Bundle extras)
    {
        //Extras
        final int tag = extras.getInt("ConciergeMenuTag");

        //Default menu item
        ConciergeFragment menuFragment = null;

        // Most tags produce a concierge fragment that is shown at the end. Search, the two share
        // tags, website and refresh act directly and leave menuFragment null. Any tag not listed
        // is treated as a page id and added to the cart.
        switch (tag)
        {
            //Universal Page
            case AppManager.CONCIERGE_ABOUT:
                menuFragment = AboutFragment.newInstance();
                break;

            case AppManager.CONCIERGE_FEEDBACK:
                menuFragment = FeedbackFragment.newInstance();
                break;

            case AppManager.CONCIERGE_SURVEY:
                menuFragment = SurveyFragment.newInstance();
                break;

            case AppManager.CONCIERGE_DIRECTORY:
                menuFragment = DirectoryFragment.newInstance();
                break;

            case AppManager.CONCIERGE_MAPS:
                // Maps receives the full extras bundle, unlike the other fragments, which take no
                // arguments.
                menuFragment = MapsFragment.newInstance(extras);
                break;

            case AppManager.CONCIERGE_WEATHER:
                menuFragment = WeatherFragment.newInstance();
                break;

            //Group Search
            case AppManager.CONCIERGE_SEARCH:
            {
                //Show
                if ( AppManager.getAppSetting().isGroupApp() )
                {
                    // Search launches from the static MainActivity.instance rather than this. The
                    // group flag from the app settings chooses between the two search screens.
                    GroupSearchActivity.launch(MainActivity.instance, false);
                }
                else
                {
                    SearchActivity.launch(MainActivity.instance, false);
                }

                break;
            }

            //Commerce Page
            case AppManager.CONCIERGE_REWARD:
            {
                // The reward page id comes from the "_id" long extra, not from the tag.
                long   pageId = extras.getLong("_id");
                Page   page   = (Page) new Page().findById(pageId);

                menuFragment = RedeemFragment.newInstance(page);

                break;
            }
            case AppManager.CONCIERGE_SHOW_PURCHASE_CART:
            {
                // The two carts are told apart by their type strings, "order" for purchases and
                // "booking" for bookings.
                menuFragment = CartFragment.newInstance( Cart.findOrCreate(Appy.current(), "order") );
                break;
            }

            case AppManager.CONCIERGE_SHOW_BOOKING_CART:
            {
                menuFragment = CartFragment.newInstance( Cart.find(Appy.current(), "booking") );
                break;
            }

            case AppManager.CONCIERGE_FACEBOOK_SHARE:
            {
                showFacebookDialog();
                break;
            }

            case AppManager.CONCIERGE_TWITTER_SHARE:
            {
                showTwitterDialog();
                break;
            }

            case AppManager.CONCIERGE_SHOW_WEB_SITE:
            {
                // The address to open comes from the "urlToOpen" string extra.
                showWebsite(extras.getString("urlToOpen"));
                break;
            }

            //Refresh
            case AppManager.CONCIERGE_REFRESH:
            {
                TPChoiceDialog refreshDialog = new TPChoiceDialog();
                refreshDialog.setTitle(R.string.a_refresh);
                refreshDialog.setMessage(R.string.m_refresh_confirm);
                refreshDialog.setButtons(R.string.b_yes, R.string.b_cancel);
                refreshDialog.setListener(new TPChoiceDialog.TPChoiceDialogListener()
                {
                    @Override
                    public void
                    onDialogButtonPressed(TPDialog dialog, String buttonTitle, int buttonIndex)
                    {
                        // Index 0 is the Yes button from setButtons, which starts the app refresh.
                        // Cancel does nothing.
                        if ( buttonIndex == 0 )
                        {
                            API.refreshApp(Appy.current(), refreshListener);
                        }
                    }
                });
                refreshDialog.show(getSupportFragmentManager(), null);
                break;
            }

            default:
            {
                // The tag itself is widened to a long page id. For example, tag 42 adds page 42 to
                // the cart, and no concierge fragment is shown.
                long id = tag;
                Page page = (Page) new Page().findById(id);

                Cart.addItem(page);
                break;
            }
        }

        // Only the cases that built a fragment reach showConcierge.
        if ( menuFragment != null )
        {
            showConcierge(menuFragment);
        }
    }

    //--------------------------------------------------------------------------------
    // Delegates
    //--------------------------------------------------------------------------------

    //Share dialog actions
    private APSocialNetworkDialog.APSocialNetworkDialogListener socialDialogListener = new APSocialNetworkDialog.APSocialNetworkDialogListener()
    {
        @Override
        public void
        onSocialDialogButtonPressed(APSocialNetworkDialog dialog, String buttonTitle, int buttonIndex)
        {
            // Index 1 opens Facebook and index 2 opens Twitter. Any other index does nothing.
            switch (buttonIndex)
            {
                case 1:
                {
                    showFacebookDialog();
                    break;
                }
                case 2:
                {
                    showTwitterDialog();
                    break;
                }
            }
        }
    };

    //Pager
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {
        // The last selected position, starting at 0 for home. It tells onPageSelected which way
        // the thumbnail row should scroll.
        private int previousPage = 0;

        @Override
        public void
        onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }

        @Override
        public void
        onPageScrollStateChanged(int state)
        {
        }

        @Override
        public void
        onPageSelected(int position)
        {
            //Broadcast page data
            LocalBroadcastManager.getInstance(getApplication()).
                    sendBroadcast(
                            new Intent(SECTION_DID_CHANGE)
                                    .putExtra(CURRENT_SECTION, position));

            // The broadcast goes out before the preview update. If the preview lookup fails, for
            // example because the position is out of range or the view is not yet created, the
            // exception is only printed and previousPage is still updated.
            try
            {
                // Works because menuPreviews index n is pager position n, with the welcome preview
                // at 0.
                MenuPreviewFragment previewFragment = menuPreviews.get(position);

                final View frameView = previewFragment.getView();

                //Get the title and scroll the menu to visible area
                sectionTitleLabel.setText(previewFragment.getTitle());

                //Scroll the view if is not visible
                if ( !isVisibleInScrollView(frameView) )
                {
                    // Moving forward scrolls right by one thumbnail width. Moving back scrolls so
                    // the thumbnail's left edge is at the start. For example, going forward to a
                    // 200px thumbnail scrolls 200px right, and going back to one at left 400 calls
                    // scrollTo(400).
                    if ( position > previousPage )
                    {
                        thumbnailScrollView.scrollBy(frameView.getWidth(), 0);
                    }
                    else if ( position < previousPage )
                    {
                        thumbnailScrollView.scrollTo(frameView.getLeft(), 0);
                    }
                }

            } catch ( Exception e )
            {
                e.printStackTrace();
            }

            previousPage = position;
        }

        private boolean
        isVisibleInScrollView(View view)
        {
            // getDrawingRect gives the visible area in scrolled coordinates, for example 300..900
            // when scrolled by 300 with a width of 600. A thumbnail counts as visible only if it
            // lies fully inside, so one at 850..1050 does not.
            Rect scrollBounds = new Rect();

            //Horizontal scroll view rect
            thumbnailScrollView.getDrawingRect(scrollBounds);

            //Compare with frame rect
            if ( scrollBounds.left <= view.getLeft() &&
                    view.getRight() <= scrollBounds.right )
            {
                return true;
            }
            else
            {
                return false;
            }
        }
    };

    //Menu Preview Receiver
    private BroadcastReceiver menuPreviewReceiver = new BroadcastReceiver()
    {
        @Override
        public void
        onReceive(Context c, Intent i)
        {
            // The pressed preview's index is its pager position, so 0 returns to home.
            int     idx             = i.getExtras().getInt("MenuPreviewSectionIndex");
            // Animation is used only when the tapped section is already current. When switching
            // sections, the concierge and content hide at once while the pager moves.
            boolean hideWithAnimate = idx == pager.getCurrentItem() ? true : false;

            hideConcierge(hideWithAnimate);
            hideContent(hideWithAnimate);
            pager.setCurrentItem(idx);
        }
    };

    //Concierge receiver
    private BroadcastReceiver showConciergeReceiver = new BroadcastReceiver()
    {
        @Override
        public void
        onReceive(Context c, final Intent intent)
        {
            // Keep the extras so they can be handled later after login
            final Bundle extras   = intent.getExtras();
            // A login check runs only when the loyalty program is on and no user is logged in. In
            // every other case the request falls through to handleConciergeExtras.
            final int    tag      = extras.getInt("ConciergeMenuTag");

            if ( User.isEnableLoyaltyProgram() )
            {
                if ( User.current() == null  )
                {
                    // For feedback and survey, login is optional. Yes defers the request until
                    // login, and No opens it anyway.
                    if ( tag == AppManager.CONCIERGE_FEEDBACK    ||
                            tag == AppManager.CONCIERGE_SURVEY )
                    {
                        final TPChoiceDialog choiceDialog = new TPChoiceDialog();
                        choiceDialog.setTitle(R.string.a_login);
                        choiceDialog.setMessage(R.string.m_login_alert);
                        choiceDialog.setButtons(R.string.b_yes, R.string.b_no);
                        choiceDialog.setListener(new TPChoiceDialog.TPChoiceDialogListener()
                        {
                            @Override
                            public void
                            onDialogButtonPressed(TPDialog dialog, String buttonTitle, int buttonIndex)
                            {
                                if ( buttonIndex == 0 )
                                {
                                    // The request is saved before opening registration, so
                                    // onResume can handle it after the user returns.
                                    pendingFragmentExtra = extras;
                                    AppManager.launchActivity(MainActivity.instance, RegisterActivity.class, null, false);
                                }
                                else
                                {
                                    handleConciergeExtras(extras);
                                }
                            }
                        });
                        choiceDialog.show(getSupportFragmentManager(), null);
                        // Returning here stops the request from being handled now. Only the
                        // dialog's buttons decide what happens next.
                        return;
                    }
                    else if ( tag == AppManager.CONCIERGE_REWARD     ||
                            tag == AppManager.CONCIERGE_SHOW_PURCHASE_CART       ||
                            tag == AppManager.CONCIERGE_SHOW_BOOKING_CART )
                    {
                        final TPChoiceDialog choiceDialog = new TPChoiceDialog();
                        choiceDialog.setTitle(R.string.a_login);
                        choiceDialog.setMessage(R.string.m_login_required);
                        choiceDialog.setButtons(R.string.b_yes, R.string.b_no);
                        choiceDialog.setListener(new TPChoiceDialog.TPChoiceDialogListener()
                        {
                            @Override
                            public void
                            onDialogButtonPressed(TPDialog dialog, String buttonTitle, int buttonIndex)
                            {
                                if ( buttonIndex == 0 )
                                {
                                    // This works the same as for feedback. On return, onResume
                                    // shows a toast instead of the fragment if the user is still
                                    // not logged in.
                                    pendingFragmentExtra = extras;
                                    AppManager.launchActivity(MainActivity.instance, RegisterActivity.class, null, false);
                                }
                                else
                                {
                                    // No drops the request and only shows the login-required
                                    // toast.
                                    Toast.makeText(MainActivity.instance, StringHelper.get(R.string.e_login_required), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        choiceDialog.show(getSupportFragmentManager(), null);
                        return;
                    }
                }
            }

            // Reached with the loyalty program off, with a logged-in user, or for tags that need
            // no login.
            handleConciergeExtras(extras);
        }
    };

    //Hide concierge receiver
    private BroadcastReceiver hideConciergeReceiver = new BroadcastReceiver()
    {
        @Override
        public void
        onReceive(Context c, Intent i)
        {
            // Triggered by "ConciergeFragmentWillHide". It always hides with animation.
            hideConcierge(true);
        }
    };

    //Update user receiver
    private BroadcastReceiver userUpdateReceiver = new BroadcastReceiver()
    {
        @Override
        public void
        onReceive(Context c, Intent i)
        {
            // The label is updated even when the button is hidden because the loyalty program is
            // off.
            if ( User.current() != null )
            {
                accountButton.setText(R.string.b_my_account);
            }
            else
            {
                accountButton.setText(R.string.b_register_account);
            }
        }
    };
}
