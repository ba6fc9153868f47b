/*
 * Shows each matched uid as a row with a round profile image and a name, and opens
 * PersonalChatActivity when the name is tapped. Binding attaches live listeners on the uid's
 * female and male profile nodes, which fill the row when a profile_image exists. The holder keeps
 * the uid and both listeners so stopListening can detach them when the row is rebound or recycled.
 */
package com.sollelix.h.sollelix;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MatchAdapter extends RecyclerView.Adapter<MatchAdapter.MatchViewHolder> {

    Context context;

    /**
     * uidList sets the row count and gives each row its uid.
     */
    ArrayList<String> uidList;
    ArrayList<String> valueList;

    public MatchAdapter(Context context, ArrayList<String> uidList, ArrayList<String> valueList) {
        this.context = context;
        this.uidList = uidList;
        this.valueList = valueList;
    }

    @Override
    public MatchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.match_single_layout,parent,false);
        return new MatchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MatchViewHolder holder, final int position) {

        DatabaseReference myref = FirebaseDatabase.getInstance().getReference();

        // Both branches are queried on every bind, and each listener stays attached until the row
        // is bound again or recycled. Only the branch with a profile_image fills the row, so a uid
        // found in neither keeps the recycled row's old text and image.
        holder.stopListening();
        // Stored before the listeners are added so that stopListening later removes them from the
        // same paths.
        holder.uid = uidList.get(position);
        holder.femaleListener = myref.child("female").child(uidList.get(position)).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {


                String imageLink =  dataSnapshot.child("profile_image").getValue(String.class);
                final String name = dataSnapshot.child("name").getValue(String.class);


                // A present image marks this branch as holding the profile. The name is then set
                // from the same snapshot.
                if (imageLink!=null){

                    holder.nameText.setText(name);
                    Glide.with(context).load(imageLink).into(holder.roundedImageView);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        holder.maleListener = myref.child("male").child(uidList.get(position)).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {


                String imageLink =  dataSnapshot.child("profile_image").getValue(String.class);
                String name = dataSnapshot.child("name").getValue(String.class);

                if (imageLink!=null){

                    holder.nameText.setText(name);

                    Glide.with(context).load(imageLink).into(holder.roundedImageView);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

// The uid is read at tap time using the bound position, and a signed-in user is required for
// getUid().
holder.nameText.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
       String myUid = mAuth.getCurrentUser().getUid();
       String nextUserId = uidList.get(position);
        Intent startChat = new Intent(context,PersonalChatActivity.class);
        startChat.putExtra("nextUserId",nextUserId);
        startChat.putExtra("myUid",myUid);
        context.startActivity(startChat);
    }
});

    }

    @Override
    public void onViewRecycled(MatchViewHolder holder) {
        // Detaching here stops updates for an old uid from writing into a reused row.
        holder.stopListening();
    }

    @Override
    public int getItemCount() {
        return uidList.size();
    }

    public class MatchViewHolder extends RecyclerView.ViewHolder{

        CircleImageView roundedImageView;
        TextView nameText;
        String uid;
        ValueEventListener femaleListener, maleListener;

        public MatchViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.accepteduser);
            roundedImageView = (CircleImageView) itemView.findViewById(R.id.acceptedpic);
        }

        /** Removes the profile listeners of the uid this row was last bound to. */
        void stopListening() {
            // uid is null on a fresh row and after a stop, so calling this again does nothing.
            if (uid != null) {
                DatabaseReference myref = FirebaseDatabase.getInstance().getReference();
                myref.child("female").child(uid).removeEventListener(femaleListener);
                myref.child("male").child(uid).removeEventListener(maleListener);
                uid = null;
            }
        }
    }
}
