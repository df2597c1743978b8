/*
 * Singleton wrapper over the app's default SharedPreferences that keeps user settings (gender,
 * units, weight, language, flags and serialized form data) under fixed keys. init must run once
 * with a Context before getInstance returns anything but null. The constructor also captures the
 * network country code in lowercase, or "" when it cannot be read. When nothing is stored, getters
 * derive defaults: unit systems come from that country code or else the locale country, and weight
 * comes from gender and unit. Enums are saved either as strings or as int ids that are read back
 * by indexing values(), so those ids must match declaration order.
 */
package com.eltelio.alkoholmetr.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.eltelio.alkoholmetr.model.uiModel.FormData;

import java.util.Locale;

public class PreferenceTool {

    /**
     * The stored id is read back as an index into values(). Undefined shares the code "en" with En
     * but marks that no language was chosen.
     */
    public enum ApiLang{
        Undefined(0, "en"),
        En(1, "en"),
        Cz(2, "cs"),
        Pl(3, "pl");

        private ApiLang(int id, String strValue) {
            _id = id;
            _twoLetterStr = strValue;
        }

        protected int getId(){
            return _id;
        }

        @Override
        public String toString() {
            return _twoLetterStr;
        }

        private String _twoLetterStr;
        private int _id;
    }

    /**
     * The id is saved and read back as an index into values(), so each id must equal its
     * declaration position.
     */
    public enum AlcoholContentUnit{
        AlcoholByVolume(0),
        AlcoholProof(1);

        AlcoholContentUnit(int id) {
            _id = id;
        }

        public int getId() {
            return _id;
        }
        private int _id;
    }

    public enum Unit{
        Metric,
        Imperial
    }

    public enum FluidUnitSystem{
        Metric,
        US,
        UK
    }

    private static final String USE_UNIT = "useUnitKey";
    private static final String USED_FLUID_UNIT = "fluidUnitKey";
    private static final String LAST_INPUT_WEIGHT = "lastInputWeightKey";
    private static final String HAS_MORE_THAN_TWO_PROMILES_KEY = "hasMoreThanTwoPromilesKey";
    private static PreferenceTool instance;
    private static final String LAST_USE_GENDER = "lastUsedGender";
    private static final String PREFS_PAID = "superSecretItem";
    private static final String ACCEPTED_DISCLAIMER = "acceptedDisclaimer";
    private static final String LAST_ALCOHOL_CONTENT_UNIT_SELECTED = "lastAlcoholContentUnitSelected";
    private static final String SAVED_API_LANG = "savedApiLangKey";
    private static final String LAST_USER_FORM_DATA = "lastUserFormData";
    SharedPreferences prefs;
    /**
     * Stays "" when telephony is missing or fails; the default-unit logic then falls back to the
     * locale.
     */
    private String _countryCode = "";

    private PreferenceTool(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Catching Exception and Error together means any failure in reading telephony leaves the
        // code empty instead of breaking construction.
        try{
            TelephonyManager tm= (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                _countryCode = tm.getNetworkCountryIso();
                if(_countryCode == null)
                    _countryCode = "";
                else
                    _countryCode = _countryCode.toLowerCase();
            } else{
                _countryCode = "";
            }
        } catch (Exception | Error e){
            _countryCode= "";
        }
    }

    public static PreferenceTool getInstance() {
        return instance;
    }

    /**
     * Later calls are ignored, so the first Context passed in is the one kept.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new PreferenceTool(context);
        }
    }

    public String getCountryCode() {
        return _countryCode;
    }

    synchronized protected void storeString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    synchronized private void storeDouble(String key, Double value) {
        SharedPreferences.Editor editor = prefs.edit();
        // SharedPreferences has no double type, so the raw long bits are stored. The value must be
        // read back through getDouble, never as a plain long.
        editor.putLong(key, Double.doubleToRawLongBits(value));
        editor.apply();
    }

    synchronized protected void storeLong(String key, Long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    synchronized protected void storeInt(String key, Integer value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    synchronized private void storeBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    protected int getInt(String key, int defaultInt) {
        return prefs.getInt(key, defaultInt);
    }

    protected String getString(String key, String defaultVal) {
        return prefs.getString(key, defaultVal);
    }

    private boolean getBoolean(String key, boolean defaultVal) {
        return prefs.getBoolean(key, defaultVal);
    }

    synchronized private double getDouble(String key, double defaultVal) {
        return Double.longBitsToDouble(prefs.getLong(key,
                Double.doubleToRawLongBits(defaultVal)));
    }

    public void setLastUseGender(FormData.Gender gender){
        // Any gender other than Female, including null, is saved as "M".
        storeString(LAST_USE_GENDER,  gender == FormData.Gender.Female ? "F" :"M");
    }

    public FormData.Gender getLastUseGender(){
        String saved = getString(LAST_USE_GENDER, "M");
        // Any stored value other than "M" reads back as Female.
        if (saved.equals("M"))
            return FormData.Gender.Male;
        return FormData.Gender.Female;
    }

    public void setUsedUnit(Unit unit){
        storeString(USE_UNIT, unit == Unit.Imperial ? "imperial" : "metric");
    }

    /**
     * A non-empty network country wins, and the locale's GB check is used only when that code is
     * empty. For example, network "de" with locale GB gives Metric.
     */
    private Unit getDefaultUnitBasedByCountry(){
        if (!_countryCode.isEmpty()) {
            if(_countryCode.equals("us") || _countryCode.equals("gb")){
                return Unit.Imperial;
            }
        } else if (Locale.getDefault().getCountry().equals("GB")){
            return Unit.Imperial;
        }
        return Unit.Metric;
    }

    public Unit getUsedUnit(){
        // An empty value means the unit was never set, so the default is derived.
        String unit = getString(USE_UNIT, "");
        if (unit.isEmpty()){
            return getDefaultUnitBasedByCountry();
        } else if (unit.equals("imperial")){
            return  Unit.Imperial;
        }
        return Unit.Metric;
    }

    public void setUsedFluidUnitSystem(FluidUnitSystem fluidSystem){
        // Anything other than US or UK, including null, is saved as "metric".
        storeString(USED_FLUID_UNIT, fluidSystem == FluidUnitSystem.US ? "US" : fluidSystem == FluidUnitSystem.UK ? "UK" : "metric");
    }

    /**
     * Network "us" gives US and "gb" gives UK. Without a network code, only a locale country of GB
     * changes the result, to UK.
     */
    private FluidUnitSystem getDefaultFluidUnitSystem(){
        if (!_countryCode.isEmpty()) {
            if(_countryCode.equals("us"))
                return FluidUnitSystem.US;
            if(_countryCode.equals("gb"))
                return FluidUnitSystem.UK;
        } else if (Locale.getDefault().getCountry().equals("GB")) {
            return FluidUnitSystem.UK;
        }
        return FluidUnitSystem.Metric;
    }

    public FluidUnitSystem getUsedFluidUnitSystem(){
        String fluidSystem = getString(USED_FLUID_UNIT, "");
        if (fluidSystem.isEmpty()){
            return getDefaultFluidUnitSystem();
        } else {
            if(fluidSystem.equals("metric"))
                return FluidUnitSystem.Metric;
            if(fluidSystem.equals("US"))
                return FluidUnitSystem.US;
        }
        // Any stored value other than "metric" or "US" reads back as UK.
        return FluidUnitSystem.UK;
    }

    public void setLastAlcoholContentUnitSelected(AlcoholContentUnit contentUnit){
        storeInt(LAST_ALCOHOL_CONTENT_UNIT_SELECTED, contentUnit.getId());
    }

    public AlcoholContentUnit getLastAlcoholContentUnitSelected(){
        int id = prefs.getInt(LAST_ALCOHOL_CONTENT_UNIT_SELECTED, 0);
        // Reads the id saved by storeInt and uses it as an index. The default 0 gives
        // AlcoholByVolume.
        return AlcoholContentUnit.values()[id];
    }

    public void setLastInputWeight(double weight){
        storeDouble(LAST_INPUT_WEIGHT, weight);
    }

    /**
     * The default applies only when no weight is stored and depends on the current gender and
     * unit. For example, Female with Imperial gives 140, and Male with Metric gives 80. A stored
     * weight is returned unchanged, in whatever unit it was saved in.
     */
    public double getLastInputWeight(){
        double defaultWeight;
        if (getLastUseGender() == FormData.Gender.Female)
            defaultWeight = 65;
        else
            defaultWeight = 80.0f;

        if (getUsedUnit() == Unit.Imperial) {
            defaultWeight = 170.0f;
            if (getLastUseGender() == FormData.Gender.Female)
                defaultWeight = 140.0f;
        }
        return getDouble(LAST_INPUT_WEIGHT,defaultWeight );
    }

    public void setHasMoreThanTwoPromiles(){
        storeBoolean(HAS_MORE_THAN_TWO_PROMILES_KEY, true);
    }

    public boolean getHasMoreThanTwoPromiles(){
        return getBoolean(HAS_MORE_THAN_TWO_PROMILES_KEY, false);
    }

    public void setPaid(boolean paid ){
        storeBoolean(PREFS_PAID, paid);
    }
    public boolean isPaid(){
        return prefs.getBoolean(PREFS_PAID, false);
    }

    public boolean isAcceptedDisclaimer() {
        return prefs.getBoolean(ACCEPTED_DISCLAIMER, false);
    }

    public void setAcceptedDisclaimer(boolean acceptedDisclaimer){
        storeBoolean(ACCEPTED_DISCLAIMER, acceptedDisclaimer);
    }

    public void setApiLang(ApiLang lang) {
        storeInt(SAVED_API_LANG, lang.getId());
    }

    public ApiLang getApiLang(){
        int apiId = prefs.getInt(SAVED_API_LANG, 0);
        // The default id 0 gives Undefined, which callers treat as "not chosen".
        return ApiLang.values()[apiId];
    }

    public String getLastUserFormData(){
        return prefs.getString(LAST_USER_FORM_DATA, null);
    }

    public void storeLastUserFormData(String lastUserFormData){
        // A null value is ignored, so any previously stored form data stays.
        if (lastUserFormData != null) {
            storeString(LAST_USER_FORM_DATA, lastUserFormData);
        }
    }

}
