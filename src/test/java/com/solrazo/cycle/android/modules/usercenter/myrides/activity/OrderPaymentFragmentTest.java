/*
 * Exercises the payment card of a ride that has both a fare and a fine. The first test makes the
 * order unpaid with an unpaid fine, checks each amount and the button's total, and changes the
 * primary method through the change-method screen. It then pays: a first try is never marked paid
 * and fails, and a second try becomes two payments, fare then fine, which the test marks paid in
 * turn. The second test builds the order bean itself and opens it through launchHistory to check
 * only the button's label.
 */
package com.solrazo.cycle.android.modules.usercenter.myrides.activity;

import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.lastPaymentId;
import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.order;
import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.settleOn;
import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.signIn;
import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.text;
import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.solrazo.cycle.android.bean.GCOrderBean;
import com.solrazo.cycle.android.modules.main.OrderStateReceiver;
import com.solrazo.cycle.android.modules.usercenter.grabpay.GCChangePaymentMethodActivity;
import com.solrazo.cycle.backend.Backend;
import com.solrazo.cycle.start.Start;
import com.solrazo.wheels.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderPaymentFragmentTest {

    /** Ada's last ride is unpaid and fined: the method is changed from the list; unpaid the payment fails, then one tap pays the fare and then the fine. */
    @Test
    public void fareAndFineArePaidInOrder() throws Exception {
        Backend backend = Backend.start();
        try {
            JsonObject trip = order(backend, "token-ada", 1002);
            trip.addProperty("status", 2);
            // fineStatus 2 leaves the fine unpaid beside the fare. The button's total is 3.00 +
            // 10.00 = 13.00.
            trip.addProperty("fineStatus", 2);
            trip.addProperty("finePrice", "10.00");
            Activity main = signIn(backend, "token-ada");
            waitFor(() -> OrderStateReceiver.INSTANCE.getState() == 2);
            main.findViewById(R.id.tv_unpay_next).performClick();
            Activity summary = Start.settle(main);
            assertEquals("S$ 3.00", text(summary, R.id.tv_fare_value));
            assertEquals(summary.getString(R.string.not_paid), text(summary, R.id.tv_pay_status));
            assertEquals("S$ 10.00", text(summary, R.id.tv_penalty_value));
            assertEquals(summary.getString(R.string.not_paid), text(summary, R.id.tv_penalty_status));
            // The total is formatted into the pay_fare_and_fee string as "S$13.00", without the
            // space used by the per-line amounts such as "S$ 3.00".
            assertEquals(String.format(summary.getString(R.string.pay_fare_and_fee), "S$13.00"), text(summary, R.id.btn_try_again));

            summary.findViewById(R.id.tv_check_payment_method).performClick();
            Activity methods = settleOn(summary, GCChangePaymentMethodActivity.class);
            assertTrue(methods.getClass().getName(), methods instanceof GCChangePaymentMethodActivity);
            // Waits for row 1, the second method, to be bound. Choosing it makes the backend store
            // "2" as the rider's primary.
            waitFor(() -> ((RecyclerView) methods.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(1) != null);
            ((RecyclerView) methods.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(1).itemView.performClick();
            methods.findViewById(R.id.tv_select).performClick();
            // The change screen finishes after the backend has accepted the choice, so the primary
            // can be read straight after.
            waitFor(methods::isFinishing);
            assertEquals("2", backend.state().getAsJsonArray("riders").get(0).getAsJsonObject().get("primary").getAsString());

            summary.findViewById(R.id.btn_try_again).performClick();
            waitFor(() -> lastPaymentId(backend) != null);
            // The first try's payment is never marked paid, so the page title changes to the
            // failed title.
            waitFor(() -> summary.getString(R.string.pay_failed_title).equals(text(summary, R.id.tv_page_title)));

            // Keeps the failed payment's id so the next try's first payment can be told apart.
            String unpaid = lastPaymentId(backend);
            summary.findViewById(R.id.btn_try_again).performClick();
            waitFor(() -> !unpaid.equals(lastPaymentId(backend)));
            // The first new payment is the fare. The fine's payment is only requested after the
            // fare is paid, which the next wait detects by yet another new id.
            String fare = lastPaymentId(backend);
            backend.markPaid(fare);
            waitFor(() -> !fare.equals(lastPaymentId(backend)));
            backend.markPaid(lastPaymentId(backend));
            // The button is hidden once both the fare and the fine are paid.
            waitFor(() -> summary.findViewById(R.id.btn_try_again).getVisibility() == View.GONE);
            assertEquals(summary.getString(R.string.paid_by), text(summary, R.id.tv_pay_status));
            assertEquals(summary.getString(R.string.paid_by), text(summary, R.id.tv_penalty_status));
            // The fine shows the card chosen earlier, by its last four digits.
            assertEquals("**** 4242", text(summary, R.id.tv_penalty_pay_value));
        } finally {
            backend.stop();
        }
    }

    /** An unpaid ride whose fine failed to be paid: the one tap pays the fare and then the fine, so the button shows both. */
    @Test
    public void unpaidRideWithAFailedFineShowsBothAmounts() throws Exception {
        Backend backend = Backend.start();
        try {
            Activity main = signIn(backend, "token-ada");
            GCOrderBean trip = new GCOrderBean();
            trip.setId(1002L);
            trip.setStatus(2);
            // fineStatus 3 is the fine whose payment failed. The currency is set so the button's
            // total carries its symbol.
            trip.setFineStatus(3);
            trip.setCurrency("S$");
            trip.setPrice("3.00");
            trip.setFinePrice("10.00");
            GCEndTripActivity.launchHistory(main, trip);
            Activity summary = Start.settle(main);
            // The label matches the fetched order in the test above: one tap pays the fare and the
            // fine together.
            assertEquals(String.format(summary.getString(R.string.pay_fare_and_fee), "S$13.00"), text(summary, R.id.btn_try_again));
        } finally {
            backend.stop();
        }
    }
}
