/*
 * Runs a one-to-one anonymous chat between the signed-in user and the user whose id arrives as the
 * "nextUserId" extra, with everything kept in the Firebase Realtime Database under blind_chat.
 * Each user has mirrored message lists: a send writes to the sender's "send" list and to the
 * partner's "receive" list, and two child listeners merge both lists into one RecyclerView. Each
 * side can unlock its card; once both interest flags read "unlocked", the partner's name and photo
 * are looked up and revealed. A room listener sends the user back to MainActivity when the room
 * slot disappears, and confirming Back deletes the room and message data for both users.
 */
package com.sollelix.h.sollelix;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class BlindChatActivity extends AppCompatActivity {
    EditText blindEnterMesaage;

    /**
     * Two send controls are wired to identical handlers, so either one writes the same pair of
     * mirrored entries.
     */
    LinearLayout blindSendButton;
    Button blindSendButton2;

    FirebaseAuth mAuth;

    /**
     * Every database path in this class is built from this id and opponatUid, so a user must
     * already be signed in when the activity opens.
     */
    String myUid;

    DatabaseReference myRef;

    /**
     * Holds sent and received messages together; entries are added only by the two listeners in
     * loadMessages, never directly by the send buttons.
     */
    List<ChatMessageSomething> blind_arrayList;
    // The push keys of blind_arrayList's messages, in the same order: keys sort in sending order.
    List<String> blindKeys = new ArrayList<>();

    RecyclerView recyclerView;

    LinearLayoutManager layoutManager;

    private Bundle extras;
    /**
     * Expected to be "male" or "female"; it picks which room slot exitMethod watches and the
     * header text for female users. Any other value attaches no exit listener.
     */
    private String myGender;
    /**
     * The partner's uid from the "nextUserId" extra; it is the second path segment in every
     * message and interest path.
     */
    private String opponatUid;

    /**
     * Tapping it writes this user's unlock flags; the label also turns green whenever the stored
     * send flag reads "unlocked".
     */
    TextView unloackBtn;

    /**
     * Last value seen at this user's interest/receive node, written when the partner taps unlock.
     * The two value listeners in unLocking share it with sendUnlock to decide when to reveal.
     */
    String receiveInterest;
    /**
     * Last value seen at this user's interest/send node, written by this user's own unlock tap; it
     * stays null until that listener first delivers a value.
     */
    String sendUnlock;

    /**
     * dpImageView and dpName show whether the partner has unlocked this user; dpLockRight shows
     * this user's own unlock.
     */
    ImageView dpImageView,dpLockRight;
    TextView dpName;
    /**
     * head_linearLayout is the anonymous header; reveilLinearLayout replaces it once both sides
     * have unlocked.
     */
    LinearLayout head_linearLayout,reveilLinearLayout;
    CircleImageView dpReveilImage;
    TextView dpReveilName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blind_chat);

        blindEnterMesaage = (EditText)findViewById(R.id.blind_enterMessage);
        blindSendButton = (LinearLayout) findViewById(R.id.blind_sendBtnn);
        blindSendButton2 = (Button) findViewById(R.id.blind_sendBtnn2);

        mAuth = FirebaseAuth.getInstance();
        myUid = mAuth.getUid();

        Toast.makeText(this, "uid" + myUid, Toast.LENGTH_SHORT).show();
        myRef = FirebaseDatabase.getInstance().getReference();
        extras = getIntent().getExtras();
        // The intent must carry extras with "myGender"; if the extras bundle or that key is
        // missing, the equals calls later throw a NullPointerException.
        myGender = extras.getString("myGender");
        opponatUid = extras.getString("nextUserId");

        unloackBtn  = (TextView) findViewById(R.id.blind_chatUsernameCircle2);

        dpImageView = (ImageView) findViewById(R.id.dpImageView);
        dpLockRight = (ImageView) findViewById(R.id.dpLockRight);
        dpName = (TextView) findViewById(R.id.blind_chatUsernameCircle);

        head_linearLayout = (LinearLayout) findViewById(R.id.head_blind_linearLayout);

        dpReveilImage = (CircleImageView)findViewById(R.id.dpReveilImage);
        dpReveilName = (TextView) findViewById(R.id.dpReveilName);

        reveilLinearLayout = (LinearLayout) findViewById(R.id.reveilLinearLayout);
        // The reveal panel stays hidden until a profile lookup in unLocking finds a name.
        reveilLinearLayout.setVisibility(View.INVISIBLE);

        sendUnlock = null;

        blind_arrayList = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.blind_message_recycler);

        layoutManager = new LinearLayoutManager(this);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        //-----for unlocking of card------
        unLocking();
        // These setup calls come after myUid, opponatUid, myGender and all views are assigned,
        // because their listeners use those fields as soon as data arrives.
        loadMessages();

        //------for user exit ---------

        exitMethod();


        // A female user's partner is addressed as "He", so the header is set to that lock text
        // before any interest data arrives.
        if (myGender.equals("female")){
            dpName.setText("He Locked");
        }

        // Unlocking sets two mirrored flags: this user's own interest/send and the partner's
        // interest/receive, which the partner's receive listener watches.
        unloackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The send listener in unLocking picks up this write, and it is the value that
                // listener compares when checking for a mutual unlock.
                myRef.child("blind_chat").child("blind_messages")
                        .child(myUid).child(opponatUid).child("interest").child("send").setValue("unlocked");
                // On the partner's device this value fills receiveInterest and switches their
                // header to "you'r unlocked".
                myRef.child("blind_chat").child("blind_messages")
                        .child(opponatUid).child(myUid).child("interest").child("receive").setValue("unlocked");
                // Updates the label at once instead of waiting for the listener to echo the write
                // back.
                unloackBtn.setText("unlocked");
                unloackBtn.setTextColor(Color.GREEN);
                dpLockRight.setImageResource(R.drawable.padlock);
            }
        });

        //----for sending meassse
        blindSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String blindMess = blindEnterMesaage.getText().toString();
                // Empty input is ignored. The field is cleared before the writes so a second tap
                // cannot send the same text again.
                if (!TextUtils.isEmpty(blindMess)){
                    blindEnterMesaage.setText("");
                    // Each push creates a new key in the sender's "send" list, and the sender's
                    // own child listener adds it to the screen; a second push puts the same text
                    // in the partner's "receive" list, under its own key.
                    myRef.child("blind_chat").child("blind_messages").child(myUid)
                            .child(opponatUid).child("send").push().setValue(blindMess);
                    FirebaseDatabase.getInstance().getReference().child("blind_chat").child("blind_messages")
                            .child(opponatUid).child(myUid).child("receive").push().setValue(blindMess);
                }
            }
        });

        // Same behaviour as the handler above, attached to the second send control.
        blindSendButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String blindMess = blindEnterMesaage.getText().toString();
                if (!TextUtils.isEmpty(blindMess)){
                    blindEnterMesaage.setText("");
                    myRef.child("blind_chat").child("blind_messages").child(myUid)
                            .child(opponatUid).child("send").push().setValue(blindMess);
                    FirebaseDatabase.getInstance().getReference().child("blind_chat").child("blind_messages")
                            .child(opponatUid).child(myUid).child("receive").push().setValue(blindMess);
                }
            }
        });
    }
    //-------------Unlock card-----------
    public void unLocking(){
        // Two value listeners follow both interest flags. Each listener checks for a mutual
        // unlock, because either flag can arrive last: if A taps first, B's receiveInterest
        // becomes "unlocked" but B's sendUnlock is still null, so nothing is revealed until B taps
        // and B's send listener sees both flags as "unlocked".
        FirebaseDatabase.getInstance().getReference().child("blind_chat").child("blind_messages")
                .child(myUid).child(opponatUid).child("interest").child("send").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing node gives null, and TextUtils.isEmpty treats null and "" the same, so
                // neither value changes the label or runs the reveal check.
                sendUnlock = dataSnapshot.getValue(String.class);
                if (!TextUtils.isEmpty(sendUnlock)){
                    if (sendUnlock.equals("unlocked")){
                        unloackBtn.setText("unlocked");
                        unloackBtn.setTextColor(Color.GREEN);

                    }
                    //------checking both user card unlock--------
                    if (receiveInterest != null && sendUnlock != null){
                        if (receiveInterest.equals("unlocked")&& sendUnlock.equals("unlocked")){
                            // The partner's gender is not known here, so the profile is looked up
                            // under both "male" and "female". Only a node that has a name changes
                            // the view.
                            myRef.child("male").child(opponatUid).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    final String image = dataSnapshot.child("profile_image").getValue(String.class);
                                    final String name = dataSnapshot.child("name").getValue(String.class);
                                    // A missing profile gives a null name, and that lookup then
                                    // leaves the screen unchanged.
                                    if (name != null){
                                        // Any exception while swapping panels or starting the
                                        // Glide load is shown as a toast with the exception text
                                        // instead of being thrown.
                                        try {
                                            head_linearLayout.setVisibility(View.INVISIBLE);
                                            reveilLinearLayout.setVisibility(View.VISIBLE);
                                            dpReveilName.setText(name);
                                            Glide.with(BlindChatActivity.this).load(image).into(dpReveilImage);
                                            // Tapping the revealed panel opens ShowMe, passing the
                                            // partner's image URL and uid as the "image" and "uid"
                                            // extras.
                                            reveilLinearLayout.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    Intent intent = new Intent(BlindChatActivity.this, ShowMe.class);
                                                    intent.putExtra("image",image);
                                                    intent.putExtra("uid",opponatUid);
                                                    startActivity(intent);
                                                }
                                            });
                                        }catch (Exception e){
                                            Toast.makeText(BlindChatActivity.this, "image Load Error +" + e, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });

                            // The female-node lookup mirrors the male one. If both nodes held a
                            // name, the later callback would overwrite the name and image.
                            myRef.child("female").child(opponatUid).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    final String image = dataSnapshot.child("profile_image").getValue(String.class);
                                    final String name = dataSnapshot.child("name").getValue(String.class);
                                    if (name != null){
                                        try {
                                            head_linearLayout.setVisibility(View.INVISIBLE);
                                            reveilLinearLayout.setVisibility(View.VISIBLE);
                                            dpReveilName.setText(name);
                                            Glide.with(BlindChatActivity.this).load(image).into(dpReveilImage);
                                            reveilLinearLayout.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    Intent intent = new Intent(BlindChatActivity.this, ShowMe.class);
                                                    intent.putExtra("image",image);
                                                    intent.putExtra("uid",opponatUid);
                                                    startActivity(intent);
                                                }
                                            });
                                        }catch (Exception e){
                                            Toast.makeText(BlindChatActivity.this, "image Load Error + " + e, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                        }
                    }
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });
        // Follows the flag the partner writes when they tap unlock.
        myRef.child("blind_chat").child("blind_messages").child(myUid).child(opponatUid)
                .child("interest").child("receive").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                receiveInterest = dataSnapshot.getValue(String.class);
                // Any non-null value marks this user as unlocked in the header, not only the
                // string "unlocked"; the reveal check below still compares the exact string.
                if (receiveInterest != null){
                    dpName.setTextColor(Color.GREEN);
                    dpName.setText("you'r unlocked");
                    dpImageView.setImageResource(R.drawable.padlock);
                    // Both values must be non-null before equals is called; a mutual unlock
                    // reached through this listener runs the same two profile lookups.
                    if (receiveInterest != null && sendUnlock != null){
                        if (receiveInterest.equals("unlocked")&& sendUnlock.equals("unlocked")){

                            // Male-node lookup, the same as in the send listener above.
                            myRef.child("male").child(opponatUid).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    final String image = dataSnapshot.child("profile_image").getValue(String.class);
                                    final String name = dataSnapshot.child("name").getValue(String.class);
                                    if (name != null){
                                        try {
                                            head_linearLayout.setVisibility(View.INVISIBLE);
                                            reveilLinearLayout.setVisibility(View.VISIBLE);
                                            dpReveilName.setText(name);
                                            Glide.with(BlindChatActivity.this).load(image).into(dpReveilImage);
                                            reveilLinearLayout.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    Intent intent = new Intent(BlindChatActivity.this, ShowMe.class);
                                                    intent.putExtra("image",image);
                                                    intent.putExtra("uid",opponatUid);
                                                    startActivity(intent);
                                                }
                                            });
                                        }catch (Exception e){
                                            Toast.makeText(BlindChatActivity.this, "image Load Error +" + e, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });

                            // Female-node lookup, the same as in the send listener above.
                            myRef.child("female").child(opponatUid).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    final String image = dataSnapshot.child("profile_image").getValue(String.class);
                                    final String name = dataSnapshot.child("name").getValue(String.class);
                                    if (name != null){
                                        try {
                                            head_linearLayout.setVisibility(View.INVISIBLE);
                                            reveilLinearLayout.setVisibility(View.VISIBLE);

                                            Toast.makeText(BlindChatActivity.this, "try Run", Toast.LENGTH_SHORT).show();

                                            dpReveilName.setText(name);
                                            Glide.with(BlindChatActivity.this).load(image).into(dpReveilImage);
                                            reveilLinearLayout.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    Intent intent = new Intent(BlindChatActivity.this, ShowMe.class);
                                                    intent.putExtra("image",image);
                                                    intent.putExtra("uid",opponatUid);
                                                    startActivity(intent);
                                                }
                                            });
                                        }catch (Exception e){
                                            Toast.makeText(BlindChatActivity.this, "image Load Error + " + e, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                        }
                    }
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });
    }
    //--------Load sent messages ---------------------------
    public void loadMessages(){
        // Two child listeners, one on this user's "send" list and one on its "receive" list, feed
        // a single list. On attach, each first replays every existing child and then reports new
        // ones.
        myRef.child("blind_chat").child("blind_messages").child(myUid).child(opponatUid).child("send").
                addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                        // A child whose value is not a string is skipped.
                        String sendMessageee = dataSnapshot.getValue(String.class);
                        if (sendMessageee != null){
                            // The type string picks sent versus received styling in ChatAdapter.
                            ChatMessageSomething someThing = new ChatMessageSomething("MSG_TYPE_SENT",sendMessageee);
                            // The snapshot's push key is passed with blindKeys, which the field
                            // comment says parallels blind_arrayList in key order, so messages
                            // from both listeners land in one ordered list rather than in arrival
                            // order.
                            ChatMessageSomething.insert(blindKeys, blind_arrayList, dataSnapshot.getKey(), someThing);
                            // A fresh adapter is set for every message, so the whole list is
                            // rebound each time.
                            ChatAdapter adapter = new ChatAdapter(blind_arrayList, BlindChatActivity.this);
                            recyclerView.setAdapter(adapter);
                            // Scrolls to the last entry so the newest message stays in view.
                            layoutManager.scrollToPosition(blind_arrayList.size()-1);
                        }
                    }
                    @Override
                    public void onChildChanged(DataSnapshot dataSnapshot, String s) { }
                    @Override
                    public void onChildRemoved(DataSnapshot dataSnapshot) { }
                    @Override
                    public void onChildMoved(DataSnapshot dataSnapshot, String s) { }
                    @Override
                    public void onCancelled(DatabaseError databaseError) { }
                });

        //----receive messages method ------------------------
        myRef.child("blind_chat").child("blind_messages").child(myUid).child(opponatUid)
                .child("receive").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                String message = dataSnapshot.getValue(String.class);
                if (message != null){
                    // Received messages take the same path as sent ones, only with the received
                    // type, so both streams are ordered by push key in the shared list.
                    ChatMessageSomething chatMessageSomething = new ChatMessageSomething("MSG_TYPE_RECEIVED",message);
                    ChatMessageSomething.insert(blindKeys, blind_arrayList, dataSnapshot.getKey(), chatMessageSomething);
                    ChatAdapter adapter = new ChatAdapter(blind_arrayList,BlindChatActivity.this);
                    recyclerView.setAdapter(adapter);
                    layoutManager.scrollToPosition(blind_arrayList.size() -1);
                }
            }
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) { }
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) { }
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) { }
            @Override
            public void onCancelled(DatabaseError databaseError) { }
        });
    }

    /**
     * Watches the room slot that pairs the two users. The room node is keyed by the male user's
     * uid: a male user watches his own room/{uid}/male, and a female user watches
     * room/{partner}/female.
     */
    public void exitMethod(){
        if (myGender.equals("male")){
            myRef.child("blind_chat").child("room").child(myUid).child("male").
                    addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            final String mySlot = dataSnapshot.getValue(String.class);
                            // A value listener fires right away with the current data, so a slot
                            // that is already missing exits at once. The slot also disappears when
                            // either user confirms Back, since that deletes both room nodes.
                            if (mySlot == null){
                                Intent backtoMain = new Intent(BlindChatActivity.this, MainActivity.class);
                                // FLAG_ACTIVITY_CLEAR_TASK takes effect only together with
                                // FLAG_ACTIVITY_NEW_TASK, which is not added here.
                                backtoMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(backtoMain);
                                // Killing the process ends the session, including every listener
                                // this activity attached.
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(1);
                                finish();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
        }
        // The female side reads the slot under the partner's uid, the same room node the male side
        // watches under his own uid.
        if (myGender.equals("female")){
            myRef.child("blind_chat").child("room").child(opponatUid).child("female").
                    addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            final String mySlot = dataSnapshot.getValue(String.class);
                            if (mySlot == null){
                                Intent backtoMain = new Intent(BlindChatActivity.this, MainActivity.class);
                                backtoMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(backtoMain);
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(1);
                                finish();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
        }
    }
    /**
     * Back does not finish the activity directly; a confirmation dialog asks whether to leave and
     * delete the conversation.
     */
    @Override
    public void onBackPressed() {
        final AlertDialog.Builder cross = new AlertDialog.Builder(this);
        final AlertDialog alertDialog = cross.create();
        cross.setTitle("Do u wanna exit");
        cross.setIcon(R.mipmap.error_image);
        cross.setMessage("Your conversation will deleted");
        // Confirming removes shared data for both users, which also triggers the partner's exit
        // listener.
        cross.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Deleting the room nodes under both uids covers the male-keyed room whichever
                // gender this user is.
                FirebaseDatabase.getInstance().getReference().child("blind_chat").child("room").child(myUid).removeValue();
                FirebaseDatabase.getInstance().getReference().child("blind_chat").child("room").child(opponatUid).removeValue();
                // Removes each user's entire blind_messages subtree, covering every partner stored
                // under that uid, not only this pairing, along with the interest flags.
                FirebaseDatabase.getInstance().getReference().child("blind_chat").child("blind_messages").child(myUid).removeValue();
                FirebaseDatabase.getInstance().getReference().child("blind_chat").child("blind_messages").child(opponatUid).removeValue();
                // Goes back to MainActivity and ends the process, the same way the exit listener
                // does.
                Intent backtoMain = new Intent(BlindChatActivity.this, MainActivity.class);
                backtoMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(backtoMain);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
                finish();

            }
        });
        // The negative button keeps the user in the chat; no data is touched.
        cross.setNegativeButton("Cancle", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                alertDialog.cancel();
            }
        });
        cross.show();
    }
}
