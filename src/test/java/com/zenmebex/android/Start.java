package com.zenmebex.android;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zenmebex.android.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import server.StandInServer;

/**
 * The program's start under Robolectric, its host here: starts the stand-in server, launches MainActivity and
 * follows each screen the app itself starts until one waits for the user, printing each screen's activity and
 * title and writing a PNG of it to target/screens/. It does the host's part only and chooses no screen.
 * Run: mvn -B -ntp test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test public void start() throws Exception {
        StandInServer.start();
        Host.install();
        File screens = new File("target/screens");
        screens.mkdirs();
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("com.zenmebex.android", MainActivity.class.getName());
        for (int n = 1; intent != null && n <= 12; n++) {
            Class<? extends android.app.Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class);
            android.app.Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            intent = Host.settle(8000);
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
            System.out.println("Screen " + n + ": " + type.getSimpleName() + " \"" + activity.getTitle() + "\""
                    + (view != activity.getWindow().getDecorView() ? " (with a dialog)" : ""));
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(screens, n + "-" + type.getSimpleName() + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
