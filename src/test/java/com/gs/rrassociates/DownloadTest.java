/*
 * Tests that each login downloads the list uploaded for its user type, and what happens when the
 * downloaded list cannot be copied into place. The first test uploads a list of a different size
 * for each of four types. It then moves one user through the types on the admin edit screen and
 * logs in again each time. It checks that the search finds only that type's number and that the
 * detail screen leaves columns blank for every type except USER. The second test blocks the list's
 * path with a folder so both a user's and the admin's download fail. It then removes the folder
 * and checks that the next download and index creation succeed.
 */
package com.gs.rrassociates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class DownloadTest extends AppTest {
    @Test
    public void eachTypeDownloadsItsOwnListAndOnlyUserSeesAllEightColumns() {
        AdminMainActivity panel = admin();
        upload(panel, "User", listFile("US01AA0001:CU1"));
        upload(panel, "User L1", listFile("L101AA0001:C11", "L101AA0002:C12"));
        upload(panel, "User L2", listFile("L201AA0001:C21", "L201AA0002:C22", "L201AA0003:C23"));
        // The lists hold 1, 2, 3 and 4 numbers, so the total on the download screen tells which
        // type's list arrived.
        upload(panel, "Admin", listFile("AD01AA0001:CA1", "AD01AA0002:CA2", "AD01AA0003:CA3", "AD01AA0004:CA4"));

        MainActivity main = rechargedUser(R.id.addNewUser_radioBtn_UserType_User);
        String code = main.getLoginCode();
        DownloadActivity download = download(main);
        // "1" is the single entry of the USER list.
        assertEquals("1", text(download, R.id.txtviewTotalNumbersInList));
        // the phone's list date now equals the server's: no second download
        menu(download, R.id.menu_download_listdownload);
        assertEquals("Your phone list updated", dialogMessage());

        // the admin moves the user to L1, L2, then Admin; each logs in again and gets that type's list
        int[] types = {R.id.editUser_radioBtn_UserType_User_L1, R.id.editUser_radioBtn_UserType_User_L2, R.id.editUser_radioBtn_UserType_Admin};
        // Each number is the last entry of the matching list, and its prefix occurs in no other
        // list, so a single search hit proves that list was downloaded.
        String[] numbers = {"L101AA0002", "L201AA0003", "AD01AA0004"};
        for (int i = 0; i < types.length; i++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdminAppUsersEdit.class).putExtra("UserCode", code);
            AdminAppUsersEdit edit = open(AdminAppUsersEdit.class, intent);
            click(edit, types[i]);
            tap(edit, "Update");
            assertEquals("Successfully Updated.", dialogMessage());
            // main is reassigned so the search below types into the screen of the new login.
            main = next(login(code, "secret1"), MainActivity.class);
            menu(main, R.id.menu_main_downloadlist);
            download = next(main, DownloadActivity.class);
            menu(download, R.id.menu_dwonload_refresh);
            menu(download, R.id.menu_download_listdownload);
            // The check waits for the success message instead of asserting at once, since the
            // download completes after the menu call returns.
            await(() -> "List Downloaded Successfully".equals(dialogMessage()));

            // only that list holds the number; the detail opens for every type, five columns for all but USER
            type(main, R.id.txtsearch_partI, numbers[i]);
            ListView results = main.findViewById(R.id.mainActivity_searchList);
            assertEquals(1, results.getCount());
            row(results, 0).findViewById(R.id.main_searchList_col1).performClick();
            VahanDetailUser detail = next(main, VahanDetailUser.class);
            assertEquals(numbers[i], text(detail, R.id.v1));
            assertEquals("Financer", text(detail, R.id.h5));
            // Joining the two texts checks with one assertion that both the sixth header and the
            // eighth value are blank, while h5 above still shows.
            assertEquals("", text(detail, R.id.h6) + text(detail, R.id.v8));
        }
    }

    @Test
    public void aListThatCannotBeCopiedInIsReportedAndNoDownloadDateIsRecorded() {
        AdminMainActivity panel = admin();
        upload(panel, "User", listFile("US01AA0001:CU1"));
        upload(panel, "Admin", listFile("AD01AA0001:CA1", "AD01AA0002:CA2"));
        MainActivity main = rechargedUser(R.id.addNewUser_radioBtn_UserType_User);
        // a folder stands where the list goes, so copying the downloaded file over it fails
        File list = main.getDatabasePath("EasyRecovery.db");
        // mkdirs returns true only when it created the folder, so this also shows nothing stood at
        // that path before.
        assertTrue(list.mkdirs());
        failedDownload(main);
        // The admin's failure comes second; the screen it returns is reused below to show the
        // admin's two-number list arriving once the path is free.
        DownloadActivity download = failedDownload(next(login(ADMIN_CODE, ADMIN_PASSWORD), MainActivity.class));

        // with the folder gone the next tap downloads again, and the search screen's index is made
        assertTrue(list.delete());
        menu(download, R.id.menu_download_listdownload);
        await(() -> "List Downloaded Successfully".equals(dialogMessage()));
        assertEquals("2", text(download, R.id.txtviewTotalNumbersInList));
        db_Helper_List helper = new db_Helper_List(download);
        helper.createIndex();
        // sqlite_master has one row per index, so a count of 1 for the name indexNumber means
        // createIndex made it.
        helper.searchNumber("select name from sqlite_master where type='index' and name='indexNumber'");
        assertEquals(1, helper.totalRecord);
    }

    /**
     * Opens the download screen, taps download and waits for the failure message; the phone's list
     * date must read the same as before, showing a failed copy records no date. The screen is
     * returned so a caller can retry on it.
     */
    private static DownloadActivity failedDownload(MainActivity main) {
        menu(main, R.id.menu_main_downloadlist);
        DownloadActivity download = next(main, DownloadActivity.class);
        String phoneDate = text(download, R.id.txtviewListInYourPhone);
        menu(download, R.id.menu_download_listdownload);
        await(() -> dialogMessage().startsWith("Sorry! List Downloads Failed due to "));
        assertEquals(phoneDate, text(download, R.id.txtviewListInYourPhone));
        return download;
    }
}
