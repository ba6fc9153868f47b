package com.sollelix.h.sollelix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helpers: people with profiles in the database stand-in, reads of it, and the main looper.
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

    /** Runs what is posted to the main thread, layout frames included. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
