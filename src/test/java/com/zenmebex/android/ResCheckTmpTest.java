package com.zenmebex.android;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ResCheckTmpTest {
    @Test
    public void inflateAll() throws Exception {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        a.setTheme(R.style.LightTheme);
        LayoutInflater inflater = a.getLayoutInflater();
        StringBuilder failures = new StringBuilder();
        int ok = 0;
        for (Field f : R.layout.class.getFields()) {
            try {
                FrameLayout parent = new FrameLayout(a);
                inflater.inflate(f.getInt(null), parent, f.getName().equals("action_button"));
                ok++;
            } catch (Throwable t) {
                Throwable c = t; while (c.getCause() != null) c = c.getCause();
                failures.append(f.getName()).append(": ").append(t).append(" / ").append(c).append('\n');
            }
        }
        for (String d : new String[]{"heart","solid_heart","events","home","default_gathering_icon","badge_progress","oauth_button_background","feed_compose_button"}) {
            int id = a.getResources().getIdentifier(d, "drawable", a.getPackageName());
            if (id == 0 || a.getResources().getDrawable(id, a.getTheme()) == null) failures.append("drawable ").append(d).append('\n');
        }
        System.out.println("INFLATED " + ok + "\n" + failures);
    }
}
