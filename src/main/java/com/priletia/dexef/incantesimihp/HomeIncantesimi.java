/*
 * Builds the home screen from the static spell list. One tab shows every spell as an expandable
 * group. The other hosts the game, which is constructed over the game tab's views with the private
 * preferences and the last signed-in Google account. The list must be filled before onCreate runs,
 * because the adapter is sized from it. The current tab tag is put in the saved-state Bundle and
 * read back on recreation. The options menu opens a PDF viewer, and two buttons open the Play
 * Games screens.
 */
package com.priletia.dexef.incantesimihp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TabHost;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Home screen with two tabs: the spell list loaded by LoadActivity and the game. Everything is
 * built in onCreate, so the game's Retry (recreate) starts a fresh game on the same tab.
 */
public class HomeIncantesimi extends AppCompatActivity {

    /**
     * Read only in onCreate here, and it must be non-null by then, since size() is called on it
     * with no check.
     */
    public static ArrayList<Incantesimo> incantesimi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        TabHost tabHost = findViewById(android.R.id.tabhost);
        // setup() must come before addTab, since TabHost has to find its tab widget and content
        // frame first; the tags given here are the values that onSaveInstanceState stores.
        tabHost.setup();
        tabHost.addTab(tabHost.newTabSpec("Incantesimi").setIndicator("Incantesimi").setContent(R.id.listinc));
        tabHost.addTab(tabHost.newTabSpec("Gioco").setIndicator("Gioco").setContent(R.id.game));
        // TabHost saves no state of its own: the tab kept by onSaveInstanceState brings Retry
        // (recreate) back to the game.
        if (savedInstanceState != null) {
            tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }

        // One group per spell, titled by its name; its children are the spell's other fields.
        List<Map<String, String>> groupData = new ArrayList<>();
        List<List<Map<String, String>>> childData = new ArrayList<>();
        // Passed last to the adapter, which serves these names as its fast-scroll sections, so
        // index i is both group i and section i.
        String[] groups = new String[incantesimi.size()];
        for (int i = 0; i < incantesimi.size(); i++) {
            Incantesimo inc = incantesimi.get(i);
            groups[i] = inc.nome;
            groupData.add(Collections.singletonMap("testo", inc.nome));
            List<Map<String, String>> children = new ArrayList<>();
            // Six children in this fixed order; the tag array becomes one line, so tags {"Attack",
            // "Duel"} show as "Attack, Duel".
            for (String campo : new String[]{inc.shortdesc, TextUtils.join(", ", inc.tag), inc.contrinc, inc.difinc, inc.descrizione, inc.fonte}) {
                children.add(Collections.singletonMap("testo", campo));
            }
            childData.add(children);
        }
        ExpandableListView listView = findViewById(R.id.listinc);
        // Groups and children share the single key "testo", bound to text1 in both built-in row
        // layouts.
        String[] from = {"testo"};
        int[] to = {android.R.id.text1};
        listView.setAdapter(new MyExpandableListAdapter(this, listView, groupData, android.R.layout.simple_expandable_list_item_1, from, to,
                childData, android.R.layout.simple_list_item_1, from, to, groups));
        listView.setFastScrollEnabled(true);

        // Null when no one has signed in; it goes to the game as is, and both buttons below then
        // start nothing.
        final GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        // Constructed only for its effect on the game tab; no reference is kept here.
        new GameActivity(findViewById(R.id.game), incantesimi, getSharedPreferences(getString(R.string.state), MODE_PRIVATE), this, account);

        findViewById(R.id.leaderboardsbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (account != null) {
                    // The intent arrives through a Task, and only a successful one starts the
                    // leaderboards screen; a failed Task starts nothing.
                    Games.getLeaderboardsClient(HomeIncantesimi.this, account).getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            startActivityForResult(intent, 9004);
                        }
                    });
                }
            }
        });
        findViewById(R.id.achievementsbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (account != null) {
                    Games.getAchievementsClient(HomeIncantesimi.this, account).getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            startActivityForResult(intent, 9003);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same "tab" key that onCreate reads back.
        outState.putString("tab", ((TabHost) findViewById(android.R.id.tabhost)).getCurrentTabTag());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.regolamento) {
            // The PDF that LoadActivity copied to internal storage, handed on through the provider.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(getFilesDir(), "regolamento.pdf"));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            // Without this grant the viewing app could not read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
