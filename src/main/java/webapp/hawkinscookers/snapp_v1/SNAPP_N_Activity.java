/*
 * Shows the pictures stored in the local SQLite database in three tab views (uploaded, still to be
 * uploaded, and history), all filtered by a from/to date pair. In the to-be-uploaded grid the user
 * can toggle pictures into a multiple-upload selection kept in tmp_snapp_list_pic_dtl and
 * sel_pic_multi_upld. onCreate must call start_move first: it opens the static snAppDB, binds the
 * widgets, checks verification and reads the user code, and every later query relies on that.
 * Dealer details and scheme lists are fetched from a remote database by stored procedures run in
 * two AsyncTask classes, staged in tmp_ tables and then copied into the local tables; results come
 * back on the UI thread through the OnSuccess/OnFailure pairs. The static fields usrid, sel_usrcd
 * and dlrcd carry the current user and dealer between these steps, and the parallel lists pic_arr,
 * sel_picid and pic_stat_arr map a grid position back to its picture row.
 */
package webapp.hawkinscookers.snapp_v1;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SNAPP_N_Activity extends AppCompatActivity {
    /*Constants*/
    public final static String extra_message_SNAPP_N_01 = "webapp.hawkinscookers.snapp_v1.MESSAGE_SNAPP_N_01";
    /**
     * Intent extra key whose value tells SNAPP_O_Activity which upload mode to use: go_upload puts
     * "SingleUp" and Go_multiple_upload puts "MultiUp".
     */
    public final static String extra_message_SNAPP_N_02 = "webapp.hawkinscookers.snapp_v1.MESSAGE_SNAPP_N_02";
    /**
     * Intent extra key that failed_connection sets to "fail"; onCreate then shows the
     * ll_n_register_failed banner instead of the upload message.
     */
    public final static String extra_message_SNAPP_N_03 = "webapp.hawkinscookers.snapp_v1.MESSAGE_SNAPP_N_03";

    /*DATABASE*/
    static SQLiteDatabase snAppDB;

    //Activity Variables
    char stat;
    TextView txt_n_vrsn;
    /**
     * gv_n_img holds the uploaded tab, gv_n_img2 the to-be-uploaded tab and gv_n_hist the history
     * list; each grid method shows exactly one of the three wrapping layouts and hides the other
     * two.
     */
    GridView gv_n_img;
    GridView gv_n_img2;
    ListView gv_n_hist;
    LinearLayout ly_gv_n_img, ly_gv_n_hist, ly_gv_n_img2;
    Button btn_n_goUpload, btn_search_dlr;
    ImageView btn_sch_dwnld;
    /**
     * Resource URI for the drawable ic_action_right, built in start_move from the package name.
     */
    String path_right_img;
    private Menu optionsMenu;
    Button btn_upld, btn_hist, uploadbtn, btn_notupld;
    CustomAdapter AD;
    SimpleAdapter AD1;
    Spinner spn_sch;
    EditText edt_g_dlrcd, etxt_n_fromdate, etxt_n_todate;
    TextView txt_gvsec2_dlrcd, txt_gvsec2_dlrnm, txt_gvsec2_twn, txt_gvsec2_reln;
    LinearLayout ll_g_dlrdtl, ll_g_dlr_err, ll_n_register_failed;
    Button cancelbtn;
    boolean verify_dlr = false;
    /**
     * Code of the verified user, filled by chk_auth from verf_dtl; QuerySQL2 sends it upper-cased
     * as the first procedure argument.
     */
    static String usrid;
    static String dwnld_Errmsg;
    /**
     * Dealer code entered in edt_g_dlrcd and trimmed by btn_search_dlr; Bind_dlr, Bind_Schemes and
     * QuerySQL2 all read it, so it must be set before any of them runs.
     */
    static String dlrcd;
    /**
     * User code read from the first usr_dtl row by get_usrcd, or "" when that table is empty; it
     * is the single argument of the scheme download procedure.
     */
    static String sel_usrcd;
    /**
     * pic_arr, sel_picid and pic_stat_arr are parallel lists rebuilt by every grid method, with
     * entry i describing adapter row i; pic_selected and CustomAdapter.getView index them by list
     * position, so they must always come from the same grid call as the current adapter.
     */
    ArrayList<String> pic_arr = null;
    ArrayList<String> sel_picid = null;
    ArrayList<String> pic_stat_arr = null;
    /**
     * Scheme codes in the same order as the spinner rows that Bind_Schemes builds, so indexOf on a
     * code gives its spinner position.
     */
    ArrayList<String> sch_arr = null;
    /**
     * Picture id whose saved sch_cd Bind_Schemes looks up to preselect the spinner row.
     */
    static String pic_id;
    /**
     * Folder under external storage; thumbnails are read from
     * <external>/HawkSNAPP/Thumbnails/<pic_name>.jpg.
     */
    private static final String IMAGE_DIRECTORY_NAME = "HawkSNAPP";
    private int progressBarStatus = 0;
    /**
     * Flag polled by the watcher thread of start_download and start_schdownload; it is reset to 0
     * when a download starts and set to 100 by the success and failure callbacks.
     */
    private static int loading_completed;
    /**
     * Name of the tab drawn last ("UploadList", "TobeUploadedList" or "HistoryList"); OnDateFilter
     * reads it to redraw the same tab with the new dates.
     */
    static String ActiveTab;
    /**
     * One spinner dialog is shared by both download flows; each start creates a new one, and the
     * callbacks and the watcher thread dismiss it.
     */
    ProgressDialog progressBar;
    /**
     * Reference to the running dealer task, cleared in its onPostExecute; mAuthTask2 does the same
     * for the scheme task.
     */
    private dwn_dlrdtl mAuthTask1=null;
    private dwn_schemes mAuthTask2=null;
    String upload_type;

    /**
     * Calendar behind the from-date picker. It starts at the current time, and dateD writes the
     * picked day into it before updateLabel copies it to the field.
     */
    Calendar myCalendar = Calendar.getInstance();
    DatePickerDialog.OnDateSetListener dateD = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
            // DatePicker reports a zero-based month, as Calendar.MONTH expects, so the value is
            // stored unchanged.
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }

    };

    /**
     * Calendar behind the to-date picker, updated by dateD1 and shown through updateLabel1.
     */
    Calendar myCalendar1 = Calendar.getInstance();
    DatePickerDialog.OnDateSetListener dateD1 = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
            myCalendar1.set(Calendar.YEAR, year);
            myCalendar1.set(Calendar.MONTH, monthOfYear);
            myCalendar1.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel1();
        }

    };

    /**
     * Builds the screen: today's date in both filter fields, cleanup of selection tables and empty
     * pictures, a message depending on the incoming extras, then the to-be-uploaded grid.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snapp_n);

        // start_move has to run before anything else because it opens snAppDB and binds the views
        // used below. If chk_auth inside it calls finish, the rest of onCreate still runs against
        // the opened database.
        start_move();
        etxt_n_fromdate=(EditText)findViewById(R.id.etxt_n_fromdate);
        etxt_n_todate=(EditText)findViewById(R.id.etxt_n_todate);
        // Both fields default to today in yyyy-MM-dd, the form the grid queries wrap in SQLite
        // DATE() for the BETWEEN filter.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String currentDateandTime = sdf.format(new Date());
        etxt_n_fromdate.setText(currentDateandTime);
        etxt_n_todate.setText(currentDateandTime);

        //Delete the selected items for multi upload
        snAppDB.execSQL("DELETE FROM sel_pic_multi_upld;");

        //Delete the pictures that have neither a comment nor a dealer code
        Cursor cur_inc=snAppDB.rawQuery("delete FROM pic_dtl WHERE (comment = '' or comment is null) and (dlrcd = '' or dlrcd is  null) ;",null);
        // A DELETE issued through rawQuery is carried out when the cursor is stepped, and getCount
        // is what steps it here.
        int count_inc=cur_inc.getCount();

        Intent call_msg1 = getIntent();
        // The key is the one built in the SNAPP_O naming scheme, so a return from the upload
        // screen brings the dealer or employee code used for the upload.
        String extra_msg_SNAPP_N_01 = call_msg1.getStringExtra("webapp.hawkinscookers.snapp_v1.MESSAGE_SNAPP_O_02");
        String extra_msg_SNAPP_N_03 = call_msg1.getStringExtra(extra_message_SNAPP_N_03);

        //For date filter
        etxt_n_fromdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(SNAPP_N_Activity.this, dateD, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        etxt_n_todate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(SNAPP_N_Activity.this, dateD1, myCalendar1
                        .get(Calendar.YEAR), myCalendar1.get(Calendar.MONTH),
                        myCalendar1.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Three cases. A present but empty upload extra gives the "without dealer code" message, a
        // non-empty one names the code (for a code 1234567 the text reads "...DlrCd / EmpCd
        // 1234567 has been uploaded without display form"), and with no upload extra the "fail"
        // extra shows the register-failed banner.
        if(extra_msg_SNAPP_N_01!=null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            String mesg;
            if(TextUtils.isEmpty(extra_msg_SNAPP_N_01)){
                mesg="Your Picture has been uploaded without dealer code and display form";
            }else{
                mesg = "Your Picture for DlrCd / EmpCd "+ extra_msg_SNAPP_N_01 + " has been uploaded without display form";
            }
            alertDialogBuilder.setMessage(mesg);
            alertDialogBuilder.setCancelable(true);

            // The OK handler is empty; pressing it only closes the dialog.
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }else if(extra_msg_SNAPP_N_03!=null){
            ll_n_register_failed.setVisibility(View.VISIBLE);
        }
        // bind_screen fills the version label. The to-be-uploaded tab is drawn first, and the grid
        // is passed only because the click-handler signature needs a View.
        bind_screen();
        grid_notuploaded(gv_n_img2);
        // Tapping a tile clears sel_pic_upld, then toggles the picture at that position into or
        // out of the multiple-upload selection.
        gv_n_img2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                snAppDB.execSQL("DELETE FROM sel_pic_upld;");
                pic_selected(position);

            }

        });

    }

    /**
     * Locale.ENGLISH keeps the digits in ASCII whatever the device locale is, so SQLite DATE() can
     * read the text when the grids filter.
     */
    private void updateLabel() {

        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);

        etxt_n_fromdate.setText(sdf.format(myCalendar.getTime()));

    }

    private void updateLabel1() {

        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);

        etxt_n_todate.setText(sdf.format(myCalendar1.getTime()));

    }



    /**
     * Keeps the menu in optionsMenu and inflates menu_snapp_n.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.optionsMenu = menu;

        getMenuInflater().inflate(R.menu.menu_snapp_n, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only the refresh item acts, and it re-downloads the scheme list; every item is reported as
     * handled because true is always returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.btn_n_refresh) {
            start_schdownload();
        }
        return true;
    }




    /**
     * Back always opens SNAPP_C_Activity and finishes this screen rather than returning to
     * whatever started it.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, SNAPP_C_Activity.class));
        finish();
    }

    /**
     * Drops the multiple-upload selection and restarts this screen with the "fail" extra, so the
     * new onCreate shows ll_n_register_failed.
     */
    public void failed_connection(){
        snAppDB.execSQL("DELETE FROM sel_pic_multi_upld;");
        Intent call_SNAPP_N = new Intent(this,SNAPP_N_Activity.class);
        call_SNAPP_N.putExtra(extra_message_SNAPP_N_03, "fail");
        startActivity(call_SNAPP_N);
        finish();
    }
    /**
     * Reads only the first row of usr_dtl; an empty table gives "" so the scheme procedure still
     * gets a string argument.
     */
    public void get_usrcd() {
        Cursor cursor_cst=snAppDB.rawQuery("SELECT * FROM usr_dtl;", null);
        int count_cst = cursor_cst.getCount();
        if(count_cst>0){
            cursor_cst.moveToFirst();
            sel_usrcd= cursor_cst.getString(cursor_cst.getColumnIndex("usrcd")).trim();
        }else{
            sel_usrcd="";
       }
        cursor_cst.close();
    }

    /**
     * Fills the dealer panel from the local dlr_searchlist row for dlrcd; when no row matches, the
     * panel keeps whatever it showed before.
     */
    public void Bind_dlr(){
        Cursor cur_dlr_search = snAppDB.rawQuery("SELECT * FROM dlr_searchlist WHERE dlrcd = ?;", new String[]{dlrcd.trim()});
        int count_dlr_search = cur_dlr_search.getCount();
        if (count_dlr_search > 0) {
            ll_g_dlrdtl.setVisibility(View.VISIBLE);
            cur_dlr_search.moveToFirst();
            String dlr_nm= cur_dlr_search.getString(cur_dlr_search.getColumnIndex("dlrnm")).trim();
            String twn_nm= cur_dlr_search.getString(cur_dlr_search.getColumnIndex("twn_nm")).trim();
            String reln= cur_dlr_search.getString(cur_dlr_search.getColumnIndex("reln")).trim();
            txt_gvsec2_dlrnm.setText(dlr_nm);
            txt_gvsec2_twn.setText(twn_nm);
            txt_gvsec2_reln.setText(reln);
            txt_gvsec2_dlrcd.setText(dlrcd);
        }
        cur_dlr_search.close();

    }

    /**
     * Fills the scheme spinner with the schemes of relation 'ALL' plus those of the dealer's
     * secondary relation, always ending with a NONE row. It returns true when at least one scheme
     * matched and false when the spinner holds only NONE.
     */
    public boolean Bind_Schemes(){
        List<Map<String, String>> data_sch = new ArrayList<Map<String, String>>();
        sch_arr = new ArrayList<String>();
        String sec_reln="";
        // The dealer's sec_reln comes from dlr_reln; when the dealer has no row it stays "", so
        // only 'ALL' and blank-relation schemes match.
        Cursor cur_dlr_reln = snAppDB.rawQuery("SELECT * FROM dlr_reln WHERE dlrcd = ?;", new String[]{dlrcd.trim()});
        int count_dlr_reln = cur_dlr_reln.getCount();
        if (count_dlr_reln > 0) {
            ll_g_dlrdtl.setVisibility(View.VISIBLE);
            cur_dlr_reln.moveToFirst();
            sec_reln= cur_dlr_reln.getString(cur_dlr_reln.getColumnIndex("sec_reln")).trim();
        }
        cur_dlr_reln.close();

        Cursor cur_sch = snAppDB.rawQuery("select sch_cd,sch_desc,reln from sch_dtl_all where reln in ('ALL',?);", new String[]{sec_reln.trim()});
        int cur_sch_count = cur_sch.getCount();
        if (cur_sch_count > 0) {
            cur_sch.moveToFirst();
            for (int i = 0; i < cur_sch_count; i++) {
                String sch_cd = cur_sch.getString(cur_sch.getColumnIndex("sch_cd")).toString().trim();
                String sch_desc = cur_sch.getString(cur_sch.getColumnIndex("sch_desc")).toString().trim();
                String sch_reln = cur_sch.getString(cur_sch.getColumnIndex("reln")).toString().trim();

                // Key "A" carries the code and "B" the description, bound to the two text views of
                // lsv_j_sch; sch_arr gets the same code so its index equals the spinner position.
                Map<String, String> datum_sch = new HashMap<String, String>(2);
                datum_sch.put("A", sch_cd);
                datum_sch.put("B", sch_desc);
                sch_arr.add(sch_cd);
                data_sch.add(datum_sch);
                cur_sch.moveToNext();

            }
            // NONE is added after the real schemes, so with n schemes it sits at position n.
            Map<String, String> datum_n = new HashMap<String, String>(2);
            datum_n.put("A", "NONE");
            datum_n.put("B", "NONE");
            sch_arr.add("NONE");
            data_sch.add(datum_n);

            String[] from_j_sch = {"A", "B"};
            int[] to_j_sch = {R.id.txt_lsv_j_schcode, R.id.txt_lsv_j_schdesc};
            AD1 = new SimpleAdapter(this, data_sch, R.layout.lsv_j_sch, from_j_sch, to_j_sch);
            spn_sch.setAdapter(AD1);

            // Preselects the scheme already saved for pic_id. With sch_arr [S1, S2, NONE] and a
            // stored "S2", indexOf gives 1; a code not in the list gives -1 and the spinner keeps
            // its default row.
            Cursor cur_upd = snAppDB.rawQuery("select sch_cd from pic_dtl where pic_id='" + pic_id + "';", null);
            int cur_upd_count = cur_upd.getCount();
            if (cur_upd_count > 0) {
                cur_upd.moveToFirst();
                String sel_sch_cd = cur_upd.getString(cur_upd.getColumnIndex("sch_cd")).toString().trim();
                int sel_pos = sch_arr.indexOf(sel_sch_cd.trim());
                if (sel_pos >= 0) {
                    spn_sch.setSelection(sel_pos);
                }

            }
            cur_sch.close();
            return true;
        } else {
            // With no matching scheme, the spinner offers only the NONE row.
            Map<String, String> datum_n = new HashMap<String, String>(2);
            datum_n.put("A", "NONE");
            datum_n.put("B", "NONE");
            sch_arr.add("NONE");
            data_sch.add(datum_n);
            String[] from_j_sch = {"A", "B"};
            int[] to_j_sch = {R.id.txt_lsv_j_schcode, R.id.txt_lsv_j_schdesc};
            AD1 = new SimpleAdapter(this, data_sch, R.layout.lsv_j_sch, from_j_sch, to_j_sch);
            spn_sch.setAdapter(AD1);
            cur_sch.close();
            return false;
        }
    }



    /**
     * Clears the dealer panel and the error row, then looks the typed code up. A local hit fills
     * the panel and returns true. A miss while online starts the remote download and also returns
     * true, so true does not mean found. A miss while offline returns false. A code of the wrong
     * length shows the error row and returns true.
     */
    public boolean btn_search_dlr(){
        txt_gvsec2_dlrcd.setText("");
        txt_gvsec2_dlrnm.setText("");
        txt_gvsec2_twn.setText("");
        txt_gvsec2_reln.setText("");
        ll_g_dlr_err.setVisibility(View.GONE);

        dlrcd = edt_g_dlrcd.getText().toString().trim();
        // Only a trimmed code of exactly 7 characters is searched: "ABC1234" goes on, while
        // "ABC123" shows ll_g_dlr_err.
        if (dlrcd.length()==7) {
            Cursor cur_dlr_search = snAppDB.rawQuery("SELECT * FROM dlr_searchlist WHERE dlrcd = ?;", new String[]{dlrcd.trim()});
            int count_dlr_search = cur_dlr_search.getCount();
            if (count_dlr_search > 0) {
                ll_g_dlrdtl.setVisibility(View.VISIBLE);
                cur_dlr_search.moveToFirst();
                String dlr_nm = cur_dlr_search.getString(cur_dlr_search.getColumnIndex("dlrnm")).trim();
                String twn_nm = cur_dlr_search.getString(cur_dlr_search.getColumnIndex("twn_nm")).trim();
                String reln = cur_dlr_search.getString(cur_dlr_search.getColumnIndex("reln")).trim();
                txt_gvsec2_dlrnm.setText(dlr_nm);
                txt_gvsec2_twn.setText(twn_nm);
                txt_gvsec2_reln.setText(reln);
                txt_gvsec2_dlrcd.setText(dlrcd);
                return true;
            } else {
                if (isOnline()) {
                    start_download();
                    return true;
                }else{
                    return false;
                }
            }
        }else{
            ll_g_dlr_err.setVisibility(View.VISIBLE);
            return true;
        }
    }

    /**
     * Opens the upload screen in single-picture mode and closes this one.
     */
    public void go_upload(){
        Intent call_SNAPP_O = new Intent(this,SNAPP_O_Activity.class);
        call_SNAPP_O.putExtra(extra_message_SNAPP_N_02,"SingleUp");
        startActivity(call_SNAPP_O);
        finish();
    }

    /**
     * Opens the database, binds the tab widgets, verifies the user, hides the failure banner,
     * clears the tmp selection list and reads the user code; onCreate relies on all of this being
     * done first.
     */
    public void start_move() {
        // snAppDB is static, so every instance of this activity and both task classes share this
        // one handle to the SNAPP_3_0 database file.
        snAppDB = openOrCreateDatabase("SNAPP_3_0", MODE_PRIVATE, null);

        txt_n_vrsn = (TextView) findViewById(R.id.txt_n_vrsn);

        gv_n_img = (GridView) findViewById(R.id.gv_n_img);
        gv_n_hist = (ListView) findViewById(R.id.gv_n_hist);
        gv_n_img2 = (GridView) findViewById(R.id.gv_n_img2);

        ly_gv_n_img = (LinearLayout) findViewById(R.id.ly_gv_n_img);
        ly_gv_n_hist = (LinearLayout) findViewById(R.id.ly_gv_n_hist);
        ly_gv_n_img2 = (LinearLayout) findViewById(R.id.ly_gv_n_img2);

        btn_upld = (Button) findViewById(R.id.btn_upld);
        btn_notupld = (Button) findViewById(R.id.btn_notupld);
        btn_hist = (Button) findViewById(R.id.btn_hist);
        btn_n_goUpload = (Button) findViewById(R.id.btn_n_goUpload);

        txt_n_vrsn.setText("");

        // chk_auth runs before any other query here; without a verified row it has already started
        // SNAPP_A_Activity and called finish.
        chk_auth();


        ll_n_register_failed = (LinearLayout) findViewById(R.id.ll_n_register_failed);
        ll_n_register_failed.setVisibility(View.GONE);
        // Deleting Multi Upload
        snAppDB.execSQL("DELETE FROM tmp_snapp_list_pic_dtl");

        path_right_img = "android.resource://" + getPackageName() + "/drawable/ic_action_right";
        // sel_usrcd has to be set here because the scheme download reads it as its argument.
        get_usrcd();

    }

    /**
     * Shows "Version: " plus the upper-cased curr_vrsn of the first app_dtl row; with no row the
     * label keeps the "" set in start_move.
     */
    public void bind_screen() {
        Cursor cursor_app_dtl = snAppDB.rawQuery("select * from app_dtl;", null);
        int cursor_app_dtl_count = cursor_app_dtl.getCount();
        if (cursor_app_dtl_count > 0) {
            cursor_app_dtl.moveToFirst();
            String curr_vrsn = cursor_app_dtl.getString(cursor_app_dtl.getColumnIndex("curr_vrsn")).trim().toUpperCase();

            txt_n_vrsn.setText("Version: " + curr_vrsn);


        }
        cursor_app_dtl.close();


    }


    /**
     * Any verf_dtl row with stat_verf 'OK' counts as verified, and usrid comes from the first such
     * row. With none, usrid becomes "" and the verification screen replaces this one.
     */
    public void chk_auth(){
        Cursor cursor_verf_dtl = snAppDB.rawQuery("SELECT * FROM verf_dtl WHERE stat_verf = 'OK';", null);
        int cnt_verf_dtl = cursor_verf_dtl.getCount();
        if (cnt_verf_dtl==0){
            usrid="";
            startActivity(new Intent(this, SNAPP_A_Activity.class));
            finish();
        }else {
            cursor_verf_dtl.moveToFirst();
            usrid= cursor_verf_dtl.getString(cursor_verf_dtl.getColumnIndex("usrcd")).trim();
        }
    }

    /**
     * position indexes the parallel lists of the last grid drawn. An uploaded picture (status "U")
     * only gets an alert. Otherwise WT "1" means it is already selected, so it is removed from
     * both selection tables, and any other WT adds it to both. The grid is redrawn so the new WT
     * and highlight appear.
     */
    private void pic_selected(int position){


        String pic_img = pic_arr.get(position).toString().trim();
        String pic_sel = sel_picid.get(position).toString().trim();
        String pic_stat = pic_stat_arr.get(position).toString().trim();
        if(pic_stat.equals("U")){
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            // Setting Dialog Message
            alertDialogBuilder.setMessage("Image is already uploaded!!");
            alertDialogBuilder.setCancelable(true);

            // Showing Alert Message
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        }
        else {
            if (pic_sel.equals("1")) {
                snAppDB.execSQL("DELETE FROM  tmp_snapp_list_pic_dtl WHERE pic_id = '" + pic_img.trim() + "';");
                snAppDB.execSQL("DELETE FROM  sel_pic_multi_upld WHERE pic_id = '" + pic_img.trim() + "';");



            } else {

                // Deleting before inserting keeps at most one row per pic_id in each table, even
                // if the tile is tapped twice before a redraw.
                snAppDB.execSQL("DELETE FROM  tmp_snapp_list_pic_dtl WHERE pic_id = '" + pic_img.trim() + "';");
                snAppDB.execSQL("INSERT INTO  tmp_snapp_list_pic_dtl VALUES ('" + pic_img.trim() + "');");
                snAppDB.execSQL("DELETE FROM sel_pic_multi_upld where pic_id ='" + pic_img.trim() + "';");
                snAppDB.execSQL("INSERT INTO sel_pic_multi_upld (pic_id) VALUES('" + pic_img.trim() + "')");

            }
            // The redraw rebuilds the parallel lists, so the next tap maps to the refreshed rows.
            grid_notuploaded(gv_n_img2);
        }
    }


    /**
     * Click handler that leaves for SNAPP_C_Activity the same way as the back key.
     */
    public void go_back(View v) {
        startActivity(new Intent(this, SNAPP_C_Activity.class));
        finish();
    }

    /**
     * Draws the uploaded tab: only pictures with status "U" inside the date range, newest first,
     * with thumbnail, shortened dealer name, code, comment, SNAPP number, scheme and split time.
     */
    public void grid_upload(View v) {
        ActiveTab="UploadList";

        btn_n_goUpload.setVisibility(View.GONE);
        btn_upld.setBackgroundResource(R.drawable.selected_button);
        btn_notupld.setBackgroundResource(R.drawable.tab_button);
        btn_hist.setBackgroundResource(R.drawable.tab_button);

        // New list instances for every draw, so positions never mix with an earlier tab.
        pic_arr = new ArrayList<String>();
        sel_picid = new ArrayList<String>();
        pic_stat_arr = new ArrayList<String>();
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        // The union tags pictures present in tmp_snapp_list_pic_dtl with WT '1' and all others
        // with '2'. The filter rebuilds yyyy-MM-dd from characters 1-4, 6-7 and 9-10 of pic_time,
        // so pic_time must start in that layout. BETWEEN includes both end days.
        Cursor cur_pic_dtl = snAppDB.rawQuery("select pic_id, pic_name,comment,dlrcd,sch_cd,stat,pic_time, WT from " +
                "(SELECT pic_id, pic_name,comment,dlrcd,sch_cd,stat,pic_time, '1' WT  from pic_dtl where pic_id in ( select pic_id from tmp_snapp_list_pic_dtl) " +
                " union " +
                "SELECT pic_id, pic_name,comment,dlrcd,sch_cd,stat,pic_time, '2' WT  from pic_dtl where pic_id not in ( select pic_id from tmp_snapp_list_pic_dtl)) A " +
                "where DATE(substr(pic_time,1,4) ||'-' ||substr(pic_time,6,2) ||'-' ||substr(pic_time,9,2))  " +
                "BETWEEN DATE('"+etxt_n_fromdate.getText()+"') AND DATE('"+etxt_n_todate.getText()+"') order by pic_time desc;", null);

        int cur_pic_dtl_count = cur_pic_dtl.getCount();
        if (cur_pic_dtl_count > 0) {
            cur_pic_dtl.moveToFirst();
            String pic_name = "";
            String snappid="";
            for (int i = 0; i < cur_pic_dtl_count; i++) {
                pic_name = cur_pic_dtl.getString(cur_pic_dtl.getColumnIndex("pic_name")).trim();
                String picid = cur_pic_dtl.getString(cur_pic_dtl.getColumnIndex("pic_id")).trim();
                String comment_fetch = cur_pic_dtl.getString(cur_pic_dtl.getColumnIndex("comment")).trim();
                String dlrcd_fetch = cur_pic_dtl.getString(cur_pic_dtl.getColumnIndex("dlrcd")).trim();
                // The dealer name is looked up in snapp_list_upld only when the picture has a
                // dealer code; otherwise it stays "".
                String dlrnm_fetch="";
                if (dlrcd_fetch.length()>0){
                    Cursor dlrnm_cur = snAppDB.rawQuery("SELECT dlr_nm from snapp_list_upld where pic_id='"+picid.trim()+"';",null);
                    int dlrnm_cur_count = dlrnm_cur.getCount();
                    if (dlrnm_cur_count>0){
                        dlrnm_cur.moveToFirst();
                        dlrnm_fetch= dlrnm_cur.getString(dlrnm_cur.getColumnIndex("dlr_nm")).toString().trim();
                    }
                    dlrnm_cur.close();
                }
                String WT = cur_pic_dtl.getString(cur_pic_dtl.getColumnIndex("WT")).trim();
                String sch_cd = cur_pic_dtl.getString(cur_pic_dtl.getColumnIndex("sch_cd")).trim();
                String stat = cur_pic_dtl.getString(cur_pic_dtl.getColumnIndex("stat")).trim();
                String pic_time1 = cur_pic_dtl.getString(cur_pic_dtl.getColumnIndex("pic_time")).trim();


                // pic_time is parsed as yyyy-MM-dd HH:mm:ss and reformatted as dd-MMM-yy HH:mm for
                // display.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = null;
                try {
                    date = formatter.parse(pic_time1);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // In an English locale the result is 15 characters: 9 for the day part, a space at
                // index 9, then HH:mm. So substring(0,9) later gives the day and substring(9,15)
                // gives " HH:mm" with its leading space.
                SimpleDateFormat tym =new SimpleDateFormat("dd-MMM-yy HH:mm");
                String pic_time=tym.format(date);

                // A name longer than 10 characters is cut to its first 9, so a 12-character name
                // shows 9 characters, while one of exactly 10 is kept whole.
                if (dlrnm_fetch.length()>10)
                    dlrnm_fetch= dlrnm_fetch.substring(0,9);

                // The code is wrapped in parentheses only when a dealer name was found to show
                // beside it.
                if (dlrnm_fetch.length()!=0)
                    dlrcd_fetch="(" + dlrcd_fetch +")";



                // Only uploaded rows reach this tab. The SNAPP id has its "SNAPP_" prefix removed,
                // so "SNAPP_123" is shown as "123".
                if (stat.equals("U")) {
                    snappid = "";
                    Cursor cur_pic_snapp = snAppDB.rawQuery("select snapp_id from snapp_list_upld where pic_id = '" + picid.trim() + "';", null);
                    int cur_pic_snapp_cnt = cur_pic_snapp.getCount();
                    if (cur_pic_snapp_cnt > 0) {
                        cur_pic_snapp.moveToFirst();
                        snappid = cur_pic_snapp.getString(cur_pic_snapp.getColumnIndex("snapp_id")).toString().trim();
                        snappid = snappid.replace("SNAPP_", "");
                    }
                    cur_pic_snapp.close();

                    try {
                        String thumb_path = Environment
                                .getExternalStorageDirectory()
                                + "/" + IMAGE_DIRECTORY_NAME + "/Thumbnails"
                                + File.separator + pic_name + ".jpg";


                        // Each key is bound by index through the from/to arrays below, for example
                        // "A" to thumbImage and "G" to txt_time2.
                        Map<String, String> datum = new HashMap<String, String>(2);
                        datum.put("A", thumb_path);
                        datum.put("A1", dlrnm_fetch);
                        datum.put("B", dlrcd_fetch);
                        datum.put("C", comment_fetch);
                        datum.put("D", snappid);
                        datum.put("E",sch_cd);
                        datum.put("F",pic_time.substring(0,9));
                        datum.put("G",pic_time.substring(9,15));
                        // The lists grow only for rows that are actually shown, which keeps list
                        // index and adapter position equal.
                        pic_arr.add(picid);
                        sel_picid.add(WT);
                        pic_stat_arr.add(stat);

                        data.add(datum);
                    } catch (Exception e) {
                    }

                }
                else{
                    String comment="";

                    if (sch_cd.length()>0)
                        comment="Scheme: "+sch_cd+"\n"+comment_fetch;
                }
                cur_pic_dtl.moveToNext();
            }
        }
        cur_pic_dtl.close();
        // SimpleAdapter sets a String on an ImageView as an image URI, so the thumbnail path in
        // "A" loads the file directly.
        String[] from = {"A", "A1", "B", "C", "D","E","F","G"};
        int[] to = {R.id.thumbImage, R.id.txt_dlrnm,R.id.txt_dlrcd, R.id.txt_cmnt, R.id.txt_id,R.id.txt_schcd,R.id.txt_time1, R.id.txt_time2};

        // CustomAdapter tints each row from sel_picid, which was filled in the same loop.
        AD = new CustomAdapter(this, data, R.layout.snapp_listup, from, to);

        ly_gv_n_hist.setVisibility(View.GONE);
        ly_gv_n_img2.setVisibility(View.GONE);
        ly_gv_n_img.setVisibility(View.VISIBLE);
        gv_n_img.setAdapter(AD);
    }

    /**
     * Draws the to-be-uploaded tab with the same query as grid_upload, but only pictures whose
     * status is not "U" get a tile. It shows the "go upload" button that the other two tabs hide.
     */
    public void grid_notuploaded(View v) {
        ActiveTab="TobeUploadedList";

        btn_n_goUpload.setVisibility(View.VISIBLE);
        btn_upld.setBackgroundResource(R.drawable.tab_button);
        btn_notupld.setBackgroundResource(R.drawable.selected_button);
        btn_hist.setBackgroundResource(R.drawable.tab_button);



        pic_arr = new ArrayList<String>();
        sel_picid = new ArrayList<String>();
        pic_stat_arr = new ArrayList<String>();
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        Cursor cur_pic_dtl = snAppDB.rawQuery("select pic_id, pic_name,comment,dlrcd,sch_cd,stat,pic_time, WT from " +
                "(SELECT pic_id, pic_name,comment,dlrcd,sch_cd,stat,pic_time, '1' WT  from pic_dtl where pic_id in ( select pic_id from tmp_snapp_list_pic_dtl) " +
                "union " +
                "SELECT pic_id, pic_name,comment,dlrcd,sch_cd,stat,pic_time, '2' WT  from pic_dtl where pic_id not in ( select pic_id from tmp_snapp_list_pic_dtl))  A " +
                " where DATE(substr(pic_time,1,4) ||'-' ||substr(pic_time,6,2) ||'-' ||substr(pic_time,9,2))  " +
                "BETWEEN DATE('"+etxt_n_fromdate.getText()+"') AND DATE('"+etxt_n_todate.getText()+"')   order by pic_time desc;", null);

        int cur_pic_dtl_count = cur_pic_dtl.getCount();
        if (cur_pic_dtl_count > 0) {
            cur_pic_dtl.moveToFirst();
            String pic_name = "";
            for (int i = 0; i < cur_pic_dtl_count; i++) {
                pic_name = cur_pic_dtl.getString(cur_pic_dtl.getColumnIndex("pic_name")).trim();
                String picid = cur_pic_dtl.getString(cur_pic_dtl.getColumnIndex("pic_id")).trim();
                String comment_fetch = cur_pic_dtl.getString(cur_pic_dtl.getColumnIndex("comment")).trim();
                String dlrcd_fetch = cur_pic_dtl.getString(cur_pic_dtl.getColumnIndex("dlrcd")).trim();
                String dlrnm_fetch_grd="";
                if (dlrcd_fetch.length()>0){
                    Cursor dlrnm_cur_grd = snAppDB.rawQuery("SELECT dlr_nm from snapp_list_upld where pic_id='"+picid.trim()+"';",null);
                    int dlrnm_cur_count_grd = dlrnm_cur_grd.getCount();
                    if (dlrnm_cur_count_grd>0){
                        dlrnm_cur_grd.moveToFirst();
                        dlrnm_fetch_grd= dlrnm_cur_grd.getString(dlrnm_cur_grd.getColumnIndex("dlr_nm")).toString().trim();
                    }
                    dlrnm_cur_grd.close();
                }

                String WT = cur_pic_dtl.getString(cur_pic_dtl.getColumnIndex("WT")).trim();
                String sch_cd = cur_pic_dtl.getString(cur_pic_dtl.getColumnIndex("sch_cd")).trim();
                String stat = cur_pic_dtl.getString(cur_pic_dtl.getColumnIndex("stat")).trim();
                String pic_time1 = cur_pic_dtl.getString(cur_pic_dtl.getColumnIndex("pic_time")).trim();

                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = null;
                try {
                    date = formatter.parse(pic_time1);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                SimpleDateFormat tym =new SimpleDateFormat("dd-MMM-yy HH:mm");
                String pic_time=tym.format(date);

                pic_time1.substring(0,16);
                // When both are known, the label becomes "name-code"; a code without a name found
                // is shown as the code alone.
                if ((dlrcd_fetch.length()>0) && (dlrnm_fetch_grd.length()>0)){
                    dlrcd_fetch=dlrnm_fetch_grd+"-"+dlrcd_fetch;
                }

                // Uploaded rows only get their comment rebuilt and are not added to this grid.
                if (stat.equals("U")) {
                    Cursor cur_pic_snapp = snAppDB.rawQuery("select snapp_id from snapp_list_upld where pic_id = '" + picid.trim() + "';", null);
                    int cur_pic_snapp_cnt = cur_pic_snapp.getCount();
                    if (cur_pic_snapp_cnt > 0) {
                        cur_pic_snapp.moveToFirst();
                        String snappid = cur_pic_snapp.getString(cur_pic_snapp.getColumnIndex("snapp_id")).toString().trim();
                        if (sch_cd.length()>0)
                            comment_fetch=snappid+"\n"+"Scheme: "+sch_cd+"\n"+comment_fetch;
                        else
                            comment_fetch=snappid+"\n"+comment_fetch;
                    }
                    cur_pic_snapp.close();
                }
                else{
                    // A non-empty scheme is put in front of the comment, so scheme "S1" with
                    // comment "x" shows "Scheme: S1" above "x".
                    if (sch_cd.length()>0)
                        comment_fetch="Scheme: "+sch_cd+"\n"+comment_fetch;
                    try {
                        String thumb_path = Environment
                                .getExternalStorageDirectory()
                                + "/" + IMAGE_DIRECTORY_NAME + "/Thumbnails"
                                + File.separator + pic_name + ".jpg";


                        // Keys "A", "B", "D" and "E" map to thumbImage, txt_dlrcd, txt_cmnt and
                        // txt_time of snapp_list1.
                        Map<String, String> datum = new HashMap<String, String>(2);
                        datum.put("A", thumb_path);
                        datum.put("B", dlrcd_fetch);
                        datum.put("D", comment_fetch);
                        datum.put("E",pic_time);

                        // The three lists are appended only beside data, so a tap at position p
                        // refers to this very tile.
                        pic_arr.add(picid);
                        sel_picid.add(WT);
                        pic_stat_arr.add(stat);
                        data.add(datum);
                    } catch (Exception e) {

                    }

                }
                cur_pic_dtl.moveToNext();
            }
        }
        cur_pic_dtl.close();
        String[] from = {"A", "B", "D","E"};
        int[] to = {R.id.thumbImage, R.id.txt_dlrcd, R.id.txt_cmnt, R.id.txt_time};

        // A new adapter is built on every draw; gv_n_img2 then shows the to-be-uploaded tiles.
        AD = new CustomAdapter(this, data, R.layout.snapp_list1, from, to);

        ly_gv_n_hist.setVisibility(View.GONE);
        ly_gv_n_img.setVisibility(View.GONE);
        ly_gv_n_img2.setVisibility(View.VISIBLE);
        gv_n_img2.setAdapter(AD);
    }

    /**
     * Draws the history list: uploaded pictures only (stat='U') in the date range, newest first,
     * with dealer name, SNAPP number, comment and size in KB.
     */
    public void grid_history(View v) {
        ActiveTab="HistoryList";

        btn_n_goUpload.setVisibility(View.GONE);
        btn_upld.setBackgroundResource(R.drawable.tab_button);
        btn_notupld.setBackgroundResource(R.drawable.tab_button);
        btn_hist.setBackgroundResource(R.drawable.selected_button);


        pic_arr = new ArrayList<String>();
        sel_picid = new ArrayList<String>();
        pic_stat_arr = new ArrayList<String>();
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        Cursor cur_pic_dtl = snAppDB
                .rawQuery(
                        "select pic_id, pic_name,comment,dlrcd,sch_cd,stat,pic_time,pic_size, WT from " +
                                "(SELECT pic_id, pic_name,comment,dlrcd,sch_cd,stat,pic_time,pic_size, '1' WT  from pic_dtl where pic_id in ( select pic_id from tmp_snapp_list_pic_dtl) " +
                                "union " +
                                "SELECT pic_id, pic_name,comment,dlrcd,sch_cd,stat,pic_time,pic_size, '2' WT  from pic_dtl where pic_id not in ( select pic_id from tmp_snapp_list_pic_dtl))  A where stat='U' " +
                                "and DATE(substr(pic_time,1,4) ||'-' ||substr(pic_time,6,2) ||'-' ||substr(pic_time,9,2))  " +
                                "BETWEEN DATE('"+etxt_n_fromdate.getText()+"') AND DATE('"+etxt_n_todate.getText()+"') order by pic_time desc;"
                        ,
                        null);

        int cur_pic_dtl_count = cur_pic_dtl.getCount();
        if (cur_pic_dtl_count > 0) {
            cur_pic_dtl.moveToFirst();
            String pic_name = "";
            String snappid = "";
            // rows are numbered downwards from the total count
            for (int i = cur_pic_dtl_count; i > 0; i--) {
                pic_name = cur_pic_dtl.getString(cur_pic_dtl.getColumnIndex("pic_name")).trim();
                String picid = cur_pic_dtl.getString(cur_pic_dtl.getColumnIndex("pic_id")).trim();
                String picsize = cur_pic_dtl.getString(cur_pic_dtl.getColumnIndex("pic_size")).trim();
                String comment = cur_pic_dtl.getString(cur_pic_dtl.getColumnIndex("comment")).trim();
                // Integer.decode reads the stored size text and integer division by 1024
                // truncates: 1500 bytes shows as 1KB and anything under 1024 as 0KB.
                Integer kb_pic_siz=Integer.decode(picsize);
                kb_pic_siz= kb_pic_siz/1024 ;
                String dlrcd_fetch = cur_pic_dtl.getString(cur_pic_dtl.getColumnIndex("dlrcd")).trim();
                // "UNKNOWN" stays when there is no dealer code or no snapp_list_upld row, and the
                // check below also restores it when the stored name is empty.
                String dlrnm_fetch="UNKNOWN";
                if (dlrcd_fetch.length()>0){
                    Cursor dlrnm_cur = snAppDB.rawQuery("SELECT dlr_nm from snapp_list_upld where pic_id='"+picid.trim()+"';", null);
                    int dlrnm_cur_count = dlrnm_cur.getCount();
                    if (dlrnm_cur_count>0){
                        dlrnm_cur.moveToFirst();
                        dlrnm_fetch = dlrnm_cur.getString(dlrnm_cur.getColumnIndex("dlr_nm")).toString().trim();
                    }
                    dlrnm_cur.close();
                }
                if (TextUtils.isEmpty(dlrnm_fetch)){
                    dlrnm_fetch="UNKNOWN";
                }
                String WT = cur_pic_dtl.getString(cur_pic_dtl.getColumnIndex("WT")).trim();
                String sch_cd = cur_pic_dtl.getString(cur_pic_dtl.getColumnIndex("sch_cd")).trim();
                String stat = cur_pic_dtl.getString(cur_pic_dtl.getColumnIndex("stat")).trim();
                String pic_time1 = cur_pic_dtl.getString(cur_pic_dtl.getColumnIndex("pic_time")).trim();

                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = null;
                try {
                    date = formatter.parse(pic_time1);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                SimpleDateFormat tym =new SimpleDateFormat("dd-MMM-yy HH:mm");
                String pic_time=tym.format(date);

                // The SNAPP id is looked up for every history row and shown without its "SNAPP_"
                // prefix; it is blank when the row has none.
                snappid = "";
                Cursor cur_pic_snapp = snAppDB.rawQuery("select snapp_id from snapp_list_upld where pic_id = '" + picid.trim() + "';", null);
                int cur_pic_snapp_cnt = cur_pic_snapp.getCount();
                if (cur_pic_snapp_cnt > 0) {

                    cur_pic_snapp.moveToFirst();
                    snappid = cur_pic_snapp.getString(cur_pic_snapp.getColumnIndex("snapp_id")).toString().trim();
                    snappid = snappid.replace("SNAPP_", "");
                }
                cur_pic_snapp.close();
                String thumb_path = Environment
                        .getExternalStorageDirectory() + "/" + IMAGE_DIRECTORY_NAME + "/Thumbnails"
                        + File.separator + pic_name + ".jpg";

                // Map keys pair with the view ids of snapp_list2 by position in the from/to arrays
                // below; "G" carries the serial number and "I" the size text.
                Map<String, String> datum = new HashMap<String, String>(2);
                datum.put("A", dlrnm_fetch);
                datum.put("B", dlrcd_fetch);
                datum.put("C",sch_cd);
                datum.put("D",pic_time);
                datum.put("E", snappid);
                datum.put("G", String.valueOf(i));
                datum.put("H", comment);
                datum.put("I", kb_pic_siz+"KB");

                pic_arr.add(picid);
                sel_picid.add(WT);
                pic_stat_arr.add(stat);
                data.add(datum);
                cur_pic_dtl.moveToNext();
            }
        }
        cur_pic_dtl.close();
        String[] from = {"A", "B", "C","D","E","G","H","I"};
        int[] to = {R.id.txt_dlrname, R.id.txt_dlrcd, R.id.txt_sch_code, R.id.txt_time,R.id.txt_snappid, R.id.txt_sno, R.id.txt_comment, R.id.txt_size};

        AD = new CustomAdapter(this, data, R.layout.snapp_list2, from, to);

        // This local lookup finds the same view as the gv_n_hist field, which start_move already
        // bound.
        ListView gv_n_hist= (ListView)findViewById(R.id.gv_n_hist);

        ly_gv_n_hist.setVisibility(View.VISIBLE);
        ly_gv_n_img.setVisibility(View.GONE);
        ly_gv_n_img2.setVisibility(View.GONE);
        gv_n_hist.setAdapter(AD);

    }

    /**
     * Redraws the current tab with the dates now in the two fields. ActiveTab is first set by the
     * grid_notuploaded call in onCreate, so it has a value before this button can be pressed.
     */
    public void OnDateFilter(View v) {
        if(ActiveTab.equalsIgnoreCase("UploadList")) {
            grid_upload(v);
        }else if(ActiveTab.equalsIgnoreCase("TobeUploadedList")){
            grid_notuploaded(v);
        }else{
            grid_history(v);
        }
    }


    /**
     * Opens the upload screen in multiple mode. The selection rows stay in sel_pic_multi_upld when
     * this screen closes.
     */
    public void Go_multiple_upload(View v) {

        Intent call_snapp_O = new Intent(this, SNAPP_O_Activity.class);
        call_snapp_O.putExtra(extra_message_SNAPP_N_02, "MultiUp");
        startActivity(call_snapp_O);
        finish();

    }

    /**
     * Shows a spinner that cannot be dismissed by the user, resets the flags and starts a worker
     * thread. That thread launches the dealer task through showProgress1 and then watches
     * loading_completed to dismiss the dialog.
     */
    public void start_download() {
        progressBar = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
        progressBar.setCancelable(false);
        progressBar.setMessage("Please Wait!! \nLoading Details!!");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();
        loading_completed = 0;
        progressBarStatus = 0;

        new Thread(new Runnable() {
            public void run() {
                showProgress1(true);
                // Each pass sleeps 4 seconds and loops again only while loading_completed equals
                // 50; at 0 or 100 the loop ends after its first pass.
                while (loading_completed !=100) {
                    try {
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (loading_completed!=50){
                        break;
                    }

                }
                // If a callback has already set 100 by then, the thread waits 2 more seconds and
                // dismisses the dialog; at 0 the dialog is left for the callbacks.
                if (loading_completed==100){

                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    progressBar.dismiss();
                }
                if (loading_completed==50){

                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    progressBar.dismiss();
                }
            }
        }).start();
    }
    /**
     * Creates a new dealer task and runs it; the boolean argument is not read.
     */
    public void showProgress1(boolean show) {
        mAuthTask1 = new dwn_dlrdtl();
        mAuthTask1.execute((Void) null);
    }

    /**
     * Called on the UI thread by onPostExecute. It sets 100 so the watcher stops, refreshes the
     * dealer panel and scheme spinner from the freshly merged tables, and redraws the
     * to-be-uploaded grid.
     */
    public void OnSuccess(){
        loading_completed=100;
        progressBar.dismiss();
        Bind_dlr();
        Bind_Schemes();
        grid_notuploaded(gv_n_img2);
    }

    /**
     * Ends the wait and reports that the dealer was not found; OK restarts the activity through
     * cancel_dialog, which resets the screen.
     */
    public void OnFailure(){
        loading_completed=100;
        progressBar.dismiss();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // Setting Dialog Message
        alertDialogBuilder.setMessage("Dealer code not found!!!");
        alertDialogBuilder.setCancelable(true);

        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
                cancel_dialog();
            }
        });

        // Showing Alert Message
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Same start-and-watch pattern as start_download, but the worker launches the scheme task
     * through showProgress2.
     */
    public void start_schdownload() {
        progressBar = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
        progressBar.setCancelable(false);
        progressBar.setMessage("Please Wait!! \nLoading Details!!");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();
        loading_completed = 0;
        progressBarStatus = 0;

        new Thread(new Runnable() {
            public void run() {
                showProgress2(true);
                while (loading_completed !=100) {
                    try {
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (loading_completed!=50){
                        break;
                    }

                }
                if (loading_completed==100){

                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    progressBar.dismiss();
                }
                if (loading_completed==50){

                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    progressBar.dismiss();
                }
            }
        }).start();
    }
    /**
     * Creates a new scheme task and runs it; the argument is ignored.
     */
    public void showProgress2(boolean show) {
        mAuthTask2 = new dwn_schemes();
        mAuthTask2.execute((Void) null);
    }
    /**
     * After a scheme download only the grid is redrawn; the spinner is filled again the next time
     * Bind_Schemes runs.
     */
    public void OnSuccess2(){
        loading_completed=100;
        progressBar.dismiss();
        grid_notuploaded(gv_n_img2);
    }

    /**
     * Reports a scheme download error; OK restarts the activity through cancel_dialog.
     */
    public void OnFailure2(){
        loading_completed=100;
        progressBar.dismiss();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // Setting Dialog Message
        alertDialogBuilder.setMessage("An error occured during schemes download!!!");
        alertDialogBuilder.setCancelable(true);

        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
                cancel_dialog();
            }
        });

        // Showing Alert Message
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Restarts this activity without extras, so the new onCreate shows neither the upload alert
     * nor the failure banner.
     */
    public void cancel_dialog(){
        startActivity(new Intent(this, SNAPP_N_Activity.class));
        finish();
    }

    /**
     * Online means there is an active network that is connected or still connecting; no active
     * network gives null and so false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;


    }

    /**
     * Downloads the scheme list. After a 2-second pause, an online device runs the procedure and
     * an offline one yields false. onPostExecute turns the result into OnSuccess2 or OnFailure2.
     */
    public class dwn_schemes extends AsyncTask<Void, Void, Boolean> {
        Connection CONN;
        boolean doit=false;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                return false;
            }
            if (isOnline() ) {
                try {
                    return dwnld_schemes();
                } catch (Exception e) {
                    doit=true;
                    return  true;
                }
            }else{
                doit=true;
                return false;
            }

        }


        protected Boolean dwnld_schemes(){
            // JDBC escape syntax for a stored procedure with one argument, which QuerySQL1 fills
            // with sel_usrcd.
            String sql_call="{call SNAPP_NEW_SCHEMES_DWNLD_1(?)}";
            return QuerySQL1(sql_call);

        }


        /**
         * Empties the staging table first, so rows left by a broken earlier run are never merged.
         */
        public boolean QuerySQL1 (String Qry) {
            snAppDB.execSQL("DELETE FROM tmp_sch_dtl_all;");
            CallableStatement stmt = null;
            int i;
            try {
                stmt = BasicFunction.Conn().prepareCall(Qry);
                stmt.setString(1, sel_usrcd);
                stmt.execute();
                ResultSet rs = null;
                // Moves through the results until a set has a readable column "A" in its first
                // row. An "ERR" value ends the download with true and leaves sch_dtl_all as it
                // was.
                while (rs == null) {
                    rs = stmt.getResultSet();
                    if (rs != null) {
                        rs.next();
                        try {
                            String stat = rs.getString("A").toString().trim();
                            if (stat.equals("ERR")) {
                                rs.close();
                                stmt.close();
                                return true;

                            }

                        } catch (Exception e) {
                            rs = null;
                        }

                    }
                    // Any other result is passed over; with none left, the download fails.
                    if (rs == null && !BasicFunction.nextResult(stmt)) {
                        stmt.close();
                        return false;
                    }
                }
                // getMoreResults moves past the status set to the set holding the scheme rows.
                stmt.getMoreResults();
                rs = stmt.getResultSet();

                i = 0;
                if (rs != null) {
                    try {
                        // Null fields become "" and single quotes are doubled so they survive
                        // inside the SQL literals: a description it's is stored as it''s.
                        while (rs.next()) {

                            String sch_code = rs.getString("sch_code");
                            String reln = rs.getString("reln");
                            String sch_desc = rs.getString("sch_desc");

                            if (sch_code == null) {
                                sch_code = "";
                            }
                            if (reln == null) {
                                reln= "";
                            }
                            if (sch_desc == null) {
                                sch_desc = "";
                            }


                            i = i + 1;

                            String sch_code1 = sch_code.replace("'", "''");
                            String reln1= reln.replace("'","''");
                            String sch_desc1 = sch_desc.replace("'", "''");


                            // Values go in by position as code, relation, description, the column
                            // order that the copy below reads as sch_cd, reln, sch_desc.
                            snAppDB.execSQL("INSERT INTO tmp_sch_dtl_all values ('" + sch_code1.trim() + "','" + reln1.trim() + "','" + sch_desc1.trim() + "');");


                        }

                    } catch (Exception e) {
                        // A failing row returns false, and staged rows stay until the table is
                        // cleared at the start of the next run.
                        rs.close();
                        stmt.close();
                        return false;
                    }

                } else {
                    i = 0;
                }

                // sch_dtl_all is replaced wholesale only when at least one row arrived; an empty
                // result keeps the old schemes and still returns true.
                if (i > 0) {

                    //Delete database table and insert new one
                    snAppDB.execSQL("DELETE FROM sch_dtl_all;");
                    snAppDB.execSQL("INSERT INTO sch_dtl_all \t(sch_cd, reln,sch_desc) select sch_cd, reln, sch_desc from tmp_sch_dtl_all ;");
                    snAppDB.execSQL("DELETE FROM tmp_sch_dtl_all;");
                    rs.close();
                    stmt.close();
                    return true;

                }
                else if (rs != null)
                    rs.close();
                    // Without braces only rs.close belongs to the else; stmt.close and return true
                    // follow it when no rows were staged, and when no scheme set came at all.
                    stmt.close();
                    return true;

            } catch (Exception ex) {
                // Any JDBC or database error here ends the download with false, which leads to
                // OnFailure2.
                progressBarStatus=50;
                return false;

            }
        }

        /**
         * Runs on the UI thread, so the callbacks may touch views; clearing mAuthTask2 marks that
         * no scheme task is running.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            mAuthTask2 = null;
            if (success) {
                OnSuccess2();


            } else {
                OnFailure2();
            }
        }
        /**
         * A cancelled task is reported exactly like a failed one.
         */
        @Override
        protected void onCancelled() {
            OnFailure2();

        }
    }

    /**
     * Downloads the details of the searched dealer. It has the same pause-and-online pattern as
     * dwn_schemes, but its result leads to OnSuccess or OnFailure.
     */
    public class dwn_dlrdtl extends AsyncTask<Void, Void, Boolean> {
        Connection CONN;
        boolean doit=false;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                return false;
            }
            if (isOnline() ) {
                try {
                    return dwnld_dlrs();
                } catch (Exception e) {
                    doit=true;
                    return  true;
                }
            }else{
                doit=true;
                return false;
            }

        }


        protected Boolean dwnld_dlrs (){
            // Four-argument procedure: the upper-cased usrid, the upper-cased dlrcd, an empty
            // string and "1".
            String sql_call="{call SNAPP_NEW_Dlrdtl_DWNLD(?,?,?,?)}";
            return QuerySQL2(sql_call);

        }


        /**
         * Clears both staging tables, runs the procedure and reads three result groups: status
         * rows, a marker set with column START, then the dealer rows. It returns true only when at
         * least one dealer row was staged and merged.
         */
        public boolean QuerySQL2 (String Qry) {

            snAppDB.execSQL("DELETE FROM tmp_dlr_searchlist;");
            snAppDB.execSQL("DELETE FROM tmp_dlr_reln;");

            CallableStatement stmt;
            ResultSet rs;
            try {
                stmt = BasicFunction.Conn().prepareCall(Qry);
                stmt.setString(1, usrid.trim().toUpperCase());
                stmt.setString(2, dlrcd.trim().toUpperCase());
                stmt.setString(3, "");
                stmt.setString(4, "1");

                stmt.execute();
                rs = stmt.getResultSet();
            } catch (Exception ex) {
                progressBarStatus = 50;
                return false;
            }

            // every row of the first result set must report GO
            if (rs != null) {
                // An absent or empty first result set passes this check without any row being
                // tested.
                try {
                    while (rs.next()) {
                        String stat = rs.getString("A").toString().trim();
                        if (!stat.equals("GO")) {
                            rs.close();
                            stmt.close();
                            return false;
                        }
                    }
                } catch (Exception e) {
                    try {
                        rs.close();
                        stmt.close();
                    } catch (Exception e1) {
                        progressBarStatus = 50;
                    }
                    return false;
                }
            }

            try {
                rs = null;
                // Result sets are skipped until one has a readable column START in its first row;
                // that set only marks where the dealer rows begin.
                while (rs == null) {
                    stmt.getMoreResults();
                    rs = stmt.getResultSet();
                    if (rs != null) {
                        rs.next();
                        try {
                            String stat = rs.getString("START").toString().trim();

                        } catch (Exception e) {
                            rs = null;
                        }

                    }
                }

                // The set after the START marker holds the dealer rows.
                stmt.getMoreResults();
                rs = stmt.getResultSet();

                int i = 0;
                if (rs != null) {
                    try {
                        // Each dealer row supplies code, name, town, relation, status, date and
                        // the primary and secondary relations; nulls become "" and single quotes
                        // are doubled for the SQL literals.
                        while (rs.next()) {
                            String dlrcdii = rs.getString("DLRCD");
                            String dlrnmii= rs.getString("DLR_NAME");
                            String twnii = rs.getString("TWN");
                            String relnii = rs.getString("RELN");
                            String stat = rs.getString("STAT");
                            String date_c = rs.getString("DT");
                            String sec_reln = rs.getString("SEC_RELN");
                            String prim_reln = rs.getString("PRIM_RELN");

                            if (dlrcdii == null) {
                                dlrcdii = "";
                            }
                            if (dlrnmii == null) {
                                dlrnmii = "";
                            }
                            if (twnii == null) {
                                twnii = "";
                            }
                            if (relnii == null) {
                                relnii= "";
                            }
                            if (stat == null) {
                                stat = "";
                            }
                            if (date_c == null) {
                                date_c = "";
                            }
                            if (sec_reln == null) {
                                sec_reln = "";
                            }
                            if (prim_reln == null) {
                                prim_reln = "";
                            }



                            String dlrcdi = dlrcdii.replace("'", "''");
                            String dlrnm = dlrnmii.replace("'","''");
                            String twn = twnii.replace("'", "''");
                            String reln= relnii.replace("'", "''");
                            String stat1 = stat.replace("'", "''");
                            String date_c1 = date_c.replace("'", "''");
                            String sec_reln1 = sec_reln.replace("'", "''");
                            String prim_reln1= prim_reln.replace("'", "''");

                            // Positional insert whose order matches the copy below: dlrcd, dlrnm,
                            // twn_nm, reln, sel_stat, date.
                            snAppDB.execSQL("INSERT INTO tmp_dlr_searchlist values ('" + dlrcdi.trim() + "','" + dlrnm.trim() + "','" + twn.trim() + "','" + reln.trim() + "','" + stat1.trim() + "','" + date_c1.trim() + "');");
                            // The relation row is stored under the searched dlrcd bound as a
                            // parameter, not under the DLRCD of the returned row.
                            snAppDB.execSQL("INSERT INTO tmp_dlr_reln(dlrcd,prim_reln,sec_reln) values (?,'"+prim_reln1.trim()+"','"+sec_reln1.trim()+"');", new Object[]{dlrcd});
                            i++;

                        }


                    } catch (Exception e) {
                        rs.close();
                        stmt.close();
                        return false;
                    }

                } else {
                    i = 0;
                }

                // Merge rather than replace: only codes present in staging are deleted and
                // inserted again. If staging holds dealer X, the old X rows are swapped and every
                // other dealer's rows remain.
                if (i > 0) {

                    //Delete database table and insert new one
                    snAppDB.execSQL("DELETE FROM dlr_searchlist WHERE dlrcd in (select dlrcd from tmp_dlr_searchlist);");
                    snAppDB.execSQL("INSERT INTO dlr_searchlist \t(dlrcd, dlrnm, twn_nm, reln, sel_stat, date) select dlrcd, dlrnm, twn_nm, reln, sel_stat, date from tmp_dlr_searchlist ;");


                    snAppDB.execSQL("DELETE FROM dlr_reln WHERE dlrcd in (select dlrcd from tmp_dlr_reln );");
                    snAppDB.execSQL("INSERT INTO dlr_reln (dlrcd,prim_reln,sec_reln) select dlrcd,prim_reln,sec_reln from tmp_dlr_reln ;");


                    // Staging is emptied after the copy, so the next search starts clean.
                    snAppDB.execSQL("DELETE FROM tmp_dlr_searchlist;");
                    snAppDB.execSQL("DELETE FROM tmp_dlr_reln;");


                    rs.close();
                    stmt.close();
                    return true;

                }
                else {

                    rs.close();
                    stmt.close();
                    return false;
                }

            } catch (Exception ex) {
                // Errors after the status check end the download with false and lead to OnFailure.
                progressBarStatus = 50;
                return false;


            }
        }

        /**
         * On the UI thread the result chooses between OnSuccess, which rebinds the dealer panel,
         * schemes and grid, and OnFailure, which shows the alert.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            mAuthTask1 = null;
            if (success) {
                OnSuccess();


            } else {
                OnFailure();
            }
        }
        /**
         * Cancellation is reported as the dealer-not-found failure.
         */
        @Override
        protected void onCancelled() {
            OnFailure();

        }
    }

    /**
     * SimpleAdapter that adds 10 px of padding on every side and tints each row by its selection
     * flag in sel_picid.
     */
    public class CustomAdapter extends SimpleAdapter {


        public CustomAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = super.getView(position, convertView, parent);

            v.setPadding(10, 10, 10, 10);

            // Colors use AARRGGBB, so alpha 0x66 is 102 of 255, about 40 percent opacity. WT "1"
            // (picture in tmp_snapp_list_pic_dtl) gets the dark tint and any other row gets
            // translucent white.
            if (sel_picid.get(position).toString().trim().equals("1")) {
                v.setBackgroundColor(Color.parseColor("#66191100"));
            } else {
                v.setBackgroundColor(Color.parseColor("#66ffffff"));
            }

            return v;

        }

    }
}
