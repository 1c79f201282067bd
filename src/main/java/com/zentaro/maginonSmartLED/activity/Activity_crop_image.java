/*
 * Shows the image from the "image" Uri extra, scaled to the screen width, in a crop view locked to
 * the RatioX:RatioY aspect ratio. Complete posts the cropped bitmap on the EventBus as a
 * BitmapChange named fileName and shows a spinner that the user cannot dismiss. An OperationResult
 * with that name, delivered on the main thread, then either returns a file Uri with RESULT_OK or
 * shows an error. Cancel returns RESULT_CANCELED. The EventBus registration lasts from onCreate to
 * onDestroy.
 */
package com.zentaro.maginonSmartLED.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;
import com.zentaro.maginonSmartLED.R;
import com.zentaro.maginonSmartLED.control.event.BitmapChange;
import com.zentaro.maginonSmartLED.control.event.OperationResult;
import com.zentaro.maginonSmartLED.tool.BitmapUtils;
import com.zentaro.maginonSmartLED.tool.OperateHardware;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * A simple implementation of Cropping
 *
 */
public class Activity_crop_image extends Activity {
    /**
     * Intent extra keys; IMAGE matches the literal "image" that onCreate reads, so callers may use
     * either.
     */
    public static final String WIDTH ="width";
    public static final String HEIGHT ="height";
    public static final String IMAGE ="image";
    public static final String RATIO_X="RatioX";
    public static final String RATIO_Y="RatioY";
    private CropImageView cropImageView;
    private ImageView imageView;
    private int ratioX,ratioY;
    private ProgressDialog progressDialog;
	/**
	 * One name ties three things together: the posted BitmapChange, the filter on incoming
	 * results, and the returned file temp.png.
	 */
	private String fileName="temp";

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Registering before any crop is posted ensures the save outcome (OperationResult) reaches
        // onEventMainThread; onDestroy unregisters.
        EventBus.getDefault().register(this);
		setContentView(R.layout.activity_activity_crop_image);
        init();
        final Intent intent=getIntent();
        Uri uri=intent.getParcelableExtra("image");
        // A missing ratio extra defaults to 1, so with neither extra the crop is square.
        ratioX=intent.getIntExtra(RATIO_X,1);
        ratioY=intent.getIntExtra(RATIO_Y,1);
        int width=OperateHardware.getSreenWidth(getApplicationContext());
        // The screen width is passed as both bounds. A null result (for example an unreadable Uri)
        // is replaced by a bundled drawable, so the cropper always gets a bitmap.
        Bitmap bitmap= BitmapUtils.sizeBitmap(uri,width,width,getApplicationContext());
        if(bitmap==null){
            bitmap= BitmapFactory.decodeResource(getResources(), R.drawable.btn_takephoto);
        }
        cropImageView.setImageBitmap(bitmap);
        cropImageView.setAspectRatio(ratioX, ratioY);
        // With the ratio fixed, the crop frame can only resize at RatioX:RatioY, so the fragment's
        // 1:1 request always yields a square image.
        cropImageView.setFixedAspectRatio(true);
        cropImageView.setGuidelines(1);

	}
    private void init(){
        cropImageView= (CropImageView) findViewById(R.id.CropImageView);
        findViewById(R.id.txv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.txv_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap= cropImageView.getCroppedImage();
                // The crop is posted before the dialog is built. The dialog cannot be cancelled,
                // so the user stays on this screen until a matching OperationResult closes it.
                EventBus.getDefault().post(new BitmapChange(bitmap,fileName,true));
                progressDialog = new ProgressDialog(Activity_crop_image.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getResources().getString(R.string.saving));
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });
    }
    /**
     * Results are matched by name against fileName, so results for other saves are ignored.
     * Success returns the saved PNG; Failed shows an error and leaves the user on this screen; any
     * other value does nothing.
     */
    public void onEventMainThread(OperationResult operationResult){
        if(operationResult.name.equals(fileName)&&operationResult.result==OperationResult.Success) {
            Intent intent=new Intent();
            // The returned Uri is built as external storage root + "/Eboy/" + "temp.png".
            Uri uri=Uri.fromFile(new File(Environment.getExternalStorageDirectory().toString()+"/Eboy/",fileName+".png"));
            intent.putExtra(IMAGE,uri);
            progressDialog.cancel();
            setResult(RESULT_OK,intent);
            finish();
        }else if(operationResult.name.equals(fileName)&&operationResult.result==OperationResult.Failed){
            Toast.makeText(this,R.string.error,Toast.LENGTH_SHORT).show();
            progressDialog.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
