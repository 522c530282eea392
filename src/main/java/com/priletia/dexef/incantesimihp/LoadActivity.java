/*
 * Acts as a startup screen that prepares shared state and then hands off to HomeIncantesimi. It
 * saves three theme colours for the stored house in the "state" preferences. It copies the bundled
 * rules PDF into private storage on first run. It then parses a tab-separated spell table from
 * assets into the static HomeIncantesimi.incantesimi list. All of this runs synchronously in
 * onCreate, so the next screen starts only after the list is filled.
 */
package com.priletia.dexef.incantesimihp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Scanner;

public class LoadActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);
        // MODE_PRIVATE: only this app reads the "state" preferences.
        SharedPreferences mPrefs = getApplicationContext().getSharedPreferences(getString(R.string.state), Context.MODE_PRIVATE);
        // Both keys fall back when never saved; lang defaults to the device locale string, such as
        // "it_IT" or "en_US".
        String house = mPrefs.getString("house","default");
        String lang = mPrefs.getString("lang", Locale.getDefault().toString());
        // Each branch writes the same three colour keys; a house value matching no branch leaves
        // whatever colours were stored before.
        if(house.equals("default")){
            mPrefs.edit().putInt("bgcolor",Color.WHITE).apply();
            mPrefs.edit().putInt("txtcolor",Color.BLACK).apply();
            mPrefs.edit().putInt("acccolor",Color.GRAY).apply();
        }else if(house.equals("hufflepuff")){
            mPrefs.edit().putInt("bgcolor",getResources().getColor(R.color.bgcolorh)).apply();
            mPrefs.edit().putInt("txtcolor",getResources().getColor(R.color.txtcolorh)).apply();
            mPrefs.edit().putInt("acccolor",getResources().getColor(R.color.acccolorh)).apply();
        }else if(house.equals("slytherin")){
            mPrefs.edit().putInt("bgcolor",getResources().getColor(R.color.bgcolors)).apply();
            mPrefs.edit().putInt("txtcolor",getResources().getColor(R.color.txtcolors)).apply();
            mPrefs.edit().putInt("acccolor",getResources().getColor(R.color.acccolors)).apply();
        }else if(house.equals("ravenclaw")){
            mPrefs.edit().putInt("bgcolor",getResources().getColor(R.color.bgcolorr)).apply();
            mPrefs.edit().putInt("txtcolor",getResources().getColor(R.color.txtcolorr)).apply();
            mPrefs.edit().putInt("acccolor",getResources().getColor(R.color.acccolorr)).apply();
        }else if(house.equals("gryffindor")){
            mPrefs.edit().putInt("bgcolor",getResources().getColor(R.color.bgcolorg)).apply();
            mPrefs.edit().putInt("txtcolor",getResources().getColor(R.color.txtcolorg)).apply();
            mPrefs.edit().putInt("acccolor",getResources().getColor(R.color.acccolorg)).apply();
        }else if(house.equals("nargilli")){
            mPrefs.edit().putInt("bgcolor",getResources().getColor(R.color.bgcolorn)).apply();
            mPrefs.edit().putInt("txtcolor",getResources().getColor(R.color.txtcolorn)).apply();
            mPrefs.edit().putInt("acccolor",getResources().getColor(R.color.acccolorn)).apply();
        }
        // The PDF is copied from assets only when it is absent, so later launches reuse the
        // existing file.
        File pdf = new File(getFilesDir(), "regolamento.pdf");
        if(!pdf.exists()) {
            AssetManager assets = getAssets();
            File outFile = new File(getFilesDir(), "regolamento.pdf");

            InputStream in;
            OutputStream out;
            try {
                in = assets.open("regolamento.pdf");
                out = openFileOutput(outFile.getName(), Context.MODE_PRIVATE);
                // The streams are closed here, after copying succeeds; copyFile itself leaves them
                // open.
                copyFile(in, out);
                in.close();
                out.flush();
                out.close();
            } catch (Exception e) {
                // A part copy would pass the exists() check above on every later launch.
                outFile.delete();
                Log.e("tag", String.valueOf(e.getMessage()));
            }
        }
        try{
            Scanner scan;
            // Only an exact match counts: "it_IT" loads the Italian table, while any other locale
            // string, even "it_CH", loads the English one.
            if(lang.equals("it_IT"))
                scan = new Scanner(getAssets().open("Incantesimi.csv"));
            else
                scan = new Scanner(getAssets().open("IncantesimiEN.csv"));
            // Both tab and newline end a field, so each row must hold exactly seven fields in the
            // order read below; an extra or missing field shifts every later record.
            scan.useDelimiter("\t|\n");
            // The static list is replaced on each launch, so entries do not accumulate across
            // restarts.
            HomeIncantesimi.incantesimi = new ArrayList<>();
            // The do-while reads the first record before testing hasNext, then continues while
            // tokens remain.
            do{
                String nome = scan.next();
                String effetto = scan.next();
                // Domains are dash-separated, so a field "A-B" becomes {"A", "B"}.
                String dominio[] = scan.next().split("-");
                String contrinc = scan.next();
                String difinc = scan.next();
                String descrizione = scan.next();
                String fonte = scan.next();
                HomeIncantesimi.incantesimi.add(new Incantesimo(nome,effetto,dominio,contrinc,difinc,descrizione,fonte));
            }while(scan.hasNext());
            scan.close();
        }catch (IOException e) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getApplicationContext());
            dialog.setTitle("ERRORE");
            dialog.setMessage("Errore durante il caricamento degli incantesimi");
            e.printStackTrace();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Finishing removes this screen from the back stack, so Back from the home list
                // does not return here.
                Intent i = new Intent(LoadActivity.this,HomeIncantesimi.class);
                startActivity(i);
                finish();
            }
        });
    }
    /**
     * Copies in 1024-byte chunks, writing only the count that read filled; a 2500-byte asset is
     * written as 1024, 1024 and 452 bytes, and the loop stops when read returns -1.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
          out.write(buffer, 0, read);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_load, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No items are handled here; every selection goes to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
