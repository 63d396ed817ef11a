/*
 * Drives the login form through TestHelper's submitLogin and login against the inherited server,
 * then checks the toast text, the saved SoapUtil.URL and whether another activity was started or
 * the form stays open. A reply to a real request arrives later, so those tests poll with waitFor
 * until a toast exists. The empty-domain case checks at once, because the form refuses it before
 * any request is made.
 */
package com.jaldaria.smartCRM;

import static com.jaldaria.smartCRM.TestHelper.EMAIL;
import static com.jaldaria.smartCRM.TestHelper.PASSWORD;
import static com.jaldaria.smartCRM.TestHelper.login;
import static com.jaldaria.smartCRM.TestHelper.submitLogin;
import static com.jaldaria.smartCRM.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.jaldaria.smartCRM.controller.SoapUtil;
import com.jaldaria.smartCRM.view.LoginActivity;
import com.jaldaria.smartCRM.view.MainActivity;
import com.jaldaria.smartCRM.view.tasks.TasksFragment;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends TestHelper {

    @Test
    public void emptyDomainIsRefusedWithoutARequest() {
        // The address is read before the submit so the test can show that an empty domain leaves
        // the stored service address untouched.
        String before = SoapUtil.URL;
        LoginActivity login = submitLogin("", EMAIL, PASSWORD);
        assertEquals("Wrong domain or lost internet connection!", ShadowToast.getTextOfLatestToast());
        assertEquals(before, SoapUtil.URL);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginOpensTheMainScreenAndIsRememberedForTheNextStart() {
        MainActivity main = login(server);
        assertEquals("Berg Anna", ((TextView) main.findViewById(R.id.username)).getText().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof TasksFragment);

        // A fresh login screen built after a successful login must come up with the server address
        // and the email already filled in, which proves both were kept for the next start.
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(server.url(), ((EditText) next.findViewById(R.id.domian)).getText().toString());
        assertEquals(EMAIL, ((EditText) next.findViewById(R.id.login)).getText().toString());
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginActivity login = submitLogin(server.url(), EMAIL, "wrong");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong email or password!", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void domainWhereNothingListensIsRefused() throws Exception {
        int port;
        // Binding to port 0 lets the system pick a free port. Closing the socket at the end of the
        // try leaves that port with no listener, so the connection is refused and the app must
        // report a domain or connection problem.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        LoginActivity login = submitLogin("http://127.0.0.1:" + port, EMAIL, PASSWORD);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong domain or lost internet connection!", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }
}
