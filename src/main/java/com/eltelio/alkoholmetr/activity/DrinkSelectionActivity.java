/*
 * Lets the user build a list of drinks from three sources and then open the result screen. The
 * sources are a search field with autocomplete, a most-common-drinks list, and the selection list
 * itself, which can add one of its drinks again. The current selection lives only in the selection
 * adapter. In onPause it is copied into the app-wide last form data and saved. In onCreate it is
 * read back from there, after which the form data's list is cleared. Picking the suggestion entry
 * in the search list opens another screen, and a positive result from it reloads the search list.
 */
package com.eltelio.alkoholmetr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelio.alkoholmetr.App;
import com.eltelio.alkoholmetr.R;
import com.eltelio.alkoholmetr.model.BaseDrink;
import com.eltelio.alkoholmetr.model.SuggestionDrink;
import com.eltelio.alkoholmetr.model.uiModel.FormData;
import com.eltelio.alkoholmetr.ui.adapters.AutoCompletedTextViewAdapter;
import com.eltelio.alkoholmetr.ui.adapters.MostCommonItemsAdapter;
import com.eltelio.alkoholmetr.ui.adapters.UserSelectionAdapter;
import com.eltelio.alkoholmetr.utils.DrinksManager;
import com.eltelio.alkoholmetr.utils.FavoriteDrinks;
import com.eltelio.alkoholmetr.utils.FirebaseHelper;
import com.eltelio.alkoholmetr.utils.PreferenceTool;

import java.util.List;

public class DrinkSelectionActivity extends AdMobActivity implements
		MostCommonItemsAdapter.MostCommonItemsAdapterListern {

	AutoCompleteTextView etSearch;
	RecyclerView rvMostCommon, rvUserSelection;
	TextView tvWhatDidYouDrinkTitle;
	/**
	 * Owns the drinks chosen on this screen; onCalculate and onPause both read from it, and it is
	 * created in initUX during onCreate.
	 */
	UserSelectionAdapter _userSelectionAdapter = null;
	MostCommonItemsAdapter _mostCommonItemsAdapter = null;
	AutoCompletedTextViewAdapter _autoCompletedTextAdapter = null;
	
	// request codes we use when invoking an external activity
    private static final int SUGGEST_NEW_DRINK_REQUEST = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drink_selection);
		Toolbar myToolbar = findViewById(R.id.toolbar);
		setSupportActionBar(myToolbar);

		showBackOnActionBar();

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		etSearch = findViewById(R.id.etSearch);
		rvMostCommon = findViewById(R.id.rvMostCommon);
		rvUserSelection = findViewById(R.id.rvUserSelection);
		initUX();
	}
	
	/**
	 * Opens the result screen only when the adapter returns at least one drink; a null or empty
	 * list shows a toast instead. The intent carries no extras.
	 */
	public void onCalculate(View v) {
		List<BaseDrink> drinks = _userSelectionAdapter.getUserSelectedDrinks();
		if (drinks != null && drinks.size() > 0) {
			Intent myIntent = new Intent(this, ResultActivity.class);
			startActivity(myIntent);
		}else{			
			Toast.makeText(this, R.string.select_at_lest_one_drink,
					Toast.LENGTH_LONG).show();
		}

	}
	
	@Override
	protected void onPause() {		
		super.onPause();
		
		//Store the current selection into lastFormData
		App.getLastUsedFormData().removeAllDrinks();
		// The form data was emptied just above, so after this loop it mirrors the adapter exactly
		// instead of appending to an earlier copy. When the adapter returns null, the drinks stay
		// cleared but save() is not called.
		List<BaseDrink> drinks = _userSelectionAdapter.getUserSelectedDrinks();
		if (drinks != null){
			for (BaseDrink baseDrink : drinks) {
				App.getLastUsedFormData().addDrink(baseDrink);
			}
			App.getLastUsedFormData().save();
		}
	}

	private void initUX() {
		tvWhatDidYouDrinkTitle = findViewById(R.id.tvWhatDidYouDrinkTitle);
		// Most common items - Recycle View
		rvMostCommon.setHasFixedSize(false);
		_mostCommonItemsAdapter = new MostCommonItemsAdapter();
		_mostCommonItemsAdapter.setListener(this);
		rvMostCommon.setAdapter(_mostCommonItemsAdapter);

		// User selections - Recycle View
		rvUserSelection.setHasFixedSize(false);
		_userSelectionAdapter = new UserSelectionAdapter();
		_userSelectionAdapter
				.setUserSelectionListener(new UserSelectionAdapter.UserSelectionListener() {
					@Override
					public void userAddDrink(BaseDrink drink) {
						addDrink(drink, true);
					}
				});
		
		//Init RecycleView with previously data
		if (App.getLastUsedFormData().getDrinks().size() > 0){
			for (BaseDrink drink : App.getLastUsedFormData().getDrinks()) {
				
				BaseDrink catalogDrink = DrinksManager.findDrinkById(drink.getIdent());
				if (catalogDrink == null){
					//Drink not found in catalog - original drink size is used.
					_userSelectionAdapter.addDrinkAtLastPos(drink, drink.getDrinkSizeWithUnit());
				}else{
					//Use the default drink size from the catalog.
					_userSelectionAdapter.addDrinkAtLastPos(drink, catalogDrink.getDrinkSizeWithUnit());
				}
				
			}
			// The adapter now holds these drinks, and onPause writes them back into the emptied
			// form data.
			App.getLastUsedFormData().removeAllDrinks();
		}
		
		rvUserSelection.setAdapter(_userSelectionAdapter);

		// EditText and suggestion list with search functionality
		etSearch.setThreshold(2);
		// The adapter covers every catalog drink; with the threshold of 2, suggestions appear once
		// two characters are typed.
		_autoCompletedTextAdapter = new AutoCompletedTextViewAdapter(this,
				R.layout.simple_spinner_item, DrinksManager.getAllDrinks());
		etSearch.setAdapter(_autoCompletedTextAdapter);
		etSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long arg3) {
				// The field is cleared on both paths. A SuggestionDrink entry opens the suggestion
				// screen instead of being added.
				BaseDrink drink = _autoCompletedTextAdapter.getItem(position);
				etSearch.setText("");
				if (drink instanceof SuggestionDrink){
					startSuggestNewDrinkActivity();
				}else {
					addDrink(drink);
				}
				
				if (v != null) {
					try {
						// Hide the soft keyboard
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						// Any exception while hiding the keyboard is swallowed, so a failure never
						// blocks the add.
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);	
					} catch (Exception ignored) {
					}

				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Any stored gender other than Male, including Female, gets the female wording. Running
		// this in onResume picks up a change made on another screen.
		if (PreferenceTool.getInstance().getLastUseGender() == FormData.Gender.Male) {
			tvWhatDidYouDrinkTitle.setText(R.string.what_you_drink_male);
		} else {
			tvWhatDidYouDrinkTitle.setText(R.string.what_you_drink_female);
		}
	}

	private void startSuggestNewDrinkActivity() {
		Intent intent = new Intent(this, SuggestNewDrinkActivity.class);
		startActivityForResult(intent, SUGGEST_NEW_DRINK_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									@Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A new drink was suggested, reload the drinks list
		if ((requestCode == SUGGEST_NEW_DRINK_REQUEST) && (resultCode == SuggestNewDrinkActivity.DRINK_SUGGESTED)) {
			// Result codes other than DRINK_SUGGESTED leave the search list unchanged.
			_autoCompletedTextAdapter.updateDrinksList(DrinksManager.getAllDrinks());
		}
	}

	@Override
	public void onMostCommonDrinkClick(BaseDrink drink) {
		addDrink(drink);
	}

	private void addDrink(BaseDrink drink) {
		addDrink(drink, false);
	}

	/**
	 * Each drink is recorded as a favorite and cloned, so adapter entries never share the object
	 * passed in. revertImperialUnits is true only when the selection list re-adds a drink. In that
	 * case the catalog size replaces the clone's size when the ident is found in the catalog.
	 */
	private void addDrink(BaseDrink drink, boolean revertImperialUnits) {
		
		FavoriteDrinks.addFavoriteDrink(drink.getIdent());
		BaseDrink drinkClone = drink.clone();
		if (revertImperialUnits){//use the drink size from the catalog when available
			BaseDrink catalogDrink = DrinksManager.findDrinkById(drink.getIdent());
			if (catalogDrink != null){
				_userSelectionAdapter.addDrink(drinkClone, catalogDrink.getDrinkSizeWithUnit());
			}else{
				_userSelectionAdapter.addDrink(drinkClone);					
			}
		} else {
			_userSelectionAdapter.addDrink(drinkClone);
		}
		
		// Scroll to the top with just added item
		rvUserSelection.scrollToPosition(0);

		// Firebase
		FirebaseHelper.sendSelectDrink(drink.getName(),
				DrinksManager.getCategoryName(drink.getCategory()));
	}
}
