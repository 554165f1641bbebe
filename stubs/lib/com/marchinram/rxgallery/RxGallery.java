package com.marchinram.rxgallery;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;

/*
 * Stand-in for RxGallery (com.marchinram:rxgallery): published only on JitPack, which is not
 * reachable here. It starts the system's camera or picker from a headless fragment of the activity
 * and emits what that activity gave back: the photo's file (the capture's output), or the picked
 * images' Uris. A cancelled request completes empty.
 */
public final class RxGallery {

    public enum MimeType {
        IMAGE("image/*");

        final String type;

        MimeType(String type) {
            this.type = type;
        }
    }

    private RxGallery() {
    }

    public static Maybe<Uri> photoCapture(Activity activity) {
        return Maybe.defer(() -> {
            Uri output = Uri.fromFile(new File(activity.getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg"));
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output);
            return request(activity, intent).map(data -> output);
        });
    }

    public static Maybe<List<Uri>> gallery(Activity activity, boolean multiSelect, MimeType... mimeTypes) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType(mimeTypes.length == 1 ? mimeTypes[0].type : "*/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiSelect);
        if (mimeTypes.length > 1) {
            String[] types = new String[mimeTypes.length];
            for (int i = 0; i < types.length; i++) types[i] = mimeTypes[i].type;
            intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
        }
        return request(activity, intent).map(data -> {
            List<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            return uris;
        });
    }

    private static Maybe<Intent> request(Activity activity, Intent intent) {
        return Maybe.create(emitter -> {
            ResultFragment fragment = new ResultFragment();
            fragment.intent = intent;
            fragment.emitter = emitter;
            activity.getFragmentManager().beginTransaction().add(fragment, "RxGallery").commit();
        });
    }

    /** Starts the request once added, hands its result to the emitter and removes itself. */
    public static class ResultFragment extends Fragment {

        Intent intent;
        MaybeEmitter<Intent> emitter;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (intent != null) startActivityForResult(intent, 1);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (emitter != null) {
                if (resultCode == Activity.RESULT_OK) emitter.onSuccess(data != null ? data : new Intent()); else emitter.onComplete();
            }
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
