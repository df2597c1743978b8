package com.eltelio.alkoholmetr;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.billingclient.api.BillingStandIn;
import com.eltelio.alkoholmetr.api.Api;
import com.eltelio.alkoholmetr.billing.AspaBillingClient;
import com.eltelio.alkoholmetr.model.SuggestionDrink;
import com.eltelio.alkoholmetr.utils.AskForReviewManager;
import com.eltelio.alkoholmetr.utils.DrinksManager;
import com.eltelio.alkoholmetr.utils.FavoriteDrinks;
import com.eltelio.alkoholmetr.utils.PreferenceTool;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Robolectric keeps static fields from one test to the next in its sandbox, while preferences and
 * files start empty: each test ends by forgetting the app's singletons, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @After
    public void forgetProcessState() throws Exception {
        clear(PreferenceTool.class, "instance");
        clear(App.class, "sLastUsedFormData");
        clear(Api.class, "sApi");
        clear(DrinksManager.class, "sAllDrinks", "sCategories", "sUserCustomDrinks", "sAllOnlineDrinksData");
        clear(FavoriteDrinks.class, "sFavoritesDrinks");
        clear(AskForReviewManager.class, "_instance");
        clear(AspaBillingClient.class, "sInstance");
        BillingStandIn.reset();
    }

    /** The app as a new process finds it: statics forgotten, files and preferences kept. */
    protected void restartProcess() throws Exception {
        forgetProcessState();
        ((App) RuntimeEnvironment.getApplication()).onCreate();
    }

    private static void clear(Class<?> type, String... names) throws Exception {
        for (String name : names) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Filters drink selection's search as typing does, and waits for the suggestions. */
    protected static void filter(AutoCompleteTextView search, String text) throws InterruptedException {
        ListAdapter suggestions = search.getAdapter();
        ((Filterable) suggestions).getFilter().filter(text);
        idleUntil(() -> suggestions.getCount() < DrinksManager.getAllDrinks().size()
                && suggestions.getItem(suggestions.getCount() - 1) instanceof SuggestionDrink);
    }

    /** Runs the main looper until the condition holds, for work done on other threads. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
