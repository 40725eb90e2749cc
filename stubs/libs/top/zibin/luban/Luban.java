// Stand-in for Luban (top.zibin.luban, not served here): get() compresses each image into the target folder (the
// cache folder when none is given): decoded, scaled down until its long side is at most 1280 px, saved as JPEG. A
// path that is no image comes back as it is, so the result keeps one file per path, in order.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Luban {
    private static final int MAX_SIDE = 1280;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private String targetDir;
        private final List<String> paths = new ArrayList<>();

        Builder(Context context) {
            this.context = context;
        }

        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public Builder load(List<String> list) {
            paths.addAll(list);
            return this;
        }

        public List<File> get() throws IOException {
            File dir = targetDir != null ? new File(targetDir) : context.getCacheDir();
            dir.mkdirs();
            List<File> files = new ArrayList<>();
            for (String path : paths) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                int longSide = Math.max(options.outWidth, options.outHeight);
                options.inSampleSize = 1;
                while (longSide / (options.inSampleSize * 2) >= MAX_SIDE) options.inSampleSize *= 2;
                options.inJustDecodeBounds = false;
                Bitmap image = BitmapFactory.decodeFile(path, options);
                if (image == null) {
                    files.add(new File(path));
                    continue;
                }
                float scale = Math.min(1f, (float) MAX_SIDE / Math.max(image.getWidth(), image.getHeight()));
                if (scale < 1) image = Bitmap.createScaledBitmap(image, Math.round(image.getWidth() * scale), Math.round(image.getHeight() * scale), true);
                File file = new File(dir, System.currentTimeMillis() + "_" + files.size() + ".jpg");
                try (OutputStream out = new FileOutputStream(file)) {
                    image.compress(Bitmap.CompressFormat.JPEG, 75, out);
                }
                files.add(file);
            }
            return files;
        }
    }
}
