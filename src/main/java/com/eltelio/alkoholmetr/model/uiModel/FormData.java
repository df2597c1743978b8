/*
 * Holds the user's calculator input (gender, weight, drinking start and end times, and the chosen
 * drinks) and stores itself as JSON through PreferenceTool whenever the constructor,
 * setFirstFormData, setGender, setWeight, removeAllDrinks or save runs. addDrink does not store
 * anything, so a later save is needed to keep added drinks. Each drink is kept twice: once in a
 * raw list in the order added, and once in a grouped list with a count per distinct drink, which
 * getStandardDrinks sums. Widget copies of the two times are shifted by whole days relative to the
 * present.
 */
package com.eltelio.alkoholmetr.model.uiModel;

import com.eltelio.alkoholmetr.App;
import com.eltelio.alkoholmetr.model.BaseDrink;
import com.eltelio.alkoholmetr.utils.PreferenceTool;
import com.eltelio.alkoholmetr.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class FormData implements Serializable {
    private Gender _gender;
    private double _weight;
    private Calendar _drinkingStartTime;
    private Calendar _drinkingEndTime;
    private Calendar _drinkingEndTimeForWidget;
    private Calendar _drinkingStartTimeForWidget;
    ArrayList<UserSelectedDrink> _alcohols = new ArrayList<UserSelectedDrink>();
    ArrayList<BaseDrink> _drinks = new ArrayList<BaseDrink>();

    public FormData(Gender gender, double weight, Calendar drinkingStartTime, Calendar drinkingEndTime) {
        _gender = gender;
        _weight = weight;
        _drinkingStartTime = drinkingStartTime;
        _drinkingEndTime = drinkingEndTime;
        _drinkingEndTimeForWidget = (Calendar) drinkingEndTime.clone();
        _drinkingStartTimeForWidget = (Calendar) _drinkingStartTime.clone();
        updateCalendarDates();
        saveLastUsedFormData();
    }


    public void setFirstFormData(Gender gender, double weight, Calendar drinkingStartTime, Calendar drinkingEndTime) {
        this._gender = gender;
        this._weight = weight;
        this._drinkingStartTime = drinkingStartTime;
        this._drinkingEndTime = drinkingEndTime;
        this._drinkingEndTimeForWidget = (Calendar) drinkingEndTime.clone();
        _drinkingStartTimeForWidget = (Calendar) _drinkingStartTime.clone();
        updateCalendarDates();
        saveLastUsedFormData();
    }

    /**
     * Shifts only the widget copies, by whole days. If both times are past and start is after end,
     * as with an overnight span, end moves one day forward. If both are in the future, start moves
     * back a day, and end moves back too when it was after start. For example, with now at 18:00,
     * a start of 21:00 and an end of 23:00 today both move to yesterday. With one time past and
     * one in the future, nothing changes.
     */
    private void updateCalendarDates() {
        Calendar now = Calendar.getInstance();
        if (!_drinkingStartTimeForWidget.after(now) || !_drinkingEndTimeForWidget.after(now)) {
            if (!_drinkingStartTimeForWidget.after(now) && !_drinkingEndTimeForWidget.after(now)) {
                if (_drinkingStartTimeForWidget.after(_drinkingEndTimeForWidget)) {
                    _drinkingEndTimeForWidget.add(Calendar.DAY_OF_MONTH, +1);
                }
            }
        } else {
            if (_drinkingEndTimeForWidget.after(_drinkingStartTimeForWidget)) {
                _drinkingEndTimeForWidget.add(Calendar.DAY_OF_MONTH, -1);
            }
            _drinkingStartTimeForWidget.add(Calendar.DAY_OF_MONTH, -1);
        }
    }


    public void setGender(Gender mGender) {
        this._gender = mGender;
        saveLastUsedFormData();
    }

    public void setWeight(double mWeight) {
        this._weight = mWeight;
        saveLastUsedFormData();
    }

    public Gender getGender() {
        return _gender;
    }

    public double getWeight() {
        return _weight;
    }

    /**
     * Weight is stored in whatever unit is currently selected; under Imperial it is read as pounds
     * and converted, so changing the preference later reinterprets the stored number.
     */
    public double getWeightInKg() {
        PreferenceTool.Unit usedUnit = PreferenceTool.getInstance().getUsedUnit();
        if (usedUnit == PreferenceTool.Unit.Imperial) {
            return Utils.lbsToKg(_weight);
        } else {
            return _weight;
        }
    }

    /**
     * Falls back to the unadjusted time when the widget copy is null.
     */
    public Calendar getDrinkingStartTime(boolean forWidget) {
        if (forWidget && _drinkingStartTimeForWidget != null) {
            return _drinkingStartTimeForWidget;
        } else {
            return _drinkingStartTime;
        }
    }

    public Calendar getDrinkingEndTime(boolean forWidget) {
        if (forWidget && _drinkingEndTimeForWidget != null) {
            return _drinkingEndTimeForWidget;
        } else {
            return _drinkingEndTime;
        }
    }


    /**
     * Appends the drink to the raw list, then either increments the grouped entry that matches it
     * by ident, name and size, or adds a new entry with a count of one.
     */
    public void addDrink(BaseDrink drink) {
        this._drinks.add(drink);
        boolean contains = false;
        for (UserSelectedDrink drinkSel : _alcohols) {
            if (drinkSel.equalsToBaseDrink(drink)) {
                drinkSel.addOne();
                contains = true;
                break;
            }
        }

        if (!contains) {
            UserSelectedDrink userSelectedDrink = new UserSelectedDrink(drink);
            userSelectedDrink.addOne();
            this._alcohols.add(userSelectedDrink);
        }
    }

    public ArrayList<BaseDrink> getDrinks() {
        return _drinks;
    }

    public void removeAllDrinks() {
        _drinks.clear();
        _alcohols.clear();
        saveLastUsedFormData();
    }

    /**
     * Sums alcohol × size × count over the grouped entries; for example, two of a drink with
     * alcohol 0.05 and size 0.5 give 0.05.
     */
    public double getStandardDrinks() {
        double counter = 0;
        for (UserSelectedDrink alk : _alcohols) {
            counter += alk.getAlcohol() * alk.getSize() * alk.getCount();
        }
        return counter;
    }

    public void save() {
        saveLastUsedFormData();
    }

    public enum Gender {
        Male, Female
    }

    private void saveLastUsedFormData() {
        String json = App.gson.toJson(this);
        PreferenceTool.getInstance().storeLastUserFormData(json);
    }

    /**
     * Restores the saved JSON when there is some. Otherwise it builds defaults from the last
     * gender and weight with both times set to now, and that constructor saves them at once.
     */
    public static FormData getLastUsedFormData() {
        String json = PreferenceTool.getInstance().getLastUserFormData();
        if (json != null) {
            return App.gson.fromJson(json, FormData.class);
        } else {
            PreferenceTool pt = PreferenceTool.getInstance();
            return new FormData(pt.getLastUseGender(), pt.getLastInputWeight(), Calendar.getInstance(), Calendar.getInstance());
        }
    }
}
