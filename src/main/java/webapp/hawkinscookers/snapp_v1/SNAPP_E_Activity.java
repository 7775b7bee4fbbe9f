/*
 * Lets the user attach the current picture to a dealer code or a comment and a scheme, then choose
 * how to continue. Every screen change passes its state through tables in the local SQLite
 * database. onCreate opens that database, checks for a verified user and fills the fields from
 * app_dtl, dlr_last_saved and sel_option. When it returns from the scheme download screen with
 * "OK", it also fills the scheme from sel_sch_dlr. Every action except btn_dontsave first runs
 * btn_go, which validates the input and, when sel_pic holds a picture, copies files and stages a
 * row in temp_take_more_pics_dtl; the action then writes a one-row sel_option record with an
 * operation code and starts the next activity. The options-menu refresh runs the dwn_schemes task,
 * which calls a stored procedure and replaces sch_dtl_all while a spinner dialog is shown.
 */
package webapp.hawkinscookers.snapp_v1;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SNAPP_E_Activity extends AppCompatActivity{

    EditText edt_e_dlrcd;
    EditText edt_e_comment;
    TextView txt_e_schcd, txt_e_vrsn;
    RadioGroup radioGroup;
    RadioButton rdbtn_dlrcd;
    LinearLayout ll_comment, ll_dlrcd;

    /**
     * Set by btn_go when a validation rule fails; btn_go resets it to false at the start of every
     * call.
     */
    boolean cancel = false;
    /**
     * Holds "dlrcd" or "comment", set by the radio buttons. btn_go picks its validation rules by
     * this value and shows an alert for anything else.
     */
    String opt_ssave = "";

    /**
     * User code read from usr_dtl and passed as the only parameter of the scheme download
     * procedure. It is static, so the background task and later instances of this screen see the
     * same value.
     */
    static String sel_usrcd;
    static SQLiteDatabase snAppDB;
    /**
     * Dealer code read from dlr_active. It is static, so when that table is empty it keeps
     * whatever an earlier instance stored.
     */
    static String atv_dlrcd = "";

    /**
     * Loaded from the single sel_option row by set_details. They are static, so they keep their
     * values when a new instance of this screen is created.
     */
    static String sel_opcd = "" , sel_comment = "" , sel_dlrcd = "" , sel_schcode = "" , usrcd = "";
    static String mdocno;

    ProgressDialog progressBar;
    /**
     * Set to 0 when a scheme download starts and to 100 by OnSuccess2 or OnFailure2. The watcher
     * thread in start_schdownload polls it.
     */
    private static int loading_completed;

    ArrayList<String> sch_arr = null;
    /**
     * pic_id of each grid cell, added in the same order as the adapter's data list, so index i
     * here matches cell i.
     */
    ArrayList<String> pic_arr = null;
    ArrayList<String> sel_picid = null;
    /**
     * Background download of the scheme list. Its Boolean result decides in onPostExecute between
     * OnSuccess2 and OnFailure2.
     */
    public class dwn_schemes extends AsyncTask<Void, Void, Boolean> {
        Connection CONN;
        boolean doit = false;
        @Override
        protected  Boolean doInBackground(Void... params) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                return false;
            }

            if (isOnline()) {
                try {
                    return dwnld_schemes();
                } catch (Exception e) {
                    // An exception from the download marks doit and returns false, so
                    // onPostExecute takes the failure path.
                    doit = true;
                    return false;
                }
            } else {
                doit = true;
            }
            return false;
        }

        protected Boolean dwnld_schemes() {

            // JDBC escape syntax for a stored procedure call with one input parameter, which
            // QuerySQL1 binds to the user code.
            String query = "{call SNAPP_NEW_SCHEMES_DWNLD_1(?)}";
            return QuerySQL1(query);
        }

        /**
         * Runs the call, skips to the marker result, reads the next result set into
         * tmp_sch_dtl_all, and only then swaps those rows into sch_dtl_all. It returns true on a
         * swap, on zero rows or on an "ERR" marker, and false on any exception.
         */
        public boolean QuerySQL1(String query) {

            // Empties the staging table first, so it holds only the rows from this download.
            snAppDB.execSQL("DELETE FROM tmp_sch_dtl_all;");

            try {

                CallableStatement cs = BasicFunction.Conn().prepareCall(query);
                cs.setString(1, sel_usrcd);
                cs.execute();
                ResultSet rs = null;
                // Skip ahead to the first result set with an "A" marker; an "ERR" marker ends the
                // download
                while (rs == null) {
                    rs = cs.getResultSet();
                    if (rs != null) {
                        // The return value of next() is not checked. An empty result set makes
                        // getString throw, the catch below sets rs back to null, and the loop
                        // moves on to the next result.
                        rs.next();
                        try {
                            // An "ERR" marker closes the statement and reports success, so
                            // OnSuccess2 runs and sch_dtl_all keeps its previous rows.
                            if (rs.getString("A").toString().trim().equals("ERR")) {

                                rs.close();
                                cs.close();
                                return true;
                            }
                        } catch (Exception e) {
                            rs = null;
                        }
                    }
                    // Any other result is passed over; with none left, the download fails.
                    if (rs == null && !BasicFunction.nextResult(cs)) {
                        cs.close();
                        return false;
                    }
                }

                int h = 0;
                // The marker result is followed by the result set that carries the scheme rows,
                // with columns sch_code, reln and sch_desc.
                cs.getMoreResults();
                rs = cs.getResultSet();

                if (rs != null) {
                    try {
                        while (rs.next()) {

                            String sch_code = rs.getString("sch_code");
                            String reln = rs.getString("reln");
                            String sch_desc = rs.getString("sch_desc");

                            // Null columns become empty strings so the replace and trim calls
                            // below cannot throw.
                            if (sch_code == null)
                                sch_code = "";
                            if (reln == null)
                                reln = "";
                            if (sch_desc == null)
                                sch_desc = "";

                            // Each single quote is doubled because the values go straight into the
                            // SQL text below; for example O'Brien becomes O''Brien, which SQLite
                            // stores as O'Brien.
                            sch_code = sch_code.replace("'", "''");
                            reln = reln.replace("'", "''");
                            sch_desc = sch_desc.replace("'", "''");

                            // Positional insert, so the value order must match the column order of
                            // tmp_sch_dtl_all: code, relation, description.
                            snAppDB.execSQL("INSERT INTO tmp_sch_dtl_all values ('" + sch_code.trim() + "','" + reln.trim() + "','" + sch_desc.trim() + "');");
                            h++;
                        }
                    } catch (Exception ex) {
                        rs.close();
                        cs.close();
                        return false;
                    }
                }

                // sch_dtl_all is replaced only when at least one row arrived; for example h = 3
                // swaps in three schemes. With h = 0 the old list stays and the call still returns
                // true.
                if (h > 0) {
                    snAppDB.execSQL("DELETE FROM sch_dtl_all;");
                    snAppDB.execSQL("INSERT INTO sch_dtl_all \t(sch_cd, reln,sch_desc) select sch_cd, reln, sch_desc from tmp_sch_dtl_all ;");
                    snAppDB.execSQL("DELETE FROM tmp_sch_dtl_all;");
                    rs.close();
                    cs.close();
                    return true;
                } else {
                    if (rs != null) rs.close();
                    cs.close();
                    return true;
                }

            } catch (Exception ex) {
                // Failures of the connection, the call or the result walk end here. The method
                // falls through to return false after recording 50 in progressBarStatus.
                progressBarStatus = 50;
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Drops the reference to the finished task before dispatching to the success or
            // failure handler.
            mAuthTask2 = null;

            if (success) {
                OnSuccess2();
            } else {
                OnFailure2();
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task is reported like a failed download.
            OnFailure2();
        }
    }
    private dwn_schemes mAuthTask2 = null;
    private int progressBarStatus = 0;

    Button btn_bind_schemes;
    /**
     * start_move must run first: it opens snAppDB, which every later helper queries, and it looks
     * up the views they fill.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snapp_e);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        start_move();
        get_active_dlrcd();
        // sel_docno runs before set_details refreshes sel_dlrcd, so it looks up the value left in
        // that static field, which is empty on the first run.
        sel_docno();
        bind_screen();
        Bind_Grid();
        set_details();

        Intent sch_dwnld_intent = getIntent();
        // Extra set by the scheme download screen. The value "OK" means sel_sch_dlr may now hold a
        // scheme for the active dealer.
        String sch_dwnld_msg = sch_dwnld_intent.getStringExtra("webapp.hawkinscookers.snapp_v1.MESSAGE_SNAPP_sch_dwnld_01");

        if (sch_dwnld_msg != null){
            if (sch_dwnld_msg.equals("OK")){

                // Looks up the dealer that btn_dwnld_schemes wrote to dlr_active before it opened
                // the download screen, and uses only the first row. Both controls are then
                // disabled so the scheme stays paired with that dealer.
                Cursor dwn_sch_01 = snAppDB.rawQuery("SELECT * FROM sel_sch_dlr where dlrcd = ?;", new String[]{atv_dlrcd});
                int cc1 = dwn_sch_01.getCount();
                if (cc1 > 0){
                    dwn_sch_01.moveToFirst();
                    String sch_cd = dwn_sch_01.getString(dwn_sch_01.getColumnIndex("sch_cd"));
                    txt_e_schcd.setText(sch_cd);

                    edt_e_dlrcd.setEnabled(false);
                    btn_bind_schemes.setEnabled(false);
                } else {
                    // With no scheme for the dealer, the restored operation code is cleared.
                    sel_opcd = "";
                }
                dwn_sch_01.close();

            }
        }

        Button btn_e_proceed = (Button) findViewById(R.id.btn_e_proceed);
        // A long press takes a second route: the same validation, but sel_option gets "TM" and the
        // F screen opens instead of the normal proceed path.
        btn_e_proceed.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {

                gettoimportact();
                return true;
            }
        });

        Toast toast = Toast.makeText(this, "Long press on 'Take More Pics' for more pics to import from gallery.", Toast.LENGTH_LONG);
        toast.show();

    }

    /**
     * Validates and stages through btn_go, records "TM" with the current field values in
     * sel_option, then replaces this screen with SNAPP_F_Activity.
     */
    public void gettoimportact(){
        if (btn_go()) {
            snAppDB.execSQL("DELETE FROM sel_option;");
            snAppDB.execSQL("Insert INTO sel_option"
                    + "(opcd , comment , dlrcd , sch_code) values"
                    + "('TM',?,?,?);",
                    new Object[]{edt_e_comment.getText().toString(), edt_e_dlrcd.getText().toString(), txt_e_schcd.getText().toString()});

            Intent move1 = new Intent(SNAPP_E_Activity.this, SNAPP_F_Activity.class);
            startActivity(move1);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_snapp_e, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ones not handled below, so no menu selection is
        // passed on to the superclass.
        int id = item.getItemId();

        switch (id)
        {
            case R.id.btn_e_refresh: start_schdownload(); return true;
            case android.R.id.home: onBackPressed(); return true;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Back always starts SNAPP_C_Activity and finishes this screen instead of returning to the
        // previous screen on the stack.
        Intent home = new Intent(SNAPP_E_Activity.this, SNAPP_C_Activity.class);
        startActivity(home);
        finish();
    }

    /**
     * Reads the first dlr_active row into atv_dlrcd. If the table is empty, the field is left
     * unchanged.
     */
    public void get_active_dlrcd(){
        Cursor atv_dl = snAppDB.rawQuery("SELECT * FROM dlr_active;", null);
        if (atv_dl.getCount() > 0){
            atv_dl.moveToFirst();
            atv_dlrcd = atv_dl.getString(atv_dl.getColumnIndex("dlrcd"));
        }
        atv_dl.close();
    }

    public void start_move(){
        // Opens or creates the private app database that every screen shares. The handle is
        // static, so the inner task and the helper methods use the same one.
        snAppDB = openOrCreateDatabase("SNAPP_3_0", MODE_PRIVATE, null);

        edt_e_dlrcd = (EditText) findViewById(R.id.edt_e_dlrcd);
        edt_e_comment = (EditText) findViewById(R.id.edt_e_comment);
        txt_e_vrsn = (TextView) findViewById(R.id.txt_e_vrsn);
        radioGroup = (RadioGroup)findViewById(R.id.radioGroup);
        rdbtn_dlrcd  = (RadioButton)findViewById(R.id.radioButton1);
        // setSelected only changes the view's selected state, so opt_ssave is set explicitly to
        // give btn_go a mode before any radio button is clicked.
        rdbtn_dlrcd.setSelected(true);
        opt_ssave = "dlrcd";

        ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
        ll_dlrcd = (LinearLayout) findViewById(R.id.ll_dlrcd);

        PhoneImageGrid = (GridView) findViewById(R.id.PhoneImageGrid);

        txt_e_schcd = (TextView) findViewById(R.id.txt_e_schcd);
        btn_bind_schemes = (Button) findViewById(R.id.btn_bind_schemes);
        txt_e_vrsn.setText("");
        txt_e_schcd.setText("");
        // Cleared here so sel_docno later sets it fresh, or leaves it empty when no row matches.
        mdocno = "";
        // chk_auth may call finish() and open the sign-in screen, but finish() does not stop
        // onCreate, so the rest of the setup still runs.
        chk_auth();
        get_usrcd();
    }

    /**
     * Loads maxdocno from dlr_maxdoc_no for sel_dlrcd into mdocno, or empty when no row matches.
     */
    public void sel_docno(){
        Cursor doc = snAppDB.rawQuery("SELECT * FROM dlr_maxdoc_no where dlrcd = ? ;", new String[]{sel_dlrcd.trim()});
        if (doc.getCount() > 0){
            doc.moveToFirst();
            mdocno = doc.getString(doc.getColumnIndex("maxdocno")).trim();
        } else {
            mdocno = "";
        }
        doc.close();
    }

    /**
     * Restores the last sel_option record into the static fields. Only a record whose code
     * contains "TM" is put back into the inputs, with the dealer field locked.
     */
    public void set_details() {

        Cursor sel_opt = snAppDB.rawQuery("SELECT * FROM sel_option;", null);
        if (sel_opt.getCount() > 0){
            sel_opt.moveToFirst();
            sel_opcd = sel_opt.getString(sel_opt.getColumnIndex("opcd")).trim();
            sel_comment = sel_opt.getString(sel_opt.getColumnIndex("comment"));
            sel_dlrcd = sel_opt.getString(sel_opt.getColumnIndex("dlrcd"));
            sel_schcode = sel_opt.getString(sel_opt.getColumnIndex("sch_code"));
        } else {
            sel_opcd = "";
        }
        sel_opt.close();

        if (sel_opcd.contains("TM")){
            edt_e_comment.setText(sel_comment);
            edt_e_dlrcd.setText(sel_dlrcd);
            txt_e_schcd.setText(sel_schcode);
            edt_e_dlrcd.setEnabled(false);
        }
    }

    /**
     * Reads the first usr_dtl row into sel_usrcd, or empty when the table has no rows.
     */
    public void get_usrcd(){
        Cursor usr = snAppDB.rawQuery("SELECT * FROM usr_dtl;", null);
        if (usr.getCount() > 0){
            usr.moveToFirst();
            sel_usrcd = usr.getString(usr.getColumnIndex("usrcd")).trim();
        } else {
            sel_usrcd = "";
        }
        usr.close();
    }

    /**
     * Without a verified row in verf_dtl the user is sent to SNAPP_A_Activity. Otherwise usrcd
     * takes the trimmed, upper-cased code that later goes into picture file names.
     */
    public void chk_auth(){

        Cursor verf_chk = snAppDB.rawQuery("SELECT * FROM verf_dtl WHERE stat_verf = 'OK';", null);
        if (verf_chk.getCount() == 0){
            Intent auth = new Intent(SNAPP_E_Activity.this, SNAPP_A_Activity.class);
            startActivity(auth);
            finish();
        } else {
            verf_chk.moveToFirst();
            usrcd = verf_chk.getString(verf_chk.getColumnIndex("usrcd")).trim().toUpperCase();
        }
        verf_chk.close();

    }

    /**
     * Shows the stored app version and pre-fills the dealer field with the last saved dealer code,
     * upper-cased, or empty.
     */
    public void bind_screen(){

        Cursor app = snAppDB.rawQuery("select * from app_dtl;", null);
        if(app.getCount() > 0){
            app.moveToFirst();
            String vrsn = app.getString(app.getColumnIndex("curr_vrsn")).trim().toUpperCase();
            txt_e_vrsn.setText("Version: " + vrsn);
        }
        app.close();

        Cursor dlr = snAppDB.rawQuery("select * from dlr_last_saved;", null);
        if (dlr.getCount() > 0){
            dlr.moveToFirst();
            String dlrcd = dlr.getString(dlr.getColumnIndex("dlrcd")).trim().toUpperCase();
            edt_e_dlrcd.setText(dlrcd);
        } else {
            edt_e_dlrcd.setText("");
        }
        dlr.close();

    }

    /**
     * Called from the layout for both radio buttons and keeps opt_ssave in step with the choice.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.radioButton1:
                if (checked)
                    opt_ssave = "dlrcd";
                break;
            case R.id.radioButton2:
                if (checked)
                    opt_ssave = "comment";
                // This runs even when the button reports unchecked. "NONE" is non-empty, so it
                // passes btn_go's scheme check in comment mode.
                txt_e_schcd.setText("NONE");
                break;
        }
    }

    /**
     * Validates the inputs, then, when sel_pic holds a picture, builds its upload name, copies its
     * files and stages a row in temp_take_more_pics_dtl. It returns false after showing an error,
     * and true otherwise, including when sel_pic is empty and nothing is staged.
     */
    public boolean btn_go(){
        View focusView = null;
        cancel = false;
        String dlrcd = edt_e_dlrcd.getText().toString().trim();
        String comm = edt_e_comment.getText().toString().trim();
        if (opt_ssave.equals("dlrcd")){
            if (TextUtils.isEmpty(dlrcd)){
                edt_e_dlrcd.setError("Dealer Code Required to Save!");
                focusView = edt_e_dlrcd;
                cancel = true;
            } else if (!(dlrcd.length() == 7)){
                edt_e_dlrcd.setError("Incorrect dealer code (should be of 7 digits)!");
                focusView = edt_e_dlrcd;
                cancel = true;
            }
        } else if (opt_ssave.equals("comment")){

            if (TextUtils.isEmpty(comm)){
                edt_e_comment.setError("Comment text is required!");
                focusView = edt_e_comment;
                cancel = true;
            }
            // In comment mode a dealer code is optional, but one that is given must still be 7
            // characters.
            if (!TextUtils.isEmpty(dlrcd.trim())){
                if (!(dlrcd.length() == 7)){
                    edt_e_dlrcd.setError("Incorrect dealer code (should be of 7 digits)!");
                    focusView = edt_e_dlrcd;
                    cancel = true;
                }
            }
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SNAPP_E_Activity.this);
            alertDialogBuilder.setMessage("Please select one option!");
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

            return false;
        }
        // Whenever cancel is true, focusView was set by the same rule, so focus lands on the last
        // field that failed.
        if (cancel) {
            focusView.requestFocus();
            return false;
        }

        // A blank scheme code blocks every action, whichever mode is chosen.
        if (txt_e_schcd.getText().toString().trim().length() == 0){
            AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(SNAPP_E_Activity.this);
            alertDialogBuilder2.setMessage("Please select a Scheme!");
            alertDialogBuilder2.setCancelable(true);
            alertDialogBuilder2.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog2 = alertDialogBuilder2.create();
            alertDialog2.show();
            focusView = txt_e_schcd;
            cancel = true;

            return false;
        } else {
            String sch_cd = txt_e_schcd.getText().toString().trim();

            // Only the first sel_pic row is staged per call.
            Cursor picid = snAppDB.rawQuery("SELECT * FROM sel_pic;", null);
            if (picid.getCount() > 0) {
                picid.moveToFirst();
                String pic_id = picid.getString(picid.getColumnIndex("pic_id")).trim();
                // Apostrophes are removed from the comment before it is stored.
                String format_cmmt = comm.replace("'","");
                int pic_size = 0;

                try {
                    File f = new File(new File(Environment.getExternalStorageDirectory(),"/HawkSNAPP/Temp" + File.separator), "Temp" + ".jpg");
                    FileInputStream fin = new FileInputStream(f);
                    // available() on the freshly opened stream is used as the file size. If the
                    // file cannot be opened, pic_size stays 0.
                    pic_size = fin.available();
                    fin.close();
                } catch (Exception e){
                }

                // Copies the temporary image and the original picture under the generated name and
                // returns that name, which is stored with the staged row.
                String imgname = getOutputMediaFile(pic_id);

                // dlr_last_saved is replaced on every staged picture, even with an empty dealer
                // code in comment mode, so bind_screen shows this code next time.
                snAppDB.execSQL("DELETE FROM dlr_last_saved");
                snAppDB.execSQL("INSERT INTO dlr_last_saved (dlrcd) values(?)", new Object[]{dlrcd});
                // The staged row starts with an empty snapp_id and stat 'N'. update_PicDtl later
                // copies it into pic_dtl.
                snAppDB.execSQL("Insert INTO temp_take_more_pics_dtl"
                        + "(pic_id , snapp_id , dlrcd ,"
                        + "stat ,sch_cd, comment, pic_size, new_picname) values"
                        + "(?,'',?,'N',?,?,?,?);",
                        new Object[]{pic_id.trim(), dlrcd, sch_cd, format_cmmt, Integer.toString(pic_size), imgname});

                // The active dealer changes only when a dealer code was entered.
                if (!TextUtils.isEmpty(dlrcd)){
                    snAppDB.execSQL("DELETE FROM dlr_active;");
                    snAppDB.execSQL("INSERT  INTO dlr_active VALUES (?);", new Object[]{dlrcd.trim()});
                }

            }
        }
        return true;
    }

    /**
     * Validates and stages, records "UL", then moves the staged rows into pic_dtl and the upload
     * queues before clearing the staging tables and opening SNAPP_E1_Activity.
     */
    public void btn_proceed(View v){


        if (btn_go()) {
            snAppDB.execSQL("DELETE FROM sel_option;");
            snAppDB.execSQL("Insert INTO sel_option"
                    + "(opcd , comment , dlrcd , sch_code) values"
                    + "('UL',?,?,?);",
                    new Object[]{edt_e_comment.getText().toString(), edt_e_dlrcd.getText().toString(), txt_e_schcd.getText().toString()});

            // update_PicDtl must run before the DELETE below, because it reads
            // temp_take_more_pics_dtl.
            update_PicDtl();
            snAppDB.execSQL("DELETE FROM temp_take_more_pics_dtl;");
            snAppDB.execSQL("DELETE FROM sel_pic;");

            Move_toE1Activity();
        }
    }
    /**
     * Validates and stages, records "TM", then goes to the camera screen through movetoDActivity.
     * The staged rows stay in temp_take_more_pics_dtl, so Bind_Grid shows them when this screen is
     * shown again.
     */
    public void btn_more_pics(View v){

        if (btn_go()) {
            snAppDB.execSQL("DELETE FROM sel_option;");
            snAppDB.execSQL("Insert INTO sel_option"
                    + "(opcd , comment , dlrcd , sch_code) values"
                    + "('TM',?,?,?);",
                    new Object[]{edt_e_comment.getText().toString(), edt_e_dlrcd.getText().toString(), txt_e_schcd.getText().toString()});

            movetoDActivity();
        }
    }

    public void Move_toE1Activity(){
        Intent save_1 = new Intent(SNAPP_E_Activity.this, SNAPP_E1_Activity.class);
        startActivity(save_1);
        finish();
    }

    /**
     * Opens the camera screen only on a device with a camera and with automatic date and time
     * switched on. Otherwise it shows an alert, and when the setting is off the alert's button
     * opens the system date settings.
     */
    public void movetoDActivity(){

        if(isDeviceSupportCamera()){

            // AUTO_TIME lives in Settings.Global from API 17. Older versions read it from
            // Settings.System.
            if (Build.VERSION.SDK_INT >= 17) {
                try {
                    if (Settings.Global.getInt(this.getContentResolver(),
                            Settings.Global.AUTO_TIME) == 1) {
                        Intent camera = new Intent(SNAPP_E_Activity.this, SNAPP_D_Activity.class);
                        startActivity(camera);
                        finish();
                    } else {
                        AlertDialog.Builder alertDialogBuilder3 = new AlertDialog.Builder(SNAPP_E_Activity.this);
                        alertDialogBuilder3.setMessage("Please enable Auto Date Time");
                        alertDialogBuilder3.setCancelable(true);
                        alertDialogBuilder3.setNegativeButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        openDateSettings();
                                    }
                                });
                        AlertDialog alertDialog3 = alertDialogBuilder3.create();
                        alertDialog3.show();
                    }
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                try {

                    if (Settings.System.getInt(this.getContentResolver(),
                            Settings.System.AUTO_TIME) == 1) {
                        Intent camera = new Intent(SNAPP_E_Activity.this, SNAPP_D_Activity.class);
                        startActivity(camera);
                        finish();
                    } else {
                        AlertDialog.Builder alertDialogBuilder3 = new AlertDialog.Builder(SNAPP_E_Activity.this);
                        alertDialogBuilder3.setMessage("Please enable Auto Date Time");
                        alertDialogBuilder3.setCancelable(true);
                        alertDialogBuilder3.setNegativeButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        openDateSettings();
                                    }
                                });
                        AlertDialog alertDialog3 = alertDialogBuilder3.create();
                        alertDialog3.show();
                    }
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
            }

        } else {
            AlertDialog.Builder alertDialogBuilder3 = new AlertDialog.Builder(SNAPP_E_Activity.this);
            alertDialogBuilder3.setMessage("Your Device does not support Camera.");
            alertDialogBuilder3.setCancelable(true);
            alertDialogBuilder3.setNegativeButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog3 = alertDialogBuilder3.create();
            alertDialog3.show();
        }
    }

    /**
     * Checks the camera system feature through the package manager.
     */
    private boolean isDeviceSupportCamera() {
        if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    /**
     * resolveActivity guards against devices with no date settings screen, where startActivity
     * would throw.
     */
    public void openDateSettings() {
        Intent intent=new Intent(Settings.ACTION_DATE_SETTINGS);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Validates and stages, records "FF", updates pic_dtl, and clears only sel_pic before
     * MoveToNext. temp_take_more_pics_dtl is kept here.
     */
    public void btn_proceed_df(View v){

        if (btn_go()) {
            snAppDB.execSQL("DELETE FROM sel_option;");
            snAppDB.execSQL("Insert INTO sel_option"
                    + "(opcd , comment , dlrcd , sch_code) values"
                    + "('FF',?,?,?);",
                    new Object[]{edt_e_comment.getText().toString(), edt_e_dlrcd.getText().toString(), txt_e_schcd.getText().toString()});

            update_PicDtl();
            snAppDB.execSQL("DELETE FROM sel_pic;");

            MoveToNext();
        }
    }

    /**
     * For each staged row, writes the upper-cased dealer, comment, scheme, size and new name into
     * the pic_dtl row with the same pic_id, then adds that pic_id to sel_pic_upld and to
     * pic_timestamp_dtl with stat 'N'. For example, two staged rows add two entries to each table.
     */
    public void update_PicDtl(){

        Cursor pdtl = snAppDB.rawQuery("select * from temp_take_more_pics_dtl;", null);
       int u = pdtl.getCount();

        if ( u > 0){
            pdtl.moveToFirst();
            for (int i = 0 ; i < u ; i++){
                String dlrcd = pdtl.getString(pdtl.getColumnIndex("dlrcd")).trim().toUpperCase();
                String comment = pdtl.getString(pdtl.getColumnIndex("comment")).trim().toUpperCase();
                String sch_cd = pdtl.getString(pdtl.getColumnIndex("sch_cd")).trim().toUpperCase();
                String pic_size = pdtl.getString(pdtl.getColumnIndex("pic_size")).trim().toUpperCase();
                String new_picname = pdtl.getString(pdtl.getColumnIndex("new_picname")).trim().toUpperCase();
                String pic_id = pdtl.getString(pdtl.getColumnIndex("pic_id")).trim().toUpperCase();

                snAppDB.execSQL("Update pic_dtl set "
                        + "dlrcd = ?, "
                        + "comment = ?,"
                        + "sch_cd = ?, "
                        + "pic_size = ?,"
                        + "new_picname = ? "
                        + "where pic_id = ?;",
                        new Object[]{dlrcd, comment, sch_cd, pic_size, new_picname, pic_id.trim()});
                snAppDB.execSQL("INSERT INTO sel_pic_upld (pic_id) values (?)", new Object[]{pic_id.trim()});
                snAppDB.execSQL("INSERT INTO pic_timestamp_dtl (pic_id, stat) values (?,'N')", new Object[]{pic_id.trim()});

                pdtl.moveToNext();

            }
        }
        pdtl.close();

    }

    /**
     * Validates and stages, records "UN", then rebuilds the upload queue from the staged rows and
     * opens SNAPP_E1_Activity. It runs the same steps for either value of opt_ssave.
     */
    public void btn_proceed_upld(View v){

        if (opt_ssave.equals("dlrcd")) {

            if (btn_go()) {
                snAppDB.execSQL("DELETE FROM sel_option;");
                snAppDB.execSQL("Insert INTO sel_option "
                        + "(opcd , comment , dlrcd , sch_code) values "
                        + "('UN',?,?,?);",
                        new Object[]{edt_e_comment.getText().toString(), edt_e_dlrcd.getText().toString(), txt_e_schcd.getText().toString()});

                // sel_pic_upld is emptied before update_PicDtl refills it, so the queue holds only
                // the pictures staged now.
                snAppDB.execSQL("delete from sel_pic_upld;");
                snAppDB.execSQL("delete from sel_pic;");
                update_PicDtl();

                Move_toE1Activity();
            }

        } else {
            if (btn_go()) {
                snAppDB.execSQL("DELETE FROM sel_option;");
                snAppDB.execSQL("Insert INTO sel_option "
                        + "(opcd , comment , dlrcd , sch_code) values "
                        + "('UN',?,?,?);",
                        new Object[]{edt_e_comment.getText().toString(), edt_e_dlrcd.getText().toString(), txt_e_schcd.getText().toString()});

                snAppDB.execSQL("delete from sel_pic_upld;");
                snAppDB.execSQL("delete from sel_pic;");
                update_PicDtl();

                Move_toE1Activity();
            }
        }

    }

    public void Move_toUpload(){
        Intent save_3 = new Intent(SNAPP_E_Activity.this, SNAPP_O_Activity.class);
        startActivity(save_3);
        finish();
    }

    /**
     * Skips validation: records "DS" and discards every staged and selected picture before going
     * home.
     */
    public void btn_dontsave(View v){

        snAppDB.execSQL("DELETE FROM sel_option;");
        snAppDB.execSQL("Insert INTO sel_option"
                + "(opcd , comment , dlrcd , sch_code) values"
                + "('DS',?,?,?);",
                new Object[]{edt_e_comment.getText().toString(), edt_e_dlrcd.getText().toString(), txt_e_schcd.getText().toString()});

        snAppDB.execSQL("DELETE FROM temp_take_more_pics_dtl;");
        snAppDB.execSQL("DELETE FROM sel_pic;");
        snAppDB.execSQL("DELETE FROM sel_pic_upld;");

        MoveToHome();
    }

    public void MoveToHome(){
        Intent home = new Intent(SNAPP_E_Activity.this, SNAPP_C_Activity.class);
        startActivity(home);

        finish();
    }

    /**
     * Resumes a form left on SNAPP_H_Activity or SNAPP_K_Activity when it belongs to the same
     * dealer and scheme. Otherwise it clears that saved progress and starts at SNAPP_H_Activity.
     */
    public void MoveToNext(){

        String saved_dlrcd = "", saved_sch_code = "", actv = "";

        Cursor f = snAppDB.rawQuery("select * from form_fill_mtpic;", null);
        // With no saved row the strings stay empty. btn_go guarantees a non-empty scheme, so an
        // empty saved scheme never matches.
        if (f.getCount() > 0){
            f.moveToFirst();
            saved_dlrcd = f.getString(f.getColumnIndex("dlrcd")).trim();
            saved_sch_code = f.getString(f.getColumnIndex("sch_code")).trim();
            actv = f.getString(f.getColumnIndex("actv")).trim();
        }
        f.close();

        String dlrcd = edt_e_dlrcd.getText().toString().trim();
        String sch_cd = txt_e_schcd.getText().toString().trim();

        // Resume the form that was in progress for the same dealer and scheme
        if (dlrcd.equals(saved_dlrcd) && sch_cd.equals(saved_sch_code)){
            if(actv.equals("H")) {
                Intent H_activity = new Intent(SNAPP_E_Activity.this, SNAPP_H_Activity.class);
                startActivity(H_activity);
                finish();
                return;
            } else if (actv.equals("K")){
                Intent K_activity = new Intent(SNAPP_E_Activity.this, SNAPP_K_Activity.class);
                startActivity(K_activity);
                finish();
                return;
            }
        }
        // A different dealer or scheme, or an actv other than "H" or "K", discards the saved
        // progress before the form starts over.
        snAppDB.execSQL("DELETE FROM form_fill_mtpic");
        Intent H_activity = new Intent(SNAPP_E_Activity.this, SNAPP_H_Activity.class);
        startActivity(H_activity);
        finish();
    }

    private static final String IMAGE_DIRECTORY_NAME = "HawkSNAPP";
    private static final int MEDIA_TYPE_IMAGE = 1;

    /**
     * Builds the upload file name from the pic_dtl row and the screen's scheme, copies Temp.jpg
     * into the Upload folder and the original into OrgBackUp under that name, and returns it. On
     * any exception it returns the name built so far, which is empty if the failure came before
     * the name was built.
     */
    public String getOutputMediaFile(String pic_id) {

        String org_picname = "", date_time = "", sch_cd = "";
        String new_picname = "";

        try {

            File mediaStorageDir = new File(
                    Environment
                            .getExternalStorageDirectory(),
                    "/HawkSNAPP/Upload");

            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    Log.d(IMAGE_DIRECTORY_NAME + "/Upload",
                            "Oops! Failed create "
                                    + IMAGE_DIRECTORY_NAME + "/Upload" + " directory");

                }
            }
            File thumb_dest = new File(
                    Environment
                            .getExternalStorageDirectory(),
                    "/HawkSNAPP/Thumbnails");

            if (!thumb_dest.exists()) {
                if (!thumb_dest.mkdirs()) {
                    Log.d(IMAGE_DIRECTORY_NAME + "/Thumbnails",
                            "Oops! Failed create "
                                    + IMAGE_DIRECTORY_NAME + "/Thumbnails" + " directory");
                }
            }

            // A blank scheme field leaves sch_cd empty, which gives two adjacent underscores in
            // the name.
            if (txt_e_schcd.getText().toString().trim().length() != 0) {
                sch_cd = txt_e_schcd.getText().toString();
            }

            Cursor picdtl = snAppDB.rawQuery("select * from pic_dtl where pic_id = ?;", new String[]{pic_id});

            if(picdtl.getCount() > 0){
                picdtl.moveToFirst();
                org_picname = picdtl.getString(picdtl.getColumnIndex("pic_name")).trim().toUpperCase();
                date_time = picdtl.getString(picdtl.getColumnIndex("pic_time")).trim().toUpperCase();
            }
            picdtl.close();

            // The picture name, user code, scheme and time are joined with underscores, and every
            // ':', ' ', '.' and '-' in the time becomes '_'. For example IMG1, U01, S1 and
            // 10:05:30.250 give IMG1_U01_S1_10_05_30_250.jpg.
            new_picname = org_picname + "_" + usrcd.trim() + "_" + sch_cd.trim() + "_" + date_time.trim().replace(":", "_").replace(" ", "_").replace(".", "_").replace("-", "_") + ".jpg";

            // Copies the temporary capture into the Upload folder in 1 KB chunks, writing only the
            // bytes each read returns.
            InputStream in = new FileInputStream(new File(
                    Environment
                            .getExternalStorageDirectory(),
                    "/HawkSNAPP/Temp" + File.separator + "Temp" + ".jpg"));

            OutputStream out = new FileOutputStream(new File(
                    Environment
                            .getExternalStorageDirectory(),
                    "/HawkSNAPP/Upload" + File.separator + new_picname));

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();

            // Copies the original from the Org folder, found by the upper-cased picture name, into
            // OrgBackUp under the same new name.
            InputStream org_a = new FileInputStream(new File(
                    Environment
                            .getExternalStorageDirectory(),
                    "/HawkSNAPP/Org" + File.separator + org_picname + ".jpg"));

            OutputStream out_a = new FileOutputStream(new File(
                    Environment
                            .getExternalStorageDirectory(),
                    "/HawkSNAPP/OrgBackUp" + File.separator + new_picname));

            byte[] buffer_a = new byte[1024];
            int read_a;
            while ((read_a = org_a.read(buffer_a)) != -1) {
                out_a.write(buffer_a, 0, read_a);
            }
            org_a.close();
            out_a.flush();
            out_a.close();

        } catch (Exception ex) {
            return new_picname;
        }

        return new_picname;
    }

    /**
     * Shows a non-cancelable spinner, resets the status values, and starts the download from a
     * worker thread that also dismisses the spinner.
     */
    public void start_schdownload(){
        progressBar = new ProgressDialog(this, AlertDialog.THEME_HOLO_DARK);
        progressBar.setCancelable(false);
        progressBar.setMessage("Please Wait!! \nLoading Details!!");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();
        loading_completed = 0;
        progressBarStatus = 0;

        new Thread(new Runnable() {
            @Override
            public void run() {

                // The download task is started from inside this thread.
                showProgress2(true);

                // The loop keeps waiting only while loading_completed is 50. Any other value ends
                // it after one 4-second sleep.
                while (loading_completed != 100) {
                    try {
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (loading_completed != 50){
                        break;
                    }
                }

                // If a handler has already set 100, the spinner is dismissed again after 2 more
                // seconds. If the task is still running, this thread ends and OnSuccess2 or
                // OnFailure2 dismisses the spinner instead.
                if (loading_completed == 100) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    progressBar.dismiss();
                }
                if (loading_completed == 50) {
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
     * The show argument is ignored. Every call creates and executes a new dwn_schemes task.
     */
    public void showProgress2(final boolean show) {
        mAuthTask2 = new dwn_schemes();
        mAuthTask2.execute((Void) null);
    }

    /**
     * Marks the download as finished for the watcher thread and closes the spinner.
     */
    public void OnSuccess2() {
        loading_completed = 100;
        progressBar.dismiss();
    }

    /**
     * Also marks the download as finished, then explains the failure. Pressing OK reloads this
     * screen through Refresh.
     */
    public void OnFailure2() {

        loading_completed = 100;
        progressBar.dismiss();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SNAPP_E_Activity.this);
        alertDialogBuilder.setMessage("An error occured during schemes download!!!");
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Refresh();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Restarts this activity so every field and the grid reload from the database.
     */
    public void Refresh(){
        Intent refresh = new Intent(SNAPP_E_Activity.this, SNAPP_E_Activity.class);
        startActivity(refresh);
        finish();
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, which counts as offline here.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    GridView PhoneImageGrid;
    SimpleAdapter AD;
    SimpleAdapter AD1;
    /**
     * Builds the thumbnail grid from the first sel_pic row and then from every staged row in
     * temp_take_more_pics_dtl, keeping pic_arr in the same order as the cells.
     */
    public void Bind_Grid() {

        pic_arr = new ArrayList<String>();
        sel_picid = new ArrayList<String>();

        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

        String pic_id = "" , pic_name = "";
        // Only the first selected picture is shown, matching btn_go, which stages only that row.
        Cursor org = snAppDB.rawQuery("SELECT * FROM sel_pic;", null);
        int org_c = org.getCount();
        if (org_c > 0){
            org.moveToFirst();
            pic_id = org.getString(org.getColumnIndex("pic_id")).trim();

            if (!TextUtils.isEmpty(pic_id)){

                Cursor p_dtl = snAppDB.rawQuery("SELECT pic_name FROM pic_dtl where pic_id = ?;", new String[]{pic_id});
                int cc_p_dtl = p_dtl.getCount();
                if(cc_p_dtl > 0){
                    p_dtl.moveToFirst();
                    pic_name = p_dtl.getString(p_dtl.getColumnIndex("pic_name")).trim();
                    try {
                        Map<String, Object> picture_names1 = new HashMap<String, Object>();
                        // Thumbnails are looked up by picture name in the Thumbnails folder on
                        // external storage.
                        String org_file = Environment.getExternalStorageDirectory() + "/HawkSNAPP/Thumbnails" + File.separator + pic_name + ".jpg";
                        picture_names1.put("A", org_file);
                        pic_arr.add(pic_id);
                        data.add(picture_names1);
                    } catch (Exception ex)
                    {
                    }
                }
                p_dtl.close();
            }
        }
        org.close();

        // The inner join leaves out staged rows that have no matching pic_dtl row.
        Cursor tmpdtl = snAppDB.rawQuery("select A.pic_id pic_id, A.snapp_id snapp_id, A.dlrcd dlrcd, A.stat stat, A.sch_cd sch_cd, B.new_picname new_picname, B.pic_name pic_name from temp_take_more_pics_dtl A inner join pic_dtl B on A.pic_id = B.pic_id", null);
        int count = tmpdtl.getCount();
        if (count > 0){
            tmpdtl.moveToFirst();
            for(int i = 0; i < count; i++){

                pic_id = tmpdtl.getString(tmpdtl.getColumnIndex("pic_id")).trim();
                tmpdtl.getString(tmpdtl.getColumnIndex("new_picname")).trim();
                // Any ".jpg" is removed from the stored name before it is added back, so IMG1.jpg
                // gives the path .../IMG1.jpg rather than .../IMG1.jpg.jpg.
                pic_name = tmpdtl.getString(tmpdtl.getColumnIndex("pic_name")).trim().replace(".jpg","");

                Map<String, Object> picture_names = new HashMap<String, Object>();
                String org_file = Environment.getExternalStorageDirectory() + "/HawkSNAPP/Thumbnails" + File.separator + pic_name + ".jpg";
                picture_names.put("A", org_file);
                pic_arr.add(pic_id);
                data.add(picture_names);
                tmpdtl.moveToNext();
            }
        }
        tmpdtl.close();

        // SimpleAdapter binds the path string in key "A" to the image view; a string that is not a
        // resource number is loaded as a URI.
        String[] from1 = { "A"};
        int[] to1 = { R.id.thumbImage1};

        AD = new SimpleAdapter(SNAPP_E_Activity.this, data, R.layout.pic_list, from1, to1);
        PhoneImageGrid.setAdapter(AD);
    }

    /**
     * Records the typed dealer code, trimmed and upper-cased, as both active and last saved, so
     * onCreate can match it in sel_sch_dlr when the download screen returns "OK".
     */
    public void btn_dwnld_schemes(View v){
        snAppDB.execSQL("DELETE FROM dlr_active;");
        snAppDB.execSQL("INSERT INTO dlr_active (dlrcd) VALUES (?) ", new Object[]{edt_e_dlrcd.getText().toString().trim().toUpperCase()});

        snAppDB.execSQL("DELETE FROM dlr_last_saved;");
        snAppDB.execSQL("INSERT INTO dlr_last_saved (dlrcd) VALUES (?) ", new Object[]{edt_e_dlrcd.getText().toString().trim().toUpperCase()});

        Intent sch_dwnld = new Intent(SNAPP_E_Activity.this, SNAPP_sch_dwnld_Activity.class);
        startActivity(sch_dwnld);
        finish();
    }
}
