// Plays the Android host's part for the README's start command: it starts the OTP page stand-in,
// launches the manifest's launcher activity under Robolectric, prints the texts the screen shows
// and saves a picture of it to target/screen.png. It does nothing more.
package webapp.hawkinscookers.snapp_v1.stubs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.net.URI;

import webapp.hawkinscookers.snapp_v1.BasicFunction;

@RunWith(RobolectricTestRunner.class)
public class SnappHost {

    @Test
    public void start() throws Exception {
        OtpPage.start(URI.create(BasicFunction.setting("otp_url")).getPort());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(cls, launch).setup().visible().get();
        View root = a.getWindow().getDecorView();
        System.out.println("Screen " + cls.getSimpleName() + ":");
        print(root);
        // The screen is measured and laid out at a fixed 480 by 800 pixels, while on a device the
        // window manager sizes the decor view to the display, so the saved picture may not match a
        // real screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }

    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  [" + v.getClass().getSimpleName() + "] " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
