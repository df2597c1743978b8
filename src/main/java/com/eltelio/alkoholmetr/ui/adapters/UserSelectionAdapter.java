/*
 * Lists the drinks the user has picked; each row has the name, a remove button, an add button and
 * a row of size buttons. Every entry keeps the drink with an original size that anchors the preset
 * sizes offered. Tapping a size button writes that size into the drink, and getUserSelectedDrinks
 * returns the drinks as they then stand. The sizes follow the fluid unit system in PreferenceTool:
 * litres in most cases, US ounces for beer under US, and litres plus pints for beer and cider
 * under UK. addDrink puts new rows at the top, addDrinkAtLastPos at the bottom.
 */
package com.eltelio.alkoholmetr.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltelio.alkoholmetr.R;
import com.eltelio.alkoholmetr.model.BaseDrink;
import com.eltelio.alkoholmetr.model.DrinkSizeWithUnit;
import com.eltelio.alkoholmetr.model.DrinkSizeWithUnit.FluidUnit;
import com.eltelio.alkoholmetr.utils.DrinksManager;
import com.eltelio.alkoholmetr.utils.PreferenceTool;
import com.eltelio.alkoholmetr.utils.PreferenceTool.FluidUnitSystem;
import com.eltelio.alkoholmetr.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class UserSelectionAdapter extends RecyclerView.Adapter<UserSelectionAdapter.USViewHolder> {

	ArrayList<DrinkWithOriginalSize> _drinks = new ArrayList<DrinkWithOriginalSize>();

	/**
	 * Pairs a drink with the size its choices centre on; the drink's own size changes through the
	 * buttons, while this one changes only through the addDrink overloads or the US reset.
	 */
	private static class DrinkWithOriginalSize {
		BaseDrink _baseDrink;
		DrinkSizeWithUnit _originalSize;

		public DrinkWithOriginalSize(BaseDrink baseDrink) {
			_baseDrink = baseDrink;
			_originalSize = _baseDrink.getDrinkSizeWithUnit();
			// Without a size carrying a unit, getSize() is taken as litres.
			if (_originalSize == null) {
				_originalSize = new DrinkSizeWithUnit(_baseDrink.getSize().floatValue(), FluidUnit.Litres);
			}
		}
	}


	/**
	 * Must stay ascending, as must the other preset tables: getPossibleDrinkSizesForDrink stops
	 * scanning at the first entry larger than the drink's size.
	 */
	final private float[] _basicDrinkSizesInLitres = {
			0.01f, 0.02f, 0.04f, 0.08f, 0.1f, 0.2f, 0.3f, 0.34f, 0.4f, 0.5f, 1};

	final private float[] _basicBritishBeerInLitres = {0.275f, 0.3f, 0.34f, 0.44f, 0.5f};

	final private float[] _basicBeerSizesInUsOunces = {6, 11, 12, 16, 22, 24};
	final private float DEFAULT_US_BEER_SIZE_IN_OUNCES = 12;

	final private float DEFAULT_UK_BEER_SIZE_IN_LITRES = 0.34f;




	public interface UserSelectionListener {
		public void userAddDrink(BaseDrink drink);
	}

	private UserSelectionListener _listener;

	public void setUserSelectionListener(UserSelectionListener listener) {
		_listener = listener;
	}

	public UserSelectionAdapter() {
	}

	public void addDrink(BaseDrink drink) {
		addDrinkWithOriginalSize(new DrinkWithOriginalSize(drink));
	}

	public void addDrink(BaseDrink drink, DrinkSizeWithUnit originalDrinkSize) {
		DrinkWithOriginalSize drinkWithOriginalSize = new DrinkWithOriginalSize(drink);
		// Replaces the size the constructor took from the drink, so the choices centre on the
		// given value instead.
		drinkWithOriginalSize._originalSize = originalDrinkSize;
		addDrinkWithOriginalSize(drinkWithOriginalSize);
	}

	public void addDrinkAtLastPos(BaseDrink drink, DrinkSizeWithUnit originalDrinkSize) {
		DrinkWithOriginalSize drinkWithOriginalSize = new DrinkWithOriginalSize(drink);
		drinkWithOriginalSize._originalSize = originalDrinkSize;
		// Appended at the end, followed by a full refresh instead of an insert notification.
		_drinks.add(drinkWithOriginalSize);
		notifyDataSetChanged();
	}

	private void addDrinkWithOriginalSize(DrinkWithOriginalSize drink) {
		// New rows go on top; notifyItemInserted(0) lets the list animate only that row.
		_drinks.add(0, drink);
		notifyItemInserted(0);
	}

	private void removeDrink(final DrinkWithOriginalSize drinkWithOriginalSize) {

		int drinkPosition = -1;
		for (int i = 0; i < _drinks.size(); i++) {
			// Matched by identity, not equals, so two entries for equal drinks are told apart; no
			// bound position is used, since it can be stale after earlier inserts and removals.
			if (drinkWithOriginalSize == _drinks.get(i)) {
				drinkPosition = i;
				break;
			}
		}

		if (drinkPosition >= 0) {
			_drinks.remove(drinkPosition);
			notifyItemRemoved(drinkPosition);
		} else {
			// When identity finds nothing, remove(Object) falls back to equals and a full refresh
			// covers whatever changed.
			_drinks.remove(drinkWithOriginalSize);
			notifyDataSetChanged();
		}
	}

	public List<BaseDrink> getUserSelectedDrinks() {
		List<BaseDrink> drinksList = new ArrayList<BaseDrink>();
		// A new list in display order, top row first; each drink carries the size last chosen with
		// its buttons.
		for (DrinkWithOriginalSize drink : _drinks) {
			drinksList.add(drink._baseDrink);
		}
		return drinksList;
	}

	public static class USViewHolder extends RecyclerView.ViewHolder {

		public View root;
		public TextView tvDrinkName;
		public ImageView ivStorno;
		public LinearLayout llDrinkSizesPanel;
		public ImageView ivAdd;

		public USViewHolder(View root) {
			super(root);
			this.root = root;
			tvDrinkName = this.root.findViewById(R.id.tvDrinkName);
			ivStorno = this.root.findViewById(R.id.ivStorno);
			llDrinkSizesPanel = this.root.findViewById(R.id.llDrinkSizesPanel);
			ivAdd = this.root.findViewById(R.id.ivAdd);
		}

	}

	@Override
	public USViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		View userDrinkView = inflater.inflate(R.layout.user_selection_item, parent, false);

		// Return a new holder instance
		return new USViewHolder(userDrinkView);
	}

	@Override
	public void onBindViewHolder(USViewHolder viewHolder, int position) {

		final DrinkWithOriginalSize drink = _drinks.get(position);

		viewHolder.tvDrinkName.setText(drink._baseDrink.getName());

		// Holders are reused, so the previous row's buttons are removed before this drink's are
		// built.
		viewHolder.llDrinkSizesPanel.removeAllViews();
		handleDrinkSizesButtons(drink, viewHolder.llDrinkSizesPanel);

		viewHolder.ivStorno.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				removeDrink(drink);
			}
		});

		viewHolder.ivAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (_listener != null) {
					_listener.userAddDrink(drink._baseDrink);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return _drinks.size();
	}

	private void handleDrinkSizesButtons(DrinkWithOriginalSize drink, LinearLayout llDrinkSizesPanel) {
		ArrayList<LinearLayout> drinkSizeButtons = new ArrayList<LinearLayout>();
		for (DrinkSizeWithUnit drinkSize : getPosibleDrinkSizesWithUnit(drink)) {
			drinkSizeButtons.add(getDrikSizeButton(llDrinkSizesPanel, drinkSize, drink));
		}

		// add buttons into layout, each tagged with the list of all buttons
		for (LinearLayout drinkButton : drinkSizeButtons) {
			// The click handler reads this shared list from the tag to deselect the row's other
			// buttons, so tagging happens only after every button of the row exists.
			drinkButton.setTag(drinkSizeButtons);
			llDrinkSizesPanel.addView(drinkButton);
		}
	}

	/**
	 * Returns false for beer under US or UK and for names containing "cider" under UK, so cider
	 * under US still uses litres.
	 */
	private boolean useMetricSystem(BaseDrink drink) {
		if (PreferenceTool.getInstance().getUsedFluidUnitSystem() == FluidUnitSystem.Metric) {
			return true;
		} else if (DrinksManager.isBeerCategory(drink)) {
			if (PreferenceTool.getInstance().getUsedFluidUnitSystem() == FluidUnitSystem.US
					|| PreferenceTool.getInstance().getUsedFluidUnitSystem() == FluidUnitSystem.UK) {
				return false;
			}
		} else if (drink.getName().toLowerCase().contains("cider")) {
			if (PreferenceTool.getInstance().getUsedFluidUnitSystem() == FluidUnitSystem.UK) {
				return false;
			}
		}

		return true;
	}

	private DrinkSizeWithUnit[] getPosibleDrinkSizesWithUnit(DrinkWithOriginalSize drink) {
		if (useMetricSystem(drink._baseDrink)) {
			// basic drink sizes defined in Litres
			final int elementsAmmount = 5;
			float[] drinkSizesInLitres = getPossibleDrinkSizesForDrink(drink._originalSize.getSizeInLitres(),
					_basicDrinkSizesInLitres, elementsAmmount);
			DrinkSizeWithUnit[] drinkSizes = new DrinkSizeWithUnit[drinkSizesInLitres.length];
			for (int i = 0; i < drinkSizesInLitres.length; i++) {
				drinkSizes[i] = new DrinkSizeWithUnit(drinkSizesInLitres[i], FluidUnit.Litres);
			}
			return drinkSizes;
		} else if (PreferenceTool.getInstance().getUsedFluidUnitSystem() == FluidUnitSystem.US) {

			// Under US, a current or original size not in ounces is reset to 12 ounces while the
			// row binds, changing the drink itself, so the buttons and its selected size share one
			// unit.
			if (drink._baseDrink.getDrinkSizeWithUnit().getFluidUnit() != FluidUnit.UsOunces) {
				drink._baseDrink.setDrinkSizeWithUnit(
						new DrinkSizeWithUnit(DEFAULT_US_BEER_SIZE_IN_OUNCES, FluidUnit.UsOunces));
			}
			if (drink._originalSize.getFluidUnit() != FluidUnit.UsOunces) {
				drink._originalSize = new DrinkSizeWithUnit(DEFAULT_US_BEER_SIZE_IN_OUNCES, FluidUnit.UsOunces);
			}

			// US Ounces for beer
			final int elementsAmmount = 5;
			float[] drinkSizesInUsOunces = getPossibleDrinkSizesForDrink(drink._originalSize.getSize(),
					_basicBeerSizesInUsOunces, elementsAmmount);
			DrinkSizeWithUnit[] drinkSizes = new DrinkSizeWithUnit[drinkSizesInUsOunces.length];
			for (int i = 0; i < drinkSizesInUsOunces.length; i++) {
				drinkSizes[i] = new DrinkSizeWithUnit(drinkSizesInUsOunces[i], FluidUnit.UsOunces);
			}
			return drinkSizes;
		} else {
			// British sizes for beer (Pints and Litres)
			float beerSizeInLitres = drink._originalSize.getSizeInLitres();
			// An original size in another unit, such as pints, is not converted; the litre choices
			// centre on 0.34 instead. Example: 0.5 pints gives [0.3, 0.34, 0.44] litres, then 0.5
			// and 1 pint.
			if (drink._originalSize.getFluidUnit() != FluidUnit.Litres) {
				beerSizeInLitres = DEFAULT_UK_BEER_SIZE_IN_LITRES;
			}

			final int elementsAmmount = 3;
			float[] drinkSizesInLitres = getPossibleDrinkSizesForDrink(beerSizeInLitres,
					_basicBritishBeerInLitres, elementsAmmount);
			// There are two extra slots for pints: the original pint size other than one pint, or
			// half a pint, then one pint. Index elementsAmmount follows the litre entries because
			// the helper always returns exactly that many.
			DrinkSizeWithUnit[] drinkSizes = new DrinkSizeWithUnit[drinkSizesInLitres.length + 2];
			for (int i = 0; i < drinkSizesInLitres.length; i++) {
				drinkSizes[i] = new DrinkSizeWithUnit(drinkSizesInLitres[i], FluidUnit.Litres);
			}
			// Offering half a pint when the original is exactly 1 pint keeps 1 pint from appearing
			// twice.
			if (drink._originalSize.getFluidUnit() == FluidUnit.Pints
					&& !Utils.equalsFloat(1f, drink._originalSize.getSize())) {
				drinkSizes[elementsAmmount] = new DrinkSizeWithUnit(drink._originalSize.getSize(), FluidUnit.Pints);
			} else {
				drinkSizes[elementsAmmount] = new DrinkSizeWithUnit(0.5f, FluidUnit.Pints);
			}
			drinkSizes[elementsAmmount + 1] = new DrinkSizeWithUnit(1f, FluidUnit.Pints);
			return drinkSizes;
		}
	}

	// Vrati pole s pripustymi volbami na objem daneho nakupu
	private float[] getPossibleDrinkSizesForDrink(float sizeChoosenByUser, float[] sizesAvaible,
			int dimensionsDesired) {

		// If the user's size equals a preset, the window holds dimensionsDesired presets;
		// otherwise it holds one fewer and the user's size is inserted in order, giving the same
		// count.
		float[] output = new float[dimensionsDesired];

		boolean userChoosenIsBasicSize = false;
		int afterUserChoosenSize = 0; // mozna pozicia kde by sa mohla vyskytnuto voľba usera
		int counter = 0;
		// Counts presets smaller than the user's size, stopping at an equal one, which is flagged
		// as basic, or at the first larger one.
		for (float avaibleSize : sizesAvaible) {
			if (Utils.equalsFloat(avaibleSize, sizeChoosenByUser)) {
				userChoosenIsBasicSize = true;
				break;
			}
			if (avaibleSize > sizeChoosenByUser) {
				break;
			}
			afterUserChoosenSize++;
		}

		// zaciatok vypisovanie
		int startPos = afterUserChoosenSize - (dimensionsDesired / 2);
		if (startPos < 0) {
			startPos = 0;
		}

		// koniec vypisovnaie
		int endPos = 0;

		if (userChoosenIsBasicSize) {
			endPos = startPos + dimensionsDesired;
			// A window running past the end shifts left by the overflow. Example: 0.5 l is at
			// index 9 of the 11 litre presets, so start 7 and end 12 become 6 and 11, giving [0.3,
			// 0.34, 0.4, 0.5, 1].
			if (endPos > sizesAvaible.length) {
				startPos -= endPos - sizesAvaible.length;
				endPos = sizesAvaible.length;
			}
		} else {
			endPos = startPos + (dimensionsDesired - 1);
			if (endPos > sizesAvaible.length) {
				startPos -= endPos - sizesAvaible.length;
				endPos = sizesAvaible.length;
			}
		}

		// vykonanie vypisovania
		boolean volbaUsera = false;
		for (int i = startPos; i < endPos; i++) {
			// The user's size goes in just before the first larger preset. Example: 0.33 l gives
			// position 7 and window 5 to 9, so the output is [0.2, 0.3, 0.33, 0.34, 0.4].
			if (!userChoosenIsBasicSize && !volbaUsera && sizesAvaible[i] > sizeChoosenByUser) {
				output[counter++] = sizeChoosenByUser;
				volbaUsera = true;
			}
			output[counter++] = sizesAvaible[i];
		}

		// dopisuty hodnotu na koniec listu, ked uz nemame kde ist
		if (!userChoosenIsBasicSize && !volbaUsera) {
			// Example: 2 l is larger than every preset, so the window shifts to 7 to 11 and the
			// output is [0.34, 0.4, 0.5, 1, 2].
			output[counter++] = sizeChoosenByUser; // dopisat ako dalsi prvok v liste
		}

		return output;
	}

	private boolean isButtonSelected(DrinkSizeWithUnit drinkSizeButton, DrinkWithOriginalSize drink) {
		// Selected when equals() matches the drink's current size.
		if (drinkSizeButton.equals(drink._baseDrink.getDrinkSizeWithUnit())) {
			return true;
		}

		// Under Metric, a drink whose current size is in another unit still lights the button
		// whose litre amount matches getSize().
		if (PreferenceTool.getInstance().getUsedFluidUnitSystem() == FluidUnitSystem.Metric) {
			if (drink._baseDrink.getDrinkSizeWithUnit().getFluidUnit() != FluidUnit.Litres) {
				if (Utils.equalsFloat(drinkSizeButton.getSizeInLitres(), drink._baseDrink.getSize())) {
					return true;
				}
			}
		}

		return false;
	}

	private LinearLayout getDrikSizeButton(LinearLayout llDrinkSizesPanel, final DrinkSizeWithUnit drinkSize,
			final DrinkWithOriginalSize drink) {
		// Inflated unattached; handleDrinkSizesButtons adds it to the panel once every button of
		// the row is built.
		LinearLayout drinkSizeButton = (LinearLayout) LayoutInflater.from(llDrinkSizesPanel.getContext())
				.inflate(R.layout.drink_size_button, llDrinkSizesPanel, false);
		((TextView) drinkSizeButton.findViewById(R.id.tvDrinkSizeLabel)).setText(drinkSize.toString());

		drinkSizeButton.setSelected(isButtonSelected(drinkSize, drink));
		if (drinkSizeButton.isSelected()) {
			((TextView) drinkSizeButton.findViewById(R.id.tvDrinkSizeLabel)).setTextColor(
					drinkSizeButton.getContext().getResources().getColor(R.color.white));
		}

		drinkSizeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				@SuppressWarnings("unchecked")
				ArrayList<LinearLayout> allButtons = (ArrayList<LinearLayout>) view.getTag();

				// Clears every selected button in the row, this one included, before marking this
				// one, so a single label is left white.
				for (LinearLayout btn : allButtons) {
					if (btn.isSelected()) {
						btn.setSelected(false);
						((TextView) btn.findViewById(R.id.tvDrinkSizeLabel)).setTextColor(
								btn.getContext().getResources().getColor(R.color.black));
					}
				}

				view.setSelected(true);

				if (view.isSelected()) {
					((TextView) view.findViewById(R.id.tvDrinkSizeLabel)).setTextColor(
							view.getContext().getResources().getColor(R.color.white));
				}

				// The size goes into the drink itself, which getUserSelectedDrinks returns and
				// isButtonSelected reads on the next bind.
				drink._baseDrink.setDrinkSizeWithUnit(drinkSize);
			}
		});
		return drinkSizeButton;
	}

}
