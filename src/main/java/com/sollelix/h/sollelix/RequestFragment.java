/*
 * Lists the users whose requests to the signed-in user are still pending. A live listener on
 * friend_request/redHeart/received/<uid> rebuilds the uid list from the entries whose value is
 * "received" and hands that list to a new RequestAdapter. The adapter's answer writes change those
 * values, so answered entries drop out on the next snapshot. onDestroyView removes the listener
 * and then the adapter.
 */
package com.sollelix.h.sollelix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class RequestFragment extends Fragment {

    RecyclerView requestRecycler;
    View view;
    /**
     * The same list object goes to every RequestAdapter made here, so the adapter's removals and
     * this listener's rebuilds act on one list.
     */
    ArrayList<String> userUidList;
    ArrayList <String> userValueList ;

    private DatabaseReference database;
    private String user_uid;
    private ValueEventListener requestListener;


    public RequestFragment() {

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment


        view = inflater.inflate(R.layout.fragment_request, container, false);

        requestRecycler = (RecyclerView) view.findViewById(R.id.request_recycler);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        requestRecycler.setHasFixedSize(true);
        requestRecycler.setLayoutManager(layoutManager);

        userUidList = new ArrayList<>();
        userValueList = new ArrayList<>();

            database = FirebaseDatabase.getInstance().getReference("friend_request").child("redHeart").child("received");
            // A user must be signed in when the view is created.
            user_uid = FirebaseAuth.getInstance().getCurrentUser().getUid();


                      // The listener is kept so onDestroyView can remove it from the same path.
                      requestListener = database.child(user_uid).addValueEventListener(new ValueEventListener() {
                          @Override
                          public void onDataChange(DataSnapshot dataSnapshot) {

                              // The empty-list background is set first and turns white only once a
                              // pending entry is found. A snapshot that holds only "Accepted"
                              // entries keeps matchfragbck.
                              requestRecycler.setBackgroundResource(R.drawable.matchfragbck);
                              // Each snapshot holds every entry, so the lists start over.
                              userUidList.clear();
                              userValueList.clear();
                              for (DataSnapshot single : dataSnapshot.getChildren()) {
                                  String value = single.getValue(String.class);

                                  // Only entries still marked "received" are listed. The
                                  // "Accepted" and "UReject" values that RequestAdapter writes are
                                  // skipped.
                                  if (value.equals("received")) {

                                      String uid = single.getKey();
                                      userUidList.add(uid);
                                      userValueList.add(value);

                                      // A new adapter is set for each match. Since all of them
                                      // share the lists, the last one set covers every match
                                      // found.
                                      RequestAdapter requestAdapter = new RequestAdapter(getContext(), userUidList,userValueList);
                                      requestRecycler.setAdapter(requestAdapter);
                                      requestRecycler.setBackgroundResource(R.drawable.white_background);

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
        database.child(user_uid).removeEventListener(requestListener);
        // The rows are recycled, so their own profile listeners go too.
        requestRecycler.setAdapter(null);
    }



}
