/*
 * Colour picker for one light, or for every light when the ADDRESS extra is "ALL_DEVICE", with
 * three tabs: a 12-segment colour wheel, an RGB ring picked by touch, and a cold/warm bar. In the
 * wheel and RGB tabs a pick sets the main bar; the bar's change listener redraws the glowing
 * preview in dragLight and sends the value through writeColor, while the cold/warm bar's listener
 * does the same through writeColdWarm. Both writers share one Timer and the isTimeColorChange
 * flag, so at most one write is pending and changes inside the 100 ms window are dropped. Complete
 * returns the last previewed colour, plus cold/warm levels when the last write run was cold/warm,
 * as RESULT_OK; Cancel and Back ask State to restore the light's colour.
 */
package com.zentaro.maginonSmartLED.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.anupcowkur.wheelmenu.WheelMenu;
import com.zentaro.maginonSmartLED.R;
import com.zentaro.maginonSmartLED.State;
import com.zentaro.maginonSmartLED.control.event.ColorChang;
import com.zentaro.maginonSmartLED.control.event.ColorColdChange;
import com.zentaro.maginonSmartLED.model.Light;
import com.zentaro.maginonSmartLED.view.ColorBarView;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class Activity_color_setting extends Activity {
	private static final String TAG ="Activity_color_setting";
	private static final int MENU_color = 1;
	private static final int MENU_rgb = 2;
	private static final int MENU_coldHot = 3;
	private Button buttonColors, buttonRGB, buttonColdHot,buttonCancel,buttonComplete;
	/**
	 * Tab currently shown; selectMenu compares against it to hide the old tab's views, and the
	 * main bar's listener uses it to choose between a colour write and a cold/warm write.
	 */
	private int current_menu = Activity_color_setting.MENU_color;
	private ColorBarView bar;
	private WheelMenu wheelMenu;
	private View  layoutLight,layoutDegree;
	private ImageView  iv_color_box, iv_rgb_tab, iv_rgb_select_handle;
	private State state;
	private ImageView view_light;
	/**
	 * isTimeColorChange is true while no write is scheduled: a writer sets it false when it
	 * schedules a task, and the task sets it true again when it runs.
	 */
	private boolean isAllLight, isTimeColorChange = true;
	private EventBus eventBus;
	private String mDeviceAddress;
	/**
	 * mColor tracks the colour last drawn by dragLight and is what Complete returns; coldDegree
	 * and warmDegree hold the levels last computed in writeColdWarm.
	 */
	private int primaryColor,mColor,coldDegree,warmDegree,mCold;
	private Light light;
	private TextView tv_cold,tv_warm;
	private ColorBarView view_coldHot_bar;
	/**
	 * Set by whichever timer task ran last: true after a cold/warm write, false after a colour
	 * write; Complete adds the COLD and WARM extras only when it is true.
	 */
	private boolean isColdWarm = false;
	/**
	 * Built on the first touch of the RGB tab and reused, scaled to the tab's width so touch
	 * coordinates index its pixels directly.
	 */
	private Bitmap rgbCache;
	private EditText et_light_name;
	// for color, define colors
	private int[] colors = new int[] { -1, -6422303, -15400930,
			-16318239, -16725535, -3809024, -1976320, -1996032,
			-15933184, -2031423, -2029056, -14810880 };

	public Activity_color_setting() {
		state = State.getState();
		eventBus = EventBus.getDefault();
		
	}
/**
 * One Timer serves both writers, so their tasks run one after another on its single thread.
 */
private final Timer timer=new Timer();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_color_setting);
		Intent intent = this.getIntent();
		mDeviceAddress = intent.getStringExtra("ADDRESS");
		mColor = primaryColor = intent.getIntExtra("COLOR", -1);
		// "ALL_DEVICE" selects every light, in which case no single Light is looked up and light
		// stays null.
		isAllLight=mDeviceAddress.equals("ALL_DEVICE");
		if(!isAllLight)
		light = state.getLight(mDeviceAddress);
		initView();
		setListener();
	}

	private void initView() {
		et_light_name =(EditText)findViewById(R.id.tx_light);
		et_light_name.setOnKeyListener(new View.OnKeyListener() {
			@Override
		public boolean onKey (View	v, int keyCode, KeyEvent event) 
		{
				// Enter and D-pad centre are consumed on both press and release so the field never
				// receives them; only the release hides the soft keyboard.
				boolean isComplete=false;
				if((keyCode==KeyEvent.KEYCODE_ENTER)||(keyCode==KeyEvent.KEYCODE_DPAD_CENTER))
				{
					if(event.getAction()==KeyEvent.ACTION_UP)
					{
					InputMethodManager inputMethodManager =
					        (InputMethodManager)  v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if(inputMethodManager.isActive())
					{
					    inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					}
					isComplete=true;
					
				}
				return isComplete;
			}
		});
		// For all lights there is no single name to edit, so the field shows a fixed label and is
		// disabled; Complete renames only a single light.
		if(isAllLight)
		{et_light_name.setText(R.string.all_light);
		et_light_name.setEnabled(false);}
		else
		{et_light_name.setEnabled(true);
		et_light_name.setText(light.getName());}
		tv_warm = (TextView) findViewById(R.id.textView_warm);
		tv_cold = (TextView) findViewById(R.id.textView_cold);
		view_coldHot_bar = (ColorBarView) findViewById(R.id.view_coldHot_bar);
		view_coldHot_bar.setColor(Color.YELLOW, false);
		bar = (ColorBarView) findViewById(R.id.view_color_bar);

		wheelMenu = (WheelMenu) findViewById(R.id.wheelMenu);
		// Twelve divisions match the twelve entries of colors, which the wheel listener indexes by
		// the selection 0 to 11.
		wheelMenu.setDivCount(12);
		wheelMenu.setWheelImage(R.drawable.bg_set_color);
		layoutLight = findViewById(R.id.layout_Light);
		layoutDegree = findViewById(R.id.layout_degree);
		view_light = (ImageView) findViewById(R.id.img_light_big);
		iv_color_box = (ImageView) findViewById(R.id.color_select_box);
		
		iv_rgb_tab = (ImageView) findViewById(R.id.iv_rgb);
		iv_rgb_select_handle = (ImageView) findViewById(R.id.rgb_select_handle);
		buttonColors = (Button) findViewById(R.id.bt_colors_setting);
		buttonRGB = (Button) findViewById(R.id.bt_rgb_setting);
		buttonColdHot = (Button) findViewById(R.id.bt_coldHot_setting);

		buttonCancel = (Button) findViewById(R.id.bt_cancel);
		buttonComplete = (Button) findViewById(R.id.bt_complete);

	}

	private void setListener() {
		wheelMenu.setWheelChangeListener(new WheelMenu.WheelChangeListener() {

			@Override
			public void onSelectionChange(int selection) {
				bar.setColor(colors[selection]);
			}
		});
		iv_rgb_tab.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Decoding on first touch means the tab has been laid out and has a width to scale
				// to.
				if (rgbCache == null) {
					rgbCache = BitmapFactory.decodeResource(getResources(),
							R.drawable.bg_set_rgb);
					int w = iv_rgb_tab.getWidth();
					rgbCache = Bitmap.createScaledBitmap(rgbCache, w, w, false);
				}

				// the center point of this view
				Point center = new Point(iv_rgb_tab.getWidth() / 2,
						iv_rgb_tab.getHeight() / 2);
				int handle_halfSize = iv_rgb_select_handle.getWidth() / 2;

				// the big radius,
				int radius_big = rgbCache.getHeight() / 2 - handle_halfSize;
				int radius_small = rgbCache.getHeight() / 4;

				if ((event.getAction() == MotionEvent.ACTION_MOVE)
						|| (event.getAction() == MotionEvent.ACTION_DOWN)) {
					// process the move event
					int x = (int) event.getX();
					int y = (int) event.getY();
					int xx = x - center.x;
					int yy = y - center.y;
					boolean isOut = ((xx * xx + yy * yy) > radius_big
							* radius_big) ? true : false;
					boolean isIn = ((xx * xx + yy * yy) < radius_small
							* radius_small) ? true : false;
					// Touches in the hole or outside the ring are consumed without moving the
					// handle or changing colour.
					if (isIn || isOut) {
						return true;
					}

					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) iv_rgb_select_handle
							.getLayoutParams();

					
					int color = Color.WHITE;
					// Pixels are read only strictly inside the bitmap bounds; anywhere else falls
					// back to white.
					if ((x < rgbCache.getWidth()) && (x > 0)
							&& (y < rgbCache.getHeight()) && (y > 0)) {
						color = rgbCache.getPixel(x, y);
					}

					// The margins place the handle's top-left corner so that its centre sits on
					// the touch point.
					lp.setMargins(x - handle_halfSize, y - handle_halfSize, 0, 0);
					iv_rgb_select_handle.setLayoutParams(lp);
					bar.setColor(color);

				}
				return true;
			}
		});
		bar.setOnBarChangedListenner(new ColorBarView.OnBarChangedListener() {
			@Override
			public void onBarChanged(int color) {
				// In cold/warm mode the main bar's red channel acts as brightness and becomes the
				// alpha of the cold/warm bar's colour for the preview; the colour passed in is not
				// used.
				if (current_menu == MENU_coldHot) {
					int per = Color.red(bar.getCurrentColor());
					int color_new = view_coldHot_bar.getCurrentColor();
					dragLight(Color.argb(per, Color.red(color_new), Color
							.green(color_new), Color.blue(color_new)));
					writeColdWarm();
				} else {

					dragLight(color);
					writeColor(color);
				}
				
			}

		});

		view_coldHot_bar
				.setOnBarChangedListenner(new ColorBarView.OnBarChangedListener() {
					@Override
					public void onBarChanged(int color) {
						
							// Brightness comes from the main bar's red channel, which selectMenu
							// sets to white on entering the cold/warm tab.
							int per = Color.red(bar.getCurrentColor());
							dragLight(Color.argb(per, Color.red(color), Color.green(color),
									Color.blue(color)));
							writeColdWarm();
						
					}
				});

		buttonRGB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectMenu(Activity_color_setting.MENU_rgb);
			}
		});
		buttonColors.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectMenu(Activity_color_setting.MENU_color);
			}
		});
		buttonColdHot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectMenu(Activity_color_setting.MENU_coldHot);
			}
		});

		buttonComplete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {if(!isAllLight)
			light.setName(et_light_name.getText().toString().trim());
				Intent intent = new Intent(Activity_color_setting.this,
						MainActivity.class);
				intent.putExtra("ADDRESS", mDeviceAddress);
				intent.putExtra("COLOR", mColor);

				// These extras follow the last write the timer actually ran, not the tab currently
				// shown.
				if (isColdWarm) {
					intent.putExtra("ISCOLDWARM", isColdWarm);
					intent.putExtra("COLD", coldDegree);
					intent.putExtra("WARM", warmDegree);
				}

				setResult(RESULT_OK, intent);
				finish();

			}
		});

		buttonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel();
			
			}
		});
	}
	private void cancel()
	{
		Intent intent = new Intent(Activity_color_setting.this,
				MainActivity.class);
		setResult(RESULT_CANCELED, intent);
		finish();
		// Drops a pending throttled write, then restores the colour the light had before this
		// screen changed it.
		timer.cancel();
		state.backPrimaryColor(mDeviceAddress);
	}
	@Override
	public void onBackPressed() {
		cancel();
		// cancel() has already set RESULT_CANCELED and finished; the super call then applies the
		// normal back handling.
		super.onBackPressed();
	}
	private void selectMenu(int newMenu) {
		// Re-selecting the current tab does nothing.
		if (current_menu != newMenu) {
			divVisibleView(current_menu);
			current_menu = newMenu;
			switch (newMenu) {
			case MENU_color:
				wheelMenu.setVisibility(View.VISIBLE);
				iv_color_box.setVisibility(View.VISIBLE);
				bar.setVisibility(View.VISIBLE);
				buttonColors.setSelected(true);
				break;
			case MENU_rgb:
				iv_rgb_select_handle.setVisibility(View.VISIBLE);
				iv_rgb_tab.setVisibility(View.VISIBLE);
				bar.setVisibility(View.VISIBLE);
				buttonRGB.setSelected(true);
				break;
			case MENU_coldHot:
				// The cold/warm tab moves the light preview to the top centre; divVisibleView
				// moves it back to the centre when that tab is left.
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layoutLight
						.getLayoutParams();
				lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				layoutLight.setLayoutParams(lp);

				view_coldHot_bar.setVisibility(View.VISIBLE);
				bar.setVisibility(View.INVISIBLE);
				// White gives the hidden main bar a red channel of 255, so cold/warm writes start
				// at full brightness.
				bar.setColor(Color.WHITE, false);
				layoutDegree.setVisibility(View.VISIBLE);
				buttonColdHot.setSelected(true);

				break;
			default:
				break;
			}
		}
	}

	private void divVisibleView(int viewtype) {
		switch (viewtype) {
		case MENU_color:
			wheelMenu.setVisibility(View.GONE);
			iv_color_box.setVisibility(View.GONE);
			buttonColors.setSelected(false);
			break;
		case MENU_rgb:
			iv_rgb_select_handle.setVisibility(View.GONE);
			iv_rgb_tab.setVisibility(View.GONE);
			buttonRGB.setSelected(false);
			break;
		case MENU_coldHot:
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layoutLight
					.getLayoutParams();
			lp.gravity = Gravity.CENTER;
			layoutLight.setLayoutParams(lp);

			view_coldHot_bar.setVisibility(View.GONE);
			layoutDegree.setVisibility(View.GONE);
			buttonColdHot.setSelected(false);
			break;
		default:
			break;
		}
	}

	
	private void dragLight(int color) {
		int w = view_light.getWidth();
		// The bitmap is a square of the preview's width; createBitmap rejects a width of 0, so
		// this only works once the view has been laid out.
		Bitmap LEDLight = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_4444);
		Canvas canvasTemp = new Canvas(LEDLight);
		Paint p = new Paint();
		p.setColor(color);
		p.setAntiAlias(true);
		canvasTemp.drawCircle(w / 2, w / 2, w / 2, p);

		// A solid disc is drawn first, then the same disc again with a gradient from the colour at
		// the centre to transparent at the rim, giving a glow over a solid base.
		int[] circleColors = new int[] { color, 0 };

		RadialGradient mRadialGradient = new RadialGradient(w / 2, w / 2,
				w / 2, circleColors, null, Shader.TileMode.REPEAT);
		p.setShader(mRadialGradient);

		canvasTemp.drawCircle(w / 2, w / 2, w / 2, p);
		view_light.setImageBitmap(LEDLight);
		// mColor follows the preview, so Complete returns whatever was drawn last, including the
		// alpha brightness from cold/warm mode.
		mColor = color;
	}

	
	private void writeColor(final int color) {
		// The task captures color when it is scheduled, so the value sent is the first change of
		// each 100 ms window and later changes in that window are dropped.
		TimerTask task= new TimerTask() {
		@Override
		public void run() {
			isTimeColorChange = true;
			Log.e(TAG, "i write color "+color);
			// For all lights allDevice posts one event per light; otherwise a single event goes to
			// this address.
			if (!allDevice(mDeviceAddress, color)) {

				eventBus
						.post(new ColorChang(mDeviceAddress, color, true));
			}
			isColdWarm = false;
		}
	};
			if(isTimeColorChange)
			{
			timer.schedule(task, ColorPeriod);
			isTimeColorChange=false;
			}
	}
	private final static long ColorPeriod=100;
/**
 * The levels are computed only when a task is actually scheduled, and the task reads coldDegree
 * and warmDegree when it runs, so it sends the values computed at scheduling.
 */
synchronized	private void writeColdWarm() {
			TimerTask task=new TimerTask() {
				
				@Override
				public void run() {
					isTimeColorChange = true;
					if (mDeviceAddress.equals("ALL_DEVICE"))
					{
						for(Light light:state.getAllLight())
							eventBus.post(new ColorColdChange(
									light.getAddress(), coldDegree, warmDegree));
					}
					else
						eventBus.post(new ColorColdChange(mDeviceAddress,
							coldDegree, warmDegree));
					isColdWarm = true;

				}
			};
			if (isTimeColorChange) {

				timer.schedule(task, ColorPeriod);
				isTimeColorChange = false;
				
					int color = view_coldHot_bar.getCurrentColor();
					// Maps the cold/warm bar's red channel to a warm level around 123, clamped to
					// 1..254, with cold as the rest of 255; both are then scaled by the main bar's
					// red as brightness. Example: red 213 gives 90*255/180 = 127, so w = 250 and c
					// = 5; at brightness 128 these become 125 and 2.
					int w = (Color.red(color) - 123) * 255 / 180 + 123;
					if (w > 254)
						w = 254;
					if (w < 1)
						w = 1;
					int c = 255 - w;
					tv_warm.setText("");
					tv_cold.setText("");
					w = (w * Color.red(bar.getCurrentColor())) / 255;
					c = (c * Color.red(bar.getCurrentColor())) / 255;
					Log.w("TIME","time"+1);
					coldDegree = c;
					warmDegree = w;
					Log.w("TIME","time"+2);
				
			}
		
	}

	private boolean allDevice(String mac, int color) {

		// Posts to each light known to State and returns true when the address is "ALL_DEVICE";
		// false tells the caller to post for the single address itself.
		if (mac.equals("ALL_DEVICE")) {
			for (Light light : state.getAllLight()) {
				eventBus.post(new ColorChang(light.getAddress(), color,
						true));
			}
		} else {
			return false;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) iv_rgb_select_handle
				.getLayoutParams();
		// Each resume puts the RGB handle back at a start position derived from State's
		// viewPageWidth.
		lp.setMargins(state.viewPageWidth / 2, state.viewPageWidth / 8, 0, 0);
		iv_rgb_select_handle.setLayoutParams(lp);
		// Selects the colour tab on first show, matching the starting value of current_menu.
		if (!buttonColors.isSelected() && !buttonRGB.isSelected()
				&& !buttonColdHot.isSelected()) {
			buttonColors.setSelected(true);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// By the time focus changes, view_light has been laid out, which dragLight needs for its
		// bitmap size.
		dragLight(mColor);

	}
	@Override
	protected void onDestroy()
	{
		// cancel() stops the timer's thread and drops its pending tasks; a second call after
		// cancel() has no further effect, and purge clears cancelled tasks from the queue.
		timer.cancel();
		timer.purge();
		super.onDestroy();
		
	}

}
