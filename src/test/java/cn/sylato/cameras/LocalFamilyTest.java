/*
 * Covers families from two sides: the add form, which saves a named family to the server and the
 * phone's family table, and the family list reached from the main screen's home button. The list
 * test depends on the camera list having first copied the server's families into the phone's
 * table, so it waits for that before opening the list.
 */
package cn.sylato.cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.cysatec.db.LocalInfoDao;

import org.junit.Test;

import cn.sylato.activity.MainActivity;
import cn.sylato.activity.local.LocalAddActivity;
import cn.sylato.activity.local.LocalListActivity;
import cn.sylato.soliom.R;

/** Families: stored from the server into u_local by the camera list, listed, and added. */
public class LocalFamilyTest extends MainTestBase {

    @Test
    public void addFamilyStoresItOnTheServerAndThePhone() {
        LocalAddActivity a = open(LocalAddActivity.class);
        // Saving with an empty name only shows the family_name_empty toast; nothing reaches the
        // server.
        click(a, R.id.local_save_btn);
        assertEquals(text(R.string.family_name_empty), toast());
        assertTrue(devices().familiesOf(ACCOUNT).isEmpty());

        type(a, R.id.local_name_et, "Beach house");
        click(a, R.id.local_save_btn);
        // The form finishes once the save has completed, which is when the toast and both stores
        // can be checked.
        waitFor(() -> a.isFinishing());
        assertEquals(text(R.string.family_added), toast());
        assertEquals("Beach house", devices().familiesOf(ACCOUNT).get(0).name);
        // The new family is also written to the phone's family table.
        assertEquals("Beach house", new LocalInfoDao(app).queryAll().get(0).getLocalName());
    }

    @Test
    public void listShowsTheServerFamiliesAndLeadsToAdding() {
        devices().addFamily(ACCOUNT, "Home");
        devices().addFamily(ACCOUNT, "Office");
        // Another account's family, which neither the table nor the list may show.
        devices().addFamily("other@test.com", "Not mine");
        // the camera list stores the server's families; its home button lists them
        MainActivity m = openMain(false);
        waitFor(() -> new LocalInfoDao(app).queryAll().size() == 2);
        click(m, R.id.home_btn);
        Intent next = nextStarted(m);
        assertEquals(LocalListActivity.class.getName(), next.getComponent().getClassName());
        LocalListActivity l = open(next, LocalListActivity.class);
        ListView list = l.findViewById(R.id.local_list);
        assertEquals(2, list.getAdapter().getCount());
        // The adapter's items are the family names in server order.
        assertEquals("Office", list.getAdapter().getItem(1));
        // Opening the list does not add rows to the table.
        assertEquals(2, new LocalInfoDao(app).queryAll().size());
        click(l, R.id.local_add_btn);
        assertEquals(LocalAddActivity.class.getName(), nextStarted(l).getComponent().getClassName());
    }
}
