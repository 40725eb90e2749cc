// Stand-in for EasyPhotos' AlbumBuilder (com.huantansheng.easyphotos, not served here). Both starts open
// EasyPhotosActivity for a result: start(requestCode) hands it to the activity's onActivityResult, start(callback)
// takes it through the activity's ActivityResultRegistry to the callback (no photos: onCancel).
package com.huantansheng.easyphotos.Builder;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.ui.EasyPhotosActivity;

public class AlbumBuilder {
    private final FragmentActivity activity;
    private int count = 1;

    public AlbumBuilder(FragmentActivity activity) {
        this.activity = activity;
    }

    /** Only a camera shot would need the FileProvider, and Android's picker offers none. */
    public AlbumBuilder setFileProviderAuthority(String authority) {
        return this;
    }

    public AlbumBuilder setCount(int count) {
        this.count = count;
        return this;
    }

    public void start(int requestCode) {
        activity.startActivityForResult(intent(), requestCode);
    }

    @SuppressWarnings("unchecked")
    public void start(SelectCallback callback) {
        ActivityResultLauncher<Intent>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register("EasyPhotos" + System.nanoTime(),
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    launcher[0].unregister();
                    Intent data = result.getData();
                    if (result.getResultCode() == Activity.RESULT_OK && data != null) {
                        callback.onResult(data.getParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS), false);
                    } else {
                        callback.onCancel();
                    }
                });
        launcher[0].launch(intent());
    }

    private Intent intent() {
        return new Intent(activity, EasyPhotosActivity.class).putExtra(EasyPhotosActivity.EXTRA_COUNT, count);
    }
}
