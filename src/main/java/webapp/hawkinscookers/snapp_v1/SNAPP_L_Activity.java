/*
 * Sends the display form of the dealer and scheme in sel_sch_dlr to the company server: the
 * document's product lines, then each linked picture it has not yet taken, then the header, which
 * makes the server issue the dealer's next document number. Only when all of it was sent are the
 * local statuses set to 'U'; the sent forms are then listed by SNAPP_M_Activity. Like
 * SNAPP_P_Activity, a run ends by relaunching this screen with a status extra when it fails.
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
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads its keys once in start_move: the user from verf_dtl, then dealer and scheme from
 * sel_sch_dlr, then the document number for that dealer, then its level; every query for the
 * screen and the upload is keyed by mdocno.
 */
public class SNAPP_L_Activity extends AppCompatActivity {
    /**
     * Carries "fail" when the device was offline and "ERR" when the upload failed; onCreate treats
     * both alike.
     */
    public final static String extra_message_SNAPP_L_01 = "webapp.hawkinscookers.snapp_v1.MESSAGE_SNAPP_L_01";
    static SQLiteDatabase snAppDB;
    ProgressDialog progressBar;
    LinearLayout ll_l_register_failed;
    TextView txt_l_dlr, txt_l_sch, txt_l_lvl, txt_l_prdcnt, txt_l_piccnt;
    /**
     * When sel_sch_dlr is empty, dlrcd is "", so the chain gives mdocno "" and lvl "", and the
     * form's counts show 0.
     */
    String usrid, dlrcd, schcd, mdocno, lvl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snapp_l);
        // start_move must run first, because Bind_data reads the fields and the database it sets.
        start_move();
        Bind_data();
        // "fail" (offline) and "ERR" (the server did not take the form) both show the panel.
        if (getIntent().getStringExtra(extra_message_SNAPP_L_01) != null) {
            ll_l_register_failed.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(SNAPP_L_Activity.this, SNAPP_K_Activity.class));
        finish();
    }

    public void start_move() {
        snAppDB = this.openOrCreateDatabase("SNAPP_3_0", MODE_PRIVATE, null);
        ll_l_register_failed = (LinearLayout) findViewById(R.id.ll_l_register_failed);
        txt_l_dlr = (TextView) findViewById(R.id.txt_l_dlr);
        txt_l_sch = (TextView) findViewById(R.id.txt_l_sch);
        txt_l_lvl = (TextView) findViewById(R.id.txt_l_lvl);
        txt_l_prdcnt = (TextView) findViewById(R.id.txt_l_prdcnt);
        txt_l_piccnt = (TextView) findViewById(R.id.txt_l_piccnt);
        ll_l_register_failed.setVisibility(View.GONE);
        usrid = first("SELECT usrcd FROM verf_dtl WHERE stat_verf = 'OK';");
        dlrcd = first("SELECT dlrcd FROM sel_sch_dlr;");
        schcd = first("SELECT sch_cd FROM sel_sch_dlr;");
        // The document number depends on dlrcd, and the level depends on the document number, so
        // the order of these assignments matters.
        mdocno = first("SELECT maxdocno FROM dlr_maxdoc_no WHERE dlrcd = ?;", dlrcd);
        lvl = first("SELECT lvl FROM doc_sch_dtl WHERE maxdocno = ?;", mdocno);
    }

    /** The first column of the query's first row, trimmed, or "" when there is no row. */
    public String first(String sqlquery, String... args) {
        Cursor cursor = snAppDB.rawQuery(sqlquery, args);
        // moveToFirst is false for no rows, and a null first column also gives ""; count(*) always
        // yields one row, so the counts below never come back "".
        String value = cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0).trim() : "";
        cursor.close();
        return value;
    }

    public void Bind_data() {
        // SQLite's || joins name and town, e.g. "D000001 - name, town"; with no dealer row only
        // "D000001 - " is shown.
        txt_l_dlr.setText(dlrcd + " - " + first("SELECT dlrnm || ', ' || twn_nm FROM dlr_searchlist WHERE dlrcd = ?;", dlrcd));
        txt_l_sch.setText(schcd);
        txt_l_lvl.setText("Level " + lvl);
        txt_l_prdcnt.setText(first("SELECT count(*) FROM doc_prd_dtl WHERE maxdocno = ?;", mdocno) + " products");
        txt_l_piccnt.setText(first("SELECT count(*) FROM doc_pic_dtl WHERE maxdocno = ?;", mdocno) + " pictures");
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public void go_upload(View view) {
        if (isOnline()) {
            start_upload();
        } else {
            // Offline, nothing is written; the relaunch only shows the panel.
            failure("fail");
        }
    }

    public void start_upload() {
        progressBar = new ProgressDialog(SNAPP_L_Activity.this, ProgressDialog.THEME_HOLO_DARK);
        progressBar.setCancelable(false);
        progressBar.setMessage("Please Wait!! \nUploading display form!!");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();
        // sel_upmaxdocno holds only the document being sent; a successful run clears it, and a
        // failed run leaves it in place.
        snAppDB.execSQL("DELETE FROM sel_upmaxdocno;");
        snAppDB.execSQL("INSERT INTO sel_upmaxdocno (maxdocno) VALUES (?);", new Object[]{mdocno});
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean done = doSomeTasks_take();
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressBar.dismiss();
                        // Any failure of the upload relaunches the screen with "ERR".
                        if (done) success(); else failure("ERR");
                    }
                });
            }
        }).start();
    }

    /**
     * Sends the form; apart from each picture's SNAPP id, kept as soon as the server answers, the
     * local tables change only once the server has taken all of it. A failure is noted in
     * upmaxdocno_errlist with the picture it stopped at, if any.
     */
    public boolean doSomeTasks_take() {
        // Names the picture in progress for upmaxdocno_errlist; reset to "" after the picture
        // loop, so a failure of the header call records no picture.
        String pic_id = "";
        try {
            // Products go first, one procedure call per row; a null qty is sent as "".
            Cursor prd = snAppDB.rawQuery("SELECT prdcd, qty FROM doc_prd_dtl WHERE maxdocno = ?;", new String[]{mdocno});
            while (prd.moveToNext()) {
                CallableStatement cstmt = BasicFunction.Conn().prepareCall("{call SNAPP_NEW_DOC_PRD_UPLD(?,?,?)}");
                cstmt.setString(1, mdocno);
                cstmt.setString(2, prd.getString(0).trim());
                cstmt.setString(3, prd.getString(1) == null ? "" : prd.getString(1).trim());
                cstmt.execute();
                cstmt.close();
            }
            prd.close();

            List<String[]> sent = new ArrayList<String[]>();
            // Defaults for the list rows: no SNAPP id, plus the dealer's name and town from the
            // local list. An uploaded picture replaces them with the server's answer, and the last
            // answer is used for every list row.
            String[] ans = {"", first("SELECT dlrnm FROM dlr_searchlist WHERE dlrcd = ?;", dlrcd), first("SELECT twn_nm FROM dlr_searchlist WHERE dlrcd = ?;", dlrcd)};
            Cursor pic = snAppDB.rawQuery("SELECT B.pic_id, B.comment, B.new_picname, B.pic_time, A.snapp_id FROM doc_pic_dtl A "
                    + "INNER JOIN pic_dtl B ON A.pic_id = B.pic_id WHERE A.maxdocno = ?;", new String[]{mdocno});
            while (pic.moveToNext()) {
                pic_id = pic.getString(0).trim();
                String snapp_id = pic.getString(4).trim();
                // A picture with a SNAPP id from an earlier attempt is not sent again, so a retry
                // resumes after the last picture the server took.
                if (snapp_id.equals("")) {
                    ans = SNAPP_O_Activity.upload_pic(usrid, dlrcd, schcd, pic.getString(1), pic.getString(2).trim(), pic.getString(3), mdocno);
                    snapp_id = ans[0];
                    // Stored at once, so that the id survives a later failure in the same run and
                    // the picture is skipped next time.
                    snAppDB.execSQL("UPDATE doc_pic_dtl SET snapp_upname = ?, snapp_id = ? WHERE maxdocno = ? AND pic_id = ?;", new Object[]{pic.getString(2).trim(), snapp_id, mdocno, pic_id});
                }
                // Collects every picture of the document, both those sent now and those sent
                // earlier, for the status updates after success.
                sent.add(new String[]{pic_id, snapp_id});
            }
            pic.close();
            pic_id = "";

            CallableStatement cstmt = BasicFunction.Conn().prepareCall("{call SNAPP_NEW_DOC_UPLD(?,?,?,?,?)}");
            cstmt.setString(1, usrid.toUpperCase());
            cstmt.setString(2, dlrcd.toUpperCase());
            cstmt.setString(3, mdocno);
            cstmt.setString(4, schcd);
            cstmt.setString(5, lvl);
            cstmt.execute();
            ResultSet rs = cstmt.getResultSet();
            // Only the first row of the answer is read; anything other than "GOT" goes to the
            // catch below, which leaves every status unchanged.
            rs.next();
            if (!rs.getString("A").trim().equals("GOT")) throw new Exception("form refused");
            cstmt.close();

            // Stamps local time as 'YYYY-MM-DD HH:MM:SS' followed by ".000".
            snAppDB.execSQL("UPDATE doc_sch_dtl SET stat = 'U', updt = rtrim(strftime('%Y-%m-%d %H:%M:%S', 'now','localtime')) || '.000' WHERE maxdocno = ?;", new Object[]{mdocno});
            snAppDB.execSQL("UPDATE doc_prd_dtl SET stat = 'U' WHERE maxdocno = ?;", new Object[]{mdocno});
            snAppDB.execSQL("UPDATE doc_pic_dtl SET stat = 'U' WHERE maxdocno = ?;", new Object[]{mdocno});
            for (String[] s : sent) {
                snAppDB.execSQL("UPDATE pic_dtl SET stat = 'U', up_pictime = rtrim(strftime('%Y-%m-%d %H:%M:%S', 'now','localtime')) || '.000' WHERE pic_id = ?;", new Object[]{s[0]});
                snAppDB.execSQL("INSERT INTO snapp_list_upld (pic_id, mdocno, snapp_id, dlr_nm, dlr_twn) VALUES (?,?,?,?,?);", new Object[]{s[0], mdocno, s[1], ans[1], ans[2]});
            }
            // The server has issued the dealer's next document number; the next scheme pick
            // downloads it.
            snAppDB.execSQL("DELETE FROM dlr_maxdoc_no WHERE dlrcd = ?;", new Object[]{dlrcd});
            // Clears this form's working tables only after all status updates are done.
            snAppDB.execSQL("DELETE FROM form_fill_mtpic;");
            snAppDB.execSQL("DELETE FROM sel_upmaxdocno;");
            return true;
        } catch (Exception e) {
            // e.toString gives the exception class and its message.
            snAppDB.execSQL("INSERT INTO upmaxdocno_errlist (maxdocno, pic_id, error_type) VALUES (?,?,?);", new Object[]{mdocno, pic_id, e.toString()});
            return false;
        }
    }

    public void success() {
        // Success moves on to the list of sent forms and removes this screen.
        startActivity(new Intent(SNAPP_L_Activity.this, SNAPP_M_Activity.class));
        finish();
    }

    public void failure(String status) {
        // Relaunches this screen, whose onCreate shows the failure panel because the extra is set.
        Intent intent = new Intent(SNAPP_L_Activity.this, SNAPP_L_Activity.class);
        intent.putExtra(extra_message_SNAPP_L_01, status);
        startActivity(intent);
        finish();
    }
}
