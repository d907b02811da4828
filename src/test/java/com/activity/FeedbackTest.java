package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.example.toys.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FeedbackTest extends ToyTestBase {
	/** Empty text is refused on the phone; a text is sent, thanked for, and the screen closes. */
	@Test
	public void feedbackIsCheckedAndSent() throws Exception {
		connect();
		FeedbackActivity a = Robolectric.setupActivity(FeedbackActivity.class);
		a.findViewById(R.id.send_feedback).performClick();
		assertEquals(a.getString(R.string.feedback_null), ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.feedback_edit)).setText("声音太小");
		a.findViewById(R.id.send_feedback).performClick();
		until(a::isFinishing);
		assertEquals(a.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
		assertTrue(web.feedback.contains(java.util.Map.of("UUID", toy.uuid, "Content", "声音太小")));
	}
}
