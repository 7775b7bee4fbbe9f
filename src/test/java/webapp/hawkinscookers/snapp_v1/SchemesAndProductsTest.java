/*
 * Robolectric tests of the scheme download, scheme picking, display-product choice and tagging
 * buttons, each run against a server database reloaded before every test and a local database
 * signed in as E1001. Helpers chain the screens: getSchemes types a dealer on SNAPP_E and presses
 * Get Schemes, firstSchemeOf waits for the scheme list and taps its first tile, and tag rebuilds
 * SNAPP_E from the returned intent. Tests then check the local SQLite tables, the grids' adapter
 * maps and which screen was started. Because Snapp.next consumes started intents, the order of
 * follow, next and until calls must match the order in which the app starts screens.
 */
package webapp.hawkinscookers.snapp_v1;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static webapp.hawkinscookers.snapp_v1.CaptureAndTagTest.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SchemesAndProductsTest {

    /**
     * Reloading before every test keeps the server changes made through Snapp.server (nullable
     * columns, replaced procedures, extra enrolments) out of later tests.
     */
    @Before
    public void server() throws Exception {
        Snapp.reloadServer();
    }

    /**
     * Polls done roughly every 100 ms through Snapp.next, which idles the main looper so
     * background results are delivered, and fails with "timed out" after 15 seconds. Any screen
     * started while waiting is returned by next and dropped here, so it cannot be followed
     * afterwards.
     */
    static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Snapp.next(100);
        }
    }

    /** What a grid shows under the key, cell by cell. */
    static String cells(GridView grid, String key) {
        List<Object> l = new ArrayList<>();
        // Each adapter item must be a Map, or the cast throws; a missing key adds null. For two
        // tiles whose "A" values are SCH01 and SCH02, the result is "[SCH01, SCH02]".
        for (int i = 0; i < grid.getAdapter().getCount(); i++) l.add(((Map<?, ?>) grid.getAdapter().getItem(i)).get(key));
        return l.toString();
    }

    /** Types the dealer on the tagging screen and presses Get Schemes; the scheme screen starts its download. */
    static void getSchemes(String dealer) {
        // A fresh SNAPP_E with no intent is built on every call, so nothing carries over from an
        // earlier tagging screen.
        SNAPP_E_Activity e = Robolectric.buildActivity(SNAPP_E_Activity.class).setup().get();
        ((EditText) e.findViewById(R.id.edt_e_dlrcd)).setText(dealer);
        e.findViewById(R.id.btn_bind_schemes).performClick();
        // The click starts the scheme screen at once, so a zero wait is enough. That screen's
        // download later starts either another scheme screen holding the results or SNAPP_E with
        // an error extra, which callers follow with a longer wait.
        Snapp.follow(SNAPP_sch_dwnld_Activity.class, 0);
    }

    /** Gets the dealer's schemes and taps the first; returns the way back to tagging. */
    static Intent firstSchemeOf(String dealer) {
        getSchemes(dealer);
        // This second scheme screen is the one that carries the downloaded list.
        SNAPP_sch_dwnld_Activity g = Snapp.follow(SNAPP_sch_dwnld_Activity.class, 15000);
        ((GridView) g.findViewById(R.id.gv_g_content)).performItemClick(null, 0, 0);
        // A zero wait gives one looper pass. The tap's intent is returned without being opened, so
        // tag can rebuild SNAPP_E from it as often as needed.
        return Snapp.next(0);
    }

    /**
     * Each call builds a new SNAPP_E from the same intent, so one scheme pick can drive several
     * button checks.
     */
    static SNAPP_E_Activity tag(Intent back) {
        return Robolectric.buildActivity(SNAPP_E_Activity.class, back).setup().get();
    }

    static void started(Class<?> screen) {
        assertEquals(screen.getName(), Snapp.next(0).getComponent().getClassName());
    }

    @Test
    public void tagMenuRefreshFillsTheSchemesFromTheServer() {
        SQLiteDatabase db = Snapp.signedIn("E1001");
        SNAPP_E_Activity e = Robolectric.buildActivity(SNAPP_E_Activity.class).setup().get();
        shadowOf(e).clickMenuItem(R.id.btn_e_refresh);
        // The reloaded server data holds four schemes, so a count of 4 marks the end of the
        // download.
        until(() -> "4".equals(Snapp.one(db, "SELECT count(*) FROM sch_dtl_all")));
        assertEquals("SCH02|GOLD|Shelf Display", Snapp.one(db, "SELECT sch_cd || '|' || reln || '|' || sch_desc FROM sch_dtl_all WHERE sch_cd = 'SCH02'"));

        Snapp.offline();
        shadowOf(e).clickMenuItem(R.id.btn_e_refresh);
        // The message is compared as well, because the latest dialog can be one left from earlier.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "An error occured during schemes download!!!"
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertEquals("4", Snapp.one(db, "SELECT count(*) FROM sch_dtl_all"));
    }

    /**
     * Passing an earlier dialog as other means that only a new dialog counts, so a second
     * identical error can be told apart from the first.
     */
    private static boolean errorShown(AlertDialog other) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d != other && "An error occured during schemes download!!!".equals(shadowOf(d).getMessage().toString());
    }

    /** An empty column is stored empty, a list without schemes is no error, and an answer without the marker ends in one. */
    @Test
    public void schemeListDownloadsEndOnEveryServerAnswer() throws Exception {
        SQLiteDatabase db = Snapp.signedIn("E1001");
        // Making SCH02's reln null on the server checks that the download stores it as an empty
        // string rather than failing.
        Snapp.server("ALTER TABLE schemes MODIFY reln VARCHAR(50) NULL", "UPDATE schemes SET reln = NULL WHERE sch_code = 'SCH02'");
        SNAPP_E_Activity e = Robolectric.buildActivity(SNAPP_E_Activity.class).setup().get();
        shadowOf(e).clickMenuItem(R.id.btn_e_refresh);
        until(() -> "4".equals(Snapp.one(db, "SELECT count(*) FROM sch_dtl_all")));
        assertEquals("", Snapp.one(db, "SELECT reln FROM sch_dtl_all WHERE sch_cd = 'SCH02'"));

        // The procedure now answers with a single GOT row and no schemes. N's refresh must end
        // with its progress bar hidden, no error dialog, and the four stored rows left alone.
        Snapp.server("DROP PROCEDURE SNAPP_NEW_SCHEMES_DWNLD_1",
                "CREATE PROCEDURE SNAPP_NEW_SCHEMES_DWNLD_1(IN p_usrcd VARCHAR(255)) SELECT 'GOT' AS A");
        SNAPP_N_Activity n = Robolectric.buildActivity(SNAPP_N_Activity.class).setup().get();
        shadowOf(n).clickMenuItem(R.id.btn_n_refresh);
        // The progress bar is watched here because this answer leaves the table unchanged, so a
        // row count would show no progress.
        until(() -> !n.progressBar.isShowing());
        assertFalse(errorShown(null));
        assertEquals("4", Snapp.one(db, "SELECT count(*) FROM sch_dtl_all"));

        // A procedure that returns no result set at all must end with the error dialog on both
        // screens.
        Snapp.server("DROP PROCEDURE SNAPP_NEW_SCHEMES_DWNLD_1",
                "CREATE PROCEDURE SNAPP_NEW_SCHEMES_DWNLD_1(IN p_usrcd VARCHAR(255)) DO 0");
        shadowOf(e).clickMenuItem(R.id.btn_e_refresh);
        until(() -> errorShown(null));
        // The first error is kept so that the next wait needs a fresh dialog from N, not the one E
        // left.
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(n).clickMenuItem(R.id.btn_n_refresh);
        until(() -> errorShown(first));
        assertEquals("4", Snapp.one(db, "SELECT count(*) FROM sch_dtl_all"));
    }

    /** A dealer row with an empty column still gives its schemes; an answer without the start marker goes back to tagging. */
    @Test
    public void dealerDownloadsKeepEmptyColumnsAndEndWithoutTheStartMarker() throws Exception {
        SQLiteDatabase db = Snapp.signedIn("E1001");
        // A null town on the server is stored as an empty twn_nm in dlr_searchlist, while the
        // dealer's schemes still arrive.
        Snapp.server("ALTER TABLE dealers MODIFY twn_name VARCHAR(100) NULL", "UPDATE dealers SET twn_name = NULL WHERE dlrcd = 'D000001'");
        getSchemes("D000001");
        assertEquals("[SCH01, SCH02]", cells(Snapp.follow(SNAPP_sch_dwnld_Activity.class, 15000).findViewById(R.id.gv_g_content), "A"));
        assertEquals("", Snapp.one(db, "SELECT twn_nm FROM dlr_searchlist WHERE dlrcd = 'D000001'"));

        // With a procedure answering only GO, the download ends by starting SNAPP_E with the extra
        // set to ERR instead of a scheme list.
        Snapp.server("DROP PROCEDURE SNAPP_DLR_ENRLD_SCHEMES_DWNLD", "CREATE PROCEDURE SNAPP_DLR_ENRLD_SCHEMES_DWNLD(IN p_usrcd VARCHAR(255), "
                + "IN p_dlrcd VARCHAR(255), IN p_mdocno VARCHAR(255), IN p_flag VARCHAR(255)) SELECT 'GO' AS A");
        getSchemes("D000002");
        SNAPP_E_Activity e = Snapp.follow(SNAPP_E_Activity.class, 15000);
        assertEquals("ERR", e.getIntent().getStringExtra(SNAPP_sch_dwnld_Activity.extra_message_SNAPP_sch_dwnld_01));
    }

    @Test
    public void pickASchemeTheDealerIsEnrolledIn() throws Exception {
        SQLiteDatabase db = Snapp.signedIn("E1001");
        getSchemes("D000001");
        SNAPP_sch_dwnld_Activity g = Snapp.follow(SNAPP_sch_dwnld_Activity.class, 15000);
        assertEquals("SHARMA HOME STORE", text(g, R.id.txt_g_dlrnm));
        GridView grid = g.findViewById(R.id.gv_g_content);
        assertEquals("[SCH01, SCH02]", cells(grid, "A"));
        // The dealer's document number from the download, 1001, is kept in dlr_maxdoc_no and
        // reused when a scheme is picked.
        assertEquals("1001", Snapp.one(db, "SELECT maxdocno FROM dlr_maxdoc_no WHERE dlrcd = 'D000001'"));

        // An enrolment added on the server appears only after the menu refresh. The refresh starts
        // a new scheme screen, so g and grid are taken again.
        Snapp.server("INSERT INTO enrolments VALUES ('D000001', 'SCH04', '1', '1', 'FESTIVAL VIEW')");
        shadowOf(g).clickMenuItem(R.id.btn_g_refresh);
        g = Snapp.follow(SNAPP_sch_dwnld_Activity.class, 15000);
        grid = g.findViewById(R.id.gv_g_content);
        assertEquals("[SCH01, SCH02, SCH04]", cells(grid, "A"));

        // Position 1 is SCH02. Picking it writes doc_sch_dtl (document 1001, lvl 2, stat N) and
        // sel_sch_dlr, then starts SNAPP_E showing the code with the dealer field disabled.
        grid.performItemClick(null, 1, 1);
        assertEquals("1001|SCH02|2|N", Snapp.one(db, "SELECT maxdocno || '|' || sch_code || '|' || lvl || '|' || stat FROM doc_sch_dtl"));
        assertEquals("D000001|SCH02", Snapp.one(db, "SELECT dlrcd || '|' || sch_cd FROM sel_sch_dlr"));
        SNAPP_E_Activity e = Snapp.follow(SNAPP_E_Activity.class, 0);
        assertEquals("SCH02", text(e, R.id.txt_e_schcd));
        assertFalse(e.findViewById(R.id.edt_e_dlrcd).isEnabled());
    }

    @Test
    public void dealerWithoutSchemesGetsTheSecondPanelAndAnUnknownOneGoesBack() {
        Snapp.signedIn("E1001");
        getSchemes("D000002");
        SNAPP_sch_dwnld_Activity g = Snapp.follow(SNAPP_sch_dwnld_Activity.class, 15000);
        // D000002 has no enrolled schemes, so the second error panel replaces the grid while the
        // dealer name is still shown.
        assertEquals(View.VISIBLE, g.findViewById(R.id.ll_g_dlr_err2).getVisibility());
        assertEquals(View.GONE, g.findViewById(R.id.gv_g_content).getVisibility());
        assertEquals("CITY KITCHEN MART", text(g, R.id.txt_g_dlrnm));

        // An unknown dealer ends back on SNAPP_E with ERR and no scheme code.
        getSchemes("D999999");
        SNAPP_E_Activity e = Snapp.follow(SNAPP_E_Activity.class, 15000);
        assertEquals("ERR", e.getIntent().getStringExtra(SNAPP_sch_dwnld_Activity.extra_message_SNAPP_sch_dwnld_01));
        assertEquals("", text(e, R.id.txt_e_schcd));
    }

    @Test
    public void aDealerCodeTypedInLowerCaseGetsItsSchemes() {
        Snapp.signedIn("E1001");
        // A lower-case code finds the same two schemes as D000001.
        getSchemes("d000001");
        assertEquals("[SCH01, SCH02]", cells(Snapp.follow(SNAPP_sch_dwnld_Activity.class, 15000).findViewById(R.id.gv_g_content), "A"));
    }

    @Test
    public void chooseDisplayProductsByGroupAndSearch() {
        SQLiteDatabase db = Snapp.signedIn("E1001");
        // Opening SNAPP_P with no intent starts the product download, and a second SNAPP_P follows
        // when it ends. After that, org_prdnames holds 11 names.
        Robolectric.buildActivity(SNAPP_P_Activity.class).setup();
        Snapp.follow(SNAPP_P_Activity.class, 20000);
        assertEquals("11", Snapp.one(db, "SELECT count(*) FROM org_prdnames"));
        tag(firstSchemeOf("D000001")).btn_proceed_upld(null);

        SNAPP_E1_Activity e1 = Snapp.follow(SNAPP_E1_Activity.class, 0);
        GridView subgroups = e1.findViewById(R.id.gv_i_sub_grp);
        GridView products = e1.findViewById(R.id.lv_li_content);
        // The first group shown, Cookers Small, lists K301 and K501.
        assertEquals("Cookers Small selected.", text(e1, R.id.txt_li_message));
        assertEquals("[CK-S, CK-L]", cells(subgroups, "B"));
        assertEquals("[K301, K501]", cells(products, "A"));
        // Tapping K501 inserts one row with today's date and qty 1, and a second tap deletes it,
        // so each tap toggles.
        products.performItemClick(null, 1, 1);
        // Locale.ENGLISH fixes the digits to match the dd/MM/yyyy text the app stores.
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date());
        assertEquals("D000001|SCH01|" + today + "|K501|1",
                Snapp.one(db, "SELECT dlrcd || '|' || sch_code || '|' || timestamp || '|' || prdcd || '|' || qty FROM display_prd_dtl"));
        products.performItemClick(null, 1, 1);
        assertEquals("0", Snapp.one(db, "SELECT count(*) FROM display_prd_dtl"));

        e1.go_CWR(null);
        assertEquals("Frying Pans selected.", text(e1, R.id.txt_li_message));
        assertEquals("[W241, W281]", cells(products, "A"));
        // Submitting a product code switches to that product's group, Accessories, and lists only
        // that product.
        e1.searchView.setQuery("O101", true);
        assertEquals("Accessories selected.", text(e1, R.id.txt_li_message));
        assertEquals("[O101]", cells(products, "A"));
        e1.next_step(null);
        started(SNAPP_O_Activity.class);
    }

    @Test
    public void eachTaggingButtonSavesAndOpensItsScreen() throws Exception {
        SQLiteDatabase db = Snapp.signedIn("E1001");
        SNAPP_D_Activity d = camera(photo());
        // The size is read after the resolution tap and before Proceed. It must later equal both
        // pic_size and the length of the Upload file.
        d.findViewById(R.id.ll_d_swiperesolutiondecr).performClick();
        long size = temp();
        d.Proceed(null);
        Snapp.follow(SNAPP_E_Activity.class, 0);
        Intent back = firstSchemeOf("D000001");
        SNAPP_E_Activity e = tag(back);
        ((EditText) e.findViewById(R.id.edt_e_comment)).setText("Front shelf");
        e.btn_proceed(null);
        // The comment is stored upper-cased, with the dealer and first scheme from the intent
        // passed back.
        assertEquals("D000001|FRONT SHELF|SCH01|" + size, Snapp.one(db, "SELECT dlrcd || '|' || comment || '|' || sch_cd || '|' || pic_size FROM pic_dtl WHERE pic_id = '1'"));
        String name = Snapp.one(db, "SELECT new_picname FROM pic_dtl WHERE pic_id = '1'");
        assertTrue(name, name.matches("SNAPP_1_E1001_SCH01_\\d{4}(_\\d\\d){5}_001\\.JPG"));
        assertEquals(size, Snapp.storage("HawkSNAPP/Upload/" + name.replace(".JPG", ".jpg")).length());
        Snapp.follow(SNAPP_E1_Activity.class, 0).next_step(null);
        started(SNAPP_N_Activity.class);
        // After the plain proceed path reaches SNAPP_N, sel_option is still empty.
        assertEquals("0", Snapp.one(db, "SELECT count(*) FROM sel_option"));

        // Proceed-and-upload records option UN before SNAPP_E1 starts.
        tag(back).btn_proceed_upld(null);
        started(SNAPP_E1_Activity.class);
        assertEquals("UN", Snapp.one(db, "SELECT opcd FROM sel_option"));
        // The camera feature and automatic time are both set before btn_more_pics, which then
        // starts SNAPP_D.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 1);
        tag(back).btn_more_pics(null);
        started(SNAPP_D_Activity.class);
        // A long click on the proceed button starts SNAPP_F instead of the short-click path.
        tag(back).findViewById(R.id.btn_e_proceed).performLongClick();
        started(SNAPP_F_Activity.class);
        tag(back).btn_proceed_df(null);
        started(SNAPP_H_Activity.class);
        // After Don't Save, the first sel_option row reads DS and SNAPP_C starts.
        tag(back).btn_dontsave(null);
        started(SNAPP_C_Activity.class);
        assertEquals("DS", Snapp.one(db, "SELECT opcd FROM sel_option"));
    }
}
