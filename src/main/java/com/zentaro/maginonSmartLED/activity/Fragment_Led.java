/*
 * Runs the main LED screen, reading and changing the room list, view-page list, room adapters and
 * light adapter held by the State singleton, which it registers with. Rooms are paged four per
 * page as GridViews in a ViewPager, and the State change listener keeps pages, adapters and light
 * roomIds in step as rooms are added or removed. The master switch posts ColorChang or
 * ColorColdChange events for every light. Activity results drive gallery/camera → crop (request 3)
 * → room editing, and color requests 4 and 5 update State. onCreate loads State before
 * onCreateView builds the pager from its lists.
 */
package com.zentaro.maginonSmartLED.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentaro.maginonSmartLED.R;
import com.zentaro.maginonSmartLED.State;
import com.zentaro.maginonSmartLED.adapter.LightListAdapter;
import com.zentaro.maginonSmartLED.adapter.RoomAdapter;
import com.zentaro.maginonSmartLED.adapter.ViewPagerAdapter;
import com.zentaro.maginonSmartLED.control.ImageSelectDialog;
import com.zentaro.maginonSmartLED.control.event.ColorChang;
import com.zentaro.maginonSmartLED.control.event.ColorColdChange;
import com.zentaro.maginonSmartLED.model.Light;
import com.zentaro.maginonSmartLED.model.Room;
import com.zentaro.maginonSmartLED.tool.OperateHardware;
import com.zentaro.maginonSmartLED.view.DragView;
import com.zentaro.maginonSmartLED.view.HorizontalListView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

public class Fragment_Led extends Fragment  {

	private static final String TAG=Fragment_Led.class.getName();
	private List<Room> roomList;
	private List<View> viewPageList;
	private View fm_Led;
	private ViewPager viewPager;
	private ViewPagerAdapter viewPagerAdapter;

	private Context mContext;
	/**
	 * Mirrors the master switch; changeSwitch sets it from outside, and each click flips it.
	 */
	private boolean mSwitchOn = false;
	private static final int COLOR_REQUEST_CODE=4;
	private static final int ALL_COLOR_REQUEST_CODE=5;

	private HorizontalListView hv_ledList;

	private ImageView imageView_Switch;
	private TextView textView_Switch;
	/**
	 * Taken from the State singleton at construction, but setState can replace it.
	 */
	private State state=State.getState();
	private EventBus eventBus=EventBus.getDefault();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		mContext=getActivity().getApplicationContext();
		initDATA();
    }

    private void initDATA(){
		state.setFragment_LED(this);
		roomList=state.getRoomList();
		state.load();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fm_Led =inflater.inflate(R.layout.fragment_led,null);
		initViewPager();
		initView();
		setListener();
		return fm_Led;
	}

	private void initViewPager() {
		viewPager = (ViewPager) fm_Led.findViewById(R.id.vp_bg);
		viewPageList=state.getViewPageList();
		viewPagerAdapter=new ViewPagerAdapter(viewPageList);
		viewPager.setAdapter(viewPagerAdapter);
	}


	private void initView(){

		state.setDragView((DragView) fm_Led.findViewById(R.id.drag_view));
		imageView_Switch = (ImageView) fm_Led.findViewById(R.id.imageView_switch);
		textView_Switch = (TextView) fm_Led.findViewById(R.id.textView_switch);

		hv_ledList= (HorizontalListView) fm_Led.findViewById(R.id.list_horizontal);
		LightListAdapter ledAdapter=state.getFragment1LightAdapter();
		hv_ledList.setAdapter(ledAdapter);
		ledAdapter.setmView(hv_ledList);
	}
	private void changNumColumns(){
		int c;
		// Column rule: the first page gets one column only when exactly two rooms exist, otherwise
		// two; every later page always gets two.
		if(roomList.size()==2) {
			c=1;
		}else{
			c=2;
		}
		List<RoomAdapter> roomAdapterList=state.getRoomAdapterList();
		roomAdapterList.get(0).getGridView().setNumColumns(c);
		if(roomAdapterList.size()>=2) {
			for (int i = 1; i < roomAdapterList.size(); i++) {
				roomAdapterList.get(i).getGridView().setNumColumns(2);
			}
		}
	}
	private void setListener(){
		state.setStateChangedListener(new State.OnStateChangedListener() {
			@Override
			public void OnRoomListAdd(Room r) {
				if(roomList.contains(r)){
					Log.i(TAG, "had contains the room");
				}else {
					// The new room goes just before the current last entry, so that entry stays at
					// the end. For example, with 4 entries the room lands at index 3 and the old
					// last entry moves to index 4, on a new page.
					roomList.add(roomList.size() - 1, r);
					List<RoomAdapter> roomAdapterList=state.getRoomAdapterList();
					int roomSize=roomList.size();
					// Entries on the final page, with four per page; a value of 1 means the insert
					// just pushed the last entry onto a new page.
					int NumLastPage=roomSize%4;
					if(roomList.size()==2){
						RoomAdapter r1=new RoomAdapter(mContext,roomList,1);
						GridView g=new GridView(mContext);
						g.setAdapter(r1);
						r1.setView(g);
						roomAdapterList.add(r1);
						viewPageList.add(g);
						viewPagerAdapter.notifyDataSetChanged();
					}else if(roomList.size()==3){
						viewPageList.remove(viewPageList.size()-1);
						state.getRoomAdapterList().remove(state.getRoomAdapterList().size() - 1);
						viewPagerAdapter.notifyDataSetChanged();
						viewPager.setCurrentItem(0);
					}else if(NumLastPage==1&& roomList.size()>4){
						RoomAdapter r1=new RoomAdapter(mContext,roomList,roomAdapterList.size());
						GridView g=new GridView(mContext);
						g.setAdapter(r1);
						r1.setView(g);
						roomAdapterList.add(r1);
						viewPageList.add(g);
						viewPagerAdapter.notifyDataSetChanged();
					}

					// First page to refresh. Size 5: ceil(5/4)=2 minus 2 gives page 0, since the
					// new room sits at index 3. Size 7: 2−1 gives page 1, where both index 5 and
					// index 6 lie.
					int page =(int) Math.ceil((roomList.size()*1.0f)/4);

					if(NumLastPage==1){
						page=page-2;
					}else{
						page=page-1;
					}
					for(int i=page;i<roomAdapterList.size();i++){
						roomAdapterList.get(i).notifyDataSetChanged();
					}
					Log.i(TAG, "OnRoomListAdd complete");
					changNumColumns();
				}
			}

			@Override
			public void OnRoomListEdit(int id) {
				// Adapters hold four rooms each, so room index id/4 is its page; for example id 6
				// → adapter 1.
				state.getRoomAdapterList().get((int) Math.floor(id/4)).notifyDataSetChanged();
			}

			@Override
			public void OnRoomListRemove(Room r) {
				Log.i(TAG, "roomlist before" + roomList.size());
				List<Room> AllRoomList=state.getRoomList();
				List<RoomAdapter> roomAdapterList=state.getRoomAdapterList();
				// rIndex is where r sat before removal; rooms from there on shift back one slot.
				int rIndex=AllRoomList.lastIndexOf(r);
				AllRoomList.remove(r);
				// A light's roomId is its room's cell on the page, so the rooms that shift back
				// renumber their lights.
				for(int i=rIndex;i<AllRoomList.size();i++){
					for(Light l:AllRoomList.get(i).getLight()){
						// i%4 is the room's cell on its page, so for example the room now at index
						// 5 gets roomId 1.
						l.setRoomId(i%4);
					}
				}
				int NumLastPage=AllRoomList.size()%4;
				if(AllRoomList.size()==2){
					RoomAdapter r1=new RoomAdapter(mContext,roomList,1);
					GridView g=new GridView(mContext);
					g.setAdapter(r1);
					r1.setView(g);
					roomAdapterList.add(r1);
					viewPageList.add(g);
					viewPagerAdapter.notifyDataSetChanged();
				}
				// Pages from the removed room's page onward show shifted rooms, so each is
				// refreshed.
				int page=(int) Math.floor(rIndex/4f);
				for(int i=page;i<roomAdapterList.size();i++){
					roomAdapterList.get(i).notifyDataSetChanged();
				}
				// A multiple of four after removal (for example 5 → 4) means the final page is now
				// empty, so it is dropped with its adapter.
				if(NumLastPage==0||roomList.size()==1){
					viewPageList.remove(viewPageList.size()-1);
					state.getRoomAdapterList().remove(state.getRoomAdapterList().size()-1);
					viewPagerAdapter.notifyDataSetChanged();
				}
				Log.i(TAG, "roomlist after" + roomList.size());
				changNumColumns();

			}
		});
		imageView_Switch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Turning off sends every light's current color with false, then repaints all
				// views through the "ALL_DEVICE" key.
				if (mSwitchOn) {

					imageView_Switch.setImageResource(R.drawable.btn_off);
					textView_Switch.setText(R.string.turn_on_all);
					Log.e(TAG,"check size"+state.getAllLight().size());
					for (Light l : state.getAllLight()) {
						eventBus.post(new ColorChang(l.getAddress(),l.getColor(),false));
					}
					state.updateViewColor("ALL_DEVICE",-1,false);
				} else {
					imageView_Switch.setImageResource(R.drawable.btn_on);
					textView_Switch.setText(R.string.turn_off_all);
					for(Light l:state.getAllLight()){
						// Turning on restores each light in its own mode: cold/warm lights get
						// their cold and warm values, the others their stored color.
						if(l.isInColdWarmState){
							Log.e(TAG,l.getAddress()+" "+l.getCold()+" "+l.getWarm());
							eventBus.post(new ColorColdChange(l.getAddress(),l.getCold(),l.getWarm()));

						}else {
							eventBus.post(new ColorChang(l.getAddress(), l.getColor(),true));
						}
					}
					state.updateViewColor("ALL_DEVICE",-1,true);
				}
				mSwitchOn = !mSwitchOn;
			}
		});
	}
	public void showDialog(){
		ImageSelectDialog.buildDialog(this);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_CANCELED) {
			String address="";
			int c=0;
		boolean isColdWarm=false;
			// Address, color and cold/warm flag are read only for the two color requests; other
			// results may not carry these extras.
			if (requestCode==COLOR_REQUEST_CODE||requestCode==ALL_COLOR_REQUEST_CODE) {
				address = data.getStringExtra("ADDRESS");
				c = data.getIntExtra("COLOR",-1);
				isColdWarm=data.getBooleanExtra("ISCOLDWARM",false);
			}
			switch (requestCode) {
				case 0:
					// image picked from the gallery
					Uri uri = data.getData();
					startPhotoZoom(uri);

					break;
				case 1:
					// photo taken with the camera into DCIM/temp.jpg
					if(OperateHardware.existSDcard()){
						File path=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
						File tempFile=new File(path,"temp.jpg");
						Uri uri2 = Uri.fromFile(tempFile);
						startPhotoZoom(uri2);
					}else {
						Toast.makeText(getActivity(),R.string.no_sd,Toast.LENGTH_LONG).show();
					}
					break;
				case 3:
					// cropped image returned from Activity_crop_image
					Log.i(TAG,"get RESULT_IMAGE_CODE");
					Uri uri1 = data.getParcelableExtra("image");
					startRoomSetting(uri1,false,0);
					break;
				case COLOR_REQUEST_CODE:
					// Stores the cold/warm mode and values first, then repaints that address's
					// views with the returned color.
					state.setColdWarm(address, isColdWarm, data.getIntExtra("COLD", 0), data.getIntExtra("WARM", 0));
					state.updateViewColor(address,c,true);
					break;
				case ALL_COLOR_REQUEST_CODE:
					// Handled exactly like COLOR_REQUEST_CODE.
					state.setColdWarm(address, isColdWarm, data.getIntExtra("COLD", 0), data.getIntExtra("WARM", 0));
					state.updateViewColor(address,c,true);
					break;
				default:
					Log.i(TAG, "onActivityResult " + requestCode);
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Opens the cropper with a 1:1 ratio under request 3, whose result onActivityResult passes on
	 * to startRoomSetting.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent(mContext, Activity_crop_image.class);
		intent.putExtra("image",uri);
		intent.putExtra(Activity_crop_image.RATIO_X, 1);
		intent.putExtra(Activity_crop_image.RATIO_Y, 1);
		startActivityForResult(intent, 3);
	}
	/**
	 * Room editing is started without awaiting a result. An edit passes TYPE "ROOM_ID" with ID,
	 * and a new room passes TYPE "URI" with the image Uri as intent data.
	 */
	public void startRoomSetting(Uri uri,boolean isEdit,int id){
		Intent intent=new Intent(getActivity(),Activity_Room_Edit.class);
		if(isEdit){
			intent.putExtra("TYPE","ROOM_ID");
			intent.putExtra("ID",id);
			startActivity(intent);
		}else {
			intent.putExtra("TYPE", "URI");
			intent.setData(uri);
			startActivity(intent);
		}

	}

    /**
     * The color screen's result returns under COLOR_REQUEST_CODE, carrying ADDRESS, COLOR,
     * ISCOLDWARM, COLD and WARM.
     */
    public void startSetColorActivity(String address,int color){
        Intent intent=new Intent(getActivity(),Activity_color_setting.class);
        intent.putExtra("ADDRESS",address);
        intent.putExtra("COLOR",color);
        startActivityForResult(intent, COLOR_REQUEST_CODE);
    }
	public void changeSwitch(boolean b){
		if(b){
			imageView_Switch.setImageResource(R.drawable.btn_on);
			textView_Switch.setText(R.string.turn_off_all);
			mSwitchOn=true;
		}else {
			imageView_Switch.setImageResource(R.drawable.btn_off);
			textView_Switch.setText(R.string.turn_on_all);
			mSwitchOn=false;
		}
	}



	@Override
	public void onResume() {
		super.onResume();
		// Reapplies the column rule whenever the fragment returns, then has State check the
		// lights' on/off state.
		changNumColumns();
		state.isAllTurn();
		Log.i(TAG,"onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void setState(State state) {
		this.state = state;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	public GridView getCurrentView(){
		// Every page this fragment adds is a GridView, which the cast relies on.
		return (GridView) viewPageList.get(viewPager.getCurrentItem());
	}
}
