package app.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Builds the skeleton of an APK, the reduced copy that the upload scan accepts in place of a
 * large file.
 */
public final class SkeletonFactory {
    private SkeletonFactory() {
    }

    public static final class SkeletonKind {
        private SkeletonKind() {
        }

        /**
         * Builds the skeleton by the recipe into the skeleton cache, under the original's SHA-1,
         * and trims the cache. Returns null when the skeleton can't be built.
         */
        public static File build(CachedFile target, String recipe) {
            String sha1 = target.readText();
            if (sha1 == null) {
                return null;
            }
            SkeletonApkCache cache;
            try {
                cache = SkeletonApkCache.getInstance();
            } catch (CacheException e) {
                return null;
            }
            File skeleton = new File(cache.cacheDirPath + sha1);
            if (skeleton.isFile() && skeleton.length() > 0) {
                return skeleton;
            }
            File partial = new File(cache.cacheDirPath + sha1 + ".part");
            try {
                SkeletonApkBuilder builder = new SkeletonApkBuilder(new File(target.getAbsolutePath()), recipe);
                InputStream in = builder.pipeIn;
                OutputStream out;
                try {
                    out = new FileOutputStream(partial);
                } catch (IOException e) {
                    in.close();
                    builder.join();
                    throw e;
                }
                try {
                    byte[] buffer = new byte[64000];
                    int n;
                    while ((n = in.read(buffer)) >= 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                    in.close();
                }
                builder.join();
                // A copy error in the builder leaves a truncated archive behind.
                if (builder.status != SkeletonApkBuilder.Status.NONE) {
                    throw new IOException("skeleton build failed: " + builder.status);
                }
            } catch (OperationException e) {
                AppLog.LogChannel.log("skeleton failed: " + e.status);
                return null;
            } catch (IOException e) {
                partial.delete();
                return null;
            } catch (InterruptedException e) {
                partial.delete();
                return null;
            }
            if (!partial.renameTo(skeleton)) {
                partial.delete();
                return null;
            }
            cache.trimCache(skeleton);
            return skeleton;
        }
    }
}
