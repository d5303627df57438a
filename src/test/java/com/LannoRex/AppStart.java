package com.LannoRex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import stubserver.StubServer;

/**
 * README's start command (mvn test -Dtest=AppStart): MainActivity as its host starts it, against the
 * stub server on the folder -DserverFolder (default target/server); prints the texts on screen and
 * of the dialog showing, and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        File folder = new File(System.getProperty("serverFolder", "target/server"));
        folder.mkdirs();
        StubServer server = StubServer.start(folder);
        System.setProperty("lannorex.server", server.baseUrl);
        // A user who has seen the intro pages before.
        Host.app().getSharedPreferences("UserDefault", 0).edit().putBoolean("IntroFlag", true).commit();
        ActivityController<MainActivity> controller = Host.start(true);
        MainActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        canvas.drawColor(0xFF000000);
        root.draw(canvas);
        print(root);
        if (activity.surfaceView != null) {
            Bitmap overlay = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            activity.surfaceView.drawFrame(new Canvas(overlay) {
                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    System.out.println("overlay: " + text);
                    super.drawText(text, x, y, paint);
                }
            });
            canvas.drawBitmap(overlay, 0, 0, null);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            if (dialog instanceof AlertDialog) {
                System.out.println("dialog: " + org.robolectric.Shadows.shadowOf((AlertDialog) dialog).getTitle());
            }
            View dialogView = dialog.getWindow().getDecorView();
            print(dialogView);
            canvas.save();
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");
        controller.pause().stop().destroy();
        server.stop();
        System.clearProperty("lannorex.server");
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else {
            System.out.println(view.getClass().getSimpleName());
        }
    }
}
