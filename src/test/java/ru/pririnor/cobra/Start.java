package ru.pririnor.cobra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.activities.AgreementActivity;
import ru.pririnor.cobra.activities.LoginActivity;
import ru.pririnor.cobra.utils.Settings;

/**
 * Starts the app as on a new device: the launcher's LoginActivity against the stand-in servers, with
 * external storage mounted and CarLink/config.txt in the app's own folder there naming the stand-in backend.
 * Saves the first screen (the licence agreement) to target/screen.png and, after accepting it, the login
 * form to target/screen-login.png, and prints the texts on each.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {

    @Test
    public void start() throws IOException {
        // A new device: the licence is not yet accepted.
        Settings.instance.set(Settings.IS_LICENSE_AGREEMENT_ACCEPTED, false);
        System.out.println("Stand-in backend: " + server.url());

        ActivityController<LoginActivity> controller = launch();
        LoginActivity login = controller.get();
        waitFor("push token", () -> !Settings.instance.getGCMToken().isEmpty());
        AgreementActivity agreement = next(login, AgreementActivity.class);
        show(agreement, "target/screen.png");

        click(agreement.findViewById(R.id.accept_button));
        // The agreement screen closes; its starter gets the result, as the system would hand it on.
        shadowOf(login).receiveResult(agreement.getIntent(), shadowOf(agreement).getResultCode(), null);
        controller.restart().resume();
        show(login, "target/screen-login.png");
    }

    /** Saves the activity's window (and a dialog showing over it) as a PNG and prints its texts. */
    private static void show(Activity activity, String png) throws IOException {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + png + ")");
        print(decor);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogDecor = dialog.getWindow().getDecorView();
            canvas.translate((decor.getWidth() - dialogDecor.getWidth()) / 2f, (decor.getHeight() - dialogDecor.getHeight()) / 2f);
            dialogDecor.draw(canvas);
            System.out.println("== dialog");
            print(dialogDecor);
        }
        File file = new File(png);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getAbsolutePath());
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (!shown.isEmpty()) {
                System.out.println(shown);
            }
        } else if (view instanceof WebView) {
            System.out.println("(web page " + shadowOf((WebView) view).getLastLoadedUrl() + ")");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
