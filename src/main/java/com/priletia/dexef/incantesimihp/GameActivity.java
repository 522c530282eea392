/*
 * Runs a quick-reaction spell quiz inside a view tree passed to the constructor: each round shows
 * a random spell name and the player taps Protego, Scutum or Finite, scoring when the tapped word
 * appears in that spell's difinc text. The constructor shows saved high scores and wires the three
 * mode buttons. A tap sets mod and calls startGame, which hides the menu, wires the answer buttons
 * and runs a three-second countdown before the first newInc. newInc draws the next spell and, in
 * timed and survival play, starts a per-spell timer whose expiry draws another. endGame stores
 * high scores in the shared preferences and, when a Google Play Games account is present, reports
 * leaderboards and achievements.
 */
package com.priletia.dexef.incantesimihp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class GameActivity extends AppCompatActivity {

    /**
     * Set by the mode buttons right before startGame; the answer handlers, startGame and newInc
     * all branch on it.
     */
    private int mod = 0; //Arcade = 1 Survival = 2 else Timed
    /**
     * Player name sent with each analytics event; it keeps this placeholder unless the Play Games
     * player lookup succeeds.
     */
    private String name = "nonloggato";
    private View root;
    /**
     * Spell pool that newInc draws from; it is only read here.
     */
    private ArrayList<Incantesimo> incantesimi;
    /**
     * Per-spell timer of the current round, replaced by every newInc; the answer handlers and
     * endGame cancel it, and in arcade mode it is built but never started.
     */
    private CountDownTimer cntinc;
    /**
     * Spells drawn this game, counted in newInc including the one on screen; reset to 0 in
     * startGame and added to the stored total in endGame.
     */
    private int ninc;
    /**
     * Spell currently shown; the answer handlers test its difinc.
     */
    private Incantesimo inc;
    /**
     * Current score, reset to 0 in startGame; in timed mode it can go below zero.
     */
    private int punteggio;
    /**
     * Wrong answers in arcade mode; the game ends when it reaches 3. Only the arcade button resets
     * it.
     */
    private int err = 0;
    /**
     * Game-screen views looked up in startGame; newInc and the answer handlers use them, so
     * startGame must run first.
     */
    private TextView txtoknope, txtinc, txtpnt, txtcntinc, txtninc;
    private Activity act;
    private GoogleSignInAccount account;
    /**
     * Holds hiscore1 (timed), hiscore2 (survival), hiscore3 (arcade) and incnumb, the running
     * total of spells across games.
     */
    private SharedPreferences state;

    /**
     * Leaves every field at its default; only the other constructor wires the screen.
     */
    public GameActivity() {}

    /**
     * Sets up the mode-selection menu inside root: shows the saved high scores and spell total,
     * binds the mode buttons (a tap starts that mode, a long press shows its description) and,
     * when signed in, fetches the player name and pushes the current stats to Play Games.
     */
    public GameActivity (final View root, final ArrayList<Incantesimo> incantesimi, SharedPreferences state, final Activity act, final GoogleSignInAccount account) {
        this.root = root;
        this.incantesimi = incantesimi;
        this.state = state;
        this.act = act;
        this.account = account;

        ((TextView)root.findViewById(R.id.cntdwntxt)).setText(R.string.selectmode);
        Button survivorButton = root.findViewById(R.id.survivorbnt);
        Button arcadeButton = root.findViewById(R.id.arcadebtn);
        Button timerButton = root.findViewById(R.id.timerbtn);
        final TextView txtdesc = root.findViewById(R.id.desctxt);
        final TextView txtstat = root.findViewById(R.id.stattxtv);
        Button retryButton = root.findViewById(R.id.retrybtn);
        final TextView arcadePntView = root.findViewById(R.id.arcadepnttxt);
        final TextView timerPntView = root.findViewById(R.id.timerpnttxt);
        final TextView survPntView = root.findViewById(R.id.survpnttxt);
        final TextView nincView = root.findViewById(R.id.ninctxt);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recreating the host activity is the only reset; no game field is cleared here.
                act.recreate();
            }
        });

        // getInt returns 0 for a key never written, so a fresh install shows zeros; appending ""
        // turns the int into text.
        arcadePntView.setText(state.getInt("hiscore3", 0) + "");
        timerPntView.setText(state.getInt("hiscore1", 0) + "");
        survPntView.setText(state.getInt("hiscore2", 0) + "");
        nincView.setText(state.getInt("incnumb", 0) + "");

        survivorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mod must be set before startGame, which chooses the game loop from it.
                mod = 2;
                startGame();
            }
        });

        survivorButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                txtdesc.setText(act.getApplicationContext().getString(R.string.survmode) + "\n" + act.getApplicationContext().getString(R.string.survmodedesc));
                return true;
            }
        });
        arcadeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mod = 1;
                // err is cleared only here, so a new arcade game starts with no wrong answers
                // counted.
                err = 0;
                startGame();
            }
        });
        arcadeButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                txtdesc.setText(act.getApplicationContext().getString(R.string.arcademode) + "\n" + act.getApplicationContext().getString(R.string.arcademodedesc));
                return true;
            }
        });
        timerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mod = 0;
                startGame();
            }
        });
        timerButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                txtdesc.setText(act.getApplicationContext().getString(R.string.timermode) + "\n" + act.getApplicationContext().getString(R.string.timermodedesc));
                return true;
            }
        });

        // Play Games calls need a signed-in account; without one only the anonymous analytics
        // event is logged.
        if (account != null) {
            // Play Games popups such as achievement unlocks appear centred at the top of the
            // screen.
            Games.getGamesClient(act, account).setGravityForPopups(Gravity.CENTER_HORIZONTAL | Gravity.TOP);

            // Asynchronous: name stays "nonloggato" for any game started before this completes.
            Games.getPlayersClient(act, account).getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
                @Override
                public void onComplete(@NonNull Task<Player> task) {
                    // getResult throws if the player lookup failed (e.g. offline): then there is
                    // no name to show or log.
                    if (!task.isSuccessful()) {
                        return;
                    }
                    String dispname = task.getResult().getDisplayName();
                    txtstat.append("Account: " + dispname);
                    name = dispname;

                    Bundle dp = new Bundle();
                    dp.putString("player", dispname);
                    FirebaseAnalytics.getInstance(act).logEvent("game_open", dp);
                }
            });

            // ninc is still 0 here, so this submits 0 to the spells leaderboard, increments the
            // event by 0 and unlocks nothing; the same call from endGame carries a real count.
            updateLeaderboards();
        } else {
            Bundle dp = new Bundle();
            dp.putString("player", "nonloggato");
            FirebaseAnalytics.getInstance(act).logEvent("game_open", dp);
        }
    }

    /**
     * Switches from the menu to the game screen for the mode already in mod. It logs the start,
     * bumps the games-played achievements, hides the menu, binds the three answer buttons and
     * resets score and spell count. Then it runs a three-second countdown whose finish reveals the
     * game and draws the first spell.
     */
    private void startGame() {

        Bundle dp = new Bundle();
        dp.putString("player", this.name);
        FirebaseAnalytics.getInstance(act).logEvent("start_game", dp);

        final ConstraintLayout cover = root.findViewById(R.id.cover);
        final TextView cntdwntxt = root.findViewById(R.id.cntdwntxt);

        Button scutumButton = root.findViewById(R.id.scutumbtn);
        Button survivorButton = root.findViewById(R.id.survivorbnt);
        Button arcadeButton = root.findViewById(R.id.arcadebtn);
        Button timerButton = root.findViewById(R.id.timerbtn);
        TextView txtdesc = root.findViewById(R.id.desctxt);
        TextView txtstat = root.findViewById(R.id.stattxtv);
        Button lbbtn = root.findViewById(R.id.leaderboardsbutton);
        Button achbtn = root.findViewById(R.id.achievementsbutton);
        AdView banad = root.findViewById(R.id.banner1);

        if (account != null) {
            // Each game start adds 1 to all four incremental achievements at once.
            Games.getAchievementsClient(act, account).incrementImmediate(act.getApplicationContext().getString(R.string.achievement_10_times), 1);
            Games.getAchievementsClient(act, account).incrementImmediate(act.getApplicationContext().getString(R.string.achievement_25_times), 1);
            Games.getAchievementsClient(act, account).incrementImmediate(act.getApplicationContext().getString(R.string.achievement_50_times), 1);
            Games.getAchievementsClient(act, account).incrementImmediate(act.getApplicationContext().getString(R.string.achievement_100_times), 1);
        }

        arcadeButton.setVisibility(View.GONE);
        timerButton.setVisibility(View.GONE);
        survivorButton.setVisibility(View.GONE);
        lbbtn.setVisibility(View.GONE);
        achbtn.setVisibility(View.GONE);
        banad.setVisibility(View.GONE);
        txtdesc.setText(R.string.survmode);
        txtdesc.setVisibility(View.GONE);
        txtstat.setVisibility(View.GONE);

        Button protego = root.findViewById(R.id.protegotbtn);
        Button done = root.findViewById(R.id.finitebtn);
        // A tap is right when the current spell's difinc contains "Scutum". A right tap scores +1
        // in every mode. A wrong tap costs a point in timed mode, counts one of three allowed
        // mistakes in arcade mode, and ends survival at once.
        scutumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inc.difinc.contains("Scutum")) {
                    punteggio++;
                    txtoknope.setTextColor(Color.GREEN);
                    txtoknope.append("\n+1");
                    // Cancelling before newInc stops the old timer from firing onFinish and
                    // drawing a second spell.
                    cntinc.cancel();
                    newInc();
                } else {
                    if (mod == 0) {
                        punteggio--;
                        txtoknope.setTextColor(Color.RED);
                        txtoknope.append("\n-1");
                        cntinc.cancel();
                        newInc();
                    } else if (mod == 1) {
                        // Example: the third wrong tap takes err from 2 to 3 and ends the game
                        // instead of drawing another spell.
                        err++;
                        txtoknope.setTextColor(Color.RED);
                        txtoknope.append("\n-1");
                        if (err == 3) {
                            endGame("hiscore3", punteggio, ninc, act.getApplicationContext().getResources().getString(R.string.leaderboard_arcade_mode));
                        } else {
                            cntinc.cancel();
                            newInc();
                        }
                    } else if (mod == 2) {
                        // Survival allows no mistakes: any wrong tap ends the game, and the score
                        // is not reduced.
                        endGame("hiscore2", punteggio, ninc, act.getApplicationContext().getResources().getString(R.string.leaderboard_survival_mode));
                    }
                }
            }
        });
        // Same rules as the Scutum handler, keyed on "Protego".
        protego.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inc.difinc.contains("Protego")) {
                    punteggio++;
                    txtoknope.setTextColor(Color.GREEN);
                    txtoknope.append("\n+1");
                    cntinc.cancel();
                    newInc();
                } else {
                    if (mod == 0) {
                        punteggio--;
                        txtoknope.setTextColor(Color.RED);
                        txtoknope.append("\n-1");
                        cntinc.cancel();
                        newInc();
                    } else if (mod == 1) {
                        err++;
                        txtoknope.setTextColor(Color.RED);
                        txtoknope.append("\n-1");
                        if (err == 3) {
                            endGame("hiscore3", punteggio, ninc, act.getApplicationContext().getResources().getString(R.string.leaderboard_arcade_mode));
                        } else {
                            cntinc.cancel();
                            newInc();
                        }
                    } else if (mod == 2) {
                        endGame("hiscore2", punteggio, ninc, act.getApplicationContext().getResources().getString(R.string.leaderboard_survival_mode));
                    }
                }
            }
        });
        // Same rules, keyed on "Finite".
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inc.difinc.contains("Finite")) {
                    punteggio++;
                    txtoknope.setTextColor(Color.GREEN);
                    txtoknope.append("\n+1");
                    cntinc.cancel();
                    newInc();
                } else {
                    if (mod == 0) {
                        punteggio--;
                        txtoknope.setTextColor(Color.RED);
                        txtoknope.append("\n-1");
                        cntinc.cancel();
                        newInc();
                    } else if (mod == 1) {
                        err++;
                        txtoknope.setTextColor(Color.RED);
                        txtoknope.append("\n-1");
                        if (err == 3) {
                            endGame("hiscore3", punteggio, ninc, act.getApplicationContext().getResources().getString(R.string.leaderboard_arcade_mode));
                        } else {
                            cntinc.cancel();
                            newInc();
                        }
                    } else if (mod == 2) {
                        endGame("hiscore2", punteggio, ninc, act.getApplicationContext().getResources().getString(R.string.leaderboard_survival_mode));
                    }
                }
            }
        });

        // The cover hides the game area during the countdown and carries the countdown text.
        cover.setVisibility(View.VISIBLE);
        punteggio = 0;

        this.txtinc = root.findViewById(R.id.inc);
        this.txtpnt = root.findViewById(R.id.pnt);
        this.txtcntinc = root.findViewById(R.id.cntinc);
        this.txtoknope = root.findViewById(R.id.oknope);
        // oknope starts at "0", and each answer appends a line (+1, -1, or 0 on timeout), building
        // a running log.
        this.txtoknope.setText("0");
        this.txtninc = root.findViewById(R.id.ninc);

        // Reset before the countdown; newInc raises it to 1 when the first spell appears.
        this.ninc = 0;
        if (this.mod == 0) {
            // The text is the remaining seconds rounded up: for example 2999 ms gives 2 + 1 =
            // "...3...", and later ticks show 2, then 1.
            new CountDownTimer(3000, 1000) {
                public void onTick(long millisUntilFinished) {
                    cntdwntxt.setText("..." + (millisUntilFinished / 1000 + 1) + "...");
                    cntdwntxt.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
                }

                public void onFinish() {
                    cover.setVisibility(View.GONE);
                    final ProgressBar prbar = root.findViewById(R.id.pbar1);
                    // The game clock lowers the bar by one on each one-second tick, so a maximum
                    // of 60 matches its 60-second span.
                    prbar.setMax(60);
                    prbar.setProgress(prbar.getMax());
                    newInc();

                    // Whole-game clock for timed mode. It runs alongside the per-spell timer, and
                    // when it ends the game ends however many spells were answered.
                    new CountDownTimer(60000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            prbar.setProgress(prbar.getProgress() - 1);
                        }

                        @Override
                        public void onFinish() {
                            // hiscore1 is the timed-mode key the menu shows.
                            endGame("hiscore1", punteggio, ninc, act.getApplicationContext().getResources().getString(R.string.leaderboard_timer_mode));
                        }
                    }.start();
                }
            }.start();
        }
        else if (this.mod == 1) {
            // Arcade has no game clock and no running spell timer, so play continues until the
            // third wrong answer.
            new CountDownTimer(3000, 1000) {
                public void onTick(long millisUntilFinished) {
                    cntdwntxt.setText("..." + (millisUntilFinished / 1000 + 1) + "...");
                    cntdwntxt.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
                }

                public void onFinish() {
                    cover.setVisibility(View.GONE);
                    cntdwntxt.setText("Arcade mode");

                    ProgressBar pbar = root.findViewById(R.id.pbar1);
                    pbar.setMax(100);
                    pbar.setProgress(pbar.getMax());

                    newInc();
                }
            }.start();
        }
        else if (this.mod == 2) {
            // Survival uses the same countdown; its pressure comes from the per-spell timer set in
            // newInc.
            new CountDownTimer(3000, 1000) {
                public void onTick(long millisUntilFinished) {
                    cntdwntxt.setText("..." + (millisUntilFinished / 1000 + 1) + "...");
                    cntdwntxt.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
                }

                public void onFinish() {
                    cover.setVisibility(View.GONE);
                    cntdwntxt.setText("Arcade mode");

                    ProgressBar pbar = root.findViewById(R.id.pbar1);
                    pbar.setMax(100);
                    pbar.setProgress(pbar.getMax());

                    newInc();
                }
            }.start();
        }
    }

    /**
     * Advances to the next round: it counts the spell and draws a random one that one of the three
     * buttons can counter. It shows that spell with the score and starts the round timer for the
     * current mode. Timer expiry calls newInc again, so in timed and survival mode rounds keep
     * coming until an answer handler or endGame cancels cntinc.
     */
    private void newInc() {
        this.ninc++;
        txtinc.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        this.txtninc.setText((this.ninc + " incantesimi"));

        // A new generator is made on each call and seeded with the current time in milliseconds.
        Random rand = new Random();

        rand.setSeed(Calendar.getInstance().getTimeInMillis());

        // Pick random spells until one is countered by Protego, Scutum or Finite
        do {
            int potins = rand.nextInt(incantesimi.size());
            this.inc = incantesimi.get(potins);
        } while (!(this.inc.difinc.contains("Protego") || this.inc.difinc.contains("Scutum") || this.inc.difinc.contains("Finite")));

        this.txtinc.setText(inc.nome);
        this.txtpnt.setText(this.punteggio + " punti");
        // Survival time per spell shrinks as the score grows: 15 or less gives 5000 ms, 16 to 25
        // gives 3000 ms and above 25 gives 2000 ms; for example, at 20 points the player has 3 s.
        if (this.mod == 2) {
            int time = 3000;
            if (this.punteggio > 25) {
                time = 2000;
            }
            else {
                if (this.punteggio <= 15) {
                    time = 5000;
                }
            }

            this.cntinc = new CountDownTimer(time, 1000) {
                public void onTick(long millisUntilFinished) {
                    txtcntinc.setText(((millisUntilFinished / 1000) + 1) + " s");
                }
                public void onFinish() {
                    // A timeout scores 0 and moves on; only a wrong tap ends survival.
                    txtoknope.append("\n0");
                    newInc();
                }
            }.start();
        }
        else if (this.mod == 1) {
            this.txtcntinc.setText("Arcade mode");
            // Never started, so it never fires; it keeps cntinc non-null, so the cancel calls in
            // the answer handlers and endGame also work in arcade mode.
            this.cntinc = new CountDownTimer(1000, 1000) {
                public void onTick(long millisUntilFinished) { }
                public void onFinish() { }
            };
        }
        else {
            // Timed mode gives 3 s per spell and scores 0 on timeout, all within the 60-second
            // game clock.
            this.cntinc = new CountDownTimer(3000, 1000) {
                public void onTick(long millisUntilFinished) {
                    txtcntinc.setText(((millisUntilFinished / 1000) + 1) + " s");
                }
                public void onFinish() {
                    txtoknope.append("\n0");
                    newInc();
                }
            }.start();
        }
    }

    /**
     * Pushes this game's spell count to Play Games: it submits the count to the spells
     * leaderboard, adds it to the total-spells event and unlocks each count achievement reached.
     * For example, ninc 42 unlocks the 10, 15, 25 and 42 ones. It needs a non-null account, and
     * both callers check for one.
     */
    public void updateLeaderboards() {
        Games.getLeaderboardsClient(act, account).submitScoreImmediate(act.getApplicationContext().getString(R.string.leaderboard_number_of_spells), this.ninc);
        Games.getEventsClient(act, account).increment(act.getApplicationContext().getString(R.string.event_total_spells), this.ninc);

        if (ninc >= 10) {
            Games.getAchievementsClient(act, account).unlockImmediate(act.getApplicationContext().getString(R.string.achievement_10));
        }
        if (ninc >= 15) {
            Games.getAchievementsClient(act, account).unlockImmediate(act.getApplicationContext().getString(R.string.achievement_15));
        }
        if (ninc >= 25) {
            Games.getAchievementsClient(act, account).unlockImmediate(act.getApplicationContext().getString(R.string.achievement_25));
        }
        if (ninc >= 42) {
            Games.getAchievementsClient(act, account).unlockImmediate(act.getApplicationContext().getString(R.string.achievement_42));
        }
        if (ninc >= 50) {
            Games.getAchievementsClient(act, account).unlockImmediate(act.getApplicationContext().getString(R.string.achievement_50));
        }
        if (ninc >= 100) {
            Games.getAchievementsClient(act, account).unlockImmediate(act.getApplicationContext().getString(R.string.achievement_100));
        }
        if (ninc >= 500) {
            Games.getAchievementsClient(act, account).unlockImmediate(act.getApplicationContext().getString(R.string.achievement_500));
        }
        if (ninc >= 1000) {
            Games.getAchievementsClient(act, account).unlockImmediate(act.getApplicationContext().getString(R.string.achievement_1000));
        }
    }

    /**
     * Shows the game-over screen and stores results. It logs the end and reveals the cover with
     * the retry button. It saves score as the mode's high score when it beats the stored one, adds
     * nin to the lifetime spell total and, when signed in, submits the best score and the spell
     * stats. mode is the preferences key and leaderboard the Play Games leaderboard id.
     */
    public void endGame(String mode, int score, int nin, String leaderboard) {
        // The spell timer of survival and timed mode is still running: stop it, or it goes on
        // drawing spells on the game-over screen.
        cntinc.cancel();

        Bundle dp = new Bundle();
        dp.putString("player", this.name);
        dp.putString("leaderboard", leaderboard);
        dp.putInt("score", score);
        FirebaseAnalytics.getInstance(act).logEvent("end_game", dp);

        ConstraintLayout cover = root.findViewById(R.id.cover);
        TextView cntdwntxt = root.findViewById(R.id.cntdwntxt);
        Button retrybtn = root.findViewById(R.id.retrybtn);
        cover.setVisibility(View.VISIBLE);
        cover.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        retrybtn.setVisibility(View.VISIBLE);

        //Save
        int hiscore = state.getInt(mode, 0);
        // Only a strictly higher score is saved and called a record; a tie keeps the stored value.
        boolean record = score > hiscore;
        // Example: with 12 stored, a score of 15 saves 15 and shows New Record!; a timed-mode
        // score of -2 against a stored 0 leaves 0 and shows High Score: 0.
        if (record) {
            hiscore = score;
            state.edit().putInt(mode, hiscore).apply();
        }

        cntdwntxt.setText("Score: " + score + "\nHigh Score: " + hiscore);

        if (record) {
            cntdwntxt.append("\nNew Record!");
        }

        // The lifetime total grows by each game's spell count, record or not; the menu shows it at
        // its next setup.
        int inctot = state.getInt("incnumb", 0);
        inctot += nin;
        state.edit().putInt("incnumb", inctot).apply();

        if (account != null) {
            // Submits the stored best rather than this game's score.
            Games.getLeaderboardsClient(act.getApplicationContext(), account).submitScoreImmediate(leaderboard, hiscore);
            updateLeaderboards();
        }
    }
}
