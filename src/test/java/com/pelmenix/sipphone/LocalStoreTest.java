/*
 * Exercises the three SQLite-backed DAOs under Robolectric. Each test builds its DAO from the
 * shadow application context, writes rows, reads them back, then deletes one. Accounts are
 * expected to be found by name and server regardless of case. Contacts and call logs are filtered
 * by the owning user name, and call logs come back newest first by their time value.
 */
package com.pelmenix.sipphone;

import static org.junit.Assert.*;

import android.app.Application;
import com.pelmenix.sipphone.contact.ContactDAO;
import com.pelmenix.sipphone.contact.ContactModel;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The SQLite stores kept through SipPhoneDBHelper: write, read back, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalStoreTest {

    @Test
    public void accountsAreSavedFoundIgnoringCaseAndDeleted() {
        AccountDAO dao = new AccountDAO(RuntimeEnvironment.getApplication());
        ArrayList<AccountModel> all = new ArrayList<AccountModel>();
        all.add(new AccountModel("Alice", "alice", "pw1", "ONECC", true));
        all.add(new AccountModel("Bob", "bob", "pw2", "ONECC", false));
        dao.saveAllAccounts(all);

        // Both arguments differ in case from what was saved ("alice", "ONECC"), so a match shows
        // the lookup ignores case on user and server. The same user under another server gives
        // null.
        AccountModel found = dao.findAccount("ALICE", "onecc");
        assertNotNull(found);
        assertEquals("pw1", found.getPassword());
        assertTrue(found.isChecked());
        assertNull(dao.findAccount("alice", "OTHER"));

        // Deletion goes by the id the DAO assigned on save, which is read from the found model,
        // not from the model built above.
        dao.deleteAccount(found.getId());
        assertEquals(1, dao.getAllAccounts().size());
        // Alice was deleted, so the single remaining row must be Bob's.
        assertEquals("bob", dao.getAllAccounts().get(0).getAccount());
    }

    @Test
    public void contactsAreKeptPerUserAndABadRowIsSkipped() {
        ContactDAO dao = new ContactDAO(RuntimeEnvironment.getApplication());
        // Carol is kept in c so that this same object, with id "1", can be renamed and passed to
        // updateData later.
        ContactModel c = contact("1", "Carol", "carol@voip.example");
        dao.insertData("alice", c);
        dao.insertData("bob", contact("2", "Dave", "dave@voip.example"));
        // a contact without an address breaks the table's rule; the DAO swallows it
        dao.insertData("alice", contact("3", "NoAddress", null));

        // Only Alice's rows come back. Dave's row belongs to Bob, and the address-less row never
        // reached the table, so the count is one.
        ArrayList<ContactModel> mine = dao.getAllContacts("alice");
        assertEquals(1, mine.size());
        assertEquals("carol@voip.example", mine.get(0).getAddress());

        c.setName("Caroline");
        // updateData takes no user name, yet the new name must show up in Alice's list.
        dao.updateData(c);
        assertEquals("Caroline", dao.getAllContacts("alice").get(0).getName());
        // Deleting id "1" empties Alice's list, while Bob's contact with id "2" stays.
        dao.deleteData("1");
        assertTrue(dao.getAllContacts("alice").isEmpty());
        assertEquals(1, dao.getAllContacts("bob").size());
    }

    /**
     * Builds a contact of type 1. The address may be null, which produces the row that the test
     * expects to be dropped.
     */
    private static ContactModel contact(String id, String name, String address) {
        ContactModel c = new ContactModel();
        c.setId(id);
        c.setName(name);
        c.setAddress(address);
        c.setContactType(1);
        return c;
    }

    @Test
    public void callHistoryIsKeptPerUserNewestFirstAndDeleted() {
        HistoryDAO dao = new HistoryDAO(RuntimeEnvironment.getApplication());
        // Alice has an outgoing call at time 1000 lasting 42 and a missed incoming call at 2000.
        // Bob's aborted call at 3000 belongs to another user.
        dao.insertData("alice", new CallLog(new SipAddress("alice@voip.example"), new SipAddress("Bob", "bob@voip.example"),
                CallStatus.Success, CallDirection.outgoing, 1000L, 42));
        dao.insertData("alice", new CallLog(new SipAddress("Carol", "carol@voip.example"), new SipAddress("alice@voip.example"),
                CallStatus.Missed, CallDirection.Incoming, 2000L, 0));
        dao.insertData("bob", new CallLog(new SipAddress("bob@voip.example"), new SipAddress("dave@voip.example"),
                CallStatus.Aborted, CallDirection.outgoing, 3000L, 0));

        // Newest first puts the missed call (2000) at index 0 and the outgoing one (1000), with
        // duration 42, at index 1.
        ArrayList<CallLog> mine = dao.getAllLogs("alice");
        assertEquals(2, mine.size());
        assertEquals(CallStatus.Missed, mine.get(0).getStatus());
        assertEquals("carol@voip.example", mine.get(0).getFrom().getAddress());
        assertEquals(42, mine.get(1).getCallDuration());
        assertEquals(CallDirection.outgoing, mine.get(1).getCallDirection());

        // The id comes from the read-back log, since the CallLog objects built for insert were not
        // kept.
        dao.deleteData(mine.get(0).getID());
        assertEquals(1, dao.getAllLogs("alice").size());
        // Deleting one of Alice's logs leaves Bob's log in place.
        assertEquals(1, dao.getAllLogs("bob").size());
    }
}
