/*
 * Runs Robolectric tests of the UzMXml script module, calling each jsmethod_ with a
 * UZModuleContext built from a JSON string and checking the ret and err objects it records. The
 * module sits on a UZWebView over a live activity, and the files it writes land in that activity's
 * files, cache and DCIM folders. The parse tests read replies.get(0) at once, so they expect parse
 * to reply before it returns. The image tests use await instead, which allows the reply to come
 * later.
 */
package com.syverio.inshare.mytrans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UzMXmlTest {
	private Activity activity;
	private UzMXml module;
	private String png;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		module = new UzMXml(new UZWebView(activity, new File("example/widget").getAbsolutePath()));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 2x2 bitmap gives a small valid PNG, and its width of 2 is checked again after the
		// base64 round trip.
		Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		// NO_WRAP keeps the encoding on one line, so it can be joined into the JSON text of a call
		// as it is.
		png = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	private static UZModuleContext call(String json) throws Exception {
		return new UZModuleContext(json);
	}

	@Test
	public void parseConvertsDataWithTheCustomKey() throws Exception {
		UZModuleContext context = call("{\"data\":\"<a x='1'><b>t</b><b>u</b>v</a>\",\"customKey\":\"txt\"}");
		module.jsmethod_parse(context);
		// The attribute x becomes a key, the repeated b elements become the array ["t","u"], and
		// the loose text "v" goes under the given customKey. The whole string is compared, so key
		// order matters too.
		assertEquals("{\"a\":{\"x\":\"1\",\"b\":[\"t\",\"u\"],\"txt\":\"v\"}}", context.replies.get(0).toString());
	}

	@Test
	public void parseReadsAWidgetPathWithPlainTextByDefault() throws Exception {
		UZModuleContext context = call("{\"path\":\"widget://sample.xml\"}");
		module.jsmethod_parse(context);
		JSONObject shelf = context.replies.get(0).getJSONObject("shelf");
		// With no customKey, text is stored under plainText, and the second book element sits at
		// index 1 of the book array.
		assertEquals("Second", shelf.getJSONArray("book").getJSONObject(1).getString("plainText"));
		assertEquals("Kept dry", shelf.getString("note"));
	}

	@Test
	public void parseOfAPathThatCannotBeOpenedRepliesFalse() throws Exception {
		UZModuleContext context = call("{\"path\":\"widget://none.xml\"}");
		module.jsmethod_parse(context);
		assertFalse(context.replies.get(0).getBoolean("status"));
	}

	@Test
	public void parseOfDataAndPathTogetherGivesTheSample() throws Exception {
		UZModuleContext context = call("{\"data\":\"<x/>\",\"path\":\"widget://sample.xml\"}");
		module.jsmethod_parse(context);
		// When both keys are given, the reply holds the sample file's content, not the inline
		// <x/>.
		assertEquals("sample", context.replies.get(0).getJSONObject("author").getString("plainText"));
	}

	@Test
	public void saveImageWritesPngIntoImgPath() throws Exception {
		UZModuleContext context = call("{\"base64Str\":\"" + png + "\",\"imgName\":\"a.png\",\"imgPath\":\"fs://img\"}");
		module.jsmethod_saveImage(context);
		// await gives null after five seconds with no reply, so a missing reply fails here with a
		// NullPointerException.
		JSONObject reply = context.await(0);
		assertTrue(reply.getBoolean("status"));
		File file = new File(activity.getFilesDir(), "img/a.png");
		assertEquals(file.getCanonicalPath(), reply.getString("path"));
		// 0x89 is the first byte of the PNG signature.
		assertEquals(0x89, new FileInputStream(file).read());
	}

	@Test
	public void saveImageWithAlbumWritesJpegTwiceAndScans() throws Exception {
		String dir = new File(activity.getCacheDir(), "jpg").getPath();
		UZModuleContext context = call("{\"base64Str\":\"" + png + "\",\"imgName\":\"b.jpg\",\"imgPath\":\"file://" + dir
				+ "\",\"album\":true}");
		module.jsmethod_saveImage(context);
		// This waits for the second reply. The first carries the album copy and the second carries
		// the copy under imgPath.
		context.await(1);
		File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/b.jpg");
		assertEquals(album.getCanonicalPath(), context.replies.get(0).getString("path"));
		assertEquals(new File(dir, "b.jpg").getCanonicalPath(), context.replies.get(1).getString("path"));
		// The source data is a PNG, but a JPEG starts with 0xFF, so this byte shows the album copy
		// was re-encoded.
		assertEquals(0xFF, new FileInputStream(album).read());
		// The scan broadcast is only seen after the main looper has run its queued work.
		shadowOf(Looper.getMainLooper()).idle();
		Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
	}

	@Test
	public void saveImageRefusesANameLeadingOutOfItsFolderAndDataThatIsNotBase64() throws Exception {
		UZModuleContext context = call("{\"base64Str\":\"" + png + "\",\"imgName\":\"../c.png\",\"imgPath\":\"fs://img\"}");
		module.jsmethod_saveImage(context);
		assertFalse(context.await(0).getBoolean("status"));
		assertFalse(new File(activity.getFilesDir(), "c.png").exists());
		UZModuleContext notBase64 = call("{\"base64Str\":\"@@@\",\"imgName\":\"e.png\",\"imgPath\":\"fs://img\"}");
		module.jsmethod_saveImage(notBase64);
		assertFalse(notBase64.await(0).getBoolean("status"));
	}

	@Test
	public void decodeImgToBase64EncodesTheImage() throws Exception {
		File file = new File(activity.getFilesDir(), "d.png");
		FileOutputStream out = new FileOutputStream(file);
		out.write(Base64.decode(png, Base64.DEFAULT));
		out.close();
		UZModuleContext context = call("{\"imgPath\":\"fs://d.png\"}");
		module.jsmethod_decodeImgToBase64(context);
		byte[] bytes = Base64.decode(context.await(0).getString("base64Str"), Base64.DEFAULT);
		assertEquals(2, BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getWidth());
	}

	@Test
	public void decodeImgToBase64OfAMissingImageRepliesAnError() throws Exception {
		UZModuleContext context = call("{\"imgPath\":\"fs://none.png\"}");
		module.jsmethod_decodeImgToBase64(context);
		assertFalse(context.await(0).getBoolean("status"));
		// The message comes back in the err object, while the ret object carries status false and
		// has no status key in err.
		assertEquals("图片不存在或图片路径错误", context.errors.get(0).getString("msg"));
		assertNull(context.errors.get(0).opt("status"));
	}
}
