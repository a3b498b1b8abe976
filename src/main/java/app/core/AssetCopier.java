package app.core;

import android.content.res.AssetManager;
import android.net.Uri;

import com.telteno.ms.engine.MobileSecurityApplication;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Asset file copier
 */
public final class AssetCopier {
	private final AssetManager assets = MobileSecurityApplication.getInstance().getAssets();

	/**
	 * Copies an asset file, or all files of an asset directory (path ending in a separator),
	 * to the destination path.
	 */
	public final synchronized void copyAssets(String assetPath, String destPath) throws IOException {
		// Synchronized, so copies through one instance run one at a time.
		StringBuffer searchSb = new StringBuffer();
		StringBuffer destSb = new StringBuffer();

		// A trailing separator selects directory mode. Only direct children of that asset
		// directory are copied.
		if (assetPath.endsWith(File.separator)) {
			// Directory — enumerate children
			searchSb.append(assetPath);
			// list() takes the path without the trailing separator: "fonts/" lists "fonts".
			searchSb.setLength(searchSb.length() - 1);
			String assetName = searchSb.toString();

			String[] children = this.assets.list(assetName);
			searchSb.setLength(0);

			for (String child : children) {
				// Build full source path
				searchSb.append(assetPath);
				searchSb.append(child);

				// Build destination path
				destSb.append(destPath);
				// A separator is added only if destPath lacks one, so "out" and "out/" both give
				// "out/a.txt".
				String destStr = destSb.toString();
				if (!destStr.endsWith(File.separator)) {
					destSb.append(File.separator);
				}
				destSb.append(child);

				// Copy the child asset
				this.copyAsset(searchSb, destSb);

				// Reset buffers for next iteration
				searchSb.setLength(0);
				destSb.setLength(0);
			}
		} else {
			// Single file
			Uri uri = Uri.parse(assetPath);
			// The file name is the last URI segment. A path without one copies nothing.
			String fileName = uri.getLastPathSegment();

			if (fileName != null) {
				StringBuffer srcBuf = searchSb.append(assetPath);

				destSb.append(destPath);
				String destStr = destSb.toString();
				// If destPath already ends with the file name, it is the full target. Otherwise it
				// is a directory, so "fonts/a.ttf" to "out" gives "out/a.ttf".
				if (!destStr.endsWith(fileName)) {
					destStr = destSb.toString();
					if (!destStr.endsWith(File.separator)) {
						destSb.append(File.separator);
					}
					destSb.append(fileName);
				}

				this.copyAsset(srcBuf, destSb);
			}
		}
	}

	/**
	 * Copies a single asset to the destination path unless an identical file is already there.
	 */
	private void copyAsset(StringBuffer srcBuf, StringBuffer destBuf) throws IOException {
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			is = this.assets.open(srcBuf.toString());
			File destFile = new File(destBuf.toString());
			File parentDir = destFile.getParentFile();
			// Creates any missing parent directories before writing.
			parentDir.mkdirs();

			boolean needsCopy = true;

			if (destFile.exists()) {
				// The checksum read consumes the stream, so the asset is reopened for the copy. An
				// identical file is left untouched.
				long assetChecksum = PlatformUtils.checksum(is);
				long destChecksum = PlatformUtils.checksum(destFile);
				destFile.getAbsolutePath();
				needsCopy = assetChecksum != destChecksum;

				if (needsCopy) {
					is = this.assets.open(srcBuf.toString());
				}
			}

			if (needsCopy) {
				fos = new FileOutputStream(destFile.getAbsolutePath());
				byte[] buffer = new byte[8192];
				int bytesRead;
				// Copies 8 KB at a time until read stops returning bytes.
				while ((bytesRead = is.read(buffer, 0, 8192)) > 0) {
					fos.write(buffer, 0, bytesRead);
				}
			}
		} catch (IOException e) {
			throw e;
		} finally {
			if (is != null) {
				PlatformUtils.closeQuietly((Closeable) is);
			}
			if (fos != null) {
				PlatformUtils.closeQuietly(fos);
			}
		}
	}
}
