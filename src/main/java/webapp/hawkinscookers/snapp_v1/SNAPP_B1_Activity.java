/*
 * Drives the dealer registration screen, which sends a dealer code for a verification code and
 * then checks the code the user types. onCreate calls start_move to open the local SQLite
 * database, bind the views, reset the shared state and cache the device IP, MAC, product master
 * version and app version. It then picks which panel to show from the status extra and the
 * reg_code table. generateOTP checks the dealer code and starts a worker thread that calls an HTTP
 * endpoint and then a stored procedure, whose result sets refill many local tables; the activity
 * then relaunches itself with "OK" or "ERR". match_otpcd and next_step compare the typed code with
 * the stored pin or reg_code rows and open SNAPP_C_Activity on a match.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class SNAPP_B1_Activity extends AppCompatActivity {
    /**
     * Key of the intent extra that carries "ERR" or "OK" when failed_loading or done_loading
     * relaunch this activity; it is absent (null) on a plain launch.
     */
    public static final String extra_message_SNAPP_B1_01 = "webapp.hawkinscookers.snapp_v1.MESSAGE_SNAPP_B1_01";
    /**
     * Result of doSomeTasks_take: 0 means not yet called, 1 success, 2 failure. The worker loop in
     * progressing keeps running while it is 0, and start_move resets it because a static value
     * would otherwise carry over from the previous instance.
     */
    private static int vrfd_nmbr_stg1 = 0;
    /**
     * Opened by start_move; every other method assumes start_move has already run.
     */
    static SQLiteDatabase snAppDB = null;
    ProgressDialog progressBar;
    /**
     * Cached by get_appvrsn and get_prdmast, then sent as the fifth and third stored procedure
     * parameters.
     */
    static String app_vrsn = "";
    static String prdmast_vrsn = "";
    /**
     * Set to 100 only at the very end of a fully successful doSomeTasks_take and to 50 on its
     * failure paths; the worker thread treats only 100 as success.
     */
    private int progressBarStatus = 0;
    private static int loading_completed = 0;
    /**
     * Counts 2-second rounds of the worker loop, which gives up after 10.
     */
    private static int regulate_heart_beat = 0;
    /**
     * Gate that lets the worker loop call doSomeTasks_take once: set true after the HTTP call and
     * cleared right after the stored procedure call.
     */
    private static boolean verfication_status = false;
    Button btn_b_dlrcd_submit;
    /**
     * Cleared in device_register.onPostExecute.
     */
    private device_register mAuthTask = null;
    LinearLayout ll_b_register_failed;
    LinearLayout ll_b_otp;
    EditText edt_b_dlrcd;
    EditText edt_b_otpcode;
    /**
     * Values sent to the server: the dealer code typed by the user, the MAC from dev_dtl, the code
     * received or typed, and the device IPv4 address.
     */
    private String txt_dlrcd = "";
    private String txt_mac = "";
    private String txt_otp = "";
    private String txt_uip = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snapp__b1_);
        // verfstt is null on a first launch, or "ERR"/"OK" after a relaunch by failed_loading or
        // done_loading.
        Intent intent = getIntent();
        String verfstt = intent.getStringExtra(extra_message_SNAPP_B1_01);

        // Must come before get_dlrcd, because start_move opens snAppDB and binds edt_b_dlrcd.
        start_move();

        get_dlrcd();

        // Any stored reg_code row forces the "OK" path, so a code already received still shows the
        // code entry panel after the app is restarted without the extra.
        Cursor sn_verfstt = snAppDB.rawQuery("SELECT * FROM reg_code;", null);
        if (sn_verfstt.getCount() > 0) {
            verfstt = "OK";
        }

        // No status: both panels are hidden and only dealer code entry is shown.
        if (verfstt == null) {
            ll_b_register_failed.setVisibility(View.GONE);
            ll_b_otp.setVisibility(View.GONE);
        } else if (verfstt.equals("ERR")) {
            ll_b_register_failed.setVisibility(View.VISIBLE);
            ll_b_otp.setVisibility(View.GONE);
            btn_b_dlrcd_submit.setText("Resend SMS");
        } else if (verfstt.equals("OK")) {
            btn_b_dlrcd_submit.setText("Resend SMS");
            Cursor sn_regcode = snAppDB.rawQuery("SELECT * FROM reg_code;", null);
            if (sn_regcode.getCount() > 0) {
                ll_b_otp.setVisibility(View.VISIBLE);
                ll_b_register_failed.setVisibility(View.GONE);
                edt_b_otpcode.requestFocus();
            } else {
                ll_b_register_failed.setVisibility(View.VISIBLE);
                ll_b_otp.setVisibility(View.GONE);
            }
            sn_regcode.close();
        }
        sn_verfstt.close();
    }

    @Override
    public void onBackPressed() {
        // Returns to SNAPP_A_Activity and finishes, so this screen leaves the back stack.
        Intent intnt = new Intent(SNAPP_B1_Activity.this, SNAPP_A_Activity.class);
        startActivity(intnt);
        finish();
    }

    public void start_move() {
        // Private database "SNAPP_3_0", created if absent; the same handle is reused through the
        // static field.
        snAppDB = openOrCreateDatabase("SNAPP_3_0", MODE_PRIVATE, null);

        edt_b_dlrcd = (EditText) findViewById(R.id.edt_b1_dlrcd);
        ll_b_register_failed = (LinearLayout) findViewById(R.id.ll_b1_register_failed);
        edt_b_otpcode = (EditText) findViewById(R.id.edt_b1_otpcode);
        ll_b_otp = (LinearLayout) findViewById(R.id.ll_b1_otp);
        btn_b_dlrcd_submit = (Button) findViewById(R.id.btn_b1_dlrcd_submit);

        // Resets per-run state, since the static fields keep values from the previous instance
        // that relaunched this one.
        progressBar = null;
        progressBarStatus = 0;
        regulate_heart_beat = 0;
        vrfd_nmbr_stg1 = 0;
        verfication_status = false;
        txt_dlrcd = "";
        txt_mac = "";
        txt_otp = "";
        txt_uip = "";
        // get_ip runs before get_mac because get_mac writes txt_uip into dev_dtl.
        get_ip();
        get_mac();
        get_prdmast();
        get_appvrsn();
    }

    public void get_appvrsn() {
        // Takes curr_vrsn from the first app_dtl row, trimmed and uppercased; an empty table gives
        // "".
        Cursor sn_usr = snAppDB.rawQuery("select * from app_dtl;", null);
        if (sn_usr.getCount() > 0) {
            sn_usr.moveToFirst();
            app_vrsn = sn_usr.getString(sn_usr.getColumnIndex("curr_vrsn")).trim().toUpperCase();
        } else {
            app_vrsn = "";
        }
        sn_usr.close();
    }

    public void get_prdmast() {
        // Default sent to the server when prdmast_vrsn has no row.
        prdmast_vrsn = "0.00";
        Cursor sn_mktraw = snAppDB.rawQuery("SELECT vrsn FROM prdmast_vrsn;", null);
        if (sn_mktraw.getCount() > 0) {
            sn_mktraw.moveToFirst();
            prdmast_vrsn = sn_mktraw.getString(sn_mktraw.getColumnIndex("vrsn")).trim();
        }
        sn_mktraw.close();
    }

    public void get_ip() {
        // Walks every interface and address; each non-loopback IPv4 match overwrites xi, so the
        // last one found wins. Any exception while listing gives "".
        String xi = "";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress().toUpperCase();

                        boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
                        if (isIPv4) xi = sAddr;
                    }
                }
            }
        } catch (Exception ex) {
            xi = "";
        }

        txt_uip = xi;
    }

    public void get_mac() {
        // Reads mac_add from the first dev_dtl row, trimmed and uppercased, then writes the
        // current IP and that MAC back to every row. With no row, txt_mac stays "" from
        // start_move.
        Cursor sn_macip = snAppDB.rawQuery("select * from dev_dtl ;", null);
        if (sn_macip.getCount() > 0) {
            sn_macip.moveToFirst();
            txt_mac = sn_macip.getString(sn_macip.getColumnIndex("mac_add")).trim().toUpperCase();
            snAppDB.execSQL("UPDATE dev_dtl SET ip_add = '" + txt_uip + "' ;");
            snAppDB.execSQL("UPDATE dev_dtl SET mac_add = '" + txt_mac + "' ;");
        }
        sn_macip.close();
    }

    public void get_dlrcd() {
        // Prefills the dealer code field from the stored usrcd, or clears it when usr_dtl is
        // empty.
        Cursor sn_usr = snAppDB.rawQuery("SELECT * FROM usr_dtl;", null);
        if (sn_usr.getCount() > 0) {
            sn_usr.moveToFirst();
            edt_b_dlrcd.setText(sn_usr.getString(sn_usr.getColumnIndex("usrcd")).trim());
        } else {
            edt_b_dlrcd.setText("");
        }
        sn_usr.close();
    }

    /**
     * Its View parameter is not read. The steps below run in order: replace usr_dtl, check for a
     * dealer change, hide the panels, then validate and send.
     */
    public void generateOTP(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edt_b_dlrcd.getWindowToken(), 0);
        // At this point txt_dlrcd still holds its value from before this click (empty after
        // start_move), because the field is read only further down.
        snAppDB.execSQL("DELETE FROM usr_dtl;");
        snAppDB.execSQL("INSERT INTO usr_dtl VALUES ( ?, '');", new Object[]{txt_dlrcd});
        // Since usr_dtl now holds that earlier value, check_dlrcd clears the registration tables
        // whenever it differs from the code in the field.
        check_dlrcd();
        // Both panels are hidden while the request runs; the relaunch at the end decides what
        // shows next.
        ll_b_register_failed.setVisibility(View.GONE);
        ll_b_otp.setVisibility(View.GONE);

        boolean cancel = false;
        View focusView = null;

        edt_b_dlrcd.setError(null);

        // Store values at the time of Resend OTP
        txt_dlrcd = edt_b_dlrcd.getText().toString().trim().replace(" ", "");

        // An empty code or any length other than 7 sets an error on the field and sends nothing.
        if (TextUtils.isEmpty(txt_dlrcd)) {
            edt_b_dlrcd.setError("Dealer Code Required!");
            focusView = edt_b_dlrcd;
            cancel = true;
        } else if (txt_dlrcd.length() != 7) {
            edt_b_dlrcd.setError("Invalid Dealer Code!");
            focusView = edt_b_dlrcd;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            progress_going_on();
        }
    }

    public void check_dlrcd() {
        // With no usr_dtl row x1 stays "", so every non-empty field value counts as a change.
        String x1 = "";
        Cursor sn_usr = snAppDB.rawQuery("SELECT * from usr_dtl;", null);
        if (sn_usr.getCount() > 0) {
            sn_usr.moveToFirst();
            x1 = sn_usr.getString(sn_usr.getColumnIndex("usrcd"));
        }
        sn_usr.close();

        // A different dealer code wipes the previous dealer's user, code, OTP and pin rows.
        if (!x1.trim().equals(edt_b_dlrcd.getText().toString().trim().replace(" ", ""))) {
            snAppDB.execSQL("delete from usr_dtl;");
            snAppDB.execSQL("delete from reg_code;");
            snAppDB.execSQL("delete from dealer_otp;");
            snAppDB.execSQL("delete from dealer_pin;");
        }
    }

    public void progress_going_on() {
        // Offline leads straight to failed_loading, which relaunches with "ERR".
        if (!isOnline()) {
            failed_loading();
        } else {
            progressing();
        }
    }

    public void progressing() {
        // Checks connectivity again because progressing is public and can be reached without
        // progress_going_on.
        if (!isOnline()) {
            failed_loading();
        } else {
            // Non-cancelable spinner that only the worker thread dismisses when it finishes.
            progressBar = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
            progressBar.setCancelable(false);
            progressBar.setMessage("Please Wait!! \nVerifying your dealer code!!");
            progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressBar.show();

            // Counters are reset before the worker starts so the loop begins with a fresh
            // heartbeat.
            loading_completed = 0;
            progressBarStatus = 0;
            regulate_heart_beat = 0;

            new Thread(new Runnable() {
                public void run() {
                    doSomeTasks_0();
                    // Set to true whatever doSomeTasks_0 returned, so the stored procedure call
                    // runs even if the HTTP call failed.
                    verfication_status = true;
                    // doSomeTasks_take returns only 1 or 2, so the loop ends after its first pass:
                    // one call, one 2-second sleep, heartbeat 1. The cap of 10 only matters while
                    // vrfd_nmbr_stg1 stays 0.
                    while (vrfd_nmbr_stg1 == 0) {
                        if (regulate_heart_beat >= 10) {
                            break;
                        }
                        if (verfication_status) {
                            vrfd_nmbr_stg1 = doSomeTasks_take();
                            verfication_status = false;
                        }
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        regulate_heart_beat += 1;
                    }

                    // Success is judged by progressBarStatus, not by the return value; only the
                    // end of doSomeTasks_take sets 100.
                    if (progressBarStatus == 100) {
                        progressBar.dismiss();
                        done_loading();
                    } else {
                        progressBar.dismiss();
                        failed_loading();
                    }
                }
            }).start();
        }
    }

    /**
     * Returns 1 only when every result set was read without an early exit; it returns 2 when
     * offline, when no "GOT" row arrives, when results run out, or when any section or call
     * throws.
     */
    public int doSomeTasks_take() {
        if (isOnline()) {
            String txt = "";
            int dmy = 0;

            // These tables are emptied before the call, so a failed call leaves no pin, code or
            // dealer rows behind.
            snAppDB.execSQL("delete from dealer_pin;");
            snAppDB.execSQL("delete from reg_code;");
            snAppDB.execSQL("DELETE FROM tmp_dlr_fdtl;");
            snAppDB.execSQL("DELETE FROM org_dlr_fdtl;");

            CallableStatement cstmnt = null;
            try {
                // Parameter order is dealer code, MAC with underscores swapped for colons ("AA_BB"
                // becomes "AA:BB"), product master version, IP, app version.
                cstmnt = BasicFunction.Conn().prepareCall("{call SNAPP_NEW_SP_DLR_LOGIN_A(?,?,?,?,?)}");
                cstmnt.setString(1, txt_dlrcd);
                cstmnt.setString(2, txt_mac.replace("_", ":"));
                cstmnt.setString(3, prdmast_vrsn);
                cstmnt.setString(4, txt_uip);
                cstmnt.setString(5, app_vrsn);

                cstmnt.execute();

                ResultSet rs, rs2;
                String Concat;

                // First result set: any row whose column A equals "GOT" marks the dealer as
                // accepted; other rows are ignored, and a read error keeps whatever chkGot already
                // holds.
                rs = cstmnt.getResultSet();
                boolean chkGot = false;
                if (rs != null) {
                    try {
                        while (rs.next()) {
                            Concat = rs.getString("A").toString();
                            if (Concat.equals("GOT")) chkGot = true;
                        }
                    } catch (Exception e) {
                        Concat = e.toString();
                    }
                }

                if (chkGot) {

                    // Get OTP  --  Start
                    String otpRS = "";
                    // Moves through results until one is a result set; update counts give a null
                    // result set. When BasicFunction.nextResult returns false the method closes
                    // the statement and fails with 2.
                    rs2 = null;
                    while (rs2 == null) {
                        if (!BasicFunction.nextResult(cstmnt)) {
                            cstmnt.close();
                            progressBarStatus = 50;
                            return 2;
                        }
                        rs2 = cstmnt.getResultSet();
                        if (rs2 != null) {
                            try {
                                while (rs2.next()) {
                                    otpRS = rs2.getString("REG_CODE").toString();
                                    // Each REG_CODE row is saved in reg_code, and txt_otp keeps
                                    // the last one for done_loading.
                                    txt_otp = otpRS;
                                    snAppDB.execSQL("INSERT INTO reg_code values ('" + otpRS.trim() + "');");
                                }
                            } catch (Exception e) {
                                otpRS = e.toString();
                            }
                        }
                    }
                    // Get OTP  --  End


                    // Get PIN  --  Start
                    String pinRS = "";
                    // The next result holds the pin: each COD row goes into dealer_pin, whose
                    // first row next_step reads back.
                    cstmnt.getMoreResults();
                    rs2 = cstmnt.getResultSet();
                    if (rs2 != null) {
                        try {
                            while (rs2.next()) {
                                pinRS = rs2.getString("COD").toString();
                                snAppDB.execSQL("INSERT INTO dealer_pin values ('" + pinRS.trim() + "');");
                            }
                        } catch (Exception e) {
                            pinRS = e.toString();
                        }
                    }
                    // Get PIN  --  End


                    // fill DLR FDTL  -- start
                    cstmnt.getMoreResults();
                    rs2 = cstmnt.getResultSet();
                    int dlrrs = 0;
                    String dlrRS = "";
                    if (rs2 != null) {
                        try {
                            while (rs2.next()) {
                                dlrRS = rs2.getString("DLRCD");
                                String dlrNM = rs2.getString("DLR_NAME");
                                String dlrTWN = rs2.getString("TWN_NAME");
                                String dlrRSHRT = rs2.getString("RELN_SHRT");
                                String dlrRLN = rs2.getString("RELN");
                                String dlrSECRLN = rs2.getString("SEC_RELN");
                                if (dlrRS == null) dlrRS = "";
                                if (dlrNM == null) dlrNM = "";
                                if (dlrTWN == null) dlrTWN = "";
                                if (dlrRSHRT == null) dlrRSHRT = "";
                                if (dlrRLN == null) dlrRLN = "";
                                if (dlrSECRLN == null) dlrSECRLN = "";
                                String NclrRS = dlrRS.replace("'", "''");
                                String NclrNM = dlrNM.replace("'", "''");
                                String NclrTWN = dlrTWN.replace("'", "''");
                                String NclrRSHRT = dlrRSHRT.replace("'", "''");
                                String NclrRLN = dlrRLN.replace("'", "''");
                                String NclrSECRLN = dlrSECRLN.replace("'", "''");
                                snAppDB.execSQL("INSERT INTO tmp_dlr_fdtl(DLRCD, DLR_NAME, TWN_NAME, RELN_SHRT, RELN, SEC_RELN) values ('" + NclrRS.trim() + "', '" + NclrNM.trim() + "','" + NclrTWN.trim() + "','" + NclrRSHRT.trim() + "','" + NclrRLN.trim() + "','" + NclrSECRLN.trim() + "');");
                                dlrrs += 1;
                            } // close of while
                        } catch (Exception e) {
                            dlrRS = e.toString();
                            // The statement is closed here but the method goes on; under JDBC the
                            // next getMoreResults on a closed statement throws SQLException, which
                            // the outer catch turns into a return of 2.
                            rs2.close();
                            cstmnt.close();
                        }
                    }
                    // fill DLR FDTL  -- end
                    if (dlrrs > 0) {
                        snAppDB.execSQL("DELETE FROM org_dlr_fdtl;");
                        snAppDB.execSQL("INSERT INTO org_dlr_fdtl SELECT * FROM tmp_dlr_fdtl;");
                        snAppDB.execSQL("DELETE FROM tmp_dlr_fdtl;");
                    }


                    // fill USER FDTL  -- start
                    cstmnt.getMoreResults();
                    rs2 = cstmnt.getResultSet();
                    if (rs2 != null) {
                        try {
                            while (rs2.next()) {
                                String A = rs2.getString("A");
                                String B = rs2.getString("B");
                                String C = rs2.getString("C");
                                if (A == null) A = "";
                                if (B == null) B = "";
                                if (C == null) C = "";
                                A = A.replace("'", "''");
                                B = B.replace("'", "''");
                                C = C.replace("'", "''");

                                snAppDB.execSQL("DELETE FROM usr_fdtl;");
                                snAppDB.execSQL("INSERT INTO usr_fdtl values ('" + A.trim() + "','" + B.trim() + "','" + C.trim() + "');");
                            } // close of while
                        } catch (Exception e) {
                            e.toString();
                            rs2.close();
                            cstmnt.close();
                        }
                    }
                    // fill USER FDTL  -- end

                    snAppDB.execSQL("DELETE FROM tmp_subgrpnames;");
                    snAppDB.execSQL("DELETE FROM tmp_prdnames;");
                    snAppDB.execSQL("DELETE FROM tmp_prdrates;");
                    snAppDB.execSQL("DELETE FROM tmp_prdothdtl;");
                    snAppDB.execSQL("DELETE FROM tmp_newprd;");
                    snAppDB.execSQL("DELETE FROM tmp_discontprd;");

                    // For Concatenated String  --  Start
                    String A = "";

                    // Same skip-to-next-result pattern as for REG_CODE: column A of the first row
                    // is read, and a failed read sets rs2 back to null so the loop moves on to the
                    // following result.
                    rs2 = null;
                    while (rs2 == null) {
                        //   Concatenated String SELECT Statement
                        if (!BasicFunction.nextResult(cstmnt)) {
                            cstmnt.close();
                            progressBarStatus = 50;
                            return 2;
                        }
                        rs2 = cstmnt.getResultSet();
                        if (rs2 != null) {
                            rs2.next();
                            try {
                                A = rs2.getString("A").toString().trim();
                            } catch (Exception e) {
                                rs2 = null;
                            }
                        }
                    }
                    // For Concatenated String  --  End

                    // Sub Group Names  --  Start
                    cstmnt.getMoreResults();
                    rs2 = cstmnt.getResultSet();
                    if (rs2 != null) {
                        try {
                            while (rs2.next()) {
                                String sgn = rs2.getString("SGN");
                                String sub_group_name = rs2.getString("SUB_GROUP_NAME");
                                String sub_grp_cd = rs2.getString("SUB_GRP_CD");
                                if (sgn == null) sgn = "";
                                if (sub_group_name == null) sub_group_name = "";
                                if (sub_grp_cd == null) sub_grp_cd = "";

                                sgn = sgn.replace("'", "''");
                                sub_group_name = sub_group_name.replace("'", "''");
                                sub_grp_cd = sub_grp_cd.replace("'", "''");

                                snAppDB.execSQL("INSERT INTO tmp_subgrpnames values ('" + sgn.trim() + "','" + sub_group_name.trim() + "','" + sub_grp_cd.trim() + "');");
                            } // close of while
                        } catch (Exception e) {
                            rs2.close();
                            cstmnt.close();
                            progressBarStatus = 50;
                            return 2;
                        }
                    }
                    // Sub Group Names  --  End


                    // Product Names  --  Start
                    cstmnt.getMoreResults();
                    rs2 = cstmnt.getResultSet();
                    if (rs2 != null) {
                        dmy = 0;
                        try {
                            while (rs2.next()) {
                                String sl_no = rs2.getString("SL_NO");
                                String group_cd = rs2.getString("GROUP_CD");
                                String sub_group_code = rs2.getString("SUB_GROUP_CODE");
                                String prdcd = rs2.getString("PRDCD");
                                String prd_name = rs2.getString("PRD_NAME");
                                if (sl_no == null) sl_no = "";
                                if (group_cd == null) group_cd = "";
                                if (sub_group_code == null) sub_group_code = "";
                                if (prdcd == null) prdcd = "";
                                if (prd_name == null) prd_name = "";

                                sl_no = sl_no.replace("'", "''");
                                group_cd = group_cd.replace("'", "''");
                                sub_group_code = sub_group_code.replace("'", "''");
                                prdcd = prdcd.replace("'", "''");
                                prd_name = prd_name.replace("'", "''");

                                snAppDB.execSQL("INSERT INTO tmp_prdnames values ('" + sl_no.trim() + "','" + group_cd.trim() + "','" + sub_group_code.trim() + "','" + prdcd.trim() + "','" + prd_name.trim() + "');");
                                dmy += 1;
                            } // close of while
                        } catch (Exception e) {
                            rs2.close();
                            cstmnt.close();
                            progressBarStatus = 50;
                            return 2;
                        }
                    }
                    // Product Names  --  End

                    // Product Rates  --  Start
                    cstmnt.getMoreResults();
                    rs2 = cstmnt.getResultSet();
                    if (rs2 != null) {
                        try {
                            while (rs2.next()) {
                                String sl_no = rs2.getString("SL_NO");
                                String points = rs2.getString("POINTS");
                                String org_rate = rs2.getString("ORG_RATE");
                                String cpc_rate = rs2.getString("CPC_RATE");
                                String csd_rate = rs2.getString("CSD_RATE");
                                String nep_rate = rs2.getString("NEP_RATE");
                                if (sl_no == null) sl_no = "";
                                if (points == null) points = "";
                                if (org_rate == null) org_rate = "";
                                if (cpc_rate == null) cpc_rate = "";
                                if (csd_rate == null) csd_rate = "";
                                if (nep_rate == null) nep_rate = "";

                                sl_no = sl_no.replace("'", "''");
                                points = points.replace("'", "''");
                                org_rate = org_rate.replace("'", "''");
                                cpc_rate = cpc_rate.replace("'", "''");
                                csd_rate = csd_rate.replace("'", "''");
                                nep_rate = nep_rate.replace("'", "''");

                                snAppDB.execSQL("INSERT INTO tmp_prdrates values ('" + sl_no.trim() + "','" + points.trim() + "','" + org_rate.trim() + "','" + cpc_rate.trim() + "','" + csd_rate.trim() + "','" + nep_rate.trim() + "');");
                            } // close of while
                        } catch (Exception e) {
                            rs2.close();
                            cstmnt.close();
                            progressBarStatus = 50;
                            return 2;
                        }
                    }
                    // Product Rates  --  End

                    // Product Other Details  --  Start
                    cstmnt.getMoreResults();
                    rs2 = cstmnt.getResultSet();
                    if (rs2 != null) {
                        try {
                            while (rs2.next()) {
                                String sl_no = rs2.getString("SL_NO");
                                String nos_mc = rs2.getString("NOS_MC");   //    NOS in Master Carton
                                String p_pg_cod = rs2.getString("P_PG_COD");   //    Product Group Code
                                String pr_main_code = rs2.getString("PR_MAIN_CODE");   //    Product Main Code for Base Point Value
                                String nep_p_pg_cod = rs2.getString("NEP_P_PG_COD");   //    Product NEP Group Code
                                String nep_pr_main_code = rs2.getString("NEP_PR_MAIN_CODE");   //    Product NEP Main Code for Base Point Value
                                if (sl_no == null) sl_no = "";
                                if (nos_mc == null) nos_mc = "";
                                if (p_pg_cod == null) p_pg_cod = "";
                                if (pr_main_code == null) pr_main_code = "";
                                if (nep_p_pg_cod == null) nep_p_pg_cod = "";
                                if (nep_pr_main_code == null) nep_pr_main_code = "";

                                sl_no = sl_no.replace("'", "''");
                                nos_mc = nos_mc.replace("'", "''");
                                p_pg_cod = p_pg_cod.replace("'", "''");
                                pr_main_code = pr_main_code.replace("'", "''");
                                nep_p_pg_cod = nep_p_pg_cod.replace("'", "''");
                                nep_pr_main_code = nep_pr_main_code.replace("'", "''");

                                snAppDB.execSQL("INSERT INTO tmp_prdothdtl values ('" + sl_no.trim() + "','" + nos_mc.trim() + "','" + p_pg_cod.trim() + "','" + pr_main_code.trim() + "','" + nep_p_pg_cod.trim() + "','" + nep_pr_main_code.trim() + "');");
                            } // close of while
                        } catch (Exception e) {
                            rs2.close();
                            cstmnt.close();
                            progressBarStatus = 50;
                            return 2;
                        }
                    }
                    // Product Other Details  --  End

                    // New PRDCD  --  Start
                    cstmnt.getMoreResults();
                    rs2 = cstmnt.getResultSet();
                    if (rs2 != null) {
                        try {
                            while (rs2.next()) {
                                String new_prdcd = rs2.getString("NEW_PRDCD");
                                if (new_prdcd == null) new_prdcd = "";

                                new_prdcd = new_prdcd.replace("'", "''");

                                snAppDB.execSQL("INSERT INTO tmp_newprd values ('" + new_prdcd.trim() + "');");
                            } // close of while
                        } catch (Exception e) {
                            rs2.close();
                            cstmnt.close();
                            progressBarStatus = 50;
                            return 2;
                        }
                    }
                    // New PRDCD  --  End

                    // Discontinued PRDCD  --  Start
                    cstmnt.getMoreResults();
                    rs2 = cstmnt.getResultSet();
                    if (rs2 != null) {
                        try {
                            while (rs2.next()) {
                                String prd_cd = rs2.getString("PRD_CD");
                                if (prd_cd == null) prd_cd = "";

                                prd_cd = prd_cd.replace("'", "''");

                                snAppDB.execSQL("INSERT INTO tmp_discontprd values ('" + prd_cd.trim() + "');");
                            } // close of while
                        } catch (Exception e) {
                            rs2.close();
                            cstmnt.close();
                            progressBarStatus = 50;
                            return 2;
                        }
                    }
                    // Discontinued PRDCD  --  End

                    // Master Version No  --  Start
                    cstmnt.getMoreResults();
                    rs2 = cstmnt.getResultSet();
                    if (rs2 != null) {
                        try {
                            while (rs2.next()) {
                                String prodmast_vrsn = rs2.getString("AVAIL_VRSN");
                                if (prodmast_vrsn == null) prodmast_vrsn = "";

                                prodmast_vrsn = prodmast_vrsn.replace("'", "''");

                                snAppDB.execSQL("DELETE FROM prdmast_vrsn;");
                                snAppDB.execSQL("INSERT INTO prdmast_vrsn values ('" + prodmast_vrsn.trim() + "');");
                            } // close of while
                        } catch (Exception e) {
                            rs2.close();
                            cstmnt.close();
                            progressBarStatus = 50;
                            return 2;
                        }
                    }
                    // Master Version No  --  End

                    // Product Load Time  --  Start
                    cstmnt.getMoreResults();
                    rs2 = cstmnt.getResultSet();
                    if (rs2 != null) {
                        try {
                            while (rs2.next()) {
                                String time_load = rs2.getString("TIME_LOAD");
                                String time_to_show = rs2.getString("TIME_TO_SHOW");
                                if (time_load == null) time_load = "";
                                if (time_to_show == null) time_to_show = "";

                                time_load = time_load.replace("'", "''");
                                time_to_show = time_to_show.replace("'", "''");

                                snAppDB.execSQL("DELETE FROM prod_dwn_time;");
                                snAppDB.execSQL("INSERT INTO prod_dwn_time values ('" + time_load.trim() + "','" + time_to_show.trim() + "');");
                            } // close of while
                        } catch (Exception e) {
                            rs2.close();
                            cstmnt.close();
                            progressBarStatus = 50;
                            return 2;
                        }
                    }
                    // Product Load Time  --  End

                    if (dmy > 0) {

                        snAppDB.execSQL("delete from org_subgrpnames ;");
                        snAppDB.execSQL("delete from org_prdnames ;");
                        snAppDB.execSQL("delete from org_prdrates ;");
                        snAppDB.execSQL("delete from org_prdothdtl ;");
                        snAppDB.execSQL("delete from org_newprd ;");
                        snAppDB.execSQL("delete from org_discontprd ;");

                        snAppDB.execSQL("INSERT INTO org_subgrpnames (sgn , sub_group_name, sub_grp_cd) select sgn, sub_group_name, sub_grp_cd  from tmp_subgrpnames ;");

                        snAppDB.execSQL("INSERT INTO org_prdnames   (sl_no, group_cd, sub_group_code, prdcd, prd_name) select sl_no, group_cd, sub_group_code, prdcd, prd_name  from tmp_prdnames ;");

                        snAppDB.execSQL("INSERT INTO org_prdrates (sl_no, points, org_rate, cpc_rate, csd_rate, nep_rate) select sl_no, points, org_rate, cpc_rate, csd_rate, nep_rate   from tmp_prdrates ;");

                        snAppDB.execSQL("INSERT INTO org_prdothdtl   (sl_no, nos_mc, p_pg_cod, pr_main_code, nep_p_pg_cod, nep_pr_main_code) select  sl_no, nos_mc, p_pg_cod, pr_main_code, nep_p_pg_cod, nep_pr_main_code  from tmp_prdothdtl ;");

                        snAppDB.execSQL("INSERT INTO org_newprd (new_prdcd) select  new_prdcd  from tmp_newprd ;");

                        snAppDB.execSQL("INSERT INTO org_discontprd (prdcd) select  prdcd  from tmp_discontprd ;");

                        snAppDB.execSQL("delete from tmp_subgrpnames ;");
                        snAppDB.execSQL("delete from tmp_prdnames ;");
                        snAppDB.execSQL("delete from tmp_prdrates ;");
                        snAppDB.execSQL("delete from tmp_prdothdtl ;");
                        snAppDB.execSQL("delete from tmp_newprd ;");
                        snAppDB.execSQL("delete from tmp_discontprd ;");
                    }

                } else {
                    // No "GOT" row: the dealer is treated as not accepted.
                    cstmnt.close();
                    progressBarStatus = 50;
                    return 2;
                }
                cstmnt.close();
            } catch (Exception e) {
                // Catches failures from sections without their own catch, such as prepareCall,
                // execute, getMoreResults or the connection itself.
                txt = e.toString();
                if (cstmnt != null) {
                    try { cstmnt.close(); } catch (Exception e2) { }
                }
                progressBarStatus = 50;
                return 2;
            }
        } else {
            // Offline: progressBarStatus stays at the 0 set by progressing, which still counts as
            // failure.
            return 2;
        }
        // Reached only after every section above ran without an early return.
        progressBarStatus = 100;
        return 1;
    }

    public Boolean doSomeTasks_0() {
        HttpClient httpClient;
        HttpGet httpPost;
        // The GET URL is built from the "otp_url" setting plus the dealer code and MAC as query
        // values, with an empty otp value.
        String serverURL = BasicFunction.setting("otp_url") + "/SNAPP_DLR_OTP.aspx?cd=" + txt_dlrcd + "&otp=&d2=" + txt_mac;

        try {
            httpClient = new DefaultHttpClient();
            httpPost = new HttpGet(serverURL);
            BasicResponseHandler responseHandler = new BasicResponseHandler();

            try {
                // BasicResponseHandler throws for HTTP status 300 and above, so only a success
                // status reaches the dealer_otp update and the true return.
                final String response = httpClient.execute(httpPost, responseHandler);
                snAppDB.execSQL("UPDATE dealer_otp SET stat = 'S';");
                response.equalsIgnoreCase("");
                return true;
            } catch (Exception e) {
                e.toString();
                return false;
            }
        } catch (Exception e) {
            httpClient = null;
            httpPost = null;
            serverURL = e.toString();
            return false;
        }
    }

    /**
     * Counts a network that is still connecting as online; no active network gives false.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public void failed_loading() {
        // Clearing usr_dtl means the relaunched screen shows an empty dealer code field through
        // get_dlrcd.
        snAppDB.execSQL("DELETE FROM usr_dtl;");
        snAppDB.execSQL("DELETE FROM verf_dtl;");
        Intent intnt = new Intent(SNAPP_B1_Activity.this, SNAPP_B1_Activity.class);
        intnt.putExtra(extra_message_SNAPP_B1_01, "ERR");
        startActivity(intnt);
        finish();
    }

    public void done_loading() {
        // Saves the dealer code with the last received code, resets verification and marks login
        // type 'D' before relaunching with "OK".
        snAppDB.execSQL("DELETE FROM usr_dtl;");
        snAppDB.execSQL("INSERT INTO usr_dtl VALUES ( ?, ?);", new Object[]{txt_dlrcd, txt_otp});
        snAppDB.execSQL("DELETE FROM verf_dtl;");
        snAppDB.execSQL("DELETE FROM login_type;");
        snAppDB.execSQL("INSERT INTO login_type values ('D');");
        Intent intnt = new Intent(SNAPP_B1_Activity.this, SNAPP_B1_Activity.class);
        intnt.putExtra(extra_message_SNAPP_B1_01, "OK");
        startActivity(intnt);
        finish();
    }

    public void match_otpcd(View view) {
        // Reloads the dealer field from usr_dtl first; next_step saves that field's value to
        // verf_dtl on a match.
        get_dlrcd();
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edt_b_otpcode.getWindowToken(), 0);
        ll_b_register_failed.setVisibility(View.GONE);

        boolean cancel = false;
        View focusView = null;

        edt_b_otpcode.setError(null);

        // Spaces are removed, then the code must be exactly four characters or an error is shown
        // and nothing is checked.
        txt_otp = edt_b_otpcode.getText().toString().trim().replace(" ", "");

        if (TextUtils.isEmpty(txt_otp)) {
            edt_b_otpcode.setError("Verification Code Required!");
            focusView = edt_b_otpcode;
            cancel = true;
        } else if (txt_otp.length() != 4) {
            edt_b_otpcode.setError("Invalid Verification Code!");
            focusView = edt_b_otpcode;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            next_step();
        }
    }

    public void next_step() {
        // The six-character default can never equal the four-character code that match_otpcd
        // allows, so an empty dealer_pin falls through to the reg_code check.
        String x1 = "XXXXXX";
        Cursor sn_usr = snAppDB.rawQuery("SELECT * FROM dealer_pin;", null);
        if (sn_usr.getCount() > 0) {
            sn_usr.moveToFirst();
            x1 = sn_usr.getString(sn_usr.getColumnIndex("pin")).trim();
        }
        sn_usr.close();

        // A match against the pin or any reg_code row clears reg_code, so the next onCreate does
        // not force the code panel, and records (dealer code, 'OK') in verf_dtl before opening the
        // profile screen.
        if (txt_otp.toString().trim().equals(x1)) {
            snAppDB.execSQL("DELETE from reg_code;");
            snAppDB.execSQL("DELETE from verf_dtl;");
            snAppDB.execSQL("INSERT INTO verf_dtl VALUES (?,'OK') ;", new Object[]{edt_b_dlrcd.getText().toString().trim()});
            see_profile();
        } else {
            sn_usr = snAppDB.rawQuery("SELECT * FROM reg_code where reg_code = ?;", new String[]{txt_otp.toString().trim()});
            if (sn_usr.getCount() > 0) {
                snAppDB.execSQL("DELETE from reg_code;");
                snAppDB.execSQL("DELETE from verf_dtl;");
                snAppDB.execSQL("INSERT INTO verf_dtl VALUES (?,'OK') ;", new Object[]{edt_b_dlrcd.getText().toString().trim()});
                see_profile();
            } else {
                // With no match, verf_dtl is emptied and the field shows an error; the user can
                // try again on the same screen.
                snAppDB.execSQL("DELETE from verf_dtl;");
                edt_b_otpcode.setError("Invalid Verification Code!");
                edt_b_otpcode.requestFocus();
            }
            sn_usr.close();
        }
    }

    public void see_profile() {
        // Finishes this activity so back does not return to registration.
        Intent intnt = new Intent(SNAPP_B1_Activity.this, SNAPP_C_Activity.class);
        startActivity(intnt);
        finish();
    }

    /**
     * Background variant of the send step: it waits one second, gives false when offline, or
     * returns the HTTP call's result; onPostExecute then relaunches through done_loading or
     * failed_loading. doit is set on the offline and exception paths.
     */
    public class device_register extends AsyncTask<Void, Void, Boolean> {
        Connection CONN;
        boolean doit = false;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // An interrupted wait ends the task with false.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return false;
            }
            if (!isOnline()) {
                doit = true;
                return false;
            } else {
                try {
                    return doSomeTasks_0();
                } catch (Exception e) {
                    doit = true;
                    return false;
                }

            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Clears the field so the task reference does not outlive its run.
            mAuthTask = null;
            if (success) {
                done_loading();
            } else {
                failed_loading();
            }
        }

        @Override
        protected void onCancelled() {
            // Cancellation is handled as a failure and relaunches with "ERR".
            failed_loading();
        }
    }
}
