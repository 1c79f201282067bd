/*
 * Shows a two-item chooser and turns the choice into an intent: ACTION_PICK over the external
 * image store, or ACTION_IMAGE_CAPTURE with an output file. Both public overloads lead to one
 * private builder, whose click listener captures the fragment and activity and starts the request
 * on whichever of them was given.
 */
package com.zentaro.maginonSmartLED.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.zentaro.maginonSmartLED.R;

import java.io.File;

/**
 * Asks whether a picture comes from the album (request code 0) or the camera (request code 1).
 * The request is started from the fragment or activity given, so its onActivityResult gets the
 * answer; the camera writes its photo to DCIM/temp.jpg, where the callers read it.
 */
public class ImageSelectDialog {

    private static final int ALBUM_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final String TEMP_FILE = "temp.jpg";

    public static void buildDialog(Fragment fragment) {
        // The dialog needs fragment.getActivity() as its context, so this is called while the
        // fragment is attached.
        buildDialog(fragment.getActivity(), fragment, null);
    }

    public static void buildDialog(Activity activity) {
        // The activity serves as both context and target; fragment is null, so the listener takes
        // the activity branch.
        buildDialog(activity, null, activity);
    }

    private static void buildDialog(Context context, final Fragment fragment, final Activity activity) {
        String[] items = new String[]{
                context.getString(R.string.photograph_album),
                context.getString(R.string.takephoto)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent;
                int requestCode;
                // which is the item index: 0 is the album entry, and any other index means the
                // camera.
                if (which == 0) {
                    intent = new Intent(Intent.ACTION_PICK);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    requestCode = ALBUM_REQUEST_CODE;
                } else {
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    // Uri.fromFile gives a file URI, and the same DCIM path is named on every
                    // call.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path, TEMP_FILE)));
                    requestCode = CAMERA_REQUEST_CODE;
                }
                dialog.dismiss();
                // Only one of fragment and activity is non-null, as set by the two public
                // overloads.
                if (fragment != null) {
                    fragment.startActivityForResult(intent, requestCode);
                } else {
                    activity.startActivityForResult(intent, requestCode);
                }
            }
        });
        builder.create().show();
    }
}
