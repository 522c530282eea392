/*
 * Drives the game tab end to end under Robolectric. Each test opens the home screen through
 * HomeIncantesimiTest.start and switches to the game tab. It then presses mode and defence buttons
 * and advances the main looper's clock before checking the shown text and the scores left in the
 * "state" preferences. Scores are kept per mode under hiscore1 (timed), hiscore2 (survival) and
 * hiscore3 (arcade), and incnumb counts answered spells. Static mocks of GoogleSignIn,
 * FirebaseAnalytics and Games replace sign-in, analytics and the player lookup only inside each
 * try block.
 */
package com.priletia.dexef.incantesimihp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /**
     * Seeded before open(), so the game reads the seeded values when it is created.
     */
    private SharedPreferences state;
    private ActivityController<HomeIncantesimi> controller;

    @Before
    public void setUp() {
        state = RuntimeEnvironment.getApplication().getSharedPreferences("state", Context.MODE_PRIVATE);
    }

    private void open() {
        // Runs LoadActivity first, which fills the static spell list the home screen needs.
        controller = HomeIncantesimiTest.start();
        ((TabHost) view(android.R.id.tabhost)).setCurrentTabByTag("Gioco");
    }

    private View view(int id) {
        return controller.get().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void idle(long millis) {
        // Advances the paused main looper's clock and runs every task due within that time;
        // idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts a mode from the menu and waits out the 3 s countdown. */
    private void play(int modeButton) {
        view(modeButton).performClick();
        // A mode starts only after a 3 s countdown, and the cover is hidden once the countdown
        // ends.
        idle(3000);
        assertEquals(View.GONE, view(R.id.cover).getVisibility());
    }

    /** Presses the defence that stops the spell shown, or one that does not. */
    private void answer(boolean right) {
        // Finds the shown spell by name and presses the first defence whose word does, or does
        // not, appear in its difinc. For difinc "Protego", right presses Protego and wrong presses
        // Scutum. A spell whose difinc names all three words has no wrong button, and unless
        // another spell has the same name the search ends in the AssertionError.
        String shown = text(R.id.inc);
        for (Incantesimo inc : HomeIncantesimi.incantesimi) {
            if (inc.nome.equals(shown)) {
                int[] buttons = {R.id.protegotbtn, R.id.scutumbtn, R.id.finitebtn};
                String[] words = {"Protego", "Scutum", "Finite"};
                for (int i = 0; i < 3; i++) {
                    if (inc.difinc.contains(words[i]) == right) {
                        view(buttons[i]).performClick();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no spell " + shown);
    }

    /** An arcade game with the given right answers, ended by three wrong ones. */
    private void arcadeGame(int rights) {
        // Three wrong answers end an arcade game, so the total number of answers is rights + 3.
        play(R.id.arcadebtn);
        for (int i = 0; i < rights; i++) {
            answer(true);
        }
        for (int i = 0; i < 3; i++) {
            answer(false);
        }
    }

    @Test
    public void menuShowsStoredScoresAndModeDescriptions() {
        // hiscore1 to hiscore3 feed the timed, survival and arcade score fields, in that order.
        state.edit().putInt("hiscore1", 5).putInt("hiscore2", 7).putInt("hiscore3", 9).putInt("incnumb", 30).commit();
        open();

        assertEquals("5", text(R.id.timerpnttxt));
        assertEquals("7", text(R.id.survpnttxt));
        assertEquals("9", text(R.id.arcadepnttxt));
        assertEquals("30", text(R.id.ninctxt));
        int[][] modes = {{R.id.timerbtn, R.string.timermode, R.string.timermodedesc},
                {R.id.arcadebtn, R.string.arcademode, R.string.arcademodedesc},
                {R.id.survivorbnt, R.string.survmode, R.string.survmodedesc}};
        for (int[] mode : modes) {
            // A long click shows the mode's name and description on two lines.
            view(mode[0]).performLongClick();
            assertEquals(controller.get().getString(mode[1]) + "\n" + controller.get().getString(mode[2]), text(R.id.desctxt));
        }
    }

    @Test
    public void timedModeScoresAnswersAndEndsAfterSixtySeconds() {
        open();
        play(R.id.timerbtn);

        answer(true);
        assertEquals("1 punti", text(R.id.pnt));
        // In timed mode a wrong answer costs a point: 1 drops to 0, and the two right answers
        // after it leave 2.
        answer(false);
        assertEquals("0 punti", text(R.id.pnt));
        answer(true);
        answer(true);
        // A minute is the whole timed game; once it has passed, Retry shows and the score of 2 is
        // stored as hiscore1.
        idle(60000);

        assertEquals(View.VISIBLE, view(R.id.retrybtn).getVisibility());
        assertEquals(2, state.getInt("hiscore1", 0));
    }

    @Test
    public void arcadeModeEndsOnTheThirdMistake() {
        open();
        play(R.id.arcadebtn);

        answer(true);
        assertEquals("1 punti", text(R.id.pnt));
        answer(false);
        answer(false);
        // Two mistakes still leave the game running.
        assertEquals(View.GONE, view(R.id.cover).getVisibility());
        answer(false);

        assertEquals(View.VISIBLE, view(R.id.cover).getVisibility());
        assertEquals(1, state.getInt("hiscore3", 0));
    }

    @Test
    public void survivalModeEndsOnTheFirstMistake() {
        open();
        play(R.id.survivorbnt);

        answer(true);
        assertEquals("1 punti", text(R.id.pnt));
        // One mistake ends survival, and the single point is kept as hiscore2.
        answer(false);

        assertEquals(View.VISIBLE, view(R.id.cover).getVisibility());
        assertEquals(1, state.getInt("hiscore2", 0));
    }

    @Test
    public void gameOverStopsTheSpellTimer() {
        open();
        play(R.id.survivorbnt);
        answer(false);
        String ninc = text(R.id.ninc);
        String shown = text(R.id.inc);

        // Ten seconds after game over, neither the spell counter nor the shown spell changes.
        idle(10000);

        assertEquals(ninc, text(R.id.ninc));
        assertEquals(shown, text(R.id.inc));
    }

    @Test
    public void gameOverShowsScoresAndRetryStartsAgainOnTheGameTab() {
        state.edit().putInt("incnumb", 10).commit();
        open();
        // Two right and three wrong answers make five spells, so incnumb grows from 10 to 15; a
        // score of 2 beats the unset high score, hence "New Record!".
        arcadeGame(2);

        assertEquals("Score: 2\nHigh Score: 2\nNew Record!", text(R.id.cntdwntxt));
        assertEquals(15, state.getInt("incnumb", 0));
        view(R.id.retrybtn).performClick();
        // Retry recreates the activity, and idle(0) lets the recreation run before the new views
        // are read.
        idle(0);

        assertEquals(View.VISIBLE, view(R.id.arcadebtn).getVisibility());
        assertEquals(View.GONE, view(R.id.retrybtn).getVisibility());
        // The saved tab tag brings the recreated screen back to the game, and the new menu shows
        // the stored arcade score.
        assertEquals("Gioco", ((TabHost) view(android.R.id.tabhost)).getCurrentTabTag());
        assertEquals("2", text(R.id.arcadepnttxt));
    }

    @Test
    public void aTieWithTheHighScoreIsNoNewRecord() {
        state.edit().putInt("hiscore3", 1).commit();
        open();
        arcadeGame(1);

        // The record line appears only for a score strictly above the stored one, so 1 against 1
        // has none.
        assertEquals("Score: 1\nHigh Score: 1", text(R.id.cntdwntxt));
    }

    private GoogleSignInAccount account() {
        GoogleSignInAccount account = mock(GoogleSignInAccount.class);
        // This display name is what the status text and the player lookup show.
        when(account.getDisplayName()).thenReturn("Merlino");
        return account;
    }

    @Test
    public void signedInGameReportsToPlayGames() {
        try (MockedStatic<GoogleSignIn> signIn = mockStatic(GoogleSignIn.class)) {
            GoogleSignInAccount account = account();
            signIn.when(() -> GoogleSignIn.getLastSignedInAccount(any())).thenReturn(account);
            state.edit().putInt("hiscore3", 4).commit();
            open();
            // idle(0) lets the player lookup's success listener run, so the account line is shown.
            idle(0);
            assertEquals("Account: Merlino", text(R.id.stattxtv));
            // Cleared so the log checks below see only the calls made by this game.
            ShadowLog.clear();

            arcadeGame(1);

            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Games");
            assertTrue(logs.stream().anyMatch(l -> l.msg.equals("incrementImmediate achievement_10_times 1")));
            // The leaderboard receives 4, the seeded hiscore3, while this game scored 1.
            assertTrue(logs.stream().anyMatch(l -> l.msg.equals("submitScoreImmediate leaderboard_arcade_mode 4")));
            view(R.id.leaderboardsbutton).performClick();
            // The intent comes through a Task listener that runs on the main looper, so the looper
            // has to run before the started activity is read.
            idle(0);
            assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", shadowOf(controller.get()).getNextStartedActivity().getAction());
            view(R.id.achievementsbutton).performClick();
            idle(0);
            assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shadowOf(controller.get()).getNextStartedActivity().getAction());
        }
    }

    @Test
    public void openLogsOneGameOpenEvent() {
        FirebaseAnalytics analytics = mock(FirebaseAnalytics.class);
        try (MockedStatic<FirebaseAnalytics> getInstance = mockStatic(FirebaseAnalytics.class);
             MockedStatic<GoogleSignIn> signIn = mockStatic(GoogleSignIn.class)) {
            getInstance.when(() -> FirebaseAnalytics.getInstance(any())).thenReturn(analytics);
            GoogleSignInAccount account = account();
            signIn.when(() -> GoogleSignIn.getLastSignedInAccount(any())).thenReturn(account);
            open();
            idle(0);

            // Opening the screen while signed in logs game_open exactly once.
            verify(analytics, times(1)).logEvent(eq("game_open"), any());
        }
    }

    @Test
    public void failedPlayerLookupLeavesTheGameOpen() {
        PlayersClient players = mock(PlayersClient.class);
        when(players.getCurrentPlayer()).thenReturn(Tasks.forException(new Exception("offline")));
        try (MockedStatic<Games> games = mockStatic(Games.class, CALLS_REAL_METHODS);
             MockedStatic<GoogleSignIn> signIn = mockStatic(GoogleSignIn.class)) {
            // CALLS_REAL_METHODS keeps every other Games method working; only getPlayersClient
            // returns the mock whose lookup fails.
            games.when(() -> Games.getPlayersClient(any(), any())).thenReturn(players);
            GoogleSignInAccount account = account();
            signIn.when(() -> GoogleSignIn.getLastSignedInAccount(any())).thenReturn(account);
            open();
            idle(0);

            // A failed lookup shows no account line, and play() still confirms that a game can
            // start.
            assertFalse(text(R.id.stattxtv).contains("Account"));
            play(R.id.arcadebtn);
        }
    }
}
