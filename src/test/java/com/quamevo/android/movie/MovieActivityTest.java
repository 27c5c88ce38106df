/*
 * Checks the two movie screens that the engine opens through ZCJniHelper. Each plays its raw clip
 * in a FullScreenVideoView and finishes when the clip completes or the skip word is clicked. The
 * logo movie's end is reported to the engine and the story movie's skip is not. That report is
 * seen as a line printed to standard output, so setUp swaps System.out for an in-memory stream
 * after launch and tearDown restores the saved stream. A second test checks that a closed movie
 * stops changing the skip word's colour.
 */
package com.quamevo.android.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dortano.android.bzws.R;
import com.quamevo.android.TestServer;
import com.quamevo.android.hjsg.HJSGTest;
import com.quamevo.android.jni.ZCJniHelper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The engine's movie calls: the clip plays full screen; its end or the skip word closes it. */
@RunWith(RobolectricTestRunner.class)
public class MovieActivityTest {
	private TestServer server;
	private Activity game;
	private final PrintStream out = System.out;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@Before
	public void setUp() throws Exception {
		server = new TestServer().route("/update?m=new_version", "{\"status\":0}")
				.route("/update?m=check_resource", "{\"status\":0}");
		game = HJSGTest.launch();
		// The stream is swapped after launch, so launch output is not counted. UTF-8 with
		// autoflush keeps the text readable at once.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
	}

	@After
	public void tearDown() {
		System.setOut(out);
		server.stop();
	}

	/** Opens the movie that the engine's call starts; checks its clip. */
	private <T extends Activity> T open(Runnable call, Class<T> type, int clip) throws Exception {
		call.run();
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T movie = Robolectric.buildActivity(type, intent).setup().get();
		// The video view has the id loading_circle. Its URI names the package and the clip's raw
		// resource id.
		FullScreenVideoView video = movie.findViewById(R.id.loading_circle);
		assertEquals("android.resource://com.dortano.android.bzws/" + clip, shadowOf(video).getVideoURIString());
		return movie;
	}

	private int finishedCount() {
		// A split with limit -1 keeps trailing empty pieces, so output ending in the phrase still
		// counts. Two occurrences give three pieces, hence the minus one.
		return printed.toString().split("engine: logo movie finished", -1).length - 1;
	}

	@Test
	public void moviesCloseByEndOrSkipAndTheLogoMovieTellsTheEngine() throws Exception {
		LogoMovieActivity logo = open(ZCJniHelper::showLogoMovie, LogoMovieActivity.class, R.raw.logo_movie);
		// Invokes the completion listener as the player would at the clip's end.
		shadowOf(logo.videoView).getOnCompletionListener().onCompletion(null);
		assertTrue(logo.isFinishing());
		assertEquals(1, finishedCount());

		logo = open(ZCJniHelper::showLogoMovie, LogoMovieActivity.class, R.raw.logo_movie);
		logo.findViewById(R.id.skipBtn).performClick();
		assertTrue(logo.isFinishing());
		assertEquals(2, finishedCount());

		StoryMovieActivity story = open(ZCJniHelper::showStoryMovie, StoryMovieActivity.class, R.raw.story_movie);
		story.findViewById(R.id.skipBtn).performClick();
		assertTrue(story.isFinishing());
		// Skipping the story movie adds no report, so the count stays at 2.
		assertEquals(2, finishedCount());
	}

	@Test
	public void closedMoviesStopPulsingTheSkipWord() throws Exception {
		for (Class<? extends Activity> type : java.util.List.of(LogoMovieActivity.class, StoryMovieActivity.class)) {
			ActivityController<? extends Activity> movie = Robolectric.buildActivity(type).setup();
			TextView skip = movie.get().findViewById(R.id.skipBtn);
			// After destroy, the colour is read once and then compared three more times, with real
			// sleeps and looper idles in between. Any colour change still scheduled on the main
			// looper would show up as a different colour.
			movie.pause().stop().destroy();
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
			int colour = skip.getCurrentTextColor();
			for (int i = 0; i < 3; i++) {
				Thread.sleep(30);
				shadowOf(Looper.getMainLooper()).idle();
				assertEquals(type.getSimpleName(), colour, skip.getCurrentTextColor());
			}
		}
	}
}
