/*
 * Checks the home screen built on the spells that LoadActivity loads. It covers the expandable
 * list's groups, children and fast-scroll sections, and how sections map to flat positions once a
 * group is expanded. It also checks the rules menu's PDF intent and what the provider serves.
 * start() is shared with GameActivityTest, since the home screen needs LoadActivity to have run
 * first.
 */
package com.priletia.dexef.incantesimihp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class HomeIncantesimiTest {

    /** Starts the app as the launcher does: LoadActivity fills the spells, then the home screen. */
    static ActivityController<HomeIncantesimi> start() {
        // setup() runs LoadActivity's lifecycle, which fills HomeIncantesimi.incantesimi before
        // the home activity is created.
        Robolectric.buildActivity(LoadActivity.class).setup();
        return Robolectric.buildActivity(HomeIncantesimi.class).setup();
    }

    static String text(View view) {
        // Group rows and child rows both put their text in text1.
        return ((TextView) view.findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void listShowsOneGroupPerSpellWithItsFields() {
        HomeIncantesimi home = start().get();
        ExpandableListView list = home.findViewById(R.id.listinc);
        MyExpandableListAdapter adapter = (MyExpandableListAdapter) list.getExpandableListAdapter();

        // Eight spells are loaded, so there are eight groups; group 0 is Expelliarmus, with its
        // six fields as children.
        assertEquals(8, adapter.getGroupCount());
        assertEquals("Expelliarmus", text(adapter.getGroupView(0, false, null, list)));
        String[] children = new String[adapter.getChildrenCount(0)];
        for (int i = 0; i < children.length; i++) {
            children[i] = text(adapter.getChildView(0, i, false, null, list));
        }
        assertArrayEquals(new String[]{"Disarms the target", "Attack, Duel", "Accio", "Protego",
                "A red flash tears the wand out of the opponent's hand.", "Core rules"}, children);
        // Read from the view's private field.
        assertTrue(ReflectionHelpers.<Boolean>getField(list, "mFastScrollEnabled"));
        // Sections are the spell names, so section 1 is the second spell.
        assertEquals("Stupefy", adapter.getSections()[1]);
    }

    @Test
    public void sectionOfAPositionIsItsGroupWhenAGroupAboveIsExpanded() {
        ExpandableListView list = start().get().findViewById(R.id.listinc);
        MyExpandableListAdapter adapter = (MyExpandableListAdapter) list.getExpandableListAdapter();

        // Expanding group 0 puts its six children below it, so group 1 moves from flat position 1
        // to 1 + 6 = 7.
        list.expandGroup(0);

        assertEquals(7, adapter.getPositionForSection(1));
        assertEquals(1, adapter.getSectionForPosition(7));
    }

    @Test
    public void rulesMenuOpensThePdfThroughTheProvider() throws Exception {
        HomeIncantesimi home = start().get();

        shadowOf(home).clickMenuItem(R.id.regolamento);

        Intent intent = shadowOf(home).getNextStartedActivity();
        Uri uri = intent.getData();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/pdf", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("content://com.priletia.dexef.incantesimihp.fileprovider/files/regolamento.pdf", uri.toString());
        // Reading through the content resolver shows that the provider serves the copied file,
        // byte for byte equal to the bundled asset.
        try (InputStream shown = home.getContentResolver().openInputStream(uri); InputStream asset = home.getAssets().open("regolamento.pdf")) {
            assertArrayEquals(asset.readAllBytes(), shown.readAllBytes());
        }
    }
}
