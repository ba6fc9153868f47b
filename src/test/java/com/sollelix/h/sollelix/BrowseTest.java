/*
 * Robolectric tests of the browsing screens: the home grid and its row of matches, the request and
 * match pages of MatchFragment, the profile screen, and the chat that a match opens. Data is
 * seeded with People.set and read back with People.value. A request is two mirrored records,
 * sent/<from>/<to> and received/<to>/<from>, whose status strings the screens compare. The open
 * helper signs a person in by name and starts MainActivity. The row helper scrolls before reading
 * a view holder, because only bound positions have one, and the page helper opens the match tab
 * and finds a pager page by its tag. Values are changed while screens are shown, to check that
 * lists do not duplicate entries and that recycled rows show and answer their own person.
 */
package com.sollelix.h.sollelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * Root of every request record; the tests use the statuses "requested", "received",
     * "Accepted", "Rejected" and "UReject".
     */
    private static final String REQUESTS = "friend_request/redHeart/";

    /**
     * Signs the named person in and builds the main screen, which opens on HomeFragment.
     */
    private static MainActivity open(String email) {
        People.signIn(email);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        People.idle();
        return main;
    }

    /**
     * Scrolls first, since findViewHolderForAdapterPosition returns null for a position that is
     * not bound.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        People.idle();
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Adapter of the home grid, read from the view because HomeFragment is the first screen.
     */
    private static StagerdAdapter grid(MainActivity main) {
        return (StagerdAdapter) ((RecyclerView) main.findViewById(R.id.recyclerviewStagerd)).getAdapter();
    }

    /**
     * Writes both halves of a pending request, as a heart tap does.
     */
    private static void request(String from, String to) {
        People.set(REQUESTS + "sent/" + from + "/" + to, "requested");
        People.set(REQUESTS + "received/" + to + "/" + from, "received");
    }

    @Test
    public void womanSeesEveryManButThoseInARequest() {
        String adam = People.signUp("Adam", "male");
        String ben = People.signUp("Ben", "male");
        String carl = People.signUp("Carl", "male");
        String dora = People.signUp("Dora", "female");
        String eve = People.signUp("Eve", "female");
        request(carl, eve);
        // Carl has no picture: his uid and his cell leave the grid together.
        People.set("male/" + carl + "/profile_image", null);

        MainActivity main = open("Eve");
        StagerdAdapter women = grid(main);
        assertTrue(women.userUid.containsAll(Arrays.asList(adam, ben)));
        assertFalse(women.userUid.contains(carl));
        assertFalse(women.userUid.contains(dora));
        assertEquals(women.userUid.size(), women.getItemCount());
        // The picture at a man's index in the image list must be his, "ben.jpg" for the second
        // man, as the seeded accounts name it.
        assertEquals("ben.jpg", women.stagerdImageList.get(women.userUid.indexOf(ben)));
        // A change of her own record loads the grid again: each man stays listed once.
        int cells = women.getItemCount();
        // Changing a field of the viewer's own record triggers a reload; the count must stay the
        // same and each man's picture must still be present.
        People.set("female/" + eve + "/location", "Goa");
        People.idle();
        assertEquals(cells, grid(main).getItemCount());
        assertTrue(women.stagerdImageList.containsAll(Arrays.asList("adam.jpg", "ben.jpg")));
        assertFalse(women.stagerdImageList.contains("carl.jpg"));

        // A man's grid must list the women and no other man.
        StagerdAdapter men = grid(open("Adam"));
        assertTrue(men.userUid.containsAll(Arrays.asList(dora, eve)));
        assertFalse(men.userUid.contains(ben));
    }

    @Test
    public void heartSendsARequestAndLeavesTheGrid() {
        String finn = People.signUp("Finn", "male");
        String gus = People.signUp("Gus", "male");
        String otto = People.signUp("Otto", "male");
        String hana = People.signUp("Hana", "female");
        // An accepted request to a third man, so the row of matches starts with exactly one
        // person.
        People.set(REQUESTS + "sent/" + hana + "/" + otto, "Accepted");
        MainActivity main = open("Hana");
        RecyclerView list = main.findViewById(R.id.recyclerviewStagerd);
        StagerdAdapter grid = grid(main);

        // Each heart tap must write both request halves and remove that man's uid and picture from
        // the grid.
        for (String man : Arrays.asList(finn, gus)) {
            StagerdAdapter.StagerdViewHolder holder = (StagerdAdapter.StagerdViewHolder) row(list, grid.userUid.indexOf(man));
            holder.blueHeart.performClick();
            People.idle();
            assertEquals("requested", People.value(REQUESTS + "sent/" + hana + "/" + man));
            assertEquals("received", People.value(REQUESTS + "received/" + man + "/" + hana));
            assertFalse(grid.userUid.contains(man));
            assertFalse(grid.stagerdImageList.contains(man.equals(finn) ? "finn.jpg" : "gus.jpg"));
        }
        // The row of matches is not listed again by the new requests.
        assertEquals(Arrays.asList("Otto"), names((RecyclerView) main.findViewById(R.id.recyclerviewCircle), R.id.accepteduser));
        // Each request user's picture is recorded once, however often the lists change.
        assertEquals(1, Collections.frequency(((HomeFragment) current(main)).friendImageList, "otto.jpg"));
    }

    @Test
    public void tapOnAPictureShowsTheProfile() {
        String ivan = People.signUp("Ivan", "male");
        // A location, so the profile screen's location field has a value to show.
        People.set("male/" + ivan + "/location", "Pune");
        People.signUp("Jana", "female");
        MainActivity main = open("Jana");
        RecyclerView list = main.findViewById(R.id.recyclerviewStagerd);
        StagerdAdapter.StagerdViewHolder holder = (StagerdAdapter.StagerdViewHolder) row(list, grid(main).userUid.indexOf(ivan));
        // Tapping a picture must start ShowMe with the person's uid and picture; ShowMe then loads
        // the record, whose age "24" and about text the seeded account supplies.
        holder.roundedImageView.performClick();

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ivan, intent.getStringExtra("uid"));
        assertEquals("ivan.jpg", intent.getStringExtra("image"));
        ShowMe show = Robolectric.buildActivity(ShowMe.class, intent).setup().get();
        People.idle();
        assertEquals("Ivan", show.showNameTxt.getText().toString());
        assertEquals("24", show.showAgeTxt.getText().toString());
        assertEquals("about Ivan", show.showAboutTxt.getText().toString());
        assertEquals("Pune", show.showLocationTxt.getText().toString());
    }

    private static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFrame);
    }

    /**
     * Switches to the match tab only when it is not already shown, then finds a page by the tag
     * "android:switcher:<container id>:<position>"; position 0 is the request page and 1 the match
     * page.
     */
    private static Fragment page(MainActivity main, int position) {
        if (!(current(main) instanceof MatchFragment)) {
            main.mainNav.setSelectedItemId(R.id.nav_match);
            People.idle();
        }
        return current(main).getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + position);
    }

    /**
     * Scrolls to each position in turn, so every row gets bound and its label can be read.
     */
    private static List<String> names(RecyclerView list, int nameId) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(list, i).itemView.findViewById(nameId)).getText().toString());
        }
        return names;
    }

    @Test
    public void acceptAndRejectAnswerTheRequests() {
        String kurt = People.signUp("Kurt", "male");
        String leo = People.signUp("Leo", "male");
        String max = People.signUp("Max", "male");
        String nina = People.signUp("Nina", "female");
        request(kurt, nina);
        request(leo, nina);
        request(max, nina);
        People.set(REQUESTS + "received/" + nina + "/" + max, "UReject");

        RequestFragment requests = (RequestFragment) page(open("Nina"), 0);
        RecyclerView list = requests.requestRecycler;
        List<String> names = names(list, R.id.tv88);
        assertEquals(2, names.size());
        assertTrue(names.containsAll(Arrays.asList("Kurt", "Leo")));

        ((RequestAdapter.RequestViewHolder) row(list, names.indexOf("Kurt"))).acceptBtn.performClick();
        People.idle();
        // Accepting must write "Accepted" to both halves and drop the row.
        assertEquals("Accepted", People.value(REQUESTS + "sent/" + kurt + "/" + nina));
        assertEquals("Accepted", People.value(REQUESTS + "received/" + nina + "/" + kurt));
        assertEquals(Arrays.asList("Leo"), names(list, R.id.tv88));

        ((RequestAdapter.RequestViewHolder) row(list, 0)).rejectBtn.performClick();
        People.idle();
        // Rejecting writes "Rejected" on the sender's side and "UReject" on the receiver's, and
        // the list must end empty.
        assertEquals("Rejected", People.value(REQUESTS + "sent/" + leo + "/" + nina));
        assertEquals("UReject", People.value(REQUESTS + "received/" + nina + "/" + leo));
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void matchesListThoseWhoAcceptedAndOpenTheChat() {
        String olga = People.signUp("Olga", "female");
        String pia = People.signUp("Pia", "female");
        String rosa = People.signUp("Rosa", "female");
        String sam = People.signUp("Sam", "male");
        // Two accepted requests and one still pending; only the two accepted must be listed.
        People.set(REQUESTS + "sent/" + sam + "/" + olga, "Accepted");
        People.set(REQUESTS + "sent/" + sam + "/" + pia, "Accepted");
        People.set(REQUESTS + "sent/" + sam + "/" + rosa, "requested");

        MainActivity main = open("Sam");
        NewMatchFragment matches = (NewMatchFragment) page(main, 1);
        List<String> names = names(matches.matchRecycler, R.id.accepteduser);
        assertEquals(2, names.size());
        assertTrue(names.containsAll(Arrays.asList("Olga", "Pia")));
        // One more acceptance while the list shows: each match is listed once.
        People.set(REQUESTS + "sent/" + sam + "/" + rosa, "Accepted");
        // The third acceptance arrives while the page is shown, so the list must grow to three
        // without repeating anyone.
        People.idle();
        names = names(matches.matchRecycler, R.id.accepteduser);
        assertEquals(3, names.size());
        assertTrue(names.containsAll(Arrays.asList("Olga", "Pia", "Rosa")));

        int olgaRow = names.indexOf("Olga");
        ((MatchAdapter.MatchViewHolder) row(matches.matchRecycler, olgaRow)).nameText.performClick();
        // Tapping a match's name must open the chat with the other uid as "nextUserId" and the
        // viewer's own as "myUid".
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonalChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(olga, chat.getStringExtra("nextUserId"));
        assertEquals(sam, chat.getStringExtra("myUid"));
    }

    @Test
    public void homeRowShowsMatchesOfBothDirections() {
        String tom = People.signUp("Tom", "male");
        String uli = People.signUp("Uli", "male");
        String vic = People.signUp("Vic", "male");
        String wanda = People.signUp("Wanda", "female");
        // One acceptance on her sent side and one on her received side; both must show, in that
        // order, while the pending request to the third man must not.
        People.set(REQUESTS + "sent/" + wanda + "/" + tom, "Accepted");
        People.set(REQUESTS + "received/" + wanda + "/" + uli, "Accepted");
        request(wanda, vic);

        MainActivity main = open("Wanda");
        List<String> names = names((RecyclerView) main.findViewById(R.id.recyclerviewCircle), R.id.accepteduser);
        assertEquals(Arrays.asList("Tom", "Uli"), names);
    }

    @Test
    public void screensLeftStopListeningAndMatchPagesComeBack() {
        String yuri = People.signUp("Yuri", "male");
        String zara = People.signUp("Zara", "female");
        MainActivity main = open("Zara");
        HomeFragment home = (HomeFragment) current(main);
        RequestFragment requests = (RequestFragment) page(main, 0);
        NewMatchFragment matches = (NewMatchFragment) page(main, 1);
        main.mainNav.setSelectedItemId(R.id.nav_home);
        People.idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof RequestFragment || fragment instanceof NewMatchFragment);
        }

        request(yuri, zara);
        People.set(REQUESTS + "sent/" + zara + "/" + yuri, "Accepted");
        People.idle();
        assertNull(home.recyclerViewCircle.getAdapter());
        assertNull(requests.requestRecycler.getAdapter());
        assertNull(matches.matchRecycler.getAdapter());

        requests = (RequestFragment) page(main, 0);
        // The fresh page's view must sit directly in the container of the current MatchFragment.
        assertSame(current(main).getView().findViewById(R.id.container), requests.getView().getParent());
        assertEquals(Arrays.asList("Yuri"), names(requests.requestRecycler, R.id.tv88));
    }

    @Test
    public void rowsScrolledIntoViewShowAndAnswerTheirOwnPerson() {
        // Eight women, each with a pending request to one man and an acceptance from him, so each
        // appears on both pages.
        String[] women = new String[8];
        for (int i = 0; i < women.length; i++) {
            women[i] = People.signUp("Row" + (char) ('a' + i), "female");
        }
        String xavi = People.signUp("Xavi", "male");
        for (String woman : women) {
            request(woman, xavi);
            People.set(REQUESTS + "sent/" + xavi + "/" + woman, "Accepted");
        }
        // Rows list the uids in key order; the last has no picture.
        Arrays.sort(women);
        // After sorting, the last uid is the last row on both pages; without a picture it is not
        // checked on the match page.
        People.set("female/" + women[7] + "/profile_image", null);
        MainActivity main = open("Xavi");
        RecyclerView requests = ((RequestFragment) page(main, 0)).requestRecycler;
        RecyclerView matches = ((NewMatchFragment) page(main, 1)).matchRecycler;
        // Walking down the lists binds the first rows' views again to later people.
        names(requests, R.id.tv88);
        names(matches, R.id.accepteduser);
        // The names change from the last row to the first, while earlier rows' views have been
        // bound again to later people.
        for (int i = women.length - 1; i >= 0; i--) {
            People.set("female/" + women[i] + "/name", "New" + i);
        }
        People.idle();
        for (int i = 0; i < women.length; i++) {
            RecyclerView.ViewHolder request = requests.findViewHolderForAdapterPosition(i);
            // Only rows still bound are checked, and each must show the new name of the person at
            // its own position.
            if (request != null) {
                assertEquals("New" + i, ((TextView) request.itemView.findViewById(R.id.tv88)).getText().toString());
            }
            RecyclerView.ViewHolder match = matches.findViewHolderForAdapterPosition(i);
            if (match != null && i < 7) {
                assertEquals("New" + i, ((TextView) match.itemView.findViewById(R.id.accepteduser)).getText().toString());
            }
        }
        ((RequestAdapter.RequestViewHolder) requests.findViewHolderForAdapterPosition(7)).acceptBtn.performClick();
        People.idle();
        // Accepting on the last row must answer that row's own person: her received half becomes
        // "Accepted", and her sent node must hold exactly that one value.
        assertEquals("Accepted", People.value(REQUESTS + "received/" + xavi + "/" + women[7]));
        assertEquals(Arrays.asList("Accepted"), People.values(REQUESTS + "sent/" + women[7]));
    }
}
