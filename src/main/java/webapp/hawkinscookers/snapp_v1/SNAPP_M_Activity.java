/*
 * Searches for schemes belonging to a dealer code the user types in. start_move opens the SQLite
 * database, blanks the labels and hides the detail, error and list panels, then runs chk_auth,
 * which sends an unverified user to SNAPP_A_Activity. btn_search_dlr reads the entered code and
 * queries schemes with status 'U'. It then either fills the ListView with them or shows the error
 * panel.
 */
package webapp.hawkinscookers.snapp_v1;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class SNAPP_M_Activity extends AppCompatActivity {
    private static final String IMAGE_DIRECTORY_NAME = "HawkSNAPP";
    static SQLiteDatabase snAppDB;
    EditText edt_n_dlrcd;
    TextView txt_n_dlrcd,txt_n_reln,txt_n_dlrnm,txt_n_twn;
    LinearLayout ll_n_dlr_err,ll_n_dlrdtl;
    ListView ll_n_sch;
    ArrayList<String> scheme_arr;
    /**
     * Holds the last searched dealer code, trimmed but in the case the user typed; start_move
     * resets it to "".
     */
    static String dlrcd;
    SimpleAdapter AD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snapp_m);
        start_move();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_snapp_m, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without doing anything; every other item goes to the
            // superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void start_move(){
        snAppDB = openOrCreateDatabase("SNAPP_3_0", MODE_PRIVATE, null);
        edt_n_dlrcd = (EditText) findViewById(R.id.edt_n_dlrcd);
        ll_n_dlrdtl = (LinearLayout) findViewById(R.id.ll_n_dlrdtl);
        txt_n_dlrcd = (TextView) findViewById(R.id.txt_n_dlrcd);
        txt_n_reln = (TextView) findViewById(R.id.txt_n_reln);
        txt_n_dlrnm = (TextView) findViewById(R.id.txt_n_dlrnm);
        txt_n_twn = (TextView) findViewById(R.id.txt_n_twn);
        ll_n_dlr_err = (LinearLayout) findViewById(R.id.ll_n_dlr_err);
        ll_n_sch = (ListView) findViewById(R.id.ll_n_sch);
        edt_n_dlrcd.setText("");
        txt_n_dlrcd.setText("");txt_n_reln.setText("");txt_n_dlrnm.setText("");txt_n_twn.setText("");
        ll_n_dlrdtl.setVisibility(View.GONE);ll_n_dlr_err.setVisibility(View.GONE);ll_n_sch.setVisibility(View.GONE);
        dlrcd="";
        // Runs last, after every view is bound and reset. If it finishes the activity, nothing
        // else in onCreate runs.
        chk_auth();
    }

    /**
     * Any verf_dtl row with stat_verf 'OK' counts as verified; otherwise this opens
     * SNAPP_A_Activity and finishes this screen.
     */
    public void chk_auth(){
        String sqlquery = "SELECT * FROM verf_dtl WHERE stat_verf = 'OK';";
        Cursor A = snAppDB.rawQuery(sqlquery, null);
        int t_rec = A.getCount();
        if (t_rec == 0) {
            startActivity(new Intent(SNAPP_M_Activity.this, SNAPP_A_Activity.class));
            finish();
        }
        A.close();
    }

    public void btn_search_dlr(View view){
        List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
        InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's current state, so a search can hide a keyboard that
        // is already showing.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        // Clears the previous search's output before each new search.
        txt_n_dlrcd.setText("");txt_n_dlrnm.setText("");txt_n_twn.setText("");txt_n_reln.setText("");
        ll_n_dlr_err.setVisibility(View.GONE);
        scheme_arr = new ArrayList<String>();
        dlrcd=edt_n_dlrcd.getText().toString().trim();
        // Only the typed dealer's schemes whose document and pictures are all in status 'U' are
        // listed.
        String sqlquery="select sch_code from (SELECT sch_code from doc_sch_dtl a where stat in ('U') " +
                "and a.maxdocno in (select b.maxdocno from doc_pic_dtl b where stat is ('U') and pic_id in (select pic_id" +
                " from pic_dtl where stat in ('U') and dlrcd = ?))) A order by a.sch_code";
        // The code is upper-cased only for the query, so a lower-case entry still matches codes
        // stored in upper case.
        Cursor cursor = snAppDB.rawQuery(sqlquery, new String[]{dlrcd.toUpperCase()});
        int count = cursor.getCount();
        // When no rows match, the list is hidden and the "No details" panel shown.
        if (count > 0) {
            cursor.moveToFirst();
            String sch_code="";
            for (int i = 0; i < count; i++) {
                sch_code = cursor.getString(cursor.getColumnIndex("sch_code")).trim();
                final HashMap<String, String> PicMap = new HashMap<String, String>();
                PicMap.put("A", sch_code);
                fillMaps.add(PicMap);
                // scheme_arr gets one entry per list row, in the same sorted order as the
                // adapter's data.
                scheme_arr.add(sch_code);
                cursor.moveToNext();
            }
            cursor.close();
            String[] from = {"A"};
            // Each row's "A" value is written into the view with id ll_n_sch inside the
            // scheme_list layout.
            int[] to = {R.id.ll_n_sch};
            AD = new SimpleAdapter(SNAPP_M_Activity.this, fillMaps, R.layout.scheme_list, from, to);
            ll_n_sch.setAdapter(AD);
            ll_n_sch.setVisibility(View.VISIBLE);
        } else {
            cursor.close();
            ll_n_sch.setVisibility(View.GONE);
            ll_n_dlr_err.setVisibility(View.VISIBLE);
        }

    }
}
