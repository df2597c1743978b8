/*
 * Backs a drink-name autocomplete field with a filter that ignores case and accents. An internal
 * list pairs each drink with a lowercased, accent-stripped copy of its name, and ends with one
 * SuggestionDrink entry. On each filter pass, performFiltering splits the typed text on spaces and
 * keeps drinks whose name contains every word. It moves names that start with any of the words to
 * the front and appends the SuggestionDrink, then publishResults swaps that list into the adapter.
 * New data must go through updateDrinksList, so the adapter contents and the internal list are
 * rebuilt together.
 */
package com.eltelio.alkoholmetr.ui.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.eltelio.alkoholmetr.model.BaseDrink;
import com.eltelio.alkoholmetr.model.SuggestionDrink;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AutoCompletedTextViewAdapter extends ArrayAdapter<BaseDrink> {

    // Polozka v novovytvoreneho zoznamu do ktore bude naklikat zo suggestnutych
    private ArrayList<BaseDrink> suggestions = new ArrayList<>();

    // Interna struktura
    private ArrayList<FilteredBaseDrinkName> filteredBaseDrinkNames = new ArrayList<>();

    // Pre nevhodny nazov, alebo nenajdeny v zozname adapteraz drinkov je tu dalsia moznost pre
    // vytovrenie noveho Listu
    private SuggestionDrink _suggestionNewDrink = null;

    public AutoCompletedTextViewAdapter(Context context, int resourceId, List<BaseDrink> originalListDrinks){
        // The copy means clear() and addAll() in publishResults change the adapter's own list,
        // never the caller's list.
        super(context, resourceId, new ArrayList(originalListDrinks));
        handleDrinksIntoInternDatastructer(originalListDrinks);
    }

    private void handleDrinksIntoInternDatastructer(List<BaseDrink> originalListDrinks) {
        // Vytvorenie vnetornej struktury pre filtrovanie.
        for(BaseDrink drink : originalListDrinks){
            filteredBaseDrinkNames.add(new FilteredBaseDrinkName(drink));
        }

        //Pridanie nove vytvoreneho zoznamu
        _suggestionNewDrink = new SuggestionDrink();
        // It sits in the internal list, but isResultMatch never lets it match; performFiltering
        // appends this same object at the end instead, so it shows once and always last.
        filteredBaseDrinkNames.add(new FilteredBaseDrinkName(_suggestionNewDrink));
    }

    public void updateDrinksList(List<BaseDrink> newListDrinkss) {
        clear(); // vymaze povodne data kt mal adapter naplnene
        addAll(newListDrinkss); //Zaplni novymi
        // Cleared before the rebuild; otherwise every update would add a second entry per drink
        // and another SuggestionDrink.
        filteredBaseDrinkNames.clear();
        handleDrinksIntoInternDatastructer(newListDrinkss);
    }

    @Override
    public Filter getFilter(){
        return drinkFilter;
    }

    Filter drinkFilter = new Filter() {

        @Override
        public String convertResultToString(Object resultValue) {
            // The text placed into the field when a suggestion is picked is the drink's
            // toString().
            return resultValue.toString();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            if(constraint != null){
                // A new list each pass: the last one may still be read by publishResults.
                suggestions = new ArrayList<>();

                // Same normalization as FilteredBaseDrinkName: NFD splits a letter like č into c
                // plus a combining mark, which the regex removes, so typing cerne matches Černé.
                String filtredConstraint = Normalizer.normalize(constraint.toString().toLowerCase(), Normalizer.Form.NFD)
                        .replaceAll("\\p{InCombiningDiacriticalMarks}+","");

                // Example: "cerne pivo" gives ["cerne", "pivo"]; empty text gives [""], which
                // every name contains and starts with, so all drinks match.
                final String[] splitedFiltredConstraint = filtredConstraint.split(" ");

                ArrayList<FilteredBaseDrinkName> searchResults = new ArrayList<>();

                // Vyrobenie prveho zoznamu s vyfiltrovanymy prvkami
                for(FilteredBaseDrinkName filteredBaseDrinkName : filteredBaseDrinkNames){
                    if(isResultMatch(filteredBaseDrinkName, splitedFiltredConstraint)){
                        searchResults.add(filteredBaseDrinkName);
                    }
                }

                // Collections.sort is stable and the weights are only 0 or 1, so names starting
                // with a typed word move ahead while each group keeps its list order; for
                // ["pivo"], "pivo cerne" goes before "svetle pivo".
                Collections.sort(searchResults, new Comparator<FilteredBaseDrinkName>() {
                    @Override
                    public int compare(FilteredBaseDrinkName o1, FilteredBaseDrinkName o2) {
                        return resultMatchWeight(o2, splitedFiltredConstraint) - resultMatchWeight(o1, splitedFiltredConstraint);
                    }
                });

                for(FilteredBaseDrinkName filteredBaseDrinkName : searchResults){
                    suggestions.add(filteredBaseDrinkName.baseDrink);
                }

                // Pridanie Poslednej moznosti : Vytvorit vlastny
                suggestions.add(_suggestionNewDrink);

                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();

                return filterResults;
            } else {
                // A null constraint yields count 0, so publishResults leaves the shown list as it
                // was.
                return new FilterResults();
            }
        }

        private int resultMatchWeight(FilteredBaseDrinkName drink, String[] splitedFiltredConstraint) {
            int counter = 0;
            for(String filter : splitedFiltredConstraint){
                counter += drink.filtredName.startsWith(filter)?1:0;
            }
            // Collapses the count to 1 or 0: a name starting with two typed words ranks no higher
            // than one starting with a single word.
            return counter>0?1:0;
        }

        private boolean isResultMatch(FilteredBaseDrinkName drink, String[] splitedFiltredConstraint) {
            if(drink.baseDrink instanceof SuggestionDrink){ //  Posledny prvok bude vzdy v novovitvorenom liste
                return false;
            }
            // Every word must occur somewhere in the name, in any order and not only at word
            // starts, so "vo" matches "pivo".
            for(String filter : splitedFiltredConstraint){
                if(!drink.filtredName.contains(filter)){
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<BaseDrink> filteredList = (ArrayList<BaseDrink>)results.values;
            // With a non-null constraint the count is at least 1, because the SuggestionDrink is
            // always added, so this guard only skips the null-constraint case.
            if(results.count > 0){
                clear();
                addAll(filteredList);
                notifyDataSetChanged();
            }
        }
    };

    private class FilteredBaseDrinkName {
        BaseDrink baseDrink;
        String filtredName;

        public FilteredBaseDrinkName(BaseDrink drink){
            baseDrink = drink;
            // Normalized once per drink rather than on each pass; the filter compares only against
            // filtredName.
            filtredName = drink.getName().toLowerCase();
            filtredName = Normalizer.normalize(filtredName,Normalizer.Form.NFD)
                    .replaceAll("\\p{InCombiningDiacriticalMarks}+","");
        }
    }
}
