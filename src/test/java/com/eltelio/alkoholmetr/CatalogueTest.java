/*
 * Exercises the drink catalogue without the drinks service: the bundled lists in the chosen
 * language, a downloaded drinks.json that replaces them, custom drinks appended after them, and
 * the last form saved and read back. Several tests write data, call restartProcess() and then
 * check the same values again, so they pass only if those values outlast that call. Files that
 * should be read after a restart are written into the app's files dir before it.
 */
package com.eltelio.alkoholmetr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.eltelio.alkoholmetr.model.BaseDrink;
import com.eltelio.alkoholmetr.model.DrinkDto;
import com.eltelio.alkoholmetr.model.DrinkSizeWithUnit;
import com.eltelio.alkoholmetr.model.uiModel.FormData;
import com.eltelio.alkoholmetr.utils.DrinksManager;
import com.eltelio.alkoholmetr.utils.PreferenceTool;
import com.eltelio.alkoholmetr.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Calendar;
import java.util.List;

/** The catalogue offline and the saved form. */
public class CatalogueTest extends AppTestBase {

    /**
     * Same file that DrinksServiceTest waits for after a language switch; whatever is written here
     * is what the catalogue is read from.
     */
    private final File downloaded = new File(RuntimeEnvironment.getApplication().getFilesDir(), "drinks.json");

    @Test
    public void bundledCatalogueComesInTheChosenLanguage() {
        PreferenceTool.getInstance().setApiLang(PreferenceTool.ApiLang.Cz);

        List<BaseDrink> drinks = DrinksManager.getAllDrinks();
        // Id 64 and category 2 are the red wine and the beer category across these tests, here
        // under their Czech names.
        assertEquals("Červené víno", DrinksManager.findDrinkById(64).getName());
        assertEquals("Pivo", DrinksManager.getCategoryName(2));
        // The drinks, then the mixed drinks.
        assertEquals(14, drinks.size());
        // With 14 entries in all, gin and tonic at index 11 shows the mixed drinks follow the
        // plain drinks.
        assertEquals("Gin s tonikem", drinks.get(11).getName());
    }

    @Test
    public void downloadedCatalogueIsPreferredAndABrokenOneIsDeleted() throws Exception {
        // One category and one drink: the size of 1 below shows this file replaces the bundled
        // list rather than being merged into it.
        Utils.writeStrToFile(downloaded, "{\"_categories\": [{\"id\": 2, \"name\": \"Ales\"}],"
                + " \"_drinksDto\": [{\"ident\": 7, \"category\": 2, \"name\": \"Pale ale\", \"alcohol\": 5, \"size\": 0.5}]}");
        assertEquals("Pale ale", DrinksManager.getAllDrinks().get(0).getName());
        assertEquals(1, DrinksManager.getAllDrinks().size());

        restartProcess();
        // A truncated document that can't be parsed; the lookup must still answer from the bundled
        // catalogue in English, and the broken file must be gone afterwards.
        Utils.writeStrToFile(downloaded, "{\"_drinksDto\": [{\"ident\": ");
        assertEquals("Red wine", DrinksManager.findDrinkById(64).getName());
        assertFalse(downloaded.exists());
    }

    @Test
    public void customDrinksAreAppendedAfterTheCatalogue() throws Exception {
        DrinkDto custom = new DrinkDto();
        custom.setName("Home brew");
        custom.setCategory(2);
        custom.setAlcohol(6);
        custom.setDrinkSizeWithUnit(new DrinkSizeWithUnit(0.5f, DrinkSizeWithUnit.FluidUnit.Litres));
        DrinksManager.getAllDrinks();
        DrinksManager.saveUserCustomDrink(custom);

        restartProcess();
        List<BaseDrink> drinks = DrinksManager.getAllDrinks();
        // The 14 bundled entries plus the custom one, which comes last at index 14; whatever ident
        // it was given must resolve back to it through findDrinkById.
        assertEquals(15, drinks.size());
        BaseDrink last = drinks.get(14);
        assertEquals("Home brew", last.getName());
        assertEquals(0.5f, last.getSize(), 1e-6);
        assertEquals(last.getName(), DrinksManager.findDrinkById(last.getIdent()).getName());

        // A custom drinks file that a failed write left empty holds none.
        Utils.writeStrToFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), "customDrinks.json"), "");
        restartProcess();
        // An empty custom drinks file yields no custom drinks rather than a failure, so the count
        // is the bundled 14 again.
        assertEquals(14, DrinksManager.getAllDrinks().size());
    }

    @Test
    public void savedFormComesBackWholeThroughGson() throws Exception {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.HOUR_OF_DAY, -3);
        Calendar end = Calendar.getInstance();
        App.initNewFormData(FormData.Gender.Female, 62.5, start, end);
        // Red wine in half a pint, so that the stored unit, not only the size, can be checked
        // after the restart.
        BaseDrink wine = DrinksManager.findDrinkById(64).clone();
        wine.setDrinkSizeWithUnit(new DrinkSizeWithUnit(0.5f, DrinkSizeWithUnit.FluidUnit.Pints));
        App.getLastUsedFormData().addDrink(wine);
        // Drink 500, gin and tonic in English, is added twice and counts as two separate entries,
        // giving three drinks.
        App.getLastUsedFormData().addDrink(DrinksManager.findDrinkById(500));
        App.getLastUsedFormData().addDrink(DrinksManager.findDrinkById(500));
        App.getLastUsedFormData().save();
        // Kept from before the restart to compare with the value recomputed from the form read
        // back.
        double standardDrinks = App.getLastUsedFormData().getStandardDrinks();

        restartProcess();
        FormData back = App.getLastUsedFormData();
        assertEquals(FormData.Gender.Female, back.getGender());
        assertEquals(62.5, back.getWeight(), 0);
        assertEquals(start.get(Calendar.HOUR_OF_DAY), back.getDrinkingStartTime(false).get(Calendar.HOUR_OF_DAY));
        assertEquals(end.get(Calendar.MINUTE), back.getDrinkingEndTime(false).get(Calendar.MINUTE));
        assertEquals(3, back.getDrinks().size());
        assertEquals(DrinkSizeWithUnit.FluidUnit.Pints, back.getDrinks().get(0).getDrinkSizeWithUnit().getFluidUnit());
        assertEquals("Gin and tonic", back.getDrinks().get(2).getName());
        assertEquals(standardDrinks, back.getStandardDrinks(), 1e-9);
        // Worked number, alcohol percent times litres per drink: wine at 12.5 % in half a UK pint
        // of 0.568261485 l gives about 3.552, two gin and tonics at 10 % in 0.3 l give 6, about
        // 9.552 in all.
        assertEquals(12.5 * 0.568261485 * 0.5 + 10 * 0.3 * 2, standardDrinks, 1e-5);
    }
}
