/*
 * Wraps a list of mixed drinks with an integer result value and exposes both through getters only.
 */
package com.eltelio.alkoholmetr.model;

import java.util.List;

public class MixedDrinksDto {
    List<MixedDrinkDto> drinks;
    Integer result;

    public Integer getResult() {
        return result;
    }

    public List<MixedDrinkDto> getDrinks() {
        return drinks;
    }
}
