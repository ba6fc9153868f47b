/*
 * Builds the home screen's two lists: a horizontal row of accepted matches and a two-column grid
 * of users of the other gender. setAdapter watches the user's sent and received redHeart requests,
 * adds accepted uids to the row, and calls removing() for each entry. removing() records the uid
 * in set and collects that user's profile image URL into friendImageList. setStagerdAdapter reads
 * the user's gender, loads every profile in the opposite branch once, and drops from the grid any
 * image in friendImageList and any uid in set. Because of these shared lists, what the grid hides
 * depends on how many request reads have finished when it loads.
 */
package com.sollelix.h.sollelix;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class HomeFragment extends Fragment {
    RecyclerView recyclerViewCircle;

    RecyclerView recyclerViewStagerd;

    String myUid;
    /**
     * Each holds the key last seen in its request list. removing() reads both, so a pass over
     * received requests also re-adds the last sent key, and the reverse.
     */
    String sendKey = null;
    String receivedKey = null;

    /**
     * Parallel lists: index i of matchValueList is the status of uid i in matchUidList. Both are
     * filled only with Accepted entries.
     */
    ArrayList<String> matchUidList;
    ArrayList<String> matchValueList;
    /**
     * sentKeyList and receivedKeyList collect every sent and received key passed to removing(),
     * nulls included. friendImageList collects those users' profile image URLs.
     */
    ArrayList<String> receivedKeyList = new ArrayList<>();
    ArrayList<String> sentKeyList  = new ArrayList<>();
    ArrayList<String> friendImageList = new ArrayList<>();
    /**
     * stagerdImageList and userUid are parallel, pairing each profile image with its uid at the
     * same index. Every removal must happen at the same index in both.
     */
    ArrayList<String> stagerdImageList;
    ArrayList<String> userUid;

    FirebaseAuth mAuth;

    private DatabaseReference myRef;
    /**
     * Union of sentKeyList and receivedKeyList in first-seen order, possibly containing null.
     */
    Set<String> set;

    String genderFemale;
    String genderMale;
    /**
     * The listeners this view adds, removed with it in onDestroyView.
     */
    ValueEventListener femaleListener, maleListener, sentListener, receivedListener;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home,container,false);

        recyclerViewCircle = (RecyclerView) view.findViewById(R.id.recyclerviewCircle);
        recyclerViewCircle.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false);
        recyclerViewCircle.setLayoutManager(linearLayoutManager);

        recyclerViewStagerd = (RecyclerView) view.findViewById(R.id.recyclerviewStagerd);
        recyclerViewStagerd.setHasFixedSize(true);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerViewStagerd.setLayoutManager(layoutManager);


        matchUidList = new ArrayList<>();
        matchValueList = new ArrayList<>();
        stagerdImageList = new ArrayList<>();
        userUid = new ArrayList<>();

        myRef = FirebaseDatabase.getInstance().getReference();
        mAuth = FirebaseAuth.getInstance();
        // Requires a signed-in user, since getUid() is called directly on the current user.
        myUid = mAuth.getCurrentUser().getUid();
        // The request listeners are added first, but all callbacks are asynchronous, so the grid
        // may load before set or friendImageList are filled.
        setAdapter();
        setStagerdAdapter();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each removal uses the exact path its listener was added on.
        myRef.child("female").child(myUid).removeEventListener(femaleListener);
        myRef.child("male").child(myUid).removeEventListener(maleListener);
        myRef.child("friend_request").child("redHeart").child("sent").child(myUid).removeEventListener(sentListener);
        myRef.child("friend_request").child("redHeart").child("received").child(myUid).removeEventListener(receivedListener);
        // The row's views are recycled, so their own profile listeners go too.
        recyclerViewCircle.setAdapter(null);
    }

/**
 * The grid is rebuilt each time the user's own node under either branch changes, not when other
 * profiles change.
 */
public void setStagerdAdapter(){

    //Gender Female
        femaleListener = myRef.child("female").child(myUid).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
               // The gender value equal to its branch name selects which branch to browse: female
               // users see male profiles, and male users see female profiles.
               genderFemale =  dataSnapshot.child("gender").getValue(String.class);
            if (!TextUtils.isEmpty(genderFemale)&&genderFemale.equals("female")) {
               myRef.child("male").addListenerForSingleValueEvent(new ValueEventListener() {
                   @Override
                   public void onDataChange(DataSnapshot dataSnapshot) {
                       // Cleared first because both gender callbacks fill these same lists.
                       stagerdImageList.clear();
                       userUid.clear();
                       for (DataSnapshot d : dataSnapshot.getChildren()){

                           String image = d.child("profile_image").getValue(String.class);
                           String uid = d.getKey();

                           // A profile with no image adds null, which keeps the indices aligned
                           // with userUid.
                           stagerdImageList.add(image);

                           userUid.add(uid);

                       }

                       //Removing friends From Our Layout
                       LinkedHashSet<String> hashset = new LinkedHashSet<>(friendImageList);
                       // The set drops repeated URLs so each is removed once. Only the first equal
                       // entry goes, with the uid at its index, so a URL present twice in the grid
                       // keeps one copy.
                       for (String correctUSerImage:hashset){

                           // Example: images [a,b,c], uids [u1,u2,u3], friend URL b. Index 1 is
                           // removed from both lists, leaving [a,c] and [u1,u3].
                           int at = stagerdImageList.indexOf(correctUSerImage);
                           boolean is = at >= 0;
                           if (is) {
                               stagerdImageList.remove(at);
                               userUid.remove(at);
                           }
                           System.out.println("image remove "+ is);
                       }

                       // Stays null until a request snapshot has reached removing(); until then no
                       // uid is filtered. Each uid goes with the image at its index, also when that
                       // user's URL has not arrived or is missing.
                       if (set!=null) {
                            // Keys from a snapshot are not null, so a null entry in set never
                            // matches a uid.
                            for (String setKey : set) {
                                int at = userUid.indexOf(setKey);
                                boolean equa = at >= 0;
                                if (equa) {
                                    userUid.remove(at);
                                    stagerdImageList.remove(at);
                                }
                                System.out.println("is " + equa);
                            }
                        }
                      // A new adapter is created on each load and replaces the old one instead of
                      // notifying it.
                      StagerdAdapter adapter = new StagerdAdapter(getContext(),stagerdImageList,userUid);
                      recyclerViewStagerd.setAdapter(adapter);

                   }

                   @Override
                   public void onCancelled(DatabaseError databaseError) {

                   }
               });
            }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        //Gender male
        maleListener = myRef.child("male").child(myUid).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                genderMale =  dataSnapshot.child("gender").getValue(String.class);
                if (!TextUtils.isEmpty(genderMale)&&genderMale.equals("male")) {

                    // Same load and filtering as the female case above, this time over the female
                    // branch.
                    myRef.child("female").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            stagerdImageList.clear();
                            userUid.clear();
                            for (DataSnapshot d : dataSnapshot.getChildren()){

                                String image = d.child("profile_image").getValue(String.class);
                                String uid = d.getKey();

                                stagerdImageList.add(image);
                                userUid.add(uid);

                            }
                            //Removing friends From Our Layout
                            LinkedHashSet<String> hashset = new LinkedHashSet<>(friendImageList);
                            for (String correctUSerImage:hashset){
                                int at = stagerdImageList.indexOf(correctUSerImage);
                                if (at >= 0) {
                                    stagerdImageList.remove(at);
                                    userUid.remove(at);
                                }
                            }
                            if (set!=null) {
                                for (String setKey : set) {
                                    int at = userUid.indexOf(setKey);
                                    if (at >= 0) {
                                        userUid.remove(at);
                                        stagerdImageList.remove(at);
                                    }
                                }
                            }
                            StagerdAdapter adapter = new StagerdAdapter(getContext(),stagerdImageList,userUid);
                            recyclerViewStagerd.setAdapter(adapter);

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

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
     * Fills the circle row from the sent and received "redHeart" lists under this uid. Each child
     * key is a user's uid and its value a status. Only "Accepted" entries are shown, with the key
     * in matchUidList and the value in matchValueList.
     */
    private void setAdapter() {
        //Set Adapter for matched person
          sentListener = myRef.child("friend_request").child("redHeart").child("sent").child(myUid).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Every snapshot runs the loop over all entries. matchUidList is not cleared
                // between snapshots, so a listed uid stays in the row.
                for (DataSnapshot snapshot : dataSnapshot.getChildren()){

                    String value = snapshot.getValue(String.class);
                    // Entries with no value are skipped and never reach removing().
                    if (value!=null) {

                        // Overwritten for each entry, so after the loop it holds the last key.
                        sendKey = snapshot.getKey();
                        // Every snapshot holds all entries again, so one already listed is skipped.
                        if (value.equals("Accepted") && !matchUidList.contains(snapshot.getKey())){
                            String key = snapshot.getKey();
                            matchUidList.add(key);
                            matchValueList.add(value);
                        }
                        // Called for every entry, accepted or not, so each requested uid is
                        // filtered from the grid, not only matches.
                        removing();
                    }

                }
                  // Rebuilt after each snapshot from the shared lists, so matches from both sent
                  // and received requests appear.
                  MatchAdapter adapter = new MatchAdapter(getContext(),matchUidList,matchValueList);
                  recyclerViewCircle.setAdapter(adapter);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
          // Shares the match lists with the sent listener, so a uid accepted in both directions is
          // listed once.
          receivedListener = myRef.child("friend_request").child("redHeart").child("received").child(myUid).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {


                for (DataSnapshot snapshot : dataSnapshot.getChildren()){

                    String value = snapshot.getValue(String.class);
                    if (value!=null) {

                        receivedKey = snapshot.getKey();
                        // Every snapshot holds all entries again, so one already listed is skipped.
                        if (value.equals("Accepted") && !matchUidList.contains(snapshot.getKey())){
                            String key = snapshot.getKey();
                            matchUidList.add(key);
                            matchValueList.add(value);
                        }
                        removing();
                    }

                }
                MatchAdapter adapter = new MatchAdapter(getContext(),matchUidList,matchValueList);
                recyclerViewCircle.setAdapter(adapter);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Records the current keys and starts one profile-image read in each gender branch; whichever
     * branch holds the user adds the URL once. The reads are asynchronous, so URLs arrive after this
     * returns and reach the grid only on its next load.
     */
    public void removing(){

        // Both lists grow by one entry per call, nulls and repeats included. Example: sent keys A
        // then B with nothing received gives [A,B] and [null,null], and the set below becomes
        // {A,B,null}.
        sentKeyList.add(sendKey);
        receivedKeyList.add(receivedKey);
        List<String> combined = new ArrayList<>();
        combined.addAll(sentKeyList);
        combined.addAll(receivedKeyList);
       // Rebuilt from both lists on each call, so it holds every key recorded since this fragment
       // object was created.
       set = new LinkedHashSet<>(combined);

        if (sendKey!=null){
            // The key is looked up in both branches. A branch without this uid yields a null URL
            // and adds nothing.
            myRef.child("male").child(sendKey).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    String url =  dataSnapshot.child("profile_image").getValue(String.class);
                    // The contains check keeps friendImageList free of repeats across the four
                    // reads and across repeated calls.
                    if (url!=null && !friendImageList.contains(url)){
                        friendImageList.add(url);
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

        //2nd
        if (receivedKey!=null){
            myRef.child("male").child(receivedKey).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    String url =  dataSnapshot.child("profile_image").getValue(String.class);
                    if (url!=null && !friendImageList.contains(url)){
                        friendImageList.add(url);
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
        //3rd
        if (sendKey!=null) {
            myRef.child("female").child(sendKey).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    String url = dataSnapshot.child("profile_image").getValue(String.class);
                    if (url != null && !friendImageList.contains(url)) {
                        friendImageList.add(url);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
        //4th
        if (receivedKey!=null){
            myRef.child("female").child(receivedKey).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    String url = dataSnapshot.child("profile_image").getValue(String.class);
                    if (url!=null && !friendImageList.contains(url)){
                        friendImageList.add(url);

                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }


    }


}
