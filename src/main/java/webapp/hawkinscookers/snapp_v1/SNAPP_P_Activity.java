/*
 * Refreshes a local SQLite product master from a remote stored procedure, then reports the outcome
 * by relaunching this same screen with a status extra. onCreate opens the database and shows the
 * stored version and download time. With no extra it starts a download. With an extra it shows the
 * result of an earlier run: "OK" gives a confirmation that leads home, "fail" reveals the
 * no-connection panel, and anything else gives an error dialog. start_download shows a blocking
 * spinner and runs doSomeTasks_take on a background thread, which stages every result set into
 * tmp_ tables before copying them into org_ tables. The static counters are shared between that
 * thread and the UI, and start_move resets them whenever the screen is created.
 */
package webapp.hawkinscookers.snapp_v1;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.sql.CallableStatement;
import java.sql.ResultSet;

/**
 * Each run ends in finish() and a fresh instance of this activity, so only the intent extra and
 * the database carry state from one run to the next.
 */
public class SNAPP_P_Activity extends AppCompatActivity {
    LinearLayout ll_p_register_failed;
    TextView txt_p_vrsn,txt_p_time;
    /**
     * Shared with the download thread. vrfd_nmbr_stg1 holds the last result of doSomeTasks_take,
     * where 0 means no attempt yet. regulate_heart_beat counts attempts. progressBarStatus becomes
     * 100 on success or 50 on failure, and the thread reads it to choose success() or failure().
     */
    private static int vrfd_nmbr_stg1, regulate_heart_beat, progressBarStatus;
    /**
     * Version string read from prdmast_vrsn by Bind_data; it stays unset when that table is empty.
     */
    static String prdmast_vrsn;
    ProgressDialog progressBar;
    /**
     * Intent extra key that carries a run's result back into this activity: "OK", "fail" or "ERR",
     * or absent on a normal visit.
     */
    public final static String extra_message_SNAPP_P_01 = "webapp.hawkinscookers.snapp_v1.MESSAGE_SNAPP_P_01";
    /**
     * Opened in start_move and used by both the UI thread and the download thread; because it is
     * static, every instance shares the latest handle.
     */
    static SQLiteDatabase snAppDB;
    AsyncTask<Void, Void, Void> mRegisterTask;
    private Menu optionsMenu;
    private static boolean verfication_status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snapp_p);
        // start_move must run first, because it opens snAppDB and finds the views that Bind_data
        // and the branches below use.
        start_move();
        Bind_data();
        // An absent extra means the screen was opened normally, so a download starts at once. A
        // present extra means success(), failure() or failed_connection() launched this instance
        // to report a result, and no new download begins.
        String extra_result = getIntent().getStringExtra(extra_message_SNAPP_P_01);
        if (extra_result == null) {

            if (isOnline()) {
                start_download();
            } else {
                failed_connection();
            }
        } else if (extra_result.equals("OK")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Product Master is Updated");
            builder.setCancelable(true);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int pos) {
                    go_home();
                    dialog.cancel();
                }
            });
            AlertDialog alert11 = builder.create();
            alert11.show();
        } else if (extra_result.equals("fail")) {
            ll_p_register_failed.setVisibility(View.VISIBLE);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("An error occured \n Product Master is not Updated\n try again");
            builder.setCancelable(true);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int pos) {
                    dialog.cancel();
                }
            });
            AlertDialog alert11 = builder.create();
            alert11.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_snapp_p, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // The refresh item repeats the start-up check: it downloads when online and otherwise
        // relaunches with "fail".
        if (id == R.id.btn_p_refresh) {
            if (isOnline()) {
                start_download();
            } else {
                failed_connection();
            }
        }
        // Returns true for every item, so any selection counts as handled, not only refresh.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back always leads to SNAPP_C_Activity and finishes this screen, instead of returning to
        // whatever screen was below it.
        Intent intent = new Intent(SNAPP_P_Activity.this, SNAPP_C_Activity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Opens or creates the private database SNAPP_3_0, binds the views and hides the failure panel
     * by default. It also zeroes the shared static counters; they are static, so without this a
     * value left by an earlier instance's download would decide the next retry loop.
     */
    public void start_move() {
        snAppDB = this.openOrCreateDatabase("SNAPP_3_0", android.content.Context.MODE_PRIVATE, null);
        txt_p_vrsn = (TextView) findViewById(R.id.txt_p_vrsn);
        txt_p_time = (TextView) findViewById(R.id.txt_p_time);
        ll_p_register_failed = (LinearLayout) findViewById(R.id.ll_p_register_failed);
        ll_p_register_failed.setVisibility(View.GONE);

        progressBarStatus = 0;
        regulate_heart_beat = 0;
        vrfd_nmbr_stg1 = 0;

        verfication_status = false;
    }

    /**
     * Relaunches this activity with "fail" and finishes the current one, so the new instance's
     * onCreate shows the failure panel without trying a download.
     */
    public void failed_connection() {
        Intent intent = new Intent(SNAPP_P_Activity.this, SNAPP_P_Activity.class);
        intent.putExtra(extra_message_SNAPP_P_01, "fail");
        startActivity(intent);
        finish();
    }
    /**
     * Appends the stored product master version and time_to_show to the labels' current text,
     * reading only the first row of each table; an empty table leaves its label unchanged. For
     * example, a label reading "Version" and a stored vrsn of " 3.2 " become "Version 3.2" after
     * both trims.
     */
    public void Bind_data(){
        String my_query = "SELECT * FROM prdmast_vrsn;";
        Cursor mycrsr = snAppDB.rawQuery(my_query, null);
        if(mycrsr.getCount() > 0) {
            mycrsr.moveToFirst();
            prdmast_vrsn = mycrsr.getString(mycrsr.getColumnIndex("vrsn")).toString().trim();
            txt_p_vrsn.setText(txt_p_vrsn.getText().toString().trim()+" " +prdmast_vrsn);
        }
        mycrsr.close();
        String my_query1 = "SELECT * FROM prod_dwn_time;";
        Cursor mycrsr1 = snAppDB.rawQuery(my_query1, null);
        if(mycrsr1.getCount() > 0) {
            mycrsr1.moveToFirst();
            txt_p_time.setText(txt_p_time.getText().toString().trim() + " "+ mycrsr1.getString(mycrsr1.getColumnIndex("time_to_show")).toString().trim());
        }
        mycrsr1.close();
    }

    /**
     * True when an active network is connected or still connecting. It does not show that the
     * remote server is reachable, so doSomeTasks_take can still fail after this check passes.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Shows a spinner the user cannot cancel, resets the shared counters and starts a thread that
     * calls doSomeTasks_take. The thread then dismisses the spinner and relaunches this activity
     * with the outcome.
     */
    public void start_download() {
        progressBar = new ProgressDialog(SNAPP_P_Activity.this, 2);
        progressBar.setCancelable(false);
        progressBar.setMessage("Please Wait!! \nUpdating product master!!");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();
        // Cleared along with the counters so each run starts from the same state;
        // progressBarStatus at 0 means no outcome has been recorded yet.
        verfication_status = false;
        progressBarStatus = 0;
        regulate_heart_beat = 0;
        // Start lengthy operation in a background thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Loops while no result is stored and fewer than 10 attempts were made, sleeping 2
                // seconds after each attempt. doSomeTasks_take returns only 1 or 2, so the first
                // call already ends the loop, and one run costs one call plus one 2-second pause.
                while (vrfd_nmbr_stg1==0 && regulate_heart_beat < 10) {
                    vrfd_nmbr_stg1 = doSomeTasks_take();
                    // Wait 2 seconds between attempts
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    regulate_heart_beat++;
                }
                // progressBarStatus picks the outcome, not the returned number: only the end of
                // doSomeTasks_take sets 100, while every caught error leaves 50.
                if (progressBarStatus == 100) {
                    progressBar.dismiss();
                    // success() and failure() start a new instance and finish this one; the
                    // spinner is dismissed first so it does not outlive the activity.
                    success();
                } else {
                    progressBar.dismiss();
                    failure();
                }
            }
        }).start();
    }

    // Method To execute some tasks
    public int doSomeTasks_take() {

        // Calls HAMS_SP_DEALER_PRDMAST and copies its result sets, in a fixed order, into the tmp_
        // tables: sub-groups, products, rates, other product details, new products and
        // discontinued products, then the version and the download time. It returns 1 with
        // progressBarStatus 100 when it finishes. It returns 2 with status 50 on any exception,
        // and when isOnline is false and nothing is fetched. cntr counts product rows and
        // decides whether the final copy into the org_ tables happens.
        int cntr = 0;

        if (isOnline()) {
            CallableStatement stmt = null;
            try {
                BasicFunction.Conn().createStatement().close();
                // Each block below advances with getMoreResults and reads columns by name, so the
                // order of the blocks must match the order in which the procedure emits its result
                // sets.
                stmt = BasicFunction.Conn().prepareCall("{call HAMS_SP_DEALER_PRDMAST(?)}");
                stmt.setString(1, "1.1");

                stmt.execute();
                ResultSet resultSet = stmt.getResultSet();
                // The staging tables are emptied before any row is read, so rows left by an
                // earlier failed run never mix with this run's rows.
                snAppDB.execSQL("DELETE FROM tmp_subgrpnames;");
                snAppDB.execSQL("DELETE FROM tmp_prdnames;");
                snAppDB.execSQL("DELETE FROM tmp_prdrates;");
                snAppDB.execSQL("DELETE FROM tmp_prdothdtl;");
                snAppDB.execSQL("DELETE FROM tmp_newprd;");
                snAppDB.execSQL("DELETE FROM tmp_discontprd;");
                // Skip result sets until the one carrying column "A"
                boolean pvInd = false;
                // getMoreResults is called before the first check, so the set returned by execute
                // is never examined. A set without column A makes getString throw, which keeps
                // pvInd false and moves on. The set that has column A is consumed here, so the
                // next getMoreResults below lands on the sub-group set.
                while (!pvInd) {
                    stmt.getMoreResults();
                    if (stmt.getResultSet() != null) {
                        resultSet = stmt.getResultSet();
                        // The column test reads the first row, so the marker set needs at least
                        // one row to be recognised.
                        resultSet.next();
                        try {
                            resultSet.getString("A").toString().trim();
                            pvInd = true;
                        } catch (Exception rs_ex) {
                            pvInd = false;
                        }
                    }
                }

                // Every block follows the same pattern: read each row by column name, double
                // single quotes, trim, and insert into its tmp_ table. Any exception closes the
                // statement and returns 2. A block whose getResultSet is null is skipped and
                // leaves its table empty.
                String vSGN = "", vSBN = "", vSubCd = "";
                stmt.getMoreResults();
                resultSet = stmt.getResultSet();
                if (resultSet != null) {
                    try {
                        while (resultSet.next()) {
                            vSGN = resultSet.getString("SGN");
                            vSBN = resultSet.getString("SUB_GROUP_NAME");
                            vSubCd = resultSet.getString("SUB_GRP_CD");
                            if (vSGN == null) {
                                vSGN = "";
                            }
                            if (vSBN == null) {
                                vSBN = "";
                            }
                            if (vSubCd == null) {
                                vSubCd = "";
                            }
                            // Doubling quotes keeps a value inside its SQL string literal: the
                            // value a'b is written as 'a''b' and stored as a'b.
                            vSGN = vSGN.replace("'", "''");
                            vSBN = vSBN.replace("'", "''");
                            vSubCd = vSubCd.replace("'", "''");
                            // Values are trimmed after the quotes are doubled, so surrounding
                            // spaces never reach the local tables.
                            snAppDB.execSQL("INSERT INTO tmp_subgrpnames values ('" + vSGN.trim() + "','" + vSBN.trim() + "','" + vSubCd.trim() + "');");
                        } // Loop Ends
                    } catch (Exception e) {
                        // A failure part-way leaves the rows already inserted in the tmp_ tables.
                        // The org_ tables are not touched, because copying happens only after
                        // every block succeeds.
                        resultSet.close();
                        stmt.close();
                        progressBarStatus = 50;
                        return 2;
                    }
                }

                String vSLNO = "", vGrpCd = "", vSGCD = "", vPrdCd = "", vPrdNM = "";
                stmt.getMoreResults();
                resultSet = stmt.getResultSet();
                if (resultSet != null) {
                    try {
                        while (resultSet.next()) {
                            vSLNO = resultSet.getString("SL_NO");
                            vGrpCd = resultSet.getString("GROUP_CD");
                            vSGCD = resultSet.getString("SUB_GROUP_CODE");
                            vPrdCd = resultSet.getString("PRDCD");
                            vPrdNM = resultSet.getString("PRD_NAME");
                            if (vSLNO == null) {
                                vSLNO = "";
                            }
                            if (vGrpCd == null) {
                                vGrpCd = "";
                            }
                            if (vSGCD == null) {
                                vSGCD = "";
                            }
                            if (vPrdCd == null) {
                                vPrdCd = "";
                            }
                            if (vPrdNM == null) {
                                vPrdNM = "";
                            }
                            vSLNO = vSLNO.replace("'", "''");
                            vGrpCd = vGrpCd.replace("'", "''");
                            vSGCD = vSGCD.replace("'", "''");
                            vPrdCd = vPrdCd.replace("'", "''");
                            vPrdNM = vPrdNM.replace("'", "''");
                            // Only this block increments cntr, so the final copy depends on the
                            // product set having at least one row, whatever the other sets hold.
                            snAppDB.execSQL("INSERT INTO tmp_prdnames values ('" + vSLNO.trim() + "','" + vGrpCd.trim() + "','" + vSGCD.trim() + "','" + vPrdCd.trim() + "','" + vPrdNM.trim() + "');");
                            cntr++; // Counter for product update
                        } // Loop Ends
                    } catch (Exception e) {
                        resultSet.close();
                        stmt.close();
                        progressBarStatus = 50;
                        return 2;

                    }

                }

                // Rate rows carry their own SL_NO; no join or match against tmp_prdnames is made
                // here.
                String vPrd_SLNO = "", vPoints = "", vOrgRate = "", vcpcRate = "", vcsdRate = "", vnepRate = "";
                stmt.getMoreResults();
                resultSet = stmt.getResultSet();
                if (resultSet != null) {
                    try {
                        while (resultSet.next()) {
                            vPrd_SLNO = resultSet.getString("SL_NO");
                            vPoints = resultSet.getString("POINTS");
                            vOrgRate = resultSet.getString("ORG_RATE");
                            vcpcRate = resultSet.getString("CPC_RATE");
                            vcsdRate = resultSet.getString("CSD_RATE");
                            vnepRate = resultSet.getString("NEP_RATE");
                            if (vPrd_SLNO == null) {
                                vPrd_SLNO = "";
                            }
                            if (vPoints == null) {
                                vPoints = "";
                            }
                            if (vOrgRate == null) {
                                vOrgRate = "";
                            }
                            if (vcpcRate == null) {
                                vcpcRate = "";
                            }
                            if (vcsdRate == null) {
                                vcsdRate = "";
                            }
                            if (vnepRate == null) {
                                vnepRate = "";
                            }
                            vPrd_SLNO = vPrd_SLNO.replace("'", "''");
                            vPoints = vPoints.replace("'", "''");
                            vOrgRate = vOrgRate.replace("'", "''");
                            vcpcRate = vcpcRate.replace("'", "''");
                            vcsdRate = vcsdRate.replace("'", "''");
                            vnepRate = vnepRate.replace("'", "''");
                            snAppDB.execSQL("INSERT INTO tmp_prdrates values ('" + vPrd_SLNO.trim() + "','" + vPoints.trim() + "','" + vOrgRate.trim() + "','" + vcpcRate.trim() + "','" + vcsdRate.trim() + "','" + vnepRate.trim() + "');");
                        } // Loop Ends
                    } catch (Exception e) {
                        resultSet.close();
                        stmt.close();
                        progressBarStatus = 50;
                        return 2;

                    }

                }
                // Six detail columns per SL_NO, each inserted as a quoted string literal, in the
                // same way as the rates.
                String chkSLNO = "", chkNosMc = "", chkPPgCod = "", chkPrMainCd = "", chknepPPgCod = "", chknepPrMainCode = "";
                stmt.getMoreResults();
                resultSet = stmt.getResultSet();
                if (resultSet != null) {
                    try {
                        while (resultSet.next()) {
                            chkSLNO = resultSet.getString("SL_NO");
                            chkNosMc = resultSet.getString("NOS_MC");
                            chkPPgCod = resultSet.getString("P_PG_COD");
                            chkPrMainCd = resultSet.getString("PR_MAIN_CODE");
                            chknepPPgCod = resultSet.getString("NEP_P_PG_COD");
                            chknepPrMainCode = resultSet.getString("NEP_PR_MAIN_CODE");
                            if (chkSLNO == null) {
                                chkSLNO = "";
                            }
                            if (chkNosMc == null) {
                                chkNosMc = "";
                            }
                            if (chkPPgCod == null) {
                                chkPPgCod = "";
                            }
                            if (chkPrMainCd == null) {
                                chkPrMainCd = "";
                            }
                            if (chknepPPgCod == null) {
                                chknepPPgCod = "";
                            }
                            if (chknepPrMainCode == null) {
                                chknepPrMainCode = "";
                            }
                            chkSLNO = chkSLNO.replace("'", "''");
                            chkNosMc = chkNosMc.replace("'", "''");
                            chkPPgCod = chkPPgCod.replace("'", "''");
                            chkPrMainCd = chkPrMainCd.replace("'", "''");
                            chknepPPgCod = chknepPPgCod.replace("'", "''");
                            chknepPrMainCode = chknepPrMainCode.replace("'", "''");
                            snAppDB.execSQL("INSERT INTO tmp_prdothdtl values ('" + chkSLNO.trim() + "','" + chkNosMc.trim() + "','" + chkPPgCod.trim() + "','" + chkPrMainCd.trim() + "','" + chknepPPgCod.trim() + "','" + chknepPrMainCode.trim() + "');");
                        } // Loop Ends
                    } catch (Exception e) {
                        resultSet.close();
                        stmt.close();
                        progressBarStatus = 50;
                        return 2;

                    }

                }
                // New and discontinued product codes each arrive as a single column per row.
                String vnewPrdcd = "";
                stmt.getMoreResults();
                resultSet = stmt.getResultSet();
                if (resultSet != null) {
                    try {
                        while (resultSet.next()) {
                            vnewPrdcd = resultSet.getString("NEW_PRDCD");
                            if (vnewPrdcd == null) {
                                vnewPrdcd = "";
                            }
                            vnewPrdcd = vnewPrdcd.replace("'", "''");
                            snAppDB.execSQL("INSERT INTO tmp_newprd values ('" + vnewPrdcd.trim() + "');");

                        } // Loop Ends
                    } catch (Exception e) {
                        resultSet.close();
                        stmt.close();
                        progressBarStatus = 50;
                        return 2;

                    }
                }
                String cntPrdPrdCd = "";
                stmt.getMoreResults();
                resultSet = stmt.getResultSet();
                if (resultSet != null) {
                    try {
                        while (resultSet.next()) {
                            cntPrdPrdCd = resultSet.getString("PRD_CD");
                            if (cntPrdPrdCd == null) {
                                cntPrdPrdCd = "";
                            }
                            cntPrdPrdCd = cntPrdPrdCd.replace("'", "''");
                            snAppDB.execSQL("INSERT INTO tmp_discontprd values ('" + cntPrdPrdCd.trim() + "');");

                        } // Loop Ends
                    } catch (Exception e) {
                        resultSet.close();
                        stmt.close();
                        progressBarStatus = 50;
                        return 2;
                    }
                }

                // The version and download-time blocks write straight into their live tables,
                // deleting before each insert, so each table holds at most one row. These writes
                // happen before the cntr check, so they are kept even when no product rows arrive.
                String pvAVAIL_VRSN = "";
                stmt.getMoreResults();
                resultSet = stmt.getResultSet();
                if (resultSet != null) {
                    try {
                        while (resultSet.next()) {
                            pvAVAIL_VRSN = resultSet.getString("AVAIL_VRSN");
                            if (pvAVAIL_VRSN == null) {
                                pvAVAIL_VRSN = "";
                            }
                            pvAVAIL_VRSN = pvAVAIL_VRSN.replace("'", "''");
                            // The delete runs inside the loop, so a set with three rows leaves
                            // only the third.
                            snAppDB.execSQL("DELETE FROM prdmast_vrsn;");
                            snAppDB.execSQL("INSERT INTO prdmast_vrsn values ('" + pvAVAIL_VRSN.trim() + "');");
                        } // Loop Ends
                    } catch (Exception e) {
                        resultSet.close();
                        stmt.close();
                        progressBarStatus = 50;
                        return 2;

                    }
                }
                // TIME_TO_SHOW is the value Bind_data later appends to txt_p_time.
                String pvt_TIME_LOAD = "", pvt_TIME_TO_SHOW = "";
                stmt.getMoreResults();
                resultSet = stmt.getResultSet();
                if (resultSet != null) {
                    try {
                        while (resultSet.next()) {
                            pvt_TIME_LOAD = resultSet.getString("TIME_LOAD");
                            pvt_TIME_TO_SHOW = resultSet.getString("TIME_TO_SHOW");
                            if (pvt_TIME_LOAD == null) {
                                pvt_TIME_LOAD = "";
                            }
                            if (pvt_TIME_TO_SHOW == null) {
                                pvt_TIME_TO_SHOW = "";
                            }
                            pvt_TIME_LOAD = pvt_TIME_LOAD.replace("'", "''");
                            pvt_TIME_TO_SHOW = pvt_TIME_TO_SHOW.replace("'", "''");
                            snAppDB.execSQL("DELETE FROM prod_dwn_time;");
                            snAppDB.execSQL("INSERT INTO prod_dwn_time values ('" + pvt_TIME_LOAD.trim() + "','" + pvt_TIME_TO_SHOW.trim() + "');");

                        } // Loop Ends
                    } catch (Exception e) {
                        resultSet.close();
                        stmt.close();
                        progressBarStatus = 50;
                        return 2;
                    }
                }
                // The org_ tables are replaced only when at least one product row arrived, so an
                // empty product set keeps the previous master. Each org_ table is cleared and
                // refilled from its tmp_ table using explicit column lists, and then the staging
                // tables are emptied.
                if (cntr > 0) {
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
                resultSet.close();
                stmt.close();
            } catch (Exception ex) {
                // Errors outside the row loops land here, such as a failed connection, call or
                // staging delete; errors during row reading are handled by each block's own catch.
                if (stmt != null) {
                    try { stmt.close(); } catch (Exception e) { }
                }
                progressBarStatus = 50;
                return 2;

            }
        } else {
            // Offline nothing is fetched, so this is a failure and not an update.
            progressBarStatus = 50;
            return 2;
        }
        // start_download's thread checks progressBarStatus 100; the return value 1 only ends its
        // retry loop.
        progressBarStatus = 100;
        return 1; // Exit Function
    }

    /**
     * Relaunches with "OK"; the new instance rereads the database in Bind_data, so the labels show
     * the newly stored version and time.
     */
    public void success() {
        Intent intent = new Intent(SNAPP_P_Activity.this, SNAPP_P_Activity.class);
        intent.putExtra(extra_message_SNAPP_P_01, "OK");
        startActivity(intent);
        finish();
    }

    /**
     * Relaunches with "ERR", which onCreate reports with the generic error dialog. The labels show
     * whatever prdmast_vrsn and prod_dwn_time now hold, which may already be updated if the
     * failure came after their blocks.
     */
    public void failure() {
        Intent intent = new Intent(SNAPP_P_Activity.this, SNAPP_P_Activity.class);
        intent.putExtra(extra_message_SNAPP_P_01, "ERR");
        startActivity(intent);
        finish();
    }
    /**
     * Called from the "OK" dialog; like onBackPressed, it opens SNAPP_C_Activity and finishes this
     * screen.
     */
    public void go_home() {
        Intent intent = new Intent(SNAPP_P_Activity.this, SNAPP_C_Activity.class);
        startActivity(intent);
        finish();
    }
}
