package com.zentaro.maginonSmartLED.bluetooth;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.zentaro.maginonSmartLED.State;
import com.zentaro.maginonSmartLED.activity.Activity_color_setting;
import com.zentaro.maginonSmartLED.adapter.SceneLightAdapter;
import com.zentaro.maginonSmartLED.control.event.ColorChang;
import com.zentaro.maginonSmartLED.model.Light;

import de.greenrobot.event.EventBus;

/**
 * Listens on a scene's light grid (a SceneLightAdapter with its scene set): a click switches the
 * light on or off and records it in the scene; a long click opens the colour screen for that
 * light, whose result comes back to the activity as request code 4.
 */
public class GridViewLightListener implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private static final String TAG = GridViewLightListener.class.getSimpleName();
    /**
     * The activity's onActivityResult must test for this same code.
     */
    private static final int COLOR_REQUEST_CODE = 4;
    private Activity mActivity;
    private State state = State.getState();

    public GridViewLightListener(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SceneLightAdapter adapter = (SceneLightAdapter) parent.getAdapter();
        Light light = adapter.getItem(position);
        // The new state is the opposite of the light's current one.
        boolean turnOn = !light.isTurnOn;
        Log.i(TAG, "switch " + light.getAddress() + " " + turnOn);
        // The frame carries the light's current colour with the new on/off flag.
        EventBus.getDefault().post(new ColorChang(light.getAddress(), light.getColor(), turnOn));
        // The adapter's lights are State's own: this sets light.isTurnOn (and redraws its views)
        // before changLight redraws the grid and copies it into the scene.
        state.updateViewColor(light.getAddress(), -1, turnOn);
        adapter.changLight(light);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Light light = ((SceneLightAdapter) parent.getAdapter()).getItem(position);
        Intent intent = new Intent(mActivity, Activity_color_setting.class);
        intent.putExtra("ADDRESS", light.getAddress());
        intent.putExtra("COLOR", light.getColor());
        mActivity.startActivityForResult(intent, COLOR_REQUEST_CODE);
        // Returning true consumes the long click, so no onItemClick follows it.
        return true;
    }
}
