package it.weltalor.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import it.weltalor.backend.Backend;

import java.net.URL;
import java.util.concurrent.Callable;

/** Test helper: runs the main looper until a condition holds; starts the backend replacement. */
public final class Await {

	private Await() {
	}

	/** Idles the main looper (where AsyncTask and runOnUiThread results land) until cond is true, 30 s at most. */
	public static void until(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 30 s");
			}
			Thread.sleep(20);
		}
	}

	/** Starts the backend replacement on the port of R.string.dominio_web. */
	public static Backend backend() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		return Backend.start(new URL(context.getString(R.string.dominio_web)).getPort());
	}
}
