/*
 * Carries the output of an alcohol calculation to the UI: the current alcohol value as a double,
 * an end time string, that end time's text split into two parts, and the chart points. It is a
 * plain holder with getters and setters; nothing is derived or checked here, so each field stays
 * null or zero until it is set.
 */
package com.eltelio.alkoholmetr.model.uiModel;

import com.eltelio.alkoholmetr.model.ChartDataDto;

import java.util.List;

public class CalculationResult {
    double _actualAlcohol;
    String _endTime;
    String _endTimeTextPart1;
    String _endTimeTextPart2;
    List<ChartDataDto> _chartData;

    public double getActualAlcohol() {
        return _actualAlcohol;
    }

    public String getEndTime() {
        return _endTime;
    }

    public void setActualAlcohol(double mActualAlcohol) {
        this._actualAlcohol = mActualAlcohol;
    }

    public void setEndTime(String mEndTime) {
        this._endTime = mEndTime;
    }

    public String getEndTimeTextPart1() {
        return _endTimeTextPart1;
    }

    public String getEndTimeTextPart2() {
        return _endTimeTextPart2;
    }

    public void setEndTimeTextPart1(String mEndTimeTextPart1) {
        this._endTimeTextPart1 = mEndTimeTextPart1;
    }

    public void setEndTimeTextPart2(String mEndTimeTextPart2) {
        this._endTimeTextPart2 = mEndTimeTextPart2;
    }

    public List<ChartDataDto> getChartData() {
        return _chartData;
    }

    public void setChartData(List<ChartDataDto> mChartData) {
        this._chartData = mChartData;
    }
}
