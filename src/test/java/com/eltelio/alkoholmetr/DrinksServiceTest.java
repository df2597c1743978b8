/*
 * Drives the drink suggestion screen, the search box, the Api listener and the language setting
 * against a local HTTP service, DrinksServiceStandIn, started before each test and stopped after
 * it. The service address travels in the drinks.service.url system property, set before
 * restartProcess() so that the restarted app talks to that service; one test points it at a bare
 * HttpServer that answers everything with an empty body. What the service received is read back
 * directly over HTTP through get() and awaitServed(), while answers to direct Api calls are
 * collected in order by Answers and waited for with idleUntil.
 */
package com.eltelio.alkoholmetr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.eltelio.alkoholmetr.activity.DrinkSelectionActivity;
import com.eltelio.alkoholmetr.activity.SettingsActivity;
import com.eltelio.alkoholmetr.activity.SuggestNewDrinkActivity;
import com.eltelio.alkoholmetr.api.Api;
import com.eltelio.alkoholmetr.model.BaseDrink;
import com.eltelio.alkoholmetr.model.CategoryDto;
import com.eltelio.alkoholmetr.model.DrinkDto;
import com.eltelio.alkoholmetr.model.MixedDrinkDto;
import com.eltelio.alkoholmetr.utils.BasicMsg;
import com.eltelio.alkoholmetr.utils.DrinksManager;
import com.eltelio.alkoholmetr.utils.PreferenceTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import drinksservice.DrinksServiceStandIn;

/** Suggesting a drink, searching and switching the catalogue language, against the drinks service. */
public class DrinksServiceTest extends AppTestBase {

    private DrinksServiceStandIn service;

    @Before
    public void startService() throws Exception {
        // Built over the app's resource folder; getUrl() gives the base address used both by the
        // app and by get().
        service = new DrinksServiceStandIn(new File("src/main/res"), 0);
        // Set before restartProcess() so the restarted app addresses this service; stopService
        // clears it so later tests don't inherit it.
        System.setProperty("drinks.service.url", service.getUrl());
        restartProcess();
    }

    @After
    public void stopService() {
        service.stop();
        System.clearProperty("drinks.service.url");
    }

    /**
     * Reads the service's own answer under its json-api path as UTF-8 text, independent of the
     * app, so tests can see what the service holds.
     */
    private String get(String query) throws Exception {
        try (InputStream in = new URL(service.getUrl() + "/json-api/" + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Waits until the service serves the text asked for: posts arrive on another thread. */
    private void awaitServed(String query, String text) throws InterruptedException {
        // A failed request is turned into an AssertionError, so it fails the test instead of
        // counting as not served yet.
        idleUntil(() -> {
            try {
                return get(query).contains(text);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /**
     * idle() lets the effects of the new selection be processed before the test reads views that
     * depend on it, such as the size list after a category.
     */
    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        idle();
    }

    private static int categoryPosition(Spinner spinner, int id) {
        // No upper bound: the id must be among the spinner's items.
        for (int i = 0; ; i++) {
            if (((CategoryDto) spinner.getItemAtPosition(i)).getId() == id) {
                return i;
            }
        }
    }

    @Test
    public void suggestedDrinkIsPostedSavedAndFoundBySearch() throws Exception {
        ActivityController<DrinkSelectionActivity> selection =
                Robolectric.buildActivity(DrinkSelectionActivity.class).setup();
        AutoCompleteTextView search = selection.get().findViewById(R.id.etSearch);
        // No catalogue drink matches "mead", so the single suggestion is the entry for a new
        // drink; clicking it starts SuggestNewDrinkActivity for a result.
        filter(search, "mead");
        assertEquals(1, search.getAdapter().getCount());
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        ShadowActivity.IntentForResult toSuggest = shadowOf(selection.get()).getNextStartedActivityForResult();

        SuggestNewDrinkActivity suggest =
                Robolectric.buildActivity(SuggestNewDrinkActivity.class, toSuggest.intent).setup().get();
        ((EditText) suggest.findViewById(R.id.etDrinkName)).setText("Garden mead");
        Spinner categories = suggest.findViewById(R.id.spCategory);
        // Category 2, the beer category, whose preselected size is 0.50.
        select(categories, categoryPosition(categories, 2));
        Spinner sizes = suggest.findViewById(R.id.spDrinkSizes);
        assertEquals("0.50", sizes.getSelectedItem().toString());
        // The last size entry lets the size be typed into etDrinkSize; "0,33" with a decimal comma
        // has to arrive at the service as 0.33.
        select(sizes, sizes.getCount() - 1);
        ((EditText) suggest.findViewById(R.id.etDrinkSize)).setText("0,33");
        ((EditText) suggest.findViewById(R.id.etAlcoholInDrink)).setText("7.5");
        // A valid suggestion closes the screen with DRINK_SUGGESTED as its result code.
        suggest.findViewById(R.id.btSuggest).performClick();
        assertTrue(suggest.isFinishing());
        assertEquals(SuggestNewDrinkActivity.DRINK_SUGGESTED, shadowOf(suggest).getResultCode());

        // Waits until the post reached the service, then checks the exact fields it stored:
        // alcohol 7.5 and size 0.33.
        awaitServed("drinks?lang=en&search=mead", "Garden mead");
        String posted = get("drinks?lang=en&search=Garden%20mead&category=2");
        assertTrue(posted, posted.contains("\"alcohol\":7.5,\"size\":0.33"));

        // Once the result is handed back, the same search gives two suggestions, the suggested
        // drink first; its negative ident keeps it apart from catalogue ids.
        shadowOf(selection.get()).receiveResult(toSuggest.intent, SuggestNewDrinkActivity.DRINK_SUGGESTED, null);
        filter(search, "mead");
        assertEquals(2, search.getAdapter().getCount());
        BaseDrink found = (BaseDrink) search.getAdapter().getItem(0);
        assertEquals("Garden mead", found.getName());
        assertEquals(0.33f, found.getSize(), 1e-6);
        assertTrue(found.getIdent() < 0);
    }

    @Test
    public void suggestionIsValidatedBeforeAnythingIsSent() throws Exception {
        SuggestNewDrinkActivity suggest = Robolectric.buildActivity(SuggestNewDrinkActivity.class).setup().get();
        EditText name = suggest.findViewById(R.id.etDrinkName);
        EditText size = suggest.findViewById(R.id.etDrinkSize);
        EditText alcohol = suggest.findViewById(R.id.etAlcoholInDrink);
        Spinner sizes = suggest.findViewById(R.id.spDrinkSizes);
        // Typed size chosen so etDrinkSize is validated: one click must flag the empty name, 6 as
        // a size and 100.5 as a percentage, and nothing is sent.
        select(sizes, sizes.getCount() - 1);
        size.setText("6");
        alcohol.setText("100.5");
        suggest.findViewById(R.id.btSuggest).performClick();
        assertEquals(suggest.getString(R.string.not_empty), name.getError().toString());
        assertEquals(suggest.getString(R.string.wrong_drink_size), size.getError().toString());
        assertEquals(suggest.getString(R.string.wrong_alcohol_in_drink), alcohol.getError().toString());
        assertFalse(suggest.isFinishing());

        // In the US, proof may be given instead, up to 200; 80 proof is 40 % by volume.
        select((Spinner) suggest.findViewById(R.id.spABVUnitSpiner), 1);
        // Choosing proof is remembered in preferences as the last alcohol unit used.
        assertEquals(PreferenceTool.AlcoholContentUnit.AlcoholProof,
                PreferenceTool.getInstance().getLastAlcoholContentUnitSelected());
        // Cleared first, so the error read below comes from this click alone.
        alcohol.setError(null);
        alcohol.setText("200.5");
        suggest.findViewById(R.id.btSuggest).performClick();
        assertEquals(suggest.getString(R.string.wrong_alcohol_in_drink), alcohol.getError().toString());

        // Valid now: 80 proof reaches the service as 40.0 % with the typed size 4.5, so the size
        // limit lies between this 4.5 and the rejected 6.
        name.setText("Moonshine");
        size.setText("4.5");
        alcohol.setText("80");
        suggest.findViewById(R.id.btSuggest).performClick();
        assertTrue(suggest.isFinishing());
        awaitServed("drinks?lang=en&search=moonshine", "\"alcohol\":40.0,\"size\":4.5");
    }

    @Test
    public void ukBeerIsSuggestedInPintsUpToNine() throws Exception {
        // In the UK system the beer category shows a size unit spinner; its second entry is pints.
        PreferenceTool.getInstance().setUsedFluidUnitSystem(PreferenceTool.FluidUnitSystem.UK);
        SuggestNewDrinkActivity suggest = Robolectric.buildActivity(SuggestNewDrinkActivity.class).setup().get();
        Spinner categories = suggest.findViewById(R.id.spCategory);
        select(categories, categoryPosition(categories, 2));
        Spinner unit = suggest.findViewById(R.id.spDrinkSizeUnit);
        assertEquals(View.VISIBLE, unit.getVisibility());
        select(unit, 1);
        Spinner sizes = suggest.findViewById(R.id.spDrinkSizes);
        select(sizes, sizes.getCount() - 1);
        EditText size = suggest.findViewById(R.id.etDrinkSize);
        ((EditText) suggest.findViewById(R.id.etDrinkName)).setText("Bitter");
        ((EditText) suggest.findViewById(R.id.etAlcoholInDrink)).setText("4");
        // 9.5 pints is over the limit of nine.
        size.setText("9.5");
        suggest.findViewById(R.id.btSuggest).performClick();
        assertEquals(suggest.getString(R.string.wrong_drink_size), size.getError().toString());

        // Two pints are posted converted to litres: 2 × 0.568 ≈ 1.14.
        size.setText("2");
        suggest.findViewById(R.id.btSuggest).performClick();
        assertTrue(suggest.isFinishing());
        awaitServed("drinks?lang=en&search=bitter", "\"size\":1.14");
    }

    /** What Api hands its listener, in order: the lists, and the codes of errors. */
    private static class Answers implements Api.ApiListener {
        /**
         * Each callback appends one element, a list for the download callbacks and the integer
         * code for onError; postSuccefull appends nothing, so next() can't wait for a post.
         */
        final List<Object> got = new ArrayList<>();

        public void categoriesDownloaded(List<CategoryDto> categories) { got.add(categories); }

        public void drinksDownloaded(List<DrinkDto> drinks) { got.add(drinks); }

        public void allDrinksDownloaded(List<DrinkDto> drinks) { got.add(drinks); }

        public void mixedDrinksDownloaded(List<MixedDrinkDto> drinks) { got.add(drinks); }

        public void postSuccefull() { }

        public void onError(BasicMsg msg) { got.add(msg.get_code()); }

        /** Makes the call and waits for what it brings. */
        Object next(Runnable call) throws InterruptedException {
            // The size before the call marks where its answer will land, so answers from earlier
            // calls are skipped.
            int count = got.size();
            call.run();
            idleUntil(() -> got.size() > count);
            return got.get(count);
        }
    }

    @Test
    public void eachSearchIsSentWholeAndOnlyTheCategorysListIsKept() throws Exception {
        Answers answers = new Answers();
        Api.getInstance().setListener(answers);
        // Category 2 holds three drinks at the service; an empty search gives the same three as no
        // search.
        assertEquals(3, ((List<?>) answers.next(() -> Api.getInstance().downloadDrinks(2, null))).size());
        // The lower-case search still finds "Pilsner 12°", so the degree sign must reach the
        // service intact; "5%" must likewise arrive as typed and matches no name.
        List<?> found = (List<?>) answers.next(() -> Api.getInstance().downloadDrinks(2, "pilsner 12°"));
        assertEquals(1, found.size());
        assertEquals("Pilsner 12°", ((DrinkDto) found.get(0)).getName());
        assertEquals(Collections.emptyList(), answers.next(() -> Api.getInstance().downloadDrinks(2, "5%")));
        assertEquals(3, ((List<?>) answers.next(() -> Api.getInstance().downloadDrinks(2, ""))).size());
    }

    @Test
    public void emptyAnswersGiveNoMixedDrinksAndADrinksError() throws Exception {
        // Loopback server on a free port that answers every path with status 200 and no body
        // (length -1).
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        empty.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        try {
            // The property points the app at this server from the following restartProcess() on.
            System.setProperty("drinks.service.url", "http://" + InetAddress.getLoopbackAddress().getHostAddress()
                    + ":" + empty.getAddress().getPort());
            restartProcess();
            Answers answers = new Answers();
            Api.getInstance().setListener(answers);
            // An empty answer counts as an empty list of mixed drinks, but for plain drinks it
            // comes through onError with code -11.
            assertEquals(Collections.emptyList(), answers.next(() -> Api.getInstance().downloadMixedDrinks()));
            assertEquals(-11, answers.next(() -> Api.getInstance().downloadDrinks(2, null)));
        } finally {
            // Stopped in finally so the server goes away even when an assertion fails.
            empty.stop(0);
        }
    }

    private void leaveSettingsForCzech() {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        // Settings open with English checked; picking Czech and pressing back must finish the
        // screen.
        assertTrue(((RadioButton) settings.get().findViewById(R.id.rbEnglish)).isChecked());
        settings.get().findViewById(R.id.rbCzech).performClick();
        settings.get().onBackPressed();
        assertTrue(settings.get().isFinishing());
    }

    @Test
    public void czechChosenInSettingsIsDownloadedAndShown() throws Exception {
        // English names before the switch.
        assertEquals("Red wine", DrinksManager.findDrinkById(64).getName());
        // Served by the service, not in the bundled catalogue.
        HttpURLConnection post = (HttpURLConnection) new URL(service.getUrl() + "/json-api/drink-add").openConnection();
        // A form-encoded post straight to the service adds a Czech beer the bundled catalogue
        // lacks, so finding it later shows the catalogue was downloaded.
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write("lang=cs&category=2&name=Kvasnicové pivo&alcohol=5.20&size=0.50".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());

        leaveSettingsForCzech();
        File downloaded = new File(RuntimeEnvironment.getApplication().getFilesDir(), "drinks.json");
        // 15 is the bundled 14 plus the posted beer, which gets id 141; category 999 is the mixed
        // drinks.
        idleUntil(() -> downloaded.exists() && DrinksManager.getAllDrinks().size() == 15);
        assertEquals("Červené víno", DrinksManager.findDrinkById(64).getName());
        assertEquals("Kvasnicové pivo", DrinksManager.findDrinkById(141).getName());
        assertEquals("Míchané nápoje", DrinksManager.getCategoryName(999));

        // The downloaded catalogue is still in use after a restart.
        restartProcess();
        assertEquals("Kvasnicové pivo", DrinksManager.findDrinkById(141).getName());
    }

    @Test
    public void czechFallsBackToTheBundledCatalogueWithoutTheService() throws Exception {
        assertEquals("Red wine", DrinksManager.findDrinkById(64).getName());
        // With the service down the switch must still show Czech names, from the bundled
        // catalogue: id 141 stays unknown and no drinks.json appears.
        service.stop();

        leaveSettingsForCzech();
        idleUntil(() -> DrinksManager.findDrinkById(64).getName().equals("Červené víno"));
        assertNull(DrinksManager.findDrinkById(141));
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "drinks.json").exists());
    }
}
