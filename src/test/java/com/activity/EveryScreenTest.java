/*
 * Opens every activity and dialog and checks that each id its source looks up with findViewById
 * exists in its window. missing reads the class's Java source from src/main/java, collects the ids
 * with a regex and resolves each through R.id by reflection. The test gathers the gaps from all
 * screens and compares them with an empty list, so a failure names every missing id at once.
 */
package com.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.bean.WifiBean;
import com.dialog.FlippingLoadingDialog;
import com.dialog.ToyConnWifiDialog;
import com.dialog.VolumeDialog;
import com.example.toys.R;
import com.main.MyActivity;
import com.quarevex.UploadFragment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Every screen and dialog of the app behind the start's expiry check opens and holds the views its code looks up
 * (MediaPlayDialog, which needs a playable file: UploadFragment's tests).
 */
public class EveryScreenTest extends ToyTestBase {
	/**
	 * The lookbehind rejects a call preceded by a word character or ')' and then a dot, so
	 * view.findViewById(R.id.a) and getX().findViewById(R.id.a) are skipped while a bare
	 * findViewById(R.id.a) is counted.
	 */
	private static final Pattern LOOKUP = Pattern.compile("(?<![\\w)]\\.)findViewById\\(\\s*R\\.id\\.(\\w+)\\s*\\)");

	/** The ids that a class's source looks up on itself (not on another view). */
	private static List<String> missing(Class<?> type, View root) throws Exception {
		// The path is relative to the working directory and built from the class's package, e.g.
		// src/main/java/com/quarevex/UploadFragment.java.
		String source = new String(Files.readAllBytes(Paths.get("src/main/java", type.getName().replace('.', '/') + ".java")), "UTF-8");
		List<String> missing = new ArrayList<>();
		// The prefixes Type.this. and this. are stripped first, because the lookbehind would
		// otherwise treat them as calls on another object.
		for (Matcher m = LOOKUP.matcher(source.replace(type.getSimpleName() + ".this.", "").replace("this.findViewById", "findViewById")); m.find();) {
			// getField throws if the regex catches a name absent from R.id; a null lookup means
			// the window lacks that view.
			if (root.findViewById(R.id.class.getField(m.group(1)).getInt(null)) == null) {
				missing.add(type.getSimpleName() + ": " + m.group(1));
			}
		}
		return missing;
	}

	@Test
	public void everyScreenAndDialogHoldsItsViews() throws Exception {
		connect();
		List<String> missing = new ArrayList<>();
		// MainActivity also serves as the Context of the dialogs below.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		missing.addAll(missing(MainActivity.class, main.getWindow().getDecorView()));
		Class<?>[] screens = { HomeActivity.class, ClassActivity.class, ClassItemActivity.class, CommunityActivity.class,
				RadioActivity.class, StoryActivity.class, MediaListActivity.class, CollectionActivity.class,
				AccountActivity.class, RecentActivity.class, MessageActivity.class, FeedbackActivity.class,
				SearchActivity.class, DownloadActivity.class, ToySettingActivity.class, ToyWifiActivity.class,
				OpenServerActivity.class, MediaPlayActivity.class, MusicListActivity.class, MusicActivity.class,
				ConnectActivity.class, RegisterActivity.class, OpenWifiActivity.class, GuideActivity.class,
				UploadActivity.class, UploadFragment.class, MyActivity.class };
		for (Class<?> screen : screens) {
			Intent intent = new Intent().putExtra("tablename", "radio_table").putExtra("userid", "toy-0001-uuid")
					.putExtra("username", "小明").putExtra("age", "5").putExtra("sex", "1").putExtra("address", "song.mp3");
			Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
			missing.addAll(missing(screen, activity.getWindow().getDecorView()));
		}
		Dialog[] dialogs = { new VolumeDialog(main, null),
				new FlippingLoadingDialog(main, "…"), new ToyConnWifiDialog(main, new Handler(), new WifiBean("HomeNet", "1", 80, "WPA2PSK", "AES")) };
		for (Dialog dialog : dialogs) {
			// Shown first so its content view is inflated into the window's decor view.
			dialog.show();
			missing.addAll(missing(dialog.getClass(), dialog.getWindow().getDecorView()));
		}
		assertEquals(new ArrayList<String>(), missing);
	}
}
