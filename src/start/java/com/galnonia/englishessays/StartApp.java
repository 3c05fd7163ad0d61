package com.galnonia.englishessays;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.englishessays.activities.MainActivity;
import com.galnonia.englishessays.activities.SplashScreenActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The README's start command: loads the sample content of stubs/sample into the app's database
 * through the app's own code, starts the launcher activity as a launcher would, lets the splash
 * hand over to MainActivity, prints the categories the main screen lists and writes a picture of
 * that screen to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The sample path is relative to the working directory the run starts in.
        JSONObject sample = new JSONObject(new String(
                Files.readAllBytes(new File("stubs/sample/content.json").toPath()), StandardCharsets.UTF_8));
        JSONArray categories = sample.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            // Categories are added before the essays that refer to them by catId.
            TestSupport.addCategory(app, category.getInt("id"), category.getString("name"));
        }
        JSONArray essays = sample.getJSONArray("essays");
        for (int i = 0; i < essays.length(); i++) {
            JSONObject essay = essays.getJSONObject(i);
            TestSupport.addEssay(app, essay.getInt("id"), essay.getInt("catId"),
                    essay.getString("title"), essay.getString("desc"));
        }

        // The launcher's own intent is used, so the splash sees the action and category a launcher
        // sends.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // This gives the splash 1.5 s of clock to hand over. If it has not, next is null and the
        // next line fails.
        TestSupport.idleFor(1500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Splash finished: " + splash.isFinishing() + ", then started " + next.getComponent().getShortClassName());

        // MainActivity is built from the intent the splash started, so it gets any extras the
        // splash passes on.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // This leaves time for the database thread to deliver and the list to bind.
        TestSupport.idleFor(1500);
        View screen = main.getWindow().getDecorView();
        RecyclerView list = main.findViewById(R.id.catlist_recycler_main_view);
        System.out.println("Main screen lists " + list.getAdapter().getItemCount() + " categories:");
        // Only rows laid out in the window are printed, so getItemCount may be larger than the
        // rows listed.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.author_text_id);
            System.out.println("  " + title.getText());
            endAnimations(list.getChildAt(i));
        }

        // The NATIVE graphics mode on the class is what makes this draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File picture = new File("target/main-screen.png");
        // The target directory must already exist, or opening the stream throws.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the main screen: " + picture.getPath());
    }

    /**
     * The rows fade in as they are bound; the picture is drawn outside the frame clock that runs
     * such animations, so they are ended first, as they would have by now on a device.
     */
    private static void endAnimations(View view) {
        view.clearAnimation();
        // The method recurses through every descendant, since a child may carry its own animation.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
