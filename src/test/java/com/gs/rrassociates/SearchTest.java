/*
 * Checks the user's search over a list the admin uploaded and a recharged user downloaded. It
 * covers the registration number split over two boxes, chassis search, the lengths below which no
 * search runs, and the two-column result layout where an odd match count ends in a "****" filler.
 * It also checks that a stored login date from an earlier day sends the user to log in instead.
 */
package com.gs.rrassociates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import org.junit.Test;

public class SearchTest extends AppTest {
    @Test
    public void userFindsANumberOfTheListTheAdminUploaded() {
        upload(admin(), "User", listFile("MH12AB1234:MA1TA2BC3D4E56789", "MH14CD5678:MA1TA2BC3D4E00001"));
        MainActivity main = rechargedUser(R.id.addNewUser_radioBtn_UserType_User);
        // The total shown equals the two uploaded lines.
        assertEquals("2", text(download(main), R.id.txtviewTotalNumbersInList));
        type(main, R.id.txtsearch_partII, "1234");
        ListView results = main.findViewById(R.id.mainActivity_searchList);
        assertEquals("MH12AB1234", text(row(results, 0), R.id.main_searchList_col1));

        // by chassis: the text anywhere in the chassis, each chassis beside its own number
        click(main, R.id.checkbox_searchbychasisno);
        type(main, R.id.txtsearch_partII, "D4E0");
        assertEquals(1, results.getCount());
        assertEquals("MA1TA2BC3D4E00001", text(row(results, 0), R.id.main_searchList_col1));
        assertEquals("MH14CD5678", text(row(results, 0), R.id.main_searchList_col2));
    }

    @Test
    public void searchRunsAtFourCharactersOrTwoAndTwoAndAnOddCountEndsInAFiller() {
        upload(admin(), "User", listFile("MH12AB1234:MAT111AAA", "MH12CD5678:MAT222BBB", "MH12EF9056:MAT333CCC", "KA01XY0056:MBX444DDD"));
        MainActivity main = rechargedUser(R.id.addNewUser_radioBtn_UserType_User);
        download(main);
        ListView results = main.findViewById(R.id.mainActivity_searchList);

        // fewer characters run no search: the text stays and no row shows
        type(main, R.id.txtsearch_partI, "MH1");
        type(main, R.id.txtsearch_partII, "3");
        assertEquals(0, results.getCount());
        assertEquals("MH1", text(main, R.id.txtsearch_partI));
        type(main, R.id.txtsearch_partI, "");
        type(main, R.id.txtsearch_partII, "056");
        assertEquals(0, results.getCount());
        type(main, R.id.txtsearch_partII, "");

        // 4 in part I: three numbers, the first two on the left, the third and "****" on the right
        type(main, R.id.txtsearch_partI, "MH12");
        assertEquals("", text(main, R.id.txtsearch_partI));
        assertEquals(2, results.getCount());
        assertEquals("MH12AB1234", text(row(results, 0), R.id.main_searchList_col1));
        assertEquals("MH12CD5678", text(row(results, 1), R.id.main_searchList_col1));
        assertEquals("MH12EF9056", text(row(results, 0), R.id.main_searchList_col2));
        assertEquals("****", text(row(results, 1), R.id.main_searchList_col2));
        shadowOf(main).clearNextStartedActivities();
        // Tapping the filler starts no activity; tapping a real number opens its detail.
        row(results, 1).findViewById(R.id.main_searchList_col2).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        row(results, 0).findViewById(R.id.main_searchList_col2).performClick();
        assertEquals("MH12EF9056", text(next(main, VahanDetailUser.class), R.id.v1));

        // 2 and 2: the start and the end of a number
        type(main, R.id.txtsearch_partI, "MH");
        type(main, R.id.txtsearch_partII, "56");
        assertEquals(1, results.getCount());
        assertEquals("MH12EF9056", text(row(results, 0), R.id.main_searchList_col1));
        assertEquals("****", text(row(results, 0), R.id.main_searchList_col2));

        // chassis mode: part II alone, 4 characters
        click(main, R.id.checkbox_searchbychasisno);
        // Chassis search needs four characters in part II: "T22" finds nothing, "T222" finds
        // MAT222BBB.
        type(main, R.id.txtsearch_partII, "T22");
        assertEquals(0, results.getCount());
        type(main, R.id.txtsearch_partII, "T222");
        assertEquals(1, results.getCount());
        // In chassis mode column 2 only gives a hint toast; column 1 opens the detail showing
        // registration number and chassis.
        row(results, 0).findViewById(R.id.main_searchList_col2).performClick();
        assertEquals("Touch the chassis no to search", toast());
        row(results, 0).findViewById(R.id.main_searchList_col1).performClick();
        VahanDetailUser detail = next(main, VahanDetailUser.class);
        assertEquals("MH12CD5678", text(detail, R.id.v1));
        assertEquals("MAT222BBB", text(detail, R.id.v3));
    }

    @Test
    public void partITypedAfterPartIIFindsBothEndsAndALoginOfAnEarlierDayStopsTheSearch() {
        upload(admin(), "User", listFile("MH12AB1234:MAT111AAA", "MH12CD5678:MAT222BBB", "MH12EF9056:MAT333CCC"));
        MainActivity main = rechargedUser(R.id.addNewUser_radioBtn_UserType_User);
        download(main);
        ListView results = main.findViewById(R.id.mainActivity_searchList);

        // part II first, then part I to four characters: the numbers with that start and that end
        type(main, R.id.txtsearch_partII, "6");
        type(main, R.id.txtsearch_partI, "MH12");
        assertEquals(1, results.getCount());
        assertEquals("MH12EF9056", text(row(results, 0), R.id.main_searchList_col1));
        assertEquals("", text(main, R.id.txtsearch_partI));

        // the screen was left open since an earlier day's login: one login screen, no search
        SQLiteDatabase db = main.openOrCreateDatabase(new _genFun().getDbNameUserInformation(), 0, null);
        db.execSQL("update tblLocalInfo set loginDate='2020-1-1'");
        db.close();
        shadowOf(main).clearNextStartedActivities();
        type(main, R.id.txtsearch_partI, "MH12");
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull("a second login screen", shadowOf(main).getNextStartedActivity());
        assertEquals("MH12", text(main, R.id.txtsearch_partI));
    }
}
