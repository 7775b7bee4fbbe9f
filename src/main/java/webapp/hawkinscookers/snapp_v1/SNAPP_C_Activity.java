/*
 * Shows the signed-in user's main menu and routes each choice to the next screen. On creation it
 * reopens the shared SQLite database and sends the user back to SNAPP_A_Activity when no verified
 * login row exists. It then reads the user code, fills the header from the app and user tables,
 * and clears the scratch picture tables. find_ord builds two matching lists, grid labels and
 * option codes in slno_arr, so that a tapped grid position maps to a code that go_gv_dtl turns
 * into a screen change. Taking a picture needs a camera and automatic network time, and the
 * HawkSNAPP folders on external storage are created once the storage permissions are held.
 */
package webapp.hawkinscookers.snapp_v1;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SNAPP_C_Activity extends AppCompatActivity {
    public final static String extra_message_SNAPP_C_01 = "webapp.hawkinscookers.snapp_v1.MESSAGE_SNAPP_C_01";
    CustomAdapter AD;
    /**
     * Both storage permissions are checked in checkPermissions, and only those not yet granted are
     * put into the request.
     */
    String[] permissions = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
    TextView txt_c_vrsn, txt_c_usernamedesg, txt_c_terr;
    /**
     * Option codes kept in the same order as the grid entries, so index i is the code for grid
     * position i; find_ord must append to this list and to the label list together or taps open
     * the wrong screen.
     */
    ArrayList<String> slno_arr = null;
    GridView gv_c_content;
    /**
     * Static, so one handle is shared by every instance of this activity; start_move closes any
     * earlier handle before opening a new one.
     */
    static SQLiteDatabase snAppDB;
    /**
     * Trimmed usrcd from the first usr_dtl row, or "" when that table is empty; find_ord picks the
     * menu from its length.
     */
    static String sel_usrcd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snapp_c);
        // start_move has to run before bind_screen because it finds the views, opens snAppDB and
        // sets sel_usrcd, all of which bind_screen and the deletes below use.
        start_move();
        bind_screen();
        // Empties the scratch picture tables so a new capture or upload flow does not see rows
        // left from an earlier visit.
        snAppDB.execSQL("DELETE FROM temp_take_more_pics_dtl;");
        snAppDB.execSQL("DELETE FROM sel_pic;");
        snAppDB.execSQL("DELETE FROM sel_pic_upld;");
        gv_c_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The clicked position indexes slno_arr inside go_gv_dtl.
                go_gv_dtl(position);
            }
        });

        /// DIRECTORY CREATION ///
        if (checkPermissions()) directory_creation();
        // Storage folders: when a permission is missing, checkPermissions returns false and the
        // folders are made later in onRequestPermissionsResult.
        setupActionBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_snapp_a, menu);
        return true;}

    private void setupActionBar() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (Up) item delegates to onBackPressed; every item is reported as handled by
        // returning true.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Finishes without starting another activity, so Android shows the previous activity in
        // the task, if there is one.
        finish();
    }

    public void chk_auth(){
        // A login counts as verified only when verf_dtl holds a row with stat_verf 'OK'; since
        // LOUT deletes those rows, a later visit after logout is sent to SNAPP_A_Activity.
        Cursor crs_auth = snAppDB.rawQuery("SELECT * FROM verf_dtl WHERE stat_verf = 'OK';", null);
        if(crs_auth.getCount() == 0){
            startActivity(new Intent(this, SNAPP_A_Activity.class));
            finish();
        }
        crs_auth.close();
    }

    public boolean isOnline() {
        // True when there is an active network that is connected or connecting; false when there
        // is no active network at all.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); NetworkInfo netInfo = cm.getActiveNetworkInfo(); if (netInfo != null && netInfo.isConnectedOrConnecting()) { return true; } return false; }

    public void start_move(){
        // Closing the handle left by an earlier instance keeps the static field from holding more
        // than one open connection.
        if (snAppDB != null) snAppDB.close();
        snAppDB = this.openOrCreateDatabase("SNAPP_3_0", MODE_PRIVATE, null);
        txt_c_vrsn = (TextView) findViewById(R.id.txt_c_vrsn);
        txt_c_usernamedesg = (TextView) findViewById(R.id.txt_c_usernamedesg);
        txt_c_terr = (TextView) findViewById(R.id.txt_c_terr);
        gv_c_content = (GridView) findViewById(R.id.gv_c_content);
        // Header fields are cleared first because bind_screen only sets them when its tables have
        // rows, so empty tables leave them blank.
        txt_c_vrsn.setText("");
        txt_c_usernamedesg.setText("");
        txt_c_terr.setText("");
        // chk_auth and get_usrcd run here so that sel_usrcd is set before bind_screen reaches
        // find_ord.
        chk_auth();
        get_usrcd();
    }

    public void get_usrcd(){
        // Only the first row is read; any further rows in usr_dtl are ignored.
        Cursor crs_usrcd = snAppDB.rawQuery("SELECT * FROM usr_dtl;", null);
        if (crs_usrcd.getCount() > 0) {
            crs_usrcd.moveToFirst();
            sel_usrcd = crs_usrcd.getString(crs_usrcd.getColumnIndex("usrcd")).trim();
        }
        else {
            sel_usrcd = "";
        }
        crs_usrcd.close();
    }

    public void bind_screen(){
        // Header values come from the first row of app_dtl and usr_fdtl, trimmed and upper-cased;
        // for example usrname " ab " and desg "mgr" display as "AB [MGR]".
        Cursor crs_app = snAppDB.rawQuery("select * from app_dtl;", null);
        if (crs_app.getCount() > 0) {
            crs_app.moveToFirst();
            String currVrsn = crs_app.getString(crs_app.getColumnIndex("curr_vrsn")).trim().toUpperCase();
            txt_c_vrsn.setText("Version: " + currVrsn);
        }
        crs_app.close();
        Cursor crs_userdtl = snAppDB.rawQuery("select * from usr_fdtl;", null);
        if (crs_userdtl.getCount() > 0) {
            crs_userdtl.moveToFirst();
            String usrname = crs_userdtl.getString(crs_userdtl.getColumnIndex("usrname"));
            usrname = usrname.trim().toUpperCase();
            String usrdesg = crs_userdtl.getString(crs_userdtl.getColumnIndex("desg"));
            usrdesg = usrdesg.trim().toUpperCase();
            String terr = crs_userdtl.getString(crs_userdtl.getColumnIndex("warea"));
            terr = terr.trim().toUpperCase();
            txt_c_usernamedesg.setText(usrname + " [" + usrdesg + "]");
            txt_c_terr.setText(terr);
        }
        crs_userdtl.close();
        // find_ord depends on sel_usrcd, which start_move already set through get_usrcd.
        find_ord();
    }

    public void find_ord(){
        // Both lists are rebuilt from scratch on each call, so calling again replaces the menu
        // instead of appending duplicates.
        slno_arr = new ArrayList();
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();


        // A user code of exactly seven characters gets four options, TSP, GSP, LSP and LOUT; any
        // other length, including "", also gets UPMR, five options in all.
        if(sel_usrcd.length() == 7){

            // 7-character user codes get no product master update //
            Map<String, String> mapop_1A = new HashMap<String, String>();
            mapop_1A.put("A", "Take a SNAPP");
            slno_arr.add("TSP");
            data.add(mapop_1A);

            Map<String, String> mapop_1E = new HashMap<String, String>();
            mapop_1E.put("A", "Import from Gallery");
            slno_arr.add("GSP");
            data.add(mapop_1E);

            Map<String, String> mapop_1B = new HashMap<String, String>();
            mapop_1B.put("A", "SNAPP List");
            slno_arr.add("LSP");
            data.add(mapop_1B);

            Map<String, String> mapop_1F = new HashMap<String, String>();
            mapop_1F.put("A", "Log Out");
            slno_arr.add("LOUT");
            data.add(mapop_1F);

        }
        else{

            Map<String, String> mapop_1A = new HashMap<String, String>();
            mapop_1A.put("A", "Take a SNAPP");
            slno_arr.add("TSP");
            data.add(mapop_1A);

            Map<String, String> mapop_1E = new HashMap<String, String>();
            mapop_1E.put("A", "Import from Gallery");
            slno_arr.add("GSP");
            data.add(mapop_1E);

            Map<String, String> mapop_1B = new HashMap<String, String>();
            mapop_1B.put("A", "SNAPP List");
            slno_arr.add("LSP");
            data.add(mapop_1B);

            Map<String, String> mapop_1C = new HashMap<String, String>();
            mapop_1C.put("A", "Update Product Master");
            slno_arr.add("UPMR");
            data.add(mapop_1C);

            Map<String, String> mapop_1D = new HashMap<String, String>();
            mapop_1D.put("A", "Log Out");
            slno_arr.add("LOUT");
            data.add(mapop_1D);
        }

        // Key "A" of each map is shown in the gv_sec_1_a view of each gv_startsec cell.
        String[] stringArray = {"A"};
        int[] intArray = {R.id.gv_sec_1_a};
        AD = new CustomAdapter(SNAPP_C_Activity.this, data, R.layout.gv_startsec, stringArray, intArray);
        gv_c_content.setAdapter(AD);
    }

    public void go_gv_dtl(int slno){

        // The code at the tapped position decides the screen; form_fill_mtpic is emptied before
        // any choice so the chosen flow starts with no form row from an earlier one.
        String rem_cd = slno_arr.get(slno);
        snAppDB.execSQL("DELETE FROM form_fill_mtpic");
        if(rem_cd.equals("TSP")){
            movetoDActivity();
        }
        else if(rem_cd.equals("GSP")) {
            startActivity(new Intent(this, SNAPP_F_Activity.class));
            finish();
        }
        else if(rem_cd.equals("RSP")) {
            // No action for this option //
        }
        else if(rem_cd.equals("LSP")) {
            startActivity(new Intent(this, SNAPP_N_Activity.class));
            finish();
        }
        else if(rem_cd.equals("UPMR")) {
            startActivity(new Intent(this, SNAPP_P_Activity.class));
            finish();
        }
        else if(rem_cd.equals("LOUT")) {
            // Logout deletes every verf_dtl row, which makes chk_auth redirect on any later start
            // of this screen.
            snAppDB.execSQL("DELETE FROM verf_dtl;");
            startActivity(new Intent(this, SNAPP_A_Activity.class));
            finish();
        }

    }

    public void openDateSettings() {
        Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
        // The settings screen is opened only when some activity resolves the intent, so
        // startActivity is not called with an unhandled intent.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    public void movetoDActivity(){
        // Leads to SNAPP_D_Activity only when the device has a camera and automatic time is on;
        // otherwise a dialog is shown and the menu stays open. From API 17 on the flag is read
        // from Settings.Global, and before that from Settings.System.
        snAppDB.execSQL("DELETE FROM temp_take_more_pics_dtl;");
        if (isDeviceSupportCamera()) {
            // CHECKING FOR AUTO DATE //
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    // A value of 1 means automatic time is on; any other value shows a dialog
                    // whose Ok button opens the date settings. A missing setting only prints the
                    // stack trace and leaves the user on the menu.
                    if (Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME)==1)
                    {
                        startActivity(new Intent(this, SNAPP_D_Activity.class));
                        finish();
                    }
                    else{
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("Please enable Auto Date Time");
                        builder.setCancelable(true);
                        builder.setNegativeButton(
                                "Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        openDateSettings();
                                    }
                                });
                        AlertDialog alert11 = builder.create();
                        alert11.show();
                    }
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // Same check as above for devices before API 17, where AUTO_TIME lives in
                    // Settings.System.
                    if(Settings.System.getInt(getContentResolver(), Settings.System.AUTO_TIME)==1)
                    {
                        startActivity(new Intent(this, SNAPP_D_Activity.class));
                        finish();
                    }
                    else{
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("Please enable Auto Date Time");
                        builder.setCancelable(true);
                        builder.setNegativeButton(
                                "Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        openDateSettings();
                                    }
                                });
                        AlertDialog alert11 = builder.create();
                        alert11.show();
                    }
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        else{
            // Without a camera the dialog only closes, and no capture screen is started.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Your Device does not support Camera.");
            builder.setCancelable(true);
            builder.setNegativeButton(
                    "Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert11 = builder.create();
            alert11.show();
        }
    }

    private boolean isDeviceSupportCamera() {
        // Asks the package manager whether the device reports FEATURE_CAMERA.
        if (getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Requests only the storage permissions not yet granted. Returns true when all are held; the
     * result callback then does not run, and the caller creates the folders itself.
     */
    private boolean checkPermissions() {
        List<String> permissionsNeeded = new ArrayList<>();
        for (String perm : permissions) {
            if ((ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED)) {
                permissionsNeeded.add(perm);
            }
        }
        if (!permissionsNeeded.isEmpty()) {
            // Request code 100 must match the case in onRequestPermissionsResult, which creates
            // the folders when the first permission asked for is granted.
            ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 100);
            return false;
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                // Only the first result is checked, which is the first permission put in the
                // request; a denial or an empty result array creates no folders.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    directory_creation();
                }
                break;
            default:
                break;
        }
    }

    private void directory_creation(){
        // Each folder sits under the external storage root, and mkdirs also creates the HawkSNAPP
        // parent when it does not exist.
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "HawkSNAPP/Org/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File dir1 = new File(Environment.getExternalStorageDirectory() + File.separator + "HawkSNAPP/Temp/");
        if (!dir1.exists()) {
            dir1.mkdirs();
        }
        File dir2 = new File(Environment.getExternalStorageDirectory() + File.separator + "HawkSNAPP/Upload/");
        if (!dir2.exists()) {
            dir2.mkdirs();
        }
        File dir3 = new File(Environment.getExternalStorageDirectory() + File.separator + "HawkSNAPP/Thumbnails/");
        if (!dir3.exists()) {
            dir3.mkdirs();
        }
        File dir4 = new File(Environment.getExternalStorageDirectory() + File.separator + "HawkSNAPP/OrgBackUp");
        if (!dir4.exists()) {
            dir4.mkdirs();
        }
    }

    /**
     * A SimpleAdapter that pads every grid cell and colors it by position.
     */
    public class CustomAdapter extends SimpleAdapter {

        public CustomAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        public View getView(int pos, View inView, ViewGroup parent) {
            View v = super.getView(pos, inView, parent);

            // After the 10-pixel padding, positions 0 to 14 take one of five background colors in
            // a repeating cycle, so position 5 gets the same color as position 0; positions 15 and
            // above get no color set here.
            v.setPadding(10, 10, 10, 10);

            // Changing Color Each Row //
            if (pos == 0 || pos == 5 || pos == 10) {
                // Set a background color for row 1 //
                v.setBackgroundColor(Color.parseColor("#66191100"));
            } else if (pos == 1 || pos == 6 || pos == 11) {
                // Set a background color for row 2 //
                v.setBackgroundColor(Color.parseColor("#66193300"));
            } else if (pos == 2 || pos == 7 || pos == 12) {
                // Set a background color for row 3 //
                v.setBackgroundColor(Color.parseColor("#661f3100"));
            } else if (pos == 3 || pos == 8 || pos == 13) {
                // Set a background color for row 4 //
                v.setBackgroundColor(Color.parseColor("#66195500"));
            } else if (pos == 4 || pos == 9 || pos == 14) {
                // Set a background color for row 5 //
                v.setBackgroundColor(Color.parseColor("#66197700"));
            }
            return v;
        }
    }


}
