/*
 * Pairs the signed-in user with a partner of the other gender through the shared node
 * blind_chat/room, then opens BlindChatActivity. onCreateView prepares the view, uid, database
 * root and progress dialog, then setUpSearch attaches one gender listener under male/<uid> and one
 * under female/<uid>, and whichever finds a gender value equal to its own branch name arms the
 * search view's click. A male tap writes his uid into room/<his uid>/male and waits on that room's
 * female slot. A female tap checks every room in turn, claims the first one with no female slot,
 * and opens the chat once a snapshot shows her uid in a room. The four listener fields are shared
 * with onDestroyView, which detaches them.
 */
package com.sollelix.h.sollelix;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Pairs the signed-in user into a blind chat room stored under "blind_chat/room". Tapping the view
 * held in searchBtn starts the search.
 */
public class BlindFragment extends Fragment{
/**
 * Looked up by the id logoutBtn in fragment_chat. It has no click listener until a gender value
 * has been read.
 */
TextView searchBtn;
DatabaseReference blindRef;
FirebaseAuth mAuth;
String myUid;
/**
 * Shown on each tap and closed when a match opens, when a female claims a room, or on a database
 * error.
 */
ProgressDialog progressDialog;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat,container,false);
        searchBtn = (TextView) view.findViewById(R.id.logoutBtn);
        mAuth = FirebaseAuth.getInstance();
        // myUid is a path segment in every query below, so it must be set before setUpSearch()
        // runs.
        myUid = mAuth.getUid();
        // Root reference. Every path below is built from it, and removals must use the same child
        // path the listener was added on.
        blindRef = FirebaseDatabase.getInstance().getReference();
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Searching for match");
        // Listeners are attached each time the view is created, so onDestroyView must detach them
        // each time the view goes.
        setUpSearch();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The gender listeners are always set by setUpSearch before this runs. The wait listeners
        // exist only after a tap, so they are null-checked.
        blindRef.child("male").child(myUid).child("gender").removeEventListener(maleGender);
        blindRef.child("female").child(myUid).child("gender").removeEventListener(femaleGender);
        if (inMale != null) {
            blindRef.child("blind_chat").child("room").child(myUid).child("female").removeEventListener(inMale);
        }
        if (inFemalle != null) {
            blindRef.child("blind_chat").child("room").removeEventListener(inFemalle);
        }
    }
/**
 * A missing or empty gender value returns early, so the view does nothing when tapped until a
 * matching value arrives.
 */
public void setUpSearch(){

    // This listener stays attached until the view goes. Each later change to the gender value sets
    // the click listener again, replacing the earlier one.
    maleGender = blindRef.child("male").child(myUid).child("gender").addValueEventListener(new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            final String myGender = dataSnapshot.getValue(String.class);
            if (TextUtils.isEmpty(myGender)){
                return;
            }
            if (myGender.equals("male")){

                searchBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // For a male, the dialog stays up until the female slot fills or the read
                        // is cancelled.
                        progressDialog.show();

                        // The room key is his own uid, so each male has at most one room, and a
                        // repeat tap rewrites the same slot.
                        blindRef.child("blind_chat").child("room").child(myUid).child("male").setValue(myUid);



                    // Waits for a female uid in this room's slot. An empty or missing value means
                    // nobody has joined yet, so it returns and keeps waiting. A new tap replaces
                    // the earlier wait.
                    if (inMale != null) {
                        blindRef.child("blind_chat").child("room").child(myUid).child("female").removeEventListener(inMale);
                    }
                    inMale = blindRef.child("blind_chat").child("room").child(myUid).child("female").addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            // This is the female's uid, written by her claim on this room.
                            String value = dataSnapshot.getValue(String.class);
                            if (TextUtils.isEmpty(value)){
                                return;
                            }

                                try {
                                    // NEW_TASK with CLEAR_TASK clears the current task, so Back
                                    // does not return to this screen.
                                    Intent intent = new Intent(getContext(),BlindChatActivity.class);
                                    intent.putExtra("nextUserId",value);
                                    intent.putExtra("myGender",myGender);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    getActivity().finish();
                                    progressDialog.dismiss();
                                }catch (Exception e){
                                    System.out.println("Male Error is == "+e);
                                    Toast.makeText(getContext(),"Error in catch + "+e,Toast.LENGTH_SHORT).show();
                                    progressDialog.dismiss();
                                }



                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            progressDialog.dismiss();
                            Toast.makeText(getContext(),"Error in search + "+databaseError,Toast.LENGTH_SHORT).show();
                        }
                    });
                    }
                });

            }

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    });


    // Female counterpart of the listener above. It arms the same view, so if both branches held a
    // matching value, the click listener from the later callback would replace the earlier one.
    femaleGender = blindRef.child("female").child(myUid).child("gender").addValueEventListener(new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            final String myGender = dataSnapshot.getValue(String.class);
            if (TextUtils.isEmpty(myGender)){
                return;
            }
            if (myGender.equals("female")){

                searchBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        progressDialog.show();

                        // Kept in inFemalle so it can be detached once her room is found. It watches
                        // every room, not one. A new tap replaces the earlier search.
                        if (inFemalle != null) {
                            blindRef.child("blind_chat").child("room").removeEventListener(inFemalle);
                        }
                        inFemalle = blindRef.child("blind_chat").child("room").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot datasnapshot) {

                                // Rooms are checked in snapshot order. The loop stops at the first
                                // room that either already holds her uid or has no female slot at
                                // all.
                                for (final DataSnapshot snapshot : datasnapshot.getChildren()){

                                    // This is the room's male uid, which she receives as
                                    // nextUserId.
                                    final String value = snapshot.child("male").getValue(String.class);
                                    final String key = snapshot.getKey();
                                    System.out.println("keys "+key);
                                    System.out.println("value is "+value);

                                       final String femaleUid = snapshot.child("female").getValue(String.class);

                                    // Example: after she writes room/A/female = her uid, the room
                                    // node changes and this listener fires again. Room A now
                                    // matches here, so her chat opens with A's male uid.
                                    if (!TextUtils.isEmpty(femaleUid)&&femaleUid.equals(myUid)){

                                        System.out.println("femaleUid value "+femaleUid);
                                        try {
                                            Intent intent = new Intent(getContext(),BlindChatActivity.class);
                                            intent.putExtra("nextUserId",value);
                                            intent.putExtra("myGender",myGender);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            // The listener is detached before leaving, so later
                                            // room changes cannot start the chat a second time.
                                            blindRef.child("blind_chat").child("room").removeEventListener(inFemalle);
                                            startActivity(intent);
                                            getActivity().finish();
                                            progressDialog.dismiss();
                                        }catch (Exception e){
                                            System.out.println("error is "+e);
                                            progressDialog.dismiss();
                                        }
                                        break;
                                    }else if (femaleUid==null) {


                                        // Claims the free room. The male side's listener on this
                                        // slot then sees the uid and opens his chat. This listener
                                        // was added on the room node, not the root, so it stays,
                                        // sees her uid in the room and opens her chat.
                                        blindRef.child("blind_chat").child("room").child(key).child("female").setValue(myUid);
                                        System.out.println("value set OK OK");
                                        blindRef.removeEventListener(inFemalle);
                                        // The dialog closes at the claim. Her chat opens on the
                                        // next snapshot.
                                        progressDialog.dismiss();
                                        break;

                                    }
                                }


                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                progressDialog.dismiss();
                                Toast.makeText(getContext(),"Error in search + "+databaseError,Toast.LENGTH_SHORT).show();
                            }
                        });


                    }
                });
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    });
}

    /**
     * Female search listener on the room node. It is null until her first tap.
     */
    private ValueEventListener inFemalle;
    /**
     * Listener handles for the male wait and for the two gender reads.
     */
    private ValueEventListener inMale, maleGender, femaleGender;
}
