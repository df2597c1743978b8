/*
 * Estimates blood alcohol level and the time of sobering from FormData (standard drinks, weight,
 * gender, drinking start and end) using gender-specific body factors and a fixed hourly
 * elimination rate. calculate joins calculateAlcohol (current level) and calculateSober (time the
 * level reaches zero, rounded up to the half hour) into a CalculationResult holding remaining
 * time, a localized "when" phrase and a five-point chart. forWidget picks which times FormData
 * returns and makes the remaining time count from now instead of from the drinking end.
 */
package com.eltelio.alkoholmetr.calculation;

import com.eltelio.alkoholmetr.App;
import com.eltelio.alkoholmetr.R;
import com.eltelio.alkoholmetr.model.ChartDataDto;
import com.eltelio.alkoholmetr.model.uiModel.CalculationResult;
import com.eltelio.alkoholmetr.model.uiModel.FormData;
import com.eltelio.alkoholmetr.utils.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlcoholCalculator {

    public static CalculationResult calculate(FormData model, boolean forWidget) {

        CalculationResult result = new CalculationResult();
        // A null model gives zero alcohol and empty texts, with no chart data.
        if (model == null) {
            result.setActualAlcohol(0);
            result.setEndTime("");
            result.setEndTimeTextPart1("");
            result.setEndTimeTextPart2("");
            return result;
        }
        double alc = calculateAlcohol(model, forWidget);

        Calendar cal = Calendar.getInstance();
        Date sober = calculateSober(model, forWidget);
        cal.setTimeInMillis(sober.getTime());

        result.setActualAlcohol(alc);

        Calendar drinkingEndTime = model.getDrinkingEndTime(forWidget);

        Date endTime = drinkingEndTime.getTime();
        // Negative when the sober time lies before the drinking end; formatTime then gives "0h".
        long millisLeft = (sober.getTime() - endTime.getTime());

        if(forWidget)
        {
            Date now = Calendar.getInstance().getTime();
            millisLeft = (sober.getTime() - now.getTime());
        }

        // Example: millisLeft 5,400,000 gives 5400 s, formatted as "1h 30m " and trimmed to "1h
        // 30m".
        result.setEndTime(formatTime(millisLeft / 1000).trim());

        String part1 = "";
        String part2 = "";
        if (alc > 0) {

            String atWord = getStrRes(R.string.at);
            // For the listed sober hours the alternate at_second_variant string replaces the at
            // string.
            if (sober.getHours() == 2 || sober.getHours() == 3 || sober.getHours() == 4 || sober.getHours() == 12 || sober.getHours() == 13 || sober.getHours() == 14 || sober.getHours() == 20 || sober.getHours() == 21 || sober.getHours() == 22 || sober.getHours() == 23) {
                atWord = getStrRes(R.string.at_second_variant);
            }

            if (Utils.isToday(cal)) {
                part1 = atWord+" ";
            } else if (Utils.isTommorow(cal)) {
                part1 = getStrRes(R.string.tomorrow)+" "+atWord+" ";
            } else {
                // Days until sober are counted by Utils.diffInDays; fewer than 5 uses the variant1
                // strings, otherwise variant2.
                int diff = Utils.diffInDays(cal, Calendar.getInstance());
                if(diff<5)
                    part1 = getStrRes(R.string.next_variant1)+" "+diff + " " + getStrRes(R.string.days_variant1)+ " "+ atWord+" ";
                else
                    part1 = getStrRes(R.string.next_variant2)+" "+diff + " " + getStrRes(R.string.days_variant2)+ " "+ atWord+" ";
            }
            part2 = App.timeFormat.format(sober);
        }

        result.setEndTimeTextPart1(part1);
        result.setEndTimeTextPart2(part2);

        List<ChartDataDto> chartData = new ArrayList();
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        int size = 4;
        // Five points (i runs 0 to 4) step the level down in equal quarters, e.g. 0.8 gives 0.8,
        // 0.6, 0.4, 0.2, 0.0, while the times step from the start to the sober time.
        double chunk = alc / size;

        long timeChunk = millisLeft / size;
        // The chart starts where millisLeft is counted from: the drinking end, or now for the widget.
        long timeMillis = sober.getTime() - millisLeft;
        for (int i = 0; i <= size; i++) {
            ChartDataDto dto = new ChartDataDto();
            // Rounding to 4 decimals hides the small error that repeated subtraction builds up,
            // such as a tiny nonzero value at the last point.
            dto.setAlcohol(new BigDecimal(alc).setScale(4, RoundingMode.HALF_UP).floatValue());
            dto.setTimeLabel(timeFormat.format(new Date(timeMillis)));
            chartData.add(dto);
            alc -= chunk;
            timeMillis += timeChunk;

        }
        result.setChartData(chartData);

        return result;
    }

    private static String getStrRes(int res) {
        return App.getAppContext()
                .getString(res);
    }

    /**
     * Example: 3725 s gives 1 hour, 125 s left, 2 minutes, so "1h 2m "; 42 s gives "42s"; zero or
     * less gives "0h".
     */
    private static String formatTime(double secondsLeft) {
        if (secondsLeft > 0) {
            int hours = (int) (secondsLeft / 3600);
            secondsLeft = secondsLeft - (hours * 3600);
            int minutes = (int) (secondsLeft / 60);
            secondsLeft = secondsLeft - (minutes * 60);
            if (hours > 0) {
                return String.valueOf(hours) + "h " + String.valueOf(minutes) + "m ";
            } else if (minutes > 0) {
                return String.valueOf(minutes) + "m ";
            } else if (secondsLeft >= 1) {
                return String.format("%.0f", secondsLeft) + "s";
            } else {
                return String.format("%.0f", secondsLeft * 1000) + "ms";
            }
        } else {
            return "0h";
        }
    }

    private static double calculateAlcohol(FormData model, boolean forWidget) {

        double consumedAlcohol = model.getStandardDrinks();
        // Near-zero drinks return 0 before any division or time arithmetic.
        if (consumedAlcohol <= 1e-7) {
            return 0;
        }
        float stdAlcohol = 1.8f;
        consumedAlcohol /= stdAlcohol;

        double weightMale = model.getWeightInKg();
        double weightFemale = model.getWeightInKg();
        float fomula_male = 0.58f;
        float fomula_female = 0.49f;
        float beta = 0.015f;
        if (model.getGender() == FormData.Gender.Female) {
            beta = 0.017f;
        }

        double alc;

        Calendar start = model.getDrinkingStartTime(forWidget);

        Calendar end = model.getDrinkingEndTime(forWidget);
        // A start later than the end means drinking crossed midnight; e.g. 23:00 to 01:00 moves
        // the start back a day, giving 2 hours.
        if (start.after(end)) {
            //subtract one day
            start.add(Calendar.DATE, -1);
        }

        long millis = (end.getTimeInMillis() - start.getTimeInMillis());

        float hours = millis / 3600000f;

        // Only half of the drinking duration counts as elimination time.
        hours /= 2;


        if (forWidget) {
            // The widget also counts the hours elapsed since drinking ended.
            hours += (Calendar.getInstance().getTimeInMillis() - end.getTimeInMillis()) / 3600000f;
        }
        if (model.getGender() == FormData.Gender.Female) {
            //Y = X * 0.806 * 1.2 / (Q * 0.49) – (h * 0.017);
            alc = consumedAlcohol * 0.806f * 1.2f / (weightFemale * fomula_female) - hours * beta;
        } else {
            //Y = X * 0.806 * 1.2 / (Q * 0.58) – (h * 0.015);
            alc = consumedAlcohol * 0.806f * 1.2f / (weightMale * fomula_male) - hours * beta;
        }
        if (alc < 0) {
            return 0;
        } else {
            // Example: male, 80 kg, 10 standard drinks, 2 hours: 10/1.8 = 5.556, times 0.9672 =
            // 5.373, divided by 46.4 = 0.1158, minus 1 h times 0.015 = 0.1008, returned as 1.008.
            return 10 * alc;
        }
    }

    /**
     * The peak level divided by the hourly elimination rate gives the seconds to zero, which are
     * added to the start plus half the drinking duration, then rounded up to the next half hour.
     */
    public static Date calculateSober(FormData model, boolean forWidget) {
        double consumedAlcohol = model.getStandardDrinks() / 1.8f;
        double weightMale = model.getWeightInKg();
        double weightFemale = model.getWeightInKg();
        float fomula_male = 0.58f;
        float fomula_female = 0.49f;
        float beta = 0.015f;
        if (model.getGender() == FormData.Gender.Female) {
            beta = 0.017f;
        }


        double alc;
        if (model.getGender() == FormData.Gender.Female) {
            //y = (X * 0.806 * 1.2) / (Q * 0,49) / beta_m * 60 * 60;
            alc = (consumedAlcohol * 0.806f * 1.2f) / (weightFemale * fomula_female);
        } else {
            //y = (X * 0.806 * 1.2) / (Q * 0,58) / beta_m * 60 * 60;
            alc = (consumedAlcohol * 0.806f * 1.2f) / (weightMale * fomula_male);
        }


        // Example: a peak of 0.1158 divided by 0.015 is 7.72 hours, which is 27792 seconds.
        alc = (alc / beta) * 60 * 60;

        Calendar start = model.getDrinkingStartTime(forWidget);

        Calendar end = model.getDrinkingEndTime(forWidget);
        if (start.after(end)) {
            //subtract one day
            start.add(Calendar.DATE, -1);
        }
        // half of the drinking duration, in seconds
        long seconds = (end.getTimeInMillis() - start.getTimeInMillis()) / 2000;


        Calendar d = Calendar.getInstance();
        d.setTime(start.getTime());
        // Seconds are cleared first, so the result keeps the start's whole minute plus the added
        // seconds.
        d.set(Calendar.SECOND, 0);
        d.set(Calendar.MILLISECOND, 0);
        d.add(Calendar.SECOND, (int) seconds);
        d.add(Calendar.SECOND, (int) alc);

        int dMin = 0;
        // Rounding: minute 0 stays, 1 to 29 goes to half past, 30 to 59 goes to the next full
        // hour, e.g. 14:17 becomes 14:30 and 14:45 becomes 15:00; with no alcohol the drinking
        // midpoint is returned unrounded.
        if (alc > 0) {
            int min = d.get(Calendar.MINUTE);
            if (min == 0) {
                dMin = 0;
            } else if (min / 30 > 0) {
                dMin = 60;
            } else {
                dMin = 30;
            }
            d.add(Calendar.MINUTE, -min);
            d.add(Calendar.MINUTE, dMin);
        }
        d.set(Calendar.SECOND, 0);
        return d.getTime();
    }
}
