/*
 * Tests the enterprise directory, contact groups, the group members screen and the member picker.
 * Screens are started directly with intents, rows are found by their visible text through find and
 * clickRow, and results from child screens are passed back with receiveResult. pick drives
 * SelectMemberActivity through its enterprise tree and its search, then returns the serialized
 * selection under KEY_SELECTION. addErin fills AddContactActivity and hands its result to
 * whichever screen opened it. Server state is checked through EMeetingAPIHelper's group list, and
 * some checks read its static listofgroup and listoftempcontact fields directly.
 */
package com.pelmenix.sipphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import com.pelmenix.sipphone.contact.ContactDetailActivity;
import com.pelmenix.sipphone.contact.ContactGroupModel;
import com.pelmenix.sipphone.contact.ContactModel;
import com.pelmenix.sipphone.contact.GroupDetailActivity;
import com.pelmenix.sipphone.meeting.EditMeetingDetailActivity;
import com.pelmenix.sipphone.meeting.MeetingModel;
import java.util.ArrayList;
import org.junit.Test;

/** Enterprise directory, groups, the members screen and the member picker. */
public class GroupsTest extends AppTest {

    @Test
    public void enterpriseDirectoryLoadsOnDemandAndOpensAReadOnlyDetail() {
        login("alice", "alice123");
        EnterpriseContactsActivity ent = start(EnterpriseContactsActivity.class, new Intent(app, EnterpriseContactsActivity.class));
        // At first only the top level is shown: Sales and Alice Wang appear, and Bob Li is absent
        // until Sales is clicked.
        waitFor(() -> find(ent.getWindow().getDecorView(), "Sales") != null);
        assertNotNull(find(ent.getWindow().getDecorView(), "Alice Wang"));
        assertNull(find(ent.getWindow().getDecorView(), "Bob Li"));
        clickRow(ent, "Sales");
        waitFor(() -> find(ent.getWindow().getDecorView(), "Bob Li") != null);
        // An enterprise entry opens a detail that has a call button but hides the edit link.
        clickRow(ent, "Bob Li");
        ContactDetailActivity detail = start(ContactDetailActivity.class, nextStarted(ent));
        assertEquals("bob@localhost", text(detail, R.id.contactdetail_addrText));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.contactdetail_callButton).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.contactdetail_editText).getVisibility());
    }

    /** Picks people in the member picker: one from the enterprise tree, one from a search. */
    private ArrayList<ContactModel> pick(SelectMemberActivity select) {
        waitFor(() -> find(select.getWindow().getDecorView(), "Engineering") != null);
        clickRow(select, "Engineering");
        waitFor(() -> find(select.getWindow().getDecorView(), "Dave Chen") != null);
        // Two getParent steps climb from the name text to the row holding the selection image, so
        // this depends on the row layout's nesting.
        View daveRow = (View) find(select.getWindow().getDecorView(), "Dave Chen").getParent().getParent();
        daveRow.findViewById(R.id.ccicontactselectedImage).performClick();
        // Switches to search mode, filters on "carol" and clicks the single result to select her.
        click(select, R.id.selectgroupmember_searchButton);
        type(select, R.id.selectgroupmember_filterEdit, "carol");
        ListView results = select.findViewById(R.id.selectgroupmember_contactList);
        waitFor(() -> results.getCount() == 1);
        shadowOf(results).performItemClick(0);
        // Finish ends with RESULT_OK and the picked list as a serializable extra under
        // KEY_SELECTION.
        click(select, R.id.selectgroupmember_finishButton);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        @SuppressWarnings("unchecked")
        ArrayList<ContactModel> picked = (ArrayList<ContactModel>) shadowOf(select).getResultIntent()
                .getSerializableExtra(app.getString(R.string.KEY_SELECTION));
        return picked;
    }

    private static ContactModel contact(String name, String address) {
        ContactModel c = new ContactModel();
        c.setName(name);
        c.setAddress(address);
        return c;
    }

    /** Adds Erin on the add-contact screen that this screen opened, and hands the result back to it. */
    private void addErin(Activity opener) {
        // The add screen is started from the intent its opener just launched, so the opener must
        // have triggered "add contact" first.
        Activity add = start(AddContactActivity.class, nextStarted(opener));
        type(add, R.id.editcontact_name_edit, "Erin Liu");
        type(add, R.id.editcontact_address_edit, "erin@localhost");
        click(add, R.id.editcontact_finishText);
        waitFor(add::isFinishing);
        // Passes the add screen's result intent to the opener's result handling.
        shadowOf(opener).receiveResult(new Intent(app, AddContactActivity.class), Activity.RESULT_OK, shadowOf(add).getResultIntent());
    }

    @Test
    public void memberPickerReturnsPeopleFromTreesAndSearch() {
        login("alice", "alice123");
        // Carol is preselected through the KEY_SELECTION extra.
        ArrayList<ContactModel> selection = new ArrayList<ContactModel>();
        selection.add(contact("Carol Zhang", "carol@localhost"));
        SelectMemberActivity select = start(SelectMemberActivity.class,
                new Intent(app, SelectMemberActivity.class).putExtra(app.getString(R.string.KEY_SELECTION), selection));
        // Waits for both the group tree, which holds Project X, and the personal tree, which holds
        // Room 101.
        waitFor(() -> find(select.getWindow().getDecorView(), "Project X") != null
                && find(select.getWindow().getDecorView(), "Room 101") != null);

        // a contact made from the picker is selected and its personal tree is built again, once
        click(select, R.id.selectgroupmember_addContactButton);
        addErin(select);
        waitFor(() -> find(select.getWindow().getDecorView(), "Erin Liu") != null);
        // The personal container holds exactly one child, so rebuilding the tree replaced the old
        // one instead of adding a second.
        assertEquals(1, ((android.view.ViewGroup) select.findViewById(R.id.selectgroupmember_percontainerview)).getChildCount());

        // Carol, picked again from the search, stays selected once
        ArrayList<ContactModel> picked = pick(select);
        // The order is the preselected Carol, then Erin added from the picker, then Dave from the
        // Engineering tree. Carol, clicked again in the search, is not added twice, which gives
        // three.
        assertEquals(3, picked.size());
        assertEquals("carol@localhost", picked.get(0).getAddress());
        assertEquals("erin@localhost", picked.get(1).getAddress());
        assertEquals("dave@localhost", picked.get(2).getAddress());
    }

    @Test
    public void groupsAreCreatedEditedAndDeleted() {
        login("alice", "alice123");
        GroupContactsActivity list = start(GroupContactsActivity.class, new Intent(app, GroupContactsActivity.class));
        waitFor(() -> find(list.getWindow().getDecorView(), "Project X") != null);

        // The menu's new-group entry opens AddGroupActivity; saving without a name shows the
        // empty-name error.
        menu(list, R.id.addMenuimage, R.id.newGroup);
        Activity add = start(AddGroupActivity.class, nextStarted(list));
        click(add, R.id.editgroup_saveText);
        assertEquals(add.getString(R.string.err_groupname_empty), text(add, R.id.editgroup_hintText));
        type(add, R.id.editgroup_name_edit, "Launch team");
        click(add, R.id.editgroup_memberImage);
        SelectMemberActivity select = start(SelectMemberActivity.class, nextStarted(add));
        // pick's result is repackaged and returned to the add screen, which lists the members in
        // pick order, "Dave Chen, Carol Zhang".
        Intent picked = new Intent().putExtra(app.getString(R.string.KEY_SELECTION), pick(select));
        shadowOf(add).receiveResult(new Intent(app, SelectMemberActivity.class), Activity.RESULT_OK, picked);
        assertEquals("Dave Chen, Carol Zhang", text(add, R.id.editgroup_memberText));
        click(add, R.id.editgroup_saveText);
        waitFor(add::isFinishing);
        // Saving creates a second group on the server next to the existing one.
        assertEquals(2, EMeetingAPIHelper.getContactGroupAndMember().size());

        GroupContactsActivity shown = start(GroupContactsActivity.class, new Intent(app, GroupContactsActivity.class));
        waitFor(() -> find(shown.getWindow().getDecorView(), "Launch team") != null);
        // Climbing one parent from the name gives the group row, whose detail button opens
        // GroupDetailActivity; the detail lists the members in the other order.
        View row = (View) find(shown.getWindow().getDecorView(), "Launch team").getParent();
        row.findViewById(R.id.grouptreenode_detail).performClick();
        GroupDetailActivity detail = start(GroupDetailActivity.class, nextStarted(shown));
        assertEquals("Carol Zhang, Dave Chen", text(detail, R.id.groupdetail_groupmemberText));
        click(detail, R.id.groupdetail_editText);
        Activity edit = start(EditGroupActivity.class, nextStarted(detail));
        type(edit, R.id.editgroup_name_edit, "Launch crew");
        click(edit, R.id.editgroup_saveText);
        waitFor(edit::isFinishing);
        // The renamed group is read back from the server at index 0.
        assertEquals("Launch crew", EMeetingAPIHelper.getContactGroupAndMember().get(0).getName());

        // an edit screen opened with no group: the server refuses a group with no id
        Activity bare = start(EditGroupActivity.class, new Intent(app, EditGroupActivity.class));
        type(bare, R.id.editgroup_name_edit, "Nobody's");
        click(bare, R.id.editgroup_saveText);
        waitFor(() -> text(bare, R.id.editgroup_hintText).length() > 0);
        // The refusal leaves the screen open, with the error text in the hint.
        assertFalse(bare.isFinishing());

        GroupContactsActivity again = start(GroupContactsActivity.class, new Intent(app, GroupContactsActivity.class));
        waitFor(() -> find(again.getWindow().getDecorView(), "Launch crew") != null);
        View delRow = (View) find(again.getWindow().getDecorView(), "Launch crew").getParent();
        // Delete mode is chosen from the menu before the row's delete button is clicked;
        // afterwards one group remains.
        menu(again, R.id.addMenuimage, R.id.delGroup);
        delRow.findViewById(R.id.grouptreenode_delete).performClick();
        waitFor(() -> find(again.getWindow().getDecorView(), "Launch crew") == null);
        assertEquals(1, EMeetingAPIHelper.getContactGroupAndMember().size());
    }

    @Test
    public void membersScreenCallsAddsAndRemovesMembers() throws Exception {
        login("alice", "alice123");
        bindCallLogic();
        GroupContactsActivity groups = start(GroupContactsActivity.class, new Intent(app, GroupContactsActivity.class));
        waitFor(() -> find(groups.getWindow().getDecorView(), "Project X") != null);
        ((View) find(groups.getWindow().getDecorView(), "Project X").getParent()).findViewById(R.id.grouptreenode_count).performClick();
        ContactsMemberActivity members = start(ContactsMemberActivity.class, nextStarted(groups));
        ListView list = members.findViewById(R.id.contactsmember_listview);
        assertEquals(2, list.getCount());

        // Clicking bob, the member in row 0, places a call with bob as the far end.
        shadowOf(list).performItemClick(0);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("bob@localhost", app.getCurrentSession().getFarEndNumber());

        // Adding Erin through the menu grows both the screen and the server group to three.
        menu(members, R.id.addMenuimage, R.id.newGroupMember);
        addErin(members);
        waitFor(() -> list.getCount() == 3 && EMeetingAPIHelper.getContactGroupAndMember().get(0).getCount() == 3);

        menu(members, R.id.addMenuimage, R.id.delGroupMember);
        shadowOf(list).populateItems();
        // Keeps a reference to the static cache and the group id, so the group can be looked up
        // again after the delete changes things.
        ArrayList<ContactGroupModel> cache = EMeetingAPIHelper.listofgroup;
        String id = cache.get(0).getId();
        // In member-delete mode, removing row 0 drops bob from the list at once.
        list.getChildAt(0).findViewById(R.id.cciContact_delete).performClick();
        assertEquals(2, list.getCount());
        // the group stays in the phone's cache, without the member
        waitFor(() -> EMeetingAPIHelper.findGroupById(id, cache) == null || EMeetingAPIHelper.findGroupById(id, cache).getCount() == 2);
        assertNotNull(EMeetingAPIHelper.findGroupById(id, cache));
        assertFalse(Utils_contains(EMeetingAPIHelper.findGroupById(id, cache).getContactList(), "bob@localhost"));
        // The server's copy of the group also loses bob and drops to two members.
        waitFor(() -> EMeetingAPIHelper.getContactGroupAndMember().get(0).getCount() == 2);
        ContactGroupModel group = EMeetingAPIHelper.getContactGroupAndMember().get(0);
        assertFalse(Utils_contains(group.getContactList(), "bob@localhost"));

        // the members are changed in the picker: the screen and the group hold the new ones
        menu(members, R.id.addMenuimage, R.id.modifyGroupMember);
        // Consumes the picker intent without running the picker; the test supplies its result with
        // Dave as the only member.
        nextStarted(members);
        ArrayList<ContactModel> chosen = new ArrayList<ContactModel>();
        chosen.add(contact("Dave Chen", "dave@localhost"));
        shadowOf(members).receiveResult(new Intent(app, SelectMemberActivity.class), Activity.RESULT_OK,
                new Intent().putExtra(app.getString(R.string.KEY_SELECTION), chosen));
        // listoftempcontact holds the single chosen member right after the result is handled,
        // before the server update is awaited.
        assertEquals(1, EMeetingAPIHelper.listoftempcontact.size());
        waitFor(() -> list.getCount() == 1 && EMeetingAPIHelper.getContactGroupAndMember().get(0).getCount() == 1);
        assertEquals("dave@localhost", EMeetingAPIHelper.getContactGroupAndMember().get(0).getContactList().get(0).getAddress());
    }

    private static boolean Utils_contains(ArrayList<ContactModel> list, String address) {
        // Exact, case-sensitive address match; any element with a null address would throw here.
        for (ContactModel c : list) {
            if (c.getAddress().equals(address)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aGroupStartsAMeetingWithItsMembers() {
        login("alice", "alice123");
        // The first server group, with two members, is passed as KEY_GROUPDATA.
        ContactGroupModel group = EMeetingAPIHelper.getContactGroupAndMember().get(0);
        Intent intent = new Intent(app, GroupDetailActivity.class).putExtra(app.getString(R.string.KEY_GROUPDATA), group);
        GroupDetailActivity detail = start(GroupDetailActivity.class, intent);
        // Starting an instant meeting opens EditMeetingDetailActivity in NewInstantMeeting mode,
        // with a meeting that has two participants.
        click(detail, R.id.groupdetail_addinstantmeetingButton);
        Intent next = nextStarted(detail);
        assertEquals(EditMeetingDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(EditMeetingDetailActivity.EditMeetingMode.NewInstantMeeting,
                next.getSerializableExtra(app.getString(R.string.KEY_MEETINGEDITMODE)));
        MeetingModel meeting = (MeetingModel) next.getSerializableExtra(app.getString(R.string.KEY_MEETING));
        assertEquals(2, meeting.getParticipantNumber());
    }
}
