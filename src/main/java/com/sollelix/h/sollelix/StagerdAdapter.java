/*
 * Shows a grid of profile images from two parallel lists: the image URLs and the uids they belong
 * to. Tapping an image opens ShowMe with that uid and URL through a shared-element transition.
 * Tapping the heart writes a request on both sides and drops the entry from both lists.
 */
package com.sollelix.h.sollelix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class StagerdAdapter extends RecyclerView.Adapter<StagerdAdapter.StagerdViewHolder> {

    Context context;
    /**
     * Index i here and index i in userUid describe the same user, and the row count follows this
     * list.
     */
    ArrayList<String> stagerdImageList;
    ArrayList<String> userUid;


    public StagerdAdapter(Context context, ArrayList<String> stagerdImageList,ArrayList<String> userUid) {

        this.context = context;
        this.stagerdImageList = stagerdImageList;
        this.userUid = userUid;

    }

    @Override
    public StagerdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.stagerd_single_layout,parent,false);
        return new StagerdViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final StagerdViewHolder holder, final int position) {


        // A user must be signed in, since getUid is called straight on the result of
        // getCurrentUser.
        final String user_uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        final DatabaseReference database = FirebaseDatabase.getInstance().getReference();

        Glide.with(context).load(stagerdImageList.get(position)).into(holder.roundedImageView);

        holder.roundedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, ShowMe.class);
                // The position comes from the last bind, which matches the lists because every
                // removal rebinds all rows.
                intent.putExtra("uid", userUid.get(position));
                intent.putExtra("image", stagerdImageList.get(position));

                // The cast needs the adapter to be built with an Activity context. The image's
                // transition name links it to the matching view in ShowMe.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity)context,holder.roundedImageView,ViewCompat.getTransitionName(holder.roundedImageView));
                context.startActivity(intent,options.toBundle());

            }
        });

        //mark this user's request as sent and as received by the clicked user
        holder.blueHeart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //send request to other user if user clicked one user's image

                database.child("friend_request").child("redHeart").child("sent").child(user_uid).child(userUid.get(position)).setValue("requested");
                // "received" is the value RequestFragment filters on, so this entry appears in the
                // other user's request list.
                database.child("friend_request").child("redHeart").child("received").child(userUid.get(position)).child(user_uid).setValue("received");
                // Both lists lose the same index. Example: with three entries, tapping the heart
                // at position 2 removes index 2 from each list and leaves two rows.
                int removed = holder.getPosition();
                stagerdImageList.remove(removed);
                // keep the uid list aligned with the image list
                if (removed >= 0 && removed < userUid.size()) {
                    userUid.remove(removed);
                }

                // Every row is rebound, so each click handler picks up its new position.
                notifyDataSetChanged();

            }
        });




    }

    @Override
    public int getItemCount() {
        return stagerdImageList.size();
    }


    public class StagerdViewHolder extends RecyclerView.ViewHolder{

        RoundedImageView roundedImageView;
        ImageView blueHeart;

        public StagerdViewHolder(View itemView) {
            super(itemView);

            roundedImageView = (RoundedImageView) itemView.findViewById(R.id.roundedImageView);
            blueHeart = (ImageView) itemView.findViewById(R.id.blueHeart);

        }
    }
}
