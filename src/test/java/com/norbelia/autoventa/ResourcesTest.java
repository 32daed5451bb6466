/*
 * Runs under Robolectric with a plain Application instead of the app's own. Reads the app name
 * string, the launcher icon and the theme through their R ids, checking the name's text, the
 * icon's resource type and the theme's entry name, so a packaged resource that no longer matches
 * those ids fails here.
 */
package com.norbelia.autoventa;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The resources apk that the build writes answers to the ids of the committed R.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

	@Test
	public void committedIdsResolve() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("AutoVenta", context.getString(R.string.app_name));
		assertEquals("mipmap", context.getResources().getResourceTypeName(R.mipmap.ic_launcher));
		assertEquals("AppTheme", context.getResources().getResourceEntryName(R.style.AppTheme));
	}
}
