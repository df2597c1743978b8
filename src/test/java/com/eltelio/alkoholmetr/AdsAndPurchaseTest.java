/*
 * Drives MainActivity and PayActivity under Robolectric, with BillingStandIn as the billing
 * backend. It checks that the paid flag, the ad banner and the menu items follow purchases. After
 * each change in BillingStandIn a fresh screen is started, so each check shows what a new start
 * reads from billing.
 */
package com.eltelio.alkoholmetr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingStandIn;
import com.eltelio.alkoholmetr.activity.MainActivity;
import com.eltelio.alkoholmetr.activity.PayActivity;
import com.eltelio.alkoholmetr.utils.PreferenceTool;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The ad banner and the remove-ads purchase through the billing stand-in. */
public class AdsAndPurchaseTest extends AppTestBase {

    private static <T extends Activity> T start(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // Idling runs posted work, such as billing callbacks, before the test asserts.
        idle();
        return activity;
    }

    private static View banner(Activity activity) {
        // The content frame's first child is the vertical layout built by AdMobActivity, and its
        // last child is the banner.
        ViewGroup screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        View banner = screen.getChildAt(screen.getChildCount() - 1);
        assertTrue(banner instanceof AdView);
        return banner;
    }

    private static Menu menu(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void billingSyncAtMainStartFollowsThePurchaseAndItsRefund() {
        MainActivity unpaid = start(MainActivity.class);
        assertEquals(View.VISIBLE, banner(unpaid).getVisibility());
        assertTrue(menu(unpaid).findItem(R.id.action_pay).isVisible());

        // A recorded purchase must, on the next start, set the paid flag and hide the banner, the
        // pay item and the consent item.
        BillingStandIn.putPurchase("removeads");
        MainActivity paid = start(MainActivity.class);
        assertTrue(PreferenceTool.getInstance().isPaid());
        assertEquals(View.GONE, banner(paid).getVisibility());
        assertFalse(menu(paid).findItem(R.id.action_pay).isVisible());
        assertFalse(menu(paid).findItem(R.id.consent_information).isVisible());

        BillingStandIn.takeBackPurchase("removeads");
        MainActivity refunded = start(MainActivity.class);
        assertFalse(PreferenceTool.getInstance().isPaid());
        assertEquals(View.VISIBLE, banner(refunded).getVisibility());
        assertTrue(menu(refunded).findItem(R.id.action_pay).isVisible());
    }

    @Test
    public void payScreenStaysUnpaidUntilThePurchaseGoesThrough() {
        MainActivity main = start(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_pay);
        assertEquals(PayActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        PayActivity pay = start(PayActivity.class);
        TextView state = pay.findViewById(R.id.tvPayState);
        // PayActivity joins the title and the price with a space, so this expects the title
        // removeads and an empty price.
        assertEquals("removeads ", ((TextView) pay.findViewById(R.id.tvProduct)).getText().toString());
        pay.findViewById(R.id.btBuy).performClick();
        // Without an approved purchase the click fails with the billing_unavaliable text, and
        // nothing is marked paid.
        assertEquals(pay.getString(R.string.billing_unavaliable), state.getText().toString());
        assertFalse(PreferenceTool.getInstance().isPaid());
        assertEquals(View.VISIBLE, banner(pay).getVisibility());

        // Only an approved purchase completes; idle delivers the listener call that shows
        // ads_removed and disables the button.
        BillingStandIn.approveNextPurchase();
        pay.findViewById(R.id.btBuy).performClick();
        idle();
        assertTrue(PreferenceTool.getInstance().isPaid());
        assertEquals(pay.getString(R.string.ads_removed), state.getText().toString());
        assertFalse(pay.findViewById(R.id.btBuy).isEnabled());
        assertEquals(View.GONE, banner(pay).getVisibility());
    }
}
