/*
 * Shows a summary of the active dealer's current document, read from the local SQLite database.
 * start_move first checks for a verified user, then looks up the user code, the active dealer and
 * that dealer's document number in turn, each lookup feeding the next query. The header texts show
 * dealer name, town, scheme and level. The lower list shows product quantities with subgroup,
 * group and "Others" totals, and CustomAdapter shades those total rows using a parallel list of
 * product codes. The forward button deletes the document's picture rows before opening
 * SNAPP_K_Activity; back and reset both open SNAPP_I_Activity.
 */
package webapp.hawkinscookers.snapp_v1;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SNAPP_J_Activity extends AppCompatActivity {

    /**
     * Shared by every instance because it is static; start_move closes any handle still open
     * before reopening, so only one connection is held.
     */
    static SQLiteDatabase snAppDB;

    TextView txt_j_dlrnm,txt_j_dlrtwn, txt_j_sch, txt_j_lvl;
    ListView lv_j_hdr,lv_j_prd;
    SimpleAdapter AD;
    CustomAdapter AD1;
    /**
     * Holds product codes in the same order as the rows given to AD1, because CustomAdapter looks
     * up each row's code by position; both lists are rebuilt together in Bind_data.
     */
    ArrayList<String> prd_arr = null;


    /**
     * Static, so start_move clears these before the lookups; each lookup stores "" when it finds
     * no row, and later queries still run with that value.
     */
    static String usrid, dlrcd, mdocno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snapp_j);
        start_move();

        // Keeps the soft keyboard hidden when the screen opens.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_snapp_a, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }


        // Any other menu item is reported as handled without doing anything.
        return true;
    }

    void start_move(){
        if (snAppDB != null) snAppDB.close();
        snAppDB = openOrCreateDatabase("SNAPP_3_0", MODE_PRIVATE, null);

        txt_j_dlrnm = (TextView) findViewById(R.id.txt_j_dlrnm);
        txt_j_dlrtwn = (TextView) findViewById(R.id.txt_j_dlrtwn);
        txt_j_sch = (TextView) findViewById(R.id.txt_j_sch);
        txt_j_lvl = (TextView) findViewById(R.id.txt_j_lvl);

        lv_j_hdr = (ListView) findViewById(R.id.lv_j_hdr);
        lv_j_prd = (ListView) findViewById(R.id.lv_j_prd);


        // Cleared so that values left in these static fields by an earlier instance cannot carry
        // into this one.
        usrid="";  dlrcd ="" ; mdocno = "";

        txt_j_sch.setText("");
        txt_j_lvl.setText("");
        txt_j_dlrnm.setText("");
        txt_j_dlrtwn.setText("");

        // finish() inside chk_auth does not return from this method, so the lookups and list
        // binding below still run when no verified user exists.
        chk_auth();

        // The order matters: sel_docno filters on dlrcd, and Bind_hdr and Bind_data both filter on
        // mdocno.
        sel_usr();
        sel_dlr();
        sel_docno();

        Bind_hdr();

        Bind_data();
    }

    public void chk_auth(){
        Cursor verf_cs = snAppDB.rawQuery("SELECT * FROM verf_dtl WHERE stat_verf = 'OK';", null);
        if(verf_cs.getCount()==0)
        { startActivity(new Intent(SNAPP_J_Activity.this, SNAPP_A_Activity.class));
          finish(); }
        verf_cs.close();
    }

    public void sel_usr(){
        Cursor verf_cs = snAppDB.rawQuery("SELECT * FROM verf_dtl WHERE stat_verf = 'OK';", null);
        if(verf_cs.getCount()>0)
        {
            // If several verified rows exist, only the first one is used.
            verf_cs.moveToFirst();
            usrid = verf_cs.getString(verf_cs.getColumnIndex("usrcd")).trim();
        } else {
            usrid="";
        }
        verf_cs.close();
    }

    public void sel_dlr(){
        Cursor active_cs = snAppDB.rawQuery("SELECT * FROM dlr_active ;", null);
        if(active_cs.getCount()>0)
        {
            active_cs.moveToFirst();
            dlrcd = active_cs.getString(active_cs.getColumnIndex("dlrcd")).trim();
        } else {
            dlrcd="";
        }
        active_cs.close();


        // For dealer code D01, name X and relation Y, the label reads "D01 - X (Y)". With no
        // matching row, both texts stay blank as cleared in start_move.
        Cursor dlrname_cs = snAppDB.rawQuery("SELECT * FROM dlr_searchlist WHERE dlrcd = ?;", new String[]{dlrcd.trim()});
        if(dlrname_cs.getCount()>0)
        {
            dlrname_cs.moveToFirst();
            String dlrn = dlrname_cs.getString(dlrname_cs.getColumnIndex("dlrnm")).trim();
            String twn = dlrname_cs.getString(dlrname_cs.getColumnIndex("twn_nm")).trim();
            String rln = dlrname_cs.getString(dlrname_cs.getColumnIndex("reln")).trim();
            txt_j_dlrnm.setText(dlrcd+" - "+dlrn+" ("+rln+")");
            txt_j_dlrtwn.setText(twn);
        }
        dlrname_cs.close();
    }


    public void sel_docno(){
        Cursor maxdoc_cs = snAppDB.rawQuery("SELECT * FROM dlr_maxdoc_no where dlrcd = ? ;", new String[]{dlrcd});
        if(maxdoc_cs.getCount()>0)
        {
            maxdoc_cs.moveToFirst();
            mdocno = maxdoc_cs.getString(maxdoc_cs.getColumnIndex("maxdocno")).trim();
        } else {
            mdocno = "";
        }
        maxdoc_cs.close();
    }

    /* ---------- List View Binding ---------- */
    public void Bind_hdr()
    {
        String qry_sel =   "SELECT * from  doc_sch_dtl where maxdocno = ?;";
        Cursor hdr_cs = snAppDB.rawQuery(qry_sel, new String[]{mdocno.trim()});
        // Only the first matching row is shown; with none, scheme and level stay blank.
        if (hdr_cs.getCount() > 0) {
            hdr_cs.moveToFirst();
            String sch = hdr_cs.getString(hdr_cs.getColumnIndex("sch_code")).trim();
            String lvl = hdr_cs.getString(hdr_cs.getColumnIndex("lvl")).trim();

            txt_j_sch.setText(sch);
            txt_j_lvl.setText(lvl);
        }
        hdr_cs.close();


        // A one-row list of fixed column titles, shown above the product list.
        List<Map<String, String>> dataHeader = new ArrayList<Map<String, String>>();
        Map<String, String> headerValue = new HashMap<String, String>();
        headerValue.put("A", "Product");
        headerValue.put("B", "Qty");
        dataHeader.add(headerValue);
        String[] fromHeader = {"A", "B"};
        int[] toHeader = { R.id.txt_lsv_j_prdcd, R.id.txt_lsv_j_qty};
        AD = new SimpleAdapter(SNAPP_J_Activity.this, dataHeader, R.layout.lsv_j_prd, fromHeader, toHeader);
        lv_j_hdr.setAdapter(AD);
    }

    public  void  Bind_data(){
        prd_arr = new ArrayList<String>();

        List<Map<String, String>> dataSet = new ArrayList<Map<String, String>>();
        String cmd = "" ;

        // Four branches are joined. WT 1 rows are single products, WT 2 rows are subgroup totals,
        // and WT 3 rows are group totals for K and W plus one Others total. Each total takes the
        // highest numeric sl_no of its members, so sorting by SL_NO then WT places it after its
        // last member. For example, products at sl_no 4 and 7 give a subgroup total at 7, which
        // sorts after product 7. UNION also drops exactly repeated rows.
        cmd = cmd+ "select SL_NO, GRP, PRDCD, SUB_GRP_NM, PRDNM, QTY, WT from (";
        cmd = cmd+ "select DISTINCT A.sl_no SL_NO, A.group_cd GRP, A.PRDCD PRDCD, B.sub_group_name SUB_GRP_NM, A.prd_name PRDNM, E.QTY QTY, '1' WT from " +
                "org_prdnames A, org_subgrpnames B, org_prdrates C, doc_prd_dtl E where A.sub_group_code = B.sgn " +
                "AND  A.PRDCD = E.PRDCD AND A.sl_no= C.sl_no AND E.maxdocno = ? ";
        cmd = cmd+ "union ";
        cmd = cmd+ "select max(cast(A.sl_no as decimal) ) SL_NO, '' GRP, 'TOTAL' PRDCD, B.sub_group_name SUB_GRP_NM, '' PRDNM, SUM(E.QTY) QTY, '2' WT from " +
                    "org_prdnames A, org_subgrpnames B, org_prdrates C, doc_prd_dtl E where A.sub_group_code = B.sgn " +
                    "AND  A.PRDCD = E.PRDCD AND A.sl_no= C.sl_no AND E.maxdocno = ? GROUP BY B.sub_group_name ";
        cmd = cmd+ "union ";
        cmd = cmd+ "select max(cast(A.sl_no as decimal) ) SL_NO, A.group_cd GRP, 'TOTAL' PRDCD, A.group_cd SUB_GRP_NM, '' PRDNM, SUM(E.QTY) QTY, '3' WT from " +
                "org_prdnames A, org_subgrpnames B, org_prdrates C, doc_prd_dtl E where A.sub_group_code = B.sgn " +
                "AND  A.PRDCD = E.PRDCD AND A.sl_no= C.sl_no AND E.maxdocno = ? AND A.group_cd in ('K','W') GROUP BY A.group_cd ";
        cmd = cmd+ " union ";
        // Everything outside groups K and W is summed into one "Others" total; grouping by the
        // constant name keeps this branch from yielding a row when no products match.
        cmd = cmd+ "select max(cast(A.sl_no as decimal) ) SL_NO, '' GRP, 'TOTAL' PRDCD, 'Others' SUB_GRP_NM, '' PRDNM, SUM(E.QTY) QTY, '3' WT from " +
                "org_prdnames A, org_subgrpnames B, org_prdrates C, doc_prd_dtl E where A.sub_group_code = B.sgn " +
                "AND  A.PRDCD = E.PRDCD AND A.sl_no= C.sl_no AND E.maxdocno = ? AND A.group_cd NOT in ('K','W') GROUP BY SUB_GRP_NM ";

        cmd = cmd+ ") T   ";

        cmd = cmd+ " ORDER BY cast(SL_NO as decimal), WT;";

        // There is one placeholder per branch, all bound to the same document number.
        Cursor data_cs = snAppDB.rawQuery(cmd, new String[]{mdocno, mdocno, mdocno, mdocno});
        int count = data_cs.getCount();
        if (count > 0) {
            data_cs.moveToFirst();
            for (int i = 0; i < count; i++) {

                String prd_code = data_cs.getString(data_cs.getColumnIndex("PRDCD"));
                String prd_name = data_cs.getString(data_cs.getColumnIndex("PRDNM"));
                String sub_group_name = data_cs.getString(data_cs.getColumnIndex("SUB_GRP_NM"));
                String qty = data_cs.getString(data_cs.getColumnIndex("QTY"));

                // Group-total rows carry the group code in SUB_GRP_NM, so K and W are swapped for
                // their display labels here.
                if(sub_group_name.equals("K")){
                    sub_group_name = "CKR";
                } else  if(sub_group_name.equals("W")){
                    sub_group_name = "CWR";
                }

                // "Parts" is removed from subgroup names on product rows only; total rows keep the
                // name unchanged.
                if(!prd_code.equals("TOTAL"))
                {sub_group_name = sub_group_name.replace("Parts","");}

                // Added in step with dataSet, so that index i in both lists refers to the same
                // row.
                prd_arr.add(prd_code );

                Map<String, String> dataValue = new HashMap<String, String>();
                dataValue.put("A1", prd_code);
                // Total rows have an empty PRDNM, so their label is just the subgroup or group
                // name followed by a space.
                dataValue.put("A2", sub_group_name+" "+prd_name);
                dataValue.put("C", qty);
                dataSet.add(dataValue);

                data_cs.moveToNext();
            }
        }
        data_cs.close();

        String[] from = {  "A1","A2", "C"};
        // Product code, label and quantity fill the three text views of each lv_sec_4_list row.
        int[] to = { R.id.lv_sec_4_4_a_list, R.id.lv_sec_4_2_a_list, R.id.lv_sec_4_2_b_list};

        AD1 = new CustomAdapter(SNAPP_J_Activity.this, dataSet, R.layout.lv_sec_4_list, from, to);
        lv_j_prd.setAdapter(AD1);
    }
    /* ---------- List View Binding ---------- */

    public void reset_back (View vw)
    {
        startActivity(new Intent(SNAPP_J_Activity.this, SNAPP_I_Activity.class));
        finish();
    }

    public void next_step (View vw)
    {
        // Removes the picture rows stored for this document before moving on to SNAPP_K_Activity.
        snAppDB.execSQL("DELETE FROM  doc_pic_dtl WHERE maxdocno in(?);", new Object[]{mdocno.trim()});
        startActivity(new Intent(SNAPP_J_Activity.this, SNAPP_K_Activity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(SNAPP_J_Activity.this, SNAPP_I_Activity.class));
        finish();
    }

    /**
     * A non-static inner class, so it reads the activity's current prd_arr.
     */
    public class CustomAdapter extends SimpleAdapter{

        public CustomAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The background is set on both branches because ListView reuses row views; otherwise
            // a reused total row would keep its highlight.
            View view = super.getView(position, convertView, parent);

            // Total rows get a highlighted background
            if(prd_arr.get(position).trim().equals("TOTAL")){
                view.setBackgroundColor(Color.parseColor("#66CCFFCC"));
            }else{
                view.setBackgroundColor(Color.parseColor("#66ffffff"));
            }
            return view;
        }
    }

}
