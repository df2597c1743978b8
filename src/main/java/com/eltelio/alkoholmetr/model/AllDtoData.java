/*
 * Holds downloaded drink data in memory: a category list, drink lists keyed by category ident, the
 * mixed drinks, and a flat list of all drinks. Each setter and addDrinks replaces a whole list
 * rather than merging into it, so a second call for the same key or field discards the earlier
 * list.
 */
package com.eltelio.alkoholmetr.model;

import java.util.HashMap;
import java.util.List;

public class AllDtoData {
    private List<CategoryDto> _categories = null;
    private HashMap<Integer, List<DrinkDto>> _drinks = new HashMap<Integer, List<DrinkDto>>();
    private List<MixedDrinkDto> _mixedDrinks = null;
    private List<DrinkDto> _allDrinks = null;

    public List<CategoryDto> getCategories() {
        return _categories;
    }

    public void setAllDrinks(List<DrinkDto> drinks) {
        _allDrinks = drinks;
    }

    public List<DrinkDto> getAllDrinks() {
        return _allDrinks;
    }

    /**
     * Returns null both when no list was added for the ident and when null itself was stored for
     * it.
     */
    public List<DrinkDto> getDrinks(Integer categoryIdent) {
        if (_drinks.containsKey(categoryIdent)) {
            return _drinks.get(categoryIdent);
        } else
            return null;
    }

    public List<MixedDrinkDto> getMixedDrinks() {
        return _mixedDrinks;
    }

    public void setCategories(List<CategoryDto> categories) {
        this._categories = categories;
    }

    public void addDrinks(List<DrinkDto> drinks, Integer categoryIdent) {
        _drinks.put(categoryIdent, drinks);
    }

    public void setMixedDrinks(List<MixedDrinkDto> drinks) {
        this._mixedDrinks = drinks;
    }
}
