/*
 * Robolectric tests that drive one dealer's display form through screens H to M. They check the
 * local SQLite tables, picture files in app storage, and rows on the server read back through
 * BasicFunction.Conn(). form() gives each test the same start: staff E1001 signed in, optionally
 * the product master, D000001 marked active, and the first scheme picked so that E opens.
 * picture() seeds a picture as the capture screens would leave it. text(), rows() and server()
 * flatten views and query results into one string, so each assertion compares a single value.
 * Tests rely on the server being reloaded before each one, so document number 1001 is always the
 * first one handed out.
 */
package webapp.hawkinscookers.snapp_v1;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The display form of dealer D000001, scheme SCH01 (level 1), document 1001, from H to M. */
@RunWith(RobolectricTestRunner.class)
public class DisplayFormTest {
    /**
     * Collects the distinct stat values across the four form and picture tables into one
     * comma-joined string. "U" means every non-null stat is U, "N" means every one is N, and a mix
     * shows up as "N,U" or "U,N".
     */
    private static final String STATS = "SELECT group_concat(DISTINCT stat) FROM (SELECT stat FROM doc_sch_dtl UNION ALL SELECT stat FROM doc_prd_dtl"
            + " UNION ALL SELECT stat FROM doc_pic_dtl UNION ALL SELECT stat FROM pic_dtl)";

    /**
     * Runs before each test so that document numbers and server tables start the same in every
     * test.
     */
    @Before
    public void loadServer() throws Exception {
        Snapp.reloadServer();
    }

    /** Staff E1001 downloads the product master if asked, then picks D000001's first scheme on the scheme screen. */
    private static SQLiteDatabase form(boolean master) {
        SQLiteDatabase db = Snapp.signedIn("E1001");
        if (master) {
            Robolectric.buildActivity(SNAPP_P_Activity.class).setup();
            Snapp.follow(SNAPP_P_Activity.class, 15000);
        }
        // D000001 is marked active before the scheme screen is built, because that screen is
        // opened in the next step.
        db.execSQL("INSERT INTO dlr_active VALUES ('D000001')");
        Robolectric.buildActivity(SNAPP_sch_dwnld_Activity.class).setup();
        // Tapping position 0 picks the first scheme listed, and the next line checks that this
        // started E.
        click(Snapp.follow(SNAPP_sch_dwnld_Activity.class, 15000), R.id.gv_g_content, 0);
        assertEquals(SNAPP_E_Activity.class.getName(), Snapp.next(0).getComponent().getClassName());
        return db;
    }

    /** A picture as SNAPP_D and SNAPP_E leave it: its thumbnail, its Upload file and its pic_dtl row. */
    private static byte[] picture(SQLiteDatabase db, int id, String sch) throws Exception {
        // An 8x8 bitmap whose colour is offset by the id, so that each picture's JPEG bytes differ
        // and a server blob can be matched to its source.
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF00AA00 + id);
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, jpg);
        // The id is added as the last digit of the day, so it must be 1 to 9 for the time to be
        // well formed. In the name, every '-', ':' and space of the time becomes '_', which gives
        // for id 1 SNAPP_1_E1001_SCH01_ followed by the time digits and _001.jpg.
        String time = "2024-05-0" + id + " 10:00:00";
        String name = "SNAPP_" + id + "_E1001_" + sch + "_" + time.replaceAll("[-: ]", "_") + "_001.jpg";
        // The same JPEG bytes are written as the thumbnail and as the Upload file, with parent
        // folders created first.
        for (String f : new String[]{"HawkSNAPP/Thumbnails/SNAPP_" + id + ".jpg", "HawkSNAPP/Upload/" + name}) {
            Snapp.storage(f).getParentFile().mkdirs();
            Files.write(Snapp.storage(f).toPath(), jpg.toByteArray());
        }
        // The row holds, in order: the id, SNAPP_<id>, the time with .001, the dealer, the comment
        // SHOP FRONT <id>, the upper-cased file name, the time with .000, the JPEG size as text,
        // stat N and the scheme.
        db.execSQL("INSERT INTO pic_dtl VALUES (?,?,?,'D000001',?,?,?,?,'N',?)", new Object[]{"" + id, "SNAPP_" + id,
                time + ".001", "SHOP FRONT " + id, name.toUpperCase(), time + ".000", "" + jpg.size(), sch});
        // Returned so a test can compare it byte for byte with the blob stored on the server.
        return jpg.toByteArray();
    }

    /**
     * Simulates a tap with a null view, using the position as the row id as well.
     */
    private static void click(Activity a, int grid, int pos) {
        ((AdapterView<?>) a.findViewById(grid)).performItemClick(null, pos, pos);
    }

    /** The texts of the views, joined by spaces. */
    private static String text(Activity a, int... ids) {
        StringBuilder s = new StringBuilder();
        // A space is added only before the second and later texts.
        for (int id : ids) s.append(s.length() > 0 ? " " : "").append(((TextView) a.findViewById(id)).getText());
        return s.toString();
    }

    /** The adapter's rows, each as its values joined by spaces in key order. */
    private static List<String> rows(Activity a, int id, String... keys) {
        // Unchecked cast. A screen with no adapter yet gives an empty list because of the ad !=
        // null test.
        ListAdapter ad = ((AdapterView<ListAdapter>) a.findViewById(id)).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; ad != null && i < ad.getCount(); i++) {
            StringBuilder s = new StringBuilder();
            // Each adapter item must be a Map; a missing key appends the text "null".
            for (String k : keys) s.append(s.length() > 0 ? " " : "").append(((Map<?, ?>) ad.getItem(i)).get(k));
            out.add(s.toString());
        }
        return out;
    }

    /** The stand-in's rows for the query: columns joined by ",", rows by ";". */
    private static String server(String sql) throws Exception {
        // Try-with-resources closes the connection and the result set even when an assertion or a
        // query fails.
        try (Connection c = BasicFunction.Conn(); ResultSet rs = c.createStatement().executeQuery(sql)) {
            StringBuilder s = new StringBuilder();
            while (rs.next()) {
                // Columns are joined by "," and each row after the first starts with ";". Two rows
                // of two columns therefore give "a,b;c,d".
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) s.append(i > 1 ? "," : s.length() > 0 ? ";" : "").append(rs.getString(i));
            }
            return s.toString();
        }
    }

    /** The picture and worksheet screens leave once and cleanly without a sign-in or an active dealer. */
    @Test
    public void formScreensLeaveOnceWithoutASignInOrADealer() {
        // These fields are static and outlive earlier tests in the same JVM, so they are cleared
        // first to test the no-dealer case.
        SNAPP_K_Activity.dlrcd = null;
        SNAPP_K_Activity.mdocno = null;
        // With no sign-in, K sends the user to A and starts nothing after it.
        Snapp.freshApp();
        Robolectric.buildActivity(SNAPP_K_Activity.class).setup();
        Snapp.follow(SNAPP_A_Activity.class, 0);
        assertNull(Snapp.next(0));

        Snapp.signedIn("E1001");
        SNAPP_K_Activity k = Robolectric.buildActivity(SNAPP_K_Activity.class).setup().get();
        assertEquals(0, ((android.widget.GridView) k.findViewById(R.id.PhoneImageGrid)).getAdapter().getCount());
        Robolectric.buildActivity(SNAPP_I_Activity.class).setup();
        Snapp.follow(SNAPP_H_Activity.class, 0);
        assertNull(Snapp.next(0));
    }

    @Test
    public void levelScreenRefusesBlankOrZeroSavesALevelAndStartsThePictureFlows() {
        SQLiteDatabase db = form(false);
        SNAPP_H_Activity h = Robolectric.buildActivity(SNAPP_H_Activity.class).setup().get();
        assertEquals("D000001 SHARMA HOME STORE PUNE SCH01 Window Display 1", text(h, R.id.txt_h_dlrcd,
                R.id.txt_h_dlrnm, R.id.txt_h_twn, R.id.txt_h_sch, R.id.txt_h_schname, R.id.txt_h_level));
        // A blank level and a level of 0 both show the wrong-level layout and start no activity.
        for (String lvl : new String[]{"", "0"}) {
            ((EditText) h.findViewById(R.id.txt_h_level)).setText(lvl);
            h.OnProceed(null);
            assertEquals(View.VISIBLE, h.findViewById(R.id.ll_h_wrong_lvl).getVisibility());
            assertNull(Snapp.next(0));
        }
        ((EditText) h.findViewById(R.id.txt_h_level)).setText("3");
        h.OnProceed(null);
        Snapp.follow(SNAPP_I_Activity.class, 0);
        assertEquals("SCH01 3", Snapp.one(db, "SELECT sch_code || ' ' || lvl FROM doc_sch_dtl WHERE maxdocno = '1001'"));

        // Each handler is called on a new H screen. TAS opens D and CFG opens F. The
        // form_fill_mtpic row records document, dealer, scheme and H as the current screen.
        Robolectric.buildActivity(SNAPP_H_Activity.class).setup().get().OnTAS(null);
        assertEquals(SNAPP_D_Activity.class.getName(), Snapp.next(0).getComponent().getClassName());
        Robolectric.buildActivity(SNAPP_H_Activity.class).setup().get().OnCFG(null);
        assertEquals(SNAPP_F_Activity.class.getName(), Snapp.next(0).getComponent().getClassName());
        assertEquals("1001 D000001 SCH01 H", Snapp.one(db, "SELECT maxdocno || ' ' || dlrcd || ' ' || sch_code || ' ' || actv FROM form_fill_mtpic"));
    }

    @Test
    public void worksheetShowsEachGroupTogglesProductsSearchesAndResets() {
        // The product master is needed here because the worksheet lists products from the
        // downloaded names.
        SQLiteDatabase db = form(true);
        SNAPP_I_Activity i = Robolectric.buildActivity(SNAPP_I_Activity.class).setup().get();
        // The cooker group is shown first. Each go_ handler swaps both the sub-group grid and the
        // product list.
        assertEquals("[CK-S, CK-L]", rows(i, R.id.gv_i_sub_grp, "B").toString());
        assertEquals("[K301 Cooker 3 L, K501 Cooker 5 L]", rows(i, R.id.lv_li_content, "A", "B").toString());
        i.go_CWR(null);
        assertEquals("[FRY, WOK] [W241, W281]", rows(i, R.id.gv_i_sub_grp, "B") + " " + rows(i, R.id.lv_li_content, "A"));
        i.go_PAR(null);
        assertEquals("[GSK, HDL] [P101]", rows(i, R.id.gv_i_sub_grp, "B") + " " + rows(i, R.id.lv_li_content, "A"));
        i.go_OTH(null);
        assertEquals("[ACC] [O101, O102]", rows(i, R.id.gv_i_sub_grp, "B") + " " + rows(i, R.id.lv_li_content, "A"));
        i.go_CKR(null);
        // Tapping sub-group 1 narrows the list to that sub-group's products.
        click(i, R.id.gv_i_sub_grp, 1);
        assertEquals("[K801, K121]", rows(i, R.id.lv_li_content, "A").toString());

        // A tap toggles a product. The first tap stores quantity 1 with stat N for document 1001,
        // and a second tap deletes the row.
        click(i, R.id.lv_li_content, 0);
        assertEquals("K801 1 N", Snapp.one(db, "SELECT group_concat(prdcd || ' ' || qty || ' ' || stat) FROM doc_prd_dtl WHERE maxdocno = '1001'"));
        click(i, R.id.lv_li_content, 0);
        assertEquals("0", Snapp.one(db, "SELECT count(*) FROM doc_prd_dtl"));

        // The search matches "w28" to W281 across groups and updates the message to that product's
        // group. A tap in the filtered list links the product found.
        i.searchView.setQuery("w28", false);
        assertEquals("[W281]", rows(i, R.id.lv_li_content, "A").toString());
        assertEquals("Frying Pans under SCH01 selected.", text(i, R.id.txt_li_message));
        click(i, R.id.lv_li_content, 0);
        assertEquals("W281", Snapp.one(db, "SELECT group_concat(prdcd) FROM doc_prd_dtl WHERE maxdocno = '1001'"));

        // reset_back deletes all picked products and restarts I.
        i.reset_back(null);
        Snapp.follow(SNAPP_I_Activity.class, 0);
        assertEquals("0", Snapp.one(db, "SELECT count(*) FROM doc_prd_dtl"));
    }

    @Test
    public void summaryTotalsTheLinesBySubGroupAndGroupAndLeadsToPictures() {
        SQLiteDatabase db = form(true);
        // Lines span four groups, so the summary must show a sub-group total after each sub-group
        // and a group total after each group. For example, CKR is 2 + 3 = 5, and P101 and O101
        // both roll into the Others total, 5 + 1 = 6.
        for (String[] l : new String[][]{{"K301", "2"}, {"K801", "3"}, {"W241", "4"}, {"P101", "5"}, {"O101", "1"}}) {
            db.execSQL("INSERT INTO doc_prd_dtl VALUES ('1001', ?, ?, 'N')", l);
        }
        // A linked picture row is seeded so that the test can check that moving on to K clears it.
        db.execSQL("INSERT INTO doc_pic_dtl VALUES ('1001', '9', '', '', 'N')");
        SNAPP_J_Activity j = Robolectric.buildActivity(SNAPP_J_Activity.class).setup().get();
        assertEquals("[K301 Cookers Small Cooker 3 L 2, TOTAL Cookers Small  2, K801 Cookers Large Cooker 8 L 3, TOTAL Cookers Large  3, "
                + "TOTAL CKR  5, W241 Frying Pans Frying Pan 24 cm 4, TOTAL Frying Pans  4, TOTAL CWR  4, P101 Gaskets Gasket Small 5, "
                + "TOTAL Gaskets  5, O101 Accessories Spoon Set 1, TOTAL Accessories  1, TOTAL Others  6]",
                rows(j, R.id.lv_j_prd, "A1", "A2", "C").toString());
        j.next_step(null);
        Snapp.follow(SNAPP_K_Activity.class, 0);
        assertEquals("0", Snapp.one(db, "SELECT count(*) FROM doc_pic_dtl"));
    }

    @Test
    public void picturesOfTheSchemeAreLinkedByTapAndNextNeedsOne() throws Exception {
        SQLiteDatabase db = form(false);
        // Picture 2 belongs to SCH02, so K lists only pictures 1 and 3, shown by comment and by
        // the time formatted as day-month-year.
        picture(db, 1, "SCH01");
        picture(db, 2, "SCH02");
        picture(db, 3, "SCH01");
        SNAPP_K_Activity k = Robolectric.buildActivity(SNAPP_K_Activity.class).setup().get();
        assertEquals("[SHOP FRONT 1 01-May-24 10:00, SHOP FRONT 3 03-May-24 10:00]", rows(k, R.id.PhoneImageGrid, "B", "C").toString());
        // A tap toggles a link. Position 1 is picture 3, so the first tap links it with stat N and
        // the second removes it.
        click(k, R.id.PhoneImageGrid, 1);
        assertEquals("1001 3 N", Snapp.one(db, "SELECT group_concat(maxdocno || ' ' || pic_id || ' ' || stat) FROM doc_pic_dtl"));
        click(k, R.id.PhoneImageGrid, 1);
        assertEquals("0", Snapp.one(db, "SELECT count(*) FROM doc_pic_dtl"));

        // With no picture linked, go_next shows a dialog and starts nothing.
        k.go_next(null);
        assertEquals("Image is not selected!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(Snapp.next(0));
        click(k, R.id.PhoneImageGrid, 0);
        k.go_next(null);
        SNAPP_L_Activity l = Snapp.follow(SNAPP_L_Activity.class, 0);
        // Moving on to L stores the chosen dealer and scheme in sel_sch_dlr, and back from L
        // returns to K.
        assertEquals("D000001 SCH01", Snapp.one(db, "SELECT dlrcd || ' ' || sch_cd FROM sel_sch_dlr"));
        l.onBackPressed();
        Snapp.follow(SNAPP_K_Activity.class, 0);
    }

    @Test
    public void sendingTheFormStoresItOnTheServerMarksItUploadedAndListsItOnM() throws Exception {
        SQLiteDatabase db = form(true);
        byte[] one = picture(db, 1, "SCH01");
        picture(db, 2, "SCH01");
        // A form_fill_mtpic row for K is seeded, and the upload is later checked to remove it.
        db.execSQL("INSERT INTO form_fill_mtpic VALUES ('1001', 'D000001', 'SCH01', 'K')");
        SNAPP_I_Activity i = Robolectric.buildActivity(SNAPP_I_Activity.class).setup().get();
        // The first two products listed are K301 and K501, which the server lines below confirm.
        click(i, R.id.lv_li_content, 0);
        click(i, R.id.lv_li_content, 1);
        i.next_step(null);
        Snapp.follow(SNAPP_J_Activity.class, 0).next_step(null);
        SNAPP_K_Activity k = Snapp.follow(SNAPP_K_Activity.class, 0);
        click(k, R.id.PhoneImageGrid, 0);
        click(k, R.id.PhoneImageGrid, 1);
        k.go_next(null);
        SNAPP_L_Activity l = Snapp.follow(SNAPP_L_Activity.class, 0);
        // L sums up the form before it is sent: the dealer, the scheme, the level, 2 products and
        // 2 pictures.
        assertEquals("D000001 - SHARMA HOME STORE, PUNE SCH01 Level 1 2 products 2 pictures", text(l, R.id.txt_l_dlr,
                R.id.txt_l_sch, R.id.txt_l_lvl, R.id.txt_l_prdcnt, R.id.txt_l_piccnt));
        l.go_upload(null);
        SNAPP_M_Activity m = Snapp.follow(SNAPP_M_Activity.class, 15000);

        // The server gets one header at level 1, and D000001's next document number there moves on
        // to 1004.
        assertEquals("1001,E1001,D000001,SCH01,1 1004", server("SELECT maxdocno, usrcd, dlrcd, sch_cd, lvl FROM form_headers")
                + " " + server("SELECT maxdocno FROM dealer_docno WHERE dlrcd = 'D000001'"));
        assertEquals("1001,K301,1;1001,K501,1", server("SELECT * FROM form_lines ORDER BY prdcd"));
        // Both pictures reach the server. Picture 1 keeps its comment, file name, time, user,
        // dealer, scheme and document, and its blob equals the JPEG written by picture().
        assertEquals("2 SHOP FRONT 1,SNAPP_1_E1001_SCH01_2024_05_01_10_00_00_001.jpg,2024-05-01 10:00:00.001,E1001,D000001,SCH01,1001",
                server("SELECT count(*) FROM pictures") + " " + server("SELECT comment, pic_name, pic_time, usrcd, dlrcd, sch_cd, maxdocno FROM pictures WHERE id = 1"));
        try (Connection c = BasicFunction.Conn(); ResultSet rs = c.createStatement().executeQuery("SELECT pic FROM pictures WHERE id = 1")) {
            assertTrue(rs.next());
            assertArrayEquals(one, rs.getBytes(1));
        }

        // After the send, every stat is U, updt is filled (checked by length only), each picture
        // gets its upload name and SNAPP id, the uploaded list is filled in, and the
        // form-in-progress row is removed.
        assertEquals("U", Snapp.one(db, STATS));
        assertEquals(23, Snapp.one(db, "SELECT updt FROM doc_sch_dtl").length());
        assertEquals("SNAPP_2_E1001_SCH01_2024_05_02_10_00_00_001.JPG SNAPP_2", Snapp.one(db, "SELECT snapp_upname || ' ' || snapp_id FROM doc_pic_dtl WHERE pic_id = '2'"));
        assertEquals("1 1001 SNAPP_1 SHARMA HOME STORE PUNE,2 1001 SNAPP_2 SHARMA HOME STORE PUNE", Snapp.one(db,
                "SELECT group_concat(pic_id || ' ' || mdocno || ' ' || snapp_id || ' ' || dlr_nm || ' ' || dlr_twn) FROM snapp_list_upld"));
        assertEquals("0", Snapp.one(db, "SELECT count(*) FROM form_fill_mtpic"));

        // The scheme list in M stays hidden until a dealer is searched. After the search it shows
        // the one scheme sent for that dealer.
        assertEquals(View.GONE, m.findViewById(R.id.ll_n_sch).getVisibility());
        ((EditText) m.findViewById(R.id.edt_n_dlrcd)).setText("D000001");
        m.btn_search_dlr(null);
        assertEquals(View.VISIBLE, m.findViewById(R.id.ll_n_sch).getVisibility());
        assertEquals("[SCH01]", rows(m, R.id.ll_n_sch, "A").toString());

        // Picking the scheme again downloads the new document number and shows the schemes once
        // more, where the pick is stored; the sent form stays as it is.
        click(Robolectric.buildActivity(SNAPP_sch_dwnld_Activity.class).setup().get(), R.id.gv_g_content, 0);
        click(Snapp.follow(SNAPP_sch_dwnld_Activity.class, 15000), R.id.gv_g_content, 0);
        // The sent document 1001 stays U, and the newly downloaded 1004 is added with stat N.
        assertEquals("1001 U,1004 N", Snapp.one(db, "SELECT group_concat(maxdocno || ' ' || stat) FROM doc_sch_dtl"));
    }

    /** A form as K leaves it, two pictures linked; the second one's Upload file is missing and the send fails. */
    private static SNAPP_L_Activity sentWithoutSecondPicture(SQLiteDatabase db) throws Exception {
        picture(db, 1, "SCH01");
        picture(db, 2, "SCH01");
        db.execSQL("INSERT INTO doc_prd_dtl VALUES ('1001', 'K301', '1', 'N')");
        db.execSQL("INSERT INTO doc_pic_dtl VALUES ('1001', '1', '', '', 'N'), ('1001', '2', '', '', 'N')");
        db.execSQL("INSERT INTO sel_sch_dlr VALUES ('D000001', 'SCH01')");
        db.execSQL("INSERT INTO form_fill_mtpic VALUES ('1001', 'D000001', 'SCH01', 'K')");

        // Deleting only picture 2's Upload file makes the send fail partway, after picture 1 has
        // been handled.
        Snapp.storage("HawkSNAPP/Upload/SNAPP_2_E1001_SCH01_2024_05_02_10_00_00_001.jpg").delete();
        SNAPP_L_Activity l = Robolectric.buildActivity(SNAPP_L_Activity.class).setup().get();
        l.go_upload(null);
        return Snapp.follow(SNAPP_L_Activity.class, 15000);
    }

    @Test
    public void offlineOrAMissingPictureFileLeavesTheFormUnsent() throws Exception {
        SQLiteDatabase db = form(false);
        SNAPP_L_Activity l = sentWithoutSecondPicture(db);
        // The failure is logged against document 1001 and picture 2. The server holds no header,
        // and its document number for the dealer is still 1001.
        assertEquals(View.VISIBLE, l.findViewById(R.id.ll_l_register_failed).getVisibility());
        assertEquals("1001 2", Snapp.one(db, "SELECT maxdocno || ' ' || pic_id FROM upmaxdocno_errlist"));
        assertEquals("0 1001", server("SELECT count(*) FROM form_headers") + " " + server("SELECT maxdocno FROM dealer_docno WHERE dlrcd = 'D000001'"));

        // A retry while offline also fails. All stats stay N, nothing is listed as uploaded, the
        // form-in-progress row stays, and the local next document number is unchanged.
        Snapp.offline();
        l.go_upload(null);
        l = Snapp.follow(SNAPP_L_Activity.class, 0);
        assertEquals(View.VISIBLE, l.findViewById(R.id.ll_l_register_failed).getVisibility());
        assertEquals("N", Snapp.one(db, STATS));
        assertEquals("0 1", Snapp.one(db, "SELECT (SELECT count(*) FROM snapp_list_upld) || ' ' || (SELECT count(*) FROM form_fill_mtpic)"));
        assertEquals("1001", Snapp.one(db, "SELECT maxdocno FROM dlr_maxdoc_no"));

        // M finds nothing sent for D000001, so its scheme list stays hidden.
        SNAPP_M_Activity m = Robolectric.buildActivity(SNAPP_M_Activity.class).setup().get();
        ((EditText) m.findViewById(R.id.edt_n_dlrcd)).setText("D000001");
        m.btn_search_dlr(null);
        assertEquals(View.GONE, m.findViewById(R.id.ll_n_sch).getVisibility());
    }

    @Test
    public void aRetriedSendDoesNotSendAgainThePicturesTheServerTook() throws Exception {
        SQLiteDatabase db = form(false);
        SNAPP_L_Activity l = sentWithoutSecondPicture(db);
        // After the failed send, picture 1 already has its SNAPP id but is still N, and picture 2
        // has none.
        assertEquals("1 SNAPP_1 N,2  N", Snapp.one(db, "SELECT group_concat(pic_id || ' ' || snapp_id || ' ' || stat) FROM doc_pic_dtl"));
        // Recreating picture 2 restores its Upload file and gives it a fresh pic_dtl row in place
        // of the old one.
        db.execSQL("DELETE FROM pic_dtl WHERE pic_id = '2'");
        picture(db, 2, "SCH01");
        l.go_upload(null);
        Snapp.follow(SNAPP_M_Activity.class, 15000);
        // The server holds exactly two pictures, so the retry sent picture 1 once and not again.
        assertEquals("1,SHOP FRONT 1;2,SHOP FRONT 2", server("SELECT id, comment FROM pictures ORDER BY id"));
        assertEquals("1 SNAPP_1 U,2 SNAPP_2 U", Snapp.one(db, "SELECT group_concat(pic_id || ' ' || snapp_id || ' ' || stat) FROM doc_pic_dtl"));
        assertEquals("1 SNAPP_1 SHARMA HOME STORE,2 SNAPP_2 SHARMA HOME STORE", Snapp.one(db, "SELECT group_concat(pic_id || ' ' || snapp_id || ' ' || dlr_nm) FROM snapp_list_upld"));
    }

    @Test
    public void sentFormsSearchListsOnlyTheTypedDealersAndSaysWhenThereAreNone() {
        SQLiteDatabase db = Snapp.signedIn("E1001");
        // Two sent documents for different dealers are seeded directly, without going through the
        // form screens.
        db.execSQL("INSERT INTO doc_sch_dtl VALUES ('1001', 'SCH01', '1', '', 'U', ''), ('1003', 'SCH03', '1', '', 'U', '')");
        db.execSQL("INSERT INTO doc_pic_dtl VALUES ('1001', '1', '', 'SNAPP_1', 'U'), ('1003', '2', '', 'SNAPP_2', 'U')");
        db.execSQL("INSERT INTO pic_dtl (pic_id, dlrcd, stat) VALUES ('1', 'D000001', 'U'), ('2', 'D000003', 'U')");
        SNAPP_M_Activity m = Robolectric.buildActivity(SNAPP_M_Activity.class).setup().get();
        EditText code = m.findViewById(R.id.edt_n_dlrcd);
        // The lower-case code still finds D000001's scheme, and D000003's scheme is left out.
        code.setText("d000001");
        m.btn_search_dlr(null);
        assertEquals("[SCH01]", rows(m, R.id.ll_n_sch, "A").toString());
        // A code with no sent forms hides the scheme list and shows the dealer error layout.
        code.setText("Z999999");
        m.btn_search_dlr(null);
        assertEquals(View.GONE, m.findViewById(R.id.ll_n_sch).getVisibility());
        assertEquals(View.VISIBLE, m.findViewById(R.id.ll_n_dlr_err).getVisibility());
    }
}
