/*
 * Wraps a list of drink entries with an integer result value and exposes both through getters
 * only.
 */
package com.eltelio.alkoholmetr.model;

import java.util.List;

public class DrinksDto {
    List<DrinkDto> drinks;
    Integer result;

    public Integer getResult() {
        return result;
    }

    public List<DrinkDto> getDrinks() {
        return drinks;
    }
}
