// The README's start command: the toy and web-service stand-ins running, the app started under Robolectric from its
// launcher, each screen it opens printed (its texts, list rows and toasts) until the app ends or a minute passes.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StartApp {
	public static void main(String[] args) throws Exception {
		Toy.start();
		WebService.start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("== the app has ended ==")));
		Result result = JUnitCore.runClasses(Run.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Run {
		@Test
		public void launch() throws Exception {
			Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			int toasts = 0;
			Activity activity = null;
			for (int turn = 0; turn < 600; turn++) {
				boolean fresh = intent != null;
				if (fresh) {
					activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
							.asSubclass(Activity.class), intent).setup().get();
				}
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
				for (; toasts < ShadowToast.shownToastCount(); toasts++) {
					System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
				}
				if (fresh || turn % 50 == 0) {
					System.out.println("== " + activity.getClass().getSimpleName() + " ==");
					print(activity.getWindow().getDecorView(), "  ");
				}
				intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
		}

		private static void print(View view, String indent) {
			if (view.getVisibility() != View.VISIBLE) {
				return;
			}
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				System.out.println(indent + ((TextView) view).getText());
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					print(((ViewGroup) view).getChildAt(i), indent);
				}
			}
		}
	}
}
