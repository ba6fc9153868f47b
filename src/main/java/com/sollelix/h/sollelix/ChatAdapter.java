/*
 * Binds a list of chat messages to RecyclerView rows. Each row holds a left layout for received
 * messages and a right layout for sent ones. onBindViewHolder picks the side from the message's
 * type string and hides the other side, and the holder looks up the four views once per row.
 */
package com.sollelix.h.sollelix;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {

    Context context;
    /**
     * The list reference is kept as given, so changes made by the owner show up once the adapter
     * is notified.
     */
    private List<ChatMessageSomething> mainMsgList;

    public ChatAdapter(List<ChatMessageSomething> mainMsgList, Context context) {
        this.mainMsgList = mainMsgList;
        this.context = context;
    }

    @NonNull
    @Override
    public ChatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_layout, parent, false);
        return new ChatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatViewHolder holder, int position) {

        ChatMessageSomething msgModle = mainMsgList.get(position);

        // The literal is on the left so that a null type is not an error. A type matching neither
        // constant changes no visibility, so a recycled row keeps what its previous message
        // showed.
        if ("MSG_TYPE_RECEIVED".equals(msgModle.getMsgType())) {
            // If received message show the left linear layout and set message content.
            holder.leftMsgLayout.setVisibility(View.VISIBLE);
            holder.leftMsgTextView.setText(msgModle.getMsgContent());
            // Hide right linear layout.
            holder.rightMsgLayout.setVisibility(View.GONE);
        } else if ("MSG_TYPE_SENT".equals(msgModle.getMsgType())) {
            // If sent message then show the right linear layout and set the message content.
            holder.rightMsgLayout.setVisibility(View.VISIBLE);
            holder.rightMsgTextView.setText(msgModle.getMsgContent());
            // Hide the left linear layout.
            holder.leftMsgLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // A null list becomes an empty one, so the count is zero and onBindViewHolder is never
        // called with it.
        if (mainMsgList == null) {
            mainMsgList = new ArrayList<>();
        }

        return mainMsgList.size();
    }

    public class ChatViewHolder extends RecyclerView.ViewHolder {


        LinearLayout leftMsgLayout;
        LinearLayout rightMsgLayout;
        TextView leftMsgTextView;
        TextView rightMsgTextView;

        public ChatViewHolder(View itemView) {
            super(itemView);

            // These ids must exist in new_layout, or the casts and later calls fail.
            leftMsgLayout = (LinearLayout) itemView.findViewById(R.id.chat_left_msg_layout);
            rightMsgLayout = (LinearLayout)itemView.findViewById(R.id.chat_right_msg_layout);
            leftMsgTextView = (TextView)itemView.findViewById(R.id.chat_left_msg_text_view);
            rightMsgTextView = (TextView)itemView.findViewById(R.id.chat_right_msg_text_view);
        }
    }
}
