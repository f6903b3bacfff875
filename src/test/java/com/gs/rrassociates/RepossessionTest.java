/*
 * Covers the repossession form: reached from a searched vehicle it opens prefilled, and its
 * submission appears in the user's list as "Submited"; Submit names the first unfilled field in
 * screen order; opened offline it warns yet still validates. FIELDS gives that screen order and
 * fill() enters one field the way a user would.
 */
package com.gs.rrassociates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RepossessionTest extends AppTest {
    @Test
    public void repossessionFromAVehicleDetailIsListedAsSubmitted() {
        // Each list line pairs a registration number and chassis with a colon; after download, a
        // part II search for "4321" finds this vehicle.
        upload(admin(), "User", listFile("MH12RP4321:MA1RP2BC3D4E04321"));
        MainActivity main = rechargedUser(R.id.addNewUser_radioBtn_UserType_User);
        download(main);
        type(main, R.id.txtsearch_partII, "4321");
        row(main.findViewById(R.id.mainActivity_searchList), 0).findViewById(R.id.main_searchList_col1).performClick();
        VahanDetailUser detail = next(main, VahanDetailUser.class);
        menu(detail, R.id.menu_VahanDetailUser_VahanInventory);
        VahanInventory form = next(detail, VahanInventory.class);
        assertEquals("MH12RP4321", text(form, R.id.txtVahanInventoryRegNo));
        assertEquals("MA1RP2BC3D4E04321", text(form, R.id.txtVahanInventoryChassisNo));
        // Registration and chassis come prefilled, so filling from index 2 completes the form.
        for (int i = 2; i < FIELDS.length; i++) fill(form, FIELDS[i]);
        tap(form, "Submit");
        assertEquals("Inventory Request Completed Successfully", dialogMessage());
        ok();
        // OK on the success dialog finishes the form.
        assertTrue(form.isFinishing());

        menu(main, R.id.menu_main_userRepoList);
        VahanInventoryListActivity repos = next(main, VahanInventoryListActivity.class);
        ListView list = repos.findViewById(R.id.main_vahanInventoryListView);
        assertEquals("MH12RP4321", text(row(list, 0), R.id.main_vahanInventory_RegNo));
        assertEquals("Submited", text(row(list, 0), R.id.main_vahanInventory_reqStatus));
        Spinner status = repos.findViewById(R.id.spinner_vahanInventoryListType);
        // Spinner position 2 shows no entries and position 1 shows the one just submitted.
        status.setSelection(2); // Accepted
        idle();
        assertEquals(0, list.getAdapter().getCount());
        status.setSelection(1); // Submited
        idle();
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void repossessionFormNamesTheFirstMissingFieldInScreenOrder() {
        VahanInventory form = open(VahanInventory.class);
        String[] missing = {"valid vahan registration number", "vahan chassis number", "vahan engine number", "vahan model",
                "vahan agreement number", "vahan owner name", "vahan owner address", "vahan repo date", "vahan repo location address",
                "financer name", "parking yard name", "remark"};
        // "MH12RP4" is too short to count as valid, so the first Submit asks for a valid
        // registration number.
        type(form, R.id.txtVahanInventoryRegNo, "MH12RP4");
        // On pass i fields 0 to i-1 are filled, so the toast names FIELDS[i]; filling index 0
        // replaces the short number with a full one.
        for (int i = 0; i < FIELDS.length; i++) {
            tap(form, "Submit");
            assertEquals("Please provide " + missing[i] + ".", toast());
            fill(form, FIELDS[i]);
        }
    }

    @Test
    public void repossessionFormOpenedOfflineAsksForTheFinancerOnSubmit() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The active network is removed before opening so the form's load shows the connection
        // toast, then restored for the submit.
        shadowOf(cm).setActiveNetworkInfo(null);
        VahanInventory form = open(VahanInventory.class);
        assertEquals("Check Your Internet Connection", toast());
        shadowOf(cm).setActiveNetworkInfo(network);
        // With the first nine fields filled, Submit stops at the tenth, the financer.
        for (int i = 0; i < 9; i++) fill(form, FIELDS[i]);
        tap(form, "Submit");
        assertEquals("Please provide financer name.", toast());
    }

    /** The form's fields in screen order, as Submit checks them. */
    private static final int[] FIELDS = {R.id.txtVahanInventoryRegNo, R.id.txtVahanInventoryChassisNo, R.id.txtVahanInventoryEngineNo,
            R.id.txtVahanInventoryModle, R.id.txtVahanInventoryAgreementNo, R.id.txtVahanInventoryOwnerName, R.id.txtVahanInventoryOwnerAddress,
            R.id.txtVahanInventoryRepoDate, R.id.txtVahanInventoryRepoLocation, R.id.txtSpinnerVahanInventoryFinancerName,
            R.id.txtSpinnerVahanInventoryParkingYard, R.id.txtVahanInventoryRemark};

    /** Fills one field as a user does: a spinner takes its first real item, the repo date today. */
    private static void fill(VahanInventory form, int field) {
        // Spinners take position 1, skipping position 0; the repo date gets today; the
        // registration number needs a full number, and every other text field takes any text.
        if (form.findViewById(field) instanceof Spinner) {
            ((Spinner) form.findViewById(field)).setSelection(1);
        } else if (field == R.id.txtVahanInventoryRepoDate) {
            type(form, field, today());
        } else {
            type(form, field, field == R.id.txtVahanInventoryRegNo ? "MH12RP4321" : "Kothrud Pune");
        }
    }
}
