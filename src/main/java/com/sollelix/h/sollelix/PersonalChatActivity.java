/*
 * Runs a one-to-one chat between myUid and nextUserId, both taken from the launching intent. The
 * header shows the other user's name and picture from the "male" or "female" profile branch, and a
 * tap on it opens ShowMe with that uid and image. Sending writes each message twice, once into
 * each user's Message subtree, and loadMessage listens to the two nodes under the current user's
 * own subtree. Both listeners insert into mainMsgList by push key and rebuild the adapter.
 * onDestroy removes all four listeners, so loadMessage must have run to set the two child
 * listeners.
 */
package com.sollelix.h.sollelix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class PersonalChatActivity extends AppCompatActivity {
    CircleImageView chatImageCircle;
    TextView chatUsernameCircle;
    EditText enterMessage;
    ImageView sendBtnn;
    private DatabaseReference nextUserDb;
    RecyclerView message_recycler;
    /**
     * Holds the latest string read from the "receive" node; it is only used inside that listener.
     */
    String sendData;
    /**
     * Last profile_image from whichever branch had a name; it stays null until one arrives and is
     * what the header click passes to ShowMe.
     */
    String image;
    String nextUserId;
    String myUid;
    List<ChatMessageSomething> mainMsgList;
    // The push keys of mainMsgList's messages, in the same order: keys sort in sending order.
    List<String> msgKeys = new ArrayList<>();
    // Set once the messages stored before the chat opened have arrived.
    boolean loaded;
    ValueEventListener maleListener, femaleListener;
    ChildEventListener receiveListener, sendListener;
    LinearLayoutManager layoutManager;
    PersonalChatAdapter personalChatAdapter;
    LinearLayout clickbetLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_personal_chat);

        chatImageCircle = findViewById(R.id.chatImageCircle);
       chatUsernameCircle = findViewById(R.id.chatUsernameCircle);
       enterMessage = findViewById(R.id.enterMessage);
       sendBtnn = findViewById(R.id.sendBtnn);
       message_recycler = findViewById(R.id.message_recycler);
       clickbetLayout = findViewById(R.id.clickbetId);

        layoutManager = new LinearLayoutManager(this);
        message_recycler.setLayoutManager(layoutManager);
        message_recycler.setHasFixedSize(true);
        mainMsgList = new ArrayList<>();

        // The intent must carry both ids, because every database path in this class is built from
        // them.
        Bundle extraBundle = getIntent().getExtras();
        nextUserId = extraBundle.getString("nextUserId");
        myUid = extraBundle.getString("myUid");

        nextUserDb = FirebaseDatabase.getInstance().getReference();
        // nextUserDb has to be set first, as loadMessage builds its paths from it.
        loadMessage();
        clickbetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intendd = new Intent(PersonalChatActivity.this, ShowMe.class);
                intendd.putExtra("uid", nextUserId);
                intendd.putExtra("image", image );
                startActivity(intendd);
            }
        });
        // The other user's profile may sit under "male" or "female". Both branches are watched,
        // and only the one that has a name updates the header and the image field that the header
        // click passes on.
        maleListener = nextUserDb.child("male").child(nextUserId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String name = dataSnapshot.child("name").getValue(String.class);
               if(name!=null) {
                   image = dataSnapshot.child("profile_image").getValue(String.class);
                  chatUsernameCircle.setText(name);
                   Glide.with(PersonalChatActivity.this).load(image).into(chatImageCircle);
               }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // This is the same root reference again; the female listener and onDestroy both use paths
        // from the root.
        nextUserDb = FirebaseDatabase.getInstance().getReference();
        femaleListener = nextUserDb.child("female").child(nextUserId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String namee = dataSnapshot.child("name").getValue(String.class);
                if(namee!=null)
                {
                    image  = dataSnapshot.child("profile_image").getValue(String.class);
                    chatUsernameCircle.setText(namee);
                    Glide.with(PersonalChatActivity.this).load(image).into(chatImageCircle);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        sendBtnn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming first means a message of only spaces is not sent, and "  hi " goes out
                // as "hi".
                String message = enterMessage.getText().toString().trim();
                if(!TextUtils.isEmpty(message))
                {
                    enterMessage.setText("");
                    // Mirrored write: the text goes into the other user's subtree under "send" and
                    // into the current user's under "receive". So in anyone's own
                    // Message/<self>/<other> node, "receive" holds what they sent and "send" holds
                    // what the other user sent. Each push makes its own key.
                    nextUserDb.child("Message").child(nextUserId).child(myUid).child("send").push().setValue(message);
                    nextUserDb.child("Message").child(myUid).child(nextUserId).child("receive").push().setValue(message);


                }
            }

        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each removal must use the exact path its listener was added on, or that listener keeps
        // firing.
        nextUserDb.child("male").child(nextUserId).removeEventListener(maleListener);
        nextUserDb.child("female").child(nextUserId).removeEventListener(femaleListener);
        nextUserDb.child("Message").child(myUid).child(nextUserId).child("receive").removeEventListener(receiveListener);
        nextUserDb.child("Message").child(myUid).child(nextUserId).child("send").removeEventListener(sendListener);
    }
    public void loadMessage(){
        receiveListener = nextUserDb.child("Message").child(myUid).child(nextUserId).child("receive").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                sendData = dataSnapshot.getValue(String.class);
                // A child that is missing or not a string gives null and is skipped.
                if(sendData!=null){
                    System.out.println("Send data === "+sendData);
                    try {
                        // mainMsgList keeps the combined order of the two nodes' push keys, also
                        // for messages stored before the chat opened.
                        ChatMessageSomething messageSomething = new ChatMessageSomething("MSG_TYPE_SENT", sendData);
                        ChatMessageSomething.insert(msgKeys, mainMsgList, dataSnapshot.getKey(), messageSomething);
                        // A new adapter over the same list is set on each child event. Then the
                        // view scrolls to the last index, for example position 4 when five
                        // messages are listed.
                        personalChatAdapter = new PersonalChatAdapter(mainMsgList,PersonalChatActivity.this);
                        message_recycler.setAdapter(personalChatAdapter);
                        personalChatAdapter.notifyDataSetChanged();
                        layoutManager.scrollToPosition(mainMsgList.size()-1);
                    }catch (Exception e){
                        System.out.println("Error in adapter +=="+e);
                    }

                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        sendListener = nextUserDb.child("Message").child(myUid).child(nextUserId).child("send").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                String receiveData = dataSnapshot.getValue(String.class);
                System.out.println("receive data += "+receiveData);
                if(receiveData!=null){
                    System.out.println("receive data === "+receiveData);
                    try {
                    ChatMessageSomething messageSomething = new ChatMessageSomething("MSG_TYPE_RECEIVED", receiveData);
                    // Stored messages arrive before the single value event sets loaded, so they
                    // keep unseen false. Only messages pushed while the chat is open get true, and
                    // the adapter uses that flag to post a notification.
                    messageSomething.unseen = loaded;
                    ChatMessageSomething.insert(msgKeys, mainMsgList, dataSnapshot.getKey(), messageSomething);

                    personalChatAdapter = new PersonalChatAdapter(mainMsgList,PersonalChatActivity.this);
                    message_recycler.setAdapter(personalChatAdapter);
                    personalChatAdapter.notifyDataSetChanged();
                    layoutManager.scrollToPosition(mainMsgList.size()-1);
                    }catch (Exception e){
                        System.out.println("Error Is==+"+e);
                    }
                }

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // A value event comes after the child events of the same data, so the stored messages
        // have all been listed when this fires.
        nextUserDb.child("Message").child(myUid).child(nextUserId).child("send").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                loaded = true;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

}
