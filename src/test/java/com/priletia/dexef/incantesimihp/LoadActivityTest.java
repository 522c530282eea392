/*
 * Runs LoadActivity on its own and checks what it leaves behind: the static spell list, the rules
 * PDF in internal storage, the background colour preference, and a started HomeIncantesimi while
 * LoadActivity itself finishes.
 */
package com.priletia.dexef.incantesimihp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LoadActivityTest {

    @Test
    public void loadsEnglishSpellsCopiesRulesAndStartsHome() {
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();

        assertEquals(HomeIncantesimi.class.getName(), shadowOf(load).getNextStartedActivity().getComponent().getClassName());
        assertTrue(load.isFinishing());
        // The list's toString shows each spell by its name, in load order.
        assertEquals("[Expelliarmus, Stupefy, Incendio, Confundus, Petrificus Totalus, Bombarda, Levicorpus, Lumos]",
                HomeIncantesimi.incantesimi.toString());
        Incantesimo first = HomeIncantesimi.incantesimi.get(0);
        assertEquals("Disarms the target", first.shortdesc);
        assertArrayEquals(new String[]{"Attack", "Duel"}, first.tag);
        assertEquals("Accio", first.contrinc);
        assertEquals("Protego", first.difinc);
        assertEquals("A red flash tears the wand out of the opponent's hand.", first.descrizione);
        assertEquals("Core rules", first.fonte);
        assertTrue(new File(load.getFilesDir(), "regolamento.pdf").exists());
        // The default of 0 is not white, so a pass means LoadActivity wrote bgcolor.
        assertEquals(Color.WHITE, load.getSharedPreferences("state", 0).getInt("bgcolor", 0));
    }

    @Test
    public void savedItalianLanguageLoadsItalianFile() {
        // A saved lang of it_IT selects the Italian file, where the second spell is named
        // Stupeficium.
        RuntimeEnvironment.getApplication().getSharedPreferences("state", 0).edit().putString("lang", "it_IT").commit();

        Robolectric.buildActivity(LoadActivity.class).setup();

        assertEquals("Stupeficium", HomeIncantesimi.incantesimi.get(1).nome);
    }
}
