package com.util;
import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.example.toys.R;
@RunWith(RobolectricTestRunner.class) @org.robolectric.annotation.Config(application = android.app.Application.class)
public class ProbeTest {
  @Test public void t() { assertEquals("Toys", RuntimeEnvironment.getApplication().getString(R.string.app_name)); }
}
