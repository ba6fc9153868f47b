/*
 * Shows a chat message list in rows of new_layout_prsnl, each with a left and a right bubble
 * layout. Messages of type MSG_TYPE_RECEIVED fill the left bubble and MSG_TYPE_SENT the right one,
 * and the other bubble is hidden. The list is the caller's own object, so messages the activity
 * inserts appear once the adapter is notified. Binding a received message that has its unseen flag
 * set posts a notification and clears the flag.
 */
package com.sollelix.h.sollelix;

import android.app.NotificationManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PersonalChatAdapter extends RecyclerView.Adapter<PersonalChatAdapter.PersonalChatViewHolder> {

    /**
     * The reference passed by the caller, not a copy; getItemCount replaces it with an empty list
     * if it is null.
     */
    private List<ChatMessageSomething> mainMsgList;
    Context context;

    public PersonalChatAdapter(List<ChatMessageSomething> getList,Context context) {
        mainMsgList = getList;
        this.context = context;
    }
    @NonNull
    @Override
    public PersonalChatAdapter.PersonalChatViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_layout_prsnl, viewGroup, false);
        return new PersonalChatAdapter.PersonalChatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PersonalChatAdapter.PersonalChatViewHolder personalChatViewHolder, int i) {

        ChatMessageSomething messageSomething = mainMsgList.get(i);

        // With the constant on the left, a null type does not throw. A type matching neither
        // string runs no branch, so the row's bubble visibility is not set.
        if("MSG_TYPE_RECEIVED".equals(messageSomething.getMsgType())) {
            personalChatViewHolder.leftMsgLayout2.setVisibility(View.VISIBLE);
            personalChatViewHolder.leftMsgTextView2.setText(messageSomething.getMsgContent());
            personalChatViewHolder.rightMsgLayout2.setVisibility(View.GONE);

            // Only a message that arrived while the chat was open sounds, on its first bind.
            // Notification id 0 means each post replaces the previous one.
            NotificationManager notificationManager  = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
            notificationBuilder.setSmallIcon(R.drawable.ic_launcher_background);
            notificationBuilder.setContentTitle("message");
            notificationBuilder.setContentText(messageSomething.getMsgContent());
            notificationBuilder.setSound(alarmSound);
            // The flag sits on the message object, which the activity keeps in its list even when
            // it makes a new adapter. Clearing it here means a later rebind, after scrolling or
            // after a new adapter, does not post the same message again.
            if (messageSomething.unseen) {
                messageSomething.unseen = false;
                notificationManager.notify(0,notificationBuilder.build());
            }

        } else if ("MSG_TYPE_SENT".equals(messageSomething.getMsgType())){
            personalChatViewHolder.rightMsgLayout2.setVisibility(View.VISIBLE);
            personalChatViewHolder.rightMsgTextView2.setText(messageSomething.getMsgContent());
           personalChatViewHolder.leftMsgLayout2.setVisibility(View.GONE);

        }
    }

    @Override
    public int getItemCount() {
        // A null list therefore shows as zero rows, and onBindViewHolder is not called.
        if(mainMsgList == null){
            mainMsgList = new ArrayList<>();
        }
        return mainMsgList.size();
    }

    /**
     * Holds the two bubble layouts and their text views, looked up once for each inflated row and
     * reused when the row is recycled.
     */
    public class PersonalChatViewHolder extends RecyclerView.ViewHolder {

        LinearLayout leftMsgLayout2;
        LinearLayout rightMsgLayout2;
        TextView leftMsgTextView2;
        TextView rightMsgTextView2;

        public PersonalChatViewHolder(@NonNull View itemView) {
            super(itemView);

                    leftMsgLayout2 = itemView.findViewById(R.id.chat_left_msg_layout2);
                    rightMsgLayout2 = itemView.findViewById(R.id.chat_right_msg_layout2);
                    leftMsgTextView2 = itemView.findViewById(R.id.chat_left_msg_text_view2);
                    rightMsgTextView2 = itemView.findViewById(R.id.chat_right_msg_text_view2);

        }
    }
}
