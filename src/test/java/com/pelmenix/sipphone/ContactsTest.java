/*
 * Tests the contacts tab and its add, edit, detail and delete screens against the local server.
 * openContacts logs in as alice, opens the tab and waits for her two personal contacts; tests then
 * read ContactModel items from the list and check the list, the server helper or the phone store.
 * Screens started by the list are launched on their own, so their result intents are passed back
 * to main by hand with receiveResult before the list is checked. Utils.SAVE_CONTACT_IN_LOCALDB is
 * a static switch, so the @After method turns it off after every test.
 */
package com.pelmenix.sipphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import com.pelmenix.sipphone.contact.ContactDAO;
import com.pelmenix.sipphone.contact.ContactDetailActivity;
import com.pelmenix.sipphone.contact.ContactModel;
import com.pelmenix.sipphone.contact.SideBar;
import com.pelmenix.sipphone.util.Utils;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The contacts tab and its screens, against the local server. */
public class ContactsTest extends AppTest {
    private MainActivity main;

    /**
     * Waits for a count of two because the personal contacts arrive from the server after the tab
     * opens.
     */
    private ListView openContacts() {
        main = login("alice", "alice123");
        click(main, R.id.contact_layout);
        idle();
        ListView list = main.findViewById(R.id.ccicontactsList);
        waitFor(() -> list.getCount() == 2);
        return list;
    }

    private static String name(ListView list, int position) {
        // The list adapter holds ContactModel rows, so the item cast gives the display name.
        return ((ContactModel) list.getItemAtPosition(position)).getName();
    }

    @After
    public void localStoreOff() {
        // Resets the static switch so a test that turns on the local store cannot affect the next
        // test.
        Utils.SAVE_CONTACT_IN_LOCALDB = false;
    }

    @Test
    public void personalContactsLoadSortedJumpByLetterAndRefresh() throws Exception {
        ListView list = openContacts();
        // Names are sorted, so Bob Li comes before Room 101.
        assertEquals("Bob Li", name(list, 0));
        assertEquals("Room 101", name(list, 1));

        SideBar bar = main.findViewById(R.id.ccisidrbar);
        // Gives the side bar a 20 by 270 box by hand. A touch at y=175 is expected to land on R,
        // which shows "R" in the letter popup and selects row 1, Room 101.
        bar.layout(0, 0, 20, 270);
        bar.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 175, 0));
        assertEquals("R", text(main, R.id.ccidialog));
        assertEquals(1, list.getSelectedItemPosition());

        // another device of the same user adds a contact
        http("POST", "/api/contact?sid=" + EMeetingAPIHelper.getJSessionID(), "{\"name\":\"Alan Smith\",\"address\":\"alan@localhost\",\"type\":\"U\"}");
        ((ContactFragment) main.getFragmentManager().findFragmentById(R.id.content)).onRefresh();
        // Moves the looper clock 600 ms so the refresh's delayed work runs; Alan Smith then sorts
        // first, at index 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> list.getCount() == 3);
        assertEquals("Alan Smith", name(list, 0));

        // contacts under the same special letter sort as equal
        for (String letter : new String[] {"#", "@"}) {
            // Sort letters are set but names are left unset, so only the letters are compared.
            ContactModel a = new ContactModel();
            ContactModel b = new ContactModel();
            a.setSortLetters(letter);
            b.setSortLetters(letter);
            assertEquals(0, new com.pelmenix.sipphone.contact.PinyinComparator().compare(a, b));
        }
    }

    @Test
    public void withTheLocalStoreOnTheListIsKeptOnThePhone() {
        // With the switch on, loading the tab also stores the two contacts in ContactDAO under
        // alice.
        Utils.SAVE_CONTACT_IN_LOCALDB = true;
        openContacts();
        assertEquals(2, new ContactDAO(app).getAllContacts("alice").size());
    }

    @Test
    public void filterSearchesTheServerAndBlankShowsAll() {
        ListView list = openContacts();
        // The filter is sent to the server and finds Carol Zhang, who is not one of alice's two
        // contacts. Clearing the filter brings the two personal contacts back.
        type(main, R.id.ccifilter_edit, "zhang");
        waitFor(() -> list.getCount() == 1 && name(list, 0).equals("Carol Zhang"));
        type(main, R.id.ccifilter_edit, "");
        idle();
        assertEquals(2, list.getCount());
    }

    @Test
    public void detailShowsTheContactCallsAndEdits() throws Exception {
        ListView list = openContacts();
        // CallLogic is bound so the detail's call button can place a real outgoing call to bob.
        bindCallLogic();
        shadowOf(list).performItemClick(0);
        ContactDetailActivity detail = start(ContactDetailActivity.class, nextStarted(main));
        assertEquals("Bob Li", text(detail, R.id.contactdetail_nameText));
        assertEquals("bob@localhost", text(detail, R.id.contactdetail_addrText));

        click(detail, R.id.contactdetail_callButton);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(InCallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("bob@localhost", app.getCurrentSession().getFarEndNumber());
        assertEquals(3, app.getSipSDK().getCurSessionStatus());

        click(detail, R.id.contactdetail_editText);
        // The edit link on the detail opens EditContactActivity.
        assertEquals(EditContactActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
    }

    @Test
    public void addAndEditCheckTheFieldsAndSaveOnTheServer() {
        ListView list = openContacts();
        main.loadAddContactActivity();
        Activity add = start(AddContactActivity.class, nextStarted(main));
        // Each invalid field shows its own hint and keeps the screen open: first an empty address,
        // then the bare address "dave", a cellphone of "12ab", and an email without an @.
        click(add, R.id.editcontact_finishText);
        assertEquals(add.getString(R.string.err_contactaddress_empty), text(add, R.id.editcontact_hintText));
        type(add, R.id.editcontact_address_edit, "dave");
        click(add, R.id.editcontact_finishText);
        assertEquals(add.getString(R.string.err_contactaddress_formatwrong), text(add, R.id.editcontact_hintText));
        type(add, R.id.editcontact_address_edit, "dave@localhost");
        type(add, R.id.editcontact_cellphone_edit, "12ab");
        click(add, R.id.editcontact_finishText);
        assertEquals(add.getString(R.string.err_cellphone_formatwrong), text(add, R.id.editcontact_hintText));
        type(add, R.id.editcontact_cellphone_edit, "13900000000");
        type(add, R.id.editcontact_email_edit, "dave.example.com");
        click(add, R.id.editcontact_finishText);
        assertEquals(add.getString(R.string.err_emailaddress_formatwrong), text(add, R.id.editcontact_hintText));
        type(add, R.id.editcontact_email_edit, "dave@example.com");
        type(add, R.id.editcontact_name_edit, "Dave Chen");
        click(add, R.id.editcontact_finishText);
        waitFor(add::isFinishing);
        // The add screen's result goes to main by hand, which inserts Dave Chen at index 1,
        // between Bob Li and Room 101.
        shadowOf(main).receiveResult(new Intent(main, AddContactActivity.class), Activity.RESULT_OK, shadowOf(add).getResultIntent());
        idle();
        assertEquals(3, list.getCount());
        assertEquals("Dave Chen", name(list, 1));

        main.loadAddContactActivity();
        Activity again = start(AddContactActivity.class, nextStarted(main));
        // DAVE@localhost is refused as already existing, so the duplicate check ignores case.
        type(again, R.id.editcontact_address_edit, "DAVE@localhost");
        click(again, R.id.editcontact_finishText);
        waitFor(() -> text(again, R.id.editcontact_hintText).length() > 0);
        assertEquals(again.getString(R.string.err_contactaddress_existed), text(again, R.id.editcontact_hintText));

        // Editing Bob from the list renames him in place at index 0.
        main.loadEditContactActivity((ContactModel) list.getItemAtPosition(0));
        Activity edit = start(EditContactActivity.class, nextStarted(main));
        assertEquals("bob@localhost", text(edit, R.id.editcontact_address_edit));
        type(edit, R.id.editcontact_name_edit, "Bobby Li");
        click(edit, R.id.editcontact_finishText);
        waitFor(edit::isFinishing);
        shadowOf(main).receiveResult(new Intent(main, EditContactActivity.class), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        idle();
        assertEquals("Bobby Li", name(list, 0));

        // an edit screen opened with no contact: the server refuses a contact with no id
        Activity bare = start(EditContactActivity.class, new Intent(app, EditContactActivity.class));
        type(bare, R.id.editcontact_address_edit, "erin@localhost");
        click(bare, R.id.editcontact_finishText);
        waitFor(() -> text(bare, R.id.editcontact_hintText).length() > 0);
        // The server's refusal text is shown as is in the hint.
        assertEquals("no such contact", text(bare, R.id.editcontact_hintText));
    }


    @Test
    public void swipedDeleteAsksThenRemovesTheContact() {
        ListView list = openContacts();
        // Swiping row 1 from x=200 to x=100 at its vertical centre shows its delete button;
        // confirming the dialog removes Room 101 and leaves Bob Li.
        View row = list.getChildAt(1);
        float y = row.getTop() + row.getHeight() / 2f;
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, y, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        assertEquals(View.VISIBLE, row.findViewById(R.id.contact_delete).getVisibility());
        row.findViewById(R.id.contact_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getCount() == 1);
        assertEquals("Bob Li", name(list, 0));
        // Nulls the static cache before asking getPersonalContacts again, which the test expects
        // to give one contact.
        EMeetingAPIHelper.listofpersonalcontact = null;
        assertEquals(1, EMeetingAPIHelper.getPersonalContacts().size());
    }
}
