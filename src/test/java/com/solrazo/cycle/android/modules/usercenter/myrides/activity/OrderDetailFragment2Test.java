/*
 * Exercises the summary of an unpaid trip. One test drives the try-again loop against the backend,
 * where each payment stays unpaid until the test calls markPaid. The other adds the payment cards
 * by hand to a summary opened without backend data, then pauses and resumes it. lastPaymentId
 * changes each time the app requests a new payment, so waiting on it keeps the test's steps in
 * step with the app's requests.
 */
package com.solrazo.cycle.android.modules.usercenter.myrides.activity;

import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.lastPaymentId;
import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.order;
import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.signIn;
import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.text;
import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.solrazo.cycle.android.bean.GCOrderBean;
import com.solrazo.cycle.android.modules.main.OrderStateReceiver;
import com.solrazo.cycle.backend.Backend;
import com.solrazo.cycle.start.Start;
import com.solrazo.wheels.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailFragment2Test {

    /** Ada's last ride is unpaid (the wallet's balance shown): try again polls a minute and fails; paid on the next try, the fresh summary shows. */
    @Test
    public void failedPaymentIsRetried() throws Exception {
        Backend backend = Backend.start();
        try {
            // Status 2 (unpaid) and paymentType 1 are set before sign-in, so the main screen finds
            // an unpaid last ride paid by the wallet.
            order(backend, "token-ada", 1002).addProperty("status", 2);
            order(backend, "token-ada", 1002).addProperty("paymentType", 1);
            Activity main = signIn(backend, "token-ada");
            // Waits until the app has taken in the unpaid order state before pressing the unpaid
            // bar's button.
            waitFor(() -> OrderStateReceiver.INSTANCE.getState() == 2);
            main.findViewById(R.id.tv_unpay_next).performClick();
            Activity summary = Start.settle(main);
            assertEquals(summary.getString(R.string.trip_ended_but_payment_rejected), text(summary, R.id.tv_page_title));
            assertEquals("S$ 3.00", text(summary, R.id.tv_fare_value));
            assertEquals("S$ 20.00", text(summary, R.id.tv_pay_value)); // to be paid from the wallet: its balance

            View tryAgain = summary.findViewById(R.id.btn_try_again);
            tryAgain.performClick();
            // A payment id in the backend means the app has requested a payment. The button stays
            // disabled while the app waits for the result.
            waitFor(() -> lastPaymentId(backend) != null);
            assertFalse(tryAgain.isEnabled());
            // Since this payment is never marked paid, the button comes back and the failure toast
            // shows.
            waitFor(tryAgain::isEnabled);
            assertEquals(summary.getString(R.string.try_again_fail), ShadowToast.getTextOfLatestToast());

            // the wallet app isn't installed: its store page opens
            summary.findViewById(R.id.tv_check_payment_method).performClick();
            // No wallet package is installed in this test, so the store link opens instead of the
            // app.
            assertEquals("market://details?id=com.solrazo.passenger",
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

            // Keeps this payment's id so the next try can be recognised by a new one.
            String unpaid = lastPaymentId(backend);
            tryAgain.performClick();
            waitFor(() -> !unpaid.equals(lastPaymentId(backend)));
            // Marking the new payment paid on the billing side is what the app's next check finds.
            backend.markPaid(lastPaymentId(backend));
            waitFor(() -> summary.getString(R.string.pay_success).equals(ShadowToast.getTextOfLatestToast()));
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null); // the paid trip's summary, once its order has come
            // Returns the screen started after payment. Its success title and visible rating bar
            // show a fresh summary of the now-paid trip.
            Activity paid = Start.settle(summary);
            assertEquals(summary.getString(R.string.pay_success), text(paid, R.id.tv_page_title));
            assertTrue(paid.findViewById(R.id.rating_bar).isShown());
        } finally {
            backend.stop();
        }
    }

    /** Cards shown without an order keep their defaults when the screen pauses and resumes. */
    @Test
    public void cardsWithoutAnOrderResume() throws Exception {
        Backend backend = Backend.start();
        try {
            Activity main = signIn(backend, "token-ada");
            // A bean built in the test, with only id, status 2 and price set; every other field
            // keeps its default.
            GCOrderBean unpaid = new GCOrderBean();
            unpaid.setId(1002L);
            unpaid.setStatus(2);
            unpaid.setPrice("3.00");
            GCEndTripActivity.launchHistory(main, unpaid);
            GCEndTripActivity summary = (GCEndTripActivity) Start.settle(main);
            // Both fragments get empty argument bundles, so each starts with no order to show.
            Fragment card = new OrderDetailFragment2(), fineCard = new OrderPaymentFragment();
            card.setArguments(new Bundle());
            fineCard.setArguments(new Bundle());
            // commitNow adds both at once, so they are attached and running before the pause.
            summary.getSupportFragmentManager().beginTransaction().add(R.id.frame_content, card).add(R.id.frame_content, fineCard).commitNow();
            Start.controller(summary).pause().resume();
            assertTrue(card.isResumed() && fineCard.isResumed());
        } finally {
            backend.stop();
        }
    }
}
