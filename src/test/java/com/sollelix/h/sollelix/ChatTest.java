/*
 * Tests the one-to-one chat and the blind match and chat by building real activities under
 * Robolectric against the in-memory Firebase classes. Each test signs people up through People,
 * which leaves the last one signed in, so People.signIn must run before an activity is built for
 * the person who should see it. Clicks and writes only take effect once People.idle runs the main
 * looper, so send and the other helpers idle after acting. The auth accounts and database tree
 * last for the whole run, so every test uses its own names.
 */
package com.sollelix.h.sollelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Turns each message into "right " plus its text when its type is "MSG_TYPE_SENT", else "left
     * " plus its text, so one list shows both sides: his sent "hi" becomes "right hi" in his list
     * and "left hi" in hers.
     */
    private static List<String> shown(List<ChatMessageSomething> messages) {
        List<String> shown = new ArrayList<>();
        for (ChatMessageSomething message : messages) {
            shown.add((message.getMsgType().equals("MSG_TYPE_SENT") ? "right " : "left ") + message.getMsgContent());
        }
        return shown;
    }

    /**
     * Idling after the click lets the database write and every listener it fires finish before the
     * caller asserts.
     */
    private static void send(Activity chat, int field, int button, String text) {
        ((EditText) chat.findViewById(field)).setText(text);
        chat.findViewById(button).performClick();
        People.idle();
    }

    /**
     * Takes the next started activity from the shared queue, so an activity must have been
     * started; ShowMe gives ".ShowMe" followed by the extra, or "null" when the extra is absent.
     */
    private static String started(Activity activity, String extra) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent().getShortClassName() + " " + intent.getStringExtra(extra);
    }

    @Test
    public void personalChatSendsBothWaysAndNotifies() {
        String arif = People.signUp("Arif", "male");
        String bela = People.signUp("Bela", "female");
        // nextUserId names the partner and myUid the viewer; this intent is kept so the same chat
        // can be reopened after he leaves.
        Intent toHer = new Intent().putExtra("nextUserId", bela).putExtra("myUid", arif);
        ActivityController<PersonalChatActivity> hisChat = Robolectric.buildActivity(PersonalChatActivity.class, toHer).setup();
        PersonalChatActivity his = hisChat.get();
        PersonalChatActivity hers = Robolectric.buildActivity(PersonalChatActivity.class,
                new Intent().putExtra("nextUserId", arif).putExtra("myUid", bela)).setup().get();
        // Lets the profile reads behind each header name arrive.
        People.idle();
        assertEquals("Bela", his.chatUsernameCircle.getText().toString());
        assertEquals("Arif", hers.chatUsernameCircle.getText().toString());

        // The spaces around " hi " are trimmed: both lists and her notification show "hi".
        send(his, R.id.enterMessage, R.id.sendBtnn, " hi ");
        NotificationManager notifications = (NotificationManager) hers.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("hi", shadowOf(notifications).getNotification(0).extras.getString("android.text"));
        send(hers, R.id.enterMessage, R.id.sendBtnn, "hello");
        // A message of spaces only adds nothing, which is why each list holds four entries, not
        // five.
        send(his, R.id.enterMessage, R.id.sendBtnn, "   ");
        send(his, R.id.enterMessage, R.id.sendBtnn, "how are you");
        send(hers, R.id.enterMessage, R.id.sendBtnn, "fine");

        assertEquals(Arrays.asList("right hi", "left hello", "right how are you", "left fine"), shown(his.mainMsgList));
        assertEquals(Arrays.asList("left hi", "right hello", "left how are you", "right fine"), shown(hers.mainMsgList));
        // Only his two messages are filed, under the receiver's uid then the sender's with "send",
        // and mirrored under his uid with "receive", in key order.
        assertEquals(Arrays.asList("hi", "how are you"), People.values("Message/" + bela + "/" + arif + "/send"));
        assertEquals(Arrays.asList("hi", "how are you"), People.values("Message/" + arif + "/" + bela + "/receive"));
        // Position 1 is her "hello", so in his list the row shows it in the left layout and hides
        // the right one.
        PersonalChatAdapter.PersonalChatViewHolder row = (PersonalChatAdapter.PersonalChatViewHolder) his.message_recycler.findViewHolderForAdapterPosition(1);
        assertEquals(View.VISIBLE, row.leftMsgLayout2.getVisibility());
        assertEquals(View.GONE, row.rightMsgLayout2.getVisibility());
        assertEquals("hello", row.leftMsgTextView2.getText().toString());

        // Her header opens his profile with his picture.
        hers.findViewById(R.id.clickbetId).performClick();
        Intent show = shadowOf(hers).getNextStartedActivity();
        assertEquals(ShowMe.class.getName(), show.getComponent().getClassName());
        assertEquals(arif, show.getStringExtra("uid"));
        assertEquals("arif.jpg", show.getStringExtra("image"));

        // He leaves; her next message reaches his chat when he opens it again, in the order of
        // sending, and no message already there sounds again.
        hisChat.pause().stop().destroy();
        // Clearing here means any notification found at the end comes from "bye" or from the
        // reopened history.
        notifications.cancelAll();
        send(hers, R.id.enterMessage, R.id.sendBtnn, "bye");
        assertEquals(4, his.mainMsgList.size());
        PersonalChatActivity again = Robolectric.buildActivity(PersonalChatActivity.class, toHer).setup().get();
        People.idle();
        assertEquals(Arrays.asList("right hi", "left hello", "right how are you", "left fine", "left bye"), shown(again.mainMsgList));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    /** The blind chats opened since the last call: each one's gender and the other's uid. */
    private static List<String> blindChats() {
        List<String> opened = new ArrayList<>();
        // Drains every activity started on the application until the queue is empty, so the next
        // call sees only chats opened after this one.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertEquals(BlindChatActivity.class.getName(), i.getComponent().getClassName());
            opened.add(i.getStringExtra("myGender") + " " + i.getStringExtra("nextUserId"));
        }
        // Sorted so the result does not depend on which side's chat was started first.
        Collections.sort(opened);
        return opened;
    }

    /**
     * Takes the name that People.email turns into the address, then selects the blind item and
     * idles so the tab's reads land.
     */
    private static MainActivity blindTab(String email) {
        People.signIn(email);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.mainNav.setSelectedItemId(R.id.nav_blind);
        People.idle();
        return main;
    }

    /**
     * The blind tab's button with id logoutBtn starts the search; idling lets the room claim or
     * creation finish.
     */
    private static void tapBlind(MainActivity main) {
        main.findViewById(R.id.logoutBtn).performClick();
        People.idle();
    }

    @Test
    public void blindMatchPairsAManAndAWoman() {
        String[] men = {People.signUp("Cem", "male"),
                People.signUp("Dan", "male")};
        // Rooms are scanned in key order: the first pair's room must come first.
        Arrays.sort(men);
        // The names are read after sorting, since sorting the uids can swap which man is first.
        String[] names = {People.value("male/" + men[0] + "/name"), People.value("male/" + men[1] + "/name")};
        String ece = People.signUp("Ece", "female");
        String fay = People.signUp("Fay", "female");

        // A room is open before she taps: she claims it.
        tapBlind(blindTab(names[0]));
        // A man who taps with no woman waiting opens a room keyed by his uid with only the male
        // slot filled.
        assertEquals(men[0], People.value("blind_chat/room/" + men[0] + "/male"));
        tapBlind(blindTab("Ece"));
        assertEquals(ece, People.value("blind_chat/room/" + men[0] + "/female"));
        // One tap starts two chats: hers (female, his uid) and his (male, her uid).
        assertEquals(Arrays.asList("female " + men[0], "male " + ece), blindChats());

        // She taps while no room is free: she waits for the next one.
        tapBlind(blindTab("Fay"));
        // Nothing is started: Fay has no partner yet.
        assertEquals(Arrays.asList(), blindChats());
        // The second man's new room is filled by the waiting Fay at once.
        tapBlind(blindTab(names[1]));
        assertEquals(fay, People.value("blind_chat/room/" + men[1] + "/female"));
        assertEquals(Arrays.asList("female " + men[1], "male " + fay), blindChats());

        // He searches and leaves the tab: a woman who joins his room opens her chat only.
        String jon = People.signUp("Jon", "male");
        People.signUp("Kim", "female");
        MainActivity his = blindTab("Jon");
        tapBlind(his);
        // Leaving the tab means Kim's joining starts only her own chat, not Jon's.
        his.mainNav.setSelectedItemId(R.id.nav_home);
        tapBlind(blindTab("Kim"));
        assertEquals(Arrays.asList("female " + jon), blindChats());
    }

    /**
     * Signs in first so the activity writes and reads as that person; the extras carry the
     * partner's uid and the viewer's gender.
     */
    private static BlindChatActivity blindChat(String email, String other, String gender) {
        People.signIn(email);
        BlindChatActivity chat = Robolectric.buildActivity(BlindChatActivity.class,
                new Intent().putExtra("nextUserId", other).putExtra("myGender", gender)).setup().get();
        People.idle();
        return chat;
    }

    /** Runs the main thread until it is idle; returns how often the app tried to end the process. */
    private static int exits() {
        int exits = 0;
        // Each SecurityException aborts the idle at one exit call, so the loop idles again for the
        // remaining work; with two exits the third idle returns 2.
        while (true) {
            try {
                People.idle();
                return exits;
            } catch (SecurityException e) {
                exits++;
            }
        }
    }

    @Test
    public void blindChatSendsUnlocksAndLeaves() {
        String gil = People.signUp("Gil", "male");
        String hira = People.signUp("Hira", "female");
        // The woman's slot is written first, so no room stands open for anyone else.
        People.set("blind_chat/room/" + gil + "/female", hira);
        People.set("blind_chat/room/" + gil + "/male", gil);
        BlindChatActivity his = blindChat("Gil", hira, "male");
        BlindChatActivity hers = blindChat("Hira", gil, "female");
        // Before either side unlocks, her header reads "He Locked".
        assertEquals("He Locked", hers.dpName.getText().toString());

        // Both send buttons, blind_sendBtnn and blind_sendBtnn2, post a message: all four show in
        // both lists.
        send(his, R.id.blind_enterMessage, R.id.blind_sendBtnn, "who are you");
        send(hers, R.id.blind_enterMessage, R.id.blind_sendBtnn2, "guess");
        send(his, R.id.blind_enterMessage, R.id.blind_sendBtnn2, "a clue");
        send(hers, R.id.blind_enterMessage, R.id.blind_sendBtnn, "no");
        assertEquals(Arrays.asList("right who are you", "left guess", "right a clue", "left no"), shown(his.blind_arrayList));
        assertEquals(Arrays.asList("left who are you", "right guess", "left a clue", "right no"), shown(hers.blind_arrayList));
        // Opened again, his chat lists the stored messages in the order of sending.
        assertEquals(shown(his.blind_arrayList), shown(blindChat("Gil", hira, "male").blind_arrayList));

        // His unlock alone tells her "you'r unlocked" and hides his reveal layout; names only
        // appear after both unlock.
        his.unloackBtn.performClick();
        People.idle();
        assertEquals("you'r unlocked", hers.dpName.getText().toString());
        assertEquals(View.INVISIBLE, his.reveilLinearLayout.getVisibility());
        hers.unloackBtn.performClick();
        People.idle();
        assertEquals("Hira", his.dpReveilName.getText().toString());
        assertEquals("Gil", hers.dpReveilName.getText().toString());
        assertEquals(View.VISIBLE, hers.reveilLinearLayout.getVisibility());
        // Her reveal layout opens ShowMe with his uid.
        hers.reveilLinearLayout.performClick();
        assertEquals(".ShowMe " + gil, started(hers, "uid"));

        his.onBackPressed();
        // The back press shows a leave dialog; its positive button is clicked once the security
        // manager is installed.
        AlertDialog leave = (AlertDialog) ShadowDialog.getLatestDialog();
        // Allows every permission check but turns each System.exit into a SecurityException, so
        // the test process keeps running and exits() can count them.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Yes, then the exit listener of each open chat, as the room is gone.
            assertEquals(4, exits());
        } finally {
            // Removing the manager in finally keeps later tests from having their exits turned
            // into exceptions.
            System.setSecurityManager(null);
        }
        // Leaving deletes the whole room and both people's blind messages.
        assertNull(People.read("blind_chat/room/" + gil).getValue(String.class));
        assertEquals(Arrays.asList(), People.values("blind_chat/blind_messages/" + gil));
        assertEquals(Arrays.asList(), People.values("blind_chat/blind_messages/" + hira));
        // One MainActivity start without a uid for each of the three blind chats opened in this
        // test, matching the three exit listeners counted above.
        for (int i = 0; i < 3; i++) {
            assertEquals(".MainActivity null", started(his, "uid"));
        }
    }
}
