/*
 * Shows the schemes a dealer is enrolled in from the local SQLite database in a grid, and lets the
 * user pick one for the current document. When the dealer's data is not cached yet, it downloads
 * it from a remote stored procedure. onCreate opens the database in start_move, reads the active
 * dealer code, user code and document number into static fields, and then btn_search_dlr either
 * binds cached rows or starts a download. The download runs dwn_dlrlist on a background thread;
 * the task stages rows in tmp_ tables and copies them into the main tables. Its result restarts
 * this activity with an "OK" or "ERR2" extra, or opens SNAPP_E_Activity with "ERR". Tapping a grid
 * cell records the chosen scheme against the document number and moves to SNAPP_E_Activity.
 */
package webapp.hawkinscookers.snapp_v1;

import android.app.AlertDialog;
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
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds view references and per-screen state, while the database handle and the user, dealer and
 * document codes are static so the inner download task can read them.
 */
public class SNAPP_sch_dwnld_Activity extends AppCompatActivity {

    /**
     * Opened in start_move and shared with dwn_dlrlist, which writes to it from its background
     * thread.
     */
    static SQLiteDatabase snAppDB;

    /**
     * Filled by sel_usr from the first verified row of verf_dtl and sent as the first
     * stored-procedure parameter.
     */
    static String usrid;
    /**
     * Active dealer code, read from the single row of dlr_active; start_move resets it to empty
     * before get_active_dlrcd refills it, and go_gv_dtl overwrites it from the displayed code.
     */
    static String dlrcd;
    /**
     * Latest document number for the active dealer from dlr_maxdoc_no; empty when the dealer has
     * no row, which makes go_gv_dtl start a download instead of recording the scheme.
     */
    static String mdocno;

    LinearLayout     ll_g_dlrdtl;
    LinearLayout     ll_g_dlr_err;
    LinearLayout     ll_g_dlr_err2;

    EditText         edt_g_dlrcd;

    TextView         txt_gvsec2_dlrcd;
    TextView         txt_gvsec2_reln;
    TextView         txt_gvsec2_dlrnm;
    TextView         txt_gvsec2_twn;
    GridView         gv_g_content;

    boolean          Is_dlrfound = false;
    String           Code = "";

    private static final String IMAGE_DIRECTORY_NAME = "HawkSNAPP";

    /**
     * Intent extra key; onCreate reacts to the values "OK" and "ERR2" sent by OnSuccess, to "ERR",
     * and to no value at all.
     */
    public final static String extra_message_SNAPP_sch_dwnld_01 = "webapp.hawkinscookers.snapp_v1.MESSAGE_SNAPP_sch_dwnld_01";

    /**
     * Rebuilt on every bind_schemes call that finds at least one scheme row.
     */
    CustomAdapter           AD;

    private Menu            optionsMenu;
    /**
     * Text shown in the progress dialog; callers set it before each start_download because the
     * dialog reads it when it is built.
     */
    static String           dwnldMsg = "";

    /**
     * Static download state polled by the watcher thread in start_download: reset to 0 when a
     * download starts and set to 100 by OnSuccess or OnFailure.
     */
    private static int loading_completed;
    /**
     * Reset to 0 by start_download and set to 50 when QuerySQL1 catches an exception.
     */
    private int progressBarStatus = 0;
    ProgressDialog          progressBar;
    /**
     * The running download task; onPostExecute clears it when the task ends.
     */
    private dwn_dlrlist mAuthTask = null;

    /**
     * Scheme codes in the same order as the grid cells, so a clicked position can be turned into
     * its scheme code.
     */
    ArrayList<String> scheme_arr;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snapp_sch_dwnld_);
        // start_move has to run first: it opens the database and binds the views, and it also
        // clears dlrcd, so get_active_dlrcd must come after it.
        start_move();
        get_active_dlrcd();
        // Depends on dlrcd, so it runs after get_active_dlrcd.
        sel_docno();

        // Either binds the cached dealer or starts a download for dlrcd, using the views and codes
        // prepared above.
        btn_search_dlr();

        Intent intent = getIntent();

        String message = intent.getStringExtra(SNAPP_sch_dwnld_Activity.extra_message_SNAPP_sch_dwnld_01);

        // Every time the screen opens, it drops the scheme chosen earlier for this dealer, so
        // sel_sch_dlr only holds a choice made from a fresh grid tap.
        snAppDB.execSQL("DELETE FROM sel_sch_dlr where dlrcd = ?;", new Object[]{dlrcd.trim()});
        // A missing extra (first entry) and "OK" (restart after a download that found schemes)
        // both bind the cached dealer details and schemes again.
        if (message == null) {
            bind_seldlr();
        }else if (message.equals("OK")) {
            bind_seldlr();
        }else if (message.equals("ERR")) {
            // "ERR" blanks every dealer field and shows only the first error panel.
            txt_gvsec2_dlrcd.setText("");
            txt_gvsec2_reln.setText("");
            txt_gvsec2_dlrnm.setText("");
            txt_gvsec2_twn.setText("");
            ll_g_dlrdtl.setVisibility(View.GONE);
            ll_g_dlr_err.setVisibility(View.VISIBLE);
            ll_g_dlr_err2.setVisibility(View.GONE);
        } else if (message.equals("ERR2")) {
            // "ERR2" comes from OnSuccess when the download finished but dlr_scheme still has no
            // rows for the dealer.
            ll_g_dlr_err2.setVisibility(View.VISIBLE);
            ll_g_dlr_err.setVisibility(View.GONE);
        }

        // The grid position equals the index into scheme_arr, because bind_schemes builds the
        // adapter list and scheme_arr in the same loop.
        gv_g_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                go_gv_dtl(position);
            }
        });

        getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }
    //*************** Menu **************************************************************************

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so the menu instance stays reachable after inflation.
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_snapp_g, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes to the same screen as the back button; the refresh item downloads the dealer's
        // data again.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.btn_g_refresh:
                download();
                break;
        }

        // Every item counts as handled, including ids not matched above.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back always opens SNAPP_E_Activity and finishes this one, rather than returning to
        // whatever screen came before.
        Intent intent = new Intent(SNAPP_sch_dwnld_Activity.this, SNAPP_E_Activity.class);
        startActivity(intent);
        finish();
    }

    /**
     * True only when an active network exists and is connected or connecting; the background task
     * calls it before contacting the server.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
    //*************** Fetch Docno *******************************************************************
    public void sel_docno() {
        // Only the first matching row is used; with no row, mdocno becomes empty.
        Cursor c = snAppDB.rawQuery("SELECT * FROM dlr_maxdoc_no where dlrcd = ? ;", new String[]{dlrcd});
        String maxdocno = "";
        if (c.getCount() > 0) {
            c.moveToFirst();
            maxdocno = c.getString(c.getColumnIndex("maxdocno"));
            mdocno = maxdocno.trim();
        }else {
            maxdocno = "";
            mdocno = "";
        }
        c.close();
    }

    //*************** Download Dealer List **********************************************************
    public  void download(){
        // The message is set before the dialog is created in start_download, which reads it.
        dwnldMsg = " Loading Schemes and Other details!";

        // The dealer code currently shown on screen replaces the single row of dlr_active, but the
        // download below is started with the static dlrcd.
        String dealer_code = txt_gvsec2_dlrcd.getText().toString().trim();

        snAppDB.execSQL("DELETE FROM dlr_active;");
        snAppDB.execSQL("INSERT  INTO dlr_active VALUES (?);", new Object[]{dealer_code.trim()});

        start_download(dlrcd);
    }

    //*************** Move Var Def ******************************************************************

    public void start_move() {

        // Private database, created on first use; the handle is static so every instance and the
        // task share it.
        snAppDB         = openOrCreateDatabase("SNAPP_3_0", android.content.Context.MODE_PRIVATE, null);

        edt_g_dlrcd     = (EditText) findViewById(R.id.edt_g_dlrcd);
        ll_g_dlrdtl     = (LinearLayout) findViewById(R.id.ll_g_dlrdtl);
        txt_gvsec2_dlrcd = (TextView) findViewById(R.id.txt_g_dlrcd);
        txt_gvsec2_reln = (TextView) findViewById(R.id.txt_g_reln);
        txt_gvsec2_dlrnm= (TextView) findViewById(R.id.txt_g_dlrnm);
        txt_gvsec2_twn   = (TextView) findViewById(R.id.txt_g_twn);
        ll_g_dlr_err = (LinearLayout) findViewById(R.id.ll_g_dlr_err);
        ll_g_dlr_err2 = (LinearLayout) findViewById(R.id.ll_g_dlr_err2);
        gv_g_content = (GridView) findViewById(R.id.gv_g_content);

        // Every field and panel starts blank and hidden; later steps reveal only what applies.
        edt_g_dlrcd.setText("");
        txt_gvsec2_dlrcd.setText("");
        txt_gvsec2_reln.setText("");
        txt_gvsec2_dlrnm.setText("");
        txt_gvsec2_twn.setText("");

        ll_g_dlrdtl.setVisibility(View.GONE);
        ll_g_dlr_err.setVisibility(View.GONE);
        ll_g_dlr_err2.setVisibility(View.GONE);

        // These statics outlive the activity instance, so they are cleared here before the
        // database is read again.
        dlrcd                 = "";
        mdocno                = "";
        usrid                 = "";

        // With no verified user, chk_auth opens SNAPP_A_Activity and calls finish(). finish() does
        // not return from onCreate, so the rest of the setup still runs.
        chk_auth();
        sel_usr();
    }

    /**
     * Reads the user code from the first row of verf_dtl whose status is 'OK'; it is empty when no
     * row matches.
     */
    public void sel_usr(){
        Cursor c = snAppDB.rawQuery("SELECT * FROM verf_dtl WHERE stat_verf = 'OK';", null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            usrid = c.getString(c.getColumnIndex("usrcd")).trim();
        }else {
            usrid = "";
        }
        c.close();
    }
    /**
     * If dlr_active is empty, dlrcd keeps the empty value set in start_move.
     */
    public void get_active_dlrcd(){
        Cursor c = snAppDB.rawQuery("SELECT * FROM dlr_active;", null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            dlrcd           = c.getString(c.getColumnIndex("dlrcd"));
        }
        c.close();
    }
    public void chk_auth(){
        Cursor c = snAppDB.rawQuery("SELECT * FROM verf_dtl WHERE stat_verf = 'OK';", null);
        if (c.getCount() == 0) {
            Intent intent = new Intent(SNAPP_sch_dwnld_Activity.this, SNAPP_A_Activity.class);
            startActivity(intent);
            finish();
        }
        c.close();
    }

    //*************** SEL Dealer Detail *************************************************************
    private void bind_seldlr(){
        Cursor c = snAppDB.rawQuery("SELECT * FROM dlr_active;", null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            String scd = c.getString(c.getColumnIndex("dlrcd")).trim();

            // The edit box shows the dealer code even when no cached details are found.
            edt_g_dlrcd.setText(scd);

            Cursor cd = snAppDB.rawQuery("SELECT * FROM dlr_searchlist WHERE dlrcd = ?;", new String[]{scd.trim()});
            if (cd.getCount() > 0) {
                ll_g_dlrdtl.setVisibility(View.VISIBLE);
                cd.moveToFirst();
                String nm = cd.getString(cd.getColumnIndex("dlrnm")).trim();
                String twn = cd.getString(cd.getColumnIndex("twn_nm")).trim();
                String reln = cd.getString(cd.getColumnIndex("reln")).trim();

                txt_gvsec2_dlrnm.setText(nm);
                txt_gvsec2_twn.setText(twn);
                txt_gvsec2_reln.setText(reln);
                txt_gvsec2_dlrcd.setText(scd);

                // Schemes are bound only when dealer details were found.
                bind_schemes(scd);

            }
        }
    }
    //*************** Search Dealer *****************************************************************

    public void btn_search_dlr(){
        getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        txt_gvsec2_dlrcd.setText("");
        txt_gvsec2_dlrnm.setText("");
        txt_gvsec2_twn.setText("");
        txt_gvsec2_reln.setText("");
        ll_g_dlr_err.setVisibility(View.GONE);
        ll_g_dlr_err2.setVisibility(View.GONE);
        // Only a 7-character code is looked up; for example, an empty dlrcd (length 0) goes
        // straight to the error panel.
        if (dlrcd.length() == 7) {
            Cursor c2 = snAppDB.rawQuery("SELECT * FROM dlr_searchlist WHERE dlrcd = ?;", new String[]{dlrcd.trim()});
            // If the dealer is already cached, its data is bound at once. Otherwise a download
            // starts, and its result restarts this screen through OnSuccess or OnFailure.
            if (c2.getCount() > 0) {
                bind_seldlr();
            }else {
                dwnldMsg = " Loading Schemes and Other details!";

                start_download(dlrcd);
            }
            // Runs in both branches. After a download has started, the task has not finished yet,
            // so this binds whatever scheme rows are already stored.
            bind_schemes(dlrcd);
        }else {
            ll_g_dlr_err.setVisibility(View.VISIBLE);
        }
    }

    //*************** Start Dwnload *****************************************************************

    public void start_download(final String v_dlrcd){
        // A spinner that the user cannot dismiss; it is closed by OnSuccess or OnFailure, or by
        // the watcher thread below.
        progressBar = new ProgressDialog(this,2);
        progressBar.setCancelable(false);
        progressBar.setMessage(dwnldMsg);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        progressBar.show();
        // Both counters reset so the watcher does not see the value left by an earlier download.
        loading_completed = 0;
        progressBarStatus = 0;

        // Watcher thread that launches the task and then polls loading_completed. After the first
        // 4-second sleep, the loop ends unless the value is 50. If the task is still running at
        // that point (value 0), neither branch below runs and the dialog is left to OnSuccess or
        // OnFailure. If the task already finished (value 100), the dialog is dismissed once more
        // after 2 seconds.
        new Thread(new Runnable() {
            public void run() {
                showProgress1(true, v_dlrcd);
                while (loading_completed != 100) {

                    try {
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (loading_completed != 50) {
                        break;
                    }
                }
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
     * Creates a new task bound to the given dealer code and executes it with a null parameter; the
     * boolean argument is not read.
     */
    public void showProgress1(boolean show, final String v_dlrcd) {
        mAuthTask = new dwn_dlrlist(v_dlrcd);
        mAuthTask.execute((Void) null);
    }

    /**
     * Runs on the main thread from onPostExecute. Setting 100 tells the watcher thread the
     * download is over.
     */
    public void OnSuccess(){
        loading_completed = 100;
        progressBar.dismiss();

        // Success is judged by whether dlr_scheme now holds rows for dlrcd, not only by the task
        // result.
        Cursor c = snAppDB.rawQuery("SELECT * FROM  dlr_scheme WHERE dlrcd = ?;", new String[]{dlrcd.trim()});
        if (c.getCount() > 0) {
            // This activity restarts with "OK" so onCreate binds the fresh data; both branches
            // finish the current instance.
            Intent intent = new Intent(SNAPP_sch_dwnld_Activity.this, SNAPP_sch_dwnld_Activity.class);
            intent.putExtra(SNAPP_sch_dwnld_Activity.extra_message_SNAPP_sch_dwnld_01, "OK");
            startActivity(intent);
            finish();            }
        else {
            Intent intent = new Intent(SNAPP_sch_dwnld_Activity.this, SNAPP_sch_dwnld_Activity.class);
            intent.putExtra(SNAPP_sch_dwnld_Activity.extra_message_SNAPP_sch_dwnld_01, "ERR2");
            startActivity(intent);
            finish();
        }


    }

    public void OnFailure(){
        // Stops the watcher and leaves for SNAPP_E_Activity, passing "ERR".
        loading_completed = 100;
        progressBar.dismiss();

        Intent intent = new Intent(SNAPP_sch_dwnld_Activity.this, SNAPP_E_Activity.class);
        intent.putExtra(SNAPP_sch_dwnld_Activity.extra_message_SNAPP_sch_dwnld_01, "ERR");
        startActivity(intent);
        finish();
    }

    /**
     * Fills the grid with every dlr_scheme row for the given dealer. Each row becomes a map whose
     * keys A, B and C hold the scheme code, description and level. Returns true and shows the grid
     * when at least one row exists; otherwise it hides the grid and returns false.
     */
    public boolean bind_schemes(String v_dlrcd){
        // Replaced on every call so its indexes always match the adapter currently in the grid.
        scheme_arr = new ArrayList<>();
        List list = new ArrayList();
        //****************** Scheme Detail ********************************************************
        Cursor cd = snAppDB.rawQuery("select * from  dlr_scheme where dlrcd = ?;", new String[]{v_dlrcd.trim()});
        if (cd.getCount() > 0) {
            gv_g_content.setVisibility(View.VISIBLE);
            String var_scode            = "";
            String var_sdesc            = "";
            String var_lvl              = "";

            int   cnt = cd.getCount();
            cd.moveToFirst();
            // Walks exactly getCount() rows, starting from the first and advancing once per pass.
            for (int INDEX = 0; INDEX < (cnt); INDEX++) {
                var_scode       = cd.getString(cd.getColumnIndex("sch_code"));
                var_sdesc       = cd.getString(cd.getColumnIndex("sch_desc"));
                var_lvl         = cd.getString(cd.getColumnIndex("lvl"));

                Map mpp = new HashMap();
                mpp.put("A", var_scode);
                mpp.put("B", var_sdesc);
                mpp.put("C", var_lvl);
                list.add(mpp);
                scheme_arr.add(var_scode);

                cd.moveToNext();
            }
            cd.close();

            // Pairs by index: key A goes to gv_sec_1_a, B to gv_sec_1_b and C to gv_sec_1_c in
            // each cell of layout gv_sec_1.
            String[] from = { "A","B","C"};
            int[] to = { R.id.gv_sec_1_a,R.id.gv_sec_1_b,R.id.gv_sec_1_c};

            AD = new CustomAdapter(this,list, R.layout.gv_sec_1, from,to);

            gv_g_content.setAdapter(AD);

            return true;
        }
        else {
            gv_g_content.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * Records the tapped scheme for the displayed dealer and opens SNAPP_E_Activity. For example,
     * tapping the third cell uses scheme_arr.get(2).
     */
    public void go_gv_dtl(int index) {

        final String sch_code = scheme_arr.get(index);
        // Default level when dlr_scheme has no matching row.
        String sch_lvl = "0";

        // The dealer is taken from the detail panel, which stays empty when bind_seldlr found no
        // cached details. In that case the error dialog below appears.
        dlrcd = txt_gvsec2_dlrcd.getText().toString().trim();

        if (dlrcd.equals("")){
            AlertDialog.Builder builder = new AlertDialog.Builder(SNAPP_sch_dwnld_Activity.this);
            builder.setMessage("Some error encountered, Please try again!");
            builder.setCancelable(true);

            builder.setPositiveButton(
                    "OK",
                    new DialogInterface.OnClickListener() {
                        // Dismissing the error also leaves this screen for the home screen.
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            MoveToHome();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }else {
            // dlr_active is kept to exactly one row, which is now the tapped dealer.
            snAppDB.execSQL("DELETE FROM dlr_active;");
            snAppDB.execSQL("INSERT  INTO dlr_active VALUES (?);", new Object[]{dlrcd.trim()});

            String var_pic_id_check = "";
            String var_pic_id = "";

            // The first row of sel_pic supplies a picture id, and that picture in pic_dtl is
            // assigned to this dealer.
            Cursor cpic = snAppDB.rawQuery("SELECT * FROM sel_pic;", null);
            if (cpic.getCount() > 0) {
                cpic.moveToFirst();
                var_pic_id = cpic.getString(cpic.getColumnIndex("pic_id")).toString().trim();

                snAppDB.execSQL("UPDATE pic_dtl set dlrcd = ? where pic_id = ?;", new Object[]{dlrcd.trim(), var_pic_id.trim()});
            }
            cpic.close();

            Cursor msl = snAppDB.rawQuery("SELECT lvl FROM dlr_scheme where sch_code = ? and dlrcd = ?;", new String[]{sch_code, dlrcd});
            if (msl.getCount() > 0) {
                msl.moveToFirst();
                sch_lvl = msl.getString(msl.getColumnIndex("lvl")).toString().trim();
            }
            msl.close();

            // var_pic_id_check stays empty unless pic_dtl holds a row for this dealer and picture
            // id, and only then are the picture rows below written.
            Cursor cchk = snAppDB.rawQuery("SELECT * FROM pic_dtl where dlrcd = ? and pic_id = ?;", new String[]{dlrcd.trim(), var_pic_id.trim()});
            if (cchk.getCount() > 0) {
                var_pic_id_check = var_pic_id;
            }
            cchk.close();

            // Reloaded because dlrcd may have just changed to the displayed dealer, whose document
            // number can differ from the one read at create time.
            Cursor mdl = snAppDB.rawQuery("SELECT * FROM dlr_maxdoc_no where dlrcd = ?;", new String[]{dlrcd.trim()});
            if (mdl.getCount() > 0) {
                mdl.moveToFirst();
                String maxdocno = mdl.getString(mdl.getColumnIndex("maxdocno")).toString().trim();
                mdocno = maxdocno.trim();
            } else {
                mdocno = "";
            }
            mdl.close();


            // With a document number, the document's scheme row is replaced, so doc_sch_dtl keeps
            // one scheme per document. The row is stamped with the local time, gets ".001"
            // appended, and has status 'N'.
            if (!mdocno.trim().equals("")) {
                snAppDB.execSQL("DELETE FROM doc_sch_dtl WHERE maxdocno IN (?);", new Object[]{mdocno});
                snAppDB.execSQL("INSERT INTO doc_sch_dtl (maxdocno, sch_code, lvl, dt, stat, updt) values(?,?,?,rtrim(strftime('%Y-%m-%d %H:%M:%S', 'now','localtime')) || '.001','N','');", new Object[]{mdocno, sch_code, sch_lvl});
                if (var_pic_id_check.trim().equals("")) {
                } else {
                    // The picture's document link is replaced, and the picture is tagged with the
                    // chosen scheme.
                    snAppDB.execSQL("DELETE FROM doc_pic_dtl WHERE maxdocno IN (?) and pic_id in (?);", new Object[]{mdocno, var_pic_id_check.trim()});
                    snAppDB.execSQL("INSERT INTO doc_pic_dtl (maxdocno, pic_id, snapp_upname, snapp_id, stat) values(?,?,'','','N');", new Object[]{mdocno, var_pic_id_check.trim()});
                    snAppDB.execSQL("UPDATE pic_dtl set sch_cd = ? where pic_id = ?;", new Object[]{sch_code, var_pic_id_check.trim()});
                }
            } else {
                // With no document number, a download starts and this screen stays. The task
                // writes dlr_maxdoc_no later and restarts the screen, where the scheme is tapped
                // again.
                dwnldMsg = " Loading Document details!";

                start_download(dlrcd);
                sel_docno();
                return;
            }

            // Replacing the row keeps sel_sch_dlr at a single scheme per dealer.
            snAppDB.execSQL("DELETE FROM sel_sch_dlr where dlrcd = ?;", new Object[]{dlrcd.trim()});
            snAppDB.execSQL("INSERT  INTO sel_sch_dlr( dlrcd , sch_cd) VALUES (?,?);", new Object[]{dlrcd.trim(), sch_code.trim()});

            Intent intent = new Intent(SNAPP_sch_dwnld_Activity.this, SNAPP_E_Activity.class);
            intent.putExtra(SNAPP_sch_dwnld_Activity.extra_message_SNAPP_sch_dwnld_01, "OK");
            startActivity(intent);
            finish();
        }
    }

    /**
     * Leaves for SNAPP_C_Activity and closes this screen.
     */
    public void MoveToHome(){
        Intent intent = new Intent(SNAPP_sch_dwnld_Activity.this, SNAPP_C_Activity.class);
        startActivity(intent);
        finish();
    }

    //*************** Async Task ********************************************************************

    public class dwn_dlrlist extends AsyncTask<Void, Void, Boolean> {
        boolean doit = false;
        Connection CONN ;
        String  var_dlrcd;

        dwn_dlrlist(String dlrcd1) {
            var_dlrcd  = dlrcd1;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                return false;
            }

            if (isOnline()) {
                try {
                    // An exception that escapes dwnld_dlrs is reported as true, so onPostExecute
                    // takes the OnSuccess path, which then checks dlr_scheme itself.
                    return (dwnld_dlrs());
                } catch (Exception ex){
                    doit = true;
                    return true;
                }
            }else {
                doit = true;
                // Offline is reported as false, which leads to OnFailure.
                return false;
            }
        }

        protected Boolean dwnld_dlrs() {
            // The procedure takes four parameters, all set in QuerySQL1.
            return (QuerySQL1("{call SNAPP_DLR_ENRLD_SCHEMES_DWNLD(?,?,?,?)}"));

        }

        //*************** Code Area *************************************************************************
        public boolean QuerySQL1(String SQL) {
            // The staging tables are emptied first, so they hold only rows from this call,
            // including after an earlier call stopped halfway.
            snAppDB.execSQL("DELETE FROM tmp_dlr_searchlist;");
            snAppDB.execSQL("DELETE FROM tmp_dlr_scheme;");
            snAppDB.execSQL("DELETE FROM tmp_dlr_scheme_img;");
            snAppDB.execSQL("DELETE FROM tmp_dlr_sch_prd_dtl;");
            snAppDB.execSQL("DELETE FROM tmp_dlr_maxdoc_no;");

            try {

                CallableStatement cstmt = null;
                ResultSet rs                = null;
                ResultSet start_rst     = null;

                cstmt = BasicFunction.Conn().prepareCall(SQL);
                // The user, dealer and document codes are trimmed and upper-cased; the fourth
                // parameter is always "2".
                cstmt.setString(1, usrid.trim().toUpperCase());
                cstmt.setString(2, var_dlrcd.trim().toUpperCase());
                cstmt.setString(3, mdocno.trim().toUpperCase());
                cstmt.setString(4,  "2");

                cstmt.execute();
                rs = cstmt.getResultSet();

                // Every row of the first result set must report "GO"
                if (rs != null) {
                    try{
                       while (rs.next()) {
                           // A status set with no rows passes; a single row whose A column is not
                           // "GO", or a read error, makes the call return false.
                           String var_mtype = rs.getString("A").toString().trim();
                            if (var_mtype.equals("GO")){

                            }else {
                                rs.close();
                                cstmt.close();
                                return false;
                            }
                       }
                    }catch (Exception ex2) {
                        rs.close();
                        cstmt.close();
                        return false;
                    }
                }

                // Skip result sets until the one carrying the START marker
                while (start_rst == null) {
                    // Result sets are skipped until one whose first row has a readable START
                    // column. A null result, or a set whose START read throws, sets start_rst back
                    // to null and the loop advances again; with no results left, the call fails.
                    if (!BasicFunction.nextResult(cstmt)) {
                        cstmt.close();
                        return false;
                    }
                    start_rst = cstmt.getResultSet();
                    if (start_rst != null) {
                        start_rst.next();

                        try {
                            start_rst.getString("START").toString().trim();

                        } catch (Exception ex) {
                            start_rst = null;

                        }
                    }
                }
                // The five sets after the marker are read in this fixed order: search list,
                // schemes, scheme images, scheme products, document numbers. This order has to
                // match the procedure's output.
                cstmt.getMoreResults();
                rs = cstmt.getResultSet();
                // Counts rows across all five sets; it decides below whether the main tables are
                // replaced.
                int totalcnt = 0;


                //**************** Dealer Search List *********************************************
                if (rs != null) {
                    try {
                        while (rs.next()) {
                            String var_dlrcd = rs.getString("DLRCD");
                            String var_dlrnm = rs.getString("DLR_NAME");
                            String var_twn = rs.getString("TWN");
                            String var_reln = rs.getString("RELN");
                            String var_sel_stat = rs.getString("STAT");
                            String var_date = rs.getString("DT");

                            if (var_dlrcd == null) {
                                var_dlrcd = "";
                            }
                            if (var_dlrnm == null) {
                                var_dlrnm = "";
                            }
                            if (var_twn == null) {
                                var_twn = "";
                            }
                            if (var_reln == null) {
                                var_reln = "";
                            }
                            if (var_sel_stat == null) {
                                var_sel_stat = "";
                            }
                            if (var_date == null) {
                                var_date = "";
                            }

                            // Each single quote is doubled so a value stays one SQL string literal
                            // in the concatenated INSERT; for example, A'B is written as 'A''B'.
                            var_dlrcd = var_dlrcd.replace("'", "''");
                            var_dlrnm = var_dlrnm.replace("'", "''");
                            var_twn = var_twn.replace("'", "''");
                            var_reln = var_reln.replace("'", "''");
                            var_sel_stat = var_sel_stat.replace("'", "''");
                            var_date = var_date.replace("'", "''");

                            // Values follow the staging table's column order (dealer code, name,
                            // town, relation, status, date), which the copy into dlr_searchlist
                            // relies on.
                            snAppDB.execSQL("INSERT INTO tmp_dlr_searchlist values ('" + var_dlrcd.trim() + "','" + var_dlrnm.trim() + "','" + var_twn.trim() + "','" + var_reln.trim() + "','" + var_sel_stat.trim() + "','" + var_date.trim() + "');");
                            totalcnt = totalcnt + 1;
                        }
                    } catch (Exception ex3) {
                        rs.close();
                        cstmt.close();
                        return false;
                    }
                }

                // Scheme set: dealer, scheme code, level and description; the last two are read by
                // lower-case labels.
                cstmt.getMoreResults();
                rs = cstmt.getResultSet();
                if (rs != null) {
                    try {
                        while (rs.next()) {
                            String var_dlrcd = rs.getString("DLRCD");
                            String var_sch_code = rs.getString("SCH_CODE");
                            String var_lvl = rs.getString("lvl");
                            String var_sch_desc = rs.getString("sch_desc");

                            if (var_dlrcd == null) {
                                var_dlrcd = "";
                            }
                            if (var_sch_code == null) {
                                var_sch_code = "";
                            }
                            if (var_lvl == null) {
                                var_lvl = "";
                            }
                            if (var_sch_desc == null) {
                                var_sch_desc = "";
                            }

                            var_dlrcd = var_dlrcd.replace("'", "''");
                            var_sch_code = var_sch_code.replace("'", "''");
                            var_lvl = var_lvl.replace("'", "''");
                            var_sch_desc = var_sch_desc.replace("'", "''");

                            // Column order must match the copy into dlr_scheme: dealer, scheme
                            // code, level, description.
                            snAppDB.execSQL("INSERT INTO tmp_dlr_scheme values ('" + var_dlrcd.trim() + "','" + var_sch_code.trim() + "','" + var_lvl.trim() + "','" + var_sch_desc.trim() + "');");
                            totalcnt = totalcnt + 1;
                        }
                    } catch (Exception ex3) {
                        rs.close();
                        cstmt.close();
                        return false;
                    }
                }

                // Scheme image set: dealer, scheme code, level, the REQ value and image name.
                cstmt.getMoreResults();
                rs = cstmt.getResultSet();
                if (rs != null) {
                    try {
                        while (rs.next()) {
                            String var_dlrcd = rs.getString("DLRCD");
                            String var_sch_code = rs.getString("SCH_CODE");
                            String var_lvl = rs.getString("LVL");
                            String var_req = rs.getString("REQ");
                            String var_img_name = rs.getString("IMG_NAME");

                            if (var_dlrcd == null) {
                                var_dlrcd = "";
                            }
                            if (var_sch_code == null) {
                                var_sch_code = "";
                            }
                            if (var_lvl == null) {
                                var_lvl = "";
                            }
                            if (var_req == null) {
                                var_req = "";
                            }
                            if (var_img_name == null) {
                                var_img_name = "";
                            }

                            var_dlrcd = var_dlrcd.replace("'", "''");
                            var_sch_code = var_sch_code.replace("'", "''");
                            var_lvl = var_lvl.replace("'", "''");
                            var_req = var_req.replace("'", "''");
                            var_img_name = var_img_name.replace("'", "''");

                            snAppDB.execSQL("INSERT INTO tmp_dlr_scheme_img values ('" + var_dlrcd.trim() + "','" + var_sch_code.trim() + "','" + var_lvl.trim() + "','" + var_req.trim() + "','" + var_img_name.trim() + "');");
                            totalcnt = totalcnt + 1;
                        }
                    } catch (Exception ex3) {
                        rs.close();
                        cstmt.close();
                        return false;
                    }
                }

                // Scheme product set: one row per dealer, scheme and product code.
                cstmt.getMoreResults();
                rs = cstmt.getResultSet();
                if (rs != null) {
                    try {
                        while (rs.next()) {
                            String var_dlrcd = rs.getString("DLRCD");
                            String var_sch_code = rs.getString("SCH_CODE");
                            String var_prdcd = rs.getString("PRDCD");

                            if (var_dlrcd == null) {
                                var_dlrcd = "";
                            }
                            if (var_sch_code == null) {
                                var_sch_code = "";
                            }
                            if (var_prdcd == null) {
                                var_prdcd = "";
                            }

                            var_dlrcd = var_dlrcd.replace("'", "''");
                            var_sch_code = var_sch_code.replace("'", "''");
                            var_prdcd = var_prdcd.replace("'", "''");

                            snAppDB.execSQL("INSERT INTO tmp_dlr_sch_prd_dtl values ('" + var_dlrcd.trim() + "','" + var_sch_code.trim() + "','" + var_prdcd.trim() + "');");
                            totalcnt = totalcnt + 1;
                        }
                    } catch (Exception ex3) {
                        rs.close();
                        cstmt.close();
                        return false;
                    }
                }

                // Document number set: the value that sel_docno and go_gv_dtl later read as
                // maxdocno.
                cstmt.getMoreResults();
                rs = cstmt.getResultSet();
                if (rs != null) {
                    try {
                        while (rs.next()) {
                            String var_dlrcd = rs.getString("DLRCD");
                            String var_maxdocno = rs.getString("MAXDOCNO");

                            if (var_dlrcd == null) {
                                var_dlrcd = "";
                            }
                            if (var_maxdocno == null) {
                                var_maxdocno = "";
                            }

                            var_dlrcd = var_dlrcd.replace("'", "''");
                            var_maxdocno = var_maxdocno.replace("'", "''");

                            snAppDB.execSQL("INSERT INTO tmp_dlr_maxdoc_no values ('" + var_dlrcd.trim() + "','" + var_maxdocno.trim() + "');");
                            totalcnt = totalcnt + 1;
                        }
                    } catch (Exception ex3) {
                        rs.close();
                        cstmt.close();
                        return false;
                    }
                }
                // With at least one staged row, every main-table row for a dealer found in
                // tmp_dlr_searchlist is deleted and the staged rows are inserted. Deletion is
                // keyed only on the search-list dealers. If all five sets are empty, totalcnt is 0
                // and the call returns false, which leads to OnFailure.
                if (totalcnt > 0) {
                    snAppDB.execSQL("DELETE FROM dlr_searchlist WHERE dlrcd in (select dlrcd from tmp_dlr_searchlist);");
                    snAppDB.execSQL("DELETE FROM dlr_scheme  WHERE dlrcd in (select dlrcd from tmp_dlr_searchlist);");
                    snAppDB.execSQL("DELETE FROM dlr_scheme_img WHERE dlrcd in (select dlrcd from tmp_dlr_searchlist);");
                    snAppDB.execSQL("DELETE FROM dlr_sch_prd_dtl WHERE dlrcd in (select dlrcd from tmp_dlr_searchlist);");
                    snAppDB.execSQL("DELETE FROM dlr_maxdoc_no WHERE dlrcd in (select dlrcd from tmp_dlr_searchlist);");

                    snAppDB.execSQL("INSERT INTO dlr_searchlist " +
                            "\t(dlrcd, dlrnm, twn_nm, reln, sel_stat, date) " +
                            "select dlrcd, dlrnm, twn_nm, reln, sel_stat, date " +
                            "from tmp_dlr_searchlist ;");

                    snAppDB.execSQL("INSERT INTO dlr_scheme " +
                            "\t(dlrcd, sch_code,lvl,sch_desc) " +
                            "select dlrcd, sch_code,lvl,sch_desc " +
                            "from tmp_dlr_scheme ;");

                    snAppDB.execSQL("INSERT INTO dlr_scheme_img " +
                            "\t(dlrcd, sch_code, lvl, req, img_name) " +
                            "select dlrcd, sch_code, lvl, req, img_name " +
                            "from tmp_dlr_scheme_img ;");

                    snAppDB.execSQL("INSERT INTO dlr_sch_prd_dtl " +
                            "\t(dlrcd, sch_code, prdcd) " +
                            "select dlrcd, sch_code, prdcd " +
                            "from tmp_dlr_sch_prd_dtl ;");

                    snAppDB.execSQL("INSERT INTO dlr_maxdoc_no " +
                            "\t(dlrcd, maxdocno) " +
                            "select dlrcd, maxdocno " +
                            "from tmp_dlr_maxdoc_no ;");

                    // Clear the temporary tables
                    snAppDB.execSQL("DELETE FROM tmp_dlr_searchlist;");
                    snAppDB.execSQL("DELETE FROM tmp_dlr_scheme;");
                    snAppDB.execSQL("DELETE FROM tmp_dlr_scheme_img;");
                    snAppDB.execSQL("DELETE FROM tmp_dlr_sch_prd_dtl;");
                    snAppDB.execSQL("DELETE FROM tmp_dlr_maxdoc_no;");
                    rs.close();
                    cstmt.close();
                    return true;
                } else {
                    rs.close();
                    cstmt.close();
                    return false;
                }
            }catch (Exception ex){
                // Any other error, including a failed connection or call, marks 50 and reports
                // failure.
                progressBarStatus = 50;
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mAuthTask = null;
            if (success) {
                OnSuccess();
            } else {
                OnFailure();
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled download is handled the same way as a failed one.
            OnFailure();
        }
    }

    /**
     * A SimpleAdapter that adds padding and a background colour to each grid cell.
     */
    public class CustomAdapter extends SimpleAdapter {
        public CustomAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) { super(context, data, resource, from, to); }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // 10 pixels of padding on every side of each cell.
            view.setPadding(10, 10, 10, 10);

            // Five background colours repeat every five cells, for positions 0 to 14; for example,
            // position 7 takes the third colour, the same as position 2.
            if (position == 0 || position == 5 || position == 10){
                view.setBackgroundColor(Color.parseColor("#66191100"));
            }else if (position == 1 || position == 6 || position == 11){
                view.setBackgroundColor(Color.parseColor("#66193300"));
            }else  if (position == 2 || position == 7 || position == 12){
                view.setBackgroundColor(Color.parseColor("#661f3100"));
            }else  if (position == 3 || position == 8 || position == 13){
                view.setBackgroundColor(Color.parseColor("#66195500"));
            }else  if (position == 4 || position == 9 || position == 14){
                view.setBackgroundColor(Color.parseColor("#66197700"));
            }
            return view;
        }

    }

}
