/*
 * Runs AlcoholCalculator once on the form held by App, with false as its second argument. It fills
 * three text views and one plain row per chart point, then records a high reading and asks the
 * widget to refresh. Values go through AlcoholStateWidget's formatting, so this screen and the
 * widget show the same numbers.
 */
package com.eltelio.alkoholmetr.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.eltelio.alkoholmetr.App;
import com.eltelio.alkoholmetr.R;
import com.eltelio.alkoholmetr.calculation.AlcoholCalculator;
import com.eltelio.alkoholmetr.model.ChartDataDto;
import com.eltelio.alkoholmetr.model.uiModel.CalculationResult;
import com.eltelio.alkoholmetr.utils.FirebaseHelper;
import com.eltelio.alkoholmetr.utils.PreferenceTool;
import com.eltelio.alkoholmetr.widget.AlcoholStateWidget;

/**
 * Shows the estimate for the last used form: alcohol in the blood, when it is gone, and how it
 * falls over time.
 */
public class ResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        showBackOnActionBar();

        CalculationResult result = AlcoholCalculator.calculate(App.getLastUsedFormData(), false);
        ((TextView) findViewById(R.id.tvAlcoholInBlood)).setText(formatAlcohol(result.getActualAlcohol()));
        ((TextView) findViewById(R.id.tvEndTime)).setText(getString(R.string.time_left) + " " + result.getEndTime());
        TextView tvWillBeOk = findViewById(R.id.tvWillBeOk);
        // A positive value gets a sentence built from the two end-time parts, for example "at "
        // and the sober time; zero gets the plain is_ok text.
        if (result.getActualAlcohol() > 0) {
            tvWillBeOk.setText(result.getEndTimeTextPart1() + " " + result.getEndTimeTextPart2() + " "
                    + getString(R.string.will_be_OK));
        } else {
            tvWillBeOk.setText(R.string.is_ok);
        }

        LinearLayout llChart = findViewById(R.id.llChart);
        for (ChartDataDto point : result.getChartData()) {
            TextView row = new TextView(this);
            row.setText(point.getTimeLabel() + "   " + formatAlcohol(point.getAlcohol()));
            llChart.addView(row);
        }

        // The raw per-mille value is compared, so exactly 2.0 is not reported. It is sent with two
        // decimals in the default locale, for example 2.5 as 2.50 in English.
        if (result.getActualAlcohol() > 2) {
            PreferenceTool.getInstance().setHasMoreThanTwoPromiles();
            FirebaseHelper.sendMoreThanTwoPromiles(String.format("%.2f", result.getActualAlcohol()));
        }
        AlcoholStateWidget.fireUpdateWidget(this);
    }

    /** Per mille, or percent, as the widget shows it. */
    private String formatAlcohol(double perMille) {
        return AlcoholStateWidget.formatAlcohol(perMille) + AlcoholStateWidget.alcoholUnit(this);
    }
}
