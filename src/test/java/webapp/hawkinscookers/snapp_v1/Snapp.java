package webapp.hawkinscookers.snapp_v1;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URI;

import webapp.hawkinscookers.snapp_v1.stubs.OtpPage;

/** What the tests share: the server stand-in, the app's database, and following started screens. */
public class Snapp {

    private static boolean otpStarted;

    /** Loads the stand-in's schema, procedures and sample data afresh, into the database of the setting. */
    public static void reloadServer() throws Exception {
        String db = BasicFunction.setting("db_url").replaceAll(".*/", "");
        Process p = new ProcessBuilder("bash", "-c", "sed 's/snapp_srv/" + db + "/g' stubs/db/snapp_server.sql | mariadb -uroot -h127.0.0.1")
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) throw new IllegalStateException(out);
    }

    /** Runs statements on the server stand-in, as the company's own tools would change its data. */
    public static void server(String... sql) throws Exception {
        java.sql.Statement st = BasicFunction.Conn().createStatement();
        for (String q : sql) st.execute(q);
        st.close();
    }

    public static synchronized void startOtpPage() {
        if (!otpStarted) {
            OtpPage.start(URI.create(BasicFunction.setting("otp_url")).getPort());
            otpStarted = true;
        }
    }

    /** Launches the start screen, which creates the tables, and returns the app's database. */
    public static SQLiteDatabase freshApp() {
        Robolectric.buildActivity(SNAPP_A_Activity.class).setup();
        next(1000);
        return db();
    }

    public static SQLiteDatabase db() {
        return RuntimeEnvironment.getApplication().openOrCreateDatabase("SNAPP_3_0", Context.MODE_PRIVATE, null);
    }

    /** A signed-in user with the given code; a 7-character code is a dealer's. */
    public static SQLiteDatabase signedIn(String usrcd) {
        SQLiteDatabase db = freshApp();
        db.execSQL("DELETE FROM verf_dtl");
        db.execSQL("INSERT INTO verf_dtl VALUES (?, 'OK')", new Object[]{usrcd});
        db.execSQL("DELETE FROM usr_dtl");
        db.execSQL("INSERT INTO usr_dtl VALUES (?, '')", new Object[]{usrcd});
        return db;
    }

    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * Runs the main looper until a screen is started, for at most the given time; null if none.
     * The system's permission prompts are passed over.
     */
    public static Intent next(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) return i;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** Waits for the next started screen, checks its class and opens it with its intent. */
    public static <T extends Activity> T follow(Class<T> cls, long millis) {
        Intent i = next(millis);
        if (i == null) fail("no screen started; expected " + cls.getSimpleName());
        ComponentName c = i.getComponent();
        if (!c.getClassName().equals(cls.getName())) fail("started " + c.getClassName() + ", expected " + cls.getSimpleName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    public static String one(SQLiteDatabase db, String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public static File storage(String path) {
        return new File(android.os.Environment.getExternalStorageDirectory(), path);
    }
}
