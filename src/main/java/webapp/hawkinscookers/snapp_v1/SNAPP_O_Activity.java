/*
 * Uploads the pictures chosen on SNAPP_N_Activity. onCreate takes the selection table from N's
 * extra, reads the verified user code, and starts only when the device is online. doSomeTasks_take
 * runs on a worker thread and walks the selection in insertion order. For each picture it calls
 * upload_pic, marks the picture in pic_dtl, adds it to snapp_list_upld, and then sends its
 * products through upload_prd. Local rows change picture by picture, so a failure midway leaves
 * the earlier pictures marked as uploaded. success clears the selection tables; every outcome
 * returns to N, and a failure adds "fail". upload_pic is static and also used by SNAPP_L_Activity.
 */
package webapp.hawkinscookers.snapp_v1;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.sql.CallableStatement;
import java.sql.ResultSet;

/**
 * Uploads the selected pictures one by one, each with its display products, then returns to
 * SNAPP_N_Activity, with the upload message only when a picture was sent. N's "Upload" button
 * sends "MultiUp", whose pictures are in sel_pic_multi_upld; otherwise they are in sel_pic_upld.
 */
public class SNAPP_O_Activity extends AppCompatActivity {
    /**
     * Intent extra key; it carries up_dlrcd back to N, and only when at least one picture went
     * through.
     */
    public final static String extra_message_SNAPP_O_02 = "webapp.hawkinscookers.snapp_v1.MESSAGE_SNAPP_O_02";
    static SQLiteDatabase snAppDB;
    ProgressDialog progressBar;
    /**
     * usrid stays "" when no verf_dtl row has 'OK'. up_dlrcd holds the last non-empty dealer code
     * among the sent pictures.
     */
    String sel_table, usrid, up_dlrcd;
    /**
     * Set only after a picture and its products are fully handled, so a run that fails on its
     * first picture leaves it false.
     */
    boolean sent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snapp_o);
        snAppDB = this.openOrCreateDatabase("SNAPP_3_0", MODE_PRIVATE, null);
        // Any other extra value, including none, selects sel_pic_upld.
        sel_table = "MultiUp".equals(getIntent().getStringExtra(SNAPP_N_Activity.extra_message_SNAPP_N_02))
                ? "sel_pic_multi_upld" : "sel_pic_upld";
        usrid = "";
        up_dlrcd = "";
        Cursor crs_auth = snAppDB.rawQuery("SELECT * FROM verf_dtl WHERE stat_verf = 'OK';", null);
        if (crs_auth.getCount() > 0) {
            crs_auth.moveToFirst();
            usrid = crs_auth.getString(crs_auth.getColumnIndex("usrcd")).trim();
        }
        crs_auth.close();

        // Offline, nothing is sent and N is reopened with "fail".
        if (isOnline()) {
            start_upload();
        } else {
            failed_connection();
        }
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public void start_upload() {
        progressBar = new ProgressDialog(SNAPP_O_Activity.this, 2);
        progressBar.setCancelable(false);
        progressBar.setMessage("Please Wait!! \nUploading pictures!!");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The procedure calls block, so they run off the UI thread; the result is handled
                // in runOnUiThread.
                final boolean done = doSomeTasks_take();
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressBar.dismiss();
                        if (done) success(); else failed_connection();
                    }
                });
            }
        }).start();
    }

    /**
     * Sends each selected picture through SNAPP_NEW_PIC_UPLD and marks it uploaded as soon as the
     * server answers with its SNAPP id, then sends its display products; what is not yet sent
     * keeps its status.
     */
    public boolean doSomeTasks_take() {
        // The rowid order keeps the order in which pictures were selected; a selection row without
        // a pic_dtl row is dropped by the join.
        Cursor sel = snAppDB.rawQuery("SELECT B.pic_id, B.dlrcd, B.sch_cd, B.comment, B.new_picname, B.pic_time FROM "
                + sel_table + " A INNER JOIN pic_dtl B ON A.pic_id = B.pic_id ORDER BY A.rowid;", null);
        try {
            while (sel.moveToNext()) {
                String pic_id = sel.getString(0).trim(), dlrcd = sel.getString(1).trim();
                // An empty document number: these pictures are not part of a display form.
                String[] ans = upload_pic(usrid, dlrcd, sel.getString(2), sel.getString(3),
                        sel.getString(4).trim(), sel.getString(5), "");
                // The picture is marked before its products are sent; if upload_prd throws, the
                // picture stays 'U' while its products stay 'N'.
                snAppDB.execSQL("UPDATE pic_dtl SET stat = 'U', up_pictime = rtrim(strftime('%Y-%m-%d %H:%M:%S', 'now','localtime')) || '.000' WHERE pic_id = ?;", new Object[]{pic_id});
                snAppDB.execSQL("INSERT INTO snapp_list_upld (pic_id, mdocno, snapp_id, dlr_nm, dlr_twn) VALUES (?,'',?,?,?);", new Object[]{pic_id, ans[0], ans[1], ans[2]});
                upload_prd(pic_id, dlrcd, sel.getString(2), ans[0]);
                // Pictures for "D000001" followed by one with no dealer leave up_dlrcd as
                // "D000001".
                if (!dlrcd.equals("")) up_dlrcd = dlrcd;
                sent = true;
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            sel.close();
        }
    }

    /**
     * Sends the display products that SNAPP_E1 chose for the picture, those still 'N' with its
     * dealer, scheme and day stamp, against its SNAPP id; then marks them and the stamp uploaded.
     */
    public void upload_prd(String pic_id, String dlrcd, String sch_cd, String snapp_id) throws Exception {
        // The select and the update share this condition, so the update marks exactly the rows
        // that were sent. The timestamps link products to the picture through pic_timestamp_dtl.
        String where = " WHERE stat = 'N' AND upper(trim(dlrcd)) = ? AND sch_code = ? AND timestamp IN "
                + "(SELECT timestamp FROM pic_timestamp_dtl WHERE pic_id = ?);";
        Cursor prd = snAppDB.rawQuery("SELECT prdcd, qty FROM display_prd_dtl" + where, new String[]{dlrcd, sch_cd, pic_id});
        try {
            while (prd.moveToNext()) {
                CallableStatement cstmt = BasicFunction.Conn().prepareCall("{call SNAPP_NEW_DISPLAY_PRD_UPLD(?,?,?)}");
                cstmt.setString(1, snapp_id);
                cstmt.setString(2, prd.getString(0).trim());
                cstmt.setString(3, prd.getString(1).trim());
                cstmt.execute();
                cstmt.close();
            }
        } finally {
            prd.close();
        }
        // Argument order follows the statement: pic_id and snapp_id for SET, then dealer, scheme
        // and pic_id for the condition.
        snAppDB.execSQL("UPDATE display_prd_dtl SET stat = 'U', pic_id = ?, snapp_id = ?" + where, new Object[]{pic_id, snapp_id, dlrcd, sch_cd, pic_id});
        snAppDB.execSQL("UPDATE pic_timestamp_dtl SET stat = 'U' WHERE pic_id = ?;", new Object[]{pic_id});
    }

    /**
     * Uploads one picture of HawkSNAPP/Upload and returns the server's SNAPP id, dealer name and
     * town. The name in pic_dtl may differ in letter case from the file's.
     */
    static String[] upload_pic(String usrid, String dlrcd, String sch_cd, String comment, String picname,
                               String pic_time, String maxdocno) throws Exception {
        // Pictures are read from HawkSNAPP/Upload under external storage.
        File dir = new File(Environment.getExternalStorageDirectory(), "/HawkSNAPP/Upload");
        File pic = new File(dir, picname);
        // A case-insensitive match replaces the exact path, and the last match wins; with no match
        // the name is used as given.
        for (File f : dir.listFiles()) {
            if (f.getName().equalsIgnoreCase(picname)) pic = f;
        }
        // The whole file is read into memory; its length is cast to int.
        byte[] bytes = new byte[(int) pic.length()];
        FileInputStream in = new FileInputStream(pic);
        try {
            // read may return fewer bytes than asked, so it loops until the array is full.
            int n = 0;
            while (n < bytes.length) n += in.read(bytes, n, bytes.length - n);
        } finally {
            in.close();
        }
        CallableStatement cstmt = BasicFunction.Conn().prepareCall("{call SNAPP_NEW_PIC_UPLD(?,?,?,?,?,?,?,?)}");
        cstmt.setString(1, usrid.toUpperCase());
        cstmt.setString(2, dlrcd.trim().toUpperCase());
        cstmt.setString(3, sch_cd.trim());
        cstmt.setString(4, comment.trim());
        // The file's actual name is sent, not the pic_dtl spelling.
        cstmt.setString(5, pic.getName());
        cstmt.setString(6, pic_time.trim());
        cstmt.setString(7, maxdocno);
        cstmt.setBytes(8, bytes);
        cstmt.execute();
        ResultSet rs = cstmt.getResultSet();
        // Only the first row of the answer is read; its three columns form the returned array in
        // the order id, name, town.
        rs.next();
        String[] ans = {rs.getString("SNAPP_ID").trim(), rs.getString("DLR_NM").trim(), rs.getString("DLR_TWN").trim()};
        rs.close();
        cstmt.close();
        return ans;
    }

    public void success() {
        // Both selection tables are cleared whichever one was used, together with sel_option.
        snAppDB.execSQL("DELETE FROM sel_pic_upld;");
        snAppDB.execSQL("DELETE FROM sel_pic_multi_upld;");
        snAppDB.execSQL("DELETE FROM sel_option;");
        Intent intent = new Intent(SNAPP_O_Activity.this, SNAPP_N_Activity.class);
        if (sent) intent.putExtra(extra_message_SNAPP_O_02, up_dlrcd);
        startActivity(intent);
        finish();
    }

    public void failed_connection() {
        Intent intent = new Intent(SNAPP_O_Activity.this, SNAPP_N_Activity.class);
        // N reads its own extra_message_SNAPP_N_03 for the failure message; "fail" is used for
        // both offline and a failed upload.
        intent.putExtra(SNAPP_N_Activity.extra_message_SNAPP_N_03, "fail");
        startActivity(intent);
        finish();
    }
}
