/*
 * Covers the parts of the OpenGL back end that work without a GL context. The renderer wrapper
 * forwards the GLSurfaceView callbacks to its delegate: surface creation and size changes pass
 * straight through, and each frame is an update followed by a draw. Sprites build their bitmaps on
 * construction, image sprites from the active theme and text sprites from a size, font and
 * colours.
 */
package com.velteno.liboffers.gui.renderer.opengl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.velteno.liboffers.gui.theme.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** The OpenGL back end's work that needs no GL context (there is none under Robolectric). */
@RunWith(RobolectricTestRunner.class)
public class OpenGLBackEndTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void eachFrameUpdatesThenDrawsUntilTheDelegateIsCleared() {
		final List<String> calls = new ArrayList<String>();
		// The delegate records each callback, and the GL and config objects are never touched, so
		// null can stand in for both.
		OpenGLRendererWrapper renderer = new OpenGLRendererWrapper(new OpenGLRendererDelegate() {
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				calls.add("created");
			}

			public void onSurfaceChanged(GL10 gl, int width, int height) {
				calls.add("changed " + width + "x" + height);
			}

			public void doUIUpdate() {
				calls.add("update");
			}

			public void doUIDraw() {
				calls.add("draw");
			}

			public void openGLViewDrawInRect(OpenGLView view, Rect bounds) {
			}
		});
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 480, 800);
		renderer.onDrawFrame(null);
		// Once the delegate is cleared, another frame makes no calls and does not throw, so the
		// list ends after the first frame's update and draw.
		renderer.setDelegate(null);
		renderer.onDrawFrame(null);
		assertEquals("[created, changed 480x800, update, draw]", calls.toString());
	}

	@Test
	public void spriteLoadsItsImageFromTheTheme() {
		// The theme is chosen first because the sprite looks its image up in the active theme.
		ThemeManager.getInstance().setTheme("universal");
		SpriteOpenGLImpl bubble = new SpriteOpenGLImpl(context, "bubble", "bubble_bg.png");
		// bubble_bg.png from the theme decodes to 128 pixels wide.
		assertEquals(128, bubble.bitmap.getWidth());
		// An image the theme does not have leaves the bitmap null instead of throwing.
		assertNull(new SpriteOpenGLImpl(context, "missing", "missing.png").bitmap);
	}

	@Test
	public void textSpriteIsABitmapOfItsSize() {
		// The Point gives the bitmap's size, here 32 by 24, whatever the text needs.
		SpriteTextOpenGLImpl badge = new SpriteTextOpenGLImpl(context, "3", "3", new Point(32, 24), Paint.Align.CENTER,
				Typeface.DEFAULT, 20f, Color.WHITE, Color.RED);
		assertEquals(32, badge.bitmap.getWidth());
		assertEquals(24, badge.bitmap.getHeight());
	}
}
