/*
 * Creates or edits a scene, made of a name, a picture, a set of lights and a unify-colour flag. A
 * SCENE_ID extra loads that scene from State for editing; without it, a new empty Scene is made.
 * Light selection, colour changes and the unify flag are applied to that Scene object while the
 * screen is open. A snapshot taken in onCreate lets cancel and the back key put the lights, flag
 * and image back. The complete button checks the name and image and then adds or edits the scene
 * in State, and the light grid's adapter comes from State and is bound to this scene in onResume.
 */
package com.zentaro.maginonSmartLED.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentaro.maginonSmartLED.R;
import com.zentaro.maginonSmartLED.State;
import com.zentaro.maginonSmartLED.adapter.SceneLightAdapter;
import com.zentaro.maginonSmartLED.bluetooth.GridViewLightListener;
import com.zentaro.maginonSmartLED.control.ImageSelectDialog;
import com.zentaro.maginonSmartLED.model.Light;
import com.zentaro.maginonSmartLED.model.Scene;
import com.zentaro.maginonSmartLED.tool.OperateHardware;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class Activity_Scene_Edit extends Activity {


    private TextView textView_unifyColor;
    private CheckBox checkBox_select_all_light;
    private GridView gridView_light;
    private SceneLightAdapter sceneLightAdapter;
    /**
     * scene is the object being changed; preScene is only set when an existing scene is edited.
     */
    private Scene scene, preScene;
    private EditText editText_sceneName;
    private Bitmap bitmap;
    private ImageView imageView_take_photo;
    private TextView txv_scene_edit;
    private static final String TAG = "Activity_Scene_Edit";
    private State state = State.getState();
    private LinearLayout layoutStep1, layoutStep2;
    private String scene_id;
    private ImageView imageView_step;
    private TextView txv_cancel;
    private TextView txv_complete;
    /**
     * Tracks the two-page toggle. It is false until the first tap, which shows step 2, and is
     * flipped after each tap that swaps the visible layout.
     */
    private boolean stepComplete = false;
    /**
     * True for a new scene. It decides between addScene and editScene on completion, and whether
     * cancel restores anything.
     */
    private boolean isAdd;
    private static int[] items = new int[]{R.string.photograph_album, R.string.takephoto};
    private static final int COLOR_REQUEST_CODE = 4;
    public final static String SCENE_EDIT_ACTION = "SCENE_ACTION";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_edit);
        scene_id = getIntent().getStringExtra("SCENE_ID");
        if (scene_id != null) {
            scene = state.getScene(scene_id);
            // preScene is a snapshot made before editing, used by cancel() to restore lights, the
            // unify flag and image.
            preScene = Scene.createScene(scene.getSceneName(), scene.getBitmap(), scene.getID());
            // The snapshot is given the scene's current lights one by one, so cancel can compare
            // addresses against it later.
            for (Light l : scene.getAllLight())
                preScene.addLight(l);
            preScene.setUnifyColor(scene.isUnifyColor());
            // Editing starts with the existing picture, so completing without a new one keeps it.
            bitmap = preScene.getBitmap();
            isAdd = false;
        } else {
            scene = new Scene(null, null);
            isAdd = true;
        }
        if (scene == null) Toast.makeText(this, R.string.noScene, Toast.LENGTH_SHORT);
        initViewAndSetListener();
    }

    private void initViewAndSetListener() {

        layoutStep1 = (LinearLayout) findViewById(R.id.layout_step1);
        layoutStep2 = (LinearLayout) findViewById(R.id.layout_step2);
        imageView_step = (ImageView) findViewById(R.id.imageView_step);
        imageView_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When step 2 is showing, the tap returns to step 1, and the reverse; the button
                // image is swapped to match.
                if (stepComplete) {
                    imageView_step.setImageResource(R.drawable.btn_bg_1);
                    layoutStep1.setVisibility(View.VISIBLE);
                    layoutStep2.setVisibility(View.INVISIBLE);
                } else {
                    imageView_step.setImageResource(R.drawable.btn_bg_2);
                    layoutStep2.setVisibility(View.VISIBLE);
                    layoutStep1.setVisibility(View.INVISIBLE);
                }
                stepComplete = !stepComplete;
            }
        });

        imageView_take_photo = (ImageView) findViewById(R.id.imageView_take_photo);
        if (scene.getBitmap() != null)
            imageView_take_photo.setImageBitmap(scene.getBitmap());
        imageView_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
        editText_sceneName = (EditText) findViewById(R.id.editText_sceneName);
        editText_sceneName.setText(scene.getSceneName());
        editText_sceneName.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        }
                    }
                    return true;
                }

                return false;
            }
        });

        textView_unifyColor = (TextView) findViewById(R.id.textView_unifyColor);
        textView_unifyColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the colour screen opens and stays set if that screen is
                // cancelled; a returned colour clears it again in onActivityResult. The request
                // passes ALL_DEVICE as the address and COLOR -1, the same default that is read
                // back there.
                scene.setUnifyColor(true);

                Intent intent = new Intent(Activity_Scene_Edit.this, Activity_color_setting.class);
                intent.putExtra("ADDRESS", "ALL_DEVICE");
                intent.putExtra("COLOR", -1);
                startActivityForResult(intent, COLOR_REQUEST_CODE);


            }
        });


        checkBox_select_all_light = (CheckBox) findViewById(R.id.checkBox_select_all_light);
        checkBox_select_all_light.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Every light known to State is added when the box is checked and removed by
                // address when it is unchecked; CompoundButton also calls this when setChecked is
                // used from code. sceneLightAdapter must already have been set by onResume before
                // this runs.
                for (Light l : state.getAllLight()) {
                    if (isChecked)
                        scene.addLight(l);
                    else
                        scene.removeLight(l.getAddress());
                }

                sceneLightAdapter.notifyDataSetChanged();

            }
        });

        gridView_light = (GridView) findViewById(R.id.gridView_light);
        // One listener object handles both plain and long clicks on the grid.
        GridViewLightListener gridViewLightListener = new GridViewLightListener(this);
        gridView_light.setOnItemClickListener(gridViewLightListener);
        gridView_light.setOnItemLongClickListener(gridViewLightListener);

        txv_cancel = (TextView) findViewById(R.id.txv_cancel);
        txv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();

            }
        });

        txv_complete = (TextView) findViewById(R.id.txv_complete);
        txv_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editText_sceneName.getText().toString().trim();
                // The name is checked before the image, so a name of only spaces trims to empty
                // and gets the noScenename toast even if no image is set.
                if (name != null && !name.equals(""))
                    if (bitmap == null)
                        Toast.makeText(Activity_Scene_Edit.this, R.string.noImage, Toast.LENGTH_SHORT).show();
                    else {
                        // Bitmap and name are written into the scene only here, after both checks
                        // pass.
                        scene.setBitmap(bitmap);
                        scene.setSceneName(name);
                        // A new scene reaches State only through this call, so cancelling a new
                        // scene leaves State without it.
                        if (isAdd) {
                            state.addScene(scene);
                        }
                        else
                            state.editScene(scene);
                        finish();


                    }
                else
                    Toast.makeText(Activity_Scene_Edit.this, R.string.noScenename, Toast.LENGTH_SHORT).show();

            }
        });
        txv_scene_edit = (TextView) findViewById(R.id.txv_scene_edit);
        String title;
        if (isAdd) {
            title = this.getResources().getString(R.string.new_scene);
        } else {
            title = this.getResources().getString(R.string.setting_scene);
        }
        Log.i(TAG, title);
        txv_scene_edit.setText(title);
    }

    @Override
    public void onBackPressed() {
        cancel();
        super.onBackPressed();
    }

    /**
     * Rolls an edited scene back to the snapshot and then closes the screen; for a new scene it
     * only closes. Any exception during the rollback is logged, and the screen still finishes.
     */
    private void cancel() {
        try {
            if (!isAdd) {
                // Iterates over a copy because removeLight changes the scene's lights during the
                // loop. Example: with snapshot {A, B} and current {B, C}, C is removed, then A and
                // B are added back.
                for (Light l : new ArrayList<>(scene.getAllLight()))
                    if (!preScene.isSelected(l.getAddress()))
                        scene.removeLight(l.getAddress());
                for (Light l : preScene.getAllLight())
                    scene.addLight(l);
                scene.setUnifyColor(preScene.isUnifyColor());
                scene.setBitmap(preScene.getBitmap());
                // checkAllLight runs last, after the light set, flag and picture are all restored.
                scene.checkAllLight();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        finish();
    }

    /**
     * 显示选择图片的对话框
     */
    public void showDialog() {
        ImageSelectDialog.buildDialog(this);
    }

    /**
     * 处理相册、相机、裁剪及颜色设置返回的结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is a picked image URI and code 1 a camera shot in DCIM/temp.jpg; both are
        // sent to cropping. Code 3 is the crop result, and COLOR_REQUEST_CODE (4) is the colour
        // screen's answer. Cancelled results of any kind are ignored.
        if (resultCode != RESULT_CANCELED) {

            switch (requestCode) {

                case 0:
                    startPhotoZoom(data.getData());

                    break;

                case 1:
                    if (OperateHardware.existSDcard()) {
                        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                        File tempFile = new File(path, "temp.jpg");
                        startPhotoZoom(Uri.fromFile(tempFile));
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.no_sd), Toast.LENGTH_LONG).show();
                    }

                    break;

                case 3:
                    getImageToView(data);
                    break;
                case COLOR_REQUEST_CODE:
                    // The colour screen returns an address and a colour, with COLOR falling back
                    // to -1 if absent, and State applies them with the flag true.
                    String address = data.getStringExtra("ADDRESS");
                    int color = data.getIntExtra("COLOR", -1);
                    scene.setUnifyColor(false);
                    state.updateViewColor(address, color, true);
                    break;


            }

        }


    }


    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent(getApplicationContext(), Activity_crop_image.class);
        intent.putExtra("image", uri);
        // A 22:16 crop ratio, unlike the square crop used for rooms, gives a scene picture wider
        // than it is tall.
        intent.putExtra("RatioX", 22) ;
        intent.putExtra("RatioY", 16);

        startActivityForResult(intent, 3);

    }

    /**
     * 根据uri获取bitmap
     */

    private void getImageToView(Intent data) {
        Log.i("IMAGE", "get image result");
        Uri uri = data.getParcelableExtra("image");
        // Any failure while opening or decoding the cropped URI shows an error and falls back to
        // the btn_takephoto drawable.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
            imageView_take_photo.setImageBitmap(bitmap);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_takephoto);
            imageView_take_photo.setImageBitmap(bitmap);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is taken from State and pointed at this scene on every resume. This includes
        // the first resume after onCreate and each return from the colour or crop screens.
        sceneLightAdapter = state.getSceneLightAdapter();
        sceneLightAdapter.setScene(scene);
        gridView_light.setAdapter(sceneLightAdapter);
    }


}
