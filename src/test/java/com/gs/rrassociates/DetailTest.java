/*
 * Tests the vehicle detail screen that a USER-type login reaches from the search list: its eight
 * columns, the search-log row it writes, the inventory request it sends, and the dialogs that call
 * or message the agency numbers. Every test builds its state through detailOf. detailOf uploads a
 * two-number list as the admin, logs in a recharged user, downloads the list and clicks the first
 * search hit. relayed sits between the app and the server named by the rrassociates.server
 * property. It lets a test read the query arguments of one request while the app still gets the
 * server's own reply.
 */
package com.gs.rrassociates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;

public class DetailTest extends AppTest {
    /** A recharged USER with a downloaded list opens the detail of a number from the search. */
    private static VahanDetailUser detailOf(String number) {
        // Each entry is a registration number and a chassis number joined by a colon; the chassis
        // values are what v3 and the inventory's arg4 are later checked against.
        upload(admin(), "User", listFile("MH12AB1234:MA1TA2BC3D4E56789", "MH14CD5678:MA1TA2BC3D4E00001"));
        MainActivity main = rechargedUser(R.id.addNewUser_radioBtn_UserType_User);
        download(main);
        type(main, R.id.txtsearch_partI, number);
        // Row 0 is the only row, because each caller types a full number that matches just one of
        // the two entries.
        row(main.findViewById(R.id.mainActivity_searchList), 0).findViewById(R.id.main_searchList_col1).performClick();
        return next(main, VahanDetailUser.class);
    }

    @Test
    public void userSeesAllEightColumnsAndTheSearchIsLogged() {
        VahanDetailUser detail = detailOf("MH12AB1234");
        assertEquals("Reg No", text(detail, R.id.h1));
        assertEquals("MH12AB1234", text(detail, R.id.v1));
        assertEquals("MA1TA2BC3D4E56789", text(detail, R.id.v3));
        assertEquals("EMI", text(detail, R.id.h8));
        assertEquals("12500", text(detail, R.id.v8));

        // the day's row of searches, sent to the server (tblTeamWork, shown on no screen) at the next login
        Cursor log = detail.openOrCreateDatabase(new _genFun().getDbNameUserInformation(), 0, null)
                .rawQuery("select searchinfo, uploadFlag from tblSearchInfo", null);
        // Exactly one row, since detailOf made exactly one search; the value holds the number, a
        // time as two two-digit fields and a trailing comma and space, for example
        // "MH12AB1234:10:15, ".
        assertEquals(1, log.getCount());
        log.moveToFirst();
        assertTrue(log.getString(0), log.getString(0).matches("MH12AB1234:\\d\\d:\\d\\d, "));
        assertEquals(0, log.getInt(1));
    }

    @Test
    public void inventoryFromTheDetailSendsTheChassisNumberAndIsListed() throws Exception {
        VahanDetailUser detail = detailOf("MH14CD5678");
        // the user's name as the login stored it, here a firm's name with an ampersand
        detail.openOrCreateDatabase(new _genFun().getDbNameUserInformation(), 0, null)
                .execSQL("update tblUserInfo set Name = 'Joshi & Sons'");
        // The method reference runs on the test thread inside relayed, after the server address
        // has been switched to the relay, so the request passes through it.
        Map<String, String> sent = relayed(detail::SendInventory);
        assertEquals("Inventory Request Completed Successfully", dialogMessage());
        assertEquals("MH14CD5678", sent.get("arg3"));
        assertEquals("MA1TA2BC3D4E00001", sent.get("arg4"));
        // relayed splits on '&' before decoding, so the ampersand arrives intact only if the app
        // percent-encoded it; sent raw, it would cut the name into two arguments.
        assertEquals("Joshi & Sons", sent.get("arg2"));
        // A date and a time separated by two spaces, for example "2024-5-6  10:15:30"; month and
        // day may have one digit.
        assertTrue(sent.get("arg7"), sent.get("arg7").matches("\\d{4}-\\d+-\\d+  \\d+:\\d+:\\d+"));

        ListView list = open(VahanInventoryListActivity.class).findViewById(R.id.main_vahanInventoryListView);
        assertEquals("MH14CD5678", text(row(list, 0), R.id.main_vahanInventory_RegNo));
        assertEquals("Submited", text(row(list, 0), R.id.main_vahanInventory_reqStatus));
    }

    /** Passes the app's next request on to the stand-in and gives back its arguments as the stand-in reads them. */
    private static Map<String, String> relayed(Runnable send) throws Exception {
        // The old address is kept so the finally block restores it even when the request or a
        // check fails; later tests would otherwise point at a closed port.
        String server = System.getProperty("rrassociates.server");
        URL api = new URL(server);
        // Port 0 lets the system choose a free port; the backlog of 1 on loopback is enough for
        // the single connection expected.
        try (ServerSocket relay = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("rrassociates.server", "http://127.0.0.1:" + relay.getLocalPort());
            FutureTask<String> request = new FutureTask<>(() -> {
                // accept blocks this background thread until the app connects; only then is the
                // onward connection to the server opened.
                try (Socket app = relay.accept(); Socket standIn = new Socket(api.getHost(), api.getPort())) {
                    // Only the request line is read, for example "GET /x?arg2=a&arg3=b HTTP/1.1";
                    // headers and any body are dropped, so every argument must be in the query
                    // string. ISO-8859-1 maps each byte to one char, so the encoded text passes
                    // through unchanged.
                    String line = new BufferedReader(new InputStreamReader(app.getInputStream(), StandardCharsets.ISO_8859_1)).readLine();
                    // The blank line after the request line ends the header section, so the server
                    // gets a complete request with no headers.
                    standIn.getOutputStream().write((line + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    // The reply is copied byte for byte until the server closes its side, which is
                    // what lets the app show the server's real result.
                    standIn.getInputStream().transferTo(app.getOutputStream());
                    return line;
                }
            });
            new Thread(request).start();
            // The socket is already listening, so the app's connection is queued even if the
            // thread has not yet reached accept.
            send.run();
            idle();
            // get waits for the relay thread to return the request line, and rethrows any failure
            // it hit inside an ExecutionException.
            String line = request.get();
            Map<String, String> args = new HashMap<>();
            // The query is the text between the first '?' and the last " HTTP/": "GET /x?a=1&b=2
            // HTTP/1.1" gives "a=1&b=2". Parts with no '=' or an empty name are skipped, and a
            // repeated name keeps its last value.
            for (String part : line.substring(line.indexOf('?') + 1, line.lastIndexOf(" HTTP/")).split("&")) {
                int eq = part.indexOf('=');
                if (eq > 0) args.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
            return args;
        } finally {
            System.setProperty("rrassociates.server", server);
        }
    }

    @Test
    public void userCallsOrSharesWithTheAgencyNumbers() {
        VahanDetailUser detail = detailOf("MH14CD5678");
        tap(detail, "Phone list");
        ListView phones = (ListView) shadowOf(dialog()).getView();
        assertEquals(2, phones.getCount());
        // Row 0 starts a call straight to the first number with ACTION_CALL, not through the
        // dialer.
        phones.performItemClick(row(phones, 0), 0, 0);
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9822000002", call.getDataString());

        tap(detail, "WhatsApp");
        phones = (ListView) shadowOf(dialog()).getView();
        // Row 1 is the second number; in the link it gains the 91 prefix, so 9822000003 becomes
        // 919822000003.
        phones.performItemClick(row(phones, 1), 1, 1);
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        String url = share.getDataString();
        assertTrue(url, url.startsWith("http://api.whatsapp.com/send?phone=919822000003&text=Dear Sir,"));
        // Both numbers appear in the message wrapped in asterisks.
        assertTrue(url, url.contains("Reg No:*MH14CD5678*") && url.contains("Chassis No:*MA1TA2BC3D4E00001*"));
    }
}
