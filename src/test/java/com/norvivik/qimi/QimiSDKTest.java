package com.norvivik.qimi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QimiSDKTest {
	/**
	 * JUnit makes a new instance for each test method, so each test gets its own host and its own
	 * started activities and broadcasts.
	 */
	private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void launchStartsTheGameCenter() {
		QimiSDK.getInstance().launch(host);
		assertEquals(WebShowActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void createQimiIconBroadcastsTheChannelShortcut() {
		QimiSDK.getInstance().createQimiIcon(host, "chanA");
		Intent sent = shadowOf(host.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.getAction());
		assertEquals("奇米游戏", sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// A default of true makes this fail if the extra is missing, not only if it is true.
		assertFalse(sent.getBooleanExtra("duplicate", true));
		Intent.ShortcutIconResource icon = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals("com.norvivik.qimi:drawable/qimi_logo", icon.resourceName);
		Intent target = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Intent.ACTION_VIEW, target.getAction());
		assertEquals("egret://gamecenter.example/21137?EgretApp=chanA&EgretIcon=1", target.getDataString());
	}
}
