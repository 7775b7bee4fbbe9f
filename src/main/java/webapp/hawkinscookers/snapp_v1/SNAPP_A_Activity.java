package webapp.hawkinscookers.snapp_v1;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SNAPP_A_Activity extends AppCompatActivity {

    static String uvrsn, umac;
    String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    static SQLiteDatabase snAppDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snapp_a);
        // The handle is static so other activities can reuse it; it is closed and reopened on every
        // onCreate of this screen.
        if (snAppDB != null) snAppDB.close();
        snAppDB = openOrCreateDatabase("SNAPP_3_0", MODE_PRIVATE, null);
        //	initializing variables
        uvrsn = "";
        umac = "";

        //	Creating tables
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS app_dtl " + "\t" + "(curr_vrsn\tVARCHAR);");                // setting the app version
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS btn_dtl " + "\t" + "(sl_no " + "\t\t" + "VARCHAR, btn_cd " + "\t" + "VARCHAR, btn_nm" + "\t\t" + "VARCHAR);");
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS dwn_dtl " + "\t" + "(beans " + "\t\t" + "VARCHAR, usr " + "\t\t" + "VARCHAR, netw" + "\t\t" + "VARCHAR, err" + "\t\t" + "VARCHAR);");
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS dev_dtl " + "\t" + "(mac_add" + "\t" + "VARCHAR, ip_add " + "\t" + "VARCHAR);");
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS getbtn_size (mac_add" + "\t" + "VARCHAR, btn_size VARCHAR);");
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS usr_dtl " + "\t" + "(usrcd" + "\t" + "\t" + "VARCHAR, passwrd " + "\t" + "\t" + "VARCHAR);");
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS verf_dtl " + "\t" + "(usrcd" + "\t" + "\t" + "VARCHAR, stat_verf" + "\t" + "\t" + "VARCHAR);");
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS offline_login " + "\t" + "(usrcd" + "\t" + "\t" + "VARCHAR, counter" + "\t" + "\t" + "VARCHAR);");
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS usr_fdtl " + "\t" + "(usrname\tVARCHAR, desg " + "\t" + "\t" + "\t" + "VARCHAR, warea " + "\t" + "\t" + "\t" + "VARCHAR);");
        // The tmp_ and org_ tables below are created in pairs with identical columns, so a column
        // added to one of a pair should be added to the other too.
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS tmp_subgrpnames   (sgn VARCHAR, sub_group_name VARCHAR, sub_grp_cd VARCHAR);");// FOR PRODUCTS
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS tmp_prdnames   " + "\t" + "(sl_no VARCHAR, group_cd VARCHAR, sub_group_code VARCHAR, prdcd VARCHAR, prd_name VARCHAR);");
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS tmp_prdrates   " + "\t" + "(sl_no VARCHAR, points VARCHAR, org_rate VARCHAR, cpc_rate VARCHAR, csd_rate VARCHAR, nep_rate VARCHAR);");
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS tmp_prdothdtl   " + "\t" + "(sl_no VARCHAR, nos_mc VARCHAR, p_pg_cod VARCHAR, pr_main_code VARCHAR, nep_p_pg_cod VARCHAR, nep_pr_main_code VARCHAR);");
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS tmp_newprd   " + "\t\t" + "(new_prdcd VARCHAR);");
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS tmp_discontprd   " + "\t" + "(prdcd VARCHAR);");
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS prdmast_vrsn  (vrsn VARCHAR);");
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS prod_dwn_time (time_load VARCHAR, time_to_show VARCHAR);");
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS org_subgrpnames     (sgn VARCHAR, sub_group_name VARCHAR, sub_grp_cd VARCHAR);");
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS org_prdnames   " + "\t" + "    (sl_no VARCHAR, group_cd VARCHAR, sub_group_code VARCHAR, prdcd VARCHAR, prd_name VARCHAR);");
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS org_prdrates   " + "\t" + "    (sl_no VARCHAR, points VARCHAR, org_rate VARCHAR, cpc_rate VARCHAR, csd_rate VARCHAR, nep_rate VARCHAR);");
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS org_prdothdtl   " + "\t" + "(sl_no VARCHAR, nos_mc VARCHAR, p_pg_cod VARCHAR, pr_main_code VARCHAR, nep_p_pg_cod VARCHAR, nep_pr_main_code VARCHAR);");
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS org_newprd   " + "\t\t" + "(new_prdcd VARCHAR);");
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS org_discontprd   " + "\t" + "(prdcd VARCHAR);");

        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS dlr_active   " + "\t" + "(dlrcd VARCHAR);");// for storing login dealer codes
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS pic_dtl " + "\t\t" + "(pic_id varchar, pic_name varchar, pic_time varchar, dlrcd varchar, comment varchar,new_picname varchar,up_pictime varchar,pic_size varchar,stat varchar,sch_cd varchar);");// FOR STORING IMAGE DETAILS
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS sel_pic         (pic_id varchar);");// FOR LISTING SELECTED IMAGES WHEN PRESSING INDIVIDUAL DELETE
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS sel_dlr_pic     (sno varchar);");// FOR LISTING SELECTED DEALERS

        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS dlr_searchlist   " + "\t" + "(dlrcd VARCHAR, dlrnm VARCHAR, twn_nm VARCHAR, reln VARCHAR, sel_stat VARCHAR, date varchar);");// searched list of Dealers information
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS dlr_scheme" + "\t\t" + "    (dlrcd varchar, sch_code varchar,lvl varchar,sch_desc varchar);");// FOR STORING Scheme Details
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS dlr_scheme_img" + "\t\t" + "(dlrcd varchar, sch_code varchar,lvl varchar,req varchar,img_name varchar);");// FOR STORING Scheme Images Details
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS dlr_sch_prd_dtl" + "\t\t" + "(dlrcd varchar, sch_code varchar,prdcd varchar);");// FOR STORING Scheme Product details of respective slab and Scheme of the DEALER
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS dlr_maxdoc_no" + "\t\t" + "(dlrcd varchar, maxdocno varchar);");// Maxdocno details Dealer wise

        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS tmp_dlr_searchlist  (dlrcd VARCHAR, dlrnm VARCHAR, twn_nm VARCHAR, reln VARCHAR, sel_stat VARCHAR, date varchar);");// searched list of Dealers information
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS tmp_dlr_scheme" + "\t\t" + "(dlrcd varchar, sch_code varchar, lvl varchar,sch_desc varchar);");// FOR STORING Scheme Details
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS tmp_dlr_scheme_img" + "\t" + "(dlrcd varchar, sch_code varchar,lvl varchar,req varchar,img_name varchar);");// FOR STORING Scheme Images Details
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS tmp_dlr_sch_prd_dtl" + "\t" + "(dlrcd varchar, sch_code varchar,prdcd varchar);");// FOR STORING Scheme Product details of respective slab and Scheme of the DEALER
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS tmp_dlr_maxdoc_no" + "\t" + "(dlrcd varchar, maxdocno varchar);");// Maxdocno details Dealer wise

        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS doc_sch_dtl" + "\t" + "    (maxdocno varchar, sch_code varchar, lvl varchar, dt varchar, stat varchar, updt varchar);");// FOR STORING maxdocno information
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS doc_prd_dtl" + "\t" + "    (maxdocno varchar, prdcd varchar, qty varchar, stat varchar);");// FOR STORING maxdocno product details
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS doc_pic_dtl" + "\t" + "    (maxdocno varchar, pic_id varchar, snapp_upname varchar, snapp_id varchar, stat varchar);");// FOR STORING maxdocno picture details

        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS sel_upmaxdocno      (maxdocno varchar);");// FOR UPLOADING SELECTED MAXDOCNO
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS upmaxdocno_errlist  (maxdocno varchar, pic_id varchar, error_type varchar);");// FOR STORING ERROR LIST WHEN THE INTERNET GETS DISCONNECTED IN BETWEEN THE UPLOAD

        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS snapp_list_upld" + "\t\t" + "(pic_id varchar,mdocno varchar,snapp_id varchar,dlr_nm varchar,dlr_twn varchar);");// FOR STORING maxdocno picture details during upload
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS tmp_snapp_list_pic_dtl" + "\t\t" + "(pic_id varchar);");// TMP pic details during upload


        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS sch_dtl (sch_cd varchar,reln varchar,sch_desc varchar,dlrcd varchar);");
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS tmp_sch_dtl (sch_cd varchar, reln varchar,sch_desc varchar,dlrcd varchar);");

        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS sel_pic_upld         (pic_id varchar);");// FOR UPLOADING SELECTED IMAGE IN GALLERY
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS sel_pic_multi_upld         (pic_id varchar);");// FOR UPLOADING SELECTED IMAGE IN GALLERY DURING MULTI IMAGE UPLOAD
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS sel_dlrcd_upld         (dlrcd varchar,stat varchar);");// FOR UPLOADING SELECTED DEALER IMAGE IN GALLERY WITH STAT
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS sel_dlrcd_upld_tmp        (dlrcd varchar);");// FOR UPLOADING SELECTED DEALER IMAGE IN GALLERY
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS sel_sch_dlr        (dlrcd varchar,sch_cd varchar);");// FOR UPLOADING SELECTED SCHEME IN GALLERY

        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS sch_dtl_all (sch_cd varchar,reln varchar,sch_desc varchar);");
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS tmp_sch_dtl_all (sch_cd varchar, reln varchar,sch_desc varchar);");

        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS tmp_dlr_reln (dlrcd varchar, prim_reln varchar,sec_reln varchar)");
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS dlr_reln (dlrcd varchar, prim_reln varchar,sec_reln varchar)");

        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS dlr_last_saved (dlrcd varchar)");
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS sel_gallerypic_time (pic_time varchar)");


        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS reg_code " + "\t" + "(reg_code\tVARCHAR);");// REGISTERED CODE FOR FORGET PASSWORD
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS dealer_otp " + "\t" + "(otp\tVARCHAR, stat VARCHAR, dlrcd VARCHAR);");// OTP FOR DEALER LOGIN
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS dealer_pin " + "\t" + "(pin\tVARCHAR);");// STORING DEALER PIN
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS login_type  (flag\tVARCHAR);");// STORING DEALER/USER LOGIN TYPE
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS tmp_dlr_fdtl " + "\t" + "(DLRCD VARCHAR, DLR_NAME VARCHAR, TWN_NAME VARCHAR, RELN_SHRT VARCHAR, RELN VARCHAR, SEC_RELN VARCHAR, SHRTNM VARCHAR);");// TO STORE TMP DEALER DATA FOR THEIR SN PRESENTATION
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS org_dlr_fdtl " + "\t" + "(DLRCD VARCHAR, DLR_NAME VARCHAR, TWN_NAME VARCHAR, RELN_SHRT VARCHAR, RELN VARCHAR, SEC_RELN VARCHAR, SHRTNM VARCHAR);");// TO STORE ORGINAL DEALER INFO

        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS temp_take_more_pics_dtl" + "\t" + "(pic_id varchar, snapp_id varchar, dlrcd varchar,stat varchar,sch_cd varchar,comment varchar,new_picname varchar,pic_size varchar);");// FOR STORING temp IMAGE DETAILS DURING uploading same as pic_dtl
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS take_more_pics_dtl" + "\t" + "(pic_id varchar, snapp_id varchar, dlrcd varchar,stat varchar,sch_cd varchar,comment varchar,new_picname varchar,pic_size varchar);");// FOR STORING IMAGE DETAILS DURING uploading same as pic_dtl
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS sel_option" + "\t" + "(opcd varchar, comment varchar, dlrcd varchar, sch_code varchar);");// FOR SELECTED SCHEME OPTIONS during uploading
        // sel_option is emptied on every launch, so scheme options picked during an upload never
        // survive an app restart.
        snAppDB.execSQL("DELETE FROM sel_option;");

        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS pic_email_dtl (pic_id varchar, snapp_id varchar, dlrcd varchar, updt varchar, stat varchar);");// FOR STORING IMAGE SEND AS EMAIL
        /*form details section starts*/
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS form_fill_mtpic (maxdocno varchar, dlrcd varchar, sch_code varchar, actv varchar);");// FOR FILLING FORMS WHILE UPLOAD
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS form_fill_remarks (comments varchar);");// FOR FILLING FORMS WHILE UPLOAD REMARKS
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS temp_display_prd_dtl (dlrcd varchar, sch_code varchar, rcd_dt varchar, prdcd varchar, qty varchar, stat varchar, pic_id varchar, snapp_id varchar);");// FOR DISPLAY PRODUCTS
        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS display_prd_dtl (dlrcd varchar, sch_code varchar, timestamp varchar, prdcd varchar, qty varchar, stat varchar, pic_id varchar, snapp_id varchar);");// FOR DISPLAY PRODUCTS
        /*form details section ends*/

        snAppDB.execSQL("CREATE TABLE IF NOT EXISTS pic_timestamp_dtl         (pic_id varchar, dlrcd varchar, sch_code varchar, timestamp varchar, stat varchar, remark varchar, extra1 varchar, extra2 varchar);");// FOR MULTIPLE TIME STAMPING


        // The order matters. vrsn_patch() must run before get_vrsn() so uvrsn reads the version
        // just written, and get_mac() must run before the verf_dtl query because it can clear
        // verf_dtl and so force the login screen.
        vrsn_patch();   // setting the app version
        btn_patch();    // filling the button sizes per device
        get_vrsn();     // getting the current installed version from the database
        get_mac();      // to check if mac is registered already
        //	Local Variable for Records
        Cursor cursor;

        //	to check for login verification
        cursor  = snAppDB.rawQuery("SELECT * FROM verf_dtl WHERE stat_verf = 'OK';",null);

        // see_profile() starts SNAPP_C_Activity and calls finish(), but finish() does not return
        // from onCreate, so the permission check and directory creation below still run for a
        // verified user.
        if (cursor.getCount() > 0)
        {
            see_profile();
        }

        cursor.close();

        // Runtime permission requests exist only from Android M on; on older versions, storage
        // access is granted at install.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            checkPermissions();
        }
        // This runs at once without waiting for the permission answer, so on a first run the
        // folders may not be created; because each folder is checked with exists(), a later launch
        // creates whatever is missing.
        directory_creation();
    }

    /**
     * Creates the HawkSNAPP folder tree on external storage; each folder is made only if it is
     * absent, so repeated calls do nothing.
     */
    private void directory_creation() {

        // FOR ORIGINAL IMAGES WITH TIME STAMP
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "HawkSNAPP/Org/");
        if (!file.exists()) {
            // mkdirs() also creates the parent HawkSNAPP folder on the first call.
            file.mkdirs();
        }

        // FOR ORIGINAL TEMP IMAGES WITH TIME STAMP
        file = new File(Environment.getExternalStorageDirectory() + File.separator + "HawkSNAPP/Temp/");
        if (!file.exists()) {
            file.mkdirs();
        }

        // FOR UPLOAD TO MAIL IMAGE
        file = new File(Environment.getExternalStorageDirectory() + File.separator + "HawkSNAPP/Upload/");
        if (!file.exists()) {
            file.mkdirs();
        }

        // FOR THUMBNAILS
        file = new File(Environment.getExternalStorageDirectory() + File.separator + "HawkSNAPP/Thumbnails/");
        if (!file.exists()) {
            file.mkdirs();
        }

        // FOR ORIGINAL IMAGE BACKUP
        file = new File(Environment.getExternalStorageDirectory() + File.separator + "HawkSNAPP/OrgBackUp");
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_snapp_a, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        // Every menu item is reported as handled, not only the Home button.
        return true;
    }

    @Override
    public void onBackPressed(){

        // The activity simply closes, so Back from this screen leaves the app rather than
        // returning to an earlier screen.
        finish();
    }

    public void continuex(View view) {

        // This screen is finished after starting the next one, so Back from SNAPP_B_Activity does
        // not come back here.
        SNAPP_A_Activity.this.startActivity(new Intent(this, SNAPP_B_Activity.class));
        finish();
    }

    public void dealerLogin(View view) {

        // As with continuex, this screen is finished so the dealer login does not return here on
        // Back.
        SNAPP_A_Activity.this.startActivity(new Intent(this, SNAPP_B1_Activity.class));
        finish();
    }

    public void vrsn_patch()
    {
        // The version shown and stored comes only from this constant; String.valueOf(5.7) gives
        // "5.7", which is what get_vrsn() later reads back into uvrsn.
        double snapp_version = 5.7;
        // --- Checking for setting the app version
        Cursor cursor = snAppDB.rawQuery("select * from app_dtl;",null);

        // app_dtl is kept to a single row: it is inserted once, then overwritten on each launch,
        // so the stored version always matches the installed code.
        if (cursor.getCount() == 0)
        {
            snAppDB.execSQL("INSERT INTO app_dtl " + "\t" + "VALUES ('" + String.valueOf(snapp_version) + "');");
        }
        else
        {
            snAppDB.execSQL("Update app_dtl set " + "\t" + " curr_vrsn = '" + String.valueOf(snapp_version) + "';");
        }

        cursor.close();

        // This needs the layout already set, so vrsn_patch() has to stay after setContentView().
        TextView view = (TextView) findViewById(R.id.snapp_a_version);    // Initiating variable for TextView
        view.setText("version " + String.valueOf(snapp_version));               // Displaying the current app version
    }

    public void btn_patch()
    {
        Cursor cursor = snAppDB.rawQuery("select * from getbtn_size;",null);

        // The button sizes are seeded only when the table is empty; changing these values affects
        // fresh installs only, because existing rows are never updated.
        if (cursor.getCount() == 0)
        {
            snAppDB.execSQL("INSERT INTO getbtn_size " + "\t" + "VALUES ('78:9E:D0:55:8A:0C'," + "\t" + "'360');");// LAPTOP
            snAppDB.execSQL("INSERT INTO getbtn_size " + "\t" + "VALUES ('48:5A:3F:5B:7E:A9', " + "\t" + "'360');");// TAB TEST
            // 'OTHER' is the catch-all row for devices whose MAC has no row of its own.
            snAppDB.execSQL("INSERT INTO getbtn_size " + "\t" + "VALUES ('OTHER', '160');");// OTHERS
        }
        cursor.close();

    }

    public void get_vrsn()
    {
        Cursor cursor = snAppDB.rawQuery("SELECT * FROM app_dtl;",null);

        if (cursor.getCount() > 0) {

            cursor.moveToFirst();
            // The value is trimmed and upper-cased before it is used, so stray spaces or letter
            // case in the stored version do not matter.
            uvrsn =  cursor.getString(cursor.getColumnIndex("curr_vrsn")).trim().toUpperCase();
        }

        cursor.close();
    }

    public void get_mac()
    {
        // Rows whose mac_add is empty or a single space count as no registered device, so the MAC
        // is read again on every launch until a real value is stored.
        Cursor cursor = snAppDB.rawQuery("select * from dev_dtl where mac_add not in ('',' ');",null);

        if (cursor.getCount() == 0)
        {
            try
            {
                WifiManager  manager  = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

                // Wi-Fi is switched on if it is off before the MAC is read, and it is left on
                // afterwards.
                if (!manager.isWifiEnabled())
                {
                    manager.setWifiEnabled(true);
                }

                umac = manager.getConnectionInfo().getMacAddress();
            }
            catch (Exception e)
            {
                // Any failure while reading the MAC leaves umac empty, nothing is written to
                // dev_dtl, and the read is tried again on the next launch.
                umac = "";
            }

            // The device row is replaced only when a non-blank MAC was read; the stored IP is left
            // empty.
            if (!umac.trim().equals("")) {
                // A newly read MAC wipes verf_dtl as well as dev_dtl, so any earlier login
                // verification is dropped and the user lands on this screen instead of the
                // profile.
                snAppDB.execSQL("DELETE FROM dev_dtl;");
                snAppDB.execSQL("DELETE FROM verf_dtl;");
                snAppDB.execSQL("INSERT INTO dev_dtl " + "\t" + "VALUES ('" + umac.trim() + "'," + "\t" + "'');");
            }
        }

        cursor.close();
    }

    public void see_profile()
    {
        // This screen is finished so Back from the profile does not show the start screen again.
        SNAPP_A_Activity.this.startActivity(new Intent(this, SNAPP_C_Activity.class));
        finish();
    }

    /**
     * Collects only the storage permissions not yet granted and asks for them in one request; it
     * returns false when a request was made and true when everything is already granted.
     */
    private boolean checkPermissions()
    {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p:permissions)
        {
            result = ContextCompat.checkSelfPermission(this,p);
            if (result != PackageManager.PERMISSION_GRANTED)
            {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty())
        {
            // The request code 100 has to match the case in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray
                    (new String[listPermissionsNeeded.size()]),100);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        switch (requestCode){
            case 100:
            {

                // grantResults can be empty when the request is interrupted, hence the length
                // check before reading it.
                if(grantResults.length>0)
                {
                    boolean cameraPermission = grantResults[0]== PackageManager.PERMISSION_GRANTED;
                }
                return;
            }

        }
    }

}
