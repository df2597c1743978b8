/*
 * Builds forms through App with whole clock hours of today, adds drink 72 from DrinksManager and
 * checks AlcoholCalculator's values, end-time texts and chart points against numbers worked by
 * hand. One test switches preferences to imperial units, and one runs on the real clock for the
 * widget path.
 */
package com.eltelio.alkoholmetr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eltelio.alkoholmetr.calculation.AlcoholCalculator;
import com.eltelio.alkoholmetr.model.uiModel.CalculationResult;
import com.eltelio.alkoholmetr.model.uiModel.FormData;
import com.eltelio.alkoholmetr.utils.DrinksManager;
import com.eltelio.alkoholmetr.utils.PreferenceTool;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** The estimate's rules, worked out by hand for one beer (0.5 l of 5 %). */
public class CalculationTest extends AppTestBase {

    /**
     * Only the hour is set, so today(23) and today(1) both fall on today's date; the past-midnight
     * test expects the calculation to place that span from 23:00 the day before.
     */
    private static Calendar today(int hour) {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time;
    }

    private static CalculationResult oneBeer(FormData.Gender gender, double weight, int startHour, int endHour) {
        App.initNewFormData(gender, weight, today(startHour), today(endHour));
        App.getLastUsedFormData().addDrink(DrinksManager.findDrinkById(72));
        return AlcoholCalculator.calculate(App.getLastUsedFormData(), false);
    }

    @Test
    public void manBreaksDownFromTheMiddleOfDrinkingAndIsSoberAtTheNextHalfHour() {
        // Worked numbers for the formula below: 2.5 / 1.8 = 1.3889, times 0.806 and 1.2 gives
        // 1.3433, and divided by 46.4 gives 0.02895. Less 0.015 for the hour since the 21:00
        // midpoint this is 0.01395, times 10 is 0.1395. At 0.015 an hour the 0.02895 lasts 1.93 h.
        CalculationResult result = oneBeer(FormData.Gender.Male, 80, 20, 22);

        // 10 × (2.5 / 1.8 × 0.806 × 1.2 / (80 × 0.58) − 1 h × 0.015)
        assertEquals(0.1395, result.getActualAlcohol(), 1e-3);
        // Gone 1 h 55 m 48 s after 21:00, rounded up to 23:00.
        assertEquals("1h 0m", result.getEndTime());
        assertEquals(App.timeFormat.format(today(23).getTime()), result.getEndTimeTextPart2());
        assertEquals("at ", result.getEndTimeTextPart1());
        // Five points in 15-minute steps from 22:00 to 23:00; the value halves at 22:30, so the
        // chart falls in a straight line to zero at the rounded end.
        assertEquals(5, result.getChartData().size());
        assertEquals("22:00", result.getChartData().get(0).getTimeLabel());
        assertEquals(0.1395, result.getChartData().get(0).getAlcohol(), 1e-3);
        assertEquals("22:30", result.getChartData().get(2).getTimeLabel());
        assertEquals(0.0698, result.getChartData().get(2).getAlcohol(), 1e-3);
        assertEquals("23:00", result.getChartData().get(4).getTimeLabel());
        assertEquals(0, result.getChartData().get(4).getAlcohol(), 1e-6);
    }

    @Test
    public void womanInPoundsDrinkingPastMidnight() {
        // With imperial units the weight is read in pounds. 1.3433 / 39.2 = 0.03427, less 0.017 is
        // 0.01727, times 10 is 0.1727, and 0.03427 / 0.017 = 2.016 h after midnight.
        PreferenceTool.getInstance().setUsedUnit(PreferenceTool.Unit.Imperial);
        // 176.37 lb is 80 kg; 23:00 to 01:00 starts the day before.
        CalculationResult result = oneBeer(FormData.Gender.Female, 176.37, 23, 1);

        // 10 × (2.5 / 1.8 × 0.806 × 1.2 / (80 × 0.49) − 1 h × 0.017)
        assertEquals(0.1727, result.getActualAlcohol(), 1e-3);
        // Gone 2 h 0 m 56 s after midnight: a whole hour is not rounded.
        assertEquals(App.timeFormat.format(today(2).getTime()), result.getEndTimeTextPart2());
        assertEquals("1h 0m", result.getEndTime());
    }

    @Test
    public void widgetChartStartsNowWhenTheTimeLeftIsCountedFromNow() {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.HOUR_OF_DAY, -3);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.HOUR_OF_DAY, -1);
        App.initNewFormData(FormData.Gender.Male, 80, start, end);
        for (int i = 0; i < 4; i++) {
            App.getLastUsedFormData().addDrink(DrinksManager.findDrinkById(72));
        }
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
        String before = hhmm.format(new Date());
        String first = AlcoholCalculator.calculate(App.getLastUsedFormData(), true).getChartData().get(0).getTimeLabel();
        assertTrue(first, first.equals(before) || first.equals(hhmm.format(new Date())));
    }

    @Test
    public void noDrinksLeaveNoAlcohol() {
        App.initNewFormData(FormData.Gender.Male, 80, today(20), today(22));
        CalculationResult result = AlcoholCalculator.calculate(App.getLastUsedFormData(), false);
        assertEquals(0, result.getActualAlcohol(), 0);
        assertEquals("", result.getEndTimeTextPart1());
        assertEquals("0h", result.getEndTime());
    }
}
