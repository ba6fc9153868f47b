package com.sollelix.h.sollelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helpers: people with profiles in the database stand-in, reads of it, pictures picked in the
 * crop screen, and the main looper.
 * The stand-ins keep their data for the whole test run, so each test uses its own emails.
 */
final class People {

    static final String PASSWORD = "secret1";

    private People() {
    }

    static String email(String name) {
        return name.toLowerCase() + "@test";
    }

    /** Makes an account, signs it in and writes its profile as BasicInfoActivity does. */
    static String signUp(String name, String gender) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email(name), PASSWORD);
        String uid = FirebaseAuth.getInstance().getUid();
        DatabaseReference profile = FirebaseDatabase.getInstance().getReference(gender).child(uid);
        profile.child("name").setValue(name);
        profile.child("age").setValue("2" + name.length());
        profile.child("about").setValue("about " + name);
        profile.child("gender").setValue(gender);
        profile.child("profile_image").setValue(name.toLowerCase() + ".jpg");
        idle();
        return uid;
    }

    static void signIn(String name) {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email(name), PASSWORD);
    }

    static void set(String path, String value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
    }

    static DataSnapshot read(String path) {
        final DataSnapshot[] read = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                read[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return read[0];
    }

    static String value(String path) {
        return read(path).getValue(String.class);
    }

    /** The values of the children, in key order. */
    static List<String> values(String path) {
        List<String> values = new ArrayList<>();
        for (DataSnapshot child : read(path).getChildren()) {
            values.add(child.getValue(String.class));
        }
        return values;
    }

    /** Writes a file of that name into the app's cache folder: a red 400 x 300 PNG, or else text. */
    static File file(Activity activity, String name) throws IOException {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (name.endsWith(".png")) {
                Bitmap red = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
                red.eraseColor(Color.RED);
                red.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                out.write("no picture".getBytes());
            }
        }
        return file;
    }

    /** Taps the view, picks the file in the crop screen, and hands the crop back to the activity. */
    static void cropPicture(Activity activity, int viewId, File picked) {
        activity.findViewById(viewId).performClick();
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(cropper).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        shadowOf(cropper).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(cropper.isFinishing());
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle();
    }

    /** Runs what is posted to the main thread, layout frames included. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
