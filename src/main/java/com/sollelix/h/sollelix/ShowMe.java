/*
 * Shows one user's profile, opened with the extras "uid" and "image". The image loads at once from
 * the passed URL. The texts come from listeners on female/<uid> and male/<uid> that are added in
 * onCreate and removed in onDestroy.
 */
package com.sollelix.h.sollelix;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class ShowMe extends AppCompatActivity {

    private DatabaseReference femaleDatabase;
    private DatabaseReference maleDatabase;
    /**
     * Kept so onDestroy can detach the same listener objects that were added.
     */
    private ValueEventListener femaleListener, maleListener;
    ImageView imageView;
    TextView showNameTxt;
    TextView showAgeTxt;
    TextView showAboutTxt;
    TextView showLocationTxt;

    @Override
    protected void onCreate(Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);
        setContentView(R.layout.activity_show_me);

        imageView = (ImageView) findViewById(R.id.newImageView);
        showNameTxt = (TextView) findViewById(R.id.showNameTxt);
        showAgeTxt = (TextView) findViewById(R.id.showAgeTxt);
        showAboutTxt = (TextView) findViewById(R.id.showAboutTxt);
        showLocationTxt = (TextView) findViewById(R.id.showMeLocationTxt);

        Bundle extras = getIntent().getExtras();
        // Expects the extras StagerdAdapter puts in its intent: the profile's uid and its image
        // URL.
        String user_uid = extras.getString("uid");
        String image = extras.getString("image");

        // Loading from the passed URL shows the picture before any snapshot arrives. The listeners
        // never reload it.
        Glide.with(this).load(image).into(imageView);

        // The uid is looked up under both "female" and "male". Only a node that has a name fills
        // the views. Both listeners stay attached until the screen goes and run again whenever
        // their node changes.
        femaleDatabase = FirebaseDatabase.getInstance().getReference("female").child(user_uid);
        femaleListener = femaleDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                System.out.println("femaleData abse === " + femaleDatabase );

                String name = dataSnapshot.child("name").getValue(String.class);
                String age = dataSnapshot.child("age").getValue(String.class);
                String about = dataSnapshot.child("about").getValue(String.class);
                String location = dataSnapshot.child("location").getValue(String.class);

                if (name !=null){

                    System.out.println("Name not null == " + name);

                    showNameTxt.setText(name);
                    showAgeTxt.setText(age);
                    showAboutTxt.setText(about);

                    // Location is written only when present, so a profile without one leaves the
                    // layout's own text in place.
                    if (location != null){

                        showLocationTxt.setText(location);
                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        maleDatabase = FirebaseDatabase.getInstance().getReference("male").child(user_uid);
        maleListener = maleDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {


                System.out.println("maleData base === " + maleDatabase );

                String name = dataSnapshot.child("name").getValue(String.class);
                String age = dataSnapshot.child("age").getValue(String.class);
                String about = dataSnapshot.child("about").getValue(String.class);
                String location = dataSnapshot.child("location").getValue(String.class);

                    if (name !=null){


                        System.out.println("Name not null == " + name);

                        showNameTxt.setText(name);
                        showAgeTxt.setText(age);
                        showAboutTxt.setText(about);

                        if (location != null){

                            showLocationTxt.setText(location);
                        }

                    }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching both listeners stops later changes from reaching the views of a destroyed
        // screen.
        femaleDatabase.removeEventListener(femaleListener);
        maleDatabase.removeEventListener(maleListener);
    }
}
