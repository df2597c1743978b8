/*
 * Lets the user pick the language used for the drinks API and the fluid unit system, storing each
 * choice in PreferenceTool as soon as a radio button becomes checked. onCreate saves the starting
 * language and unit system before initUI preselects the buttons and attaches listeners.
 * onBackPressed compares the current choices with those saved values. A changed language deletes
 * the local drinks database, re-initialises the Api with the new language, reloads all drinks
 * online and reports to analytics. A changed unit system is only reported.
 */
package com.eltelio.alkoholmetr.activity;

import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;

import com.eltelio.alkoholmetr.App;
import com.eltelio.alkoholmetr.R;
import com.eltelio.alkoholmetr.api.Api;
import com.eltelio.alkoholmetr.utils.DrinksManager;
import com.eltelio.alkoholmetr.utils.FirebaseHelper;
import com.eltelio.alkoholmetr.utils.PreferenceTool;

public class SettingsActivity extends BaseActivity {

    AppCompatRadioButton rbCzech;
    AppCompatRadioButton rbEnglish;
    AppCompatRadioButton rbPolish;

    AppCompatRadioButton rbMetric;
    AppCompatRadioButton rbUsImperial;
    AppCompatRadioButton rbUkImperial;

    /**
     * Values captured once in onCreate; onBackPressed compares against them to decide whether
     * anything changed while the screen was open.
     */
    PreferenceTool.ApiLang onStartActivitySelectedApiLang;
    PreferenceTool.FluidUnitSystem onStartActivityFluidUnitSystem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        showBackOnActionBar();

        onStartActivitySelectedApiLang = PreferenceTool.getInstance().getApiLang();
        /** If api language is not yet set, use the default one based on phone language */
        if (onStartActivitySelectedApiLang == PreferenceTool.ApiLang.Undefined) {
            // This fallback only affects the snapshot and the preselected button, not the stored
            // preference, so leaving the screen with the locale language still selected counts as
            // no change.
            onStartActivitySelectedApiLang = App.getApiLangByLocale();
        }

        onStartActivityFluidUnitSystem = PreferenceTool.getInstance().getUsedFluidUnitSystem();

        initUI();
    }

    private void initUI() {
        rbCzech = findViewById(R.id.rbCzech);
        rbEnglish = findViewById(R.id.rbEnglish);
        rbPolish = findViewById(R.id.rbPolish);

        // Buttons are checked here before any listener is attached, so preselection never writes a
        // preference. The default branch shows English for any value other than Cz, En or Pl.
        switch (onStartActivitySelectedApiLang) {
            case Cz:
                rbCzech.setChecked(true);
                break;
            case En:
                rbEnglish.setChecked(true);
                break;
            case Pl:
                rbPolish.setChecked(true);
                break;
            default:
                rbEnglish.setChecked(true);
                break;
        }

        // Each listener acts only on the checked event; unchecking the previous button is ignored,
        // so one selection causes one write.
        rbCzech.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PreferenceTool.getInstance().setApiLang(PreferenceTool.ApiLang.Cz);
                }
            }
        });

        rbEnglish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PreferenceTool.getInstance().setApiLang(PreferenceTool.ApiLang.En);
                }
            }
        });

        rbPolish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PreferenceTool.getInstance().setApiLang(PreferenceTool.ApiLang.Pl);
                }
            }
        });


        /** Fluid Unit System */
        rbMetric = findViewById(R.id.rbMetric);
        rbUsImperial = findViewById(R.id.rbUs);
        rbUkImperial = findViewById(R.id.rbUk);

        // There is no default branch, so a unit system outside these three cases leaves no unit
        // button checked.
        switch (onStartActivityFluidUnitSystem) {
            case Metric:
                rbMetric.setChecked(true);
                break;
            case US:
                rbUsImperial.setChecked(true);
                break;
            case UK:
                rbUkImperial.setChecked(true);
                break;
        }

        rbMetric.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PreferenceTool.getInstance().setUsedFluidUnitSystem(PreferenceTool.FluidUnitSystem.Metric);
                }
            }
        });

        rbUsImperial.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PreferenceTool.getInstance().setUsedFluidUnitSystem(PreferenceTool.FluidUnitSystem.US);
                }
            }
        });

        rbUkImperial.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PreferenceTool.getInstance().setUsedFluidUnitSystem(PreferenceTool.FluidUnitSystem.UK);
                }
            }
        });
    }

    /**
     * Reads the stored preference, which the checked listener has already updated, rather than the
     * button state.
     */
    private void sendNewApiLangToAnalitics() {
        FirebaseHelper.sendChangeApiLang(PreferenceTool.getInstance().getApiLang().toString());
    }

    @Override
    public void onBackPressed() {
        /** If language changed reload drinks */
        PreferenceTool.ApiLang nowSelectedApiLang = getNowSelectedApiLang();
        // The new language is read from the buttons, not from preferences. The local database is
        // deleted before the Api is re-initialised and drinks are reloaded, so the reload fills it
        // with drinks in the new language.
        if (nowSelectedApiLang != onStartActivitySelectedApiLang) {
            DrinksManager.deleteLocalDrinksDatabase();
            Api.initApi(nowSelectedApiLang.toString());
            DrinksManager.loadOnlineAllDrinks();
            sendNewApiLangToAnalitics();
        }

        /** Send change fluid unit  to Analytics */
        if (PreferenceTool.getInstance().getUsedFluidUnitSystem() != onStartActivityFluidUnitSystem) {
            FirebaseHelper.sendChangeFluidUnit(PreferenceTool.getInstance().getUsedFluidUnitSystem().toString());
        }
        // Called last so the reload and analytics calls start before the activity finishes.
        super.onBackPressed();
    }

    /**
     * Derived from button states with English as the fallback, matching the default preselection;
     * if no button were checked this would still return En.
     */
    private PreferenceTool.ApiLang getNowSelectedApiLang() {
        if (rbCzech.isChecked()) {
            return PreferenceTool.ApiLang.Cz;
        } else if (rbPolish.isChecked()) {
            return PreferenceTool.ApiLang.Pl;
        } else {
            return PreferenceTool.ApiLang.En;
        }
    }
}
