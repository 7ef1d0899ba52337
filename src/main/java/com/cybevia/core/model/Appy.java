/*
 * Keeps one app's profile (id, version, level, title, currency and automation flag) in ap_appy. It
 * reaches its Geography, Theme, Plan and per-language Detail rows through their appy_id column,
 * compared with this row's local id. setAttributes(JSONObject) reads the "data" object and saves
 * this row before filling those associated models. It then matches Details by language, deleting
 * stored ones the response no longer has. A static currentAppy caches the active app, and the
 * feature checks combine a boolean resource with stored data.
 */
package com.cybevia.core.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;

import com.cybevia.appycore.R;
import com.cybevia.core.AppManager;
import com.cybevia.core.helper.Validation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.dravotra.helper.DatabaseHelper;
import com.dravotra.helper.FileHelper;
import com.dravotra.helper.ImageHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class Appy extends AbstractModel implements AbstractModel.JSONModel, AbstractModel.SharableModel {

    // Table name
    public static final String TABLE_NAME = "ap_appy";
    /**
     * This appy_id column in the associated tables is compared with getId(), the local row id.
     * COLUMN_APPY_ID in this table holds the server id string instead.
     */
    public static final String FOREIGN_KEY = "appy_id";

    /** Current application (for manipulation purpose) */
    static Appy currentAppy;

    public static final String COLUMN_APPY_ID             = "appy_id";
    public static final String COLUMN_VERSION             = "version";
    public static final String COLUMN_STAR                = "star";

    public static final String COLUMN_CURRENCY            = "currency";
    public static final String COLUMN_CURRENCY_SYMBOL     = "currency_symbol";

    public static final String COLUMN_AUTOMATION_MODE     = "automation_mode";



    String appyId;
    String version;
    String star;
    String title;
    String currency;
    String currencySymbol;
    /**
     * Stored as 1 or 0 in an INTEGER column.
     */
    boolean automationMode;

    //- Instance methods
    public String getTableName(){
        return TABLE_NAME;
    }

    /**
     * Extends the base column list with this model's columns.
     */
    public ArrayList<String> tableColumns() {
        ArrayList<String> columns = super.tableColumns();
        columns.add(COLUMN_APPY_ID + " TEXT");
        columns.add(COLUMN_VERSION + " TEXT");
        columns.add(COLUMN_STAR + " TEXT");
        columns.add("title TEXT");
        columns.add(COLUMN_CURRENCY + " TEXT");
        columns.add(COLUMN_CURRENCY_SYMBOL + " TEXT");
        columns.add(COLUMN_AUTOMATION_MODE + " INTEGER");
        return columns;
    }

    public ContentValues contentValues() {
        ContentValues values = super.contentValues();
        values.put(COLUMN_APPY_ID, appyId);
        values.put(COLUMN_VERSION, version);
        values.put(COLUMN_STAR, star);
        values.put("title", title);
        values.put(COLUMN_CURRENCY, currency);
        values.put(COLUMN_CURRENCY_SYMBOL, currencySymbol);
        values.put(COLUMN_AUTOMATION_MODE, (automationMode ? 1 : 0));
        return values;
    }

    /**
     * Reads back every column contentValues writes, restoring automationMode from its integer.
     */
    public void setAttributes(Cursor c) {
        super.setAttributes(c);
        appyId = getString(c, COLUMN_APPY_ID);
        version = getString(c, COLUMN_VERSION);
        star = getString(c, COLUMN_STAR);
        title = getString(c, "title");
        currency = getString(c, COLUMN_CURRENCY);
        currencySymbol = getString(c, COLUMN_CURRENCY_SYMBOL);
        automationMode = getBoolean(c, COLUMN_AUTOMATION_MODE);
    }

    @Override
    public void setAttributes(JSONObject json) {

        // The response must carry a "data" object and, further down, a "details" object. Every
        // field and association is read from them.
        JSONObject object = json.optJSONObject("data");

        version                 = object.optString("version", "");
        appyId                  = object.optString("appy_id");
        star                    = object.optString("level");
        title                   = object.optString("name");
        currency                = object.optString("currency");
        currencySymbol          = object.optString("currency_symbol");
        automationMode          = object.optBoolean("automation_mode", false);
        // This first save comes before the associations, because getForeignKeyCondition builds
        // their lookup from getId().
        save();

        // Populate other models
        Geography geography     = getGeography();
        geography.setAttributes(object.optJSONObject("geo"));
        Theme theme             = getTheme();
        theme.setAttributes(object.optJSONObject("theme"));
        Plan plan               = getPlan();
        plan.setAttributes(object.optJSONObject("plan"));
        // Holds the stored Details. Each one matched below is removed, so the ones left over are
        // absent from the response.
        ArrayList<Detail> details = getDetails();
        JSONObject detailJSONs  = object.optJSONObject("details");
        Iterator<String> keys   = detailJSONs.keys();
        while (keys.hasNext()) {
            String key          = keys.next();
            JSONObject detailJSON = detailJSONs.optJSONObject(key);
            // A new Detail is made unless a stored one has the same language. For example, with fr
            // and en stored and en and de received, en is updated, de is created and fr is
            // deleted.
            Detail detail = new Detail();
            for (Detail _detail : details) {
                if (_detail.getLanguage().equals(detailJSON.optString("language"))) {
                    detail = _detail;
                    // The break comes right after the remove, so the for-each stops before it
                    // steps on the changed list.
                    details.remove(_detail);
                    break;
                }
            }
            // setAppy is called before setAttributes so the Detail is linked to this app when it
            // is filled.
            detail.setAppy(this);
            detail.setAttributes(detailJSON);
        }
        // Details no longer present in the response are removed
        for (Detail detail : details) {
            detail.delete();
        }
        // Saves again once the associations are handled.
        save();
    }

    /**
     * Receives the outcome of getBlurredBackgroundImage. The bitmap is null when the cached file
     * could not be read.
     */
    public interface GenerateBlurBackgroundListener{
        public void onFinished(boolean successful, Bitmap bitMap);
    }

    @Override
    public void isViewing() {
        // Records this app as the object a share action will use.
        AppManager.getUserData().setSharableObject(this);
    }

    @Override
    public String getSharableType() {
        return "App";
    }

    @Override
    public String getSharableTitle() {
        return title;
    }

    @Override
    public String getSharableID() {
        return appyId;
    }

    public String getForeignKeyCondition(){
        // getId() is formatted straight into the condition with no quoting.
        return String.format("%s = %s", FOREIGN_KEY, getId());
    }
    //- Class methods

    public static Appy current() {
        // The cached instance wins. Otherwise a fresh lookup by the stored app id runs on each
        // call, and its result is not cached, since only setCurrent sets currentAppy.
        Appy appy;
        if (currentAppy != null) {
            appy = currentAppy;
        } else {
            appy = new Appy().findByAppyId(AppManager.getUserData().getAppId());
        }
        return appy;
    }

    public static void unsetCurrent() {
        // After this, current() looks up a null id and gets back an unsaved, empty Appy.
        currentAppy = null;
        AppManager.getUserData().setAppId(null);
    }

    /**
     * Set all the relative data for current object
     */
    public void setCurrent() {
        // Sets the static cache first, then makes the theme current and stores the app id and the
        // theme's template in user data.
        Appy.currentAppy = this;
        getTheme().setCurrent(); // Set the theme
        AppManager.getUserData().setAppId(appyId); // Set the id
        AppManager.getUserData().setAppTemplate(getTheme().getTemplate());
    }

    /**
     * Find the Appy data with its ID
     */
    public Appy findByAppyId(String appyId) {
        // A null id skips the query. The id is assigned either way, so an id with no stored row
        // returns a new object that carries it.
        if (appyId != null) {
            find(String.format("%s = ?", COLUMN_APPY_ID), appyId);
        }
        this.appyId = appyId;
        return this;
    }

    //- Accessors

    /**
     * Get appyId
     * @return String
     */
    public String getAppyId() {
        return appyId;
    }

    /**
     * Get version
     * @return String
     */
    public String getVersion() {
        return version;
    }

    /**
     * Get the star level
     * @return String
     */
    public String getStar() {
        return star;
    }

    /**
     * Get appy title
     * @return String
     */
    public String getTitle() {
        return title;
    }

    /**
     * Get currency
     * @return String
     */
    public String getCurrency() {
        return currency;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    /**
     * Get the blurred theme background, read from the cached file unless
     * forced or missing, otherwise downloaded, blurred and cached
     */
    public void getBlurredBackgroundImage(boolean isForceUpdate, final GenerateBlurBackgroundListener callback){
        final Context context = AppManager.getContext();
        // The cache is a per-app file named "blurImage-" plus the app id plus ".jpeg".
        final String directoryName = appyId;
        final String fileName = "blurImage-"+appyId+".jpeg";

        // Downloads when forced or when no cached file exists; otherwise it reads the file.
        if(isForceUpdate || !FileHelper.fileExists(context, directoryName, fileName)){
            // The source image comes from the current theme, not from this app's getTheme().
            String imagePath = Theme.current().getImage().getMedium();
            ImageHelper.ImageDownloaderListener imageDownloaderListener = new ImageHelper.ImageDownloaderListener() {

                @Override
                public void onDone(boolean successful, int tag, Bitmap bitmap) {
                    if(successful && bitmap != null){
                        Bitmap.createBitmap(bitmap);
                        // Blurs with radius 25. A failed file save is only logged, so the callback
                        // still receives the blurred bitmap with success true.
                        Bitmap blur = ImageHelper.javaBlur(bitmap, 25);
                        try {
                            FileHelper.saveImageToFile (context, directoryName, fileName, blur);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        bitmap  = blur;
                    }else{
                        // A failed download, or a null bitmap, is reported as unsuccessful.
                        successful  = false;
                    }
                    if (callback != null){
                        callback.onFinished(successful, bitmap);
                    }
                }
            };
            ImageHelper.loadImage(imagePath, imageDownloaderListener);

        } else {
            // Success is reported only when the cached file produced a bitmap. An IOException is
            // logged and leads to false.
            Bitmap bitmap = null;
            try {
                bitmap = FileHelper.getImageFromFile(context, directoryName, fileName);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (callback != null) {
                callback.onFinished(bitmap != null, bitmap);
            }
        }
    }

    /**
     * Each check needs both its boolean resource and stored data. About and directory use
     * Detail.current(), while survey and website use getDetail().
     */
    public boolean isAboutEnable(Context context){
        return context.getResources().getBoolean(R.bool.allow_about_access) && Detail.current().hasAbout();
    }

    public boolean isSurveyEnable(Context context) {
        return context.getResources().getBoolean(R.bool.allow_survey_access) && getDetail().hasSurveys();
    }

    public boolean isDirectoryEnable(Context context) {
        return context.getResources().getBoolean(R.bool.allow_directory_access) && Detail.current().hasContact();
    }

    public boolean isMapEnable(Context context) {
        // The map also needs Google Play services to report SUCCESS.
        return context.getResources().getBoolean(R.bool.allow_map_access) && getGeography().hasDefinedLocation() && GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public boolean isWeatherEnable(Context context) {
        // Depends only on the resource flag.
        return context.getResources().getBoolean(R.bool.allow_weather_access);
    }

    /**
     * Enabled only when allowed and more than one language is stored
     */
    public boolean isLanguageEnable(Context context) {
        return context.getResources().getBoolean(R.bool.allow_language_access) && hasMultipleLanguages();
    }

    public boolean isWebsiteEnable(Context context) {
        return context.getResources().getBoolean(R.bool.allow_website_access) &&  getDetail().hasWebsite();
    }
    //- Associations

    /**
     * One to one relationship with Geography
     */
    public Geography getGeography() {
        // Each call runs a new query and attaches this app to the result, so changes to one
        // returned Geography are not seen by another.
        Geography geography = (Geography) new Geography().find(getForeignKeyCondition());
        geography.setAppy(this);
        return geography;
    }

    /**
     * One to one relationship with Theme
     */
    public Theme getTheme() {
        Theme theme = (Theme) new Theme().find(getForeignKeyCondition());
        theme.setAppy(this);
        return theme;
    }

    /**
     * One to one relationship with Plan
     */
    public Plan getPlan() {
        Plan plan = (Plan) new Plan().find(getForeignKeyCondition());
        plan.setAppy(this);
        return plan;
    }

    /**
     * One to one relationship with specific Detail
     */
    public Detail getDetail() {
        // Tries the user's language first. If nothing is found, it falls back to the row flagged
        // default_language = 1.
        Detail detail = new Detail();
        String condition = getForeignKeyCondition() + " AND " + "language" + " = ?";
        detail.find(condition, AppManager.getUserData().getLanguage());
        if (detail.isNewObject()) {
            condition = getForeignKeyCondition() + " AND " + "default_language" + " = 1";
            detail.find(condition);
        }
        return detail;
    }

    /**
     * One to many relationship with specific Details
     */
    public ArrayList<Detail> getDetails() {
        ArrayList<Detail> details = new ArrayList<Detail>();
        Detail detail;
        // Queries ap_detail directly and builds one Detail per row.
        Cursor c = DatabaseHelper.get(new DatabaseHelper.DatabaseQuery("ap_detail", getForeignKeyCondition()));
        if (c.moveToFirst()) {
            do {
                detail = new Detail();
                detail.setAttributes(c);
                details.add(detail);
            } while (c.moveToNext());
        }
        c.close();
        return details;
    }

    /**
     * Has multiple details or not
     */
    public boolean hasMultipleLanguages() {
        // True only when more than one Detail is stored for this app. One Detail gives false.
        return (DatabaseHelper.count(new DatabaseHelper.DatabaseQuery("ap_detail", getForeignKeyCondition())) > 1);
    }

    /**
     * Check if it has the content of a specific language or not
     */
    public boolean hasContentForLanguage(String language) {
        boolean check = false;
        if (Validation.isValid(language)) {
            // The language is escaped because it is written into the condition.
            String condition = getForeignKeyCondition() + " AND " + "language" + " = " + DatabaseUtils.sqlEscapeString(language);
            check = (DatabaseHelper.count(new DatabaseHelper.DatabaseQuery("ap_detail", condition)) > 0);
        }
        return check;
    }
    /**
     * Get the list of languages saved
     */
    public ArrayList<String[]> getAvailableLanguages() {

        // Returns two parallel arrays in getDetails order: index 0 holds language names and index
        // 1 holds their codes.
        ArrayList<Detail> allDetails = getDetails();
        String[] languages = new String[allDetails.size()];
        String[] codes = new String[allDetails.size()];
        Detail detail;
        for(int i=0; i< allDetails.size(); i++){
            detail = allDetails.get(i);
            languages[i] = detail.getLanguage();
            codes[i] = detail.getLanguageCode();
        }

        ArrayList<String[]> availableLanguages = new ArrayList<String[]>();
        availableLanguages.add(languages);
        availableLanguages.add(codes);

        return availableLanguages;
    }
}
