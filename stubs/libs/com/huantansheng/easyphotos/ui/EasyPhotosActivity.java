// Stand-in for EasyPhotos' album screen (com.huantansheng.easyphotos, not served here): a see-through activity that
// opens Android's picker (ACTION_GET_CONTENT, several images when the count allows), copies each picked image into
// the cache folder unless it is a file already, and returns RESULT_OK with the ArrayList<Photo> under
// EasyPhotos.RESULT_PHOTOS, or RESULT_CANCELED when nothing was picked.
package com.huantansheng.easyphotos.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class EasyPhotosActivity extends Activity {
    public static final String EXTRA_COUNT = "count";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(EXTRA_COUNT, 1) > 1);
        startActivityForResult(pick, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ArrayList<Uri> uris = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        ArrayList<Photo> photos = new ArrayList<>();
        try {
            // Picks past the count are dropped here, whereas EasyPhotos' own album stops the user
            // from selecting more than the count.
            for (Uri uri : uris.subList(0, Math.min(uris.size(), getIntent().getIntExtra(EXTRA_COUNT, 1)))) {
                // Images that are not files are copied into the cache to get a path; EasyPhotos
                // takes the path from the media store instead.
                photos.add(new Photo(uri, ContentResolver.SCHEME_FILE.equals(uri.getScheme()) ? uri.getPath() : copy(uri)));
            }
        } catch (IOException | RuntimeException e) {
            photos.clear();
        }
        if (photos.isEmpty()) setResult(RESULT_CANCELED);
        else setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS, photos));
        finish();
    }

    private String copy(Uri uri) throws IOException {
        File dir = new File(getCacheDir(), "easyphotos");
        dir.mkdirs();
        File file = new File(dir, uri.getLastPathSegment().replaceAll("[^\\w.-]", "_"));
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return file.getPath();
    }
}
