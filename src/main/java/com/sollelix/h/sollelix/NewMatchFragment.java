/*
 * Lists the signed-in user's red-heart entries that have been answered "Accepted". onCreateView
 * sets up the RecyclerView and listens to friend_request/redHeart/sent/<uid>. Each data change
 * rebuilds the two parallel lists from the children whose value is "Accepted" and hands them to a
 * new MatchAdapter. onDestroyView removes that listener using the same path, so uidd must already
 * be set by onCreateView.
 */
package com.sollelix.h.sollelix;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class NewMatchFragment extends Fragment {
    RecyclerView matchRecycler;
    /**
     * Parallel to valueList: index i holds the key of the child whose value sits at valueList
     * index i.
     */
    ArrayList<String> uidList;
    /**
     * Only "Accepted" is ever added, so every entry equals that string.
     */
    ArrayList<String> valueList;
    private DatabaseReference database;
    private String uidd;
    private ValueEventListener matchListener;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_match,container,false);
        matchRecycler = view.findViewById(R.id.match_recyclerView);
        LinearLayoutManager linearLayoutManageer2 = new LinearLayoutManager(getContext());
        matchRecycler.setHasFixedSize(true);
        matchRecycler.setLayoutManager(linearLayoutManageer2);
        uidList = new ArrayList<>();
        valueList = new ArrayList<>();
        database = FirebaseDatabase.getInstance().getReference("friend_request").child("redHeart").child("sent");

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // A user must be signed in before this view is created; the listener path and its later
        // removal both depend on this uid.
        uidd = user.getUid();

        matchListener = database.child(uidd).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                matchRecycler.setBackgroundResource(R.drawable.request_fragment);
                // Each snapshot holds every entry, so the lists start over.
                uidList.clear();
                valueList.clear();
                for(DataSnapshot snapShot : dataSnapshot.getChildren()){
                    String value = snapShot.getValue(String.class);
                    // A child whose value is not a string, or is absent, gives value == null, so
                    // equals() would throw here.
                    if(value.equals("Accepted")){
                        String chatUserUid = snapShot.getKey();
                        uidList.add(chatUserUid);
                        valueList.add(value);
                        // A new adapter is made for each accepted child, but each wraps the same
                        // two list objects, so the last one set shows every accepted entry.
                        MatchAdapter matchAdapter = new MatchAdapter(getContext(),uidList,valueList);
                        matchRecycler.setAdapter(matchAdapter);
                        matchRecycler.setBackgroundResource(R.drawable.white_background);
                    }
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The reference must be built from the same path and uid as in onCreateView, or the
        // listener would stay registered.
        database.child(uidd).removeEventListener(matchListener);
        // The rows are recycled, so their own profile listeners go too.
        matchRecycler.setAdapter(null);
    }
}
