/*
 * Signs a staff member in against the server, keeping the result in the local SQLite database
 * SNAPP_3_0. onCreate opens the database, reads the device's MAC and the app version, fills in the
 * last user code, and shows the failure panel when the screen was relaunched with "ERR". login
 * checks the fields; when the device is online, progressing runs doSomeTasks_take on a worker
 * thread and handles its 0, 1 or 2 on the UI thread. A 1 leads to done_loading, which stores the
 * user and opens SNAPP_C_Activity. A 2 marks the password field. A 0, or no network, leads to
 * failed_loading, which relaunches this screen with "ERR". The txt_* fields, app_vrsn and usr_*
 * are written before or during the worker run and read afterwards on the UI thread.
 */
package webapp.hawkinscookers.snapp_v1;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.sql.CallableStatement;
import java.sql.ResultSet;

/**
 * Sign-in for the company's own staff; dealers sign in through SNAPP_B1_Activity.
 */
public class SNAPP_B_Activity extends AppCompatActivity {
    /**
     * Intent extra key; failed_loading relaunches this screen with the value "ERR", which makes
     * onCreate show ll_b_register_failed.
     */
    public static final String extra_message_SNAPP_B_01 = "webapp.hawkinscookers.snapp_v1.MESSAGE_SNAPP_B_01";
    /**
     * Static, and reopened by every start_move, so it always points to the database of the latest
     * instance.
     */
    static SQLiteDatabase snAppDB = null;
    ProgressDialog progressBar;
    /**
     * Upper-cased curr_vrsn of the first app_dtl row, or "" when the table is empty; sent as the
     * fourth argument of the login procedure.
     */
    static String app_vrsn = "";
    LinearLayout ll_b_register_failed;
    EditText edt_b_usrcd;
    EditText edt_b_passwrd;
    private String txt_usrcd = "";
    private String txt_passwrd = "";
    /**
     * First dev_dtl row's mac_add, upper-cased; it stays "" when dev_dtl is empty, because
     * start_move resets it before get_mac runs.
     */
    private String txt_mac = "";
    /**
     * Filled from the second result set of the login procedure and written to usr_fdtl by
     * done_loading; they stay "" when that set is missing.
     */
    private String usr_nm = "", usr_desg = "", usr_area = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snapp_b);
        // Null on an ordinary launch, so only the relaunch from failed_loading carries a value.
        String verfstt = getIntent().getStringExtra(extra_message_SNAPP_B_01);

        // Must come before get_usrcd, because it opens snAppDB and binds edt_b_usrcd.
        start_move();

        get_usrcd();

        // Comparing from the literal keeps a null extra from throwing; any value other than "ERR"
        // hides the panel.
        ll_b_register_failed.setVisibility("ERR".equals(verfstt) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back always returns to SNAPP_A_Activity and drops this screen from the stack.
        Intent intnt = new Intent(SNAPP_B_Activity.this, SNAPP_A_Activity.class);
        startActivity(intnt);
        finish();
    }

    public void start_move() {
        snAppDB = openOrCreateDatabase("SNAPP_3_0", MODE_PRIVATE, null);

        edt_b_usrcd = (EditText) findViewById(R.id.edt_b_usrcd);
        edt_b_passwrd = (EditText) findViewById(R.id.edt_b_passwrd);
        ll_b_register_failed = (LinearLayout) findViewById(R.id.ll_b_register_failed);

        progressBar = null;
        txt_usrcd = "";
        txt_passwrd = "";
        txt_mac = "";
        get_mac();
        get_appvrsn();
    }

    public void get_appvrsn() {
        // Only the first row is read; a missing curr_vrsn column would make getColumnIndex return
        // -1 and getString throw.
        Cursor sn_usr = snAppDB.rawQuery("select * from app_dtl;", null);
        if (sn_usr.getCount() > 0) {
            sn_usr.moveToFirst();
            app_vrsn = sn_usr.getString(sn_usr.getColumnIndex("curr_vrsn")).trim().toUpperCase();
        } else {
            app_vrsn = "";
        }
        sn_usr.close();
    }

    public void get_mac() {
        Cursor sn_macip = snAppDB.rawQuery("select * from dev_dtl ;", null);
        if (sn_macip.getCount() > 0) {
            sn_macip.moveToFirst();
            txt_mac = sn_macip.getString(sn_macip.getColumnIndex("mac_add")).trim().toUpperCase();
        }
        sn_macip.close();
    }

    public void get_usrcd() {
        // Prefills the code kept by the last successful sign-in; done_loading leaves exactly one
        // row in usr_dtl.
        Cursor sn_usr = snAppDB.rawQuery("SELECT * FROM usr_dtl;", null);
        if (sn_usr.getCount() > 0) {
            sn_usr.moveToFirst();
            edt_b_usrcd.setText(sn_usr.getString(sn_usr.getColumnIndex("usrcd")).trim());
        } else {
            edt_b_usrcd.setText("");
        }
        sn_usr.close();
    }

    public void login(View view) {
        // Hides the keyboard so that the error marks and the progress dialog are not covered.
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edt_b_passwrd.getWindowToken(), 0);
        ll_b_register_failed.setVisibility(View.GONE);

        boolean cancel = false;
        View focusView = null;

        edt_b_usrcd.setError(null);
        edt_b_passwrd.setError(null);

        // Removes spaces anywhere in the code, not only at the ends: " E 1001 " becomes "E1001".
        txt_usrcd = edt_b_usrcd.getText().toString().trim().replace(" ", "");
        txt_passwrd = edt_b_passwrd.getText().toString().trim();

        if (TextUtils.isEmpty(txt_usrcd)) {
            edt_b_usrcd.setError("User Code Required!");
            focusView = edt_b_usrcd;
            cancel = true;
        } else if (txt_usrcd.length() == 7) {
            edt_b_usrcd.setError("This is a Dealer Code! Please use Dealer Login.");
            focusView = edt_b_usrcd;
            cancel = true;
        } else if (TextUtils.isEmpty(txt_passwrd)) {
            edt_b_passwrd.setError("Password Required!");
            focusView = edt_b_passwrd;
            cancel = true;
        }

        // The checks form an else-if chain, so only the first failing field is marked, and
        // focusView is non-null whenever cancel is set.
        if (cancel) {
            focusView.requestFocus();
        } else if (!isOnline()) {
            failed_loading();
        } else {
            progressing();
        }
    }

    public void progressing() {
        progressBar = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
        progressBar.setCancelable(false);
        progressBar.setMessage("Please Wait!! \nVerifying your user code!!");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();

        // The database procedure call blocks, so it runs on its own thread; the views are touched
        // only inside runOnUiThread.
        new Thread(new Runnable() {
            public void run() {
                final int result = doSomeTasks_take();
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressBar.dismiss();
                        if (result == 1) {
                            done_loading();
                        } else if (result == 2) {
                            // A refused login clears verf_dtl, so no user stays marked verified
                            // from an earlier sign-in.
                            snAppDB.execSQL("DELETE FROM verf_dtl;");
                            edt_b_passwrd.setError("Invalid User Code or Password!");
                            edt_b_passwrd.requestFocus();
                        } else {
                            failed_loading();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Returns 1 when the server knows the code and password, 2 when it refuses them and 0 when
     * the server cannot be reached.
     */
    public int doSomeTasks_take() {
        try {
            CallableStatement cstmnt = BasicFunction.Conn().prepareCall("{call SNAPP_NEW_SP_USR_LOGIN(?,?,?,?)}");
            cstmnt.setString(1, txt_usrcd);
            cstmnt.setString(2, txt_passwrd);
            // The stored MAC uses underscores; they are sent as colons, e.g. "AA_BB" becomes
            // "AA:BB".
            cstmnt.setString(3, txt_mac.replace("_", ":"));
            cstmnt.setString(4, app_vrsn);
            cstmnt.execute();

            ResultSet rs = cstmnt.getResultSet();
            boolean chkGot = false;
            // Any row of the first result set whose column A is "GOT" counts as accepted; a null
            // result set counts as refused.
            while (rs != null && rs.next()) {
                if (rs.getString("A").equals("GOT")) chkGot = true;
            }
            // The profile set is read only after acceptance; when it has several rows, the last
            // row's values win.
            if (chkGot && cstmnt.getMoreResults()) {
                rs = cstmnt.getResultSet();
                while (rs.next()) {
                    usr_nm = rs.getString("A").trim();
                    usr_desg = rs.getString("B").trim();
                    usr_area = rs.getString("C").trim();
                }
            }
            cstmnt.close();
            return chkGot ? 1 : 2;
        } catch (Exception e) {
            return 0;
        }
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no network, which counts as offline.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public void failed_loading() {
        // Clears the verification before relaunching, so a failed attempt also leaves no user
        // verified.
        snAppDB.execSQL("DELETE FROM verf_dtl;");
        Intent intnt = new Intent(SNAPP_B_Activity.this, SNAPP_B_Activity.class);
        intnt.putExtra(extra_message_SNAPP_B_01, "ERR");
        startActivity(intnt);
        finish();
    }

    public void done_loading() {
        // Each table is emptied before its insert, so usr_dtl, usr_fdtl, verf_dtl and login_type
        // each hold only this sign-in; 'U' marks a staff login.
        snAppDB.execSQL("DELETE FROM usr_dtl;");
        snAppDB.execSQL("INSERT INTO usr_dtl VALUES ( ?, ?);", new Object[]{txt_usrcd, txt_passwrd});
        snAppDB.execSQL("DELETE FROM usr_fdtl;");
        snAppDB.execSQL("INSERT INTO usr_fdtl VALUES ( ?, ?, ?);", new Object[]{usr_nm, usr_desg, usr_area});
        snAppDB.execSQL("DELETE FROM verf_dtl;");
        snAppDB.execSQL("INSERT INTO verf_dtl VALUES ( ?, 'OK');", new Object[]{txt_usrcd});
        snAppDB.execSQL("DELETE FROM login_type;");
        snAppDB.execSQL("INSERT INTO login_type values ('U');");
        Intent intnt = new Intent(SNAPP_B_Activity.this, SNAPP_C_Activity.class);
        startActivity(intnt);
        finish();
    }
}
