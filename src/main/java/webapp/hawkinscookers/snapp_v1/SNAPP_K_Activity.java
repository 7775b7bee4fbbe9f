/*
 * Lets the user choose which stored pictures belong to the active dealer's current document, then
 * hands off to another screen. start_move opens the SQLite database, checks verification and loads
 * the user, dealer, document number and scheme code into static fields. Bind_data then fills the
 * scheme and level labels, and Bind_Grid builds the picture grid from those labels, so this order
 * is required. Tapping a picture adds or removes its row in doc_pic_dtl and rebuilds the grid,
 * which CustomAdapter shades from the parallel sel_picid list. The go_* and On* handlers write
 * single-row hand-off tables before starting the next activity and finishing this one.
 */
package webapp.hawkinscookers.snapp_v1;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class SNAPP_K_Activity extends AppCompatActivity {
    /**
     * Folder under external storage; its Thumbnails subfolder holds the jpg shown for each grid
     * cell.
     */
    private static final String IMAGE_DIRECTORY_NAME = "HawkSNAPP";
    GridView PhoneImageGrid;
    /**
     * Parallel to the grid rows: index i holds the picture id and the group flag for cell i ("1"
     * linked to the document, "2" available). Both lists are replaced on every Bind_Grid.
     */
    ArrayList<String> pic_arr = null,sel_picid=null;
    /**
     * Static, so these outlive this activity instance. sel_docno rewrites mdocno each start, but
     * schcd keeps an earlier value when the document has no scheme row.
     */
    static String mdocno, dlrcd, usrid,schcd,Img_path;
    /**
     * One static handle used by every method here; start_move opens it.
     */
    static SQLiteDatabase snAppDB;
    TextView txt_k_dlrnm, txt_k_dlrtwn, txt_k_sch, txt_k_lvl;
    private CustomAdapter AD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snapp_k);
        start_move();
        // chk_auth may already have finished this activity and opened the login screen, so stop
        // before touching the database or grid.
        if (isFinishing()) return;
        // Removes picture rows that have neither a comment nor a dealer. rawQuery runs its
        // statement only when the cursor is read, so getCount is what makes the delete take
        // effect.
        Cursor A = snAppDB.rawQuery("delete FROM pic_dtl WHERE (comment = '' or comment is null) and (dlrcd = '' or dlrcd is  null) ;", null);
        int pic_cnt = A.getCount();
        A.close();
        // Bind_data must run before Bind_Grid, because the grid query filters on the scheme code
        // that Bind_data puts into txt_k_sch.
        Bind_data();
        Bind_Grid();
        PhoneImageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pic_selected(position);
            }
        });
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_snapp_a, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up arrow triggers an action, yet every item is reported as handled by returning
        // true.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Back always opens SNAPP_J_Activity and closes this screen, rather than returning to whatever
     * screen came before.
     */
    public void onBackPressed() {
        startActivity(new Intent(SNAPP_K_Activity.this, SNAPP_J_Activity.class));
        finish();
    }

    void start_move() {
        snAppDB = openOrCreateDatabase("SNAPP_3_0", MODE_PRIVATE, null);
               //----- SET OBJECT -----
        txt_k_sch = ((TextView) findViewById(R.id.txt_k_sch));
        txt_k_lvl = ((TextView) findViewById(R.id.txt_k_lvl));
        txt_k_dlrnm = ((TextView) findViewById(R.id.txt_k_dlrnm));
        txt_k_dlrtwn = ((TextView) findViewById(R.id.txt_k_dlrtwn));
        PhoneImageGrid = ((GridView) findViewById(R.id.PhoneImageGrid));
        // Blanked first, so a dealer or document with no matching row leaves empty labels instead
        // of layout text.
        txt_k_dlrnm.setText("");txt_k_dlrtwn.setText("");txt_k_lvl.setText("");txt_k_sch.setText("");
        pic_arr = new ArrayList<String>();
        sel_picid = new ArrayList<String>();
        // If verification is missing, chk_auth switches to the login screen and nothing else runs.
        chk_auth();
        if (isFinishing()) return;
        // sel_dlr must come before sel_docno, which looks up the document by the dlrcd that
        // sel_dlr sets.
        sel_usr();
        sel_dlr();
        sel_docno();
    }

    /**
     * Any verf_dtl row with stat_verf 'OK' counts as verified. Without one, it opens
     * SNAPP_A_Activity and finishes, and callers detect this through isFinishing.
     */
    public void chk_auth() {
        String sqlquery = "SELECT * FROM verf_dtl WHERE stat_verf = 'OK';";
        Cursor cursor = snAppDB.rawQuery(sqlquery, null);
        if (cursor.getCount() == 0) {
            startActivity(new Intent(this, SNAPP_A_Activity.class));
            finish();
        }
        cursor.close();
    }

    public void sel_usr() {
        String sqlquery = "SELECT * FROM verf_dtl WHERE stat_verf = 'OK';";
        Cursor cursor = snAppDB.rawQuery(sqlquery, null);
        cursor.getCount();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Only the first verified row's user code is used; with no row, usrid keeps its
            // previous static value.
            usrid = cursor.getString(cursor.getColumnIndex("usrcd")).trim();
        }
        cursor.close();
    }

    public void sel_dlr() {
        String sqlquery = "SELECT * FROM dlr_active ;";
        Cursor cursor = snAppDB.rawQuery(sqlquery, null);
        cursor.getCount();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // The first dlr_active row is the current dealer. With none, dlrcd becomes "" and the
            // name lookup below finds nothing, leaving the labels blank.
            dlrcd = cursor.getString(cursor.getColumnIndex("dlrcd")).trim();
        } else {
            dlrcd = "";
        }
        cursor.close();
        sqlquery = "SELECT * FROM dlr_searchlist WHERE dlrcd = ?;";
        cursor = snAppDB.rawQuery(sqlquery, new String[]{dlrcd.trim()});
        cursor.getCount();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            String dlrnm = cursor.getString(cursor.getColumnIndex("dlrnm")).trim();
            String twn_nm = cursor.getString(cursor.getColumnIndex("twn_nm")).trim();
            String reln = cursor.getString(cursor.getColumnIndex("reln")).trim();
            // Example: code D01, name Alpha and relation R show as "D01 - Alpha (R)".
            txt_k_dlrnm.setText(dlrcd + " - " + dlrnm + " (" + reln + ")");
            txt_k_dlrtwn.setText(twn_nm);
        }
        cursor.close();
    }

    /**
     * mdocno and schcd are emptied when the dealer has no document row.
     */
    public void sel_docno() {
        String sqlquery = "SELECT * FROM dlr_maxdoc_no where dlrcd = ? ;";
        Cursor cursor = snAppDB.rawQuery(sqlquery, new String[]{dlrcd});
        cursor.getCount();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // The first matching maxdocno becomes the document number that every later query and
            // insert on this screen uses.
            mdocno = cursor.getString(cursor.getColumnIndex("maxdocno")).trim();
            sqlquery = "SELECT sch_code  FROM doc_sch_dtl where maxdocno = ? ;";
            Cursor schCursor = snAppDB.rawQuery(sqlquery, new String[]{mdocno});
            schCursor.getCount();
            if (schCursor.getCount() > 0) {
                schCursor.moveToFirst();
                schcd = schCursor.getString(schCursor.getColumnIndex("sch_code")).trim();
            }
            schCursor.close();
        } else {
            mdocno = "";
            schcd = "";
        }
        cursor.close();
    }

    public void Bind_data() {
        // Shows the scheme code and level of the document's first scheme row. With no row, both
        // labels stay blank and Bind_Grid then filters on an empty scheme.
        String sqlquery = "SELECT * from doc_sch_dtl where maxdocno = ?;";
        Cursor cursor = snAppDB.rawQuery(sqlquery, new String[]{mdocno.trim()});
        cursor.getCount();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            String sch_code = cursor.getString(cursor.getColumnIndex("sch_code")).trim();
            String lvl = cursor.getString(cursor.getColumnIndex("lvl")).trim();
            txt_k_sch.setText(sch_code);
            txt_k_lvl.setText(lvl);
        }
        cursor.close();
    }

    public void Bind_Grid() {
        pic_arr = new ArrayList<String>();
        sel_picid = new ArrayList<String>();
        List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
        String img_path,comment,time;
        String sel_sch=txt_k_sch.getText().toString().trim();
        // Builds two groups, merged and sorted by numeric pic_id. WT '1' holds pictures already
        // linked to this document in doc_pic_dtl. WT '2' holds pictures not linked to it and
        // without a snapp_list_upld row whose mdocno is non-empty or null. Both groups keep only
        // pictures for this dealer or a blank dealer, for the selected or a blank scheme, and with
        // a non-blank stat.
        String sqlquery = "select " +
                "pic_id, pic_name,comment,pic_time, WT from ("+
                "SELECT pic_id, pic_name,comment,pic_time, '1' WT " +
                " from pic_dtl where dlrcd in ( ?,'') and sch_cd in('',?) and stat not in ('') " +
                "and pic_id in ( select pic_id from doc_pic_dtl where maxdocno = ? and stat not in ('')) " +
                "union " +
                        "SELECT pic_id, pic_name,comment,pic_time, '2' WT "+
                        " from pic_dtl where dlrcd in ( ?,'') and stat not in ('') and sch_cd in ('',?) "+
                        "and pic_id not in(select pic_id from snapp_list_upld where mdocno not in('') or mdocno is null) "+
                        "and pic_id not in ( select pic_id from doc_pic_dtl where maxdocno = ? and stat not in (''))" +
                        ") A order by cast(pic_id as decimal);";
        String pic_id = "", pic_nm = "";
        // The six arguments give dealer, scheme and document twice, matching the placeholder order
        // in each half of the union.
        Cursor c = snAppDB.rawQuery(sqlquery, new String[]{dlrcd.trim(), sel_sch.trim(), mdocno.trim(),
                dlrcd.trim(), sel_sch.trim(), mdocno.trim()});
        int Count = c.getCount();
        if (Count > 0) {
            c.moveToFirst();
            for (int i = 0; i < Count; i++) {
                pic_nm = c.getString(c.getColumnIndex("pic_name")).trim();
                pic_id = c.getString(c.getColumnIndex("pic_id")).trim();
                String wt = c.getString(c.getColumnIndex("WT")).trim();
                comment = c.getString(c.getColumnIndex("comment")).trim();
                time = c.getString(c.getColumnIndex("pic_time")).trim();
                // Converts the stored "yyyy-MM-dd HH:mm:ss" text into the shorter "dd-MMM-yy
                // HH:mm" form shown under each thumbnail, dropping the seconds and abbreviating
                // the month.
                SimpleDateFormat dt1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date onlytime = null;
                try {
                    onlytime=dt1.parse(time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                DateFormat dateformat = new SimpleDateFormat("dd-MMM-yy HH:mm");
                time = dateformat.format(onlytime);

                // The thumbnail file is named after pic_name, for example "abc" becomes <external
                // storage>/HawkSNAPP/Thumbnails/abc.jpg.
                img_path = Environment.getExternalStorageDirectory() + "/" + IMAGE_DIRECTORY_NAME + "/" + "Thumbnails" + File.separator + pic_nm+".jpg";
                final HashMap<String, String> PicMap = new HashMap<String, String>();
                // Keys A, B and C reach the thumbnail, comment and time views through the from/to
                // arrays below.
                PicMap.put("A", img_path);
                PicMap.put("B", comment);
                PicMap.put("C", time);
                // pic_arr, sel_picid and fillMaps grow together, so grid position i indexes all
                // three.
                pic_arr.add(pic_id);
                sel_picid.add(wt);
                fillMaps.add(PicMap);
                c.moveToNext();
            }
        }
        c.close();
        String[] from = {"A", "B", "C"};
        int[] to = {R.id.thumbImage, R.id.txt_comment, R.id.txt_time};
        AD = new CustomAdapter(SNAPP_K_Activity.this, fillMaps, R.layout.galleryitem, from, to);
        PhoneImageGrid.setAdapter(AD);
    }

    /**
     * Toggles a picture's link. A WT "1" picture loses its doc_pic_dtl rows for this document or a
     * blank document. Any other picture first has those rows cleared and then gets one new row
     * (document, picture, '', '', 'N'). Rebuilding the grid moves the picture into its new group
     * and recolours it.
     */
    private void pic_selected(int position) {
        String pic_id = pic_arr.get(position).toString().trim();
        if (sel_picid.get(position).toString().trim().equals("1")){
            snAppDB.execSQL("DELETE FROM  doc_pic_dtl WHERE pic_id = ? and maxdocno in('',?);", new Object[]{pic_id, mdocno.trim()});
        }else {
            snAppDB.execSQL("DELETE FROM  doc_pic_dtl WHERE pic_id = ? and maxdocno in('',?);", new Object[]{pic_id, mdocno.trim()});
            // The delete just above leaves exactly one link row for this picture and document once
            // this insert runs.
            snAppDB.execSQL("INSERT INTO  doc_pic_dtl VALUES (?,?,'','','N');", new Object[]{mdocno.trim(), pic_id.trim()});
        }
        Bind_Grid();
    }

    public void go_back(View view) {
        startActivity(new Intent(SNAPP_K_Activity.this, SNAPP_J_Activity.class));
        finish();
    }

    @SuppressWarnings("deprecation")
    public void go_next(View view) {
        // Counts every link row for the current document, including ones for pictures the grid
        // filters out.
        Cursor cursor = snAppDB.rawQuery("select * from doc_pic_dtl where maxdocno in (?) ;", new String[]{mdocno.trim()});
        int pic_cnt = cursor.getCount();
        cursor.close();
        // With no linked picture, the dialog offers only two choices: go home, or dismiss and keep
        // selecting.
        if(pic_cnt==0) {
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage("Image is not selected!!");
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setNegativeButton("Go to Home", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    go_home();
                }
            });

            alertDialogBuilder.setPositiveButton("Select Image", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert1 = alertDialogBuilder.create();
            alert1.show();
        }else{
            // Emptied first, so sel_sch_dlr holds exactly one dealer and scheme pair for
            // SNAPP_L_Activity.
            snAppDB.execSQL("delete from sel_sch_dlr");
            snAppDB.execSQL("insert into sel_sch_dlr (dlrcd,sch_cd) values(?,?)", new Object[]{String.valueOf(dlrcd), String.valueOf(schcd)});
            startActivity(new Intent(SNAPP_K_Activity.this, SNAPP_L_Activity.class));
            finish();
        }
    }

    public void go_home(View view) {
        go_home();
    }

    /**
     * Shared by the Home button and the empty-selection dialog.
     */
    public void go_home() {
        startActivity(new Intent(SNAPP_K_Activity.this, SNAPP_C_Activity.class));
        finish();
    }

    /**
     * Resets the single-row hand-off tables and empties temp_take_more_pics_dtl before opening
     * SNAPP_D_Activity. The tables are: the last saved dealer, a 'TM' option with the dealer and
     * scheme, and form_fill_mtpic with document, dealer, scheme and actv 'K'. The scheme here
     * comes from the label, not from schcd.
     */
    public void OnTAS(View view) {
        snAppDB.execSQL("DELETE FROM dlr_last_saved");
        snAppDB.execSQL("INSERT INTO dlr_last_saved (dlrcd) values(?)", new Object[]{String.valueOf(dlrcd)});
        snAppDB.execSQL("DELETE FROM sel_option;");
        // TM: take more pictures
        snAppDB.execSQL("Insert INTO sel_option(opcd , comment , dlrcd , sch_code) values('TM','',?,?);",
                new Object[]{String.valueOf(dlrcd), txt_k_sch.getText().toString()});
        snAppDB.execSQL("DELETE FROM form_fill_mtpic");
        snAppDB.execSQL("INSERT INTO form_fill_mtpic (maxdocno, dlrcd, sch_code, actv) values(?,?,?,'K');",
                new Object[]{String.valueOf(mdocno), String.valueOf(dlrcd), txt_k_sch.getText().toString()});
        snAppDB.execSQL("DELETE FROM temp_take_more_pics_dtl;");
        startActivity(new Intent(SNAPP_K_Activity.this, SNAPP_D_Activity.class));
        finish();
    }

    /**
     * Writes the same rows as OnTAS; the only difference is that it opens SNAPP_F_Activity.
     */
    public void OnCFG(View view) {
        snAppDB.execSQL("DELETE FROM dlr_last_saved");
        snAppDB.execSQL("INSERT INTO dlr_last_saved (dlrcd) values(?)", new Object[]{String.valueOf(dlrcd)});
        snAppDB.execSQL("DELETE FROM sel_option;");
        // TM: take more pictures
        snAppDB.execSQL("Insert INTO sel_option(opcd , comment , dlrcd , sch_code) values('TM','',?,?);",
                new Object[]{String.valueOf(dlrcd), txt_k_sch.getText().toString()});
        snAppDB.execSQL("DELETE FROM form_fill_mtpic");
        snAppDB.execSQL("INSERT INTO form_fill_mtpic (maxdocno, dlrcd, sch_code, actv) values(?, ?,?,'K');",
                new Object[]{String.valueOf(mdocno), String.valueOf(dlrcd), txt_k_sch.getText().toString()});
        snAppDB.execSQL("DELETE FROM temp_take_more_pics_dtl;");
        startActivity(new Intent(SNAPP_K_Activity.this, SNAPP_F_Activity.class));
        finish();
    }


    /**
     * Adds padding to each grid cell and tints it by its group flag, so linked pictures stand out
     * from available ones.
     */
    public class CustomAdapter extends SimpleAdapter
    {
        public CustomAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View row = super.getView(position, convertView, parent);
            row.setPadding(10,10,10,10);
            // Reads the enclosing activity's sel_picid, so that list must stay aligned with this
            // adapter's data; Bind_Grid rebuilds both together.
            if(sel_picid.get(position).toString().trim().equals("1")) {
                row.setBackgroundColor(Color.parseColor("#66191100"));
            } else{
                row.setBackgroundColor(Color.parseColor("#66ffffff"));
            }
            return row;
        }
    }
}
