/*
 * Drives a new user through an expired login, an admin recharge that starts ten days ahead, and
 * applying that recharge, checking each screen's message on the way. Once applied, the recharge
 * has not yet begun, so after a fresh login the first search character is refused and the main
 * screen closes.
 */
package com.gs.rrassociates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RechargeTest extends AppTest {
    @Test
    public void expiredUserIsSentToRechargeAndARechargeStartingTenDaysAheadClosesSearch() {
        String code = newUser(R.id.addNewUser_radioBtn_UserType_User, "secret1");
        MainActivity main = next(login(code, "secret1"), MainActivity.class);
        // The two-character entry "M" then "MH" leads to RechargeActivity, which the next line
        // expects; fetching there finds nothing while no recharge is pending.
        type(main, R.id.txtsearch_partI, "M");
        type(main, R.id.txtsearch_partI, "MH");
        RechargeActivity recharge = next(main, RechargeActivity.class);
        click(recharge, R.id.btnFetchRecharge);
        assertEquals("Recharge Not Available", dialogMessage());

        // Ten days ahead puts the whole recharge period in the future, which is what makes the
        // final search fail with the starting-date message.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, 10);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdminAppUserRecharge.class).putExtra("UserCode", code);
        AdminAppUserRecharge admin = open(AdminAppUserRecharge.class, intent);
        // Calendar.MONTH is zero-based, hence the +1; day and month are typed without zero
        // padding, joined by '/'.
        type(admin, R.id.rechargeUser_RechargeStartDate, start.get(Calendar.DAY_OF_MONTH) + "/" + (start.get(Calendar.MONTH) + 1) + "/" + start.get(Calendar.YEAR));
        click(admin, R.id.rechargeUser_btnRechargeNow);
        assertEquals("Recharge successful.", dialogMessage());
        // Reopening rereads the user; with one recharge now pending, Recharge Now is hidden, yet
        // typing a date and clicking it still only gives the "already available" toast.
        admin = open(AdminAppUserRecharge.class, intent);
        assertEquals(View.INVISIBLE, admin.findViewById(R.id.rechargeUser_btnRechargeNow).getVisibility());
        type(admin, R.id.rechargeUser_RechargeStartDate, today());
        click(admin, R.id.rechargeUser_btnRechargeNow);
        assertEquals("Recharge already available in advance", toast());

        menu(main, R.id.menu_main_RechargeStatus);
        recharge = next(main, RechargeActivity.class);
        click(recharge, R.id.btnFetchRecharge);
        // The offered window begins on the start date in yyyy-MM-dd; only the prefix is checked
        // because the end date follows " to ".
        String from = new SimpleDateFormat("yyyy-MM-dd").format(start.getTime());
        assertTrue(text(recharge, R.id.txtViewNextRecharge).startsWith("Recharge available from \n" + from + " to "));
        // Apply reports success and asks for a fresh login; OK on that dialog leads back to
        // LoginActivity.
        tap(recharge, "Apply");
        assertEquals("Successful! Please Relogin", dialogMessage());
        ok();
        next(recharge, LoginActivity.class);
        main = next(login(code, "secret1"), MainActivity.class);
        type(main, R.id.txtsearch_partI, "M");
        // The applied recharge starts ten days later, so the first search character stops the user
        // and finishes the main screen.
        assertEquals("Something wrong with recharge pack. Please check your recharge starting date", dialogMessage());
        assertTrue(main.isFinishing());
    }
}
