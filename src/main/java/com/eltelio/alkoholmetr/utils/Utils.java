/*
 * Static helpers for comparing floats, listing drink names, text file and stream I/O, comparing
 * calendar days, opening the store or an email app, locale-tolerant number parsing and kg/lb
 * conversion. The I/O helpers catch exceptions and report failure through a null or partial result
 * instead of throwing. Parsing turns the locale's decimal separator and commas into '.' before
 * calling Double.parseDouble.
 */
package com.eltelio.alkoholmetr.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.eltelio.alkoholmetr.R;
import com.eltelio.alkoholmetr.activity.BaseActivity;
import com.eltelio.alkoholmetr.model.BaseDrink;
import com.eltelio.alkoholmetr.model.DrinkDto;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Utils {

    /**
     * Two nulls count as equal and one null as unequal. Otherwise the check uses an absolute
     * tolerance of 0.001: 1.0005 against 1.0 is equal, while 1.002 against 1.0 is not.
     */
    static public boolean equalsFloat(Float a, Float b) {
        if (a == null && b == null)
            return true;
        if (a == null || b == null)
            return false;
        float diff = a.floatValue() - b.floatValue();
        return !(diff > 0.001f || diff < -0.001f);
    }

    static public List<String> getAllDrinksName(List<DrinkDto> allNamedDrinks) {
        List<String> names = new ArrayList<>();
        for (BaseDrink drink : allNamedDrinks) {
            names.add(drink.getName());
        }
        return names;
    }

    /**
     * Returns null if the file cannot be opened. The stream is closed in finally whether or not
     * reading succeeds.
     */
    static public String loadStrFromFile(File file) {
        FileInputStream fis = null;
        String returnValue = null;
        try {
            fis = new FileInputStream(file);
            returnValue = streamToString(fis);
        } catch (Exception e) {
        } finally {
            if (fis != null)
                try {
                    fis.close();
                } catch (IOException e) {
                }
        }
        return returnValue;
    }

    /**
     * Overwrites the file. Write failures are caught and ignored, so the caller gets no signal.
     */
    static public void writeStrToFile(File file, String data) {
        try (FileWriter fileWriter = new FileWriter(file)) {
            fileWriter.write(data);
        } catch (IOException e) {

        }
    }

    /**
     * Closes the resource stream after reading, because streamToString leaves closing to its
     * caller.
     */
    static public String loadStringFromRawResource(Resources resources, int id) {
        InputStream iniFile = resources.openRawResource(id);
        String returnValue = streamToString(iniFile);
        try {
            iniFile.close();
        } catch (IOException e) {

        }
        return returnValue;
    }

    /**
     * Reads with the platform default charset. readLine removes each line terminator and "\n" is
     * appended instead, so CRLF text comes back with LF and non-empty output always ends in a
     * newline. A read error returns the lines read so far.
     */
    static public String streamToString(InputStream stream) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder returnValue = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                returnValue.append(line + "\n");
            }
        } catch (IOException e) {

        }
        return returnValue.toString();
    }

    /**
     * The day checks compare year and day-of-year in the default time zone, so the time of day is
     * ignored.
     */
    public static boolean isToday(Calendar calendar) {
        return isSameDay(calendar, Calendar.getInstance());
    }

    public static boolean isYesterday(Calendar day) {
        Calendar yesterday = Calendar.getInstance();
        // Calendar.add handles the year change, so Jan 1 compared against yesterday matches Dec 31
        // of the previous year.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        return isSameDay(day, yesterday);
    }

    public static boolean isSameDay(Calendar calendar, Calendar calendar1) {
        return calendar.get(Calendar.YEAR) == calendar1.get(Calendar.YEAR) &&
                calendar.get(Calendar.DAY_OF_YEAR) == calendar1.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isTommorow(Calendar calendar) {
        Calendar tommorow = Calendar.getInstance();
        tommorow.add(Calendar.DAY_OF_YEAR, 1);
        return isSameDay(calendar, tommorow);
    }
    /**
     * Each timestamp is divided by the Constants day length before subtracting. The result
     * therefore counts period boundaries between the two timestamps rather than the elapsed time
     * divided by that length.
     */
    public static int diffInDays(Calendar calendar, Calendar calendar1){
        long diff = calendar.getTimeInMillis() / Constants.DAY_IN_MILISECONDS
                - calendar1.getTimeInMillis() / Constants.DAY_IN_MILISECONDS;
        return (int) diff;
    }

    public static void launchRateApp(Context context){
        final Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        final Intent aIntent = new Intent( Intent.ACTION_VIEW, uri);
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        aIntent.addFlags(flags);

        try {
            context.startActivity(aIntent);
        } catch  (ActivityNotFoundException  e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    public static void startMail(BaseActivity activity, String email, String subject, String content) {

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // The address, subject and body are URI-encoded. A null subject or body becomes an empty
        // value.
        emailIntent.setData(Uri.parse("mailto:"+ Uri.encode(email)+"?subject=" + (subject == null ? "" : Uri.encode(subject)) + "&body=" + (content != null ? Uri.encode(content) : "")));
        try {
            activity.startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.side_send_opinion)));
        } catch (ActivityNotFoundException e) {
            activity.showErrorDialog(activity.getString(R.string.side_send_opinion), activity.getString(R.string.error_email_not_found));
        }
    }

    public static Double stripNonDigits(String input){
        // Keeps only digits, dots and commas, so "12,5 kg" becomes "12,5" and parses to 12.5. An
        // input with no digits, or with several dots, falls back to 0.0.
        String strToParse = input.replaceAll("[^\\.0123456789,]","");
        return parseDouble(strToParse, 0.0);
    }

    public static String stripDigits(String input){
        return input.replaceAll("[\\.0123456789,]","");
    }

    public static Double parseDouble(String input, Double valueIfNotParsed) {
        Double ret = null;
        try {
            // A null input passes through unchanged and makes parseDouble throw. That exception is
            // caught, so the default is returned.
            input = separatorUserToApi(input);
            ret = Double.parseDouble(input);
        } catch (Exception e){
        }
        return ret == null ? valueIfNotParsed : ret;
    }

    public static String separatorUserToApi(String input) {
        if (input != null && !input.isEmpty()){
            // Replaces the locale's decimal separator first and then any comma, so "1,5" becomes
            // "1.5". Input with grouping, such as "1,000.5", becomes "1.000.5", which fails to
            // parse and returns the default.
            String separator = String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator());
            try {
                input = input.replace(separator, ".");
                input = input.replace(",", ".");
            } catch (Exception e ){}
        }
        return input;
    }

    public static double kgToLbs(double kg) {
        // For example, 80 kg gives about 176.37 lb.
        return kg * 2.20462262185;
    }

    public static double lbsToKg(double lbs) {
        // For example, 170 lb gives about 77.11 kg.
        return lbs * 0.45359237;
    }
}
