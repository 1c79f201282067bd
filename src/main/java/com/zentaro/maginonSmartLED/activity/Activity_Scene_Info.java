/*
 * Shows one scene, found in the shared State by the ID in the SCENE_ID extra, with its lights in a
 * grid and actions to edit or delete it. onCreate resolves the scene before setListener wires the
 * views, and onResume points State's SceneLightAdapter at that scene again each time the screen
 * returns. Colour picks arrive in onActivityResult under COLOR_REQUEST_CODE and are written into
 * both the scene and State's view colours.
 */
package com.zentaro.maginonSmartLED.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentaro.maginonSmartLED.R;
import com.zentaro.maginonSmartLED.State;
import com.zentaro.maginonSmartLED.adapter.SceneLightAdapter;
import com.zentaro.maginonSmartLED.bluetooth.GridViewLightListener;
import com.zentaro.maginonSmartLED.model.Scene;

public class Activity_Scene_Info extends Activity{
	private State state;
	private GridView gridView_light;
	private TextView textView_edit,textView_delete,textView_scene_name;
	public static final String SCENE_ID="SCENE_ID";
	private static final String TAG="Activity_Scene_Info";
	private Scene scene;
	public static final int COLOR_REQUEST_CODE=4;
	public Activity_Scene_Info(){
		state=State.getState();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_scene_setting);
		String id=getIntent().getStringExtra(SCENE_ID);
		// An unknown or missing ID leaves scene null, which setListener handles by closing the
		// screen.
		scene=state.getScene(id);
		setListener();
	}
	private void setListener(){
		gridView_light=(GridView)findViewById(R.id.gridView_light);
		// One listener object takes both short and long clicks on the light tiles, and it is given
		// this activity.
		GridViewLightListener listener=new GridViewLightListener(Activity_Scene_Info.this);
		gridView_light.setOnItemClickListener(listener);
		gridView_light.setOnItemLongClickListener(listener);
		textView_edit=(TextView)findViewById(R.id.txv_edit);
		textView_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Activity_Scene_Info.this, Activity_Scene_Edit.class);
				intent.putExtra(SCENE_ID, scene.getID());
				startActivity(intent);
				// Finishing here means the editor replaces this screen instead of returning to it.
				finish();
			}
		});
		textView_delete=(TextView)findViewById(R.id.txv_delete);
		textView_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				state.removeScene(scene);
				finish();
			}
		});
		textView_scene_name=(TextView)findViewById(R.id.txv_scene_name);
		// Without a scene the screen shows a notice and closes; only a found scene gets its name
		// shown.
		if(scene==null){
			Toast.makeText(this, R.string.noScene, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		textView_scene_name.setText(scene.getSceneName());
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Any result other than RESULT_CANCELED is taken as accepted, RESULT_OK included.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case COLOR_REQUEST_CODE:
				String address = data.getStringExtra("ADDRESS");
				int color=data.getIntExtra("COLOR", -1);
				// Giving one light its own colour ends the scene's single shared colour, so unify
				// is switched off.
				scene.setLightColor(address, color, true);
				scene.setUnifyColor(false);
				state.updateViewColor(address, color, true);
				break;
			default:
				break;
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is shared through State, so it is pointed at this scene on every resume
		// before being attached.
		SceneLightAdapter adapter=state.getSceneLightAdapter();
		adapter.setScene(scene);
		gridView_light.setAdapter(adapter);
	}
	@Override
	public void onDestroy() {
		Log.i(TAG, "destroy");
		super.onDestroy();
	}
}
