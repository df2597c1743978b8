/*
 * Keeps a static, lazily loaded list of drink ids with usage counts and stores it as JSON under
 * one preferences key through PreferenceTool. On first access with nothing stored, it adds five
 * default ids with count zero, picked by locale language or fluid unit system, and saves them at
 * once. After that, each public add either raises an existing entry's count or appends a new
 * entry, then rewrites the whole list. PreferenceTool.init must run before first access, because
 * loading and saving both call its getInstance.
 */
package com.eltelio.alkoholmetr.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FavoriteDrinks {
    /**
     * Wrapper so Gson writes the list as a named field of an object. The Gson instance below is
     * built without Expose filtering, so fields are serialized whether or not they are annotated.
     */
    public static class FavoriteDrinksList implements Serializable{
        @Expose
        ArrayList<FavoriteDrinks.FavoriteDrink> _favoriteDrinks = null;
    }

    public static class FavoriteDrink implements Serializable{
        @Expose
        private int _drinkId;

        @Expose
        private int _count;

        /**
         * When Gson uses this constructor, any field missing from the stored JSON keeps the -1 or
         * 0 set here.
         */
        public FavoriteDrink() {
            _drinkId = -1;
            _count = 0;
        }

        /**
         * The count starts at 1, but the private add overwrites it with the requested count.
         */
        public FavoriteDrink(int drinkId){
            _drinkId = drinkId;
            _count = 1;
        }

        public void addCount(int count) {
            _count += count;
        }

        public int getCount() {
            return _count;
        }

        public int getDrinkId() {
            return _drinkId;
        }
    }
    private static final String FAVORITE_DRINKS_KEY = "favoriteDrinksKey";
    private static final Gson gson = new GsonBuilder().create();

    private static ArrayList<FavoriteDrink> sFavoritesDrinks = null;

    /**
     * Returns the same list object this class changes, not a copy, so later adds are visible to
     * the caller.
     */
    public static List<FavoriteDrink> getFavorites() {
        if(sFavoritesDrinks == null)
            loadFavoriteDrinks();
        return sFavoritesDrinks;
    }

    public static void addFavoriteDrink(int drinkId) {
        addFavoriteDrink(drinkId,1, true);
    }

    /**
     * A linear scan by id keeps ids unique. With [72:3], adding 72 gives 72:4, while adding 22
     * appends 22:1. needSave is false while seeding, so the list is written only once.
     */
    private static void addFavoriteDrink(int drinkId, int count, boolean needSave) {
        if(sFavoritesDrinks == null)
            loadFavoriteDrinks();
        boolean wasFind = false;
        for(FavoriteDrink drink: sFavoritesDrinks){
            if(drink._drinkId == drinkId){
                drink.addCount(count);
                wasFind = true;
                break;
            }
        }
        if(!wasFind){
            FavoriteDrink newDrink = new FavoriteDrink(drinkId);
            // Replaces the constructor's 1 so seeded entries start at 0.
            newDrink._count = count;
            sFavoritesDrinks.add(newDrink);
        }
        if(needSave)
            saveFavoriteDrinks();
    }

    private static void loadFavoriteDrinks() {
        String savedValue = PreferenceTool.getInstance().getString(FAVORITE_DRINKS_KEY, null);
        if (savedValue == null) {
            // The list must be assigned before seeding, because addFavoriteDrink calls
            // loadFavoriteDrinks again while the list is still null.
            sFavoritesDrinks = new ArrayList<>();
            if(Locale.getDefault().getLanguage().contains("cs") || Locale.getDefault().getLanguage().contains("sk")){
                addFavoriteDrink(93, 0, false);
                addFavoriteDrink(119, 0, false);
                addFavoriteDrink(72, 0, false);
                addFavoriteDrink(22, 0, false);
                addFavoriteDrink(64, 0, false);
            }else{
                if(PreferenceTool.getInstance().getUsedFluidUnitSystem() == PreferenceTool.FluidUnitSystem.US){
                    addFavoriteDrink(72, 0, false);
                    addFavoriteDrink(22, 0, false);
                    addFavoriteDrink(82, 0, false);
                    addFavoriteDrink(98, 0, false);
                    addFavoriteDrink(64, 0, false);
                }else{
                    addFavoriteDrink(72, 0, false);
                    addFavoriteDrink(36, 0, false);
                    addFavoriteDrink(22, 0, false);
                    addFavoriteDrink(82, 0, false);
                    addFavoriteDrink(98, 0, false);
                }
            }
            // Saving the seeds means later starts take the JSON branch instead of seeding again.
            saveFavoriteDrinks();
        } else {
            sFavoritesDrinks = gson.fromJson(savedValue, FavoriteDrinksList.class)._favoriteDrinks;
        }
    }

    private static void saveFavoriteDrinks() {
        FavoriteDrinksList list = new FavoriteDrinksList();
        list._favoriteDrinks = sFavoritesDrinks;
        String jsonFormat = gson.toJson(list);
        PreferenceTool.getInstance().storeString(FAVORITE_DRINKS_KEY, jsonFormat);
    }
}
