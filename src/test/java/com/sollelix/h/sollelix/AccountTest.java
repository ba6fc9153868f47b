/*
 * Robolectric tests that drive the signup, login and main screens through their views and check
 * the toasts, the intents started and the values written to the database. The People helper
 * creates and signs in accounts and reads stored values, and the type and click helpers fill a
 * field or press a view by id. Each test follows a form from incomplete input, which must show the
 * "please fill all field" toast, to valid input, which must start the next screen.
 */
package com.sollelix.h.sollelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Robolectric runs the activities on the JVM, so started activities and toasts are read from
 * shadows instead of the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The asserts after a click read toasts, started activities and stored values that the
     * completion listeners produce, so each click calls People.idle before it returns.
     */
    private static void click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        People.idle();
    }

    @Test
    public void signInOpensMainOnlyWithTheRightPassword() {
        // The account made here has the password People.PASSWORD, which the last sign-in below
        // uses.
        People.signUp("Lena", "female");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        type(login, R.id.loginEmailTxt, People.email("Lena"));
        // Only the email is typed, so the empty password must stop the attempt before the server.
        click(login, R.id.loginBtn);
        assertEquals("please fill all field", ShadowToast.getTextOfLatestToast());

        type(login, R.id.loginPassTxt, "wrong");
        click(login, R.id.loginBtn);
        assertEquals("sign in failed", ShadowToast.getTextOfLatestToast());
        // A failed sign-in must start nothing.
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, R.id.loginPassTxt, People.PASSWORD);
        click(login, R.id.loginBtn);
        // The right password must start MainActivity and close the login screen.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void signupPassesEmailAndPasswordOn() {
        // Three steps: the confirmation left empty gives the toast; "pw2" against "pw1" must start
        // nothing; matching passwords must start BasicInfoActivity with both values as extras.
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        type(signup, R.id.regEmailTXt, "new@signup");
        type(signup, R.id.regPassTxt, "pw1");
        click(signup, R.id.regSignupBtn);
        assertEquals("please fill all field", ShadowToast.getTextOfLatestToast());

        type(signup, R.id.regConfirmPass, "pw2");
        click(signup, R.id.regSignupBtn);
        assertNull(shadowOf(signup).getNextStartedActivity());

        type(signup, R.id.regConfirmPass, "pw1");
        click(signup, R.id.regSignupBtn);
        Intent info = shadowOf(signup).getNextStartedActivity();
        assertEquals(BasicInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("new@signup", info.getStringExtra("email"));
        assertEquals("pw1", info.getStringExtra("pass"));
    }

    /**
     * Builds the second signup step with the extras SignupActivity would pass, always with
     * People.PASSWORD.
     */
    private static BasicInfoActivity basicInfo(String email) {
        Intent intent = new Intent().putExtra("email", email).putExtra("pass", People.PASSWORD);
        return Robolectric.buildActivity(BasicInfoActivity.class, intent).setup().get();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void basicInfoCreatesTheAccountAndWritesTheProfile() throws Exception {
        // One person per gender, so both the male and the female branch of the profile writes are
        // checked.
        String[][] people = {{"omar@info", "Omar", "male"}, {"sara@info", "Sara", "female"}};
        for (String[] person : people) {
            BasicInfoActivity info = basicInfo(person[0]);
            type(info, R.id.infoNameTxt, person[1]);
            type(info, R.id.infoAgeTxt, "30");
            type(info, R.id.infoAboutTxt, "hi");
            People.cropPicture(info, R.id.infoProfilePic, People.file(info, "picked.png"));
            // A picture is set but no gender is checked yet, so the first Done must only show the
            // toast.
            click(info, R.id.infoDoneBtn);
            assertEquals("please fill all field", ShadowToast.getTextOfLatestToast());

            click(info, person[2].equals("male") ? R.id.infoMaleBtn : R.id.infoFemaleBtn);
            click(info, R.id.infoDoneBtn);
            // The uid of the account that Done just created, used to find the record under
            // <gender>/<uid>.
            String uid = FirebaseAuth.getInstance().getUid();
            assertEquals(person[1], People.value(person[2] + "/" + uid + "/name"));
            assertEquals("30", People.value(person[2] + "/" + uid + "/age"));
            assertEquals("hi", People.value(person[2] + "/" + uid + "/about"));
            assertEquals(person[2], People.value(person[2] + "/" + uid + "/gender"));
            String url = People.value(person[2] + "/" + uid + "/profile_image");
            // The stored URL must end in profile_pic/<uid>.jpg and point to a file that exists.
            assertTrue(url, url.endsWith("/profile_pic/" + uid + ".jpg"));
            assertTrue(new File(Uri.parse(url).getPath()).isFile());
            assertEquals(MainActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        }

        // A new screen for an email already used above: without a picture Done stops at the form
        // check, and with one the server refuses the duplicate, so the sign-up failure toast shows
        // and the screen stays open.
        BasicInfoActivity again = basicInfo("omar@info");
        type(again, R.id.infoNameTxt, "Other");
        type(again, R.id.infoAgeTxt, "40");
        type(again, R.id.infoAboutTxt, "x");
        click(again, R.id.infoMaleBtn);
        click(again, R.id.infoDoneBtn);
        assertEquals("please fill all field", ShadowToast.getTextOfLatestToast());
        People.cropPicture(again, R.id.infoProfilePic, People.file(again, "picked.png"));
        click(again, R.id.infoDoneBtn);
        assertEquals("sign up failed", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void mainSendsNobodyToLoginAndSwitchesScreens() throws Exception {
        // Sets FirebaseAuth's currentUser field to null by reflection, so MainActivity sees nobody
        // signed in and must send the person to LoginActivity.
        Field user = FirebaseAuth.class.getDeclaredField("currentUser");
        user.setAccessible(true);
        user.set(FirebaseAuth.getInstance(), null);
        MainActivity nobody = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(nobody).getNextStartedActivity().getComponent().getClassName());
        assertTrue(nobody.isFinishing());

        // With a signed-in account the main screen must open on HomeFragment.
        People.signUp("Mia", "female");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        People.idle();
        assertTrue(shown(main) instanceof HomeFragment);
        // Menu ids and expected fragment classes are paired by index; the list ends with home, so
        // coming back to the first screen is checked too.
        int[] items = {R.id.nav_match, R.id.nav_blind, R.id.nav_profile, R.id.nav_home};
        Class<?>[] fragments = {MatchFragment.class, BlindFragment.class, ProfileFragment.class, HomeFragment.class};
        for (int i = 0; i < items.length; i++) {
            main.mainNav.setSelectedItemId(items[i]);
            People.idle();
            assertEquals(fragments[i], shown(main).getClass());
        }
    }

    /**
     * The fragment currently in the main frame, which the bottom bar replaces.
     */
    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFrame);
    }
}
