/*
 * Opens the SQLite database and reads the MESSAGE_SNAPP_O_02 extra in onCreate. SUCCESS() forwards
 * to SNAPP_N_Activity with "SUCCESS" under the key extra_message_SNAPP_N1_a, then finishes this
 * screen.
 */
package webapp.hawkinscookers.snapp_v1;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

@SuppressWarnings("deprecation")
public class SNAPP_N1_Activity extends AppCompatActivity {
    private static final String IMAGE_DIRECTORY_NAME = "HawkSNAPP";
    /**
     * The extra key under which SUCCESS() passes its "SUCCESS" value to SNAPP_N_Activity.
     */
    public final static String extra_message_SNAPP_N1_a="webapp.hawkinscookers.snapp_v1.MESSAGE_SNAPP_N1_a";
    static SQLiteDatabase snAppDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snapp__n1_);
        String message= getIntent().getStringExtra("webapp.hawkinscookers.snapp_v1.MESSAGE_SNAPP_O_02");
        snAppDB = openOrCreateDatabase("SNAPP_3_0", MODE_PRIVATE, null);
        if(message!= null){
            if(message.equals("SUCCESS")){
            }
        }
    }

    public void SUCCESS(){
        Intent resume=new Intent(this,SNAPP_N_Activity.class);
        resume.putExtra(extra_message_SNAPP_N1_a,"SUCCESS");
        startActivity(resume);
        finish();
    }
}
