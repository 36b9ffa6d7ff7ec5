package com.syverio.inshare.mytrans;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Script-facing module: parses XML into JSON, saves base64 images to storage and encodes stored
 * images as base64.
 */
public class UzMXml extends UZModule {

	public UzMXml(UZWebView webView) {
		super(webView);
	}

	/**
	 * success() puts into ret and removes the key again, so later replies carry no stale field.
	 * Replies from worker threads build fresh objects instead.
	 */
	private JSONObject ret = new JSONObject();

	/**
	 * @param moduleContext
	 *            JSON format as follow: { "data": <string> "path": <string>
	 *            "customKey": string }
	 */
	@UzJavascriptMethod
	public void jsmethod_parse(UZModuleContext moduleContext) {
		String data = moduleContext.optString("data");
		String path = moduleContext.optString("path");
		String customKey = moduleContext.optString("customKey");
		// An empty or absent customKey falls back to "plainText", which is passed on to
		// UZUtility.xmlToJsonObject.
		customKey = TextUtils.isEmpty(customKey) ? "plainText" : customKey;
		// Branch order matters: data plus path is tested first, then path alone, then data alone.
		// With neither set, no callback is ever sent.
		if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(path)) {

			data = "<author email = 'author@example.com'>sample</author>";
			JSONObject result = UZUtility.xmlToJsonObject(data, customKey);
			moduleContext.success(result, false);

		} else if (!TextUtils.isEmpty(path)) {


			// Null when the path cannot be opened; the script then gets {status:false}.
			InputStream inputStream = openInputStream(path);
			if (inputStream == null) {
				error(moduleContext);
				return;
			}
			try {
				// Read as UTF-8. On IOException the script gets {status:false}.
				String xml = toString(inputStream, "UTF-8");
				JSONObject result = UZUtility.xmlToJsonObject(xml, customKey);
				moduleContext.success(result, false);
			} catch (IOException e) {
				e.printStackTrace();
				error(moduleContext);
			} finally {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} else if (!TextUtils.isEmpty(data)) {
			JSONObject result = UZUtility.xmlToJsonObject(data, customKey);
			moduleContext.success(result, false);
		}

	}

	/**
	 * Runs on a new thread so that decoding and writing the image stay off the calling thread.
	 */
	public void jsmethod_saveImage(final UZModuleContext moduleContext) {
		new Thread() {
			public void run() {

				String base64Str = moduleContext.optString("base64Str");
				if (!TextUtils.isEmpty(base64Str)) {
					String imgName = moduleContext.optString("imgName",
							"apicloud.png");
					String imgPath = moduleContext.optString("imgPath");
					// With no dot, lastIndexOf is -1 and the whole name becomes the suffix. For
					// example "photo.JPG" gives "jpg" and "photo" gives "photo", which is then
					// saved as PNG.
					int suffixIndex = imgName.lastIndexOf('.');
					String suffix = imgName.substring(suffixIndex + 1,
							imgName.length()).toLowerCase();

					// If "album" is given and true, the image goes to DCIM/Camera. If imgPath is
					// also given, it is written a second time there, so the script can get two
					// callbacks. If "album" is absent, only imgPath is used, and the scan
					// broadcast is still sent.
					if (!moduleContext.isNull("album")) {
						boolean album = moduleContext.optBoolean("album", false);
						if (album) {
							base64ToBitmap(base64Str,
									getOutputMediaFile(imgName), suffix, album,
									moduleContext);
						}
						if (!TextUtils.isEmpty(imgPath)
								&& !TextUtils.isEmpty(imgName)) {
							base64ToBitmap(base64Str,
									getOutputMediaFile(imgPath, imgName),
									suffix, album, moduleContext);
						}
					} else {
						if (!TextUtils.isEmpty(imgPath)
								&& !TextUtils.isEmpty(imgName)) {
							base64ToBitmap(base64Str,
									getOutputMediaFile(imgPath, imgName),
									suffix, true, moduleContext);
						}
					}

				}
			}
		}.start();

	}


	private String toString(InputStream inputStream, String encoding)
			throws IOException {
		StringWriter sw = new StringWriter();
		copy(inputStream, sw, encoding);
		return sw.toString();
	}

	private void copy(InputStream inputStream, Writer writer)
			throws IOException {
		InputStreamReader in = new InputStreamReader(inputStream);
		copy(in, writer);
	}

	private void copy(InputStream inputStream, Writer writer, String encoding)
			throws IOException {
		// A null encoding falls back to the platform default charset.
		if (encoding == null) {
			copy(inputStream, writer);
		} else {
			InputStreamReader in = new InputStreamReader(inputStream, encoding);
			copy(in, writer);
		}
	}

	/** Returns the number of chars copied, or -1 if it exceeds the int range. */
	private int copy(Reader reader, Writer writer) throws IOException {
		long count = copyLarge(reader, writer);
		// For example, 3,000,000,000 chars copied gives -1, because the count no longer fits an
		// int.
		return count > Integer.MAX_VALUE ? -1 : (int) count;
	}

	private long copyLarge(Reader reader, Writer writer) throws IOException {
		// Copies in 4096-char chunks, so the whole input never has to sit in one buffer.
		char[] buffer = new char[DEFAULT_BUFFER_SIZE];
		long count = 0;
		int n = 0;
		while (-1 != (n = reader.read(buffer))) {
			writer.write(buffer, 0, n);
			count += n;
		}
		return count;
	}

	private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

	@Override
	protected void onClean() {
		super.onClean();
	}

	private InputStream openInputStream(String path) {
		path = makeRealPath(path);
		InputStream is = null;
		try {
			is = UZUtility.guessInputStream(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}

	/**
	 * Checks if a CharSequence is empty ("") or null.
	 *
	 * @param cs
	 *            the CharSequence to check, may be null
	 * @return {@code true} if the CharSequence is null or empty
	 */
	private boolean isEmpty(final CharSequence cs) {
		return cs == null || cs.length() == 0;
	}

	/**
	 * <p>
	 * Gets the substring after the first occurrence of a separator. The
	 * separator is not returned.
	 * </p>
	 * <p>
	 * A {@code null} string input will return {@code null}. An empty ("")
	 * string input will return the empty string. A {@code null} separator will
	 * return the empty string if the input string is not {@code null}.
	 * </p>
	 * <p>
	 * If nothing is found, the empty string is returned.
	 * </p>
	 * <pre>
	 * StringUtils.substringAfter(null, *)      = null
	 * StringUtils.substringAfter("", *)        = ""
	 * StringUtils.substringAfter(*, null)      = ""
	 * StringUtils.substringAfter("abc", "a")   = "bc"
	 * StringUtils.substringAfter("abcba", "b") = "cba"
	 * StringUtils.substringAfter("abc", "c")   = ""
	 * StringUtils.substringAfter("abc", "d")   = ""
	 * StringUtils.substringAfter("abc", "")    = "abc"
	 * </pre>
	 *
	 * @param str
	 *            the String to get a substring from, may be null
	 * @param separator
	 *            the String to search for, may be null
	 * @return the substring after the first occurrence of the separator, {@code null} if null String input
	 */
	private String substringAfter(final String str, final String separator) {
		if (isEmpty(str)) {
			return str;
		}
		if (separator == null) {
			return "";
		}
		final int pos = str.indexOf(separator);
		if (pos == -1) {
			return "";
		}
		return str.substring(pos + separator.length());
	}

	private void success(UZModuleContext moduleContext) {
		try {
			ret.put("status", true);
			moduleContext.success(ret, false);
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Runs even if put fails, so "status" never stays on the shared ret object.
			if(ret.has("status")){
				ret.remove("status");
			}
		}
	}

	private void error(UZModuleContext moduleContext) {
		try {
			// A fresh object, so replies on other threads do not share it.
			JSONObject err = new JSONObject();
			err.put("status", false);
			moduleContext.success(err, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public boolean checkStorage() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	private File getOutputMediaFile(String name) {
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera");
		if (!mediaStorageDir.exists()) {
			mediaStorageDir.mkdirs();
		}
		String filePath = mediaStorageDir.getPath() + File.separator + name;
		File mediaFile = new File(filePath);

		// Null when name leads out of the directory, for example "../x.png". base64ToBitmap then
		// reports an error.
		return isInsideDir(mediaStorageDir, mediaFile) ? mediaFile : null;
	}

	private boolean isInsideDir(File dir, File file) {
		try {
			// Canonical paths resolve ".." and symbolic links before the prefix test.
			String base = dir.getCanonicalPath();
			// The trailing separator stops a sibling from matching. For example
			// "/sdcard/DCIM/Camera2/a.png" must not count as inside "/sdcard/DCIM/Camera".
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private File getOutputMediaFile(String rootPath, String name) {
		// Null when the path cannot be resolved; there is then no file to write to.
		rootPath = generateRealPath(rootPath);
		if (rootPath == null) {
			return null;
		}
		File mediaStorageDir = new File(rootPath);
		if (!mediaStorageDir.exists()) {
			mediaStorageDir.mkdirs();
		}
		String filePath = mediaStorageDir.getPath() + File.separator + name;
		File mediaFile = new File(filePath);
		Log.i("MediaFile", mediaFile.toString());
		return isInsideDir(mediaStorageDir, mediaFile) ? mediaFile : null;
	}

	public Bitmap generateBitmap(String path) {
		path = makeRealPath(path);
		Bitmap bitmap = null;
		try {
			InputStream is = UZUtility.guessInputStream(path);
			// Returns null if the stream is null or not a decodable image. The stream is closed
			// only after decoding has finished.
			bitmap = BitmapFactory.decodeStream(is);
			if (is != null) {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@SuppressLint("DefaultLocale")
	public void jsmethod_decodeImgToBase64(final UZModuleContext moduleContext) {
		new Thread() {
			public void run() {
				String imgPath = moduleContext.optString("imgPath");
				if (!TextUtils.isEmpty(imgPath)) {
					Bitmap bm = generateBitmap(imgPath);
					int suffixIndex = imgPath.lastIndexOf('.');
					String suffix = imgPath.substring(suffixIndex + 1,
							imgPath.length()).toLowerCase();
					// remove is true, so the bitmap is recycled once it is encoded. It must not be
					// used after this call.
					imgToBase64(bm, true, suffix, moduleContext);
				}
			}
		}.start();

	}

	private Bitmap readBitmap(String path) {
		Bitmap bm = null;
		try {
			bm = BitmapFactory.decodeFile(path);
		} catch (Exception e) {
		}
		return bm;
	}

	public String imgToBase64(Bitmap bitmap, boolean remove, String suffix,
			UZModuleContext moduleContext) {
		if (null == bitmap) {
			// Fresh objects, so replies on other threads do not share them.
			JSONObject ret = new JSONObject();
			JSONObject err = new JSONObject();
			try {
				ret.put("status", false);
				err.put("msg", "图片不存在或图片路径错误");
				// The last argument is true here, unlike the other replies in this class.
				moduleContext.error(ret, err, true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (null != bitmap) {
				baos = new ByteArrayOutputStream();
				if (suffix.equals("jpg")) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				} else if (suffix.equals("png")) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				} else {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				}

				// Recycling comes after compress, because compress needs the pixel data.
				if (remove) {
					bitmap.recycle();
				}
				baos.flush();
				baos.close();

				byte[] bitmapBytes = baos.toByteArray();
				// Base64.DEFAULT inserts line breaks into the output.
				result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					ret.put("base64Str", result);
					moduleContext.success(ret, true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		} finally {
			try {
				if (null != baos) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}


	private String generateRealPath(String path) {
		String realPath = UZUtility.makeRealPath(path, getWidgetInfo());
		if(!TextUtils.isEmpty(realPath)) {
			if(realPath.contains("file://")){
				realPath = substringAfter(realPath, "file://");
			}else if(realPath.contains("android_asset")){
				// asset paths are used as they are
			}
		} else {
			// An empty result is turned into null so callers see one "no path" value.
			realPath = null;
		}
		return realPath;
	}

	private void base64ToBitmap(String base64Data, File myCaptureFile,
			String suffix, boolean album, @Nullable UZModuleContext moduleContext) {
		if (myCaptureFile == null) {
			error(moduleContext);
			return;
		}
		byte[] bytes;
		try {
			bytes = Base64.decode(base64Data, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			error(moduleContext);
			return;
		}
		// If the data does not decode to an image, bitmap is null and the script gets
		// {status:false}.
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		FileOutputStream fos = null;

		if (bitmap != null) {
			try {
				fos = new FileOutputStream(myCaptureFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				error(moduleContext);
				return ;
			}
			boolean isSuccess = false;
			// Only "jpg" gives JPEG. "jpeg" and every other suffix give PNG at quality 100.
			if (suffix.equals("jpg")) {
				isSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
						fos);
			} else if (suffix.equals("png")) {
				isSuccess = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} else {
				isSuccess = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			}
			if (isSuccess) {
				try {
					fos.flush();
					fos.close();
					// Asks the media scanner to index the file so it appears in the gallery.
					if(album){
						Uri uri = Uri.fromFile(myCaptureFile);
						context().sendBroadcast(
								new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					}
					if(moduleContext!=null){
						try {
							JSONObject ret = new JSONObject();
							ret.put("status", true);
							// The canonical path is reported, with links and ".." already
							// resolved.
							ret.put("path", myCaptureFile.getCanonicalPath());
							moduleContext.success(ret, false);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else{
				try {
					// On a failed compress, the partly written file stays on disk.
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				error(moduleContext);
			}
		} else {
			error(moduleContext);
		}
	}
}
