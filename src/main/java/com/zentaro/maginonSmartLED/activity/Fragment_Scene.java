/*
 * Lists scenes in a single-choice grid and applies the one the user picks. A tap calls
 * checkAllLight on the chosen Scene and shows its background image; a long press does the same and
 * then opens Activity_Scene_Info with the scene's ID. The grid's adapter is taken from the shared
 * State in every onResume, and State saves the scenes when the view is destroyed.
 */
package com.zentaro.maginonSmartLED.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.zentaro.maginonSmartLED.R;
import com.zentaro.maginonSmartLED.State;
import com.zentaro.maginonSmartLED.adapter.SceneAdapter;
import com.zentaro.maginonSmartLED.model.Scene;

public class Fragment_Scene extends Fragment
{
    private static final String TAG = "Fragment_Scene";
    private ImageView fm_bg = null;
    private View fm_scene = null;
    private GridView gv_scene = null;
    private State state = State.getState();
    private SceneAdapter sceneAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registers this fragment with the shared State as soon as it is created, before any view
        // exists.
        state.setActivity_Fragment_Scene(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        fm_scene = inflater.inflate(R.layout.fragment_scene, null);


        this.gv_scene = (GridView) this.fm_scene.findViewById(R.id.gridView_scene);
        this.fm_bg = (ImageView) this.fm_scene.findViewById(R.id.imageView_fragment_background);
        this.setListener();
        return this.fm_scene;
    }

    private void setListener()
    {
        this.gv_scene.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        this.gv_scene.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id)
            {
                SceneAdapter adapter = ((SceneAdapter) parent.getAdapter());
                Scene mScene = adapter.getItem(position);
                mScene.checkAllLight();
                Fragment_Scene.this.fm_bg.setImageDrawable(mScene.getBackGroundBitmap(Fragment_Scene.this.getActivity().getApplicationContext()));
            }
        });
        this.gv_scene.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view,
                                           int position, long id)
            {
                SceneAdapter adapter = ((SceneAdapter) parent.getAdapter());
                Scene mScene = adapter.getItem(position);
                mScene.checkAllLight();

                Fragment_Scene.this.fm_bg.setImageDrawable(mScene.getBackGroundBitmap(Fragment_Scene.this.getActivity().getApplicationContext()));
                Intent intent = new Intent(Fragment_Scene.this.getActivity(), Activity_Scene_Info.class);
                // Activity_Scene_Info receives the chosen scene only through the SCENE_ID extra.
                intent.putExtra("SCENE_ID", mScene.getID());
                Fragment_Scene.this.startActivity(intent);
                // Returning true consumes the long press, so the tap listener does not also fire
                // for it.
                return true;
            }
        });
    }

    /**
     * Opens Activity_Scene_Edit with SCENE_ACTION set to 1; no scene ID is passed.
     */
    public void startSceneAdd()
    {
        Intent intent = new Intent(Fragment_Scene.this.getActivity(), Activity_Scene_Edit.class);
        intent.putExtra("SCENE_ACTION", 1);
        Fragment_Scene.this.startActivity(intent);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The adapter is set on every resume, not once in onCreateView, so the grid shows State's
        // current adapter after returning from the info or edit screens.
        sceneAdapter = state.getSceneAdapter();
        this.gv_scene.setAdapter(sceneAdapter);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }


    @Override
    public void onDestroyView()
    {
        Log.i(TAG, "Fragment  Destroy");
        // Scenes are saved while the view is torn down, before the superclass call.
        state.saveScene();
        super.onDestroyView();
    }
}
