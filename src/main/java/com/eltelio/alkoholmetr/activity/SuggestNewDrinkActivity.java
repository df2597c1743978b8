/*
 * Collects a new drink's name, category, size and alcohol content, checks the input, and submits
 * it. On submit it posts the drink through Api, stores it as the user's own drink, sends an
 * analytics message and closes with a result code. onCreate sets the locale flag before initUX
 * wires the spinners. Every category change rebuilds the size list through
 * handleDrinkSizesBasedOnCountryAndSelection, which also picks _selectedFluidUnit. onSuggestClick
 * then reads that unit and the saved alcohol-unit preference, converting the size to litres and
 * proof to ABV before anything leaves the screen.
 */
package com.eltelio.alkoholmetr.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.eltelio.alkoholmetr.App;
import com.eltelio.alkoholmetr.R;
import com.eltelio.alkoholmetr.api.Api;
import com.eltelio.alkoholmetr.model.CategoryDto;
import com.eltelio.alkoholmetr.model.DrinkDto;
import com.eltelio.alkoholmetr.model.DrinkSizeWithUnit;
import com.eltelio.alkoholmetr.utils.DrinksManager;
import com.eltelio.alkoholmetr.utils.FirebaseHelper;
import com.eltelio.alkoholmetr.utils.PreferenceTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SuggestNewDrinkActivity extends AdMobActivity {
    /**
     * Result code passed to setResult after a successful submit.
     */
    public  static final int DRINK_SUGGESTED = 1005;

    EditText etDrinkName;
    EditText etDrinkSize;
    EditText etAlcoholInDrink;
    Spinner spDrinkSizes;
    /**
     * This is replaced by a new adapter on every size-list rebuild; the category listener clears
     * the old one first.
     */
    ArrayAdapter<DrinkSizePossibility> _drinkSizesAdapter;
    /**
     * Set once in onCreate from the default locale's country. When true, the form offers proof as
     * well as ABV.
     */
    boolean _isUSA = false;

    /**
     * Starts as the first category and is updated only on a real change. useMetricSystem reads it
     * to detect beer, and the category listener compares against it.
     */
    CategoryDto _lastSelectedCategory;
    TextView tvDrinkSize;
    Spinner spDrinkSizeUnit;

    /**
     * Unit in which both the preset sizes and the custom size text are read. It drives the
     * custom-size limit and the conversion to litres.
     */
    DrinkSizeWithUnit.FluidUnit _selectedFluidUnit = DrinkSizeWithUnit.FluidUnit.Litres;
    Spinner spABVUnitSpiner;
    Spinner spCategory;






    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest_new_drink);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        showBackOnActionBar();
        if (Locale.getDefault().getCountry().equals("US")){
            _isUSA = true;
        }
        // Must run after _isUSA is set, because initUX branches on it.
        initUX();
    }

    private void initUX(){
        etDrinkName = findViewById(R.id.etDrinkName);
        spCategory = findViewById(R.id.spCategory);
        etDrinkSize = findViewById(R.id.etDrinkSize);
        etAlcoholInDrink =  findViewById(R.id.etAlcoholInDrink);
        spDrinkSizes = findViewById(R.id.spDrinkSizes);
        spABVUnitSpiner = findViewById(R.id.spABVUnitSpiner);
        tvDrinkSize = findViewById(R.id.tvDrinkSize);
        spDrinkSizeUnit = findViewById(R.id.spDrinkSizeUnit);

        // Outside the US the proof option is hidden and the preference is forced back to ABV.
        // Validation and submit read that preference, so the proof limit and halving never apply
        // there.
        if (_isUSA){
            TextView tvAlcoholContentLabel = findViewById(R.id.tvAlcoholContentLabel);
            tvAlcoholContentLabel.setText(R.string.alcohol_content);

            List<String> spinnerArray =  new ArrayList<String>();
            spinnerArray.add(getString(R.string.alcohol_in_drink));
            spinnerArray.add(getString(R.string.alcohol_proof));

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    this, R.layout.simple_spinner_item, spinnerArray);
            spABVUnitSpiner.setAdapter(adapter);
            // The enum id is used as a spinner position, and the listener below maps the position
            // back through values(). So the order of spinnerArray must match the order of
            // AlcoholContentUnit.
            int lastActiveAlcoholContentIndex = PreferenceTool.getInstance().getLastAlcoholContentUnitSelected().getId();
            spABVUnitSpiner.setSelection(lastActiveAlcoholContentIndex);
            spABVUnitSpiner.setVisibility(View.VISIBLE);
            spABVUnitSpiner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    PreferenceTool.getInstance().setLastAlcoholContentUnitSelected(PreferenceTool.AlcoholContentUnit.values()[position]);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }else{
            spABVUnitSpiner.setVisibility(View.GONE);
            PreferenceTool.getInstance().setLastAlcoholContentUnitSelected(PreferenceTool.AlcoholContentUnit.AlcoholByVolume);
        }






        // getCategories must return at least one entry, or get(0) throws. The spinner also selects
        // position 0 by default, so the two start in step.
        List<CategoryDto> categories = DrinksManager.getCategories();
        _lastSelectedCategory = categories.get(0);

        ArrayAdapter<CategoryDto> categoriesAdapter = new ArrayAdapter<CategoryDto>(this, R.layout.simple_spinner_item, categories);
        spCategory.setAdapter(categoriesAdapter);


        // Shows the free-text size field only while the "custom" entry is selected.
        spDrinkSizes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                DrinkSizePossibility selectedSize = (DrinkSizePossibility) adapterView.getSelectedItem();
                if (selectedSize.isCustom)
                    etDrinkSize.setVisibility(View.VISIBLE);
                else
                    etDrinkSize.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                CategoryDto selectedCategory = (CategoryDto) adapterView.getSelectedItem();
                // This is a reference comparison against adapter items. The spinner's initial
                // selection of item 0 is the same object as _lastSelectedCategory, so it does not
                // trigger a second rebuild.
                if (selectedCategory != _lastSelectedCategory ) {
                    // Clears the outgoing adapter; the rebuild below then installs a new one.
                    _drinkSizesAdapter.clear();
                    _lastSelectedCategory = selectedCategory;
                    handleDrinkSizesBasedOnCountryAndSelection();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Builds the first size list for the category at position 0.
        handleDrinkSizesBasedOnCountryAndSelection();
    }

    /**
     * Returns false only when the fluid-unit preference is US or UK and the chosen category is
     * beer. Every other combination falls through to true. For example, Metric gives true, US with
     * a non-beer category gives true, and UK with beer gives false.
     */
    private boolean useMetricSystem(){
        if (PreferenceTool.getInstance().getUsedFluidUnitSystem() == PreferenceTool.FluidUnitSystem.Metric) {
            return true;
        }
        else {
            if (!DrinksManager.isBeerCategory(_lastSelectedCategory)) {
                return true;
            } else {
               if (
                       ( PreferenceTool.getInstance().getUsedFluidUnitSystem() == PreferenceTool.FluidUnitSystem.US )
                               || (PreferenceTool.getInstance().getUsedFluidUnitSystem() == PreferenceTool.FluidUnitSystem.UK)
               ){
                   return false;
               }
            }
        }

        return  true;
    }

    /**
     * There are three outcomes. Metric gives the category's litre list with Litres. US beer gives
     * the ounce list with UsOunces. UK beer keeps the category's list but shows a litre/pint
     * spinner, so the same numbers can be read as pints. In that last branch _selectedFluidUnit is
     * set by the unit spinner's listener rather than directly.
     */
    private void handleDrinkSizesBasedOnCountryAndSelection(){
        // Hidden first so that only the UK branch shows the litre/pint spinner.
        spDrinkSizeUnit.setVisibility(View.GONE);
        if (useMetricSystem()){
            tvDrinkSize.setText(R.string.drink_size_in_liters);
           setupDrinkSizeSpinner(getDrinkSizePosibilityForCurrentSelection());
           _selectedFluidUnit = DrinkSizeWithUnit.FluidUnit.Litres;
        }else{
            if ( PreferenceTool.getInstance().getUsedFluidUnitSystem() == PreferenceTool.FluidUnitSystem.US ){
                tvDrinkSize.setText(R.string.drink_size_in_fluid_ounces);
                setupDrinkSizeSpinner(getDrinkSizePosibilityForUsBeers());
                _selectedFluidUnit = DrinkSizeWithUnit.FluidUnit.UsOunces;
            }else {
                tvDrinkSize.setText(R.string.drink_size);

                setupDrinkSizeSpinner(getDrinkSizePosibilityForCurrentSelection());

                List<String> spinnerArray =  new ArrayList<>();
                spinnerArray.add(getString(R.string.liter));
                spinnerArray.add(getString(R.string.pint));

                ArrayAdapter<String> adapter = new ArrayAdapter<>(
                        this, R.layout.simple_spinner_item, spinnerArray);


                spDrinkSizeUnit.setAdapter(adapter);
                spDrinkSizeUnit.setVisibility(View.VISIBLE);
                spDrinkSizeUnit.setSelection(0);
                spDrinkSizeUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        // Position 1 is "pint" in the list built above; any other position means
                        // litres.
                        if (position == 1){
                            _selectedFluidUnit = DrinkSizeWithUnit.FluidUnit.Pints;
                        }else{
                                _selectedFluidUnit = DrinkSizeWithUnit.FluidUnit.Litres;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
        }
    }

    /**
     * The default index comes from the current category and must fall inside the list. For
     * example, category 2 gives index 3, which is 0.5 in its litre list.
     */
    private void setupDrinkSizeSpinner(ArrayList<DrinkSizePossibility> sizePosibilitiesList){
        _drinkSizesAdapter = new ArrayAdapter<>(SuggestNewDrinkActivity.this, R.layout.simple_spinner_item, sizePosibilitiesList);
        spDrinkSizes.setAdapter(_drinkSizesAdapter);
        spDrinkSizes.setSelection(getDefaultDrinkSizeIndex());
    }

    /**
     * Runs only when validateInput passes, so the parses below cannot fail. The order of steps is:
     * convert units, post, save locally, set the result, send analytics, then finish.
     */
    public void onSuggestClick(View v){
        if (validateInput()){
            String drinkName = etDrinkName.getText().toString();
            CategoryDto categoryDto = (CategoryDto) spCategory.getSelectedItem();
            DrinkSizePossibility selectedSize = (DrinkSizePossibility) spDrinkSizes.getSelectedItem();

            // A preset size is taken as is. A custom entry has size 0, so it is replaced by the
            // parsed text.
            double drinkSizeInSelectedUnit = selectedSize.size; //représente le contenu de la bouteille
            if (selectedSize.isCustom) {

                // Uses the same comma-to-dot normalisation as validateInput, so "0,5" becomes 0.5.
                drinkSizeInSelectedUnit = Double.parseDouble(etDrinkSize.getText().toString().replace(',','.'));
            }




            // Narrowed to float here. Combined with _selectedFluidUnit, it yields the litre value
            // used for every later call.
            DrinkSizeWithUnit drinkSizeWithUnit = new DrinkSizeWithUnit((float)drinkSizeInSelectedUnit,_selectedFluidUnit);



            double finalDrinkSizeInLitres = drinkSizeWithUnit.getSizeInLitres();
            double alcoholInDrink = Double.parseDouble(etAlcoholInDrink.getText().toString().replace(',','.'));

            // Proof is converted to ABV by halving, so 80 proof is sent and saved as 40.
            if (PreferenceTool.getInstance().getLastAlcoholContentUnitSelected() == PreferenceTool.AlcoholContentUnit.AlcoholProof){
                //2 volume / 1 proof
                alcoholInDrink *=  0.5d;
            }
            // Always receives the size in litres and the alcohol content as ABV, whatever units
            // were entered.
            Api.getInstance().postDrink(
                   drinkName,
                   categoryDto,
                   alcoholInDrink,
                   finalDrinkSizeInLitres
            );
            saveCustomUserDrink(drinkName, categoryDto, finalDrinkSizeInLitres, alcoholInDrink, drinkSizeWithUnit);
            setResult(DRINK_SUGGESTED);
            // The label reflects the unit the user picked, while the value sent alongside it has
            // already been converted.
            String alchoholUnit = "AlcoholByVolume";
            if (PreferenceTool.getInstance().getLastAlcoholContentUnitSelected() == PreferenceTool.AlcoholContentUnit.AlcoholProof) {
                alchoholUnit = "AlcohoProof";
            }
            FirebaseHelper.sendAddDrinkMsg(drinkName, categoryDto.getName(), (float) finalDrinkSizeInLitres, (float) alcoholInDrink, alchoholUnit);

            finish();
        }
    }

    /**
     * Stores the litre size and the original size with its unit side by side. getIdent must hold a
     * decimal integer, or parseInt throws NumberFormatException.
     */
    private void saveCustomUserDrink(String drinkName, CategoryDto drinkCategory, double drinkSize, double drinkAlcohol, DrinkSizeWithUnit drinkSizeWithUnit) {
        DrinkDto drinkDBUser = new DrinkDto();
        drinkDBUser.setName(drinkName);
        drinkDBUser.setCategory(Integer.parseInt(drinkCategory.getIdent()));
        drinkDBUser.setSize((float) drinkSize);
        drinkDBUser.setAlcohol(drinkAlcohol);
        drinkDBUser.setDrinkSizeWithUnit(drinkSizeWithUnit);
        DrinksManager.saveUserCustomDrink(drinkDBUser);
    }


    /**
     * This is the upper limit for a custom size in the current unit. It is 5 for litres, 9 for
     * pints, and 169 for any other unit, which on this screen is only UsOunces.
     */
    private double getMaxPossibleDrinkSize(){
        if (_selectedFluidUnit == DrinkSizeWithUnit.FluidUnit.Litres) {
            return 5d;
        }
        else if (_selectedFluidUnit == DrinkSizeWithUnit.FluidUnit.Pints) {
            return 9d;
        }
        return 169d;
    }

    /**
     * Checks every field without stopping at the first failure, so each bad field shows its own
     * error at once, and returns true only if none failed.
     */
    private boolean validateInput() {
        boolean hasAllInputsCorrect = true;
        if (etDrinkName.getText() == null || etDrinkName.getText().toString().isEmpty()) {
            etDrinkName.setError(getString(R.string.not_empty));
            hasAllInputsCorrect = false;
        }
        DrinkSizePossibility selectedSize = (DrinkSizePossibility) spDrinkSizes.getSelectedItem();
        if (selectedSize.isCustom) {
            if (etDrinkSize.getText() == null || etDrinkSize.getText().toString().isEmpty()) {
                etDrinkSize.setError(getString(R.string.not_empty));
                hasAllInputsCorrect = false;
            } else {

                // Accepts a decimal comma as well as a dot.
                String drinkSizeStr = etDrinkSize.getText().toString().replace(',','.');
                try {
                    double drinkSize = Double.parseDouble(drinkSizeStr);
                    // A size must be above 0.0001 and no more than the unit's limit. For example,
                    // 6 litres is rejected and 0 is rejected.
                    if (drinkSize > getMaxPossibleDrinkSize() || drinkSize <= 0.0001)  {
                        etDrinkSize.setError(getString(R.string.wrong_drink_size));
                        hasAllInputsCorrect = false;
                    }
                } catch (Exception e) {
                    etDrinkSize.setError(getString(R.string.wrong_format));
                    hasAllInputsCorrect = false;
                }
            }
        }

        if (etAlcoholInDrink.getText() == null || etAlcoholInDrink.getText().toString().isEmpty()) {
            etAlcoholInDrink.setError(getString(R.string.not_empty));
            hasAllInputsCorrect = false;
        } else {
            String alcoholInDrinkStr = etAlcoholInDrink.getText().toString().replace(',','.');
            try {
                double alcoholProcentInDrink = Double.parseDouble(alcoholInDrinkStr);
                // The small margins let exactly 100 ABV, 200 proof and 0 pass, while 100.1 ABV
                // fails. Negative values fail.
                double maximumAlcoholDrinkValue = 100.00000001;
                if (PreferenceTool.getInstance().getLastAlcoholContentUnitSelected() == PreferenceTool.AlcoholContentUnit.AlcoholProof) {
                    maximumAlcoholDrinkValue = 200.00000001;
                }
                if (alcoholProcentInDrink > maximumAlcoholDrinkValue || alcoholProcentInDrink < -0.000001) {
                    etAlcoholInDrink.setError(getString(R.string.wrong_alcohol_in_drink));
                    hasAllInputsCorrect = false;

                }
            } catch (Exception e) {
                etAlcoholInDrink.setError(getString(R.string.wrong_format));
                hasAllInputsCorrect = false;
            }
        }

        return hasAllInputsCorrect;
    }


    /**
     * Returns a position in the list built for the same category. Id 1 gives 0.02, id 2 gives 0.5,
     * ids 11 and 1001 give 0.2, id 999 gives 0.2, and any other id gives 0.3. The same index is
     * applied to the US ounce list, where index 2 is 12.
     */
    public int getDefaultDrinkSizeIndex() {
        CategoryDto selectedCategory = (CategoryDto) spCategory.getSelectedItem();
        switch (selectedCategory.getId()) {
            case 1:
                return 1;

            case 2:
                return 3;

            case 11:
            case 1001:
                return 1;

            case 999:
                return 0;

            default:
                return 2;
        }
    }

    /**
     * Six fixed ounce sizes followed by the custom entry.
     */
    public ArrayList<DrinkSizePossibility> getDrinkSizePosibilityForUsBeers() {
        ArrayList<DrinkSizePossibility> sizePosibilitiesList = new ArrayList<>();
        sizePosibilitiesList.add( new DrinkSizePossibility(6d));
        sizePosibilitiesList.add( new DrinkSizePossibility(11d));
        sizePosibilitiesList.add(new DrinkSizePossibility(12d));
        sizePosibilitiesList.add(new DrinkSizePossibility(16d));
        sizePosibilitiesList.add(new DrinkSizePossibility(22d));
        sizePosibilitiesList.add(new DrinkSizePossibility(24d));
        sizePosibilitiesList.add(new DrinkSizePossibility(true));
        return sizePosibilitiesList;
    }

    /**
     * Lists differ by category id, but every branch ends with the custom entry appended after the
     * switch.
     */
    public ArrayList<DrinkSizePossibility>  getDrinkSizePosibilityForCurrentSelection(){
        ArrayList<DrinkSizePossibility> sizePosibilitiesList = new ArrayList<>();
        CategoryDto selectedCategory = (CategoryDto) spCategory.getSelectedItem();
        switch (selectedCategory.getId()) {
            case 1:
                sizePosibilitiesList.add(new DrinkSizePossibility(0.01d));
                sizePosibilitiesList.add(new DrinkSizePossibility(0.02d));
                sizePosibilitiesList.add(new DrinkSizePossibility(0.04d));
                sizePosibilitiesList.add(new DrinkSizePossibility(0.05d));
                sizePosibilitiesList.add(new DrinkSizePossibility(0.08d));
                sizePosibilitiesList.add(new DrinkSizePossibility(0.1d));
                break;
            case 2:
                sizePosibilitiesList.add(new DrinkSizePossibility(0.3d));
                sizePosibilitiesList.add(new DrinkSizePossibility(0.34d));
                sizePosibilitiesList.add(new DrinkSizePossibility(0.4d));
                sizePosibilitiesList.add(new DrinkSizePossibility(0.5d));
                sizePosibilitiesList.add(new DrinkSizePossibility(1d));
                break;
            case 11:
            case 1001:
                sizePosibilitiesList.add(new DrinkSizePossibility(0.1d));
                sizePosibilitiesList.add(new DrinkSizePossibility(0.2d));
                sizePosibilitiesList.add(new DrinkSizePossibility(0.7d));
                sizePosibilitiesList.add(new DrinkSizePossibility(1d));
                break;
            case 999:
                sizePosibilitiesList.add(new DrinkSizePossibility(0.2d));
                sizePosibilitiesList.add(new DrinkSizePossibility(0.25d));
                sizePosibilitiesList.add(new DrinkSizePossibility(0.3d));
                sizePosibilitiesList.add(new DrinkSizePossibility(0.4d));
                sizePosibilitiesList.add(new DrinkSizePossibility(0.5d));
                sizePosibilitiesList.add(new DrinkSizePossibility(1d));
                break;

            default:
                sizePosibilitiesList.add(new DrinkSizePossibility(0.1d));
                sizePosibilitiesList.add(new DrinkSizePossibility(0.2d));
                sizePosibilitiesList.add(new DrinkSizePossibility(0.3d));
                sizePosibilitiesList.add(new DrinkSizePossibility(0.4d));
                sizePosibilitiesList.add(new DrinkSizePossibility(0.5d));
                sizePosibilitiesList.add(new DrinkSizePossibility(1d));
                break;
        }
        sizePosibilitiesList.add(new DrinkSizePossibility(true));

        return  sizePosibilitiesList;
    }

    /**
     * Each spinner item is either a preset size or a custom marker whose size is 0. toString
     * supplies the text the ArrayAdapter shows.
     */
    private static class DrinkSizePossibility {
        double size;
        boolean isCustom;
        public DrinkSizePossibility(double size) {
            this.size = size;
            isCustom = false;
        }

        public DrinkSizePossibility(boolean isCustom) {
            this.size = 0;
            this.isCustom = isCustom;
        }

        @Override
        public String toString() {
            // String.format without a Locale uses the default one, so 0.5 shows as "0.50", or
            // "0,50" where a comma is the decimal separator.
            return isCustom ? App.getAppContext().getString(R.string.custom) : String.format("%.2f", size);
        }
    }
}
