/*
 * Captures a photo with the camera app into HawkSNAPP/Org, or reopens the latest original at a
 * level named in the launch extra, and shows it turned upright by its EXIF tag. Swipes or taps
 * step through four levels, L, L1, M and S. Each level decodes the original at a coarser
 * inSampleSize, and every level but L re-encodes the rotated bitmap to HawkSNAPP/Temp/Temp.jpg and
 * labels it with its share of the original's bytes. Static fields carry the database, pic_id, the
 * current level, the original's size and the last working sample factor between these steps. After
 * at least one step down, Proceed() writes a thumbnail, makes sure Temp.jpg exists, records pic_id
 * in sel_pic and moves on. start_move() must run first, since every query and both static file
 * helpers use the database it opens.
 */
package webapp.hawkinscookers.snapp_v1;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Each new instance, including the one CaptureImg() starts, sees the static fields as the previous
 * instance left them, since they live for the whole process.
 */
public class SNAPP_D_Activity extends AppCompatActivity {

    /**
     * Root folder under external storage: Org holds originals, Temp holds the reduced Temp.jpg and
     * Thumbnails holds the files thmbnail() writes.
     */
    private static final String IMAGE_DIRECTORY_NAME = "HawkSNAPP";
    /**
     * Opened by start_move(). The static helpers getOutputMediaFile() and getOutputMediaFile1()
     * query it, so they fail if called before any instance has run start_move().
     */
    static SQLiteDatabase snAppDB;
    View img_d_Prev;
    /**
     * Matched in onActivityResult() to pick out the camera's reply.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 0;
    /**
     * Its value selects the starting level: "L", "L1", "M", or anything else for S. When the extra
     * is absent, onCreate() starts a new capture instead.
     */
    public static final String extra_message_SNAPP_D_01 = "webapp.hawkinscookers.snapp_v1.MESSAGE_SNAPP_D_01";
    private static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * fileUri always names the original under Org. It is saved in onSaveInstanceState() so the
     * path survives the activity being recreated while the camera is open. fileUrithmb is set only
     * by thmbnail().
     */
    private Uri fileUri, fileUrithmb;// file url to store image
    /**
     * orgbytes is the original's byte count and the divisor for the percentage label. temporgbytes
     * is the size of the last Temp.jpg written. chk_size is the size band 0, 1 or 2 that picks the
     * starting sample factor. samplesize is the factor of the last decode that succeeded, which
     * thmbnail() reuses.
     */
    static int temporgbytes, orgbytes, chk_size,samplesize;
    /**
     * pic_id is set by getOutputMediaFile() when a capture begins and read by Proceed(). pic_type
     * is the level shown and must be set before dcrs() or incr() runs, since both call equals on
     * it.
     */
    static String pic_id="",pic_type;
    /**
     * Set only by stepping down, through a right swipe or the decrease tap. Proceed() refuses to
     * continue while it is false.
     */
    static boolean IfSwiped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snapp_d);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // start_move() may redirect to SNAPP_A_Activity and finish. The next line then stops
        // onCreate, so no capture or decode starts.
        start_move();
        if (isFinishing()) return;
        IfSwiped=false;
        // null means a fresh capture; any value means the original of the latest picture is
        // reopened at that level.
        String ckyn = getIntent().getStringExtra(extra_message_SNAPP_D_01);
        // Any leftover Temp.jpg from an earlier run is removed first. Proceed() then copies the
        // untouched original into its place if no reduced version stands, as at the full level.
        File imgDir1 = new File(Environment.getExternalStorageDirectory(), IMAGE_DIRECTORY_NAME + "/Temp");
        File imgFile1 = new File(imgDir1.getPath() + File.separator + "Temp.jpg");
        if(imgFile1.exists()){imgFile1.delete();}
        if(ckyn==null) {
            Snapping();
        }else{
            // getOutputMediaFileUri1() names Org/SNAPP_<max pic_id>.jpg without inserting a row,
            // e.g. a maximum of 7 gives SNAPP_7.jpg. pic_id itself is not changed here.
            fileUri = getOutputMediaFileUri1(MEDIA_TYPE_IMAGE);
            TextView rscresper = (TextView) findViewById(R.id.txt_d_resolutionper);
            LinearLayout swiperes=(LinearLayout) findViewById(R.id.ll_d_swiperesolution);
            // The percentage written in each branch is replaced once the level method measures the
            // file. check_size1() writes "100% (size)", and the smaller levels then write their
            // measured percentage.
            if(ckyn.equals("L")){
                pic_type="L";
                swiperes.setBackgroundColor(Color.parseColor("#66000050"));
                rscresper.setText("100%");
                lar_img();
            }else if(ckyn.equals("L1")){
                pic_type="L1";
                swiperes.setBackgroundColor(Color.parseColor("#66000080"));
                rscresper.setText("70%");
                lar_img1();
            }else if(ckyn.equals("M")) {
                pic_type="M";
                swiperes.setBackgroundColor(Color.parseColor("#66000050"));
                rscresper.setText("50%");
                mid_img();
            }else{
                pic_type="S";
                swiperes.setBackgroundColor(Color.parseColor("#660000b0"));
                rscresper.setText("30%");
                sml_img();
            }
        }

        LinearLayout swiperes=(LinearLayout) findViewById(R.id.ll_d_swiperesolution);
        // A right swipe steps to a smaller level and a left swipe to a larger one; vertical swipes
        // do nothing.
        swiperes.setOnTouchListener(new OnSwipeTouchListener(){
            public void onSwipeRight() {
                // Only stepping down arms Proceed(). Stepping up never clears the flag once it is
                // set.
                IfSwiped=true;
                dcrs();
            }
            public void onSwipeLeft() {
                incr();
            }
            public void onSwipeBottom() {
            }
            public void onSwipeTop() {
            }
        });

        LinearLayout swiperesdecr = (LinearLayout) findViewById(R.id.ll_d_swiperesolutiondecr);
        // Tap counterpart of the right swipe, with the same effect on IfSwiped.
        swiperesdecr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IfSwiped=true;
                dcrs();
            }
        });
        LinearLayout swiperesincr = (LinearLayout) findViewById(R.id.ll_d_swiperesolutionincr);
        // Tap counterpart of the left swipe; like it, this leaves IfSwiped alone.
        swiperesincr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incr();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_snapp_a, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
      //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Every other item is reported as handled without doing anything.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Always opens SNAPP_C_Activity anew and finishes this one, instead of returning to
        // whatever lies below in the back stack. The home item, the exit buttons and a camera
        // reply that isn't OK all leave this way.
        Intent intent = new Intent(this, SNAPP_C_Activity.class);
        startActivity(intent);
        this.finish();
    }
    /**
     * Returns false when there is no active network, and true while it is connected or still
     * connecting.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
    public void start_move(){
        // Opened before chk_auth(), because that check and every later query use this handle.
        snAppDB = this.openOrCreateDatabase("SNAPP_3_0", MODE_PRIVATE, null);
        img_d_Prev = (ImageView) findViewById(R.id.img_d_Prev);
        fileUri=null;
        chk_auth();
    }
    public void chk_auth() {
        // With no row marked 'OK' in verf_dtl, the user is sent to SNAPP_A_Activity and this
        // activity finishes. The cursor is closed on both paths.
        Cursor cur = snAppDB.rawQuery("SELECT * FROM verf_dtl WHERE stat_verf = 'OK';", null);
        if (cur.getCount() == 0) {
            Intent intent = new Intent(this, SNAPP_A_Activity.class);
            startActivity(intent);
            this.finish();
        }
        cur.close();
    }
    public void Snapping() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // This call already inserts a pic_dtl row and sets pic_id before the camera opens.
            // onActivityResult() deletes that row if the capture doesn't come back OK.
            fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            intent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The camera app writes the full-size JPEG to the path given in EXTRA_OUTPUT, and the
            // reply arrives in onActivityResult() with this request code.
            startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }

    public Uri getOutputMediaFileUri(int type) {
        // Carries the side effects of getOutputMediaFile(): a new pic_dtl row and a new pic_id.
        return Uri.fromFile(getOutputMediaFile(type));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept so fileUri is back in place before onActivityResult() reads it, if the system
        // destroyed this activity while the camera was in front.
        outState.putParcelable("file_uri", fileUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        fileUri = savedInstanceState.getParcelable("file_uri");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both cancel and any other non-OK result drop the picture's row and leave through
        // onBackPressed().
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // check_size() overwrites chk_size from the file's size, and the preview then
                // picks its starting sample factor from that band.
                chk_size = 0;
                check_size();
                previewCapturedImage();
            } else if (resultCode == RESULT_CANCELED) {
                // Removes the row that getOutputMediaFile() inserted for this capture, found by
                // the static pic_id.
                snAppDB.execSQL("DELETE FROM pic_dtl WHERE pic_id = ?;", new Object[]{pic_id});
                onBackPressed();
            } else {
               snAppDB.execSQL("DELETE FROM pic_dtl WHERE pic_id = ?;", new Object[]{pic_id});
               onBackPressed();
            }
        }
    }
    public void check_size(){
        File imgFile = new  File(fileUri.getPath());
        String pic_path = imgFile.getAbsolutePath();
        int temporgbytes = 0;
        try {
            FileInputStream in = new FileInputStream(imgFile);
            // available() on a freshly opened stream is taken as the file size. If opening fails,
            // the size stays 0, which falls into band 0 and the KB label.
            temporgbytes = in.available();
            in.close();
        } catch (Exception e) {
        }
        // orgbytes is the original's size, which all later percentages divide by.
        orgbytes=temporgbytes;
        float temporgmb =  (temporgbytes/1048576f);
        float temporgKb =  (temporgbytes/1024f);
        String str="";
        // The test is strictly greater, so exactly 1048576 bytes shows as "1024.0 KB". Example:
        // 3,500,000 bytes gives 3.34 MB, shown as "3.3 MB".
        if(temporgbytes>1048576){
            str= String.format("%.1f", temporgmb) + " MB";
        }else{
            str= String.format("%.1f", temporgKb) + " KB";
        }
        TextView rscresper = (TextView) findViewById(R.id.txt_d_resolutionper);
        TextView rscresperdesc = (TextView) findViewById(R.id.txt_d_resolutionperdesc);
        rscresper.setText("100% (" + str + ")");
        // Below 1 MiB the description warns that the image is too small; nothing else changes, and
        // the level controls still work.
        if(temporgbytes<1048576){
            LinearLayout swiperes=(LinearLayout) findViewById(R.id.ll_d_swiperesolution);
            LinearLayout swiperescon=(LinearLayout) findViewById(R.id.ll_d_swiperesolutiondecr);
            LinearLayout swiperesd4=(LinearLayout) findViewById(R.id.ll_d_swiperesolutioncontainer);
            LinearLayout swiperesd5=(LinearLayout) findViewById(R.id.ll_d_swiperesolutionincr);
            rscresperdesc.setText("Image is too Small.");
        }
        // Above 4 MiB is band 2, above 2 MiB is band 1, anything else is band 0; the
        // 3,500,000-byte example lands in band 1.
        if (temporgbytes > 4194304) {
            chk_size = 2;
        } else if (temporgbytes > 2097152) {
            chk_size = 1;
        } else {
            chk_size = 0;
        }
    }


    /**
     * The starting factor grows with the band: 2, 4 and 6 for bands 0, 1 and 2. Each
     * OutOfMemoryError retries with a factor 2 larger, at most three times, and an error on the
     * last try is not caught here. samplesize records the factor that worked.
     */
    private void previewCapturedImage() {
        try {
            if (chk_size == 0) {
                ImageView imageView = (ImageView) findViewById(R.id.img_d_Prev);
                imageView.setVisibility(View.VISIBLE);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // BitmapFactory rounds inSampleSize down to a power of two, so the tries 2, 4, 6
                // and 8 decode at 1/2, 1/4, 1/4 and 1/8 of each side.
                options.inSampleSize = 2;
                Bitmap bitmap = null;
                // The preview right after capture always counts as the full level, so dcrs() steps
                // next to L1.
                pic_type="L";
                try {
                    bitmap = BitmapFactory.decodeFile(fileUri.getPath(),options);
                    samplesize = 2;
                }catch (OutOfMemoryError outOfMemoryError) {
                    try {
                        options = new BitmapFactory.Options();
                        options.inSampleSize = 4;
                        bitmap = BitmapFactory.decodeFile(fileUri.getPath(),options);
                        samplesize = 4;
                    }
                    catch(OutOfMemoryError e1){
                        try {
                            options = new BitmapFactory.Options();
                            options.inSampleSize = 6;
                            bitmap = BitmapFactory.decodeFile(fileUri.getPath(),options);
                            samplesize = 6;
                        }catch(OutOfMemoryError e2){
                            options = new BitmapFactory.Options();
                            options.inSampleSize = 8;
                            bitmap = BitmapFactory.decodeFile(fileUri.getPath(),options);
                            samplesize = 8;
                        }
                    }
                }
                Matrix matrix = new Matrix();
                // Rotates by the EXIF angle so the preview stands upright. createBitmap with
                // filtering builds a new, rotated bitmap.
                matrix.postRotate(getImageOrientation(fileUri.getPath()));
                Bitmap newBM = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                imageView.setImageBitmap(newBM);
            }else if (chk_size == 1) {
                ImageView imageView = (ImageView) findViewById(R.id.img_d_Prev);
                imageView.setVisibility(View.VISIBLE);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                Bitmap bitmap = null;
                pic_type="L";
                try {
                    bitmap = BitmapFactory.decodeFile(fileUri.getPath(),options);
                    samplesize = 4;
                }catch (OutOfMemoryError e1) {
                    try {
                        options = new BitmapFactory.Options();
                        options.inSampleSize = 6;
                        bitmap = BitmapFactory.decodeFile(fileUri.getPath(),options);
                        samplesize = 6;
                    }
                    catch(OutOfMemoryError e2){
                        try {
                            options = new BitmapFactory.Options();
                            options.inSampleSize = 8;
                            bitmap = BitmapFactory.decodeFile(fileUri.getPath(),options);
                            samplesize = 8;
                        }catch(OutOfMemoryError e3){
                            options = new BitmapFactory.Options();
                            options.inSampleSize = 10;
                            bitmap = BitmapFactory.decodeFile(fileUri.getPath(),options);
                            samplesize = 10;
                        }
                    }
                }
                Matrix matrix = new Matrix();
                matrix.postRotate(getImageOrientation(fileUri.getPath()));
                Bitmap newBM = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                imageView.setImageBitmap(newBM);
            }else if (chk_size == 2) {
                ImageView imageView = (ImageView) findViewById(R.id.img_d_Prev);
                imageView.setVisibility(View.VISIBLE);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 6;
                Bitmap bitmap = null;
                pic_type="L";
                try {
                    bitmap = BitmapFactory.decodeFile(fileUri.getPath(),options);
                    samplesize = 6;
                }catch (OutOfMemoryError e1) {
                    try {
                        options = new BitmapFactory.Options();
                        options.inSampleSize = 8;
                        bitmap = BitmapFactory.decodeFile(fileUri.getPath(),options);
                        samplesize = 8;
                    }
                    catch(OutOfMemoryError e2){
                        try {
                            options = new BitmapFactory.Options();
                            options.inSampleSize = 10;
                            bitmap = BitmapFactory.decodeFile(fileUri.getPath(),options);
                            samplesize = 10;
                        }catch(OutOfMemoryError e3){
                            options = new BitmapFactory.Options();
                            options.inSampleSize = 12;
                            bitmap = BitmapFactory.decodeFile(fileUri.getPath(),options);
                            samplesize = 12;
                        }
                    }
                }
                Matrix matrix = new Matrix();
                matrix.postRotate(getImageOrientation(fileUri.getPath()));
                Bitmap newBM = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                imageView.setImageBitmap(newBM);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
    /**
     * Converts the EXIF orientation tag into degrees to rotate clockwise.
     */
    public static int getImageOrientation(final String imagePath) {
        int rotate = 0;
        try {
            File imageFile = new File(imagePath);
            int orientation = 0;
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            // A missing tag defaults to normal, which gives 0.
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations map to an angle; normal and mirrored orientations
            // leave rotate at 0.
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
            // A file whose EXIF cannot be read also yields 0.
            e.printStackTrace();
        }
        return rotate;
    }
    public Uri getOutputMediaFileUri1(int type) {
        return Uri.fromFile(getOutputMediaFile1(type));
    }

    /**
     * Points at the original of the most recent picture without adding a row, unlike
     * getOutputMediaFile().
     */
    public static File getOutputMediaFile1(int type) {

        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "/" + IMAGE_DIRECTORY_NAME + "/Org");
        // Creates Org when it is missing, and returns null if that fails.
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create " + IMAGE_DIRECTORY_NAME + "/Org directory");
                return null;
            }
        }
        // Takes max(pic_id), or 0 when pic_dtl is empty; e.g. a maximum of 9 gives
        // Org/SNAPP_9.jpg.
        Cursor cur = snAppDB.rawQuery("select (case when max(pic_id) is null then 0 else max(pic_id) end) as pic_id, datetime('now') as text from pic_dtl", null);
        int temp_pic_id = 0;
        String strdate = "";
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            temp_pic_id = Integer.parseInt(cur.getString(cur.getColumnIndex("pic_id")).trim());
            strdate = cur.getString(cur.getColumnIndex("text")).trim();
        }
        cur.close();
        String timeStamp = "SNAPP_" + Integer.toString(temp_pic_id);
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        String reportDate = sdf.format(cal.getTime());
        File mediaFile;
        // Any type other than MEDIA_TYPE_IMAGE gives null.
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + timeStamp + ".jpg");
        } else {
            return null;
        }
        return mediaFile;
    }

    /**
     * Steps one level down: L to L1, L1 to M, M to S; at S it only shows a toast. pic_type is
     * changed before the level method runs, so the stored level matches the image shown.
     */
    public void dcrs(){
        String cyn=pic_type;
        LinearLayout swiperes=(LinearLayout) findViewById(R.id.ll_d_swiperesolution);
        TextView rscresper = (TextView) findViewById(R.id.txt_d_resolutionper);
        if(cyn.equals("L")){
            swiperes.setBackgroundColor(Color.parseColor("#66000080"));
            pic_type="L1";
            lar_img1();
        }else if(cyn.equals("L1")) {
            swiperes.setBackgroundColor(Color.parseColor("#660000b0"));
            pic_type="M";
            mid_img();
        }else if(cyn.equals("M")) {
            swiperes.setBackgroundColor(Color.parseColor("#66000080"));
            pic_type="S";
            sml_img();
        }else if(cyn.equals("S")) {
            swiperes.setBackgroundColor(Color.parseColor("#660000b0"));
            Toast toast=Toast.makeText(getApplicationContext(),"Already Minimum Resolution!!",Toast.LENGTH_SHORT);
            // Enlarges the toast text by reaching into the toast's default view, a LinearLayout
            // whose first child is the TextView. A text toast has no view from target SDK 30 on.
            if (toast.getView() != null) {
                TextView v = (TextView) ((LinearLayout) toast.getView()).getChildAt(0);
                v.setTextSize(30);
            }
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
            pic_type="S";
        }
    }
    /**
     * Steps one level up: S to M, M to L1, L1 to L; at L it only shows a toast.
     */
    public void incr(){
        String cyn=pic_type;
        LinearLayout swiperes=(LinearLayout) findViewById(R.id.ll_d_swiperesolution);
        TextView rscresper = (TextView) findViewById(R.id.txt_d_resolutionper);
        if(cyn.equals("L")){
            swiperes.setBackgroundColor(Color.parseColor("#66000050"));
            // Shows the same enlarged, centred toast as dcrs().
            Toast toast=Toast.makeText(getApplicationContext(),"Already Maximum Resolution!!",Toast.LENGTH_SHORT);
            if (toast.getView() != null) {
                TextView v = (TextView) ((LinearLayout) toast.getView()).getChildAt(0);
                v.setTextSize(30);
            }
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
            pic_type="L";
        }else if(cyn.equals("L1")) {
            swiperes.setBackgroundColor(Color.parseColor("#66000080"));
            pic_type="L";
            lar_img();
        }else if(cyn.equals("M")) {
            swiperes.setBackgroundColor(Color.parseColor("#66000050"));
            pic_type="L1";
            lar_img1();
        }else if(cyn.equals("S")) {
            swiperes.setBackgroundColor(Color.parseColor("#66000080"));
            pic_type="M";
            mid_img();
        }
    }

    /**
     * Full level. The original is decoded for preview only, no Temp.jpg is written and the one
     * left by a smaller level is removed, so Proceed() falls back to copying the original.
     */
    public void lar_img(){
        File imgDir1 = new File(Environment.getExternalStorageDirectory(), IMAGE_DIRECTORY_NAME + "/Temp");
        new File(imgDir1, "Temp.jpg").delete();
        int scabov=0;
        LinearLayout swiperes=(LinearLayout) findViewById(R.id.ll_d_swiperesolution);
        swiperes.setBackgroundColor(Color.parseColor("#66000050"));
        // Sets chk_size and orgbytes from the original before the factor is chosen.
        check_size1();
        try {
            ImageView imageView = (ImageView) findViewById(R.id.img_d_Prev);
            imageView.setVisibility(View.VISIBLE);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The full level decodes band 0 at full size (factor 1) and bands 1 and 2 at half. The
            // fallbacks add 2 each time, e.g. band 0 tries 1, 3, 5 and 7, which the decoder treats
            // as 1, 2, 4 and 4.
            if (chk_size == 2) {
                options.inSampleSize = 2;
                scabov=2;
            }else if (chk_size == 1) {
                options.inSampleSize = 2;
                scabov=2;
            }else if (chk_size == 0) {
                options.inSampleSize = 1;
                scabov=1;
            }
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeFile(fileUri.getPath(), options);
                samplesize=scabov;
            }catch(OutOfMemoryError e1) {
                try {
                    options = new BitmapFactory.Options();
                    options.inSampleSize = scabov+2;
                    bitmap = BitmapFactory.decodeFile(fileUri.getPath(), options);
                    samplesize=scabov+2;
                }catch (OutOfMemoryError e2) {
                    try {
                        options = new BitmapFactory.Options();
                        options.inSampleSize = scabov+4;
                        bitmap = BitmapFactory.decodeFile(fileUri.getPath(), options);
                        samplesize=scabov+4;
                    }catch (OutOfMemoryError e3) {
                        options = new BitmapFactory.Options();
                        options.inSampleSize = scabov+6;
                        bitmap = BitmapFactory.decodeFile(fileUri.getPath(), options);
                        samplesize=scabov+6;
                    }
                }
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(getImageOrientation(fileUri.getPath()));
            Bitmap newBM = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            imageView.setImageBitmap(newBM);
            // No file is written at this level, so the label shows the original's own size at
            // 100%.
            int temporgbytes=orgbytes;
            float temporgmb = (temporgbytes / 1048576f);
            float temporgKb = (temporgbytes / 1024f);
            String str="";
            if(temporgbytes>1048576){
                str= String.format("%.1f", temporgmb) + " MB";
            }else{
                str= String.format("%.1f", temporgKb) + " KB";
            }
            TextView rscresper = (TextView) findViewById(R.id.txt_d_resolutionper);
            TextView rscresperdesc = (TextView) findViewById(R.id.txt_d_resolutionperdesc);
            rscresper.setText("100% (" + str + ")");

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Level L1 decodes at factor 2 in every band, with fallbacks 4, 6 and 8. It rotates the
     * bitmap, re-encodes it as JPEG at quality 100 into Temp.jpg, and labels the result with its
     * share of the original's bytes.
     */
    public void lar_img1(){
        // check_size1() runs first so orgbytes is fresh for the percentage below.
        check_size1();
        File imgDir1 = new File(Environment.getExternalStorageDirectory(), IMAGE_DIRECTORY_NAME + "/Temp");
        int scabov=0;
        LinearLayout swiperes=(LinearLayout) findViewById(R.id.ll_d_swiperesolution);
        swiperes.setBackgroundColor(Color.parseColor("#66000080"));
        try {
            ImageView imageView = (ImageView) findViewById(R.id.img_d_Prev);
            imageView.setVisibility(View.VISIBLE);
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (chk_size == 2) {
                options.inSampleSize = 2;
                scabov=2;
            }else if (chk_size == 1) {
                options.inSampleSize = 2;
                scabov=2;
            }else if (chk_size == 0) {
                options.inSampleSize = 2;
                scabov=2;
            }
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeFile(fileUri.getPath(), options);
                samplesize=scabov;
            }catch(OutOfMemoryError e1) {
                try {
                    options = new BitmapFactory.Options();
                    options.inSampleSize = scabov+2;
                    bitmap = BitmapFactory.decodeFile(fileUri.getPath(), options);
                    samplesize=scabov+2;
                }catch (OutOfMemoryError e2) {
                    try {
                        options = new BitmapFactory.Options();
                        options.inSampleSize = scabov+4;
                        bitmap = BitmapFactory.decodeFile(fileUri.getPath(), options);
                        samplesize=scabov+4;
                    }catch (OutOfMemoryError e3) {
                        options = new BitmapFactory.Options();
                        options.inSampleSize = scabov+6;
                        bitmap = BitmapFactory.decodeFile(fileUri.getPath(), options);
                        samplesize=scabov+6;
                    }
                }
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(getImageOrientation(fileUri.getPath()));
            Bitmap newBM = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            imageView.setImageBitmap(newBM);
            final File imgFile = new  File(imgDir1.getPath() + File.separator + bitmap + ".jpeg");
            // The JPEG goes first to a file named by the bitmap's toString(), never Temp.jpg. It
            // is renamed over Temp.jpg only after it is fully written and closed.
            final File imgFile1 = new  File(imgDir1.getPath() + File.separator + bitmap +".jpg");
            if(imgFile1.exists()){imgFile1.delete();}
            try {
                // The Temp folder must already exist. If it doesn't, this throws and the catch
                // below prints it; no Temp.jpg is written, and the label keeps check_size1()'s
                // "100%" text.
                FileOutputStream out = new FileOutputStream(imgFile1);
                // The rotated bitmap is written, so the saved JPEG, which has no EXIF, stands
                // upright.
                newBM.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                final File imgFile2 = new  File(imgDir1.getPath() + File.separator + "Temp.jpg");
                if(imgFile2.exists()){imgFile2.delete();}
                imgFile1.renameTo(imgFile2);
                int temporgbytes = 0;
                try {
                    FileInputStream in = new FileInputStream(imgFile2);
                    temporgbytes = in.available();
                    in.close();
                } catch (Exception e) {
                }
                // Stored in the static field. The local variable of the same name shadows it,
                // hence the class-qualified name.
                SNAPP_D_Activity.temporgbytes=temporgbytes;
                float temporgmb =  (temporgbytes/1048576f);
                float temporgKb =  (temporgbytes/1024f);
                // The arithmetic is in int and then widened. Example: 1,200,000 of 3,500,000 bytes
                // gives 120,000,000 / 3,500,000 = 34, shown as "34.0%". An orgbytes of 0 throws
                // ArithmeticException, caught below. The product fits in an int only while
                // Temp.jpg stays under 21,474,837 bytes.
                float temradius =  (temporgbytes*100/orgbytes);
                String str1=Float.toString(temradius)+"%";
                String str="";
                if(temporgbytes>1048576){
                    str= String.format("%.1f", temporgmb) + " MB";
                }else{
                    str= String.format("%.1f", temporgKb) + " KB";
                }
                TextView rscresper = (TextView) findViewById(R.id.txt_d_resolutionper);
                TextView rscresperdesc = (TextView) findViewById(R.id.txt_d_resolutionperdesc);
                // The label reads like "34.0% (1.1 MB)" for the 1,200,000-byte example.
                rscresper.setText(str1 + " (" + str + ")");
            }catch (Exception e) {
                e.printStackTrace();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Level M starts at factor 4, 6 or 8 for bands 0, 1 and 2. For example, band 1 starts at 6,
     * which decodes at 1/4 per side. The rest matches lar_img1(), ending in Temp.jpg and a
     * percentage label.
     */
    public void mid_img(){
        check_size1();
        File imgDir1 = new File(Environment.getExternalStorageDirectory(), IMAGE_DIRECTORY_NAME + "/Temp");
        int scabov=0;
        LinearLayout swiperes=(LinearLayout) findViewById(R.id.ll_d_swiperesolution);
        swiperes.setBackgroundColor(Color.parseColor("#66000080"));
        try {
            ImageView imageView = (ImageView) findViewById(R.id.img_d_Prev);
            imageView.setVisibility(View.VISIBLE);
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (chk_size == 2) {
                options.inSampleSize = 8;
                scabov=8;
            }else if (chk_size == 1) {
                options.inSampleSize = 6;
                scabov=6;
            }else if (chk_size == 0) {
                options.inSampleSize = 4;
                scabov=4;
            }
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeFile(fileUri.getPath(), options);
                samplesize=scabov;
            }catch(OutOfMemoryError e1) {
                try {
                    options = new BitmapFactory.Options();
                    options.inSampleSize = scabov+2;
                    bitmap = BitmapFactory.decodeFile(fileUri.getPath(), options);
                    samplesize=scabov+2;
                }catch (OutOfMemoryError e2) {
                    try {
                        options = new BitmapFactory.Options();
                        options.inSampleSize = scabov+4;
                        bitmap = BitmapFactory.decodeFile(fileUri.getPath(), options);
                        samplesize=scabov+4;
                    }catch (OutOfMemoryError e3) {
                        options = new BitmapFactory.Options();
                        options.inSampleSize = scabov+6;
                        bitmap = BitmapFactory.decodeFile(fileUri.getPath(), options);
                        samplesize=scabov+6;
                    }
                }
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(getImageOrientation(fileUri.getPath()));
            Bitmap newBM = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            imageView.setImageBitmap(newBM);
            final File imgFile = new  File(imgDir1.getPath() + File.separator + bitmap + ".jpeg");
            final File imgFile1 = new  File(imgDir1.getPath() + File.separator + bitmap +".jpg");
            if(imgFile1.exists()){imgFile1.delete();}
            try {
                FileOutputStream out = new FileOutputStream(imgFile1);
                newBM.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                // Temp.jpg now holds the M image, and Proceed() uses it as it is.
                final File imgFile2 = new  File(imgDir1.getPath() + File.separator + "Temp.jpg");
                if(imgFile2.exists()){imgFile2.delete();}
                imgFile1.renameTo(imgFile2);
                int temporgbytes = 0;
                try {
                    FileInputStream in = new FileInputStream(imgFile2);
                    temporgbytes = in.available();
                    in.close();
                } catch (Exception e) {
                }
                SNAPP_D_Activity.temporgbytes=temporgbytes;
                float temporgmb =  (temporgbytes/1048576f);
                float temporgKb =  (temporgbytes/1024f);
                // Gives the same whole-number percentage as in lar_img1(), with the same zero and
                // int range limits.
                float temradius =  (temporgbytes*100/orgbytes);
                String str1=Float.toString(temradius)+"%";
                String str="";
                if(temporgbytes>1048576){
                    str= String.format("%.1f", temporgmb) + " MB";
                }else{
                    str= String.format("%.1f", temporgKb) + " KB";
                }
                TextView rscresper = (TextView) findViewById(R.id.txt_d_resolutionper);
                TextView rscresperdesc = (TextView) findViewById(R.id.txt_d_resolutionperdesc);
                rscresper.setText(str1 + " (" + str + ")");
            }catch (Exception e) {
                e.printStackTrace();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Level S starts at factor 6, 8 or 10 for bands 0, 1 and 2. For example, band 2 starts at 10,
     * which decodes at 1/8 per side. Otherwise it follows the same steps as lar_img1().
     */
    public void sml_img(){
        check_size1();
        File imgDir1 = new File(Environment.getExternalStorageDirectory(), IMAGE_DIRECTORY_NAME + "/Temp");
        int scabov=0;
        LinearLayout swiperes=(LinearLayout) findViewById(R.id.ll_d_swiperesolution);
        swiperes.setBackgroundColor(Color.parseColor("#660000b0"));
        try {
            ImageView imageView = (ImageView) findViewById(R.id.img_d_Prev);
            imageView.setVisibility(View.VISIBLE);
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (chk_size == 2) {
                options.inSampleSize = 10;
                scabov=10;
            }else if (chk_size == 1) {
                options.inSampleSize = 8;
                scabov=8;
            }else if (chk_size == 0) {
                options.inSampleSize = 6;
                scabov=6;
            }
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeFile(fileUri.getPath(), options);
                samplesize=scabov;
            }catch(OutOfMemoryError e1) {
                try {
                    options = new BitmapFactory.Options();
                    options.inSampleSize = scabov+2;
                    bitmap = BitmapFactory.decodeFile(fileUri.getPath(), options);
                    samplesize=scabov+2;
                }catch (OutOfMemoryError e2) {
                    try {
                        options = new BitmapFactory.Options();
                        options.inSampleSize = scabov+4;
                        bitmap = BitmapFactory.decodeFile(fileUri.getPath(), options);
                        samplesize=scabov+4;
                    }catch (OutOfMemoryError e3) {
                        options = new BitmapFactory.Options();
                        options.inSampleSize = scabov+6;
                        bitmap = BitmapFactory.decodeFile(fileUri.getPath(), options);
                        samplesize=scabov+6;
                    }
                }
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(getImageOrientation(fileUri.getPath()));
            Bitmap newBM = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            imageView.setImageBitmap(newBM);
            final File imgFile = new  File(imgDir1.getPath() + File.separator + bitmap + ".jpeg");
            final File imgFile1 = new  File(imgDir1.getPath() + File.separator + bitmap +".jpg");
            if(imgFile1.exists()){imgFile1.delete();}
            try {
                // As in lar_img1(), this throws when the Temp folder does not exist, and no
                // Temp.jpg is written.
                FileOutputStream out = new FileOutputStream(imgFile1);
                newBM.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
               final File imgFile2 = new  File(imgDir1.getPath() + File.separator + "Temp.jpg");
                if(imgFile2.exists()){imgFile2.delete();}
                imgFile1.renameTo(imgFile2);
                int temporgbytes = 0;
                try {
                    FileInputStream in = new FileInputStream(imgFile2);
                    temporgbytes = in.available();
                    in.close();
                } catch (Exception e) {
                }
                SNAPP_D_Activity.temporgbytes=temporgbytes;
                float temporgmb =  (temporgbytes/1048576f);
                float temporgKb =  (temporgbytes/1024f);
                // Gives the same whole-number percentage as in lar_img1().
                float temradius =  (temporgbytes*100/orgbytes);
                String str1=Float.toString(temradius)+"%";
                String str="";
                if(temporgbytes>1048576){
                    str= String.format("%.1f", temporgmb) + " MB";
                }else{
                    str= String.format("%.1f", temporgKb) + " KB";
                }
                TextView rscresper = (TextView) findViewById(R.id.txt_d_resolutionper);
                TextView rscresperdesc = (TextView) findViewById(R.id.txt_d_resolutionperdesc);
                rscresper.setText(str1 + " (" + str + ")");
            }catch (Exception e) {
                e.printStackTrace();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Measures the original and sets orgbytes and chk_size with the same bands as check_size(),
     * but without the too-small note. The level methods call it on every step, so their factors
     * and percentages use the current original.
     */
    public void check_size1(){
        File imgFile = new  File(fileUri.getPath());
        String pic_path = imgFile.getAbsolutePath();
        int temporgbytes = 0;
        try {
            FileInputStream in = new FileInputStream(imgFile);
            temporgbytes = in.available();
            in.close();
        } catch (Exception e) {
        }
        orgbytes=temporgbytes;
        float temporgmb =  (temporgbytes/1048576f);
        float temporgKb =  (temporgbytes/1024f);
        String str="";
        if(temporgbytes>1048576){
            str= String.format("%.1f", temporgmb) + " MB";
        }else{
            str= String.format("%.1f", temporgKb) + " KB";
        }
        TextView rscresper = (TextView) findViewById(R.id.txt_d_resolutionper);
        TextView rscresperdesc = (TextView) findViewById(R.id.txt_d_resolutionperdesc);
        // This "100%" text stays only where a level writes no Temp.jpg or fails before writing its
        // own label.
        rscresper.setText("100% (" + str + ")");
        if (temporgbytes > 4194304) {
            chk_size = 2;
        } else if (temporgbytes > 2097152) {
            chk_size = 1;
        } else {
            chk_size = 0;
        }
    }

    /**
     * Button handler that leaves through onBackPressed().
     */
    public void go_exit(View v){
        onBackPressed();
    }

    public void Proceed(View v){
        // IfSwiped is reset in onCreate(), so it is true only after a step down in this instance.
        if(IfSwiped) {
            // Builds the thumbnail from Org/SNAPP_<pic_id>.jpg, using the last sample factor plus
            // 3.
            thmbnail("SNAPP_" + pic_id);
            try {
                // Temp is created here when it is missing, though any Temp.jpg the level methods
                // wrote already needed it.
                File imgDir1 = new File(Environment.getExternalStorageDirectory(), "/" + IMAGE_DIRECTORY_NAME + "/Temp");
                if (!imgDir1.exists()) {
                    if (!imgDir1.mkdirs()) {
                        Log.d(IMAGE_DIRECTORY_NAME + "/Temp", "Oops! Failed create " + IMAGE_DIRECTORY_NAME + "/Temp directory");
                    }
                }
                File imgYZ = new File(Environment.getExternalStorageDirectory(), "/" + IMAGE_DIRECTORY_NAME + "/Temp/Temp.jpg");
                // No Temp.jpg means L was chosen last, or a level failed to write. The original is
                // then copied byte for byte in 1 KB chunks, so the next screen finds a Temp.jpg.
                if (!imgYZ.exists()) {
                    FileInputStream in;
                    try {
                        in = new FileInputStream(new File(fileUri.getPath()));
                        FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "/" + IMAGE_DIRECTORY_NAME + "/Temp" + File.separator + "Temp.jpg"));
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                        in.close();
                        out.flush();
                        out.close();
                    } catch (FileNotFoundException e) {
                    }
                }
            } catch (Exception e) {
            }
            // With an empty pic_id, the screen stays where it is.
            if (!TextUtils.isEmpty(pic_id)) {
                // sel_pic is emptied first, so it holds just this one id when SNAPP_E_Activity
                // opens.
                snAppDB.execSQL("Delete from sel_pic ;");
                snAppDB.execSQL("Insert INTO sel_pic(pic_id) values('" + pic_id + "');");
                Intent intent = new Intent(this, SNAPP_E_Activity.class);
                startActivity(intent);
                this.finish();
            }
        }else{
            // Without a step down, only a dismissable dialog asks for one.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage("Please swipe to reduce size and then proceed!!");
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    dialog.cancel();
                }});
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Restarts this activity without the level extra, so onCreate() takes the capture path and
     * getOutputMediaFile() adds a new row; this instance then finishes.
     */
    public void CaptureImg(View v){
        Intent intent = new Intent(this, SNAPP_D_Activity.class);
        startActivity(intent);
        this.finish();
    }

    public void OnBackClick(View v) {
        onBackPressed();
    }

    /**
     * Writes Thumbnails/<nam>.jpg from Org/<nam>.jpg at factor samplesize + 3. For example, 2
     * becomes 5, which decodes like 4. As in the level methods, it writes a toString-named file
     * and renames it over the target. The file written is the rotated newBM. Nothing is written
     * when the original cannot be read.
     */
    public void thmbnail(String nam){
        File imgDir1 = new File(Environment.getExternalStorageDirectory(), IMAGE_DIRECTORY_NAME + "/Thumbnails");
        File imgDir2 = new File(Environment.getExternalStorageDirectory(), IMAGE_DIRECTORY_NAME + "/Org");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // samplesize holds the factor of the last decode, so the thumbnail follows the level shown
        // last. For example, M in band 1 stored 6, which gives 9 and decodes at 1/8 per side.
        options.inSampleSize = samplesize+3;
        fileUrithmb = Uri.fromFile(new File(imgDir2.getPath() + File.separator + nam + ".jpg"));
        Bitmap bitmap = null;
        bitmap = BitmapFactory.decodeFile(fileUrithmb.getPath(), options);
        if (bitmap == null) return;
        Matrix matrix = new Matrix();
        matrix.postRotate(getImageOrientation(fileUrithmb.getPath()));
        Bitmap newBM = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The Thumbnails folder is not created here. If it is missing, opening the stream fails
        // and the catch below swallows the error.
        final File imgFile1 = new  File(imgDir1.getPath() + File.separator + bitmap +".jpg");
        if(imgFile1.exists()){imgFile1.delete();}
        try {
            FileOutputStream out = new FileOutputStream(imgFile1);
            newBM.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            final File imgFile2 = new  File(imgDir1.getPath() + File.separator + nam +".jpg");
            if(imgFile2.exists()){imgFile2.delete();}
            imgFile1.renameTo(imgFile2);
        }catch (Exception e) {
        }
    }

    /**
     * Allocates the next picture id as the highest pic_id plus 1; e.g. 41 gives 42 and
     * Org/SNAPP_42.jpg. An empty table starts from "0" and gives 1, and a top id that doesn't
     * parse also gives 1.
     */
    public static File getOutputMediaFile(int type) {
        String temp_pic_id = "0";
        // The cast to decimal makes "10" sort above "9", which plain text order would not.
        Cursor c = snAppDB.rawQuery("select * from pic_dtl ORDER BY cast(pic_id as decimal) desc;", null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            temp_pic_id = c.getString(c.getColumnIndex("pic_id")).trim().toUpperCase();
        }
        c.close();
        int tmp1;
        try{
            tmp1=Integer.parseInt(temp_pic_id.trim());
            tmp1=tmp1+1;
        }catch (Exception e){
            tmp1=1;
        }

        temp_pic_id=Integer.toString(tmp1).trim();

        // Inserts the row before any photo exists. Without a column list, the values fill the
        // table's columns in declared order: id, SNAPP_<id>, a local timestamp ending in .001,
        // three blanks, a timestamp ending in .000, a blank, 'N' and a blank.
        snAppDB.execSQL("Insert INTO pic_dtl values('" + temp_pic_id + "','SNAPP_" + temp_pic_id + "', rtrim(strftime('%Y-%m-%d %H:%M:%S', 'now','localtime')) || \'.001\','','','',rtrim(strftime('%Y-%m-%d %H:%M:%S', 'now','localtime')) || \'.000\','','N','');");
        // pic_id is static, so Proceed() and onActivityResult() read this same id.
        pic_id=temp_pic_id;
        // Unlike getOutputMediaFile1(), this does not create Org; the camera app writes to the
        // returned path.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator + IMAGE_DIRECTORY_NAME + "/Org");
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "SNAPP_" + temp_pic_id + ".jpg");
        } else {
            return null;
        }
        return mediaFile;
    }
}
