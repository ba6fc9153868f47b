/*
 * Shows one row for each user who has sent the signed-in user a request, fills the row from that
 * user's profile and writes back an accept or reject answer. Each bind adds live listeners for the
 * row's uid under "male" and under "female". Whichever snapshot has a name sets the texts, loads
 * the image with Glide and wires the two buttons. The holder keeps the uid and both listeners, so
 * stopListening can detach them on the next bind and in onViewRecycled. The uid list is shared
 * with the caller, and each answer removes one uid and redraws every row.
 */
package com.sollelix.h.sollelix;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class RequestAdapter extends RecyclerView.Adapter<RequestAdapter.RequestViewHolder> {


    /**
     * Used to inflate rows, as Glide's context and for the toasts.
     */
    Context context;
    /**
     * The caller's list itself, not a copy, so removals made by the buttons change the caller's
     * list too.
     */
    ArrayList <String> userUidList;
    ArrayList <String> userValueList;

    public RequestAdapter(Context context,ArrayList <String> userUidList,ArrayList <String> userValueList) {

        this.context = context;
        this.userUidList = userUidList;
        this.userValueList = userValueList;
    }

    @Override
    public RequestAdapter.RequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because the RecyclerView adds the row itself, while the parent
        // still supplies the layout params.
        View view = inflater.inflate(R.layout.request_single_layout,parent,false);
        return new RequestViewHolder(view);

    }

    @Override
    public void onBindViewHolder(final RequestAdapter.RequestViewHolder holder, final int position) {

            // Both lookups run on every bind, and whichever node holds the profile fills the row.
            // addValueEventListener fires again on every later change, so the row is refilled when
            // that profile is edited, until the row is bound again or recycled.
            holder.stopListening();
            // The uid is stored before the listeners are added, so stopListening later removes
            // them from these same two paths.
            holder.uid = userUidList.get(position);
            // The returned listener object is kept in the holder, because removeEventListener
            // needs the exact instance that was added.
            holder.maleListener = FirebaseDatabase.getInstance().getReference().child("male").child(userUidList.get(position)).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // getValue yields null for a missing child, so any of these four fields may be
                    // null when the snapshot arrives.
                    String image = dataSnapshot.child("profile_image").getValue(String.class);
                    String name = dataSnapshot.child("name").getValue(String.class);
                    String age = dataSnapshot.child("age").getValue(String.class);
                    String about = dataSnapshot.child("about").getValue(String.class);

                    System.out.println(" image " + image);
                    System.out.println(" name " + name);
                    System.out.println(" age " + age);
                    System.out.println(" about " + about);

                    // The male branch fills the row only when a name exists, and so does the
                    // female branch below.
                    if (name!=null){

                        System.out.println("NAme != null");
                        holder.nameText.setText(name);
                        holder.ageText.setText(age);
                        holder.aboutText.setText(about);

                        Glide.with(context).load(image).into(holder.roundedImageView);

                        // A view holds one click listener, so each snapshot replaces the one set
                        // before and the button always answers for this row's uid.
                        holder.rejectBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Toast.makeText(context,"Clicked",Toast.LENGTH_SHORT).show();

                                // A user must be signed in, since getUid is called straight on the
                                // result of getCurrentUser.
                                String user_uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

                                DatabaseReference database = FirebaseDatabase.getInstance().getReference();

                                // The answer is written on both sides: in the sender's sent branch
                                // keyed by this user, and in this user's received branch keyed by
                                // the sender. The received value stops being "received", so
                                // RequestFragment leaves this uid out on its next snapshot.
                                database.child("friend_request").child("redHeart").child("sent").child(userUidList.get(position)).child(user_uid).setValue("Rejected");
                                database.child("friend_request").child("redHeart").child("received").child(user_uid).child((userUidList.get(position))).setValue("UReject");

                                // Removal uses the holder's current position, and then every row
                                // is rebound. Example: with the list [a, b, c], answering b at
                                // position 1 leaves [a, c], and c rebinds at position 1.
                                userUidList.remove(holder.getPosition());
                                notifyDataSetChanged();
                            }
                        });

                        holder.acceptBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Toast.makeText(context,"Accepted",Toast.LENGTH_SHORT).show();

                                String user_uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

                                DatabaseReference database = FirebaseDatabase.getInstance().getReference();

                                // Same two-sided write as the reject path, with "Accepted" stored
                                // on both sides.
                                database.child("friend_request").child("redHeart").child("sent").child(userUidList.get(position)).child(user_uid).setValue("Accepted");
                                database.child("friend_request").child("redHeart").child("received").child(user_uid).child((userUidList.get(position))).setValue("Accepted");

                                userUidList.remove(holder.getPosition());
                                notifyDataSetChanged();

                            }
                        });
                    }


                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        // Runs beside the male lookup. If both nodes held a name, the snapshot that arrives last
        // sets the row and the buttons.
        holder.femaleListener = FirebaseDatabase.getInstance().getReference().child("female").child(userUidList.get(position)).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                String image = dataSnapshot.child("profile_image").getValue(String.class);
                String name = dataSnapshot.child("name").getValue(String.class);
                String age = dataSnapshot.child("age").getValue(String.class);
                String about = dataSnapshot.child("about").getValue(String.class);

                System.out.println("new image " + image);
                System.out.println("new name " + name);
                System.out.println("new age " + age);
                System.out.println("new about " + about);

                // Like the male branch, this checks the name, so a female profile with no
                // profile_image is shown and can be answered too.
                if (name!=null){

                    System.out.println("NAme != null");

                    holder.nameText.setText(name);
                    holder.ageText.setText(age);
                    holder.aboutText.setText(about);

                    Glide.with(context).load(image).into(holder.roundedImageView);

                    holder.rejectBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Toast.makeText(context,"Clicked",Toast.LENGTH_SHORT).show();

                            String user_uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

                            DatabaseReference database = FirebaseDatabase.getInstance().getReference();

                            // Identical to the male branch's reject write: "Rejected" on the
                            // sender's side and "UReject" on this user's side.
                            database.child("friend_request").child("redHeart").child("sent").child(userUidList.get(position)).child(user_uid).setValue("Rejected");
                            database.child("friend_request").child("redHeart").child("received").child(user_uid).child((userUidList.get(position))).setValue("UReject");

                            userUidList.remove(holder.getPosition());
                            notifyDataSetChanged();
                        }
                    });

                    holder.acceptBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Toast.makeText(context,"Accepted",Toast.LENGTH_SHORT).show();

                            String user_uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

                            DatabaseReference database = FirebaseDatabase.getInstance().getReference();

                            database.child("friend_request").child("redHeart").child("sent").child(userUidList.get(position)).child(user_uid).setValue("Accepted");
                            database.child("friend_request").child("redHeart").child("received").child(user_uid).child((userUidList.get(position))).setValue("Accepted");

                            // Same position-based removal as in the male branch, followed by a
                            // redraw of all rows.
                            userUidList.remove(holder.getPosition());
                            notifyDataSetChanged();

                        }
                    });


                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    @Override
    public void onViewRecycled(RequestAdapter.RequestViewHolder holder) {
        // Detaching here stops a recycled row from being refilled by the profile of a uid it no
        // longer shows.
        holder.stopListening();
    }

    @Override
    public int getItemCount() {
        // The row count follows the shared uid list, so a removal shows after the next notify.
        return userUidList.size();
    }


    public class RequestViewHolder extends RecyclerView.ViewHolder{

        TextView ageText ;
        TextView nameText;
        TextView aboutText;
        TextView locationText;
        RoundedImageView roundedImageView;
        ImageView acceptBtn;
        ImageView rejectBtn;
        /**
         * Null means no profile listeners are attached, and stopListening checks for that.
         */
        String uid;
        /**
         * The two listeners added on the last bind, kept only so they can be removed.
         */
        ValueEventListener maleListener, femaleListener;


        public RequestViewHolder(View itemView) {
            super(itemView);

            ageText = (TextView) itemView.findViewById(R.id.tv99);
            nameText = (TextView) itemView.findViewById(R.id.tv88);
            aboutText = (TextView) itemView.findViewById(R.id.tvabout);
            locationText = (TextView) itemView.findViewById(R.id.tvloca);

            roundedImageView = (RoundedImageView) itemView.findViewById(R.id.roundedImageView22);

            acceptBtn = (ImageView) itemView.findViewById(R.id.acceptedBtn);
            rejectBtn = (ImageView) itemView.findViewById(R.id.rejectBtn);

        }

        /** Removes the profile listeners of the uid this row was last bound to. */
        void stopListening() {
            // On a holder's first bind uid is still null, so nothing is removed. Clearing it
            // afterwards makes a second call do nothing.
            if (uid != null) {
                DatabaseReference database = FirebaseDatabase.getInstance().getReference();
                database.child("male").child(uid).removeEventListener(maleListener);
                database.child("female").child(uid).removeEventListener(femaleListener);
                uid = null;
            }
        }
    }


}
