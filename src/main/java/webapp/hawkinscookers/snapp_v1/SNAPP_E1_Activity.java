/*
 * Lets the user record product quantities for the current dealer, scheme and day in a local SQLite
 * database, browsing products by group and subgroup. onCreate opens the database, checks that a
 * verified user exists, and loads the user, picture, option and date before drawing anything.
 * Every tap, search or dialog action then writes to display_prd_dtl and calls what_to_do, which
 * rebuilds the subgroup grid and the product grid from the database. The static fields carry the
 * database handle, selection keys and current group and subgroup (itin_06, itin_07) between these
 * methods. Parallel position-indexed lists tie grid cells back to codes and quantities.
 */
package webapp.hawkinscookers.snapp_v1;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SNAPP_E1_Activity extends AppCompatActivity {

    /**
     * Shared database handle used by every query here; start_move closes any earlier handle and
     * reopens it, so start_move must run before any other method touches the database.
     */
    static SQLiteDatabase snAppDB;
    /**
     * sel_dlrcd, sel_schcode and timestamp together form the key of every display_prd_dtl row this
     * screen reads or writes; sel_option and set_TimeStamp fill them before the first redraw.
     */
    static String sel_dlrcd = "", sel_schcode = "", sel_comment = "", timestamp = "";
    static String sel_opcd = "";
    /**
     * search_prod is the current search text, emptied in start_move; show_prd filters products
     * only while it is non-empty. prdmast_vrsn defaults to "0.00" in chk_auth when no version row
     * exists.
     */
    static String search_prod, prdmast_vrsn;

    LinearLayout ll_ll1_subbtn, ll_ll1_ckr, ll_ll1_cwr;
    GridView gv_l1_sub_grp, lv_ll1_content;
    TextView txt_ll1_message;
    Button btn_ll1_reset, btn_ll1_submit;
    SimpleAdapter AD;
    SearchView searchView;

    /**
     * Filled per redraw in grid order: "1" marks the selected subgroup and "0" every other, and
     * CustomAdapter reads it by position to colour cells.
     */
    ArrayList<String> subgrp_arr = null;
    /**
     * Subgroup code at each subgroup grid position, used by go_gv_dtl to turn a tapped position
     * into a code.
     */
    ArrayList<String> subgrpcd_arr = null;
    /**
     * prdcd_arr and prdqty_arr hold the product code and saved quantity at each product grid
     * position, filled by show_prd in the same order as the adapter data.
     */
    ArrayList<String> prdcd_arr = null;
    ArrayList<String> prdqty_arr = null;

    CustomAdapter CAD;
    CustomAdapterS CADS;
    /**
     * itin_06 is the current group code and itin_07 the current subgroup code; every redraw passes
     * these two to what_to_do.
     */
    static String itin_06, itin_07, userid, sel_pic_id;

    /**
     * Intent extra keys; onCreate takes the group from key 02 and the subgroup from key 03, while
     * call_itself writes the group under 01 and the subgroup under 03.
     */
    public static final String extra_message_SNAPP_E1_01 = "webapp.hawkinscookers.snapp_v1.MESSAGE_SNAPP_E1_01";
    public static final String extra_message_SNAPP_E1_02 = "webapp.hawkinscookers.snapp_v1.MESSAGE_SNAPP_E2_02";
    public static final String extra_message_SNAPP_E1_03 = "webapp.hawkinscookers.snapp_v1.MESSAGE_SNAPP_E3_03";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snapp__e1_);
        // start_move has to come first because it opens the database and binds the views that
        // every later step uses.
        start_move();
        // If no verified user is found, chk_auth starts the login screen and calls finish(), but
        // finish() only schedules the close, so the rest of onCreate still runs.
        chk_auth();

        // Getting initial data for first execution
        sel_usr();
        // The option, picture and timestamp must be loaded before what_to_do, because show_prd
        // binds sel_dlrcd, sel_schcode and timestamp into its query.
        sel_pic();
        sel_option();
        set_TimeStamp();

        Intent icomingN = getIntent();

        icomingN.getStringExtra(extra_message_SNAPP_E1_01);
        // Both extras are null when the screen is started without them; show_prod then falls back
        // to group "K" and subgroup "2".
        itin_06 = icomingN.getStringExtra(extra_message_SNAPP_E1_02);
        itin_07 = icomingN.getStringExtra(extra_message_SNAPP_E1_03);

        what_to_do(itin_06, itin_07);

        // A tapped position indexes subgrpcd_arr, which show_subgrp fills in the same order as the
        // grid data.
        gv_l1_sub_grp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                go_gv_dtl(position);
            }
        });

        // A product tap toggles its quantity through go_lv_get_incr rather than opening the
        // quantity dialog.
        lv_ll1_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                go_lv_get_incr(position);
            }
        });

        // Keeps the soft keyboard closed when the screen opens, even though the quantity dialog
        // requests focus on its field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onBackPressed() {
        // Back starts SNAPP_E_Activity and finishes this screen instead of returning through the
        // activity stack.
        go_back();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_snapp_e1, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // searchView is assigned only here, so go_gv_dtl, delete_prd and insert_prd depend on the
        // menu having been created before they run.
        searchView = (SearchView) menu.findItem(R.id.action_e1_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint("Search by PRDCD");

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting always redraws, even for text of two characters or fewer.
                loadHistory_OK(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing redraws only once the text exceeds two characters; returning false leaves
                // the SearchView's default handling in place.
                loadHistory(newText);
                return false;
            }

        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return true;
    }

    /**
     * Only the first sel_option row is read. The opcd value is trimmed, so " UN " becomes "UN",
     * which next_step compares against. On an empty table only sel_opcd is reset, and the other
     * three fields keep their earlier values.
     */
    public void sel_option() {
        Cursor rs_sel_opt = snAppDB.rawQuery("SELECT * FROM sel_option;", null);

        if (rs_sel_opt.getCount() > 0) {
            rs_sel_opt.moveToFirst();
            sel_opcd = rs_sel_opt.getString(rs_sel_opt.getColumnIndex("opcd")).trim();
            sel_comment = rs_sel_opt.getString(rs_sel_opt.getColumnIndex("comment"));
            sel_dlrcd = rs_sel_opt.getString(rs_sel_opt.getColumnIndex("dlrcd"));
            sel_schcode = rs_sel_opt.getString(rs_sel_opt.getColumnIndex("sch_code"));
        } else {
            sel_opcd = "";
        }

        rs_sel_opt.close();
    }

    public void set_TimeStamp() {
        // Current Time Formatting.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        Date now = new Date();
        timestamp = sdf.format(now);

        //Updating Timestamp for PIC_ID
        snAppDB.execSQL("update  pic_timestamp_dtl set timestamp='" + timestamp + "' WHERE pic_id in (select pic_id from sel_pic_upld) ;");
    }

    /**
     * Must run after setContentView, since findViewById looks up views in the inflated layout. It
     * also empties userid and search_prod so that no value survives from an earlier instance
     * through the static fields.
     */
    protected void start_move() {

        if (snAppDB != null) snAppDB.close();
        snAppDB = SNAPP_E1_Activity.this.openOrCreateDatabase("SNAPP_3_0", MODE_PRIVATE, null);
        userid = "";
        search_prod = "";
        txt_ll1_message = (TextView) findViewById(R.id.txt_li_message);
        gv_l1_sub_grp = (GridView) findViewById(R.id.gv_i_sub_grp);
        btn_ll1_reset = (Button) findViewById(R.id.btn_li_reset);
        btn_ll1_submit = (Button) findViewById(R.id.btn_li_submit);
        lv_ll1_content = (GridView) findViewById(R.id.lv_li_content);
        ll_ll1_subbtn = (LinearLayout) findViewById(R.id.ll_li_subbtn);
        ll_ll1_ckr = (LinearLayout) findViewById(R.id.ll_li_ckr);
        ll_ll1_cwr = (LinearLayout) findViewById(R.id.ll_li_cwr);

    }

    /**
     * The login check passes when any verf_dtl row has stat_verf 'OK'; the product master version
     * is then read from the first prdmast_vrsn row, trimmed.
     */
    public void chk_auth() {
        // User must be authenticated
        Cursor rs_e_verf_dtl = snAppDB.rawQuery("SELECT * FROM verf_dtl WHERE stat_verf = 'OK';", null);

        if (!(rs_e_verf_dtl.getCount() > 0)) {
            Intent go_A = new Intent(this, SNAPP_A_Activity.class);
            startActivity(go_A);
            this.finish();
        }

        rs_e_verf_dtl.close();

        // Get the Version of PRD Masters
        prdmast_vrsn = "0.00";

        Cursor rs_e_vrsn = snAppDB.rawQuery("SELECT vrsn FROM prdmast_vrsn;", null);
        if (rs_e_vrsn.getCount() > 0) {
            rs_e_vrsn.moveToFirst();
            prdmast_vrsn = rs_e_vrsn.getString(rs_e_vrsn.getColumnIndex("vrsn")).trim();
        }

        rs_e_vrsn.close();

    }

    /**
     * userid comes from the first verified row's usrcd, trimmed, or becomes empty when none
     * exists.
     */
    public void sel_usr() {

        Cursor rs_validuser = snAppDB.rawQuery("SELECT * FROM verf_dtl WHERE stat_verf = 'OK';", null);
        if (rs_validuser.getCount() > 0) {
            rs_validuser.moveToFirst();
            userid = rs_validuser.getString(rs_validuser.getColumnIndex("usrcd")).trim();
        } else {
            userid = "";
        }

        rs_validuser.close();
    }

    /**
     * sel_pic_id comes from the first sel_pic row untrimmed, or becomes empty when the table has
     * no rows.
     */
    public void sel_pic() {
        // Getting Pic Image Name of Current Transaction
        Cursor rs_sel_pic_id = snAppDB.rawQuery("SELECT * FROM sel_pic;", null);

        if (rs_sel_pic_id.getCount() > 0) {
            rs_sel_pic_id.moveToFirst();
            sel_pic_id = rs_sel_pic_id.getString(rs_sel_pic_id.getColumnIndex("pic_id"));
        } else {
            sel_pic_id = "";
        }

        rs_sel_pic_id.close();
    }

    public void show_all() {
        ll_ll1_subbtn.setVisibility(View.GONE);
        ll_ll1_cwr.setVisibility(View.GONE);
        ll_ll1_ckr.setVisibility(View.GONE);
    }

    /**
     * Central redraw reached after every tap, search and dialog action. It rebuilds both grids
     * from the database, so what the screen shows always matches the current display_prd_dtl rows.
     */
    public void what_to_do(String group_cd, String sub_grp) {
        show_all();
        make_all_visible();
        show_prod(group_cd, sub_grp);
    }

    public void make_all_visible() {
        ll_ll1_subbtn.setVisibility(View.VISIBLE);
        ll_ll1_cwr.setVisibility(View.VISIBLE);
        ll_ll1_ckr.setVisibility(View.VISIBLE);
        btn_ll1_submit.setVisibility(View.VISIBLE);
        gv_l1_sub_grp.setVisibility(View.VISIBLE);
        lv_ll1_content.setVisibility(View.VISIBLE);
    }

    // Show sub groups and products of the chosen group
    public void show_prod(String group_cd, String sub_grp) {
        // A null group becomes empty and then falls through to the defaults below; a non-null
        // group keeps whatever subgroup was passed, null included.
        if (group_cd == null) {
            group_cd = "";
            sub_grp = "";
        }

        if (group_cd.equals("")) {
            group_cd = "K";
            sub_grp = "2";
        }

        // Writes the resolved codes back so later taps and dialog actions redraw the same group
        // and subgroup.
        itin_06 = group_cd;
        itin_07 = sub_grp;

        show_subgrp(group_cd, sub_grp);
        show_prd(sub_grp);
    }

    /**
     * Groups K, W and P each get their own query, and O or any other code shares the catch-all NOT
     * IN query. Subgroups are ordered by G, the smallest product serial number in each, so the
     * grid follows product serial order. K highlights the ckr panel and W the cwr panel; every
     * other group dims both.
     */
    public void show_subgrp(String group_cd, String sub_grp) {
        String subgrpnm, subgrpcd, subgrptcd;
        List<Map<String, String>> data = new ArrayList<>();

        // All four lists are recreated here; the two product lists are filled again by show_prd
        // straight after.
        subgrp_arr = new ArrayList<>();
        subgrpcd_arr = new ArrayList<>();
        prdcd_arr = new ArrayList<>();
        prdqty_arr = new ArrayList<>();

        String subgrp_sql = "";
        if (group_cd.equals("K")) {
            subgrp_sql = "select SUBGRP_CD, SUBGRP_TCD, SUBGRP_NM, G from ( select DISTINCT B.sgn SUBGRP_CD, B.sub_grp_cd SUBGRP_TCD, B.sub_group_name SUBGRP_NM, MIN(cast (A.SL_NO as decimal)) G from org_prdnames A, org_subgrpnames B where A.group_cd = 'K' and A.sub_group_code = B.sgn group by B.sgn, B.sub_grp_cd, B.sub_group_name ) T order by G;";
            ll_ll1_ckr.setBackgroundColor(Color.parseColor("#0000ff"));
            ll_ll1_cwr.setBackgroundColor(Color.parseColor("#66000000"));
        } else if (group_cd.equals("W")) {
            subgrp_sql = "select SUBGRP_CD, SUBGRP_TCD, SUBGRP_NM, G from ( select DISTINCT B.sgn SUBGRP_CD, B.sub_grp_cd SUBGRP_TCD, B.sub_group_name SUBGRP_NM, MIN(cast (A.SL_NO as decimal)) G from org_prdnames A, org_subgrpnames B where A.group_cd = 'W' and A.sub_group_code = B.sgn group by B.sgn, B.sub_grp_cd, B.sub_group_name ) T order by G;";
            ll_ll1_cwr.setBackgroundColor(Color.parseColor("#0000ff"));
            ll_ll1_ckr.setBackgroundColor(Color.parseColor("#66000000"));
        } else if (group_cd.equals("P")) {
            subgrp_sql = "select SUBGRP_CD, SUBGRP_TCD, SUBGRP_NM, G from ( select DISTINCT B.sgn SUBGRP_CD, B.sub_grp_cd SUBGRP_TCD, B.sub_group_name SUBGRP_NM, MIN(cast (A.SL_NO as decimal)) G from org_prdnames A, org_subgrpnames B where A.group_cd = 'P' and A.sub_group_code = B.sgn group by B.sgn, B.sub_grp_cd, B.sub_group_name ) T order by G;";
            ll_ll1_cwr.setBackgroundColor(Color.parseColor("#66000000"));
            ll_ll1_ckr.setBackgroundColor(Color.parseColor("#66000000"));
        } else if (group_cd.equals("O")) {
            subgrp_sql = "select SUBGRP_CD, SUBGRP_TCD, SUBGRP_NM, G from ( select DISTINCT B.sgn SUBGRP_CD, B.sub_grp_cd SUBGRP_TCD, B.sub_group_name SUBGRP_NM, MIN(cast (A.SL_NO as decimal)) G from org_prdnames A, org_subgrpnames B where A.group_cd NOT IN ('K','W','P') and A.sub_group_code = B.sgn group by B.sgn, B.sub_grp_cd, B.sub_group_name ) T order by G;";
            ll_ll1_cwr.setBackgroundColor(Color.parseColor("#66000000"));
            ll_ll1_ckr.setBackgroundColor(Color.parseColor("#66000000"));
        } else {
            subgrp_sql = "select SUBGRP_CD, SUBGRP_TCD, SUBGRP_NM, G from ( select DISTINCT B.sgn SUBGRP_CD, B.sub_grp_cd SUBGRP_TCD, B.sub_group_name SUBGRP_NM, MIN(cast (A.SL_NO as decimal)) G from org_prdnames A, org_subgrpnames B where A.group_cd NOT IN ('K','W','P') and A.sub_group_code = B.sgn group by B.sgn, B.sub_grp_cd, B.sub_group_name ) T order by G;";
            ll_ll1_cwr.setBackgroundColor(Color.parseColor("#66000000"));
            ll_ll1_ckr.setBackgroundColor(Color.parseColor("#66000000"));
        }

        Cursor rs_subgrp = snAppDB.rawQuery(subgrp_sql, null);

        int t_len = rs_subgrp.getCount();

        if (t_len > 0) {
            rs_subgrp.moveToFirst();
            for (int i = 0; i < t_len; i++) {

                // SUBGRP_CD (the sgn value) is what is compared with sub_grp and stored for taps,
                // while SUBGRP_TCD is only what the cell displays.
                subgrpcd = rs_subgrp.getString(rs_subgrp.getColumnIndex("SUBGRP_CD"));
                subgrptcd = rs_subgrp.getString(rs_subgrp.getColumnIndex("SUBGRP_TCD"));
                subgrpnm = rs_subgrp.getString(rs_subgrp.getColumnIndex("SUBGRP_NM"));

                Map<String, String> datum = new HashMap<>(1);
                datum.put("B", subgrptcd);
                data.add(datum);

                subgrpcd_arr.add(subgrpcd);

                // When no row matches sub_grp, every entry stays "0" and the message keeps its
                // earlier text.
                if (subgrpcd.equals(sub_grp)) {
                    subgrp_arr.add("1");
                    txt_ll1_message.setText(subgrpnm + " selected.");
                } else {
                    subgrp_arr.add("0");
                }

                rs_subgrp.moveToNext();
            }
        }
        rs_subgrp.close();

        String[] subgrp_col = new String[]{"B"};
        int[] iss_2 = new int[]{R.id.gv_ob_sec_1_a};

        // CustomAdapter reads subgrp_arr at draw time, so that list must be complete before the
        // adapter is set.
        CAD = new CustomAdapter(this, data, R.layout.gv_ob_sec_1, subgrp_col, iss_2);

        // Setting the adapter
        gv_l1_sub_grp.setAdapter(CAD);
    }

    // Show list of products to choose from
    public void show_prd(String sub_grp) {
        String subgrp_sql = "";
        String[] prd_args = null;

        prdcd_arr = new ArrayList<>();
        prdqty_arr = new ArrayList<>();

        List<Map<String, String>> data = new ArrayList<Map<String, String>>();

        String dlrcd_arg = String.valueOf(sel_dlrcd);
        String schcode_arg = String.valueOf(sel_schcode);
        String timestamp_arg = String.valueOf(timestamp);
        String subgrp_arg = String.valueOf(sub_grp);

        // With search text "AB", both halves add PRDCD LIKE '%AB%', so only codes containing AB
        // are listed.
        if (search_prod.length() > 0) {
            subgrp_sql = "SELECT PRDCD, PRDNM, SLNO, QTY, WT from (select A.PRDCD PRDCD, A.PRD_NAME PRDNM, CAST( A.sl_no as decimal) SLNO, B.QTY, '1' WT from org_prdnames A, display_prd_dtl B WHERE B.dlrcd = ? and  B.sch_code = ? and B.timestamp = ? and A.PRDCD = B.PRDCD and A.PRDCD like ? and A.sub_group_code = ? UNION select A.PRDCD PRDCD, A.PRD_NAME PRDNM, CAST( A.sl_no as decimal) SLNO, '0' QTY, '2' WT from org_prdnames A WHERE A.PRDCD like ? and A.PRDCD NOT IN (select PRDCD from display_prd_dtl where dlrcd = ? and  sch_code = ? and timestamp = ? ) and A.sub_group_code = ? ) T order by SLNO;";
            // Search text is bound for both LIKE clauses
            prd_args = new String[]{dlrcd_arg, schcode_arg, timestamp_arg, "%" + search_prod.trim() + "%", subgrp_arg, "%" + search_prod.trim() + "%", dlrcd_arg, schcode_arg, timestamp_arg, subgrp_arg};
        } else {
            subgrp_sql = "SELECT PRDCD, PRDNM, SLNO, QTY, WT from (select A.PRDCD PRDCD, A.PRD_NAME PRDNM, CAST( A.sl_no as decimal) SLNO, B.QTY, '1' WT from org_prdnames A, display_prd_dtl B WHERE B.dlrcd = ? and  B.sch_code = ? and B.timestamp = ? and A.PRDCD = B.PRDCD  and A.sub_group_code = ? UNION select A.PRDCD PRDCD, A.PRD_NAME PRDNM, CAST( A.sl_no as decimal) SLNO, '0' QTY, '2' WT from org_prdnames A WHERE A.PRDCD NOT IN (select PRDCD from display_prd_dtl where dlrcd = ? and  sch_code = ? and timestamp = ? ) and A.sub_group_code = ? ) T order by SLNO;";
            // Eight placeholders, bound in the same order as the search form but without the two
            // patterns.
            prd_args = new String[]{dlrcd_arg, schcode_arg, timestamp_arg, subgrp_arg, dlrcd_arg, schcode_arg, timestamp_arg, subgrp_arg};
        }
        String prdcd, prdnm, qty;

        Cursor rs_prd = snAppDB.rawQuery(subgrp_sql, prd_args);
        int t_len = rs_prd.getCount();

        if (t_len > 0) {
            rs_prd.moveToFirst();
            for (int i = 0; i < t_len; i++) {
                prdcd = rs_prd.getString(rs_prd.getColumnIndex("PRDCD"));
                prdnm = rs_prd.getString(rs_prd.getColumnIndex("PRDNM"));
                qty = rs_prd.getString(rs_prd.getColumnIndex("QTY"));

                prdcd_arr.add(prdcd);
                // Products from the second half of the union carry "0", which CustomAdapterS
                // colours differently from entered products.
                prdqty_arr.add(qty);

                Map<String, String> datum = new HashMap<>(2);
                datum.put("A", prdcd);
                datum.put("B", prdnm);
                data.add(datum);

                rs_prd.moveToNext();
            }
        }
        rs_prd.close();

        String[] prd_col = new String[]{"A", "B"};
        int[] iss_3 = new int[]{R.id.lv_sp_sec_2_cont_a, R.id.lv_sp_sec_2_cont_c};

        CADS = new CustomAdapterS(this, data, R.layout.lv_sp_sec_2_cont, prd_col, iss_3);

        // Setting the adapter
        lv_ll1_content.setAdapter(CADS);
    }

    public void go_gv_dtl(int position) {
        String current_subgrp_cd;
        // The search box loses focus first, so the keyboard does not stay open over the redrawn
        // grids.
        searchView.clearFocus();
        // The tapped subgroup code replaces itin_07 while itin_06 keeps the current group.
        current_subgrp_cd = subgrpcd_arr.get(position).toString();
        itin_07 = current_subgrp_cd;
        what_to_do(itin_06, itin_07);
    }

    /**
     * Takes a View so it can act as a click handler; it switches to group K.
     */
    public void go_CKR(View v) {
        bind_ckr();
    }

    protected void bind_ckr() {
        itin_06 = "K";
        // With MIN and no GROUP BY, SQLite returns one row and takes the bare sub_group_code from
        // the row holding the minimum, so this picks the subgroup of the lowest-serial product in
        // group K.
        String ckr_find = "select DISTINCT A.sub_group_code SUBGRP_CD, MIN(cast (A.SL_NO as decimal)) G from org_prdnames A where A.group_cd = 'K' ;";
        Cursor rs_ckr = snAppDB.rawQuery(ckr_find, null);
        if (rs_ckr.getCount() > 0) {
            rs_ckr.moveToFirst();
            itin_07 = rs_ckr.getString(rs_ckr.getColumnIndex("SUBGRP_CD"));
        }
        rs_ckr.close();

        // With no K products, the aggregate still returns one row of NULLs, so getString yields
        // null and the subgroup falls back to "2".
        if (itin_07 == null) {
            itin_07 = "2";
        }

        what_to_do(itin_06, itin_07);
    }

    public void go_CWR(View v) {
        bind_cwr();
    }

    protected void bind_cwr() {
        itin_06 = "W";
        // Same lookup for group W; a null result is passed on to what_to_do unchanged.
        String ckr_find = "select DISTINCT A.sub_group_code SUBGRP_CD, MIN(cast (A.SL_NO as decimal)) G from org_prdnames A where A.group_cd = 'W' ;";
        Cursor rs_ckr = snAppDB.rawQuery(ckr_find, null);
        if (rs_ckr.getCount() > 0) {
            rs_ckr.moveToFirst();
            itin_07 = rs_ckr.getString(rs_ckr.getColumnIndex("SUBGRP_CD"));
        }
        rs_ckr.close();

        what_to_do(itin_06, itin_07);
    }

    public void reset_back(View v) {
        // Removes every entry for the current dealer, scheme and day, then restarts this screen
        // without extras, so it reopens on group K, subgroup 2.
        snAppDB.execSQL("delete from display_prd_dtl where  dlrcd ='" + sel_dlrcd + "' and  sch_code ='" + sel_schcode + "' and timestamp ='" + timestamp + "';");
        Intent go_SNAPP_E1 = new Intent(this, SNAPP_E1_Activity.class);
        startActivity(go_SNAPP_E1);
        this.finish();
    }

    protected void go_back() {
        Intent go_SNAPP_E = new Intent(this, SNAPP_E_Activity.class);
        startActivity(go_SNAPP_E);
        this.finish();
    }

    public void next_step(View v) {
        Intent go_SNAPP;

        // Option "UN" moves on with the selection tables kept; any other option clears sel_option
        // and sel_pic_upld before SNAPP_N_Activity starts.
        if (sel_opcd.equals("UN")) {
            go_SNAPP = new Intent(this, SNAPP_O_Activity.class);
        } else {
            snAppDB.execSQL("DELETE FROM sel_option;");
            snAppDB.execSQL("DELETE FROM sel_pic_upld;");
            go_SNAPP = new Intent(this, SNAPP_N_Activity.class);
        }

        startActivity(go_SNAPP);
        this.finish();
    }

    /**
     * Builds a quantity dialog for one product. It joins names, subgroups, rates and other details
     * on sl_no and left-joins display_prd_dtl, so QTY is null when nothing has been entered yet.
     * With no matching row, every text stays empty.
     */
    public void go_lv_get(int position) {
        searchView.clearFocus();

        String current_prdcd, qty = "", prd_name = "", grp_nm = "", orgrate = "", nosmc = "";
        String qry_prd_getting = "";
        current_prdcd = prdcd_arr.get(position).toString();

        if (current_prdcd != null) {
            qry_prd_getting = " select DISTINCT A.group_cd GRP, A.PRDCD PRDCD, B.sub_group_name SUB_GRP_NM, A.prd_name PRDNM, C.org_rate ORG_RATE, D.nos_mc NOS_MC, E.QTY QTY from org_prdnames A, org_subgrpnames B, org_prdrates C, org_prdothdtl D left outer join display_prd_dtl E on A.PRDCD = E.PRDCD and E.dlrcd ='" + sel_dlrcd + "' and  E.sch_code ='" + sel_schcode + "' and E.timestamp ='" + timestamp + "' where A.sub_group_code = B.sgn AND A.PRDCD = '" + current_prdcd.trim() + "' AND A.sl_no= C.sl_no AND A.sl_no= D.sl_no;";
            Cursor rs_qry_prd_getting = snAppDB.rawQuery(qry_prd_getting, null);

            if (rs_qry_prd_getting.getCount() > 0) {
                rs_qry_prd_getting.moveToFirst();
                rs_qry_prd_getting.getString(rs_qry_prd_getting.getColumnIndex("GRP"));
                prd_name = rs_qry_prd_getting.getString(rs_qry_prd_getting.getColumnIndex("PRDNM"));
                grp_nm = rs_qry_prd_getting.getString(rs_qry_prd_getting.getColumnIndex("SUB_GRP_NM"));
                orgrate = rs_qry_prd_getting.getString(rs_qry_prd_getting.getColumnIndex("ORG_RATE"));
                nosmc = rs_qry_prd_getting.getString(rs_qry_prd_getting.getColumnIndex("NOS_MC"));
                qty = rs_qry_prd_getting.getString(rs_qry_prd_getting.getColumnIndex("QTY"));
            }

            // Strips the word "Parts" from the subgroup name, so "Gasket Parts" shows as "Gasket
            // ".
            grp_nm = grp_nm.replace("Parts", "");

            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dia_sec_3);
            dialog.setTitle(current_prdcd);
            dialog.setCancelable(false);

            TextView txt_dia_sec_3_prdnm = (TextView) dialog.findViewById(R.id.txt_dia_sec_3_prdnm);
            TextView txt_dia_sec_3_prddtl1 = (TextView) dialog.findViewById(R.id.txt_dia_sec_3_prddtl1);
            TextView txt_dia_sec_3_prddtl2 = (TextView) dialog.findViewById(R.id.txt_dia_sec_3_prddtl2);
            txt_dia_sec_3_prdnm.setText(grp_nm + " " + prd_name);
            txt_dia_sec_3_prddtl1.setText("MRP: \u20b9 " + orgrate);
            txt_dia_sec_3_prddtl2.setText("Casepack: " + nosmc);

            final EditText edt_dia_sec_3_qty = (EditText) dialog.findViewById(R.id.edt_dia_sec_3_qty);
            // Normalises the saved quantity: "05" shows as 5, while null or non-numeric text
            // leaves the field empty.
            try {
                qty = Integer.toString(Integer.parseInt(qty));
            } catch (Exception e) {
                qty = "";
            }
            edt_dia_sec_3_qty.requestFocus();
            edt_dia_sec_3_qty.setText(qty);

            Button btn_dia_sec_3_reset = (Button) dialog.findViewById(R.id.btn_dia_sec_3_reset);
            Button btn_dia_sec_3_submit = (Button) dialog.findViewById(R.id.btn_dia_sec_3_submit);

            btn_dia_sec_3_reset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the entry for this product, closes the dialog and redraws so the
                    // product regains the uncounted colour.
                    delete_prd(current_prdcd);
                    dialog.dismiss();
                    what_to_do(itin_06, itin_07);
                }
            });

            btn_dia_sec_3_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String qty = "";
                    qty = edt_dia_sec_3_qty.getText().toString().trim();
                    // Empty or non-numeric input becomes "0", which insert_prd treats as removing
                    // the entry.
                    try {
                        qty = Integer.toString(Integer.parseInt(qty));
                    } catch (Exception e) {
                        qty = "0";
                    }
                    insert_prd(current_prdcd, qty);
                    dialog.dismiss();
                    what_to_do(itin_06, itin_07);
                }
            });

            dialog.show();
        }
    }

    /**
     * Each tap flips a product between quantity 1 and no entry. No row, or a row with empty or "0"
     * qty, gives 1; any other quantity, such as "3", gives 0, and insert_prd then deletes the row.
     */
    public void go_lv_get_incr(int position) {
        String current_prdcd, qty = "";

        current_prdcd = prdcd_arr.get(position).toString();
        Cursor rs_prd_lookout = snAppDB.rawQuery("SELECT  qty FROM display_prd_dtl where  dlrcd ='" + sel_dlrcd + "' and  sch_code ='" + sel_schcode + "' and timestamp ='" + timestamp + "' and PRDCD = '" + current_prdcd + "';", null);
        if (rs_prd_lookout.getCount() > 0) {
            rs_prd_lookout.moveToFirst();
            qty = rs_prd_lookout.getString(rs_prd_lookout.getColumnIndex("qty")).trim();
            if (qty == null || qty.equals("") || qty.equals("0")) {
                qty = "1";
            } else {
                qty = "0";
            }
        } else {
            qty = "1";
        }

        rs_prd_lookout.close();

        insert_prd(current_prdcd, qty);
        what_to_do(itin_06, itin_07);
    }

    /**
     * Deletes the single entry for this product under the current dealer, scheme and day, then
     * empties and collapses the search box.
     */
    public void delete_prd(String current_prdcd) {
        snAppDB.execSQL("delete from display_prd_dtl where dlrcd ='" + sel_dlrcd + "' and  sch_code ='" + sel_schcode + "' and timestamp ='" + timestamp + "' and PRDCD = '" + current_prdcd + "';");
        searchView.clearFocus();
        searchView.setQuery("", false);
        searchView.onActionViewCollapsed();
    }

    public void insert_prd(String current_prdcd, String qty) {
        // Delete-then-insert keeps at most one row per product under the current key, whatever
        // quantity is written.
        snAppDB.execSQL("delete from display_prd_dtl where dlrcd ='" + sel_dlrcd + "' and  sch_code ='" + sel_schcode + "' and timestamp ='" + timestamp + "' and PRDCD = '" + current_prdcd + "';");

        try {
            // "007" becomes "7"; non-numeric text becomes "0", and for "0" no row is inserted, so
            // the product ends up without an entry.
            qty = Integer.toString(Integer.parseInt(qty));
        } catch (Exception e) {
            qty = "0";
        }

        if (!qty.equals("0")) {
            // New rows are written with stat 'N'.
            snAppDB.execSQL("Insert into display_prd_dtl (dlrcd, sch_code, timestamp, prdcd, qty, stat)  values ('" + sel_dlrcd + "','" + sel_schcode + "','" + timestamp + "', '" + current_prdcd + "','" + qty + "', 'N' );");
        }

        searchView.clearFocus();
        searchView.setQuery("", false);
        searchView.onActionViewCollapsed();
    }

    /**
     * Hands the current group and subgroup to SNAPP_I_Activity under keys 01 and 03, then finishes
     * this screen.
     */
    public void call_itself() {
        Intent go_SNAPP_I = new Intent(this, SNAPP_I_Activity.class);
        go_SNAPP_I.putExtra(extra_message_SNAPP_E1_01, itin_06);
        go_SNAPP_I.putExtra(extra_message_SNAPP_E1_03, itin_07);
        startActivity(go_SNAPP_I);
        this.finish();
    }

    /**
     * Text of two characters or fewer is still stored in search_prod, so the next redraw from any
     * tap filters by it. Longer text jumps to the group and subgroup of the first product whose
     * code contains it.
     */
    public void loadHistory(String searc_prd) {
        search_prod = searc_prd;

        if (search_prod.length() > 2) {
            String qry_grp_subgrp = "SELECT group_cd, sub_group_code FROM org_prdnames where prdcd like ?;";

            Cursor rs_sub_gp = snAppDB.rawQuery(qry_grp_subgrp, new String[]{"%" + search_prod.trim() + "%"});

            if (rs_sub_gp.getCount() > 0) {
                rs_sub_gp.moveToFirst();
                itin_06 = rs_sub_gp.getString(rs_sub_gp.getColumnIndex("group_cd")).trim();

                // Any group other than K, W or P is mapped to "O", which show_subgrp draws with
                // its catch-all query.
                if (itin_06.equals("K") || itin_06.equals("W") || itin_06.equals("P")) {
                } else {
                    itin_06 = "O";
                }

                itin_07 = rs_sub_gp.getString(rs_sub_gp.getColumnIndex("sub_group_code")).trim();
            }

            rs_sub_gp.close();
            what_to_do(itin_06, itin_07);
        }
    }

    /**
     * Same lookup as loadHistory, but it redraws even when the text is too short for a lookup or
     * nothing matches.
     */
    public void loadHistory_OK(String searc_prd) {
        search_prod = searc_prd;
        if (search_prod.length() > 2) {
            String qry_grp_subgrp = "SELECT group_cd, sub_group_code FROM org_prdnames where prdcd like ?;";

            Cursor rs_sub_gp = snAppDB.rawQuery(qry_grp_subgrp, new String[]{"%" + search_prod.trim() + "%"});

            if (rs_sub_gp.getCount() > 0) {
                rs_sub_gp.moveToFirst();
                itin_06 = rs_sub_gp.getString(rs_sub_gp.getColumnIndex("group_cd")).trim();

                if (itin_06.equals("K") || itin_06.equals("W") || itin_06.equals("P")) {
                } else {
                    itin_06 = "O";
                }

                itin_07 = rs_sub_gp.getString(rs_sub_gp.getColumnIndex("sub_group_code")).trim();
            }

            rs_sub_gp.close();
        }
        what_to_do(itin_06, itin_07);
    }

    /**
     * Opens SNAPP_D_Activity only when the device has a camera and automatic time is on. The
     * setting is read from Settings.Global on API 17 and later and from Settings.System before
     * that; a missing setting is only printed, and nothing else happens.
     */
    public void movetoDActivity() {
        if (isDeviceSupportCamera()) {
            if (Build.VERSION.SDK_INT >= 17) {
                try {
                    if (Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME) == 1) {
                        Intent go_D = new Intent(this, SNAPP_D_Activity.class);
                        startActivity(go_D);
                        this.finish();
                    } else {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                        // set alert dialog message
                        alertDialogBuilder
                                .setMessage("Please enable Auto Date Time")
                                .setCancelable(true).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // After the alert closes, the system date settings open so the
                                // user can turn on automatic time.
                                openDateSettings();
                            }
                        });

                        // create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();

                        // show it
                        alertDialog.show();
                    }
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    if (Settings.System.getInt(getContentResolver(), Settings.System.AUTO_TIME) == 1) {
                        Intent go_D = new Intent(this, SNAPP_D_Activity.class);
                        startActivity(go_D);
                        this.finish();
                    } else {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                        // set alert dialog message
                        alertDialogBuilder
                                .setMessage("Please enable Auto Date Time")
                                .setCancelable(true).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                openDateSettings();
                            }
                        });

                        // create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();

                        // show it
                        alertDialog.show();
                    }
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            // set alert dialog message
            alertDialogBuilder
                    .setMessage("Your Device does not support Camera.")
                    .setCancelable(true).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        }
    }

    /**
     * True when the package manager reports the camera feature.
     */
    private boolean isDeviceSupportCamera() {
        if (getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts the date settings screen only if some activity resolves the intent, which avoids an
     * exception when none does.
     */
    public void openDateSettings() {
        Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Opens SNAPP_O_Activity and finishes this screen.
     */
    public void Move_toUpload() {
        Intent go_O = new Intent(this, SNAPP_O_Activity.class);
        startActivity(go_O);
        this.finish();
    }

    /**
     * Colours each subgroup cell from subgrp_arr at the same position, so the list must hold
     * exactly one entry per grid item.
     */
    public class CustomAdapter extends SimpleAdapter {

        public CustomAdapter(Context context, List<? extends Map<String, ?>> data,
                             int resource, String from[], int to[]) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // "0" marks an unselected subgroup and gets the dimmed colour; the selected one gets
            // the highlight.
            if (subgrp_arr.get(position).trim().equals("0")) {
                view.setBackgroundColor(Color.parseColor("#66000000"));
            } else {
                view.setBackgroundColor(Color.parseColor("#660000ff"));
            }
            return view;
        }
    }

    /**
     * Colours each product cell from prdqty_arr at the same position, so entered products stand
     * out from those still at quantity "0".
     */
    public class CustomAdapterS extends SimpleAdapter {

        public CustomAdapterS(Context context, List<? extends Map<String, ?>> data,
                              int resource, String from[], int to[]) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            if (prdqty_arr.get(position).trim().equals("0")) {
                view.setBackgroundColor(Color.parseColor("#660000ff"));
            } else {
                view.setBackgroundColor(Color.parseColor("#66008000"));
            }
            return view;
        }
    }

}
