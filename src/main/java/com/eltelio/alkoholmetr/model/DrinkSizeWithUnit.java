/*
 * Pairs a drink volume with its fluid unit, converts it to litres, formats it for display and
 * compares sizes using the float tolerance from Utils. The copy constructor copies both fields,
 * and the enum gives each unit a short abbreviation.
 */
package com.eltelio.alkoholmetr.model;

import com.eltelio.alkoholmetr.utils.Utils;

import java.io.Serializable;

public class DrinkSizeWithUnit implements Serializable {

    protected float size;
    protected FluidUnit fluidUnit;

    public DrinkSizeWithUnit(float size, FluidUnit fluidUnit) {
        this.size = size;
        this.fluidUnit = fluidUnit;
    }

    public DrinkSizeWithUnit(DrinkSizeWithUnit unit) {
        this.size = unit.size;
        this.fluidUnit = unit.fluidUnit;
    }

    /**
     * Any unit other than litres or pints is treated as US fluid ounces; for example 0.5 pints
     * gives about 0.284 litres and 12 oz about 0.355 litres.
     */
    public float getSizeInLitres() {
        if (fluidUnit == FluidUnit.Litres) {
            return size;
        } else {
            if (fluidUnit == FluidUnit.Pints) {
                return (float) (size * 0.568261485);

            } else {// Ounces
                return (float) (size * 0.0295735295625);
            }
        }
    }

    public float getSize() {
        return size;
    }

    public FluidUnit getFluidUnit() {
        return fluidUnit;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public void setFluidUnit(FluidUnit fluidUnit) {
        this.fluidUnit = fluidUnit;
    }

    /**
     * Numbers are formatted with the default locale, so the decimal separator can differ between
     * devices.
     */
    @Override
    public String toString() {
        if (fluidUnit == FluidUnit.Litres) {
            return String.format("%.2f l", size);
        }
        if (fluidUnit == FluidUnit.UsOunces) {
            return String.format("%.1f oz", size);
        }
        // Only pints reach this point, and whole and half pints print specially: 0.5 prints "1/2
        // pt", while 0.75 prints with two decimals.
        if (Utils.equalsFloat(0.5f, size)) {
            return "1/2 pt";
        }
        if (Utils.equalsFloat(1f, size)) {
            return "1 pt";
        }
        return String.format("%.2f pt", size);
    }

    /**
     * Equality needs the same unit and a size equal within tolerance, so 1 l is not equal to the
     * same volume given in pints.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DrinkSizeWithUnit) {
            DrinkSizeWithUnit unit = (DrinkSizeWithUnit) obj;
            if (unit.getFluidUnit() == getFluidUnit() &&
                    Utils.equalsFloat(unit.getSize(), getSize())) {
                return true;
            }
        }
        return false;
    }

    public enum FluidUnit {
        Litres("l"), Pints("pt"), UsOunces("oz");

        FluidUnit(String abbreviation) {
            _abbreviation = abbreviation;
        }

        String _abbreviation;

        public String getAbbreviation() {
            return _abbreviation;
        }
    }
}
