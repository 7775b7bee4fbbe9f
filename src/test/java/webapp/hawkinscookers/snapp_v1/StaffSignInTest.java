/*
 * Drives the staff sign-in screen SNAPP_B_Activity under Robolectric. signIn fills the user-code
 * and password fields and calls login directly. Each test then checks which screen follows, the
 * error set on a field, or rows written to the local SQLite tables. Snapp.reloadServer runs before
 * every test, and most tests begin with Snapp.freshApp.
 */
package webapp.hawkinscookers.snapp_v1;

import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StaffSignInTest {

    @Before
    public void server() throws Exception {
        Snapp.reloadServer();
    }

    /**
     * Builds a new activity on every call, so an error left on a field by an earlier attempt
     * cannot carry over into the next check.
     */
    private static SNAPP_B_Activity signIn(String code, String password) {
        SNAPP_B_Activity b = Robolectric.buildActivity(SNAPP_B_Activity.class).setup().get();
        ((EditText) b.findViewById(R.id.edt_b_usrcd)).setText(code);
        ((EditText) b.findViewById(R.id.edt_b_passwrd)).setText(password);
        b.login(null);
        return b;
    }

    @Test
    public void knownStaffOpensTheHomeMenuWithTheirDetails() {
        SQLiteDatabase db = Snapp.freshApp();
        signIn("E1001", "pass1");
        SNAPP_C_Activity c = Snapp.follow(SNAPP_C_Activity.class, 10000);
        assertEquals("RAVI KUMAR [SALES OFFICER]", ((TextView) c.findViewById(R.id.txt_c_usernamedesg)).getText().toString());
        assertEquals("WEST ZONE", ((TextView) c.findViewById(R.id.txt_c_terr)).getText().toString());
        // For staff code E1001 the home grid holds five items; StartAndHomeTest shows a dealer
        // code gives four.
        assertEquals(5, ((GridView) c.findViewById(R.id.gv_c_content)).getAdapter().getCount());
        // A successful sign-in leaves flag "U" in login_type, the code marked 'OK' in verf_dtl,
        // and the password as typed in usr_dtl.
        assertEquals("U", Snapp.one(db, "SELECT flag FROM login_type"));
        assertEquals("E1001", Snapp.one(db, "SELECT usrcd FROM verf_dtl WHERE stat_verf = 'OK'"));
        assertEquals("pass1", Snapp.one(db, "SELECT passwrd FROM usr_dtl"));
    }

    @Test
    public void wrongPasswordEmptyFieldsAndDealerCodesAreRefused() {
        SQLiteDatabase db = Snapp.freshApp();
        SNAPP_B_Activity b = signIn("E1001", "wrong");
        // The wrong-password error appears only after the request returns, so the loop checks the
        // field, calls Snapp.next(100) between checks, and stops after 10000 ms. If the error is
        // still null, getError().toString() below throws NullPointerException.
        long end = System.currentTimeMillis() + 10000;
        while (((EditText) b.findViewById(R.id.edt_b_passwrd)).getError() == null && System.currentTimeMillis() < end) {
            Snapp.next(100);
        }
        assertEquals("Invalid User Code or Password!", ((EditText) b.findViewById(R.id.edt_b_passwrd)).getError().toString());

        // These three refusals are read right after login returns, with no waiting.
        b = signIn("", "pass1");
        assertEquals("User Code Required!", ((EditText) b.findViewById(R.id.edt_b_usrcd)).getError().toString());
        b = signIn("E1001", "");
        assertEquals("Password Required!", ((EditText) b.findViewById(R.id.edt_b_passwrd)).getError().toString());
        b = signIn("D000001", "1234");
        assertTrue(((EditText) b.findViewById(R.id.edt_b_usrcd)).getError().toString().contains("Dealer Login"));

        // None of the refused attempts started another activity or wrote a row to verf_dtl.
        assertNull(Snapp.next(0));
        assertEquals("0", Snapp.one(db, "SELECT count(*) FROM verf_dtl"));
    }

    @Test
    public void offlineShowsTheFailurePanel() {
        Snapp.freshApp();
        // With Snapp.offline the attempt stays on SNAPP_B_Activity and shows the
        // ll_b_register_failed panel.
        Snapp.offline();
        signIn("E1001", "pass1");
        SNAPP_B_Activity b = Snapp.follow(SNAPP_B_Activity.class, 0);
        assertEquals(android.view.View.VISIBLE, b.findViewById(R.id.ll_b_register_failed).getVisibility());
    }
}
