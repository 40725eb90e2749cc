// Stand-in for uCrop's crop screen (com.yalantis.ucrop): a see-through activity that cuts the centre of the source
// image to the asked aspect ratio, scales it down to the asked maximum size, writes it as JPEG to the destination Uri
// and returns RESULT_OK with that Uri, or RESULT_ERROR with the Throwable.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Uri source = request.getParcelableExtra(UCrop.EXTRA_INPUT_URI), output = request.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        float ratioX = request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), ratioY = request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
        int maxX = request.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0), maxY = request.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(source, options);
            // Halve while the short side stays at least the larger maximum, so the crop keeps its asked size.
            int shortSide = Math.min(options.outWidth, options.outHeight), wanted = Math.max(maxX, maxY);
            options.inSampleSize = 1;
            while (wanted > 0 && shortSide / (options.inSampleSize * 2) >= wanted) options.inSampleSize *= 2;
            options.inJustDecodeBounds = false;
            Bitmap image = decode(source, options);
            if (image == null) throw new IOException("Cannot decode " + source);
            int width = image.getWidth(), height = image.getHeight();
            if (ratioX > 0 && ratioY > 0) {
                if (width * ratioY > height * ratioX) width = Math.round(height * ratioX / ratioY);
                else height = Math.round(width * ratioY / ratioX);
            }
            float scale = 1;
            if (maxX > 0 && maxY > 0) scale = Math.min(1f, Math.min((float) maxX / width, (float) maxY / height));
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            Bitmap crop = Bitmap.createBitmap(image, (image.getWidth() - width) / 2, (image.getHeight() - height) / 2, width, height, matrix, true);
            try (OutputStream out = ContentResolver.SCHEME_FILE.equals(output.getScheme()) ? new FileOutputStream(output.getPath())
                    : getContentResolver().openOutputStream(output)) {
                crop.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
