/*
 * Shows the active dealer, its scheme and its level for the current document, and lets the user
 * change the level or go on to pictures. On creation start_move reopens the database and checks
 * the login, then reads usrid, the active dealer code and that dealer's max document number.
 * Bind_data needs dlrcd and mdocno to fill the dealer, scheme and level views, so those reads must
 * come first. OnProceed saves a nonzero level to doc_sch_dtl and opens SNAPP_I_Activity. OnTAS and
 * OnCFG record the dealer, option and form rows and open SNAPP_D_Activity or SNAPP_F_Activity, and
 * Back returns to SNAPP_sch_dwnld_Activity.
 */
package webapp.hawkinscookers.snapp_v1;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SNAPP_H_Activity extends AppCompatActivity {
    public final static String extra_message_SNAPP_H_01 = "webapp.hawkinscookers.snapp_v1.MESSAGE_SNAPP_H_01";
    static SQLiteDatabase snAppDB;
    /**
     * Set by sel_docno, sel_usr and sel_dlr from the first matching row, or "" when no row exists.
     */
    static String mdocno, usrid, dlrcd;
    TextView txt_h_sch, txt_h_schname, txt_h_dlrcd, txt_h_reln, txt_h_dlrnm, txt_h_twn;
    ImageView img_h_vw;
    EditText txt_h_level;
    LinearLayout ll_h_wrong_lvl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snapp__h_);
        start_move();
        Bind_data();
        // Keeps the keyboard hidden on entry even though the level field is editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_snapp_a, menu);
        return true;}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return true;
    }

    void start_move(){
        if (snAppDB != null) snAppDB.close();
        snAppDB = this.openOrCreateDatabase("SNAPP_3_0", MODE_PRIVATE, null);
        txt_h_sch = (TextView)findViewById(R.id.txt_h_sch);
        txt_h_schname = (TextView)findViewById(R.id.txt_h_schname);
        txt_h_level = (EditText)findViewById(R.id.txt_h_level);
        txt_h_dlrcd = (TextView)findViewById(R.id.txt_h_dlrcd);
        txt_h_reln = (TextView)findViewById(R.id.txt_h_reln);
        txt_h_dlrnm = (TextView)findViewById(R.id.txt_h_dlrnm);
        txt_h_twn = (TextView)findViewById(R.id.txt_h_twn);
        img_h_vw = (ImageView)findViewById(R.id.img_h_vw);
        ll_h_wrong_lvl = (LinearLayout)findViewById(R.id.ll_h_wrong_lvl);
        // The wrong-level warning stays hidden until OnProceed rejects an entry.
        ll_h_wrong_lvl.setVisibility(View.GONE);
        chk_auth();
        sel_usr();
        // sel_dlr must run before sel_docno, which looks up dlr_maxdoc_no by the dealer code it
        // sets.
        sel_dlr();
        sel_docno();
    }

    public void chk_auth(){
        Cursor crs_auth = snAppDB.rawQuery("SELECT * FROM verf_dtl WHERE stat_verf = 'OK';", null);
        if(crs_auth.getCount() == 0){
            startActivity(new Intent(this, SNAPP_A_Activity.class));
            finish();
        }
        crs_auth.close();
    }

    public void sel_usr(){
        // The user code comes from the same verified-login row that chk_auth looks for.
        Cursor crs_usr = snAppDB.rawQuery("SELECT * FROM verf_dtl WHERE stat_verf = 'OK';", null);
        if (crs_usr.getCount() > 0) {
            crs_usr.moveToFirst();
            usrid = crs_usr.getString(crs_usr.getColumnIndex("usrcd")).trim();
        }
        else{
            usrid = "";
        }
        crs_usr.close();
    }

    public void sel_dlr(){
        // Only the first dlr_active row is used as the active dealer.
        Cursor crs_dlr = snAppDB.rawQuery("SELECT * FROM dlr_active ;", null);
        if (crs_dlr.getCount() > 0) {
            crs_dlr.moveToFirst();
            dlrcd = crs_dlr.getString(crs_dlr.getColumnIndex("dlrcd")).trim();
        }
        else{
            dlrcd = "";
        }
        crs_dlr.close();
    }

    public void sel_docno(){
        Cursor crs_docno = snAppDB.rawQuery("SELECT * FROM dlr_maxdoc_no where dlrcd = ? ;", new String[]{dlrcd});
        if (crs_docno.getCount() > 0) {
            crs_docno.moveToFirst();
            // With no row for the dealer, mdocno becomes "" and Bind_data's lookups by document
            // number then find nothing for it.
            mdocno = crs_docno.getString(crs_docno.getColumnIndex("maxdocno")).trim();
        }
        else{
            mdocno = "";
        }
        crs_docno.close();
    }

    public void Bind_data(){

        String sch_code = "";

        // When no dealer row matches, the dealer views keep their layout text.
        Cursor crs_dlr_details = snAppDB.rawQuery("SELECT * FROM dlr_searchlist WHERE dlrcd = ?;", new String[]{dlrcd.trim()});
        if (crs_dlr_details.getCount() > 0) {
            crs_dlr_details.moveToFirst();
            String dlr_nm = crs_dlr_details.getString(crs_dlr_details.getColumnIndex("dlrnm")).trim();
            String twn_nm = crs_dlr_details.getString(crs_dlr_details.getColumnIndex("twn_nm")).trim();
            String reln_nm = crs_dlr_details.getString(crs_dlr_details.getColumnIndex("reln")).trim();
            txt_h_dlrnm.setText(dlr_nm);
            txt_h_twn.setText(twn_nm);
            txt_h_reln.setText(reln_nm);
            txt_h_dlrcd.setText(dlrcd);
        }
        crs_dlr_details.close();

        // sch_code stays "" when no doc_sch_dtl row matches mdocno, so the scheme-name lookup
        // below searches for an empty code.
        Cursor crs_fill_mtpic = snAppDB.rawQuery("SELECT * from  doc_sch_dtl where maxdocno = ?;", new String[]{mdocno.trim()});
        if (crs_fill_mtpic.getCount() > 0) {
            crs_fill_mtpic.moveToFirst();
            sch_code = crs_fill_mtpic.getString(crs_fill_mtpic.getColumnIndex("sch_code")).trim();
            String lvl = crs_fill_mtpic.getString(crs_fill_mtpic.getColumnIndex("lvl")).trim();
            txt_h_sch.setText(sch_code);
            txt_h_level.setText(lvl);
        }
        crs_fill_mtpic.close();

        // BIND SCHEME NAME //
        Cursor crs_dlr_scheme = snAppDB.rawQuery("select * from  dlr_scheme where dlrcd = ? and sch_code = ?;", new String[]{dlrcd.trim(), sch_code.trim()});
        if (crs_dlr_scheme.getCount() > 0) {
            crs_dlr_scheme.moveToFirst();
            String sch_nm = crs_dlr_scheme.getString(crs_dlr_scheme.getColumnIndex("sch_desc"));
            txt_h_schname.setText(sch_nm);
        }
        crs_dlr_scheme.close();
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); NetworkInfo netInfo = cm.getActiveNetworkInfo(); if (netInfo != null && netInfo.isConnectedOrConnecting()) { return true; } return false; }

    /**
     * Takes a View so that it matches the signature Android requires for click handlers named in
     * layout XML.
     */
    public void OnBackPress(View v){
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back always opens SNAPP_sch_dwnld_Activity and finishes this screen instead of returning
        // through the task stack.
        startActivity(new Intent(this, SNAPP_sch_dwnld_Activity.class));
        finish();
    }

    public void OnProceed(View v){
        String level_dtl = txt_h_level.getText().toString().trim();

        // Empty input shows the warning; a value such as "0" or "00" parses to zero and shows it
        // too, while " 3 " is trimmed to "3" and saved.
        if (level_dtl.trim().equals("")){
            ll_h_wrong_lvl.setVisibility(View.VISIBLE);
        }
        else{
            if (Integer.parseInt(level_dtl.trim()) == 0){
                ll_h_wrong_lvl.setVisibility(View.VISIBLE);
            }
            else{
                // Save to doc_sch_dtl //
                snAppDB.execSQL("UPDATE doc_sch_dtl set lvl = ? where  maxdocno = ? ;", new Object[]{txt_h_level.getText().toString().trim(), mdocno.trim()});
                startActivity(new Intent(this, SNAPP_I_Activity.class));
                finish();
            }
        }
    }

    public void OnTAS(View v){
        // Each table is cleared before its insert, so it holds one row for the current choice: the
        // dealer, a 'TM' option with the scheme code shown on screen, and a form row marked 'H'
        // for this document.
        snAppDB.execSQL("DELETE FROM dlr_last_saved");
        snAppDB.execSQL("INSERT INTO dlr_last_saved (dlrcd) values(?)", new Object[]{dlrcd});
        snAppDB.execSQL("DELETE FROM sel_option;");
        snAppDB.execSQL("Insert INTO sel_option(opcd , comment , dlrcd , sch_code) values('TM','',?,?);", new Object[]{dlrcd, txt_h_sch.getText().toString()});
        snAppDB.execSQL("DELETE FROM form_fill_mtpic");
        snAppDB.execSQL("INSERT INTO form_fill_mtpic (maxdocno, dlrcd, sch_code, actv) values(?,?,?,'H');", new Object[]{mdocno, dlrcd, txt_h_sch.getText().toString()});
        // The scratch picture table is cleared so the capture screen starts with no pictures left
        // over.
        snAppDB.execSQL("DELETE FROM temp_take_more_pics_dtl;");
        startActivity(new Intent(this, SNAPP_D_Activity.class));
        finish();
    }

    public void OnCFG(View v){
        // Writes the same rows as OnTAS; only the next screen differs, SNAPP_F_Activity, the one
        // the main menu opens for its gallery import option.
        snAppDB.execSQL("DELETE FROM dlr_last_saved");
        snAppDB.execSQL("INSERT INTO dlr_last_saved (dlrcd) values(?)", new Object[]{dlrcd});
        snAppDB.execSQL("DELETE FROM sel_option;");
        snAppDB.execSQL("Insert INTO sel_option(opcd , comment , dlrcd , sch_code) values('TM','',?,?);", new Object[]{dlrcd, txt_h_sch.getText().toString()});
        snAppDB.execSQL("DELETE FROM form_fill_mtpic");
        snAppDB.execSQL("INSERT INTO form_fill_mtpic (maxdocno, dlrcd, sch_code, actv) values(?, ?,?,'H');", new Object[]{mdocno, dlrcd, txt_h_sch.getText().toString()});
        snAppDB.execSQL("DELETE FROM temp_take_more_pics_dtl;");
        startActivity(new Intent(this, SNAPP_F_Activity.class));
        finish();
    }

}
