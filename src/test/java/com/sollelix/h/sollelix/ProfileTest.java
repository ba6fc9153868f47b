/*
 * Tests the Profile tab of MainActivity: showing the signed-in person's own profile, replacing the
 * picture through the crop screen and upload, and recording the town once location permission is
 * given. Each test signs a fresh person up with People, opens MainActivity on the Profile item,
 * then acts on the ProfileFragment found in mainFrame. Native graphics mode makes the PNG written
 * by People.file decode and crop as real pixels, so sizes and colours can be checked. The location
 * test answers the permission request, then feeds a fixed address to the fragment's geocoder
 * shadow and a location to the LocationManager shadow.
 */
package com.sollelix.h.sollelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    /**
     * Idling after selecting the item lets the fragment's profile reads arrive before any
     * assertion.
     */
    private static MainActivity profileTab(String email) {
        People.signIn(email);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.mainNav.setSelectedItemId(R.id.nav_profile);
        People.idle();
        return main;
    }

    /**
     * Only valid while Profile is the selected item, since the cast assumes that fragment fills
     * mainFrame.
     */
    private static ProfileFragment profile(MainActivity main) {
        return (ProfileFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainFrame);
    }

    @Test
    public void profileShowsMyOwnData() {
        // Both names have three letters, so People.signUp stores age "2" plus 3, which is the "23"
        // checked below.
        String[][] people = {{"Ali", "male"}, {"Bea", "female"}};
        for (String[] person : people) {
            String uid = People.signUp(person[0], person[1]);
            // Written before the tab opens, so the fragment must read the location already stored.
            People.set(person[1] + "/" + uid + "/location", person[0] + "town");
            ProfileFragment profile = profile(profileTab(person[0]));
            assertEquals(person[0], profile.profileUserName.getText().toString());
            assertEquals("23", profile.profileUserAge.getText().toString());
            assertEquals("about " + person[0], profile.profileUserAbout.getText().toString());
            assertEquals(person[0] + "town", profile.locationTxt.getText().toString());
        }
    }

    /** Waits for Glide's threads and the main looper until the view shows a bitmap, 10 s at most. */
    private static Bitmap shown(ImageView view) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            People.idle();
            Drawable drawable = view.getDrawable();
            // During Glide's crossfade the new image is layer 1 of the TransitionDrawable.
            if (drawable instanceof TransitionDrawable) {
                drawable = ((TransitionDrawable) drawable).getDrawable(1);
            }
            if (drawable instanceof GlideBitmapDrawable) {
                return ((GlideBitmapDrawable) drawable).getBitmap();
            }
            // The real-time pause lets Glide's background threads finish decoding; the loop gives
            // up with null after 100 tries.
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void newPictureIsCroppedUploadedAndRecorded() throws Exception {
        String uid = People.signUp("Cyd", "male");
        MainActivity main = profileTab("Cyd");
        // The change is made on a second visit to Profile.
        main.mainNav.setSelectedItemId(R.id.nav_home);
        main.mainNav.setSelectedItemId(R.id.nav_profile);
        People.idle();
        People.cropPicture(main, R.id.dpChange, People.file(main, "picked.png"));

        String url = People.value("male/" + uid + "/profile_image");
        assertTrue(url, url.endsWith("/profile_pic/" + uid + ".jpg"));
        Bitmap stored = BitmapFactory.decodeStream(new FileInputStream(Uri.parse(url).getPath()));
        // The 400 x 300 pick is stored cropped to 180 x 300, full height at a 3:5 width to height.
        assertEquals(180, stored.getWidth());
        assertEquals(300, stored.getHeight());
        Bitmap shown = shown((ImageView) main.findViewById(R.id.myProfilePic));
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // The centre pixel must be mostly red, showing the picked picture was loaded into the
        // view; the message gives its hex on failure.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.blue(pixel) < 50);

        // A text file fails to decode: the toast starts with "error++" and the stored URL stays as
        // it was.
        People.cropPicture(main, R.id.dpChange, People.file(main, "notes.txt"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("error++"));
        assertEquals(url, People.value("male/" + uid + "/profile_image"));

        // The stored file can't be written: the upload fails, and the dialog closes and says so.
        File storedFile = new File(Uri.parse(url).getPath());
        // A folder at the stored path makes the next write of the picture fail.
        assertTrue(storedFile.delete() && storedFile.mkdir());
        People.cropPicture(main, R.id.dpChange, People.file(main, "picked.png"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("upload failed"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static void answerPermission(MainActivity main, int result) {
        // Checks the request asks for fine location first; the same result is passed for both
        // entries of the answer.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertTrue(request.requestedPermissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION));
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Granting on the application means a later check by the app finds the permission,
            // which is why Dev needs no answer.
            shadowOf(main.getApplication()).grantPermissions(request.requestedPermissions);
        }
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result, result});
        People.idle();
    }

    @Test
    public void townIsRecordedOnceLocationIsAllowed() {
        // She refuses, then allows it; he finds it allowed already.
        String[][] people = {{"Ela", "female", "Mysore"}, {"Dev", "male", "Nagpur"}};
        for (String[] person : people) {
            String uid = People.signUp(person[0], person[1]);
            MainActivity main = profileTab(person[0]);
            if (person[1].equals("female")) {
                answerPermission(main, PackageManager.PERMISSION_DENIED);
                assertEquals("perMission Dinied", ShadowToast.getTextOfLatestToast());
                // Opening the tab again makes the fragment ask once more after the refusal.
                main = profileTab(person[0]);
                answerPermission(main, PackageManager.PERMISSION_GRANTED);
            }

            Address address = new Address(Locale.US);
            address.setLocality(person[2]);
            // The geocoder shadow answers any lookup with this address, so the coordinates below
            // only have to trigger an update.
            shadowOf(profile(main).geocoder).setFromLocation(Collections.singletonList(address));
            Location here = new Location(LocationManager.NETWORK_PROVIDER);
            here.setLatitude(21.1);
            here.setLongitude(79.0);
            // Delivers the location to the listeners registered on the location manager; idling
            // lets the town be written and shown.
            shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
            People.idle();
            assertEquals(person[2], People.value(person[1] + "/" + uid + "/location"));
            assertEquals(person[2], profile(main).locationTxt.getText().toString());

            // Once Profile is left, neither the town nor the profile is followed any more.
            ProfileFragment left = profile(main);
            main.mainNav.setSelectedItemId(R.id.nav_home);
            People.set(person[1] + "/" + uid + "/name", "Renamed");
            People.idle();
            // The old fragment still shows the first name, so its profile listener was removed
            // when Profile was left.
            assertEquals(person[0], left.profileUserName.getText().toString());
            assertTrue(shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
        }
    }
}
