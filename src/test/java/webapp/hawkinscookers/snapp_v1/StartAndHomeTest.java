/*
 * Checks the start screen SNAPP_A_Activity, the home menu SNAPP_C_Activity and every activity the
 * package declares, all under Robolectric. Sign-in state comes from rows put in verf_dtl, usr_dtl
 * and usr_fdtl. The tests read the local database through Snapp.one and inspect started intents
 * with Snapp.next and Snapp.follow. Tests in this class do not call Snapp.reloadServer or
 * Snapp.freshApp.
 */
package webapp.hawkinscookers.snapp_v1;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {

    /**
     * Casts the found view to TextView, so an unknown id or a view that is not a TextView fails
     * with an exception rather than an assertion message.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void startScreenCreatesTablesAndLeadsToSignIn() {
        // Building the start screen records version 5.7 in app_dtl, leaves pic_dtl empty, and
        // starts no activity by itself.
        SNAPP_A_Activity a = Robolectric.buildActivity(SNAPP_A_Activity.class).setup().get();
        assertEquals("version 5.7", text(a, R.id.snapp_a_version));
        assertEquals("5.7", Snapp.one(Snapp.db(), "SELECT curr_vrsn FROM app_dtl"));
        assertEquals("0", Snapp.one(Snapp.db(), "SELECT count(*) FROM pic_dtl"));
        assertNull(Snapp.next(0));

        // continuex finishes A and leads to B. dealerLogin, called on a freshly built A, leads to
        // B1 instead.
        a.continuex(null);
        assertTrue(a.isFinishing());
        Snapp.follow(SNAPP_B_Activity.class, 0);
        Robolectric.buildActivity(SNAPP_A_Activity.class).setup().get().dealerLogin(null);
        Snapp.follow(SNAPP_B1_Activity.class, 0);

        // Once verf_dtl holds an 'OK' row, just building A goes straight to the home menu without
        // any call to continuex.
        Snapp.db().execSQL("INSERT INTO verf_dtl VALUES ('E1001', 'OK')");
        Robolectric.buildActivity(SNAPP_A_Activity.class).setup();
        Snapp.follow(SNAPP_C_Activity.class, 0);
    }

    @Test
    public void homeMenuShowsTheUserAndOpensEachScreen() {
        // The usr_fdtl row supplies name, designation and territory, which are shown upper-cased:
        // 'Ravi Traders' and 'Dealer' become "RAVI TRADERS [DEALER]", and 'Pune' becomes "PUNE".
        // For this dealer code the grid has four items.
        SQLiteDatabase db = Snapp.signedIn("D000001");
        db.execSQL("INSERT INTO usr_fdtl VALUES ('Ravi Traders', 'Dealer', 'Pune')");
        SNAPP_C_Activity c = Robolectric.buildActivity(SNAPP_C_Activity.class).setup().get();
        assertEquals("Version: 5.7", text(c, R.id.txt_c_vrsn));
        assertEquals("RAVI TRADERS [DEALER]", text(c, R.id.txt_c_usernamedesg));
        assertEquals("PUNE", text(c, R.id.txt_c_terr));
        GridView grid = c.findViewById(R.id.gv_c_content);
        assertEquals(4, grid.getAdapter().getCount());

        // Changing the user code to E1001 gives five items. Each pass builds a fresh C and clicks
        // position 1, 2 or 3, expecting SNAPP_F, SNAPP_N or SNAPP_P in turn.
        db.execSQL("UPDATE usr_dtl SET usrcd = 'E1001'");
        Object[][] items = {{1, SNAPP_F_Activity.class}, {2, SNAPP_N_Activity.class}, {3, SNAPP_P_Activity.class}};
        for (Object[] item : items) {
            c = Robolectric.buildActivity(SNAPP_C_Activity.class).setup().get();
            grid = c.findViewById(R.id.gv_c_content);
            assertEquals(5, grid.getAdapter().getCount());
            int pos = (Integer) item[0];
            grid.performItemClick(null, pos, pos);
            Intent i = Snapp.next(0);
            assertEquals(((Class<?>) item[1]).getName(), i.getComponent().getClassName());
        }
        // grid here belongs to the last C built in the loop; item 3 is a map whose key "A" holds
        // the label.
        assertEquals("Update Product Master", ((java.util.Map<?, ?>) grid.getAdapter().getItem(3)).get("A"));

        // Take a SNAPP needs a camera and automatic time; without automatic time a dialog asks for it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // The same activity c is clicked twice. With AUTO_TIME 0 the click starts nothing and
        // shows a dialog; after AUTO_TIME is set to 1, the same click opens SNAPP_D_Activity.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 0);
        c = Robolectric.buildActivity(SNAPP_C_Activity.class).setup().get();
        ((GridView) c.findViewById(R.id.gv_c_content)).performItemClick(null, 0, 0);
        assertNull(Snapp.next(0));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 1);
        ((GridView) c.findViewById(R.id.gv_c_content)).performItemClick(null, 0, 0);
        assertEquals(SNAPP_D_Activity.class.getName(), Snapp.next(0).getComponent().getClassName());

        // Item 4 leads back to A and empties verf_dtl.
        c = Robolectric.buildActivity(SNAPP_C_Activity.class).setup().get();
        ((GridView) c.findViewById(R.id.gv_c_content)).performItemClick(null, 4, 4);
        assertEquals(SNAPP_A_Activity.class.getName(), Snapp.next(0).getComponent().getClassName());
        assertEquals("0", Snapp.one(db, "SELECT count(*) FROM verf_dtl"));
    }

    @Test
    public void everyScreenOpensWithItsLayout() throws Exception {
        // Dealer D000001 rows go into dlr_active and dlr_maxdoc_no, and the app is put offline
        // before any screen is built.
        SQLiteDatabase db = Snapp.signedIn("E1001");
        db.execSQL("INSERT INTO dlr_active VALUES ('D000001')");
        db.execSQL("INSERT INTO dlr_maxdoc_no VALUES ('D000001', '1001')");
        Snapp.offline();
        android.content.pm.PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES);
        // The count is fixed at 19, so adding or removing an activity in the manifest means
        // changing this number.
        assertEquals(19, info.activities.length);
        for (android.content.pm.ActivityInfo ai : info.activities) {
            // Each activity is built through setup and must have set a content view with at least
            // one child; ai.name serves as the failure message.
            Activity a = Robolectric.buildActivity(Class.forName(ai.name).asSubclass(Activity.class)).setup().get();
            assertNotNull(ai.name, a.findViewById(android.R.id.content));
            assertTrue(ai.name, ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildCount() > 0);
        }
    }
}
