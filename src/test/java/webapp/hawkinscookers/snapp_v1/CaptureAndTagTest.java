/*
 * Robolectric tests for taking a picture with the camera (SNAPP_D_Activity), importing one from a
 * gallery (SNAPP_F_Activity) and tagging it (SNAPP_E_Activity). Each test sets up the app's state
 * through the Snapp helpers and launches a screen. It then plays the camera or gallery by
 * answering that screen's pending request, and swipes or clicks its size panel. Finally it checks
 * files under HawkSNAPP, rows in the local tables, and texts, toasts and dialogs. photo gives a
 * large, noisy JPEG so that every size step yields a distinct file. Gallery answers the picker's
 * content URI with a file path set by the test. Tests reset static fields of Gallery and
 * SNAPP_D_Activity before launching screens.
 */
package webapp.hawkinscookers.snapp_v1;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;

/**
 * Runs on the JVM with Robolectric's Android framework.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureAndTagTest {

    /** A 2400x1800 photo of about 3 MB, so that every size step of D and F gives another file. */
    static byte[] photo() {
        // 2400 wide by 1800 high, so the landscape shape lets upright() detect a rotation.
        Bitmap b = Bitmap.createBitmap(2400, 1800, Bitmap.Config.ARGB_8888);
        // The fixed seed gives the same pixels, and so the same file sizes, on every run.
        Random r = new Random(5);
        int[] row = new int[2400];
        for (int y = 0; y < 1800; y++) {
            // A gradient plus noise, with & 255 keeping each channel in 0..255: at x = 2399, 799 +
            // 39 = 838, and 838 & 255 = 70. The noise keeps the JPEG large.
            for (int x = 0; x < 2400; x++) row[x] = Color.rgb((x / 3 + r.nextInt(40)) & 255, (y / 3 + r.nextInt(40)) & 255, r.nextInt(256));
            b.setPixels(row, 0, 2400, 0, y, 2400, 1);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    static void write(File f, byte[] bytes) throws Exception {
        // Creates missing folders, such as HawkSNAPP/Org or DCIM, before writing.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
    }

    static byte[] read(String path) throws Exception {
        return Files.readAllBytes(Snapp.storage(path).toPath());
    }

    static long temp() {
        return Snapp.storage("HawkSNAPP/Temp/Temp.jpg").length();
    }

    /** A file size as the screens show it. */
    static String size(long bytes) {
        // Above 1048576 bytes the size is shown in MB, otherwise in KB: 3145728 gives "3.0 MB",
        // 512000 gives "500.0 KB", and exactly 1048576 gives "1024.0 KB".
        return bytes > 1048576 ? String.format("%.1f MB", bytes / 1048576f) : String.format("%.1f KB", bytes / 1024f);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Plays the other app (camera or gallery): answers the screen's pending request with RESULT_OK. */
    static Intent answer(Activity a, Intent data) {
        // getNextStartedActivityForResult takes the request off the queue, unlike the peek in
        // camera, so each request is answered once.
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        Snapp.next(0);
        // Delivers RESULT_OK with the given data to the screen's onActivityResult, as the camera
        // or gallery would.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, data);
        return request;
    }

    /** Take a SNAPP: the camera writes the photo to the file D asks for. */
    static SNAPP_D_Activity camera(byte[] photo) throws Exception {
        SNAPP_D_Activity d = Robolectric.buildActivity(SNAPP_D_Activity.class).setup().get();
        Intent request = shadowOf(d).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
        // Writes the photo to the path given in EXTRA_OUTPUT before answering, as a camera app
        // does.
        write(new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), photo);
        answer(d, null);
        return d;
    }

    static void swipe(Activity a, int id, float dx) {
        View v = a.findViewById(id);
        // Down at (500, 40), up at (500 + dx, 50): the vertical change is 10 pixels, so dx = 400
        // is a rightward swipe and -400 a leftward one.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 40, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 80, MotionEvent.ACTION_UP, 500 + dx, 50, 0));
    }

    @Test
    public void takeASnappStepsTheSizeDownAndUpAndProceedsToTagging() throws Exception {
        SQLiteDatabase db = Snapp.signedIn("D000001");
        byte[] photo = photo();
        SNAPP_D_Activity d = camera(photo);
        // A fresh capture starts at full size, shown as "100%" with the photo's size.
        assertEquals("100% (" + size(photo.length) + ")", text(d, R.id.txt_d_resolutionper));
        assertNotNull(((ImageView) d.findViewById(R.id.img_d_Prev)).getDrawable());
        d.Proceed(null);
        // Proceeding before any reduction only shows the alert and starts no screen.
        assertEquals("Please swipe to reduce size and then proceed!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(Snapp.next(0));

        long[] sizes = new long[3];
        // Three right swipes each produce a Temp.jpg smaller than the step before.
        for (int i = 0; i < 3; i++) {
            swipe(d, R.id.ll_d_swiperesolution, 400);
            sizes[i] = temp();
            assertTrue("step " + i, sizes[i] > 0 && sizes[i] < (i == 0 ? photo.length : sizes[i - 1]));
            // Integer percent in long arithmetic plus ".0%": 900000 bytes of a 3000000-byte photo
            // gives 90000000 / 3000000 = 30, shown as "30.0%".
            assertEquals(sizes[i] * 100 / photo.length + ".0% (" + size(sizes[i]) + ")", text(d, R.id.txt_d_resolutionper));
        }
        swipe(d, R.id.ll_d_swiperesolution, 400);
        assertEquals("Already Minimum Resolution!!", ShadowToast.getTextOfLatestToast());
        // A left swipe steps back up one size, and so does a click on ll_d_swiperesolutionincr.
        swipe(d, R.id.ll_d_swiperesolution, -400);
        assertEquals(sizes[1], temp());
        d.findViewById(R.id.ll_d_swiperesolutionincr).performClick();
        assertEquals(sizes[0], temp());
        swipe(d, R.id.ll_d_swiperesolution, -400);
        assertEquals("100% (" + size(photo.length) + ")", text(d, R.id.txt_d_resolutionper));
        swipe(d, R.id.ll_d_swiperesolution, -400);
        assertEquals("Already Maximum Resolution!!", ShadowToast.getTextOfLatestToast());

        // Back at full size, the original goes on, not the smaller file of an earlier step.
        d.Proceed(null);
        // After returning to full size, both Temp.jpg and the saved original equal the camera's
        // bytes.
        assertArrayEquals(photo, read("HawkSNAPP/Temp/Temp.jpg"));
        assertArrayEquals(photo, read("HawkSNAPP/Org/SNAPP_1.jpg"));
        // The new picture is pic_id 1 named SNAPP_1, and it is the one in sel_pic.
        assertEquals("1|SNAPP_1", Snapp.one(db, "SELECT s.pic_id || '|' || pic_name FROM sel_pic s JOIN pic_dtl p ON p.pic_id = s.pic_id"));
        SNAPP_E_Activity e = Snapp.follow(SNAPP_E_Activity.class, 0);
        GridView grid = e.findViewById(R.id.PhoneImageGrid);
        assertEquals(1, grid.getAdapter().getCount());
        // Each grid item is a map whose key "A" holds the thumbnail's path.
        File thumb = new File((String) ((Map<?, ?>) grid.getAdapter().getItem(0)).get("A"));
        assertEquals(Snapp.storage("HawkSNAPP/Thumbnails/SNAPP_1.jpg"), thumb);
        assertTrue(thumb.length() > 0);
    }

    /** Taking a SNAPP needs a sign-in, and a cancelled camera leaves no picture behind. */
    @Test
    public void takingASnappNeedsASignInAndACancelLeavesNoPicture() {
        // With no verified user, D leads to SNAPP_A_Activity and no picture row is created.
        SQLiteDatabase db = Snapp.freshApp();
        Robolectric.buildActivity(SNAPP_D_Activity.class).setup();
        Snapp.follow(SNAPP_A_Activity.class, 0);
        assertNull(Snapp.next(0));
        assertEquals("0", Snapp.one(db, "SELECT count(*) FROM pic_dtl"));

        // Once verified, a cancelled camera leads to SNAPP_C_Activity and still leaves pic_dtl
        // empty.
        db.execSQL("INSERT INTO verf_dtl VALUES ('D000001', 'OK')");
        SNAPP_D_Activity d = Robolectric.buildActivity(SNAPP_D_Activity.class).setup().get();
        Intent request = shadowOf(d).getNextStartedActivityForResult().intent;
        Snapp.next(0);
        shadowOf(d).receiveResult(request, Activity.RESULT_CANCELED, null);
        Snapp.follow(SNAPP_C_Activity.class, 0);
        assertEquals("0", Snapp.one(db, "SELECT count(*) FROM pic_dtl"));
    }

    /** The latest picture, reopened at a level after the app restarted, steps down and stays when there is no picture to pass on. */
    @Test
    public void aPictureReopenedAtALevelAfterARestartStepsDown() throws Exception {
        SQLiteDatabase db = Snapp.signedIn("D000001");
        db.execSQL("INSERT INTO pic_dtl (pic_id, pic_name, comment, dlrcd, stat) VALUES ('1', 'SNAPP_1', '', '', 'N')");
        write(Snapp.storage("HawkSNAPP/Org/SNAPP_1.jpg"), photo());
        // Clears D's static picture state, as after the app restarts, before opening it with level
        // "L".
        SNAPP_D_Activity.pic_type = null;
        SNAPP_D_Activity.pic_id = "";
        SNAPP_D_Activity d = Robolectric.buildActivity(SNAPP_D_Activity.class,
                new Intent().putExtra(SNAPP_D_Activity.extra_message_SNAPP_D_01, "L")).setup().get();
        // A reduction of the reopened picture must still write Temp.jpg.
        d.findViewById(R.id.ll_d_swiperesolutiondecr).performClick();
        assertTrue(temp() > 0);
        d.Proceed(null);
        assertNull(Snapp.next(0));
    }

    static boolean upright(String path) {
        // inJustDecodeBounds reads only the dimensions; the photo is stored landscape, so a
        // portrait result means the EXIF turn was applied.
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(Snapp.storage(path).getPath(), o);
        return o.outHeight > o.outWidth;
    }

    /** A photo whose file says to turn it is saved upright, taken or imported: the smaller copy and the thumbnail. */
    @Test
    public void aPhotoTakenSidewaysIsSavedUpright() throws Exception {
        Snapp.signedIn("D000001");
        File picked = Snapp.storage("DCIM/IMG_0008.jpg");
        write(picked, photo());
        ExifInterface exif = new ExifInterface(picked.getPath());
        // Tags the file to be turned by 90 degrees while its pixels stay landscape.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        SNAPP_D_Activity d = camera(Files.readAllBytes(picked.toPath()));
        swipe(d, R.id.ll_d_swiperesolution, 400);
        assertTrue(upright("HawkSNAPP/Temp/Temp.jpg"));
        d.Proceed(null);
        assertTrue(upright("HawkSNAPP/Thumbnails/SNAPP_1.jpg"));

        Gallery.path = picked.getPath();
        // Registers Gallery under the authority that the picked URI uses.
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        SNAPP_F_Activity f = Robolectric.buildActivity(SNAPP_F_Activity.class).setup().get();
        answer(f, new Intent().setData(Uri.parse("content://gallery.test/images/8")));
        f = Snapp.follow(SNAPP_F_Activity.class, 0);
        swipe(f, R.id.ll_f_swiperesolution, 400);
        assertTrue(upright("HawkSNAPP/Temp/Temp.jpg"));
        swipe(f, R.id.ll_f_swiperesolution, 400);
        assertTrue(upright("HawkSNAPP/Temp/Temp.jpg"));
        f.Proceed(null);
        assertTrue(upright("HawkSNAPP/Thumbnails/SNAPP_2.jpg"));
    }

    /** Tagging opens with an empty grid when the picture it was handed is gone. */
    @Test
    public void taggingOpensWhenItsPictureIsGone() {
        SQLiteDatabase db = Snapp.signedIn("D000001");
        db.execSQL("INSERT INTO sel_pic (pic_id) VALUES ('9')");
        SNAPP_E_Activity e = Robolectric.buildActivity(SNAPP_E_Activity.class).setup().get();
        assertEquals(0, ((GridView) e.findViewById(R.id.PhoneImageGrid)).getAdapter().getCount());
    }

    /** The gallery's side: a MediaStore-like provider that gives the picked file's path in _data. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by a test before launch; each query returns this one path, whatever URI it is given.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] cols, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{path});
            return c;
        }
        @Override public String getType(Uri u) { return "image/jpeg"; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String sel, String[] args) { return 0; }
        @Override public int update(Uri u, ContentValues v, String sel, String[] args) { return 0; }
    }

    @Test
    public void importFromGalleryStepsTheSizeAndSavesTheOriginal() throws Exception {
        SQLiteDatabase db = Snapp.signedIn("D000001");
        byte[] photo = photo();
        File picked = Snapp.storage("DCIM/IMG_0007.jpg");
        write(picked, photo);
        // The file's modified time becomes the picture time checked below.
        picked.setLastModified(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-03-05 14:05:09").getTime());
        Gallery.path = picked.getPath();
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        SNAPP_F_Activity f = Robolectric.buildActivity(SNAPP_F_Activity.class).setup().get();
        // Import asks the gallery with ACTION_PICK.
        assertEquals(Intent.ACTION_PICK, answer(f, new Intent().setData(Uri.parse("content://gallery.test/images/7"))).getAction());

        f = Snapp.follow(SNAPP_F_Activity.class, 0);
        assertNotNull(((ImageView) f.findViewById(R.id.img_f_Prev)).getDrawable());
        swipe(f, R.id.ll_f_swiperesolution, 400);
        long m = temp();
        assertTrue(m > 0 && m < photo.length);
        // F offers two reduction steps; the third right swipe already gives the minimum toast.
        swipe(f, R.id.ll_f_swiperesolution, 400);
        assertTrue(temp() > 0 && temp() < m);
        swipe(f, R.id.ll_f_swiperesolution, 400);
        assertEquals("Already Minimum Resolution!!", ShadowToast.getTextOfLatestToast());
        swipe(f, R.id.ll_f_swiperesolution, -400);
        assertEquals(m, temp());
        swipe(f, R.id.ll_f_swiperesolution, -400);
        assertEquals("100% (" + size(photo.length) + ")", text(f, R.id.txt_f_resolutionper));
        swipe(f, R.id.ll_f_swiperesolution, -400);
        assertEquals("Already Maximum Resolution!!", ShadowToast.getTextOfLatestToast());

        f.Proceed(null);
        // pic_time is the file's modified time with ".000" added, and the new picture starts with
        // status 'N'.
        assertEquals("SNAPP_1|2024-03-05 14:05:09.000|N", Snapp.one(db, "SELECT pic_name || '|' || pic_time || '|' || stat FROM pic_dtl WHERE pic_id = '1'"));
        assertEquals("1", Snapp.one(db, "SELECT pic_id FROM sel_pic"));
        assertArrayEquals(photo, read("HawkSNAPP/Org/SNAPP_1.jpg"));
        assertArrayEquals(photo, read("HawkSNAPP/Temp/Temp.jpg"));
        Snapp.follow(SNAPP_E_Activity.class, 0);
    }

    @Test
    public void taggingNeedsADealerOrACommentAndAScheme() {
        // Signed in with a staff-style code, so the dealer field must be filled in.
        SQLiteDatabase db = Snapp.signedIn("E1001");
        SNAPP_E_Activity e = Robolectric.buildActivity(SNAPP_E_Activity.class).setup().get();
        EditText dealer = e.findViewById(R.id.edt_e_dlrcd);
        // The checks come in order: dealer code present, dealer code seven characters long, a
        // scheme chosen, and then a comment required.
        e.btn_proceed(null);
        assertEquals("Dealer Code Required to Save!", dealer.getError().toString());
        dealer.setText("D00001");
        e.btn_proceed(null);
        assertEquals("Incorrect dealer code (should be of 7 digits)!", dealer.getError().toString());
        dealer.setText("D000001");
        e.btn_proceed(null);
        assertEquals("Please select a Scheme!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // radioButton2 picks the scheme shown as "NONE", which then requires a comment.
        e.findViewById(R.id.radioButton2).performClick();
        assertEquals("NONE", text(e, R.id.txt_e_schcd));
        e.btn_proceed(null);
        assertEquals("Comment text is required!", ((EditText) e.findViewById(R.id.edt_e_comment)).getError().toString());
        assertNull(Snapp.next(0));
        // None of the refused attempts saved an option or opened another screen.
        assertEquals("0", Snapp.one(db, "SELECT count(*) FROM sel_option"));
    }
}
