/*
 * Tests how the admin's notice settings reach screens that are already open: the marquee text,
 * five notices behind the intimation menu item, and the new-list flag behind the list menu item.
 * Each test opens MainActivity before the admin updates, then checks the same instance, so the
 * change must arrive without reopening. Another test builds three screens through controllers,
 * destroys them and checks they no longer take updates. item reads menu items from the screen's
 * toolbar, where their visibility is checked.
 */
package com.gs.rrassociates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class NoticeTest extends AppTest {
    @Test
    public void marqueeTextTheAdminSetsScrollsOnTheMainScreen() {
        AdminMainActivity panel = admin();
        MainActivity main = open(MainActivity.class);
        menu(panel, R.id.menu_admin_main_marqueeTextMessage);
        AdminMarqueeActivity marquee = next(panel, AdminMarqueeActivity.class);
        type(marquee, R.id.txtMarqueeMessage, "Office closed on Monday");

        ConnectivityManager cm = marquee.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the app treats the phone as offline; the original NetworkInfo is
        // kept so it can be put back before the second update.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(marquee, "Update");
        assertEquals("Check Your Internet Connection", toast());
        // The refused update leaves the open main screen's marquee empty.
        assertEquals("", text(main, R.id.marqueeText));

        shadowOf(cm).setActiveNetworkInfo(network);
        tap(marquee, "Update");
        assertEquals("Notification Successfully Updated.", dialogMessage());
        assertEquals("Office closed on Monday", text(main, R.id.marqueeText));
        assertEquals("Office closed on Monday", text(open(AdminMarqueeActivity.class), R.id.txtMarqueeMessage));
    }

    @Test
    public void noticesDisplayedNowRaiseTheIntimationItemThatOpensThem() {
        AdminMainActivity panel = admin();
        MainActivity main = open(MainActivity.class);
        // Hidden until notices are sent for immediate display.
        assertFalse(item(main, R.id.menu_Main_intimation).isVisible());
        AdminNotificationActivity form = notices(panel);
        int[] fields = {R.id.txtNotification1, R.id.txtNotification2, R.id.txtNotification3, R.id.txtNotification4, R.id.txtNotification5};
        for (int i = 0; i < 5; i++) type(form, fields[i], "Notice " + (i + 1));
        // Ticks the box for immediate display, which the item's visibility below depends on.
        click(form, R.id.chkImmediatelyDisplayNotifications);
        tap(form, "Update");
        assertEquals("Notification Successfully Updated.", dialogMessage());
        // The form shows the code of the admin who made the last update.
        assertEquals(ADMIN_CODE, text(form, R.id.txtViewNotificationLastUpdatedBy));

        assertTrue(item(main, R.id.menu_Main_intimation).isVisible());
        menu(main, R.id.menu_Main_intimation);
        assertEquals("Notification for you.", dialogMessage());
        // Confirming the dialog both hides the item and opens the notice screen.
        ok();
        assertFalse(item(main, R.id.menu_Main_intimation).isVisible());
        IntimationActivity shown = next(main, IntimationActivity.class);
        int[] views = {R.id.txtViewNotification1, R.id.txtViewNotification2, R.id.txtViewNotification3, R.id.txtViewNotification4, R.id.txtViewNotification5};
        for (int i = 0; i < 5; i++) assertEquals("Notice " + (i + 1), text(shown, views[i]));
        // seen: the item stays hidden until the admin displays notices again
        assertFalse(item(open(MainActivity.class), R.id.menu_Main_intimation).isVisible());
    }

    @Test
    public void closedNoticeScreensNoLongerFollowTheAgencysNotices() {
        login(ADMIN_CODE, ADMIN_PASSWORD);
        ActivityController<IntimationActivity> shown = Robolectric.buildActivity(IntimationActivity.class).setup();
        ActivityController<AdminMarqueeActivity> marquee = Robolectric.buildActivity(AdminMarqueeActivity.class).setup();
        ActivityController<AdminNotificationActivity> form = Robolectric.buildActivity(AdminNotificationActivity.class).setup();
        // idle lets each screen finish its first load before it is destroyed.
        idle();
        shown.destroy();
        marquee.destroy();
        form.destroy();

        AdminNotificationActivity notices = open(AdminNotificationActivity.class);
        type(notices, R.id.txtNotification1, "Notice 1");
        tap(notices, "Update");
        AdminMarqueeActivity edit = open(AdminMarqueeActivity.class);
        type(edit, R.id.txtMarqueeMessage, "Office closed on Monday");
        tap(edit, "Update");
        assertEquals("Notice 1", text(open(IntimationActivity.class), R.id.txtViewNotification1));
        // Each destroyed screen keeps its empty field, so it stopped following the agency's
        // notices.
        assertEquals("", text(shown.get(), R.id.txtViewNotification1));
        assertEquals("", text(marquee.get(), R.id.txtMarqueeMessage));
        assertEquals("", text(form.get(), R.id.txtNotification1));
    }

    @Test
    public void newListFlagRaisesTheListItemThatOpensDownload() {
        AdminMainActivity panel = admin();
        MainActivity main = open(MainActivity.class);
        // Even before the flag is set, choosing the item shows the dialog, and confirming it hides
        // the item.
        menu(main, R.id.menu_Main_listdownloadNotification);
        assertEquals("New List Available.", dialogMessage());
        ok();
        assertFalse(item(main, R.id.menu_Main_listdownloadNotification).isVisible());

        AdminNotificationActivity form = notices(panel);
        // Ticks the new-list flag, which raises the item on the open main screen.
        click(form, R.id.chkNewListUploadNotivication);
        tap(form, "Update");
        assertTrue(item(main, R.id.menu_Main_listdownloadNotification).isVisible());
        menu(main, R.id.menu_Main_listdownloadNotification);
        ok();
        DownloadActivity download = next(main, DownloadActivity.class);
        // The download screen shows the server's list date after a "Date-" prefix.
        assertTrue(text(download, R.id.txtviewListOnServer).startsWith("Date-"));
        // Once seen, the item stays hidden on a newly opened main screen.
        assertFalse(item(open(MainActivity.class), R.id.menu_Main_listdownloadNotification).isVisible());
    }

    private static AdminNotificationActivity notices(AdminMainActivity panel) {
        menu(panel, R.id.menu_admin_main_sendNotification);
        return next(panel, AdminNotificationActivity.class);
    }

    /** An item of the screen's options menu, as its toolbar holds it. */
    private static MenuItem item(Activity a, int id) {
        // The options menu is read from the toolbar, as that is where the screen holds it.
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }
}
