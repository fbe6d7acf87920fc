package com.jallatro.tinytroopers2.qihu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Looper;

import com.jallatro.tinytroopers2.qihu.n3.app.StartActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FirstRunExtractionTest {
	/** A package holding only the asset assets/obb.cfbe, itself a zip of the data to extract. */
	private final File archive = new File("target/obb-package.zip");

	@After
	public void removeArchive() {
		archive.delete();
	}

	@Test
	public void firstRunExtractsArchiveAndNextStartGoesStraightOn() throws Exception {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(data);
		zip.putNextEntry(new ZipEntry("obbdir/level1.dat"));
		zip.write("level one".getBytes("UTF-8"));
		zip.close();
		ZipOutputStream pack = new ZipOutputStream(new FileOutputStream(archive));
		pack.putNextEntry(new ZipEntry("assets/obb.cfbe"));
		pack.write(data.toByteArray());
		pack.close();

		AssetManager.class.getMethod("addAssetPath", String.class).invoke(
				RuntimeEnvironment.getApplication().getAssets(), archive.getAbsolutePath());
		StartActivity first = Robolectric.buildActivity(StartActivity.class).setup().get();
		File out = new File(Environment.getExternalStorageDirectory(), "obbdir/level1.dat");
		for (int i = 0; i < 100 && shadowOf(first).peekNextStartedActivity() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(shadowOf(first).getNextStartedActivity());
		assertEquals("level one", new String(Files.readAllBytes(out.toPath()), "UTF-8"));
		assertTrue(first.getSharedPreferences("ccdata", 0).getBoolean("state", false));

		ActivityController<StartActivity> again = Robolectric.buildActivity(StartActivity.class).setup();
		Intent next = shadowOf(again.get()).getNextStartedActivity();
		assertNotNull(next);
		assertFalse(again.get().isDestroyed());
	}
}
