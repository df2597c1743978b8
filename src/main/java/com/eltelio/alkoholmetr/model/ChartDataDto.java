/*
 * One chart point: an alcohol level as a float, paired with the text label of its time, held with
 * plain getters and setters and no checks.
 */
package com.eltelio.alkoholmetr.model;

public class ChartDataDto {
    private float _alcohol;
    private String _timeLabel;

    public float getAlcohol() {
        return _alcohol;
    }

    public String getTimeLabel() {
        return _timeLabel;
    }

    public void setAlcohol(float mAlcohol) {
        this._alcohol = mAlcohol;
    }

    public void setTimeLabel(String mTimeLabel) {
        this._timeLabel = mTimeLabel;
    }
}
