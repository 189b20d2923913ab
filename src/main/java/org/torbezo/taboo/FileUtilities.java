package org.torbezo.taboo;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.cocos2dx.lib.Cocos2dxActivity;

public class FileUtilities {

	/**
	 * Copies the assets folder with its subfolders into the same path under internal storage.
	 */
	public static void copyAssetsToInternalStorage(final String folder) {
		copy(Cocos2dxActivity.getContext().getAssets(), folder, Cocos2dxActivity.getContext().getFilesDir());
	}

	private static void copy(final AssetManager assets, final String path, final File filesDir) {
		try {
			final String[] children = assets.list(path);
			if (children != null && children.length > 0) {
				for (final String child : children) {
					copy(assets, path + "/" + child, filesDir);
				}
				return;
			}
			// An empty listing is a file, or a missing folder whose open fails below.
			try (InputStream in = assets.open(path)) {
				final File out = new File(filesDir, path);
				out.getParentFile().mkdirs();
				try (OutputStream os = new FileOutputStream(out)) {
					final byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0; ) os.write(buffer, 0, n);
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
