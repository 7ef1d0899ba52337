/*
 * Boots the app as its Application subclass. onCreate installs a crash handler, builds the static
 * AppSetting and UserData objects, registers every model's table SQL with the database helper,
 * starts the shared helpers and, when a configuration id is set, registers for GCM push. Static
 * helpers apply the stored language before starting activities, choose a language before opening
 * an appy, and build or reuse a blurred background image. UserData ties a viewing session to two
 * auto-refresh timers, which start when a session opens; closing the session submits it and
 * cancels the timers. The app-state listener starts a session and a one-minute upload timer in the
 * foreground and stops both in the background. All shared state is static and is set by onCreate,
 * so nothing here may be used before it runs.
 */
package com.cybevia.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;

import com.cybevia.appycore.R;
import com.cybevia.core.helper.API;
import com.cybevia.core.helper.Migration;
import com.cybevia.core.helper.StatisticManager;
import com.cybevia.core.helper.Validation;
import com.cybevia.core.model.AbstractModel;
import com.cybevia.core.model.Appy;
import com.cybevia.core.model.Cart;
import com.cybevia.core.model.Detail;
import com.cybevia.core.model.Feedback;
import com.cybevia.core.model.Session;
import com.cybevia.core.model.Statistic;
import com.cybevia.core.notification.GCMServerRegister;
import com.cybevia.core.object.User;
import com.cybevia.core.view.main.CrashReportActivity;
import com.cybevia.core.view.main.MainActivity;
import com.dravotra.helper.AppStateMonitor;
import com.dravotra.helper.DatabaseHelper;
import com.dravotra.helper.DeviceHelper;
import com.dravotra.helper.FileHelper;
import com.dravotra.helper.ImageHelper;
import com.dravotra.helper.StringHelper;
import com.dravotra.widget.TPChoiceDialog;
import com.dravotra.widget.TPDialog;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public final class AppManager extends Application
{
    // Intent key BEGIN ////////////////////////////////////////////////////////////////////////////
    public static final String DEFAULT_FONT                 = "Roboto-Regular.ttf";

    /**
     * Keys in the UserData preferences file. CURRENT_LANGUAGE holds the language's display name,
     * and CURRENT_LANGUAGE_CODE holds the code that launchActivity turns into the default Locale.
     */
    private static final String CURRENT_LANGUAGE            = "CurrentLanguage";
    private static final String CURRENT_LANGUAGE_CODE       = "CurrentLanguageCode";

    /**
     * Values returned by UserData.getTemplate: "T1" maps to 1 and every other name maps to 2.
     */
    public static final int TEMPLATE_1                      = 1;
    public static final int TEMPLATE_2                      = 2;

    /**
     * Preference key for the appy being viewed. setAppId writes it only for 7-character ids, and
     * launchAppyActivity treats its absence as a reason to ask for a language.
     */
    private static final String VIEWING_APP_ID              = "viewingAppId";

    public static final String URL_TO_OPEN                  = "urlToOpen";
    public static final String SHOW_CONCIERGE               = "ShowConcierge";
    public static final String CONCIERGE_MENU_TAG           = "ConciergeMenuTag";

    /**
     * Bundle keys that exceptionHandler fills for CrashReportActivity: the formatted device
     * summary and the full stack trace.
     */
    public static final String CRASH_REPORT_DEVICE_INFO     = "CrashReportDeviceInfo";
    public static final String CRASH_REPORT_STACK_TRACE     = "CrashReportStackTrace";
    // Intent key END //////////////////////////////////////////////////////////////////////////////

    // Concierge Menu Tab BEGIN ////////////////////////////////////////////////////////////////////
    public static final int CONCIERGE_ABOUT                 = -1;
    /**
     * The built-in concierge entries use distinct negative ids, running from CONCIERGE_ABOUT at -1
     * down to -20.
     */
    public static final int CONCIERGE_FEEDBACK              = -2;
    public static final int CONCIERGE_SURVEY                = -3;
    public static final int CONCIERGE_DIRECTORY             = -4;
    public static final int CONCIERGE_CALL_HOTEL            = -5;
    public static final int CONCIERGE_MAPS                  = -6;
    public static final int CONCIERGE_WEATHER               = -7;
    public static final int CONCIERGE_LANGUAGE              = -8;
    public static final int CONCIERGE_AUTOMATION            = -9;
    public static final int CONCIERGE_CCTV                  = -10;
    public static final int CONCIERGE_REFRESH               = -11;
    public static final int CONCIERGE_REWARD                = -12;
    public static final int CONCIERGE_SEARCH                = -13;
    public static final int CONCIERGE_SHOW_WEB_SITE         = -14;
    public static final int CONCIERGE_SHOW_PURCHASE_CART    = -15;
    public static final int CONCIERGE_SHOW_BOOKING_CART     = -16;
    public static final int CONCIERGE_MAKE_BOOKING          = -17;
    public static final int CONCIERGE_FACEBOOK_SHARE        = -18;
    public static final int CONCIERGE_TWITTER_SHARE         = -19;
    public static final int CONCIERGE_SINA_WEIBO_SHARE      = -20;
    // Concierge menu Tab END //////////////////////////////////////////////////////////////////////

    // Broadcast Key BEGIN /////////////////////////////////////////////////////////////////////////
    public static final String APP_DID_REFRESH              = "AppDidRefresh";
    // Broadcast Key END ///////////////////////////////////////////////////////////////////////////

    private static boolean appIsActive                      = false;

    /**
     * Assigned first in onCreate. getContext dereferences it, and so do AppSetting's constructor
     * and most static helpers, so none of them may run before onCreate.
     */
    private static AppManager instance                      = null;
    /**
     * setting and userdata are instances of inner classes bound to the Application object, but
     * they are held statically so static helpers can reach them.
     */
    private static AppSetting setting                       = null;
    private static UserData userdata                        = null;
    private static AppStateMonitor monitor                  = null;

    /**
     * Created again on each move to the foreground and cancelled on each move to the background by
     * stateListener.
     */
    private static Timer dataSubmissionTimer                = null;
    /**
     * Managed only through setAutoRefreshTimer and unsetAutoRefreshTimer, which replace or clear
     * both timers together.
     */
    private static Timer autoRefreshAppyTimer               = null;
    private static Timer autoRefreshUserTimer               = null;

    /**
     * refreshListener fills these before it sends the APP_DID_REFRESH broadcast, so receivers read
     * the refreshed appy and its raw JSON from here rather than from the intent.
     */
    public static Appy refreshedAppy                        = null;
    public static JSONObject newAppyJSON                    = null;

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Must come before the AppSetting and UserData constructors, which call getContext() and
        // would otherwise find instance still null.
        instance = this;

        // Installed before the rest of startup, so failures in the later steps also reach the
        // crash-report handler.
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);

        setting = new AppSetting(this);
        userdata = new UserData(this);

        // The listener's callbacks use userdata, so userdata is created before the listener is
        // registered.
        monitor = AppStateMonitor.init(this);
        monitor.addListener(stateListener);

        // Database
        {
            Context context = AppManager.getContext();

            Migration.init(context);

            // The schema version is parsed from a string resource, so a non-numeric value there
            // throws NumberFormatException during startup.
            DatabaseHelper database = DatabaseHelper.init(
                context,
                context.getString(R.string.database_name),
                Integer.valueOf(context.getString(R.string.database_version))
            );

            // Handles create and drop database table
            for (AbstractModel aModel : AbstractModel.allModels())
            {
                // Each model from AbstractModel.allModels contributes its own create and drop
                // statements, so the helper ends up holding the table SQL for every registered
                // model.
                database.addCreateTableSQL(aModel.createTableSQL());
                database.addDropTableSQL(aModel.dropTableSQL());
            }
        }

        // Helpers
        {
            Context context = AppManager.getContext();

            // is_phone is a resource boolean, so its value follows the device's resource
            // qualifiers.
            DeviceHelper.init(context, context.getResources().getBoolean(R.bool.is_phone));
            StringHelper.init(context);
            ImageHelper.init(context);

            API.init();
        }

        // GCM Register
        {
            final String applicationId = setting.getApplicationId();

            // A null, empty or "0" configuration id skips push registration entirely.
            if ( applicationId != null && !applicationId.isEmpty() && !applicationId.equals("0"))
            {
                Context context = AppManager.getContext();

                // The helper is set up with the Google project number from AppSetting before
                // register is called.
                GCMServerRegister.init(context, setting.getProjectId());

                GCMServerRegister.register(new GCMServerRegister.GCMRegisterListener()
                {
                    @Override
                    public void onFinish(boolean result, final String registerId)
                    {
                        // Starts with 3 attempts, see submitGCMRegisterID. A failed registration
                        // has no id to submit.
                        if (result)
                        {
                            submitGCMRegisterID(applicationId, registerId, 3);
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns the application context of the instance set in onCreate.
     */
    public static Context getContext()
    {
        return instance.getApplicationContext();
    }

    public static AppSetting getAppSetting()
    {
        return setting;
    }

    public static UserData getUserData()
    {
        return userdata;
    }

    public static boolean isActive()
    {
        return appIsActive;
    }

    /**
     * A null context is replaced with the application context. A flag of zero or less adds no
     * intent flags. Before the activity starts, the stored language code becomes the default
     * Locale and is written into the application resources' configuration, so the new activity
     * loads its strings in the user's language. For example, a stored code of "fr" gives new
     * Locale("fr").
     */
    public static void launchActivity(Context context, final Class<?> activity, Bundle extra, int flag)
    {
        if (context == null)
        {
            context = getContext();
        }

        Intent intent = new Intent(context, activity);

        if (extra != null)
        {
            intent.putExtras(extra);
        }

        if (flag > 0)
        {
            intent.addFlags(flag);
        }

        Locale locale = new Locale(userdata.getLanguageCode());
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.locale = locale;

        Resources res = AppManager.getContext().getResources();
        res.updateConfiguration(config, res.getDisplayMetrics());

        context.startActivity(intent);
    }

    public static void launchActivity(Context context, final Class<?> activity, Bundle extra, boolean clearTask)
    {
        // When clearTask is true, NEW_TASK and CLEAR_TASK are combined, so the activity becomes
        // the root of a fresh task and the existing back stack is dropped. When it is false, 0 is
        // passed and no flags are added.
        AppManager.launchActivity(context, activity, extra, clearTask ? Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK : 0);
    }

    /**
     * Sets the content language and then runs r, which makes the appy current, starts a new
     * session only if this appy differs from the session's appy, and opens the template's main
     * activity in a cleared task. For appys with several languages, the user is asked to choose
     * when no viewing id is stored, when the appy is not the current one, or when it lacks content
     * for the stored language. Otherwise the appy detail's own language is applied.
     */
    public static void launchAppyActivity(FragmentManager fm, final Appy appy)
    {
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                appy.setCurrent();

                if (!appy.getAppyId().equals(userdata.sessionAppyId))
                {
                    userdata.startSession();
                }

                Class<?> theclass = MainActivity.getClassByTemplate();

                AppManager.launchActivity(AppManager.getContext(), theclass, null, true);
            }
        };

        if (appy.hasMultipleLanguages())
        {
            String language = getUserData().getString(CURRENT_LANGUAGE, null);
            String viewingAppyId = userdata.sharePrefs.getString(VIEWING_APP_ID, null);

            // Appy.current() is still the previously opened appy at this point, because r only
            // calls setCurrent after the language is settled.
            if (viewingAppyId == null || !appy.getAppyId().equalsIgnoreCase(Appy.current().getAppyId()) || !appy.hasContentForLanguage(language))
            {
                final ArrayList<String[]> availableLangauges = appy.getAvailableLanguages();

                TPChoiceDialog d = new TPChoiceDialog();
                d.setTitle(R.string.a_select_language);
                d.setMessage(R.string.m_select_language);
                // Element 0 of the list holds the button titles and element 1 holds the codes in
                // the same order, so a pressed index maps straight to a code. For example, titles
                // {"English","Francais"} with codes {"en","fr"}: pressing index 1 stores
                // "Francais" and "fr".
                d.setButtons(availableLangauges.get(0));
                d.setListener(new TPChoiceDialog.TPChoiceDialogListener()
                {
                    @Override
                    public void onDialogButtonPressed(TPDialog dialog, String title, int index)
                    {
                        String code = availableLangauges.get(1)[index];

                        setContentAndInterfaceLanguage(title, code);

                        // The appy opens only from this button callback, after the chosen language
                        // has been stored.
                        r.run();
                    }
                });
                d.show(fm, null);
            }
            else
            {
                Detail detail = appy.getDetail();

                setContentAndInterfaceLanguage(detail.getLanguage(), detail.getLanguageCode());

                r.run();
            }
        }
        else
        {
            Detail detail = appy.getDetail();

            setContentAndInterfaceLanguage(detail.getLanguage(), detail.getLanguageCode());

            r.run();
        }
    }

    public interface GenerateBlurLoadingImageListener
    {
        void onFinished(boolean result, Bitmap image);
    }

    /**
     * Runs synchronously on the caller's thread, and the listener is called before the method
     * returns. The cached file is read unless a rebuild is requested or the file is missing;
     * otherwise the background drawable is blurred with radius 15 and saved as the new cache. The
     * listener's result is true only when a bitmap was produced, so a failed read reports false,
     * while a failed save still returns the freshly blurred image.
     */
    public static void getBlurredLoadingImage(boolean isRecreate, GenerateBlurLoadingImageListener listener)
    {
        Bitmap bitmap = null;
        Context context = AppManager.getContext();

        if (!isRecreate && FileHelper.fileExists(context, "", "BlurredBackgroundImage.jpg"))
        {
            try
            {
                bitmap = FileHelper.getImageFromFile(context, "", "BlurredBackgroundImage.jpg");
            }
            catch (IOException e1)
            {
                e1.printStackTrace();
            }
        }
        else
        {
            bitmap = ImageHelper.javaBlur(context.getResources().getDrawable(R.drawable.background), 15);

            try
            {
                FileHelper.saveImageToFile(context, "", "BlurredBackgroundImage.jpg", bitmap);
            }
            catch (IOException e1)
            {
                e1.printStackTrace();
            }
        }

        if (listener != null)
        {
            listener.onFinished(bitmap != null, bitmap);
        }
    }

    /**
     * The code is checked against the R.array.languages resource, and an unlisted code falls back
     * to "en" while the display name is kept as given. For example, ("Klingon", "xx") stores the
     * code "en" and the name "Klingon". Each value is written only if setString accepts it, so a
     * rejected name leaves the previous one in place.
     */
    public static void setContentAndInterfaceLanguage(String language , String code)
    {
        boolean match = false;

        Context context = AppManager.getContext();
        String[] languages = context.getResources().getStringArray(R.array.languages);

        for (String string : languages)
        {
            if (string.equals(code))
            {
                match = true;
                break;
            }
        }

        code = !match ? "en" : code;

        UserData userdata = AppManager.getUserData();
        userdata.setString(CURRENT_LANGUAGE_CODE, code);
        userdata.setString(CURRENT_LANGUAGE, language);
    }

    /**
     * Retries a failed submission after 2000 ms with one fewer attempt and stops once attempt
     * reaches 1. Starting from 3, three failures make three calls in total: 3, 2, 1. The Handler
     * is created inside the callback and binds to that thread's Looper, so onFinish must run on a
     * thread that has one.
     */
    public static void submitGCMRegisterID(final String configurationId, final String registerId, final int attempt)
    {
        API.submitGCMRegisterID(registerId, new API.SubmitGCMRegisterIDListener()
        {
            @Override
            public void onFinish(boolean result)
            {
                if (!result && attempt > 1)
                {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            submitGCMRegisterID(configurationId, registerId, attempt - 1);
                        }
                    }, 2000);
                }
            }
        });
    }

    /**
     * Clears any existing timers first, so repeated session starts do not stack duplicate timers.
     * Both timers are daemon timers. The appy refresh runs 2 s after start and then every 30 s,
     * while the user refresh runs every 180 s. Both tasks run on timer threads rather than the
     * main thread.
     */
    public void setAutoRefreshTimer()
    {
        unsetAutoRefreshTimer();

        autoRefreshAppyTimer = new Timer("Auto Refresh Appy Timer", true);
        autoRefreshAppyTimer.scheduleAtFixedRate(new TimerTask()
        {
            @Override
            public void run()
            {
                Appy appy = Appy.current();

                // Skips the refresh while the current appy is still a new object, which happens
                // when no appy has been loaded.
                if (!appy.isNewObject())
                {
                    API.refreshApp(Appy.current(), refreshListener);
                }
            }
        }, 2000, 30000);

        autoRefreshUserTimer = new Timer("Auto Refresh User Timer", true);
        autoRefreshUserTimer.scheduleAtFixedRate(new TimerTask()
        {
            @Override
            public void run()
            {
                User user = User.current();
                // With no signed-in user there is nothing to refresh, so the tick does nothing.
                if (user != null)
                {
                    user.refresh(null, User.UPDATE_PROFILE, User.UPDATE_ACTIVITY, User.UPDATE_REDEMPTION);
                }
            }
        }, 2000, 180000);
    }

    public void unsetAutoRefreshTimer()
    {
        if (autoRefreshAppyTimer != null)
        {
            autoRefreshAppyTimer.cancel();
        }
        autoRefreshAppyTimer = null;

        if (autoRefreshUserTimer != null)
        {
            autoRefreshUserTimer.cancel();
        }
        autoRefreshUserTimer = null;
    }

    /**
     * A successful refresh is kept only while MainActivity has a live instance. It is stored in
     * the static fields and then announced through a local broadcast inside this process.
     */
    private API.RefreshAppyListener refreshListener = new API.RefreshAppyListener()
    {
        @Override
        public void onBegin()
        {

        }

        @Override
        public void onFinish(boolean success, Appy appy, JSONObject content)
        {
            if (success && MainActivity.getInstance() != null)
            {
                refreshedAppy = appy;
                newAppyJSON = content;

                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(AppManager.APP_DID_REFRESH));
            }
        }
    };

    /**
     * Configuration read once from resources when the object is built and never changed
     * afterwards. singleApp and groupApp are true exactly when their ids pass Validation.isValid.
     */
    public class AppSetting
    {
        private String projectId;
        private String applicationName;
        private String applicationVersion;
        private String applicationId;
        private String defaultTemplate;
        private String singleAppId;
        private String groupAppId;
        private boolean templateOverride;
        private boolean singleApp;
        private boolean groupApp;
        private boolean enableRoyaltyProgram;

        private AppSetting(Context context)
        {
            projectId = context.getResources().getString(R.string.google_project_number);
            applicationName = context.getString(AppManager.getContext().getApplicationInfo().labelRes);
            applicationId = context.getString(R.string.configuration_id);
            singleAppId = context.getString(R.string.single_app_id);
            groupAppId = context.getString(R.string.group_app_id);
            templateOverride = context.getResources().getBoolean(R.bool.template_override);
            defaultTemplate = context.getString(R.string.default_template);
            singleApp = Validation.isValid(singleAppId);
            groupApp = Validation.isValid(groupAppId);
            enableRoyaltyProgram = context.getResources().getBoolean(R.bool.royalty_program);

            try
            {
                // Uses the outer Application's PackageManager. If the package lookup fails, the
                // version becomes an empty string instead of null.
                applicationVersion = getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                applicationVersion = "";
                e.printStackTrace();
            }
        }

        public String getProjectId()
        {
            return projectId;
        }

        public String getApplicationName()
        {
            return applicationName;
        }

        public String getApplicationVersion()
        {
            return applicationVersion;
        }

        public String getApplicationId()
        {
            return applicationId;
        }

        public String getDefaultTemplate()
        {
            return defaultTemplate;
        }

        public String getSingleAppId()
        {
            return singleAppId;
        }

        public String getGroupAppId()
        {
            return groupAppId;
        }

        public boolean isTemplateOverride()
        {
            return templateOverride;
        }

        public boolean isSingleApp()
        {
            return singleApp;
        }

        public boolean isGroupApp()
        {
            return groupApp;
        }

        public boolean isEnableRoyaltyProgram()
        {
            return enableRoyaltyProgram;
        }
    }

    /**
     * Wraps a private SharedPreferences file named by a resource. It also holds, in memory only,
     * the current session's appy id and start time, a cached viewing appy id, the template name
     * and the object being shared.
     */
    public class UserData
    {
        private String sessionAppyId        = null;
        private Date sessionStartDate       = null;

        private String appId                = null;
        private String appTemplate          = null;
        private SharedPreferences sharePrefs;

        private AbstractModel.SharableModel sharableModel;

        private UserData(Context context)
        {
            sharePrefs = context.getSharedPreferences(context.getString(R.string.user_data_file_name), Application.MODE_PRIVATE);
        }

        public String getString(String key, String value)
        {
            return sharePrefs.getString(key, value);
        }

        public void setString(String key, String value)
        {
            // Values that Validation.isValid rejects are silently ignored, so a key cannot be
            // cleared through setString; use unsetValue for that.
            if (Validation.isValid(value))
            {
                sharePrefs.edit().putString(key, value).apply();
            }
        }

        public boolean getBoolean(String key, boolean value)
        {
            return sharePrefs.getBoolean(key, value);
        }

        public void setBoolean(String key, boolean value)
        {
            sharePrefs.edit().putBoolean(key, value).apply();
        }

        public void unsetValue(String key)
        {
            sharePrefs.edit().remove(key).apply();
        }

        public String getLanguage()
        {
            return getString(CURRENT_LANGUAGE, "english");
        }

        public String getLanguageCode()
        {
            return getString(CURRENT_LANGUAGE_CODE, "en");
        }

        public void setSharableObject(AbstractModel.SharableModel sharedByUser)
        {
            this.sharableModel = sharedByUser;
        }

        public AbstractModel.SharableModel getSharableObject()
        {
            return sharableModel;
        }

        /**
         * A single-app build always returns its configured id. Otherwise the stored viewing id is
         * read lazily and cached in appId; while no id is stored, the cache stays null and the
         * preference is read again on each call.
         */
        public String getAppId()
        {
            return setting.isSingleApp() ? setting.getSingleAppId() : (appId == null ? appId = sharePrefs.getString(VIEWING_APP_ID, null) : appId);
        }

        /**
         * Only ids exactly 7 characters long are stored. Any other value, including null, clears
         * both the cache and the preference, but only when the preference exists; otherwise the
         * cached field is left as it was.
         */
        public void setAppId(String appId)
        {
            if (appId != null && appId.length() == 7)
            {
                this.appId = appId;
                setString(VIEWING_APP_ID, this.appId);
            }
            else if(sharePrefs.contains(VIEWING_APP_ID))
            {
                this.appId = null;
                unsetValue(VIEWING_APP_ID);
            }
        }

        public void setAppTemplate(String appTemplate)
        {
            this.appTemplate = appTemplate;
        }

        /**
         * With template override on, the name comes from setAppTemplate, so that must have been
         * called first; otherwise it comes from the default_template resource. Matching ignores
         * case: "t1" gives TEMPLATE_1, and "T2", "T3" or any other name gives TEMPLATE_2.
         */
        public int getTemplate()
        {
            int template = 0;

            String templateName = AppManager.setting.isTemplateOverride() ? appTemplate : AppManager.setting.getDefaultTemplate();

            if (templateName.equalsIgnoreCase("T1"))
            {
                template = AppManager.TEMPLATE_1;
            }
            else if (templateName.equalsIgnoreCase("T2"))
            {
                template = AppManager.TEMPLATE_2;
            }
            else
            {
                template = AppManager.TEMPLATE_2;
            }

            return template;
        }

        /**
         * Closes and submits any open session first. The refresh timers start only when the new
         * session's appy id is valid.
         */
        public void startSession()
        {
            stopSession();

            sessionAppyId = getAppId();
            sessionStartDate = new Date();

            if (Validation.isValid(sessionAppyId))
            {
                setAutoRefreshTimer();
            }
        }

        /**
         * A Session spanning from the start time to now is submitted only when both fields are
         * set. The fields are cleared and the timers cancelled in every case.
         */
        public void stopSession()
        {
            if (sessionAppyId != null && sessionStartDate != null)
            {
                Session session = Session.create(sessionAppyId, sessionStartDate, new Date());

                submitSession(session);
            }

            sessionAppyId = null;
            sessionStartDate = null;

            unsetAutoRefreshTimer();
        }

        private void submitSession(Session session)
        {
            if (session != null)
            {
                API.submit(session, null);
            }
        }
    }

    /**
     * Always prints the trace and ends the process with System.exit(0). A report is built only
     * when a current appy exists. It holds the date, app name and version, device and Android
     * version, the appy title under the app_type label, the appy id and the exception message, and
     * is handed to CrashReportActivity in a cleared task.
     */
    private Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler()
    {
        @Override
        public void uncaughtException(Thread thread, Throwable ex)
        {
            ex.printStackTrace();

            Appy appy = Appy.current();

            if(!appy.isNewObject())
            {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                ex.printStackTrace(pw);

                String date = new Date().toString();
                String applicationName = setting.getApplicationName();
                String applicationVersion = setting.getApplicationVersion();
                String androidVersion = new StringBuilder( String.valueOf(DeviceHelper.getDeviceName()) ).append( ", " ).append( DeviceHelper.getAndroidVersion() ).toString();
                // The app_type resource supplies the label shown in front of the appy title in the
                // report.
                String appyOrGroup = getString(R.string.app_type);
                String title = appy.getTitle();
                String appyId = appy.getAppyId();
                String crashReason = ex.getMessage();

                String deviceInfo = String.format("Date : %s\nApplication : %s\nVersion : %s\nDevice : %s\n%s : %s\nAppy ID : %s\nCrash Reason : %s",
                        date, applicationName, applicationVersion, androidVersion, appyOrGroup, title, appyId, crashReason);

                String stackTrace = sw.toString();

                Bundle bundle = new Bundle();
                bundle.putString(CRASH_REPORT_DEVICE_INFO, deviceInfo);
                bundle.putString(CRASH_REPORT_STACK_TRACE, stackTrace);

                AppManager.launchActivity(AppManager.getContext(), CrashReportActivity.class, bundle, true);
            }

            System.exit(0);
        }
    };

    /**
     * Moving to the foreground marks the app active, starts statistic compression and a timer that
     * uploads every pending feedback, statistic, voided cart and session 1 s after start and then
     * every minute. It also opens a session for the current appy when one exists. Moving to the
     * background reverses these steps.
     */
    private AppStateMonitor.AppStateListener stateListener = new AppStateMonitor.AppStateListener()
    {
        @Override
        public void onBecameForeground()
        {
            appIsActive = true;

            StatisticManager.getInstance().startCompressTimer();

            dataSubmissionTimer = new Timer("Data Timer", true);
            dataSubmissionTimer.scheduleAtFixedRate(new TimerTask()
            {
                @Override
                public void run()
                {
                    for (Feedback f : Feedback.allObjects())
                    {
                        API.submit(f, null);
                    }

                    for (Statistic cs : Statistic.allObjects())
                    {
                        API.submit(cs, null);
                    }

                    for (Cart c : Cart.allVoidedCart())
                    {
                        API.submit(c, null);
                    }

                    for (Session s : Session.allObjects())
                    {
                        API.submit(s, null);
                    }
                }
            }, 1000, 60 * 1000);

            {
                Appy appy = Appy.current();

                if (!appy.isNewObject())
                {
                    userdata.startSession();
                }
            }
        }

        @Override
        public void onBecameBackground()
        {
            appIsActive = false;

            // Pending API operations are cancelled before the session is closed and submitted, so
            // that its submission is not cancelled with them.
            API.cancelAllOperations();

            userdata.stopSession();

            // dataSubmissionTimer is created in onBecameForeground, so this callback expects a
            // foreground transition to have come first.
            dataSubmissionTimer.cancel();

            // Stops the compression timer started in onBecameForeground, pairing the two calls.
            StatisticManager.getInstance().stopCompressTimer();
        }
    };
}
