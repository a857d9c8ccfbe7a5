package com.ixvetor.ktvplantform.ui;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The screens a test opens, closed after it: the carousels' timers run on threads of their own and
 * turn a static page index, so one left running would turn the next test's carousel too.
 */
public class OpenedScreens extends ExternalResource {
	private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> controller = intent == null ? Robolectric.buildActivity(cls) : Robolectric.buildActivity(cls, intent);
		opened.add(controller);
		return controller.setup().get();
	}

	@Override
	protected void after() {
		for (ActivityController<?> controller : opened) {
			controller.pause().stop().destroy();
		}
		opened.clear();
	}
}
