/*
 * Image picker. onCreate reads the limits, builds the grid and loads the newest-first list of
 * media-store images once the storage permission is granted. Taps add or remove images in a list
 * that keeps their order. Confirm compresses the chosen images off the main thread, passes the
 * JSON to the static callback and finishes. onDestroy stops any running compression and clears the
 * callback when the screen is finishing.
 */
package com.belvalin.android.module.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.android.base_module.R;
import com.belvalin.android.module.utils.CompressUtils;
import com.belvalin.android.module.utils.SchedulerUtils;
import com.belvalin.android.module.utils.ToastUtils;
import com.belvalin.android.module.widget.LoadingDialog;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

/**
 * Picks up to maxCount images of the media store. Confirming compresses each chosen image to at
 * most maxBytes and hands the Callback the JSON {"images":["data:image/jpeg;base64,...", ...]}
 * (in the order chosen), then finishes.
 */
public class PhotoLibraryActivity extends AppCompatActivity {
    private static final String EXTRA_MAX_COUNT = "maxCount";
    private static final String EXTRA_MAX_BYTES = "maxBytes";
    private static final int REQUEST_STORAGE_PERMISSION = 1;

    // An Intent cannot carry the caller's callback, so it is kept here until the screen finishes.
    private static Callback callback;

    /**
     * Every image found, newest first; grid positions index into this list.
     */
    private final List<Uri> images = new ArrayList<>();
    /**
     * Chosen images in the order they were tapped; an image's index plus one is the number drawn
     * on its tile.
     */
    private final List<Uri> chosen = new ArrayList<>();
    private int maxCount;
    private int maxBytes;
    private TextView confirmView;
    private PhotoAdapter adapter;
    private LoadingDialog loadingDialog;
    private Disposable compressTask;

    /**
     * The callback is stored before the screen starts. A second start before the first screen
     * finishes replaces it, so only the latest caller gets a result.
     */
    public static void start(Activity activity, int maxCount, int maxBytes, Callback callback) {
        PhotoLibraryActivity.callback = callback;
        Intent intent = new Intent(activity, PhotoLibraryActivity.class);
        intent.putExtra(EXTRA_MAX_COUNT, maxCount);
        intent.putExtra(EXTRA_MAX_BYTES, maxBytes);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_library);
        // A missing extra gives 0; with maxCount 0, every tap shows the limit message and nothing
        // can be chosen.
        maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 0);
        maxBytes = getIntent().getIntExtra(EXTRA_MAX_BYTES, 0);
        confirmView = findViewById(R.id.photo_library_confirm);
        confirmView.setOnClickListener(v -> confirm());
        GridView grid = findViewById(R.id.photo_library_grid);
        adapter = new PhotoAdapter();
        grid.setAdapter(adapter);
        // Positions line up with the adapter because both read the same images list.
        grid.setOnItemClickListener((parent, view, position, id) -> toggle(images.get(position)));
        updateConfirm();

        // The grid is empty until the permission is held; without it, loadImages runs only after a
        // grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, which happens when the request is interrupted, counts as a denial and
        // closes the screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            ToastUtils.showShort(this, getString(R.string.module_permission_denied));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing drops the subscriber, so a result that arrives after destruction reaches
        // neither the dialog nor the callback.
        if (compressTask != null) {
            compressTask.dispose();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // The callback survives a destroy that is not a finish, such as a configuration change.
        if (isFinishing()) {
            callback = null;
        }
    }

    private void loadImages() {
        String[] projection = {MediaStore.Images.Media._ID};
        // try-with-resources skips close when query returns null, and the loop guard then adds
        // nothing.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // The grid holds only ID-based content URIs, built from each row's _ID.
            while (cursor != null && cursor.moveToNext()) {
                images.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void toggle(Uri image) {
        // remove returns true when the image was chosen, so one tap deselects it; otherwise the
        // tap tries to add it, up to maxCount.
        if (!chosen.remove(image)) {
            // Example: with maxCount 3 and three images chosen, a fourth tap shows the limit
            // message and changes nothing.
            if (chosen.size() >= maxCount) {
                ToastUtils.showShort(this, getString(R.string.photo_library_max_tip, maxCount));
                return;
            }
            chosen.add(image);
        }
        updateConfirm();
        adapter.notifyDataSetChanged();
    }

    private void updateConfirm() {
        // The label shows chosen over limit, for example 2 of 9.
        confirmView.setText(getString(R.string.photo_library_confirm, chosen.size(), maxCount));
    }

    private void confirm() {
        if (chosen.isEmpty()) {
            ToastUtils.showShort(this, getString(R.string.photo_library_choose_tip));
            return;
        }
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        // A copy is compressed, so taps made while work is running cannot change the list on the
        // worker thread.
        List<Uri> uris = new ArrayList<>(chosen);
        // toJson runs on the io scheduler; both subscribe callbacks run on the main thread after
        // ioToMain.
        compressTask = Observable.fromCallable(() -> toJson(uris))
                .compose(SchedulerUtils.ioToMain())
                .subscribe(json -> {
                    loadingDialog.dismiss();
                    if (callback != null) {
                        callback.onResult(json);
                    }
                    finish();
                }, e -> {
                    // On failure the screen stays open with the same choices, so the user can
                    // confirm again.
                    loadingDialog.dismiss();
                    ToastUtils.showShort(this, getString(R.string.photo_library_compress_failed));
                });
    }

    private String toJson(List<Uri> uris) throws IOException {
        List<String> encoded = new ArrayList<>();
        for (Uri uri : uris) {
            // Any image that cannot be opened or decoded throws IOException, which fails the whole
            // batch and reaches the error handler.
            encoded.add("data:image/jpeg;base64," + CompressUtils.toBase64(CompressUtils.compress(this, uri, maxBytes)));
        }
        // Gson writes the list under the single key "images", keeping its order.
        Map<String, List<String>> result = new HashMap<>();
        result.put("images", encoded);
        return new Gson().toJson(result);
    }

    public interface Callback {
        void onResult(String result);
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Uri getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_library, parent, false);
            ImageView imageView = view.findViewById(R.id.photo_library_image);
            TextView checkView = view.findViewById(R.id.photo_library_check);
            Uri image = getItem(position);
            Glide.with(imageView).load(image).into(imageView);
            // indexOf is -1 for an unchosen image, which hides the badge; chosen images show their
            // 1-based order.
            int order = chosen.indexOf(image);
            checkView.setVisibility(order >= 0 ? View.VISIBLE : View.GONE);
            // The text is set even when hidden, so a recycled view never keeps a stale number.
            checkView.setText(String.valueOf(order + 1));
            return view;
        }
    }
}
