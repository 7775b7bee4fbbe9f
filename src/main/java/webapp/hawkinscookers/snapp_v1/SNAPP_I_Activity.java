/*
 * Drives a worksheet screen where products are picked for one order document kept in the local
 * SQLite database "SNAPP_3_0". On create, start_move opens the database, finds the views and loads
 * the verified user, the active dealer, that dealer's document number and its scheme in a fixed
 * chain; an empty step at any point leaves for another screen. The static group code itin_06 and
 * sub-group code itin_07 are the shared state that what_to_do renders: show_subgrp fills a grid of
 * sub-group tiles and show_prd a grid of that sub-group's products with their quantities. Taps,
 * group buttons and the search box change itin_06/itin_07 or write doc_prd_dtl rows, then call
 * what_to_do again to redraw.
 */
package webapp.hawkinscookers.snapp_v1;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SNAPP_I_Activity extends AppCompatActivity {
    /**
     * Opened in start_move and shared by every query in the class; being static, it stays
     * reachable after the activity is replaced.
     */
    static SQLiteDatabase snAppDB;
    /**
     * Holds one "1"/"0" flag per sub-group tile in grid order, with "1" only for the tile whose
     * code equals itin_07; CustomAdapter reads it by position to color tiles.
     */
    ArrayList<String> subgrp_arr = null;
    /**
     * Sub-group codes (SUBGRP_CD) in the same order as the tiles, so a tapped grid position maps
     * straight to a code in go_gv_dtl.
     */
    ArrayList<String> subgrpcd_arr = null;

    /**
     * Product codes in the same order as the product grid; position-based handlers index into it,
     * so it must be rebuilt together with the adapter data.
     */
    ArrayList<String> prdcd_arr = null;
    /**
     * Quantity text per product row, aligned with prdcd_arr; "0" means the product has no line in
     * the current document.
     */
    ArrayList<String> prdqty_arr = null;

    GridView gv_l1_sub_grp, lv_ll1_content;
    TextView txt_ll1_message;
    Button btn_ll1_reset, btn_ll1_submit;

    LinearLayout ll_ll1_subbtn, ll_ll1_cwr, ll_ll1_ckr;
    /**
     * itin_06 is the group code ("K", "W", "P" or "O") and itin_07 the sub-group code being shown;
     * both survive redraws and are passed on by call_itself.
     */
    static String itin_06, itin_07;
    /**
     * Filled by start_move from the database; sel_mdocno keys every doc_prd_dtl read and write,
     * and search_prod filters show_prd when not empty.
     */
    static String userid, sel_dlrcd, sel_mdocno, sch_new, search_prod, prdmast_vrsn;
    CustomAdapter CAD;
    CustomAdapterS CADS;
    SimpleAdapter AD;
    SearchView searchView;


    /**
     * Intent extra keys; onCreate reads all three, but only 02 (group) and 03 (sub-group) affect
     * what is shown.
     */
    public static final String extra_message_SNAPP_I_01 = "webapp.hawkinscookers.snapp_v1.MESSAGE_SNAPP_I_01";
    public static final String extra_message_SNAPP_I_02 = "webapp.hawkinscookers.snapp_v1.MESSAGE_SNAPP_I_02";
    public static final String extra_message_SNAPP_I_03 = "webapp.hawkinscookers.snapp_v1.MESSAGE_SNAPP_I_03";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snapp_i);

        // Must run first: it binds the views and loads sel_dlrcd, sel_mdocno and sch_new, which
        // what_to_do and the title below depend on.
        start_move();

        Intent newIntent = getIntent();
        String temp_01 = newIntent.getStringExtra(extra_message_SNAPP_I_01);
        String temp_02 = newIntent.getStringExtra(extra_message_SNAPP_I_02);
        String temp_03 = newIntent.getStringExtra(extra_message_SNAPP_I_03);

        // Without extras both values are null, and show_prod then falls back to group "K" and
        // sub-group "2".
        itin_06 = temp_02;
        itin_07 = temp_03;

        what_to_do(itin_06, itin_07);


        // A sub-group tile tap keeps the current group and switches only the sub-group.
        gv_l1_sub_grp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                go_gv_dtl(position);
            }
        });

        // A single tap on a product toggles its quantity between none and 1 rather than opening
        // the quantity dialog.
        lv_ll1_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                go_lv_get_incr(position);
            }
        });

        setTitle(sel_dlrcd + ": " + "WorkSheet");
        // Keeps the keyboard closed on entry, since the search box would otherwise take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    @Override
    public void onBackPressed() {
        // Back always leaves for SNAPP_H_Activity and finishes this screen.
        go_back();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_snapp_i, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // searchView is assigned only here, so the handlers that clear or collapse it rely on the
        // menu having been created before they run.
        searchView = (SearchView) menu.findItem(R.id.action_i_search).getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint("Search by PRDCD");
        searchView.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Submitting redraws even for a short query, unlike typing, which redraws
                        // only past two characters.
                        loadHistory_OK(query);
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String query) {
                        loadHistory(query);
                        // Returning false lets the SearchView keep its default handling of the
                        // text change.
                        return false;
                    }
                }
        );

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_i_search) {
            return true;
        }

        return true;
    }


    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // True while a network is connected or still connecting; false when there is no active
        // network at all.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    protected void start_move() {
        if (snAppDB != null) snAppDB.close();
        // Mode 0 opens the database privately to this app, creating it when absent.
        snAppDB = openOrCreateDatabase("SNAPP_3_0", 0, null);

        // Clears the static values left by an earlier instance before they are reloaded below.
        userid = "";sel_dlrcd = "";sel_mdocno = "";sch_new="";search_prod="";

        txt_ll1_message = (TextView) findViewById(R.id.txt_li_message);
        gv_l1_sub_grp = (GridView) findViewById(R.id.gv_i_sub_grp);
        btn_ll1_reset = (Button) findViewById(R.id.btn_li_reset);
        btn_ll1_submit = (Button) findViewById(R.id.btn_li_submit);
        lv_ll1_content = (GridView) findViewById(R.id.lv_li_content);
        ll_ll1_subbtn = (LinearLayout) findViewById(R.id.ll_li_subbtn);
        ll_ll1_ckr = (LinearLayout) findViewById(R.id.ll_li_ckr);
        ll_ll1_cwr = (LinearLayout) findViewById(R.id.ll_li_cwr);

        // Runs before the loaders so an unverified device is sent to SNAPP_A_Activity first.
        chk_auth();

        // Order matters: sel_docno looks up by sel_dlrcd, and sch_select looks up by sel_mdocno.
        sel_usr();sel_dlr();sel_docno();sch_select();
    }

    public void chk_auth(){
        Cursor res_03;
        // Any row with stat_verf 'OK' counts as verified; with none, the login screen is started
        // and this one finished.
        res_03 = snAppDB.rawQuery("SELECT * FROM verf_dtl WHERE stat_verf = 'OK';", null);
        if (res_03.getCount() == 0) {
            Intent intent = new Intent(this, SNAPP_A_Activity.class);
            startActivity(intent);
            finish();
        }
        res_03.close();

        // Default used when prdmast_vrsn has no row; otherwise the first row's vrsn is taken,
        // trimmed.
        prdmast_vrsn = "0.00";
        res_03 = snAppDB.rawQuery("SELECT vrsn FROM prdmast_vrsn;", null);
        if (res_03.getCount() > 0) {
            res_03.moveToFirst();
            prdmast_vrsn = res_03.getString(res_03.getColumnIndex("vrsn")).trim();
        }
        res_03.close();
    }

    public void sel_usr(){
        Cursor res_01;
        res_01 = snAppDB.rawQuery("SELECT * FROM verf_dtl WHERE stat_verf = 'OK';", null);
        if(res_01.getCount()>0){
            res_01.moveToFirst();
            // Takes usrcd from the first verified row only; with several such rows the rest are
            // ignored.
            userid = res_01.getString(res_01.getColumnIndex("usrcd")).trim();
        }
        else {
            userid = "";
        }
        res_01.close();
    }

    public void sel_dlr() {
        Cursor res_02;
        res_02 = snAppDB.rawQuery("SELECT * FROM dlr_active ;", null);
        if (res_02.getCount() > 0) {
            res_02.moveToFirst();
            // The first dlr_active row decides the dealer; with no row the screen goes back to
            // SNAPP_H_Activity.
            sel_dlrcd =  res_02.getString(res_02.getColumnIndex("dlrcd")).trim();
        }
        else
        {
            sel_dlrcd =  "";
            go_back();
        }
        res_02.close();
    }

    public void sel_docno() {
        Cursor res_02;
        // Finds the open document number for the chosen dealer; an empty dealer code matches
        // nothing here.
        res_02 = snAppDB.rawQuery("SELECT * FROM dlr_maxdoc_no where dlrcd = ? ;", new String[]{ sel_dlrcd });
        if (res_02.getCount() > 0) {
            res_02.moveToFirst();
            sel_mdocno =  res_02.getString(res_02.getColumnIndex("maxdocno")).trim();
        }
        else
        {
            sel_mdocno =  "";
            go_back();
        }
        res_02.close();
    }

    public void sch_select(){
        Cursor res_02;
        // Picks the scheme attached to the document; if none exists, sch_new is left empty and the
        // screen goes back.
        res_02 = snAppDB.rawQuery("SELECT * FROM doc_sch_dtl where maxdocno = ? ;", new String[]{ sel_mdocno });
        if (res_02.getCount() > 0) {
            res_02.moveToFirst();
            sch_new =  res_02.getString(res_02.getColumnIndex("sch_code")).trim();
        }
        else
        {
            sch_new =  "";
            go_back();
        }
        res_02.close();
    }


    public void show_all(){
        // Hides the group bar, the button bar and the submit area before make_all_visible shows
        // them again.
        ll_ll1_subbtn.setVisibility(View.GONE);
        ll_ll1_cwr.setVisibility(View.GONE);
        ll_ll1_ckr.setVisibility(View.GONE);
    }


    public void what_to_do(String l_itin_06, String l_itin_07){
        // Each redraw runs the same three steps: reset visibility, set the scheme message, then
        // rebuild both grids.
        show_all();
        make_all_visible();
        show_prod(l_itin_06, l_itin_07);
    }

    public void make_all_visible(){
        ll_ll1_subbtn.setVisibility(View.VISIBLE);
        ll_ll1_cwr.setVisibility(View.VISIBLE);
        ll_ll1_ckr.setVisibility(View.VISIBLE);
        btn_ll1_submit.setVisibility(View.VISIBLE);
        gv_l1_sub_grp.setVisibility(View.VISIBLE);
        lv_ll1_content.setVisibility(View.VISIBLE);

        if(sch_new.trim().equals("")){
            // Both branches print the same text, so an empty scheme shows just the label.
            txt_ll1_message.setText("Scheme selected: " + sch_new);
        }
        else {
            txt_ll1_message.setText("Scheme selected: " + sch_new);
        }


    }

    public void show_prod(String l_itin_06, String l_itin_07){
        // A null group also clears the sub-group, so the defaults below apply to both together.
        if(l_itin_06==null){
            l_itin_06 = "";
            l_itin_07 = "";
        }
        if(l_itin_06.equals("")){
            // Default view: group "K" with sub-group "2", e.g. when the activity starts without
            // extras or after reset_back.
            l_itin_06="K";
            l_itin_07 = "2";
        }

        // Writes the resolved values back to the statics, so later taps redraw the same group and
        // sub-group.
        itin_06 = l_itin_06;
        itin_07 = l_itin_07;

        // show_subgrp must run first: it resets prdcd_arr and prdqty_arr, which show_prd then
        // fills.
        show_subgrp(l_itin_06, l_itin_07);
        show_prd(l_itin_07);
    }

    /**
     * Lists the sub-groups that have products in the chosen group, each once, ordered by the
     * lowest product serial number inside it, and marks the one equal to c_itin_07.
     */
    public void show_subgrp(String c_itin_06, String c_itin_07){

        Cursor res_03;
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        String qry_07, var_01, var_02, var_03;
        int count_01;
        subgrp_arr = new ArrayList<String>();
        subgrpcd_arr = new ArrayList<String>();

        prdcd_arr = new ArrayList<String>();
        prdqty_arr = new ArrayList<String>();

        // The chosen group's button turns blue and the other turns dim; "P" and "O" dim both
        // buttons, as no highlight for them is set here.
        if (c_itin_06.equals("K")) {
            ll_ll1_ckr.setBackgroundColor(Color.parseColor("#0000ff"));
            ll_ll1_cwr.setBackgroundColor(Color.parseColor("#66000000"));
            qry_07 = "select SUBGRP_CD, SUBGRP_TCD, SUBGRP_NM, G from ( " +
                    "select DISTINCT B.sgn SUBGRP_CD, B.sub_grp_cd SUBGRP_TCD, B.sub_group_name SUBGRP_NM, MIN(cast (A.SL_NO as decimal)) G " +
                    "from org_prdnames A, org_subgrpnames B " +
                    "where A.group_cd = 'K' and A.sub_group_code = B.sgn " +
                    "group by B.sgn, B.sub_grp_cd, B.sub_group_name " +
                    ") T order by G;";
        } else if (c_itin_06.equals("W")) {
            ll_ll1_cwr.setBackgroundColor(Color.parseColor("#0000ff"));
            ll_ll1_ckr.setBackgroundColor(Color.parseColor("#66000000"));
            qry_07 = "select SUBGRP_CD, SUBGRP_TCD, SUBGRP_NM, G from ( " +
                    "select DISTINCT B.sgn SUBGRP_CD, B.sub_grp_cd SUBGRP_TCD, B.sub_group_name SUBGRP_NM, MIN(cast (A.SL_NO as decimal)) G " +
                    "from org_prdnames A, org_subgrpnames B " +
                    "where A.group_cd = 'W' and A.sub_group_code = B.sgn " +
                    "group by B.sgn, B.sub_grp_cd, B.sub_group_name " +
                    ") T order by G;";
        }

        else if (c_itin_06.equals("P")) {
            ll_ll1_cwr.setBackgroundColor(Color.parseColor("#66000000"));
            ll_ll1_ckr.setBackgroundColor(Color.parseColor("#66000000"));
            qry_07 = "select SUBGRP_CD, SUBGRP_TCD, SUBGRP_NM, G from ( " +
                    "select DISTINCT B.sgn SUBGRP_CD, B.sub_grp_cd SUBGRP_TCD, B.sub_group_name SUBGRP_NM, MIN(cast (A.SL_NO as decimal)) G " +
                    "from org_prdnames A, org_subgrpnames B " +
                    "where A.group_cd = 'P' and A.sub_group_code = B.sgn " +
                    "group by B.sgn, B.sub_grp_cd, B.sub_group_name " +
                    ") T order by G;";
        }
        else if (c_itin_06.equals("O")) {
            ll_ll1_cwr.setBackgroundColor(Color.parseColor("#66000000"));
            ll_ll1_ckr.setBackgroundColor(Color.parseColor("#66000000"));
            // "O" collects every group outside K, W and P; any unknown code takes the same query
            // in the else branch below.
            qry_07 = "select SUBGRP_CD, SUBGRP_TCD, SUBGRP_NM, G from ( " +
                    "select DISTINCT B.sgn SUBGRP_CD, B.sub_grp_cd SUBGRP_TCD, B.sub_group_name SUBGRP_NM, MIN(cast (A.SL_NO as decimal)) G " +
                    "from org_prdnames A, org_subgrpnames B " +
                    "where A.group_cd NOT IN ('K','W','P') and A.sub_group_code = B.sgn " +
                    "group by B.sgn, B.sub_grp_cd, B.sub_group_name " +
                    ") T order by G;";
        }
        else {
            ll_ll1_cwr.setBackgroundColor(Color.parseColor("#66000000"));
            ll_ll1_ckr.setBackgroundColor(Color.parseColor("#66000000"));
            qry_07 = "select SUBGRP_CD, SUBGRP_TCD, SUBGRP_NM, G from ( " +
                    "select DISTINCT B.sgn SUBGRP_CD, B.sub_grp_cd SUBGRP_TCD, B.sub_group_name SUBGRP_NM, MIN(cast (A.SL_NO as decimal)) G " +
                    "from org_prdnames A, org_subgrpnames B " +
                    "where A.group_cd NOT IN ('K','W','P') and A.sub_group_code = B.sgn " +
                    "group by B.sgn, B.sub_grp_cd, B.sub_group_name " +
                    ") T order by G;";
        }

        res_03 = snAppDB.rawQuery(qry_07, null);
        count_01 = res_03.getCount();
        // With no rows the grid is set to an empty adapter and the message keeps the scheme text
        // from make_all_visible.
        if (count_01 > 0) {
            res_03.moveToFirst();
            for(int i=0; i< count_01; i++){
                var_01 = res_03.getString(res_03.getColumnIndex("SUBGRP_CD"));
                var_02 = res_03.getString(res_03.getColumnIndex("SUBGRP_TCD"));
                var_03 = res_03.getString(res_03.getColumnIndex("SUBGRP_NM"));
                // Only the display code SUBGRP_TCD goes into the tile; the internal code SUBGRP_CD
                // is kept apart in subgrpcd_arr.
                Map<String, String> datum = new HashMap<String, String>(2);
                datum.put("B", var_02); //SUBGRP_TCD
                data.add(datum);

                subgrpcd_arr.add(var_01); //SUBGRP_CD

                // Exactly the tile whose code matches the current sub-group gets "1" and sets the
                // message, e.g. "<name> under <scheme> selected." when a scheme is present.
                if(var_01.equals(c_itin_07)){
                    subgrp_arr.add("1");
                    if(sch_new.trim().equals("")){
                        txt_ll1_message.setText(var_03 + " selected.");
                    }
                    else {
                        txt_ll1_message.setText(var_03 + " under " + sch_new +" selected.");
                    }
                }
                else {
                    subgrp_arr.add("0");
                }
                res_03.moveToNext();
            }
        }

        res_03.close();
        String[] from = { "B" };
        int[] to = { R.id.gv_ob_sec_1_a };
        // Maps key "B" to the tile text view; CustomAdapter adds the selection color from
        // subgrp_arr.
        CAD = new CustomAdapter (this, data, R.layout.gv_ob_sec_1, from, to);
        gv_l1_sub_grp.setAdapter(CAD);
    }

    /**
     * Lists every product of the sub-group: those with a line in the current document carry its
     * quantity, the rest get '0', and all are sorted by serial number.
     */
    public void show_prd(String c_itin_07){
        prdcd_arr = new ArrayList<String>();
        prdqty_arr = new ArrayList<String>();
        Cursor res_03;

        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        String qry_02;
        String[] qry_args = null;
        String var_01, var_02, var_03;
        int count_01;
        // The same sub-group code and document number are bound twice, once for each half of the
        // UNION.
        String subgrp_cd = String.valueOf(c_itin_07);
        qry_args = new String[]{ sel_mdocno, subgrp_cd, sel_mdocno, subgrp_cd };
        // The first branch joins doc_prd_dtl for ordered products; the second takes products whose
        // code has no line in this document, so each product appears once.
        qry_02 = "SELECT PRDCD, PRDNM, SLNO, QTY, WT from (" +
                "select A.PRDCD PRDCD, A.PRD_NAME PRDNM, CAST( A.sl_no as decimal) SLNO, B.QTY, '1' WT from org_prdnames A, doc_prd_dtl B WHERE " +
                "B.maxdocno = ? and A.PRDCD = B.PRDCD  and A.sub_group_code = ? UNION " +
                "select A.PRDCD PRDCD, A.PRD_NAME PRDNM, CAST( A.sl_no as decimal) SLNO, '0' QTY, '2' WT from org_prdnames A " +
                "WHERE A.PRDCD NOT IN (select PRDCD from doc_prd_dtl where maxdocno = ? ) and A.sub_group_code = ?" +
                " ) T order by  SLNO;";

        // With search text, both halves also require the product code to contain it; e.g. "12"
        // becomes the pattern "%12%".
        if(search_prod.length()>0){
            // The search text is bound as a parameter, both LIKE clauses use the same pattern
            String search_pattern = "%" + search_prod.trim() + "%";
            // Argument order follows the placeholders in the search query: document, pattern,
            // sub-group, then pattern, document, sub-group.
            qry_args = new String[]{ sel_mdocno, search_pattern, subgrp_cd, search_pattern, sel_mdocno, subgrp_cd };
            qry_02 = "SELECT PRDCD, PRDNM, SLNO, QTY, WT from (" +
                    "select A.PRDCD PRDCD, A.PRD_NAME PRDNM, CAST( A.sl_no as decimal) SLNO, B.QTY, '1' WT from org_prdnames A, doc_prd_dtl B WHERE " +
                    "B.maxdocno = ? and A.PRDCD = B.PRDCD and A.PRDCD like ? and A.sub_group_code = ? UNION " +
                    "select A.PRDCD PRDCD, A.PRD_NAME PRDNM, CAST( A.sl_no as decimal) SLNO, '0' QTY, '2' WT from org_prdnames A " +
                    "WHERE A.PRDCD like ? and A.PRDCD NOT IN (select PRDCD from doc_prd_dtl where maxdocno = ? ) and A.sub_group_code = ?" +
                    " ) T order by  SLNO;";
        }

        res_03 = snAppDB.rawQuery(qry_02, qry_args);
        count_01 = res_03.getCount();
        if (count_01 > 0) {
            res_03.moveToFirst();
            for(int i=0; i< count_01; i++){
                var_01 = res_03.getString(res_03.getColumnIndex("PRDCD"));
                var_02 = res_03.getString(res_03.getColumnIndex("PRDNM"));
                var_03 = res_03.getString(res_03.getColumnIndex("QTY"));
                // prdcd_arr and prdqty_arr are appended in cursor order, so list positions match
                // grid positions for the click handlers and for CustomAdapterS.
                prdcd_arr.add(var_01);
                prdqty_arr.add(var_03);

                Map<String, String> datum = new HashMap<String, String>(2);
                datum.put("A", var_01); //PRDCD
                datum.put("B", var_02); //PRDNM
                data.add(datum);

                res_03.moveToNext();
            }
        }
        res_03.close();

        String[] from = { "A", "B" };
        int[] to = { R.id.lv_sp_sec_2_cont_a, R.id.lv_sp_sec_2_cont_c };
        // Key "A" shows the product code and "B" its name; CustomAdapterS colors each row from
        // prdqty_arr.
        CADS = new CustomAdapterS(this, data, R.layout.lv_sp_sec_2_cont, from, to);
        lv_ll1_content.setAdapter(CADS);
    }

    public void go_gv_dtl(int pos){
        // Clears search focus and toggles the soft keyboard before switching the sub-group.
        searchView.clearFocus();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        // The tapped position indexes subgrpcd_arr, which shares its order with the tiles.
        itin_07 = subgrpcd_arr.get(pos).toString();
        what_to_do(itin_06, itin_07);
    }

    public void go_CKR(View view){
        bind_ckr();
    }

    protected void bind_ckr (){
        String qry_02, qry_04;
        Cursor res_02;
        itin_06 = "K";
        // An aggregate with no GROUP BY yields one row in SQLite, with the sub-group taken from
        // the product of lowest serial number; with no "K" products that value is null.
        qry_02 = "select DISTINCT A.sub_group_code SUBGRP_CD, MIN(cast (A.SL_NO as decimal)) G from org_prdnames A where A.group_cd = 'K' ;";
        res_02 = snAppDB.rawQuery(qry_02, null);
        qry_04 = "";
        if (res_02.getCount() > 0) {
            res_02.moveToFirst();
            qry_04 = res_02.getString(res_02.getColumnIndex("SUBGRP_CD"));
            itin_07 = qry_04;
        }
        res_02.close();

        // Only the "K" button has this fallback: a null sub-group becomes "2", the same default as
        // show_prod.
        if(itin_07==null){
            itin_07 = "2";
        }
        what_to_do(itin_06, itin_07);
    }

    public void go_CWR(View view){
        bind_cwr();
    }

    protected void bind_cwr (){
        String qry_02, qry_04;
        Cursor res_02;
        // Same flow as bind_ckr for group "W", but without a fallback when no sub-group is found.
        itin_06 = "W";
        qry_02 = "select DISTINCT A.sub_group_code SUBGRP_CD, MIN(cast (A.SL_NO as decimal)) G from org_prdnames A where A.group_cd = 'W' ;";
        res_02 = snAppDB.rawQuery(qry_02, null);
        qry_04 = "";
        if (res_02.getCount() > 0) {
            res_02.moveToFirst();
            qry_04 = res_02.getString(res_02.getColumnIndex("SUBGRP_CD"));
            itin_07 = qry_04;
        }
        res_02.close();

        what_to_do(itin_06, itin_07);
    }

    public void go_PAR(View view){
        bind_par();
    }

    protected void bind_par (){
        String qry_02, qry_04;
        Cursor res_02;
        itin_06 = "P";
        // Picks the sub-group holding the lowest-serial product of group "P" and opens it.
        qry_02 = "select DISTINCT A.sub_group_code SUBGRP_CD, MIN(cast (A.SL_NO as decimal)) G from org_prdnames A where A.group_cd = 'P' ;";
        res_02 = snAppDB.rawQuery(qry_02, null);
        qry_04 = "";
        if (res_02.getCount() > 0) {
            res_02.moveToFirst();
            qry_04 = res_02.getString(res_02.getColumnIndex("SUBGRP_CD"));
            itin_07 = qry_04;
        }
        res_02.close();

        what_to_do(itin_06, itin_07);
    }

    public void go_OTH(View view){
        bind_oth();
    }

    protected void bind_oth (){
        String qry_02, qry_04;
        Cursor res_02;
        itin_06 = "O";
        // "O" means any group outside K, W and P, matching the "O" query in show_subgrp.
        qry_02 = "select DISTINCT A.sub_group_code SUBGRP_CD, MIN(cast (A.SL_NO as decimal)) G from org_prdnames A where A.group_cd NOT IN ('K','W','P') ;";
        res_02 = snAppDB.rawQuery(qry_02, null);
        qry_04 = "";
        if (res_02.getCount() > 0) {
            res_02.moveToFirst();
            qry_04 = res_02.getString(res_02.getColumnIndex("SUBGRP_CD"));
            itin_07 = qry_04;
        }
        res_02.close();

        what_to_do(itin_06, itin_07);
    }

    public void reset_back(View view){
        String qry_03;
        // Removes every product line of the current document, then reopens this screen without
        // extras, so it starts again on group "K", sub-group "2".
        qry_03 = "delete from doc_prd_dtl where maxdocno = ?;";
        snAppDB.execSQL(qry_03, new Object[]{ sel_mdocno });

        Intent intent = new Intent(this, SNAPP_I_Activity.class);
        startActivity(intent);
        finish();
    }

    protected void go_back(){
        // Leaves for SNAPP_H_Activity; used by Back and when the dealer, document or scheme cannot
        // be found. A screen already leaving starts nothing more.
        if (isFinishing()) return;
        Intent intent = new Intent(this, SNAPP_H_Activity.class);
        startActivity(intent);
        finish();
    }

    public void next_step(View view){
        // Moves on to SNAPP_J_Activity; the lines are already stored, as every change is written
        // at once.
        Intent intent = new Intent(this, SNAPP_J_Activity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Opens a modal dialog for the product at a grid position, showing its name, rate and case
     * pack and allowing the quantity to be set or cleared.
     */
    public void go_lv_get(int pos){
        searchView.clearFocus();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        final String sel_prdcd = prdcd_arr.get(pos).toString();
        String qry_03, org_rate, nos_mc, qty, prdnm, grp, sub_grp_nm;
        grp = "";prdnm = "";sub_grp_nm = "";org_rate = "";nos_mc = "";qty = "";

        if(sel_prdcd!=null){
            // Joins name, sub-group, rate and other details through the product's sl_no; the left
            // join brings the document's quantity, or null when the product is not ordered.
            qry_03 = " select DISTINCT A.group_cd GRP, A.PRDCD PRDCD, B.sub_group_name SUB_GRP_NM, A.prd_name PRDNM, C.org_rate ORG_RATE, D.nos_mc NOS_MC, E.QTY QTY " +
                    "from org_prdnames A, org_subgrpnames B, org_prdrates C, org_prdothdtl D left outer join doc_prd_dtl E on A.PRDCD = E.PRDCD and E.maxdocno = ? " +
                    "where A.sub_group_code = B.sgn AND A.PRDCD = ? AND A.sl_no= C.sl_no AND A.sl_no= D.sl_no;";
            Cursor res_02 = snAppDB.rawQuery(qry_03, new String[]{ sel_mdocno, sel_prdcd.trim() });
            if (res_02.getCount() > 0) {
                res_02.moveToFirst();
                grp = res_02.getString(res_02.getColumnIndex("GRP"));
                prdnm = res_02.getString(res_02.getColumnIndex("PRDNM"));
                sub_grp_nm = res_02.getString(res_02.getColumnIndex("SUB_GRP_NM"));
                org_rate = res_02.getString(res_02.getColumnIndex("ORG_RATE"));
                nos_mc = res_02.getString(res_02.getColumnIndex("NOS_MC"));
                qty = res_02.getString(res_02.getColumnIndex("QTY"));
            }

            // Drops the word "Parts" from the sub-group name before it is joined with the product
            // name in the title line.
            sub_grp_nm = sub_grp_nm.replace("Parts","");

            final Dialog dialog_01 = new Dialog (this);
            dialog_01.setContentView(R.layout.dia_sec_3);
            dialog_01.setTitle(sel_prdcd);
            // The dialog cannot be cancelled, so it closes only through its reset or submit
            // button, each of which redraws the screen.
            dialog_01.setCancelable(false);

            TextView txt_dia_a = (TextView) dialog_01.findViewById(R.id.txt_dia_sec_3_prdnm);
            TextView txt_dia_b = (TextView) dialog_01.findViewById(R.id.txt_dia_sec_3_prddtl1);
            TextView txt_dia_c = (TextView) dialog_01.findViewById(R.id.txt_dia_sec_3_prddtl2);

            txt_dia_a.setText(sub_grp_nm + " " + prdnm);
            txt_dia_b.setText("MRP: \u20B9 " + org_rate);
            txt_dia_c.setText("Casepack: " + nos_mc);

            final EditText edt_dia_sec_3_qty = (EditText) dialog_01.findViewById(R.id.edt_dia_sec_3_qty);
            String edt_dia_sec_3_qty_var = "";

            // A stored quantity such as "05" is shown as "5"; a null or non-numeric one leaves the
            // field empty.
            try {
                int qty_n = Integer.parseInt(qty);
                edt_dia_sec_3_qty_var = Integer.toString(qty_n);
            } catch (Exception e) {
                edt_dia_sec_3_qty_var = "";
            }

            edt_dia_sec_3_qty.requestFocus();
            edt_dia_sec_3_qty.setText(edt_dia_sec_3_qty_var);

            Button btn_dia_sec_3_reset = (Button) dialog_01.findViewById(R.id.btn_dia_sec_3_reset);
            Button btn_dia_sec_3_submit = (Button) dialog_01.findViewById(R.id.btn_dia_sec_3_submit);

            btn_dia_sec_3_reset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reset removes the product's line from the document and redraws the current
                    // sub-group.
                    delete_prd(sel_prdcd);
                    dialog_01.dismiss();
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    what_to_do(itin_06, itin_07);
                }
            });

            btn_dia_sec_3_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String qty_s = edt_dia_sec_3_qty.getText().toString().trim();
                    int qty_n = 0;

                    // Blank or non-numeric input becomes 0, which insert_prd treats as removal;
                    // e.g. "abc" deletes the line.
                    try {
                        qty_n = Integer.parseInt(qty_s);
                    } catch (Exception e) {
                        qty_n = 0;
                    }

                    qty_s = Integer.toString(qty_n);

                    insert_prd(sel_prdcd, qty_s);
                    dialog_01.dismiss();
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    what_to_do(itin_06, itin_07);
                }
            });

            dialog_01.show();

        }
    }


    public void go_lv_get_incr(int pos){
        // Toggles one product: a line with a non-zero quantity is removed, while no line or a zero
        // or blank one gets quantity 1.
        String sel_prdcd = prdcd_arr.get(pos).toString();
        Cursor res_02;
        res_02 = snAppDB.rawQuery("SELECT  qty" +
                " FROM  doc_prd_dtl " +
                " WHERE  maxdocno = ?  and PRDCD = ?;", new String[]{ sel_mdocno, sel_prdcd });

        // Toggle: an ordered product is removed, any other gets quantity 1
        String qty = "1";
        if(res_02.getCount()>0){
            res_02.moveToFirst();
            qty = res_02.getString(res_02.getColumnIndex("qty")).trim();
            if(qty==null || qty.equals("") || qty.equals("0")){
                qty = "1";
            }
            else {
                // Any existing positive quantity, e.g. "3", becomes "0", so insert_prd only
                // deletes the line.
                qty = "0";
            }
        }
        res_02.close();

        // Written first and then redrawn, so the row color from prdqty_arr reflects the new
        // quantity.
        insert_prd(sel_prdcd, qty);
        what_to_do(itin_06, itin_07);
    }

    /**
     * Deletes one product's line from the current document, then clears and collapses the search
     * box.
     */
    public void delete_prd(String del_prdcd){
        String qry_03;
        qry_03 = "delete from doc_prd_dtl where maxdocno = ? and PRDCD = ?;";
        snAppDB.execSQL(qry_03, new Object[]{ sel_mdocno, del_prdcd });

        searchView.clearFocus();
        searchView.setQuery("", false);
        searchView.onActionViewCollapsed();
    }

    /**
     * Replaces a product's line: the old row is always deleted first, so each document holds at
     * most one line per product from this path.
     */
    public void insert_prd(String add_prdcd, String add_qty){
        String qry_03;
        qry_03 = "delete from doc_prd_dtl where maxdocno = ? and PRDCD = ?;";
        snAppDB.execSQL(qry_03, new Object[]{ sel_mdocno, add_prdcd });

        int qty_n = 0;
        String qty_s = "0";
        // Normalizes the quantity: "007" is stored as "7", and anything that fails to parse counts
        // as "0".
        try {
            qty_n = Integer.parseInt(add_qty);
            qty_s = Integer.toString(qty_n);
        } catch (Exception e) {
            qty_n = 0;
            qty_s = "0";
        }

        // A zero quantity ends with the line deleted and nothing inserted; new lines get stat 'N'.
        if (!qty_s.equals("0")) {
            qry_03 = "Insert into doc_prd_dtl (maxdocno, prdcd, qty, stat) values (?, ?, ?, 'N' );";
            snAppDB.execSQL(qry_03, new Object[]{ sel_mdocno, add_prdcd, qty_s });
        }

        searchView.clearFocus();
        searchView.setQuery("", false);
        searchView.onActionViewCollapsed();
    }

    /**
     * Restarts this activity with the current group and sub-group as extras, so onCreate reopens
     * the same view.
     */
    public void call_itself(){
        Intent intent = new Intent(this, SNAPP_I_Activity.class);
        intent.putExtra(extra_message_SNAPP_I_02,itin_06);
        intent.putExtra(extra_message_SNAPP_I_03,itin_07);
        startActivity(intent);
        finish();
    }

    public void loadHistory(String search_prd) {
        // The text is stored on every keystroke, so any later redraw filters products by it even
        // when it was too short to trigger one here.
        search_prod = search_prd;
        String var_02;
        Cursor res_01;
        // Below three characters nothing is queried or redrawn.
        if(search_prod.length()>2){
            // Jumps to the group and sub-group of the first product whose code contains the text;
            // with no match both stay as they were, and the redraw still applies the filter.
            res_01 = snAppDB.rawQuery("SELECT group_cd, sub_group_code FROM org_prdnames where prdcd like ?;", new String[]{ "%" + search_prod.trim() + "%" });
            if (res_01.getCount() > 0) {
                res_01.moveToFirst();
                var_02 = res_01.getString(res_01.getColumnIndex("group_cd")).trim();

                // Any group code other than K, W or P is shown under "O", the same bucket used by
                // bind_oth.
                if (var_02.equals("K") || var_02.equals("W") || var_02.equals("P")) {
                    itin_06 = var_02;
                }
                else {
                    itin_06 = "O";
                }
                itin_07 = res_01.getString(res_01.getColumnIndex("sub_group_code")).trim();
            }
            res_01.close();

            what_to_do(itin_06, itin_07);
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }

    }

    public void loadHistory_OK(String search_prd) {
        // Same lookup as loadHistory, but the redraw below runs for any query length, so a short
        // or empty submit still refreshes the grids.
        search_prod = search_prd;
        String var_02;
        Cursor res_01;
        if(search_prod.length()>2){
            res_01 = snAppDB.rawQuery("SELECT group_cd, sub_group_code FROM org_prdnames where prdcd like ?;", new String[]{ "%" + search_prod.trim() + "%" });
            if (res_01.getCount() > 0) {
                res_01.moveToFirst();
                var_02 = res_01.getString(res_01.getColumnIndex("group_cd")).trim();

                if (var_02.equals("K") || var_02.equals("W") || var_02.equals("P")) {
                    itin_06 = var_02;
                }
                else {
                    itin_06 = "O";
                }
                itin_07 = res_01.getString(res_01.getColumnIndex("sub_group_code")).trim();
            }
            res_01.close();
        }

        what_to_do(itin_06, itin_07);
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }


    /**
     * Colors product rows by quantity, looking up prdqty_arr by position, so that list must stay
     * in step with the adapter data.
     */
    public class CustomAdapterS extends SimpleAdapter {

        public CustomAdapterS(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {

            super(context, data, resource, from, to);
        }

        @Override

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            // A quantity of "0" marks a product not yet in the document and gets the blue tint;
            // any other value gets the green tint.
            if(prdqty_arr.get(position).trim().equals("0")) {
                view.setBackgroundColor(Color.parseColor("#660000ff"));
            }
            else {
                view.setBackgroundColor(Color.parseColor("#66008000"));
            }

            return view;
        }
    }

    /**
     * Colors sub-group tiles from subgrp_arr by position: "0" tiles are dimmed and the selected
     * "1" tile is tinted blue.
     */
    public class CustomAdapter extends SimpleAdapter {

        public CustomAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {

            super(context, data, resource, from, to);
        }

        @Override

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            if(subgrp_arr.get(position).trim().equals("0")) {
                view.setBackgroundColor(Color.parseColor("#66000000"));
            }
            else {
                view.setBackgroundColor(Color.parseColor("#660000ff"));
            }

            return view;
        }
    }

}
