/*
 * Robolectric tests for the dealer sign-in screen and the product master screen, run against
 * server data that is reloaded before each test and against the app's local SQLite database. Each
 * test builds an activity and calls its public click handlers with a null view. It then follows
 * the activity that was started through the Snapp helpers and checks the views, the local tables
 * and, for sign-in, the last line of target/sms.log. The happy paths are covered, along with
 * refused codes, an unknown dealer, empty server columns and offline runs, and each offline run
 * ends on a visible failure layout.
 */
package webapp.hawkinscookers.snapp_v1;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DealerSignInAndProductMasterTest {

    /**
     * Runs before each test, ahead of the freshApp or signedIn call that each test makes.
     */
    @Before
    public void server() throws Exception {
        Snapp.reloadServer();
        Snapp.startOtpPage();
    }

    /**
     * Types the dealer code and fires the Verify handler with a null view, so the handler must not
     * read its view. It returns the same activity so that a call can be chained or reused.
     */
    private static SNAPP_B1_Activity verify(SNAPP_B1_Activity b1, String dealer) {
        ((EditText) b1.findViewById(R.id.edt_b1_dlrcd)).setText(dealer);
        b1.generateOTP(null);
        return b1;
    }

    /**
     * Same pattern for the verification code field and its match handler.
     */
    private static SNAPP_B1_Activity enter(SNAPP_B1_Activity b1, String code) {
        ((EditText) b1.findViewById(R.id.edt_b1_otpcode)).setText(code);
        b1.match_otpcd(null);
        return b1;
    }

    /**
     * Gives null when the field has no error set, so assertEquals and assertNull can compare
     * against a plain string.
     */
    private static String error(SNAPP_B1_Activity b1, int id) {
        CharSequence e = ((EditText) b1.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /** Verify sends the SMS and stores the dealer and product master; the SMS code opens the home menu. */
    @Test
    public void dealerSignsInWithTheCodeFromTheSms() throws Exception {
        SQLiteDatabase db = Snapp.freshApp();
        verify(Robolectric.buildActivity(SNAPP_B1_Activity.class).setup().get(), "D000001");
        // The verify call's return value is dropped because the screen starts a new B1 activity
        // after the server call, and that new instance is the one that shows the OTP layout.
        SNAPP_B1_Activity b1 = Snapp.follow(SNAPP_B1_Activity.class, 15000);
        assertEquals(View.VISIBLE, b1.findViewById(R.id.ll_b1_otp).getVisibility());
        assertEquals("SHARMA HOME STORE", Snapp.one(db, "SELECT DLR_NAME FROM org_dlr_fdtl WHERE DLRCD = 'D000001'"));
        assertEquals("11", Snapp.one(db, "SELECT count(*) FROM org_prdnames"));
        assertEquals("D", Snapp.one(db, "SELECT flag FROM login_type"));
        // Nothing is written to verf_dtl before the code is matched, so an abandoned sign-in
        // leaves the app signed out.
        assertEquals("signed in only once the code is entered", "0", Snapp.one(db, "SELECT count(*) FROM verf_dtl"));

        List<String> sms = Files.readAllLines(Paths.get("target/sms.log"));
        // The code is the second space-separated word of the last log line. For a line "D000001
        // 1234" this gives "1234", and the next assertion checks that the whole line is exactly
        // the dealer and the code.
        String code = sms.get(sms.size() - 1).split(" ")[1];
        assertEquals("D000001 " + code, sms.get(sms.size() - 1));
        enter(b1, code);
        SNAPP_C_Activity c = Snapp.follow(SNAPP_C_Activity.class, 0);
        assertEquals("SHARMA HOME STORE [RETAILER]", ((TextView) c.findViewById(R.id.txt_c_usernamedesg)).getText().toString());
        assertEquals("PUNE", ((TextView) c.findViewById(R.id.txt_c_terr)).getText().toString());
    }

    @Test
    public void codesTheScreenRefusesAndThePinItTakes() {
        SQLiteDatabase db = Snapp.freshApp();
        // A blank code and a code shorter than the D000001 form each set an error on the field and
        // start no activity.
        SNAPP_B1_Activity b1 = verify(Robolectric.buildActivity(SNAPP_B1_Activity.class).setup().get(), "");
        assertEquals("Dealer Code Required!", error(b1, R.id.edt_b1_dlrcd));
        verify(b1, "D00001");
        assertEquals("Invalid Dealer Code!", error(b1, R.id.edt_b1_dlrcd));
        assertNull(Snapp.next(0));

        verify(b1, "D999999");
        // An unknown dealer still gets the restarted screen, but no usr_dtl row is kept. Going
        // back from it leads to the A screen, and nothing after that.
        b1 = Snapp.follow(SNAPP_B1_Activity.class, 15000);
        assertNull("an unknown dealer is not kept as the user", Snapp.one(db, "SELECT usrcd FROM usr_dtl"));
        b1.onBackPressed();
        Snapp.follow(SNAPP_A_Activity.class, 0);
        assertNull("an unknown dealer stays signed out", Snapp.next(0));

        verify(Robolectric.buildActivity(SNAPP_B1_Activity.class).setup().get(), "D000002");
        b1 = Snapp.follow(SNAPP_B1_Activity.class, 15000);
        // Both a two-digit code and a wrong four-digit code are refused and leave verf_dtl empty.
        // Only 2345 is accepted for D000002, and only then is an OK row stored.
        assertEquals("Invalid Verification Code!", error(enter(b1, "12"), R.id.edt_b1_otpcode));
        assertEquals("Invalid Verification Code!", error(enter(b1, "0000"), R.id.edt_b1_otpcode));
        assertEquals("0", Snapp.one(db, "SELECT count(*) FROM verf_dtl"));
        enter(b1, "2345");
        Snapp.follow(SNAPP_C_Activity.class, 0);
        assertEquals("D000002", Snapp.one(db, "SELECT usrcd FROM verf_dtl WHERE stat_verf = 'OK'"));

        // With the server unreachable, Verify does not reach the OTP step and the register-failed
        // layout is shown instead.
        Snapp.offline();
        verify(Robolectric.buildActivity(SNAPP_B1_Activity.class).setup().get(), "D000001");
        b1 = Snapp.follow(SNAPP_B1_Activity.class, 0);
        assertEquals(View.VISIBLE, b1.findViewById(R.id.ll_b1_register_failed).getVisibility());
    }

    /** Empty columns from the server are stored empty: the sign-in and the product master still load. */
    @Test
    public void emptyServerColumnsAreStoredEmpty() throws Exception {
        // Makes the dealer town and one product rate nullable on the server and nulls them, so
        // that both arrive empty in the download.
        Snapp.server("ALTER TABLE dealers MODIFY twn_name VARCHAR(100) NULL", "UPDATE dealers SET twn_name = NULL",
                "ALTER TABLE products MODIFY cpc_rate VARCHAR(15) NULL", "UPDATE products SET cpc_rate = NULL WHERE sl_no = 1");
        SQLiteDatabase db = Snapp.freshApp();
        verify(Robolectric.buildActivity(SNAPP_B1_Activity.class).setup().get(), "D000001");
        SNAPP_B1_Activity b1 = Snapp.follow(SNAPP_B1_Activity.class, 15000);
        assertEquals(View.VISIBLE, b1.findViewById(R.id.ll_b1_otp).getVisibility());
        // Checking "" rather than null shows that an empty server column is stored as an empty
        // string.
        assertEquals("", Snapp.one(db, "SELECT TWN_NAME FROM org_dlr_fdtl WHERE DLRCD = 'D000001'"));
        assertEquals("", Snapp.one(db, "SELECT cpc_rate FROM org_prdrates WHERE sl_no = '1'"));

        // Clearing the rates and inserting an OK verification row lets the product master screen
        // run for the dealer. That screen reloads all 11 rate rows, including the one whose rate
        // is empty.
        db.execSQL("DELETE FROM org_prdrates");
        db.execSQL("INSERT INTO verf_dtl VALUES ('D000001', 'OK')");
        Robolectric.buildActivity(SNAPP_P_Activity.class).setup();
        Snapp.follow(SNAPP_P_Activity.class, 15000);
        assertEquals("11", Snapp.one(db, "SELECT count(*) FROM org_prdrates"));
    }

    @Test
    public void productMasterUpdateDownloadsAndLeadsHome() {
        // Signs in as staff E1001 rather than a dealer, and then opens the product master screen
        // directly.
        SQLiteDatabase db = Snapp.signedIn("E1001");
        Robolectric.buildActivity(SNAPP_P_Activity.class).setup();
        SNAPP_P_Activity p = Snapp.follow(SNAPP_P_Activity.class, 15000);
        assertEquals("11", Snapp.one(db, "SELECT count(*) FROM org_prdnames"));
        assertEquals("4", Snapp.one(db, "SELECT count(*) FROM org_prdrates WHERE sl_no IN ('1','2','3','4')"));
        assertEquals("Product master version: 1.1", ((TextView) p.findViewById(R.id.txt_p_vrsn)).getText().toString());
        assertTrue(((TextView) p.findViewById(R.id.txt_p_time)).getText().toString().startsWith("Updated on: 01/04/2024"));
        // The confirmation dialog's OK button is what leads to the home menu C.
        AlertDialog ok = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Product Master is Updated", org.robolectric.Shadows.shadowOf(ok).getMessage().toString());
        ok.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Snapp.follow(SNAPP_C_Activity.class, 0);

        // After the local names are deleted, the refresh menu item downloads all 11 names again.
        db.execSQL("DELETE FROM org_prdnames");
        p.onOptionsItemSelected(new RoboMenuItem(R.id.btn_p_refresh));
        Snapp.follow(SNAPP_P_Activity.class, 15000);
        assertEquals("11", Snapp.one(db, "SELECT count(*) FROM org_prdnames"));

        // Offline, the product master screen stays put and shows its register-failed layout.
        Snapp.offline();
        Robolectric.buildActivity(SNAPP_P_Activity.class).setup();
        p = Snapp.follow(SNAPP_P_Activity.class, 0);
        assertEquals(View.VISIBLE, p.findViewById(R.id.ll_p_register_failed).getVisibility());
    }
}
