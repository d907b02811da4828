package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ViewFlipper;

import com.example.toys.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GuideActivityTest extends ToyTestBase {

	@Test
	public void firstStartShowsTheGuideAndTheSecondDoesNot() {
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		ViewFlipper pages = guide.findViewById(R.id.viewpager);
		pages.performClick();
		pages.performClick();
		assertEquals(2, pages.getDisplayedChild());
		guide.findViewById(R.id.start_btn).performClick();
		assertTrue(guide.isFinishing());
		assertEquals(StartActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

		assertNull(shadowOf(Robolectric.setupActivity(StartActivity.class)).getNextStartedActivity());
	}
}
