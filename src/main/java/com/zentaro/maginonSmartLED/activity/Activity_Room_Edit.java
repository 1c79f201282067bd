/*
 * Creates or edits a room, made of a name plus a background bitmap, and saves it into the shared
 * State's room list. The TYPE extra chooses the mode: TYPE_ROOM_ID loads the room at index ID from
 * State for editing, and any other value builds a new room from the image URI in the intent's
 * data. Tapping the picture opens ImageSelectDialog. Picked or camera images come back through
 * onActivityResult, go to the crop screen with a 1:1 ratio, and the cropped image replaces bitmap.
 * Saving checks the name, then the bitmap, scales the image and either updates the room in place
 * or adds a new one.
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zentaro.maginonSmartLED.R;
import com.zentaro.maginonSmartLED.State;
import com.zentaro.maginonSmartLED.control.ImageSelectDialog;
import com.zentaro.maginonSmartLED.model.Room;
import com.zentaro.maginonSmartLED.tool.BitmapUtils;
import com.zentaro.maginonSmartLED.tool.OperateHardware;

import java.io.File;
import java.io.InputStream;

public class Activity_Room_Edit extends Activity{

    public static final String TAG = "Activity_Room_Edit";
    private Button bt_save ;
    private Button bt_cancel;
    private EditText et_roomName ;
    /**
     * Current background, set from the room or the intent URI in onCreate and replaced by each
     * crop result; action_save refuses to save while it is null.
     */
    private Bitmap bitmap;
    private ImageView roombg;
    private Context mContext ;
    private String roomName ;
    public final static String ROOM_NAME = "RoomName";
    public static final String TEMP ="temp" ;
    public static final String TYPE = "TYPE";
    public static final String TYPE_URI = "URI";
    public static final String TYPE_EXTRAS = "TYPE_EXTRAS";
    public static final String TYPE_ROOM_ID = "ROOM_ID";
    private int width ;
    private Uri mUri;
    private boolean isEdit = false;
    private State state = State.getState();
    private int request;
    private int roomID;
    private boolean isBitmap;



    @Override
    protected void onCreate(Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState) ;
        setContentView(R.layout.activity_cropperroom) ;

        bt_save = (Button) findViewById(R.id.bt_save);
        bt_cancel = (Button) findViewById(R.id.bt_cancel) ;
        et_roomName = (EditText)findViewById(R.id.et_room_name) ;
        roombg = (ImageView) findViewById(R.id.room_set_bg);
        mContext = getApplicationContext();
        //房间背景图的宽度
        width = OperateHardware.getSreenWidth(mContext);
        // The keyboard is forced visible only if the name field actually took focus.
        if(et_roomName.requestFocus()){
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        Intent intent = getIntent();
        //获取是编辑还是新建房间
        isEdit = intent.getStringExtra(TYPE).equals(TYPE_ROOM_ID);
        if(isEdit){
            Log.i(TAG, "onCreate  isEdit");
            // ID is used as an index into State's room list and defaults to 0 when absent.
            roomID = intent.getIntExtra("ID" , 0);
            // Editing starts from the room's stored bitmap and name, so saving without picking a
            // new picture keeps the old image.
            bitmap = state.getRoomList().get(roomID).getRoomBg();
            roomName = state.getRoomList().get(roomID).getRoomNameString();
        }
        else{//新建房间
            Log.i(TAG, "onCreate  not isEdit");
            mUri = intent.getData();
            // A new room's bitmap is requested from BitmapUtils with the screen width for both
            // dimensions.
            bitmap = BitmapUtils.sizeBitmap(mUri , width , width , getApplicationContext()) ;


        }
        if(bitmap != null){
            roombg.setImageBitmap(bitmap);
        }
        et_roomName.setText(roomName);
        setListener();

    }
    private void setListener() {
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action_save() ;
            }
        });

        et_roomName.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter and D-pad centre are consumed on both key down and key up, so they never
                // reach the text field; the keyboard is hidden only on key up.
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER ) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        }
                    }
                    return true;
                }

                return false;
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        roombg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageSelectDialog.buildDialog(Activity_Room_Edit.this );
            }
        });
    }

    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored. Codes 0 and 1 both lead to the crop screen, and code 3 is
        // the crop result that startPhotoZoom asks for.
        if (resultCode != RESULT_CANCELED) {

            switch (requestCode) {

                case 0:
                    startPhotoZoom(data.getData());

                    break;

                case 1:
                    if (OperateHardware.existSDcard()) {
                        // The camera image is expected at DCIM/temp.jpg, a name built from TEMP;
                        // without external storage only a toast is shown.
                        File path=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                        File tempFile = new File(path, TEMP + ".jpg");
                        startPhotoZoom(Uri.fromFile(tempFile));
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.no_sd), Toast.LENGTH_LONG).show();
                    }

                    break;

                case 3:
                    getImageToView(data);
                    break;

            }

        }

    }



    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent(getApplicationContext() , Activity_crop_image.class) ;
        intent.putExtra("image", uri) ;
        // RatioX and RatioY of 1 request a square crop, and the result returns with request code
        // 3.
        intent.putExtra("RatioX" , 1 ) ;
        intent.putExtra("RatioY" , 1) ;

        startActivityForResult(intent, 3);

    }

    private void getImageToView(Intent data) {
        Log.i("IMAGE", "get image result");
        Uri uri = data.getParcelableExtra("image") ;
        // The crop screen returns a URI under the image extra. Any failure while opening or
        // decoding it shows an error and substitutes the btn_takephoto drawable, so a picture is
        // still shown.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
            roombg.setImageBitmap(bitmap);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_takephoto) ;
            roombg.setImageBitmap(bitmap);
        }

    }

    /**
     * 保存信息
     */
    private void action_save() {
        roomName = et_roomName.getText().toString().trim();

        if( roomName.equals("")||roomName == null){
            Toast.makeText(this,R.string.no_name,Toast.LENGTH_SHORT).show();
        }
        // A new room whose image failed to load has no bitmap, so a picture is asked for.
        else if(bitmap == null){
            Toast.makeText(this,R.string.noImage,Toast.LENGTH_SHORT).show();
        }
        else
        {
            Room room;
            // Scales to a square half the view page width.
            Bitmap mBitmap = Bitmap.createScaledBitmap(bitmap,state.viewPageWidth/2,state.viewPageWidth/2, false);
            if(isEdit)
            {
                // The stored room is changed in place first, and only then is State told through
                // editRoom.
                state.getRoomList().get(roomID).setRoomBg(mBitmap);
                state.getRoomList().get(roomID).setRoomNameString(roomName);
                state.editRoom(roomID);
            }

            else
            {
                room = new Room(mBitmap,roomName);
                state.addRoom(room);
                Log.i(TAG, "action_save bitmap " + mBitmap.hashCode());
            }
            finish();
        }
    }
}
