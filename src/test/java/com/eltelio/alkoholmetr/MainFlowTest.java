/*
 * Walks the main screen, the drink selection and the result screen through Robolectric as a user
 * would, with helpers that pick a time in the picker dialog, fetch a laid-out list row, press
 * Continue and list a row's size buttons. State passes between screens in the intents the tests
 * collect and in App.getLastUsedFormData() and PreferenceTool. Results are checked against
 * AlcoholCalculator.calculate on the same form and against standard drinks worked out as alcohol
 * percent times litres per drink. Several tests first switch the fluid unit system or the
 * catalogue language, since the sizes and names shown depend on them.
 */
package com.eltelio.alkoholmetr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltelio.alkoholmetr.activity.DrinkSelectionActivity;
import com.eltelio.alkoholmetr.activity.MainActivity;
import com.eltelio.alkoholmetr.activity.ResultActivity;
import com.eltelio.alkoholmetr.calculation.AlcoholCalculator;
import com.eltelio.alkoholmetr.model.BaseDrink;
import com.eltelio.alkoholmetr.model.uiModel.CalculationResult;
import com.eltelio.alkoholmetr.model.uiModel.FormData;
import com.eltelio.alkoholmetr.utils.DrinksManager;
import com.eltelio.alkoholmetr.utils.PreferenceTool;
import com.eltelio.alkoholmetr.widget.AlcoholStateWidget;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Main form, drink selection and the result, as a user goes through them. */
public class MainFlowTest extends AppTestBase {

    /**
     * The click opens a TimePickerDialog, taken as the latest dialog; the positive button confirms
     * the time, and idle() lets the resulting work run before the next step.
     */
    private static void pickTime(MainActivity main, int fieldId, int hour, int minute) {
        main.findViewById(fieldId).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static View row(RecyclerView list, int position) {
        // idle() first so the RecyclerView has laid out its rows; findViewHolderForAdapterPosition
        // gives null for a row not laid out, and itemView would then throw.
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Intent clickContinue(MainActivity main) {
        main.findViewById(R.id.btContinue).performClick();
        // null when the click started nothing, which is how a rejected form shows up.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void formDrinksAndSizeGiveTheCalculatedResult() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.etWeight)).setText("90");
        // Weight 90, female, drinking from 18:00 to 21:00.
        main.findViewById(R.id.btFemale).performClick();
        pickTime(main, R.id.etStartDrinkingTime, 18, 0);
        pickTime(main, R.id.etEndDrinkingTime, 21, 0);
        Intent toSelection = clickContinue(main);
        assertEquals(DrinkSelectionActivity.class.getName(), toSelection.getComponent().getClassName());
        // The gender choice is stored once Continue passes.
        assertEquals(FormData.Gender.Female, PreferenceTool.getInstance().getLastUseGender());

        ActivityController<DrinkSelectionActivity> selection =
                Robolectric.buildActivity(DrinkSelectionActivity.class, toSelection).setup();
        RecyclerView mostCommon = selection.get().findViewById(R.id.rvMostCommon);
        RecyclerView selected = selection.get().findViewById(R.id.rvUserSelection);
        // The seeded favourites here: beer, lager, vodka, ...
        row(mostCommon, 0).performClick();
        // Row 0 is beer and row 2 vodka; each added drink goes on top of the selection, so the
        // beer moves to position 1.
        row(mostCommon, 2).performClick();
        // The beer, now second, from 0.5 l to the largest size offered, 1 l.
        LinearLayout beerSizes = row(selected, 1).findViewById(R.id.llDrinkSizesPanel);
        // The last size button is the largest, 1.00 l.
        View oneLitre = beerSizes.getChildAt(beerSizes.getChildCount() - 1);
        assertEquals("1.00 l", text(oneLitre, R.id.tvDrinkSizeLabel));
        oneLitre.performClick();
        assertTrue(oneLitre.isSelected());

        selection.get().findViewById(R.id.btCalculate).performClick();
        Intent toResult = shadowOf(selection.get()).getNextStartedActivity();
        selection.pause();
        FormData form = App.getLastUsedFormData();
        // Read after pause(): vodka at 40 % in 0.04 l and beer at 5 % in 1 l give 1.6 + 5 = 6.6
        // standard drinks.
        assertEquals(40 * 0.04 + 5 * 1.0, form.getStandardDrinks(), 1e-5);

        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, toResult).setup().get();
        // The expected figures come from the calculator run on the very form the result screen
        // shows.
        CalculationResult expected = AlcoholCalculator.calculate(form, false);
        assertTrue(expected.getActualAlcohol() > 0.4);
        String shown = ((TextView) result.findViewById(R.id.tvAlcoholInBlood)).getText().toString();
        // The shown text follows the widget's unit choice, per mille times 0.1 with three decimals
        // as percent or per mille with two: 0.85 ‰ reads "0.085% in blood" or "0.85‰ in blood".
        String percent = String.format("%.3f", expected.getActualAlcohol() * 0.1);
        assertEquals(AlcoholStateWidget.usePercent() ? percent + "% in blood"
                : String.format("%.2f", expected.getActualAlcohol()) + "‰ in blood", shown);
        assertTrue(((TextView) result.findViewById(R.id.tvEndTime)).getText().toString()
                .endsWith(expected.getEndTime()));
        assertTrue(((TextView) result.findViewById(R.id.tvWillBeOk)).getText().toString()
                .contains(expected.getEndTimeTextPart2()));
        ViewGroup chart = result.findViewById(R.id.llChart);
        // Five chart rows, the first starting at 21:00, the end of drinking.
        assertEquals(5, chart.getChildCount());
        assertTrue(((TextView) chart.getChildAt(0)).getText().toString().startsWith("21:00"));
        // The flag for more than two per mille stays off at this level.
        assertFalse(PreferenceTool.getInstance().getHasMoreThanTwoPromiles());
    }

    @Test
    public void eachWeightErrorStopsContinue() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText weight = main.findViewById(R.id.etWeight);
        // Each case pairs an input with the error it must raise: "4,9" is read with a decimal
        // comma and is too low, "1400.5" too high, "eighty" no number.
        String[][] cases = {{"", main.getString(R.string.not_empty)}, {"4,9", main.getString(R.string.wrong_data)},
                {"1400.5", main.getString(R.string.wrong_data)}, {"eighty", main.getString(R.string.wrong_format)}};
        for (String[] weightAndError : cases) {
            weight.setText(weightAndError[0]);
            // No screen is started for any of them.
            assertNull(clickContinue(main));
            assertEquals(weightAndError[1], weight.getError().toString());
        }
        // A decimal comma is accepted: "72,5" continues and is stored as 72.5.
        weight.setText("72,5");
        assertEquals(DrinkSelectionActivity.class.getName(), clickContinue(main).getComponent().getClassName());
        assertEquals(72.5, PreferenceTool.getInstance().getLastInputWeight(), 0);
    }

    /**
     * Builds a line like "0.34 l, [0.50 l], 1 pt": labels in order, the selected one in brackets,
     * separated by commas.
     */
    private static String sizeButtons(View row) {
        LinearLayout sizes = row.findViewById(R.id.llDrinkSizesPanel);
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < sizes.getChildCount(); i++) {
            View button = sizes.getChildAt(i);
            labels.append(button.isSelected() ? "[" : "").append(text(button, R.id.tvDrinkSizeLabel))
                    .append(button.isSelected() ? "]" : "").append(i + 1 < sizes.getChildCount() ? ", " : "");
        }
        return labels.toString();
    }

    @Test
    public void selectionRowsOfferSizesOfTheUnitSystemAndRemoveOrAddAgain() {
        // US units: beer is offered in fluid ounces.
        PreferenceTool.getInstance().setUsedFluidUnitSystem(PreferenceTool.FluidUnitSystem.US);
        ActivityController<DrinkSelectionActivity> selection =
                Robolectric.buildActivity(DrinkSelectionActivity.class).setup();
        RecyclerView mostCommon = selection.get().findViewById(R.id.rvMostCommon);
        RecyclerView selected = selection.get().findViewById(R.id.rvUserSelection);
        row(mostCommon, 0).performClick();
        // Beer in US fluid ounces, 12 oz unless picked otherwise.
        assertEquals("6.0 oz, 11.0 oz, [12.0 oz], 16.0 oz, 22.0 oz", sizeButtons(row(selected, 0)));
        row(mostCommon, 2).performClick();
        // Vodka, added second and now on top, is still offered in litres, with 0.04 l picked.
        assertEquals("0.01 l, 0.02 l, [0.04 l], 0.08 l, 0.10 l", sizeButtons(row(selected, 0)));

        // Added again from its row: a copy on top, in the size picked.
        ((LinearLayout) row(selected, 1).findViewById(R.id.llDrinkSizesPanel)).getChildAt(3).performClick();
        // The beer, now row 1, was set to 16 oz (index 3); adding it again puts a copy in row 0 in
        // that size.
        row(selected, 1).findViewById(R.id.ivAdd).performClick();
        assertEquals(3, selected.getAdapter().getItemCount());
        assertEquals("Beer", text(row(selected, 0), R.id.tvDrinkName));
        assertEquals("6.0 oz, 11.0 oz, 12.0 oz, [16.0 oz], 22.0 oz", sizeButtons(row(selected, 0)));
        ((LinearLayout) row(selected, 0).findViewById(R.id.llDrinkSizesPanel)).getChildAt(4).performClick();
        // Setting the copy to 22 oz leaves the original, now row 2, at 16 oz, so the two rows
        // don't share a size.
        assertEquals("6.0 oz, 11.0 oz, 12.0 oz, [16.0 oz], 22.0 oz", sizeButtons(row(selected, 2)));
        // Removing the vodka at row 1 leaves the two beers.
        row(selected, 1).findViewById(R.id.ivStorno).performClick();
        idle();
        assertEquals(2, selected.getAdapter().getItemCount());
        assertEquals("Beer", text(row(selected, 1), R.id.tvDrinkName));
        // After pause and resume the form holds both beers at 5 %: 22 oz is 0.6506 l and 16 oz
        // 0.4732 l, so 5 × 1.1238 ≈ 5.619.
        selection.pause();
        selection.resume();
        assertEquals(5 * (0.6506 + 0.4732), App.getLastUsedFormData().getStandardDrinks(), 1e-3);

        // UK beer: litres around a third of a litre, and pints.
        PreferenceTool.getInstance().setUsedFluidUnitSystem(PreferenceTool.FluidUnitSystem.UK);
        // Switched to UK with the screen still open: a beer added now offers litres and pints,
        // with 0.50 l picked.
        row(mostCommon, 0).performClick();
        assertEquals("0.34 l, 0.44 l, [0.50 l], 1/2 pt, 1 pt", sizeButtons(row(selected, 0)));
    }

    @Test
    public void calculateWithNothingSelectedShowsTheMessage() {
        DrinkSelectionActivity selection = Robolectric.buildActivity(DrinkSelectionActivity.class).setup().get();
        selection.findViewById(R.id.btCalculate).performClick();
        // Nothing is started; a toast asks for at least one drink.
        assertNull(shadowOf(selection).getNextStartedActivity());
        assertEquals(selection.getString(R.string.select_at_lest_one_drink), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchIgnoresCaseAndAccentsPutsPrefixesFirstAndEndsWithTheNewDrinkEntry() throws Exception {
        // Czech names, where accents make a difference.
        PreferenceTool.getInstance().setApiLang(PreferenceTool.ApiLang.Cz);
        DrinkSelectionActivity selection = Robolectric.buildActivity(DrinkSelectionActivity.class).setup().get();
        AutoCompleteTextView search = selection.findViewById(R.id.etSearch);
        ListAdapter suggestions = search.getAdapter();

        // Upper case, missing accents and reversed words still find "Červené víno"; the new-drink
        // entry follows as the last item.
        filter(search, "VINO cerv");
        assertEquals(2, suggestions.getCount());
        assertEquals("Červené víno", suggestions.getItem(0).toString());
        assertEquals(selection.getString(R.string.add_new_drink), suggestions.getItem(1).toString());

        // Names starting with "s" come before Whisky, which only contains it.
        filter(search, "s");
        assertEquals("Světlý ležák", suggestions.getItem(0).toString());
        assertEquals("Slivovice", suggestions.getItem(1).toString());
        assertEquals("Whisky", suggestions.getItem(2).toString());
    }

    @Test
    public void selectionIsBackOnTheNextVisit() {
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        // Continue passes on the values the form already holds.
        Intent toSelection = clickContinue(main);
        ActivityController<DrinkSelectionActivity> first =
                Robolectric.buildActivity(DrinkSelectionActivity.class, toSelection).setup();
        RecyclerView mostCommon = first.get().findViewById(R.id.rvMostCommon);
        // Whisky (row 3), then lager (row 1), which ends on top; its first size is picked.
        row(mostCommon, 3).performClick();
        row(mostCommon, 1).performClick();
        LinearLayout lagerSizes = row((RecyclerView) first.get().findViewById(R.id.rvUserSelection), 0)
                .findViewById(R.id.llDrinkSizesPanel);
        lagerSizes.getChildAt(0).performClick();
        // The first selection screen is fully destroyed and the main screen receives a cancel, as
        // after back.
        first.pause().stop().destroy();
        shadowOf(main).receiveResult(toSelection, Activity.RESULT_CANCELED, null);

        ((EditText) main.findViewById(R.id.etWeight)).setText("85");
        // A second visit, now with weight 85, must show lager and whisky in that order with the
        // picked size, and the new weight in the form.
        DrinkSelectionActivity second =
                Robolectric.buildActivity(DrinkSelectionActivity.class, clickContinue(main)).setup().get();
        RecyclerView selected = second.findViewById(R.id.rvUserSelection);
        assertEquals(2, selected.getAdapter().getItemCount());
        assertEquals("Lager", text(row(selected, 0), R.id.tvDrinkName));
        assertEquals("Whisky", text(row(selected, 1), R.id.tvDrinkName));
        assertTrue(((LinearLayout) row(selected, 0).findViewById(R.id.llDrinkSizesPanel)).getChildAt(0).isSelected());
        assertEquals(85, App.getLastUsedFormData().getWeight(), 0);
    }

    @Test
    public void moreThanTwoPerMilleSetsTheFlag() {
        Calendar now = Calendar.getInstance();
        // Male, 60 kg, start and end at the same moment, twelve drinks of id 22, the vodka of the
        // other tests.
        App.initNewFormData(FormData.Gender.Male, 60, now, (Calendar) now.clone());
        BaseDrink vodka = DrinksManager.findDrinkById(22);
        for (int i = 0; i < 12; i++) {
            App.getLastUsedFormData().addDrink(vodka);
        }
        // Opening the result screen is enough to set the flag.
        Robolectric.buildActivity(ResultActivity.class).setup();

        assertTrue(PreferenceTool.getInstance().getHasMoreThanTwoPromiles());
    }
}
