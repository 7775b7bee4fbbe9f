/*
 * Lets the user pick a gallery image, preview it at three reduction levels and save it into the
 * local SNAPP_3_0 database and the HawkSNAPP folders on external storage. A launch without
 * extra_message_SNAPP_F_01 opens the system picker; onActivityResult stores the chosen path in the
 * static FilePath, records the file's modification time and relaunches this activity with that
 * extra so onCreate shows the preview instead. Swipes and the decrease/increase buttons move
 * pic_type between L, M and S; the M and S steps decode with larger sample sizes and write the
 * result to HawkSNAPP/Temp/Temp.jpg, while L deletes that file. Proceed, allowed once a decrease
 * action has run in this instance, inserts a pic_dtl row, copies the original to HawkSNAPP/Org,
 * copies it to Temp.jpg when no reduced copy is there, writes a thumbnail and opens
 * SNAPP_E_Activity. The methods and the two activity instances share state through static fields,
 * which keep their values across the relaunch.
 */
package webapp.hawkinscookers.snapp_v1;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SNAPP_F_Activity extends AppCompatActivity {
    /**
     * Gate for Proceed: reset to false in each onCreate and set to true by the right swipe and the
     * decrease button, even when already at S; increasing does not set it.
     */
    static boolean IfSwiped_gallery;

    public final static String extra_message_f1 = "hawkinscookerslimited.imageup.snapp.MESSAGEsda01";
    /**
     * Extra key whose presence tells onCreate that an image has already been picked, so it
     * previews FilePath instead of opening the picker; its value is not read.
     */
    public final static String extra_message_SNAPP_F_01 = "webapp.hawkinscookers.snapp_v1.MESSAGE_SNAPP_F_01";

    /**
     * Static so that the handle opened in start_move during one onCreate is shared by every
     * method, including onActivityResult and Proceed.
     */
    static SQLiteDatabase snAppDB;

    /**
     * Size bucket from check_size/check_size1: 2 above 4 MiB, 1 above 2 MiB, otherwise 0; each
     * decode method picks its sample size from it.
     */
    static int chk_size = 0;
    /**
     * orgbytes is the size of the original file at FilePath, refreshed by check_size and
     * check_size1; it is the divisor of the percentage shown after an M or S step.
     */
    static int orgbytes = 0;
    /**
     * Size of the Temp.jpg written by the last M or S step.
     */
    static int temporgbytes = 0;
    /**
     * Current reduction level: "L" full, "M" middle, "S" small; dcrs and incr move it one step at
     * a time.
     */
    static String pic_type = "L";
    /**
     * Sample size of the last successful decode; thmbnail adds 3 to it, so the thumbnail scale
     * follows whichever preview was decoded last.
     */
    static int samplesize = 0;
    View img_f_Prev;
    LinearLayout ll_f_forwrd;

    private Uri fileUrithmb;          //For Making Thumbnail

    /**
     * Never assigned, so it holds the int default 0 and the picker result is matched on request
     * code 0.
     */
    private static int RESULT_LOAD_IMG;
    public static String imgDecodableString = "";
    /**
     * Absolute path of the picked image, set in onActivityResult and read after the relaunch by
     * every decode, size check and copy.
     */
    static String FilePath = "";

    private static final String IMAGE_DIRECTORY_NAME = "HawkSNAPP";

    /**
     * Reads the EXIF orientation tag of the file and returns 90, 180 or 270 for the matching
     * rotate values; a missing tag, any other orientation (normal, flips, transposes) or any
     * exception while reading gives 0, so callers can pass the result straight to
     * Matrix.postRotate.
     */
    public static int getImageOrientation(String imagePath) {
        int rotate = 0;
        try {

            File imageFile = new File(imagePath);

            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snapp_f);
        // Installs a VM policy built with no detections, replacing any VM policy already set for
        // the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Must run before anything else here: it opens snAppDB and binds img_f_Prev and
        // ll_f_forwrd, which onActivityResult and the later queries use. If chk_auth starts
        // SNAPP_A_Activity and calls finish, the rest of onCreate still runs.
        start_move();

        // Each new instance, including the relaunch after picking, starts with Proceed blocked
        // until a decrease action happens.
        IfSwiped_gallery = false;

        // No extra means a fresh launch: open the picker and wait for onActivityResult. With the
        // extra, FilePath was already set by the previous instance.
        if (getIntent().getStringExtra(extra_message_SNAPP_F_01) == null) {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            galleryIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivityForResult(galleryIntent, RESULT_LOAD_IMG);
        } else {

            try {

                // Recomputes orgbytes and chk_size for FilePath before previewCapturedImage, which
                // picks its sample size from chk_size.
                chk_size = 0;
                check_size();

                // Removes any Temp.jpg left from an earlier image, so Proceed's chk_f sees no
                // reduced copy until an M or S step writes one.
                File mediaStorageDirmain = new File(Environment
                        .getExternalStorageDirectory(), IMAGE_DIRECTORY_NAME + "/Temp"
                        + File.separator + "Temp.jpg");

                if (mediaStorageDirmain.exists()) {
                    mediaStorageDirmain.delete();
                }

                previewCapturedImage();
            } catch (Exception e) {
                Toast.makeText(this, "Something went wrong",
                        Toast.LENGTH_LONG).show();

            }

            TextView txt_f_resolutionper = (TextView) findViewById(R.id.txt_f_resolutionper);

            LinearLayout ll_f_swiperesolution = (LinearLayout) findViewById(R.id.ll_f_swiperesolution);


            // After a pick, onActivityResult sets pic_type to "L", so this usually runs lar_img,
            // which decodes again and overwrites the preview and samplesize set by
            // previewCapturedImage. The M and S branches set the label, but mid_img and sml_img
            // then replace the background and the label text.
            if (pic_type.equals("L")) {
                ll_f_swiperesolution.setBackgroundColor(Color.parseColor("#66000050"));
                txt_f_resolutionper.setText("100%");

                lar_img();

            } else if (pic_type.equals("M")) {
                ll_f_swiperesolution.setBackgroundColor(Color.parseColor("#66000050"));
                txt_f_resolutionper.setText("50%");

                mid_img();

            } else {
                ll_f_swiperesolution.setBackgroundColor(Color.parseColor("#660000b0"));
                txt_f_resolutionper.setText("30%");
                sml_img();
            }

        }

        LinearLayout ll_swiperesolution = (LinearLayout) findViewById(R.id.ll_f_swiperesolution);
        // A right swipe decreases the level (L to M to S) and unlocks Proceed; a left swipe
        // increases it (S to M to L). Up and down swipes do nothing.
        ll_swiperesolution.setOnTouchListener(new OnSwipeTouchListener() {
            public void onSwipeTop() {
            }

            public void onSwipeRight() {
                IfSwiped_gallery = true;
                dcrs();
            }

            public void onSwipeLeft() {
                incr();
            }

            public void onSwipeBottom() {
            }

        });

        // The decrease button does the same as a right swipe.
        View ll_swiperesolutiondecr = findViewById(R.id.ll_f_swiperesolutiondecr);
        ll_swiperesolutiondecr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IfSwiped_gallery = true;

                dcrs();
            }
        });
        // The increase button does the same as a left swipe and does not unlock Proceed.
        View ll_swiperesolutionincr = findViewById(R.id.ll_f_swiperesolutionincr);
        ll_swiperesolutionincr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incr();
            }
        });

        // Built here so that onStart, which runs after onCreate, can connect it.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflates menu_snapp_a; returning true makes the menu show.
        getMenuInflater().inflate(R.menu.menu_snapp_a, menu);

        return true;
    }

    /**
     * The Up/home item goes through onBackPressed; every item, handled or not, is reported as
     * consumed by returning true.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                break;
        }

        return true;
    }

    /**
     * Back does not return to the previous screen: it opens SNAPP_C_Activity and closes this one.
     */
    public void onBackPressed() {

        Intent intent = new Intent(this, SNAPP_C_Activity.class);
        startActivity(intent);
        finish();
    }
    
    /**
     * Restarts this activity without extra_message_SNAPP_F_01, so the new instance opens the
     * gallery picker again.
     */
    public void CaptureImg(View view) {
        Intent intent = new Intent(this, SNAPP_F_Activity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {

            // Handles only a successful pick for request code 0 with returned data. A cancelled
            // picker falls to the else branch.
            if (requestCode == RESULT_LOAD_IMG && resultCode == RESULT_OK
                    && null != data) {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                // Resolves the content URI to a file path through the MediaStore DATA column. If
                // that column is null, FilePath becomes null and check_size throws, which the
                // outer catch turns into the "Something went wrong" toast.
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                imgDecodableString = cursor.getString(columnIndex);
                FilePath = imgDecodableString;
                cursor.close();

                // Computes orgbytes and chk_size now, but the relaunched instance computes them
                // again in onCreate.
                chk_size = 0;
                check_size();

                String time_stamp = "";
                // The table keeps at most one row: it is cleared and then filled with the picked
                // file's last-modified time in yyyy-MM-dd HH:mm:ss form. Proceed reads it back as
                // pic_time and clears it again.
                snAppDB.execSQL("DELETE FROM sel_gallerypic_time;");

                File d = new File(FilePath);
                Date date = new java.util.Date(d.lastModified());
                SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                time_stamp = ft.format(date);

                snAppDB.execSQL("INSERT INTO sel_gallerypic_time \tVALUES ('" + time_stamp + "');");

                // A new pick always starts at full size; the relaunch below carries the choice
                // through the static fields, and the extra's value "ERR" is never read.
                pic_type = "L";

                Intent intent = new Intent(this, SNAPP_F_Activity.class);

                intent.putExtra(extra_message_SNAPP_F_01, "ERR");

                startActivity(intent);
                finish();


            } else {
                // Shown when the picker returns without an image; the forward control is disabled
                // because no FilePath was set in this pass.
                Toast.makeText(this, "You haven't picked any Image", Toast.LENGTH_LONG).show();
                ll_f_forwrd.setEnabled(false);

            }
        } catch (Exception e) {
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Sends the user to SNAPP_A_Activity when verf_dtl has no row with stat_verf 'OK'. finish()
     * does not stop the caller, so onCreate carries on after this returns.
     */
    public void chk_auth() {
        Cursor cursor_acc = snAppDB.rawQuery("SELECT * FROM verf_dtl WHERE stat_verf = 'OK';", null);

        if (cursor_acc.getCount() == 0) {
            Intent intentsda = new Intent(this, SNAPP_A_Activity.class);
            startActivity(intentsda);
            finish();
        }
        cursor_acc.close();

    }

    public void start_move() {

        // Opens or creates the SNAPP_3_0 database in private mode (0); the tables used in this
        // class are expected to exist already.
        snAppDB = openOrCreateDatabase("SNAPP_3_0", 0, null);

        img_f_Prev = (ImageView) findViewById(R.id.img_f_Prev);

        ll_f_forwrd = (LinearLayout) findViewById(R.id.ll_f_forwrd);
        chk_auth();
    }

    /**
     * Measures the file at FilePath, shows "100% (size)" and sets orgbytes and chk_size. Unlike
     * check_size1 it also shows "Image is too Small." for files under 1 MiB.
     */
    public void check_size() {

        File mediaStorageDir = new File(FilePath);
        String filename = mediaStorageDir.getAbsolutePath();

        int file_size = 0;

        try {
            FileInputStream fs = new FileInputStream(mediaStorageDir);
            // available() on a fresh stream is used as the file size; if the file cannot be opened
            // the size stays 0, giving chk_size 0 and "0.0 KB".
            file_size = fs.available();
            fs.close();
        } catch (Exception e) {

        }

        orgbytes = file_size;

        float mb = (float) file_size / (1024 * 1024);
        float kb = (float) file_size / (1024);

        String fisize = "";

        // Above 1 MiB the size is shown in MB with one decimal, otherwise in KB. For example
        // 3,000,000 bytes gives "2.9 MB", and exactly 1,048,576 bytes gives "1024.0 KB".
        if (file_size > 1048576) {

            if (mb >= 100) {
                fisize = String.format("%.1f", mb) + " MB";
            } else {
                fisize = String.format("%.1f", mb) + " MB";
            }

        } else {
            fisize = String.format("%.1f", kb) + " KB";

        }
        TextView txt_f_resolutionper = (TextView) findViewById(R.id.txt_f_resolutionper);
        TextView txt_f_resolutionperdesc = (TextView) findViewById(R.id.txt_f_resolutionperdesc);

        txt_f_resolutionper.setText("100% (" + fisize + ")");

        if (file_size < 1048576) {
            txt_f_resolutionperdesc.setText("Image is too Small.");
        }

        // Bucket boundaries are strict: exactly 4 MiB (4,194,304 bytes) gives 1 and exactly 2 MiB
        // gives 0. The 3,000,000-byte example lands in bucket 1.
        if (file_size > 4194304) {
            chk_size = 2;
        } else if (file_size > 2097152) {
            chk_size = 1;
        } else {
            chk_size = 0;
        }
    }


    /**
     * Steps one level down: L to M (mid_img), M to S (sml_img). At S it only shows a toast.
     * txt_f_resolutionper is looked up here, but the decode methods set the label text.
     */
    public void dcrs() {
        String a = pic_type;
        LinearLayout ll_f_swiperesolution = (LinearLayout) findViewById(R.id.ll_f_swiperesolution);

        TextView txt_f_resolutionper = (TextView) findViewById(R.id.txt_f_resolutionper);

        if (a.equals("L")) {
            ll_f_swiperesolution.setBackgroundColor(Color.parseColor("#66000080"));


            pic_type = "M";

            mid_img();

        } else if (a.equals("M")) {
            ll_f_swiperesolution.setBackgroundColor(Color.parseColor("#660000b0"));

            pic_type = "S";

            sml_img();

        } else if (a.equals("S")) {
            ll_f_swiperesolution.setBackgroundColor(Color.parseColor("#660000b0"));

            // The larger-text tweak runs only when the toast has a view, which must be a
            // LinearLayout whose first child is a TextView, or the cast throws.
            Toast toast = Toast.makeText(getApplicationContext(), "Already Minimum Resolution!!", Toast.LENGTH_SHORT);
            if (toast.getView() != null) {
                ((TextView) ((LinearLayout) toast.getView()).getChildAt(0)).setTextSize(30);
            }
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            pic_type = "S";


        }
    }

    /**
     * Steps one level up: S to M (mid_img), M to L (lar_img). At L it only shows a toast. It never
     * sets IfSwiped_gallery.
     */
    public void incr() {
        String a = pic_type;
        LinearLayout ll_f_swiperesolution = (LinearLayout) findViewById(R.id.ll_f_swiperesolution);

        TextView txt_f_resolutionper = (TextView) findViewById(R.id.txt_f_resolutionper);

        if (a.equals("L")) {
            ll_f_swiperesolution.setBackgroundColor(Color.parseColor("#66000050"));

            Toast toast = Toast.makeText(getApplicationContext(), "Already Maximum Resolution!!", Toast.LENGTH_SHORT);
            if (toast.getView() != null) {
                ((TextView) ((LinearLayout) toast.getView()).getChildAt(0)).setTextSize(30);
            }
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            pic_type = "L";


        } else if (a.equals("M")) {
            ll_f_swiperesolution.setBackgroundColor(Color.parseColor("#66000050"));
            pic_type = "L";
            lar_img();
        } else if (a.equals("S")) {
            ll_f_swiperesolution.setBackgroundColor(Color.parseColor("#66000080"));

            pic_type = "M";
            mid_img();

        }
    }

    /**
     * Shows the full-size preview. Files above 2 MiB are decoded at sample size 2 and smaller
     * files at 1. Nothing is written to Temp and the Temp.jpg of an earlier M or S step is
     * removed, so Proceed copies the original.
     */
    public void lar_img() {
        File outdir;
        outdir = new File(Environment.getExternalStorageDirectory(), "HawkSNAPP/Temp");
        new File(outdir, "Temp.jpg").delete();

        LinearLayout ll_f_swiperesolution = (LinearLayout) findViewById(R.id.ll_f_swiperesolution);

        ll_f_swiperesolution.setBackgroundColor(Color.parseColor("#66000050"));
        // Refreshes orgbytes and chk_size from FilePath before they choose the sample size below,
        // and puts "100% (size)" on the label.
        check_size1();

        try {
            ImageView imgView = (ImageView) findViewById(R.id.img_f_Prev);
            imgView.setVisibility(View.VISIBLE);


            Bitmap bitmap;

            BitmapFactory.Options bfoOptions = new BitmapFactory.Options();
            int chk_sam_size = 0;

            if (chk_size == 2) {
                chk_sam_size = 2;
                bfoOptions.inSampleSize = 2;
            } else if (chk_size == 1) {
                chk_sam_size = 2;
                bfoOptions.inSampleSize = 2;
            } else if (chk_size == 0) {
                chk_sam_size = 1;
                bfoOptions.inSampleSize = 1;
            }


            // On out-of-memory, retry with a sample size larger by 2 each time
            try {
                bitmap = BitmapFactory.decodeFile(FilePath, bfoOptions);
                samplesize = chk_sam_size;
            } catch (OutOfMemoryError cc) {
                try {
                    chk_sam_size = chk_sam_size + 2;
                    bfoOptions = new BitmapFactory.Options();
                    bfoOptions.inSampleSize = chk_sam_size;
                    bitmap = BitmapFactory.decodeFile(FilePath, bfoOptions);
                    samplesize = chk_sam_size;
                } catch (OutOfMemoryError aa) {
                    try {
                        chk_sam_size = chk_sam_size + 2;
                        bfoOptions = new BitmapFactory.Options();
                        bfoOptions.inSampleSize = chk_sam_size;
                        bitmap = BitmapFactory.decodeFile(FilePath, bfoOptions);
                        samplesize = chk_sam_size;
                    } catch (OutOfMemoryError bb) {
                        chk_sam_size = chk_sam_size + 2;
                        bfoOptions = new BitmapFactory.Options();
                        bfoOptions.inSampleSize = chk_sam_size;
                        bitmap = BitmapFactory.decodeFile(FilePath, bfoOptions);
                        samplesize = chk_sam_size;
                    }
                }
            }

            // Rotates the decoded bitmap by the EXIF angle with filtering. If decodeFile returned
            // null, getWidth throws NullPointerException, which the outer catch logs, and the
            // preview keeps its previous image.
            Matrix matrix = new Matrix();
            matrix.postRotate(getImageOrientation(FilePath));
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);



            imgView.setImageBitmap(bitmap);


            // The full-size label uses orgbytes, the original file size, not the size of the
            // decoded bitmap.
            int file_size = orgbytes;
            float mb = (float) file_size / (1024 * 1024);
            float kb = (float) file_size / (1024);

            String fisize = "";

            if (file_size > 1048576) {

                if (mb >= 100) {
                    fisize = String.format("%.1f", mb) + " MB";
                } else {
                    fisize = String.format("%.1f", mb) + " MB";
                }

            } else {
                fisize = String.format("%.1f", kb) + " KB";

            }
            TextView txt_f_resolutionper = (TextView) findViewById(R.id.txt_f_resolutionper);
            TextView txt_f_resolutionperdesc = (TextView) findViewById(R.id.txt_f_resolutionperdesc);
            String per_img = "100%";


            per_img = per_img + " (" + fisize + ")";
            txt_f_resolutionper.setText(per_img);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as lar_img, except that it does not delete Temp.jpg and decodes at sample size 2 in
     * every bucket. Its label is the percentage orgbytes against orgbytes, which is "100.0%"
     * whenever orgbytes is non-zero.
     */
    public void lar_img1() {
        File outdir;
        outdir = new File(Environment.getExternalStorageDirectory(), "HawkSNAPP/Temp");

        LinearLayout ll_f_swiperesolution = (LinearLayout) findViewById(R.id.ll_f_swiperesolution);

        ll_f_swiperesolution.setBackgroundColor(Color.parseColor("#66000050"));
        check_size1();

        try {
            ImageView imgView = (ImageView) findViewById(R.id.img_f_Prev);
            imgView.setVisibility(View.VISIBLE);


            Bitmap bitmap;

            BitmapFactory.Options bfoOptions = new BitmapFactory.Options();
            int chk_sam_size = 0;

            if (chk_size == 2) {
                chk_sam_size = 2;
                bfoOptions.inSampleSize = 2;
            } else if (chk_size == 1) {
                chk_sam_size = 2;
                bfoOptions.inSampleSize = 2;
            } else if (chk_size == 0) {
                chk_sam_size = 2;
                bfoOptions.inSampleSize = 2;
            }
            try {
                bitmap = BitmapFactory.decodeFile(FilePath, bfoOptions);
                samplesize = chk_sam_size;
            } catch (OutOfMemoryError cc) {
                try {
                    chk_sam_size = chk_sam_size + 2;
                    bfoOptions = new BitmapFactory.Options();
                    bfoOptions.inSampleSize = chk_sam_size;
                    bitmap = BitmapFactory.decodeFile(FilePath, bfoOptions);
                    samplesize = chk_sam_size;
                } catch (OutOfMemoryError aa) {
                    try {
                        chk_sam_size = chk_sam_size + 2;
                        bfoOptions = new BitmapFactory.Options();
                        bfoOptions.inSampleSize = chk_sam_size;
                        bitmap = BitmapFactory.decodeFile(FilePath, bfoOptions);
                        samplesize = chk_sam_size;
                    } catch (OutOfMemoryError bb) {
                        chk_sam_size = chk_sam_size + 2;
                        bfoOptions = new BitmapFactory.Options();
                        bfoOptions.inSampleSize = chk_sam_size;
                        bitmap = BitmapFactory.decodeFile(FilePath, bfoOptions);
                        samplesize = chk_sam_size;
                    }
                }
            }

            Matrix matrix = new Matrix();
            matrix.postRotate(getImageOrientation(FilePath));
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            imgView.setImageBitmap(bitmap);

            int file_size = orgbytes;
            float mb = (float) file_size / (1024 * 1024);
            float kb = (float) file_size / (1024);

            String fisize = "";
            // Integer division happens before the float conversion, so the percentage is always a
            // whole number.
            float per = ((100 * file_size) / orgbytes);
            String unit = "";
            unit = Float.toString(per) + "%";


            if (file_size > 1048576) {

                if (mb >= 100) {
                    fisize = String.format("%.1f", mb) + " MB";
                } else {
                    fisize = String.format("%.1f", mb) + " MB";
                }

            } else {
                fisize = String.format("%.1f", kb) + " KB";

            }
            TextView txt_f_resolutionper = (TextView) findViewById(R.id.txt_f_resolutionper);
            TextView txt_f_resolutionperdesc = (TextView) findViewById(R.id.txt_f_resolutionperdesc);
            String per_img = unit;


            per_img = per_img + " (" + fisize + ")";
            txt_f_resolutionper.setText(per_img);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the middle level and writes it as HawkSNAPP/Temp/Temp.jpg, which Proceed later finds
     * in place of a copy of the original. check_size1 runs first so that chk_size and orgbytes
     * match FilePath.
     */
    public void mid_img() {

        check_size1();

        File outdir;
        outdir = new File(Environment.getExternalStorageDirectory(), "HawkSNAPP/Temp");

        LinearLayout ll_f_swiperesolution = (LinearLayout) findViewById(R.id.ll_f_swiperesolution);

        ll_f_swiperesolution.setBackgroundColor(Color.parseColor("#66000080"));

        try {
            ImageView imgView = (ImageView) findViewById(R.id.img_f_Prev);
            imgView.setVisibility(View.VISIBLE);

            Bitmap bitmap;

            BitmapFactory.Options bfoOptions = new BitmapFactory.Options();
            int chk_sam_size = 0;

            // Middle-level sample sizes are 8, 6 and 4 for buckets 2, 1 and 0. A 3,000,000-byte
            // file (bucket 1) is decoded at 6.
            if (chk_size == 2) {
                chk_sam_size = 8;
                bfoOptions.inSampleSize = 8;
            } else if (chk_size == 1) {
                chk_sam_size = 6;
                bfoOptions.inSampleSize = 6;
            } else if (chk_size == 0) {
                chk_sam_size = 4;
                bfoOptions.inSampleSize = 4;
            }

            // Each OutOfMemoryError retries with 2 added, so bucket 2 tries 8, 10, 12 and 14; an
            // error on the fourth try is not caught here, because the outer catch handles
            // NullPointerException only.
            try {
                bitmap = BitmapFactory.decodeFile(FilePath, bfoOptions);
                samplesize = chk_sam_size;
            } catch (OutOfMemoryError cc) {
                try {
                    chk_sam_size = chk_sam_size + 2;
                    bfoOptions = new BitmapFactory.Options();
                    bfoOptions.inSampleSize = chk_sam_size;
                    bitmap = BitmapFactory.decodeFile(FilePath, bfoOptions);
                    samplesize = chk_sam_size;
                } catch (OutOfMemoryError aa) {
                    try {
                        chk_sam_size = chk_sam_size + 2;
                        bfoOptions = new BitmapFactory.Options();
                        bfoOptions.inSampleSize = chk_sam_size;
                        bitmap = BitmapFactory.decodeFile(FilePath, bfoOptions);
                        samplesize = chk_sam_size;
                    } catch (OutOfMemoryError bb) {
                        chk_sam_size = chk_sam_size + 2;
                        bfoOptions = new BitmapFactory.Options();
                        bfoOptions.inSampleSize = chk_sam_size;
                        bitmap = BitmapFactory.decodeFile(FilePath, bfoOptions);
                        samplesize = chk_sam_size;
                    }
                }
            }

            Matrix matrix = new Matrix();
            matrix.postRotate(getImageOrientation(FilePath));
            // The preview shows the rotated bitmap, and the rotated bitmap is the one compressed
            // to the file below.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            imgView.setImageBitmap(bitmap);

            // The JPEG is first written under a name built from the bitmap's string form in the
            // Temp folder, then renamed to Temp.jpg below. The first assignment is replaced at
            // once by the second. The Temp folder is not created here; if it is missing, the write
            // throws and the inner catch logs it.
            File smlfile = new File(bitmap + ".jpeg");
            smlfile = new File(outdir.getPath() + File.separator + bitmap + ".jpg");

            if (smlfile.exists()) {
                smlfile.delete();
            }


            try {
                FileOutputStream out = new FileOutputStream(smlfile);
                // Quality 100 re-encodes the rotated preview bitmap, so the written file's
                // dimensions are the decoded size, not the original's.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();

                // Any earlier Temp.jpg is deleted before the rename, and the rename result is not
                // checked. If the rename fails, the size read below comes out as 0.
                File csmlfile = new File(outdir.getPath() + File.separator + "Temp" + ".jpg");

                if (csmlfile.exists()) {
                    csmlfile.delete();
                }
                smlfile.renameTo(csmlfile);

                int file_size = 0;

                try {
                    FileInputStream fs = new FileInputStream(csmlfile);
                    file_size = fs.available();
                    fs.close();
                } catch (Exception e) {
                }

                // Measures the Temp.jpg now on disk. The percentage is this size against orgbytes;
                // for example 300,000 bytes against 3,000,000 gives 10, shown as "10.0% (293.0
                // KB)". An orgbytes of 0 makes the division throw ArithmeticException, which the
                // surrounding catch logs, leaving the label as set by check_size1.
                temporgbytes = file_size;
                float mb = (float) file_size / (1024 * 1024);
                float kb = (float) file_size / (1024);

                String fisize = "";
                float per = ((100 * file_size) / orgbytes);
                String unit = "";
                unit = Float.toString(per) + "%";

                if (file_size > 1048576) {

                    if (mb >= 100) {
                        fisize = String.format("%.1f", mb) + " MB";
                    } else {
                        fisize = String.format("%.1f", mb) + " MB";
                    }

                } else {
                    fisize = String.format("%.1f", kb) + " KB";

                }
                TextView txt_f_resolutionper = (TextView) findViewById(R.id.txt_f_resolutionper);
                TextView txt_f_resolutionperdesc = (TextView) findViewById(R.id.txt_f_resolutionperdesc);
                String per_img = unit;


                per_img = per_img + " (" + fisize + ")";
                txt_f_resolutionper.setText(per_img);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as mid_img, but for the small level: it decodes with larger sample sizes and sets
     * the S background before writing Temp.jpg.
     */
    public void sml_img() {

        check_size1();

        File outdir;
        outdir = new File(Environment.getExternalStorageDirectory(), "HawkSNAPP/Temp");
        LinearLayout ll_f_swiperesolution = (LinearLayout) findViewById(R.id.ll_f_swiperesolution);
        ll_f_swiperesolution.setBackgroundColor(Color.parseColor("#660000b0"));

        try {

            ImageView imgView = (ImageView) findViewById(R.id.img_f_Prev);
            imgView.setVisibility(View.VISIBLE);

            Bitmap bitmap;

            BitmapFactory.Options bfoOptions = new BitmapFactory.Options();
            int chk_sam_size = 0;

            // Small-level sample sizes are 10, 8 and 6 for buckets 2, 1 and 0, each 2 more than
            // mid_img's. With the same +2 retries, bucket 0 tries 6, 8, 10 and 12.
            if (chk_size == 2) {
                chk_sam_size = 10;
                bfoOptions.inSampleSize = 10;
            } else if (chk_size == 1) {
                chk_sam_size = 8;
                bfoOptions.inSampleSize = 8;
            } else if (chk_size == 0) {
                chk_sam_size = 6;
                bfoOptions.inSampleSize = 6;
            }
            try {
                bitmap = BitmapFactory.decodeFile(FilePath, bfoOptions);
                samplesize = chk_sam_size;
            } catch (OutOfMemoryError cc) {
                try {
                    chk_sam_size = chk_sam_size + 2;
                    bfoOptions = new BitmapFactory.Options();
                    bfoOptions.inSampleSize = chk_sam_size;
                    bitmap = BitmapFactory.decodeFile(FilePath, bfoOptions);
                    samplesize = chk_sam_size;
                } catch (OutOfMemoryError aa) {
                    try {
                        chk_sam_size = chk_sam_size + 2;
                        bfoOptions = new BitmapFactory.Options();
                        bfoOptions.inSampleSize = chk_sam_size;
                        bitmap = BitmapFactory.decodeFile(FilePath, bfoOptions);
                        samplesize = chk_sam_size;
                    } catch (OutOfMemoryError bb) {
                        chk_sam_size = chk_sam_size + 2;
                        bfoOptions = new BitmapFactory.Options();
                        bfoOptions.inSampleSize = chk_sam_size;
                        bitmap = BitmapFactory.decodeFile(FilePath, bfoOptions);
                        samplesize = chk_sam_size;
                    }
                }
            }

            Matrix matrix = new Matrix();
            matrix.postRotate(getImageOrientation(FilePath));
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            imgView.setImageBitmap(bitmap);

            // As in mid_img, the file is written under a name from the bitmap's string form and
            // then renamed to Temp.jpg.
            File smlfile = new File(bitmap + ".jpeg");
            smlfile = new File(outdir.getPath() + File.separator + bitmap + ".jpg");

            if (smlfile.exists()) {
                smlfile.delete();
            }

            try {

                FileOutputStream out = new FileOutputStream(smlfile);


                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();

                File csmlfile = new File(outdir.getPath() + File.separator + "Temp" + ".jpg");

                if (csmlfile.exists()) {
                    csmlfile.delete();
                }
                smlfile.renameTo(csmlfile);

                int file_size = 0;

                try {
                    FileInputStream fs = new FileInputStream(csmlfile);
                    file_size = fs.available();
                    fs.close();
                } catch (Exception e) {

                }

                temporgbytes = file_size;

                float mb = (float) file_size / (1024 * 1024);
                float kb = (float) file_size / (1024);

                String fisize = "";
                // Whole-number percentage of the Temp.jpg size against the original. For example
                // 120,000 bytes against 3,000,000 gives 4, shown as "4.0% (117.2 KB)".
                float per = ((100 * file_size) / orgbytes);
                String unit = "";
                unit = Float.toString(per) + "%";

                if (file_size > 1048576) {

                    if (mb >= 100) {
                        fisize = String.format("%.1f", mb) + " MB";
                    } else {
                        fisize = String.format("%.1f", mb) + " MB";
                    }

                } else {
                    fisize = String.format("%.1f", kb) + " KB";

                }
                TextView txt_f_resolutionper = (TextView) findViewById(R.id.txt_f_resolutionper);
                TextView txt_f_resolutionperdesc = (TextView) findViewById(R.id.txt_f_resolutionperdesc);
                String per_img = unit;


                per_img = per_img + " (" + fisize + ")";
                txt_f_resolutionper.setText(per_img);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same measurement and bucketing as check_size, without the "too small" message. The decode
     * methods call it before they choose a sample size.
     */
    public void check_size1() {

        File mediaStorageDir = new File(FilePath);
        String filename = mediaStorageDir.getAbsolutePath();

        int file_size = 0;

        try {
            FileInputStream fs = new FileInputStream(mediaStorageDir);
            file_size = fs.available();
            fs.close();
        } catch (Exception e) {

        }

        orgbytes = file_size;

        float mb = (float) file_size / (1024 * 1024);
        float kb = (float) file_size / (1024);

        String fisize = "";

        if (file_size > 1048576) {

            if (mb >= 100) {
                fisize = String.format("%.1f", mb) + " MB";
            } else {
                fisize = String.format("%.1f", mb) + " MB";
            }

        } else {
            fisize = String.format("%.1f", kb) + " KB";

        }
        TextView txt_f_resolutionper = (TextView) findViewById(R.id.txt_f_resolutionper);
        TextView txt_f_resolutionperdesc = (TextView) findViewById(R.id.txt_f_resolutionperdesc);

        txt_f_resolutionper.setText("100% (" + fisize + ")");

        if (file_size > 4194304) {
            chk_size = 2;
        } else if (file_size > 2097152) {
            chk_size = 1;
        } else {
            chk_size = 0;
        }
    }

    /**
     * Saves the picked image as a new pic_dtl record and files, then hands over to
     * SNAPP_E_Activity. Without a prior decrease action in this instance it only shows the dialog
     * below.
     */
    public void Proceed(View view) {

        if (IfSwiped_gallery) {
            String pic_id = "";
            String pic_name = "";
            String pic_time = "";

            String master_id = "0";
            // Sorts numerically, so "10" comes before "9". The first row's pic_id is taken as the
            // current highest id.
            Cursor cursor_latest = snAppDB.rawQuery("select * from pic_dtl ORDER BY cast(pic_id as decimal) desc;", null);

            if (cursor_latest.getCount() > 0) {
                cursor_latest.moveToFirst();
                master_id = cursor_latest.getString(cursor_latest.getColumnIndex("pic_id")).trim().toUpperCase();

            }
            cursor_latest.close();

            // Next id is the highest plus 1. For example "41" gives 42; no rows ("0") gives 1, and
            // an id that does not parse as an integer also leaves 1.
            int mas_inc = 1;
            try {
                mas_inc = Integer.parseInt(master_id.trim());
                mas_inc = mas_inc + 1;
            } catch (Exception e) {
            }

            String master_inc = Integer.toString(mas_inc).trim();

            Cursor cursor_name = snAppDB.rawQuery("select * from sel_gallerypic_time;", null);

            String sel_gallerypic_time = null;

            if (cursor_name.getCount() > 0) {
                cursor_name.moveToFirst();
                sel_gallerypic_time = cursor_name.getString(cursor_name.getColumnIndex("pic_time")).trim().toUpperCase();


            }
            cursor_name.close();

            // Uses the picked file's modification time from sel_gallerypic_time when present,
            // otherwise the local time now. strftime normalises it and ".000" is appended to match
            // the yyyy-MM-dd HH:mm:ss.000 form. The row holds ten values: id, "SNAPP_" plus the
            // id, the timestamp, three empty strings, the timestamp again, an empty string, 'N'
            // and an empty string.
            if (sel_gallerypic_time != null) {
                snAppDB.execSQL("Insert INTO pic_dtl values('" + master_inc + "','SNAPP_" + master_inc + "', rtrim(strftime('%Y-%m-%d %H:%M:%S', '" + sel_gallerypic_time + "')) || '.000','','','',rtrim(strftime('%Y-%m-%d %H:%M:%S', '" + sel_gallerypic_time + "')) || '.000','','N','');");
            } else {
                snAppDB.execSQL("Insert INTO pic_dtl values('" + master_inc + "','SNAPP_" + master_inc + "', rtrim(strftime('%Y-%m-%d %H:%M:%S', 'now','localtime')) || '.000','','','',rtrim(strftime('%Y-%m-%d %H:%M:%S', 'now','localtime')) || '.000','','N','');");
            }
            // Reads the inserted row back. pic_id stays empty if the insert produced no row with
            // that id, and that emptiness later stops the hand-over to SNAPP_E_Activity.
            Cursor cursorABC = snAppDB.rawQuery("select * from pic_dtl where (pic_id = '" + master_inc + "');", null);

            if (cursorABC.getCount() > 0) {
                cursorABC.moveToFirst();

                pic_id = cursorABC.getString(cursorABC.getColumnIndex("pic_id")).trim().toUpperCase();
                pic_name = cursorABC.getString(cursorABC.getColumnIndex("pic_name")).trim().toUpperCase();
                pic_time = cursorABC.getString(cursorABC.getColumnIndex("pic_time")).trim().toUpperCase();
            }

            cursorABC.close();
            // Clears the stored time so the next pick starts without a leftover value.
            snAppDB.execSQL("DELETE FROM sel_gallerypic_time;");

            //////////////////Origina Image Save Begin/////////////////////////////////////

            boolean chk_f = false;

            File origin_path = new File(Environment.getExternalStorageDirectory() + File.separator + "HawkSNAPP/Org");
            File origin_file = new File(origin_path.getPath() + File.separator + "SNAPP_" + master_inc + ".jpg");

            //Creating Directories

            try {
                File mediaStorageDiror = new File(Environment
                        .getExternalStorageDirectory(), "/HawkSNAPP/Org");
                // Create the storage directory if it does not exist
                if (!mediaStorageDiror.exists()) {
                    if (!mediaStorageDiror.mkdirs()) {
                        Log.d("HawkSNAPP/Org", "Oops! Failed create "
                                + "HawkSNAPP/Org" + " directory");

                    }
                }

                mediaStorageDiror = new File(Environment
                        .getExternalStorageDirectory(), "/HawkSNAPP/Temp");
                // Create the storage directory if it does not exist
                if (!mediaStorageDiror.exists()) {
                    if (!mediaStorageDiror.mkdirs()) {
                        Log.d("HawkSNAPP/Temp", "Oops! Failed create "
                                + "HawkSNAPP/Temp" + " directory");

                    }
                }

                mediaStorageDiror = new File(Environment
                        .getExternalStorageDirectory(), "/HawkSNAPP/Thumbnails");
                // Create the storage directory if it does not exist
                if (!mediaStorageDiror.exists()) {
                    if (!mediaStorageDiror.mkdirs()) {
                        Log.d("HawkSNAPP/Thumbnails",
                                "Oops! Failed create " + "HawkSNAPP/Thumbnails"
                                        + " directory");
                    }
                }

                mediaStorageDiror = new File(Environment
                        .getExternalStorageDirectory(),
                        "/HawkSNAPP/Temp/Temp.jpg"
                );
                // chk_f is true when no Temp.jpg exists, which is the L level (lar_img and
                // onCreate delete it). In that case the original is copied to Temp.jpg below, so
                // later steps find a file there at every level.
                chk_f = !mediaStorageDiror.exists();


            } catch (Exception e) {

            }

            //Moving Origin Pic..

            try {
                // Copies the original byte for byte into Org/SNAPP_<pic_id>.jpg in 1 KB chunks.
                // Any failure to open or copy is ignored, and a failed Org copy also skips the
                // Temp copy.
                FileInputStream fis = new FileInputStream(new File(FilePath)); //FilePath



                        FileOutputStream fos = new FileOutputStream(new File(
                                Environment.getExternalStorageDirectory(),
                                "/HawkSNAPP/Org" + File.separator + "SNAPP_" + pic_id + ".jpg"
                        ));


                byte[] buf = new byte[1024];
                int i = 0;
                while ((i = fis.read(buf)) != -1) {
                    fos.write(buf, 0, i);
                }
                fis.close();
                fos.flush();
                fos.close();

                if (chk_f) {
                    fis = new FileInputStream(new File(FilePath)); //FilePath


                            fos = new FileOutputStream(new File(
                                    Environment.getExternalStorageDirectory(),
                                    "/HawkSNAPP/Temp" + File.separator + "Temp.jpg"
                            ));


                    buf = new byte[1024];
                    i = 0;
                    while ((i = fis.read(buf)) != -1) {
                        fos.write(buf, 0, i);
                    }
                    fis.close();
                    fos.flush();
                    fos.close();
                }

            } catch (FileNotFoundException e) {

            } catch (Exception e) {

            }

            // Only with a known pic_id does sel_pic get that single id and SNAPP_E_Activity start.
            // finish() does not return, so thmbnail below still runs, in both cases, and decodes
            // the Org copy named by pic_id.
            if (!TextUtils.isEmpty(pic_id)) {
                snAppDB.execSQL("Delete from sel_pic ;");
                snAppDB.execSQL("Insert INTO sel_pic(pic_id) values('" + pic_id + "');");

                Intent intent = new Intent(this, SNAPP_E_Activity.class);
                startActivity(intent);
                finish();
            }

            //////////////////Thumb Part Begin///////////////////////
            thmbnail("SNAPP_" + pic_id);

        } else {
            // 1. Instantiate an AlertDialog.Builder with its constructor
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // 2. Chain together various setter methods to set the dialog characteristics
            builder.setMessage("Please swipe to reduce size and then proceed!!");
            // The dialog can be dismissed by its Ok button or by cancelling; either way nothing is
            // saved.
            builder.setCancelable(true);
            builder.setPositiveButton(
                    "Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            // 3. Get the AlertDialog from create()
            AlertDialog dialog = builder.create();
            dialog.show();
        }


    }

    /**
     * First preview after the relaunch, with sample sizes 2, 4 or 6 for buckets 0, 1 and 2, each
     * raised by 2 on OutOfMemoryError up to three times. It sets pic_type to "L" and records
     * samplesize. onCreate then calls lar_img, which decodes again.
     */
    private void previewCapturedImage() {
        try {


            if (chk_size == 0) {
                ImageView imgView = (ImageView) findViewById(R.id.img_f_Prev);
                imgView.setVisibility(View.VISIBLE);


                Bitmap bitmap;
                BitmapFactory.Options bfoOptions = new BitmapFactory.Options();
                bfoOptions.inSampleSize = 2;


                pic_type = "L";

                try {
                    bitmap = BitmapFactory.decodeFile(FilePath, bfoOptions);
                    samplesize = 2;
                } catch (OutOfMemoryError cc) {
                    try {
                        bfoOptions = new BitmapFactory.Options();
                        bfoOptions.inSampleSize = 4;
                        bitmap = BitmapFactory.decodeFile(FilePath, bfoOptions);
                        samplesize = 4;
                    } catch (OutOfMemoryError aa) {
                        try {
                            bfoOptions = new BitmapFactory.Options();
                            bfoOptions.inSampleSize = 6;
                            bitmap = BitmapFactory.decodeFile(FilePath, bfoOptions);
                            samplesize = 6;
                        } catch (OutOfMemoryError bb) {
                            bfoOptions = new BitmapFactory.Options();
                            bfoOptions.inSampleSize = 8;
                            bitmap = BitmapFactory.decodeFile(FilePath, bfoOptions);
                            samplesize = 8;
                        }
                    }
                }

                Matrix matrix = new Matrix();

                matrix.postRotate(getImageOrientation(FilePath));
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);


                imgView.setImageBitmap(bitmap);
            } else if (chk_size == 1) {
                // Buckets 1 and 2 show their bitmap in R.id.img_d_Prev, while bucket 0 uses
                // R.id.img_f_Prev. If the layout has no view with that id, setVisibility throws
                // NullPointerException and the catch below logs it.
                ImageView imgView = (ImageView) findViewById(R.id.img_d_Prev);
                imgView.setVisibility(View.VISIBLE);

                Bitmap bitmap;
                BitmapFactory.Options bfoOptions = new BitmapFactory.Options();
                bfoOptions.inSampleSize = 4;


                pic_type = "L";

                try {
                    bitmap = BitmapFactory.decodeFile(FilePath, bfoOptions);
                    samplesize = 4;
                } catch (OutOfMemoryError cc) {

                    try {
                        bfoOptions = new BitmapFactory.Options();
                        bfoOptions.inSampleSize = 6;
                        bitmap = BitmapFactory.decodeFile(FilePath, bfoOptions);
                        samplesize = 6;
                    } catch (OutOfMemoryError aa) {
                        try {
                            bfoOptions = new BitmapFactory.Options();
                            bfoOptions.inSampleSize = 8;
                            bitmap = BitmapFactory.decodeFile(FilePath, bfoOptions);
                            samplesize = 8;
                        } catch (OutOfMemoryError bb) {
                            bfoOptions = new BitmapFactory.Options();
                            bfoOptions.inSampleSize = 10;
                            bitmap = BitmapFactory.decodeFile(FilePath, bfoOptions);
                            samplesize = 10;
                        }

                    }
                }

                Matrix matrix = new Matrix();

                matrix.postRotate(getImageOrientation(FilePath));
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                imgView.setImageBitmap(bitmap);
            } else if (chk_size == 2) {
                ImageView imgView = (ImageView) findViewById(R.id.img_d_Prev);
                imgView.setVisibility(View.VISIBLE);

                Bitmap bitmap;
                BitmapFactory.Options bfoOptions = new BitmapFactory.Options();
                bfoOptions.inSampleSize = 6;


                pic_type = "L";

                try {
                    bitmap = BitmapFactory.decodeFile(FilePath, bfoOptions);
                    samplesize = 6;
                } catch (OutOfMemoryError cc) {
                    try {
                        bfoOptions = new BitmapFactory.Options();
                        bfoOptions.inSampleSize = 8;
                        bitmap = BitmapFactory.decodeFile(FilePath, bfoOptions);
                        samplesize = 8;
                    } catch (OutOfMemoryError aa) {

                        try {
                            bfoOptions = new BitmapFactory.Options();
                            bfoOptions.inSampleSize = 10;
                            bitmap = BitmapFactory.decodeFile(FilePath, bfoOptions);
                            samplesize = 10;
                        } catch (OutOfMemoryError bb) {

                            bfoOptions = new BitmapFactory.Options();
                            bfoOptions.inSampleSize = 12;
                            bitmap = BitmapFactory.decodeFile(FilePath, bfoOptions);
                            samplesize = 12;
                        }
                    }
                }
                Matrix matrix = new Matrix();
                matrix.postRotate(getImageOrientation(FilePath));
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);


                imgView.setImageBitmap(bitmap);
            }


        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the picker with request code 0, so its result is handled by onActivityResult like the
     * first pick.
     */
    public void Pick_gallery(View view) {

        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // Start the Intent
        startActivityForResult(galleryIntent, RESULT_LOAD_IMG);

    }

    /**
     * Decodes the saved original at a sample size 3 larger than the last preview decode and writes
     * it to HawkSNAPP/Thumbnails/<picImg_name>.jpg, replacing any existing file. For example, if
     * the last preview used sample size 4, the thumbnail uses 7. Write and rename errors are
     * ignored, and nothing is written when the original cannot be read.
     */
    public void thmbnail(String picImg_name) {

        File thbfilePath = new File(Environment
                .getExternalStorageDirectory(), "/HawkSNAPP/Thumbnails");

        File thbfilePath1 = new File(Environment.getExternalStorageDirectory() + File.separator + "HawkSNAPP/Org");

        int chk_sam_size = samplesize;
        BitmapFactory.Options bfoOptions = new BitmapFactory.Options();
        chk_sam_size = chk_sam_size + 3;
        bfoOptions.inSampleSize = chk_sam_size;


        // The source is the Org copy written by Proceed, not FilePath, so the thumbnail depends on
        // that copy having succeeded.
        fileUrithmb = Uri.fromFile((new File(thbfilePath1.getPath() + File.separator + picImg_name + ".jpg")));

        Bitmap bitmapthmb = BitmapFactory.decodeFile(fileUrithmb.getPath(), bfoOptions);
        if (bitmapthmb == null) return;

        Matrix matrixthmb = new Matrix();
        // The EXIF angle is read from the Org copy, which keeps the original's bytes, so the
        // thumbnail is rotated like the previews.
        matrixthmb.postRotate(getImageOrientation(fileUrithmb.getPath()));

        bitmapthmb = Bitmap.createBitmap(bitmapthmb, 0, 0, bitmapthmb.getWidth(), bitmapthmb.getHeight(), matrixthmb, true);

        // As with Temp.jpg, the thumbnail is written under a name built from the bitmap's string
        // form and then renamed to its final name.
        File thumbfile = new File(thbfilePath.getPath() + File.separator + bitmapthmb + ".jpg");

        if (thumbfile.exists()) {
            thumbfile.delete();
        }


        try {
            FileOutputStream out = new FileOutputStream(thumbfile);
            bitmapthmb.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            File csmlfile = new File(thbfilePath.getPath() + File.separator + picImg_name + ".jpg");

            if (csmlfile.exists()) {
                csmlfile.delete();
            }

            thumbfile.renameTo(csmlfile);


        } catch (Exception e) {

        }

    }

    /**
     * Same navigation as onBackPressed: opens SNAPP_C_Activity and finishes this one.
     */
    public void OnBackClick(View view) {

        Intent intent = new Intent(this, SNAPP_C_Activity.class);
        startActivity(intent);
        finish();
    }

    private GoogleApiClient client;

    /**
     * Connects the client built in onCreate before starting the app-indexing view action; onStop
     * ends the same action before disconnecting.
     */
    @Override
    public void onStart() {
        super.onStart();

        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "SNAPP_F_ Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://webapp.hawkinscookers.snapp_v1/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    /**
     * Ends the view action first and disconnects afterwards, the reverse of onStart, so the end
     * call still has a connected client.
     */
    @Override
    public void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "SNAPP_F_ Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://webapp.hawkinscookers.snapp_v1/http/host/path")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }

}
