/*
 * Robolectric tests of the SNAPP_N picture list and of uploads to the server, run against a server
 * database reloaded before each test. The tagged helper builds what tagging leaves behind: a
 * pic_dtl row plus a thumbnail and an Upload JPEG whose size differs with the picture id.
 * uploadFromList selects tiles on a fresh SNAPP_N, presses Upload, and follows SNAPP_O and then
 * the SNAPP_N that the upload starts. The server helper reads rows over JDBC so that the stored
 * pictures and display products can be compared with the local tables and files.
 */
package webapp.hawkinscookers.snapp_v1;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SnappListUploadTest {

    /**
     * The day is fixed once when the class loads, in the default time zone. Rows stamped with it
     * count as today only while the test runs on that same day.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Before
    public void server() throws Exception {
        Snapp.reloadServer();
    }

    /**
     * The side length also sets the red channel, so files of different sides differ in bytes as
     * well as in size, which is what the assertArrayEquals checks rely on. The sides used stay
     * below 256.
     */
    private static File jpeg(String path, int side) throws Exception {
        File f = Snapp.storage(path);
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(side, 90, 160));
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** A picture as SNAPP_E leaves it after tagging: pic_dtl row, thumbnail, and its Upload file named in .jpg. */
    private static File tagged(SQLiteDatabase db, int id, String day, String dlrcd, String comment) throws Exception {
        // The id becomes the minute digit, for example id 7 gives 10:07:00, so ids above 9 would
        // not give a valid time.
        String time = day + " 10:0" + id + ":00";
        // Every dash, colon, space and dot becomes an underscore, so a time ending 10:02:00.001
        // gives a name ending _10_02_00_001.jpg. pic_dtl keeps the upper-cased name.
        String name = "SNAPP_" + id + "_E1001_NONE_" + (time + ".001").replaceAll("[-: .]", "_") + ".jpg";
        jpeg("HawkSNAPP/Thumbnails/SNAPP_" + id + ".jpg", 16);
        // 40 + 20 × id makes each picture a different size: id 1 gives 60 px and id 8 gives 200
        // px.
        File up = jpeg("HawkSNAPP/Upload/" + name, 40 + 20 * id);
        // The file length is stored as text, so the size shown in the history can be checked
        // against File.length; every row starts with stat N and scheme NONE.
        db.execSQL("INSERT INTO pic_dtl VALUES (?, ?, ?, ?, ?, ?, ?, ?, 'N', 'NONE')", new Object[]{"" + id, "SNAPP_" + id,
                time + ".001", dlrcd, comment, name.toUpperCase(), time + ".000", "" + up.length()});
        return up;
    }

    private static List<Map<String, String>> rows(AdapterView<?> grid) {
        List<Map<String, String>> l = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) l.add((Map<String, String>) grid.getAdapter().getItem(i));
        return l;
    }

    private static GridView toUpload(SNAPP_N_Activity n) {
        return n.findViewById(R.id.gv_n_img2);
    }

    private static List<Object[]> server(String sql) throws Exception {
        // A new connection is opened for each query and closed with its result set. Each row's
        // columns are copied with JDBC's 1-based index into a 0-based array.
        try (Connection c = BasicFunction.Conn(); ResultSet rs = c.createStatement().executeQuery(sql)) {
            List<Object[]> l = new ArrayList<>();
            while (rs.next()) {
                Object[] r = new Object[rs.getMetaData().getColumnCount()];
                for (int i = 0; i < r.length; i++) r[i] = rs.getObject(i + 1);
                l.add(r);
            }
            return l;
        }
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Selects the tiles at the given positions on a fresh N and presses Upload; returns N as the upload leaves it. */
    private static SNAPP_N_Activity uploadFromList(int... positions) {
        SNAPP_N_Activity n = Robolectric.buildActivity(SNAPP_N_Activity.class).setup().get();
        for (int p : positions) toUpload(n).performItemClick(null, p, p);
        n.Go_multiple_upload(null);
        // Upload starts SNAPP_O at once, and the SNAPP_N that follows arrives only when the upload
        // ends, within 15 seconds.
        Snapp.follow(SNAPP_O_Activity.class, 0);
        return Snapp.follow(SNAPP_N_Activity.class, 15000);
    }

    @Test
    public void listShowsEachTabFiltersByDateSelectsTilesAndGoesHome() throws Exception {
        SQLiteDatabase db = Snapp.signedIn("E1001");
        tagged(db, 1, "2020-03-05", "D000001", "");
        File up = tagged(db, 2, TODAY, "D000001", "");
        tagged(db, 3, TODAY, "", "SHELF");
        // Marking picture 2 uploaded and giving it a list row moves it from the to-upload grid to
        // the uploaded and history grids.
        db.execSQL("UPDATE pic_dtl SET stat = 'U' WHERE pic_id = '2'");
        db.execSQL("INSERT INTO snapp_list_upld VALUES ('2', '', 'SNAPP_41', 'SHARMA HOME STORE', 'PUNE')");
        SNAPP_N_Activity n = Robolectric.buildActivity(SNAPP_N_Activity.class).setup().get();

        // With no date filter only picture 3 is listed, because picture 1's older day stays hidden
        // until the from date is moved back.
        assertEquals(1, rows(toUpload(n)).size());
        assertEquals("Scheme: NONE\nSHELF", rows(toUpload(n)).get(0).get("D"));
        n.grid_upload(null);
        assertEquals(1, rows(n.findViewById(R.id.gv_n_img)).size());
        Map<String, String> u = rows(n.findViewById(R.id.gv_n_img)).get(0);
        // The snapp number is taken from SNAPP_41 as 41, and the dealer name is cut to nine
        // characters, SHARMA HO, with the code in parentheses.
        assertEquals("41 SHARMA HO (D000001)", u.get("D") + " " + u.get("A1") + " " + u.get("B"));
        n.grid_history(null);
        List<Map<String, String>> h = rows(n.findViewById(R.id.gv_n_hist));
        assertEquals(1, h.size());
        // The size is shown in whole kilobytes, the length divided by 1024 with the remainder
        // dropped.
        assertEquals("1 41 SHARMA HOME STORE " + up.length() / 1024 + "KB",
                h.get(0).get("G") + " " + h.get(0).get("E") + " " + h.get(0).get("A") + " " + h.get(0).get("I"));

        n.grid_notuploaded(null);
        ((EditText) n.findViewById(R.id.etxt_n_fromdate)).setText("2020-01-01");
        // A from date alone lists both pending pictures. Adding a to date then drops today's
        // picture 3 and leaves picture 1 of D000001.
        n.OnDateFilter(null);
        assertEquals(2, rows(toUpload(n)).size());
        ((EditText) n.findViewById(R.id.etxt_n_todate)).setText("2020-12-31");
        n.OnDateFilter(null);
        assertEquals(1, rows(toUpload(n)).size());
        assertEquals("D000001", rows(toUpload(n)).get(0).get("B"));

        // Selecting a tile records its pic_id in sel_pic_multi_upld, and tapping it again removes
        // the row.
        toUpload(n).performItemClick(null, 0, 0);
        assertEquals("1", Snapp.one(db, "SELECT group_concat(pic_id) FROM sel_pic_multi_upld"));
        toUpload(n).performItemClick(null, 0, 0);
        assertEquals("0", Snapp.one(db, "SELECT count(*) FROM sel_pic_multi_upld"));

        // Back from the list starts SNAPP_C.
        n.onBackPressed();
        assertEquals(SNAPP_C_Activity.class.getName(), Snapp.next(0).getComponent().getClassName());
    }

    @Test
    public void menuRefreshFillsTheSchemesFromTheServer() {
        SQLiteDatabase db = Snapp.signedIn("E1001");
        SNAPP_N_Activity n = Robolectric.buildActivity(SNAPP_N_Activity.class).setup().get();
        shadowOf(n).clickMenuItem(R.id.btn_n_refresh);
        // The wait stops at the deadline without failing, so a slow download shows up in the
        // assertion below.
        long end = System.currentTimeMillis() + 15000;
        while (!"4".equals(Snapp.one(db, "SELECT count(*) FROM sch_dtl_all")) && System.currentTimeMillis() < end) Snapp.next(100);
        assertEquals("SCH01 ALL Window Display,SCH02 GOLD Shelf Display,SCH03 SILVER Counter Display,SCH04 ALL Festival Display",
                Snapp.one(db, "SELECT group_concat(sch_cd || ' ' || reln || ' ' || sch_desc) FROM (SELECT * FROM sch_dtl_all ORDER BY sch_cd)"));
    }

    @Test
    public void twoSelectedPicturesAreStoredWithNewSnappIdsAndListedAsUploaded() throws Exception {
        SQLiteDatabase db = Snapp.signedIn("E1001");
        File seven = tagged(db, 7, TODAY, "D000001", "");
        File eight = tagged(db, 8, TODAY, "D000001", "FRONT");
        // The start time comes from SQLite's own local clock in the same format as up_pictime, so
        // only rows updated by this upload pass the join filter.
        String before = Snapp.one(db, "SELECT strftime('%Y-%m-%d %H:%M:%S', 'now', 'localtime')");
        SNAPP_N_Activity n = uploadFromList(0, 1);

        assertEquals("Your Picture for DlrCd / EmpCd D000001 has been uploaded without display form", dialogMessage());
        List<Object[]> pics = server("SELECT id, usrcd, dlrcd, sch_cd, comment, pic_name, pic_time, maxdocno, pic FROM pictures ORDER BY id");
        assertEquals(2, pics.size());
        // Picture 8 is sent first and gets server id 1 and SNAPP_1, and picture 7 gets SNAPP_2.
        // The format uses the first eight columns, so the picture bytes are left out, and the
        // trailing empty field is maxdocno.
        assertEquals("1 E1001 D000001 NONE FRONT " + eight.getName() + " " + TODAY + " 10:08:00.001 ",
                String.format("%s %s %s %s %s %s %s %s", pics.get(0)));
        assertArrayEquals(Files.readAllBytes(eight.toPath()), (byte[]) pics.get(0)[8]);
        assertArrayEquals(Files.readAllBytes(seven.toPath()), (byte[]) pics.get(1)[8]);
        assertEquals("8 SNAPP_1 SHARMA HOME STORE PUNE U,7 SNAPP_2 SHARMA HOME STORE PUNE U", Snapp.one(db,
                "SELECT group_concat(r) FROM (SELECT s.pic_id || ' ' || snapp_id || ' ' || dlr_nm || ' ' || dlr_twn || ' ' || stat || mdocno r"
                        + " FROM snapp_list_upld s JOIN pic_dtl p ON p.pic_id = s.pic_id AND up_pictime >= ? ORDER BY s.rowid)", before));
        // A successful upload empties all three selection tables.
        assertEquals("0", Snapp.one(db, "SELECT (SELECT count(*) FROM sel_pic_multi_upld) + (SELECT count(*) FROM sel_pic_upld)"
                + " + (SELECT count(*) FROM sel_option)"));

        // Both pictures are gone from the to-upload grid, and the uploaded grid now starts with
        // snapp number 1.
        assertEquals(0, rows(toUpload(n)).size());
        n.grid_upload(null);
        assertEquals("1", rows(n.findViewById(R.id.gv_n_img)).get(0).get("D"));
        n.grid_history(null);
        List<Map<String, String>> h = rows(n.findViewById(R.id.gv_n_hist));
        // History rows run from picture 8 to picture 7, each with its snapp number and size in
        // kilobytes.
        assertEquals("2 1 " + eight.length() / 1024 + "KB", h.get(0).get("G") + " " + h.get(0).get("E") + " " + h.get(0).get("I"));
        assertEquals("1 2 " + seven.length() / 1024 + "KB", h.get(1).get("G") + " " + h.get(1).get("E") + " " + h.get(1).get("I"));
    }

    @Test
    public void offlineUploadShowsTheFailurePanelAndChangesNothing() throws Exception {
        SQLiteDatabase db = Snapp.signedIn("E1001");
        tagged(db, 1, TODAY, "D000001", "");
        Snapp.offline();
        // With no network the failure panel shows, stat stays N, the tile is still listed and the
        // server receives nothing.
        SNAPP_N_Activity n = uploadFromList(0);
        assertEquals(View.VISIBLE, n.findViewById(R.id.ll_n_register_failed).getVisibility());
        assertEquals("N", Snapp.one(db, "SELECT group_concat(stat) FROM pic_dtl"));
        assertEquals(1, rows(toUpload(n)).size());
        assertEquals(0, server("SELECT id FROM pictures").size());
    }

    @Test
    public void aPictureThatCannotBeSentStopsTheUploadAndKeepsItsStatus() throws Exception {
        SQLiteDatabase db = Snapp.signedIn("E1001");
        tagged(db, 1, TODAY, "", "SHELF");
        // Picture 2's Upload file is deleted. Picture 3 is sent first, picture 2 then fails and
        // stops the run, so picture 1 is never tried and the server holds a single row.
        tagged(db, 2, TODAY, "", "WINDOW").delete();
        tagged(db, 3, TODAY, "", "COUNTER");
        SNAPP_N_Activity n = uploadFromList(0, 1, 2);

        assertEquals(View.VISIBLE, n.findViewById(R.id.ll_n_register_failed).getVisibility());
        assertEquals("1 N,2 N,3 U", Snapp.one(db, "SELECT group_concat(pic_id || ' ' || stat) FROM (SELECT * FROM pic_dtl ORDER BY pic_id)"));
        assertEquals(1, server("SELECT id FROM pictures").size());

        // The list is now picture 2 then picture 1, so position 1 sends picture 1, which gets
        // SNAPP_2 and empty dealer name and town.
        n = uploadFromList(1);
        assertEquals("Your Picture has been uploaded without dealer code and display form", dialogMessage());
        assertEquals("1 SNAPP_2  ", Snapp.one(db, "SELECT pic_id || ' ' || snapp_id || ' ' || dlr_nm || ' ' || dlr_twn FROM snapp_list_upld WHERE pic_id = '1'"));
        n.grid_history(null);
        // A picture with no dealer is named UNKNOWN in the history.
        assertEquals("UNKNOWN", rows(n.findViewById(R.id.gv_n_hist)).get(1).get("A"));
    }

    @Test
    public void uploadNowFromTaggingSendsTheJustTaggedPicture() throws Exception {
        SQLiteDatabase db = Snapp.signedIn("E1001");
        // The product download runs first so that SNAPP_E1 has products to list.
        Robolectric.buildActivity(SNAPP_P_Activity.class).setup();
        Snapp.follow(SNAPP_P_Activity.class, 20000);
        // As SNAPP_D leaves a captured picture: its pic_dtl row, Org, Temp and thumbnail files, and sel_pic.
        db.execSQL("INSERT INTO pic_dtl VALUES ('5', 'SNAPP_5', rtrim(strftime('%Y-%m-%d %H:%M:%S', 'now', 'localtime')) || '.001',"
                + " '', '', '', rtrim(strftime('%Y-%m-%d %H:%M:%S', 'now', 'localtime')) || '.000', '', 'N', '')");
        db.execSQL("INSERT INTO sel_pic VALUES ('5')");
        jpeg("HawkSNAPP/Org/SNAPP_5.jpg", 120);
        jpeg("HawkSNAPP/Thumbnails/SNAPP_5.jpg", 16);
        File temp = jpeg("HawkSNAPP/Temp/Temp.jpg", 60);

        SNAPP_E_Activity e = Robolectric.buildActivity(SNAPP_E_Activity.class).setup().get();
        e.findViewById(R.id.radioButton2).performClick();
        ((EditText) e.findViewById(R.id.edt_e_comment)).setText("Front shelf");
        ((EditText) e.findViewById(R.id.edt_e_dlrcd)).setText("d000002");
        e.btn_proceed_upld(null);
        SNAPP_E1_Activity e1 = Snapp.follow(SNAPP_E1_Activity.class, 0);
        GridView products = e1.findViewById(R.id.lv_li_content);
        // Picking K301 and K501 and submitting starts SNAPP_O, then the upload returns to SNAPP_N.
        products.performItemClick(null, 0, 0);
        products.performItemClick(null, 1, 1);
        e1.findViewById(R.id.btn_li_submit).performClick();
        Snapp.follow(SNAPP_O_Activity.class, 0);
        SNAPP_N_Activity n = Snapp.follow(SNAPP_N_Activity.class, 15000);

        assertEquals("Your Picture for DlrCd / EmpCd D000002 has been uploaded without display form", dialogMessage());
        String name = Snapp.one(db, "SELECT new_picname FROM pic_dtl");
        Object[] pic = server("SELECT usrcd, dlrcd, sch_cd, comment, pic_name, pic FROM pictures").get(0);
        assertEquals("E1001 D000002 NONE FRONT SHELF " + name.replace(".JPG", ".jpg"), String.format("%s %s %s %s %s", pic));
        assertArrayEquals(Files.readAllBytes(temp.toPath()), (byte[]) pic[5]);
        // The local row takes status U, the new snapp id, the dealer's name and town, and the Temp
        // file's length as its size.
        assertEquals("U SNAPP_1 CITY KITCHEN MART NASHIK " + temp.length(), Snapp.one(db, "SELECT stat || ' ' || snapp_id || ' ' || dlr_nm"
                + " || ' ' || dlr_twn || ' ' || pic_size FROM pic_dtl p JOIN snapp_list_upld s ON s.pic_id = p.pic_id"));
        n.grid_upload(null);
        assertEquals("1", rows(n.findViewById(R.id.gv_n_img)).get(0).get("D"));
        // Both products are stored on the server under picture id 1 with qty 1.
        assertEquals("1 K301 1,1 K501 1", server("SELECT GROUP_CONCAT(CONCAT_WS(' ', pic_id, prdcd, qty) ORDER BY prdcd) FROM display_products").get(0)[0]);
        // The local display rows and the pic_timestamp_dtl row are all marked U, with picture 5's
        // display rows tied to SNAPP_1.
        assertEquals("K301 U 5 SNAPP_1,K501 U 5 SNAPP_1 U", Snapp.one(db, "SELECT group_concat(prdcd || ' ' || stat || ' ' || pic_id || ' ' || snapp_id)"
                + " || ' ' || (SELECT group_concat(stat) FROM pic_timestamp_dtl) FROM (SELECT * FROM display_prd_dtl ORDER BY prdcd)"));
    }

    @Test
    public void uploadWithNothingSelectedReturnsWithoutTheUploadMessage() {
        Snapp.signedIn("E1001");
        // With no tiles selected, the SNAPP_N that comes back carries no upload message extra.
        SNAPP_N_Activity n = uploadFromList();
        assertNull(n.getIntent().getStringExtra(SNAPP_O_Activity.extra_message_SNAPP_O_02));
    }
}
