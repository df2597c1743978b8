/*
 * Shows up to five of the user's most often chosen drinks in a RecyclerView.
 * updateMostCommonDrinks runs from the constructor and can be called again to refresh. It sorts
 * the list from FavoriteDrinks.getFavorites() by count, highest first, looks each drink id up in
 * DrinksManager and keeps the drinks it finds. Tapping a row passes its drink to the listener
 * given to setListener.
 */
package com.eltelio.alkoholmetr.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltelio.alkoholmetr.R;
import com.eltelio.alkoholmetr.model.BaseDrink;
import com.eltelio.alkoholmetr.utils.DrinksManager;
import com.eltelio.alkoholmetr.utils.FavoriteDrinks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MostCommonItemsAdapter extends RecyclerView.Adapter<MostCommonItemsAdapter.MCIViewHolder> {

	ArrayList<BaseDrink> _mostCommonDrinks = new ArrayList<BaseDrink>();

	private static final int MAX_MOST_COMMON_ITEMS = 5;

	public MostCommonItemsAdapter() {
		updateMostCommonDrinks();
	}

	public void updateMostCommonDrinks() {
		List<FavoriteDrinks.FavoriteDrink> favoriteDrinks = FavoriteDrinks.getFavorites();

		Collections.sort(favoriteDrinks, new Comparator<FavoriteDrinks.FavoriteDrink>() {
			@Override
			public int compare(FavoriteDrinks.FavoriteDrink lhs, FavoriteDrinks.FavoriteDrink rhs) {
				// Subtracting left from right sorts the highest count first.
				return rhs.getCount() - lhs.getCount();
			}
		});

		_mostCommonDrinks.clear();

		// maxItems grows by one for each id that has no drink, so later favorites fill the gap,
		// and Math.min still stops at the end of the list. Example: if the second of seven
		// favorites is missing, indices 0 to 5 are checked and five drinks are kept.
		for (int i = 0, maxItems = MAX_MOST_COMMON_ITEMS; i < Math.min(maxItems, favoriteDrinks.size()); i++) {
			BaseDrink mostCommonDrink = DrinksManager.findDrinkById(favoriteDrinks.get(i).getDrinkId());
			if (mostCommonDrink != null) {
				_mostCommonDrinks.add(mostCommonDrink);
			} else {
				maxItems++; // nezapocitavame prazdny napitok
			}
		}

		// Whole-list refresh, since any number of rows may have changed.
		notifyDataSetChanged();
	}

	private MostCommonItemsAdapterListern _listener = null;

	public void setListener(MostCommonItemsAdapterListern listener) {
		_listener = listener;
	}

	@Override
	public MCIViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);

		// Inflate the custom layout
		View mcIView = inflater.inflate(R.layout.most_common_item, parent, false);

		// Return a new holder instance
		return new MCIViewHolder(mcIView);
	}

	@Override
	public int getItemCount() {
		return _mostCommonDrinks.size();
	}

	@Override
	public void onBindViewHolder(MCIViewHolder viewHolder, int position) {

		final BaseDrink drink = _mostCommonDrinks.get(position);

		viewHolder.tvDrinkName.setText(drink.getName());
		// Set on every bind because holders are reused; the listener captures this row's drink,
		// and clicks do nothing until setListener has been called.
		viewHolder.root.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (_listener != null) {
					_listener.onMostCommonDrinkClick(drink);
				}
			}
		});
	}

	// Provide a direct reference to each of the views within a data item
	// Used to cache the views within the item layout for fast access
	public static class MCIViewHolder extends RecyclerView.ViewHolder {

		public TextView tvDrinkName;
		public View root;

		public MCIViewHolder(View itemView) {
			super(itemView);

			root = itemView;
			tvDrinkName = itemView.findViewById(R.id.tvDrinkName);
		}
	}

	public interface MostCommonItemsAdapterListern {
		public void onMostCommonDrinkClick(BaseDrink drink);
	}
}
