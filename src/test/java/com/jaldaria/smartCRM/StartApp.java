package com.jaldaria.smartCRM;

import static com.jaldaria.smartCRM.TestHelper.login;
import static com.jaldaria.smartCRM.TestHelper.waitFor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.jaldaria.smartCRM.view.LoginActivity;
import com.jaldaria.smartCRM.view.MainActivity;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric, its host here (README: the start command): renders the login
 * screen, then starts the CRM stand-in, logs in with the seeded account through the form and
 * renders the main screen with the drawer open. The pictures go to target/login.png and
 * target/main.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartApp extends TestHelper {

    @Test
    public void start() throws IOException {
        render(Robolectric.buildActivity(LoginActivity.class).setup().get(), "target/login.png");

        MainActivity main = login(server);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        long settled = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > settled);
        render(main, "target/main.png");
    }

    private static void render(Activity activity, String file) throws IOException {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Rendered " + file);
    }
}
