/*
 * Holds the app-wide state of the LED controller in one eagerly built instance: rooms, scenes,
 * found lights, their list adapters and the fragments that show them. setActivity_Fragment_Size
 * and setFragment_LED must run before load, which registers this object with EventBus and, once
 * per process, loads lights, rooms and scenes, from JSON or from built-in defaults on first run.
 * LightFind and LightLost events, handled on the main thread, move lights between the found lists
 * and the JSON-loaded list. Room and scene changes post BitmapChange, whose background handler
 * rewrites the JSON and then saves or deletes the bitmap file under the item's ID.
 */
package com.zentaro.maginonSmartLED;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.zentaro.maginonSmartLED.activity.Fragment_Led;
import com.zentaro.maginonSmartLED.activity.Fragment_Music;
import com.zentaro.maginonSmartLED.activity.Fragment_Scene;
import com.zentaro.maginonSmartLED.activity.MainActivity;
import com.zentaro.maginonSmartLED.adapter.LightListAdapter;
import com.zentaro.maginonSmartLED.adapter.MusicLightAdapter;
import com.zentaro.maginonSmartLED.adapter.RoomAdapter;
import com.zentaro.maginonSmartLED.adapter.SceneAdapter;
import com.zentaro.maginonSmartLED.adapter.SceneLightAdapter;
import com.zentaro.maginonSmartLED.control.event.BitmapChange;
import com.zentaro.maginonSmartLED.control.event.ColorChang;
import com.zentaro.maginonSmartLED.control.event.ColorColdChange;
import com.zentaro.maginonSmartLED.control.event.LightFind;
import com.zentaro.maginonSmartLED.control.event.LightLost;
import com.zentaro.maginonSmartLED.model.Light;
import com.zentaro.maginonSmartLED.model.Room;
import com.zentaro.maginonSmartLED.model.Scene;
import com.zentaro.maginonSmartLED.model.Song;
import com.zentaro.maginonSmartLED.tool.JsonUtils;
import com.zentaro.maginonSmartLED.tool.OperateHardware;
import com.zentaro.maginonSmartLED.tool.OperaterFile;
import com.zentaro.maginonSmartLED.view.DragView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class State {

	private static final State state= new State();
	private static final String TAG = "State";
	/**
	 * Set once the first full load finishes, so later load calls only check the EventBus
	 * registration and never reload or duplicate rooms and scenes.
	 */
	private boolean isLoad =false;
	/**
	 * Copy-on-write because saveData iterates it on the EventBus background thread while the main
	 * thread adds or removes rooms.
	 */
	private List<Room> roomList =new CopyOnWriteArrayList<Room>();
	private List<RoomAdapter> roomAdapterList = new ArrayList<RoomAdapter>();
	private List<Scene> sceneList = new ArrayList<Scene>();
	/**
	 * Backs fragment1LightAdapter; it starts empty and grows only as LightFind reports lights.
	 */
	private List<Light> lightList =new ArrayList<Light>();
	/**
	 * Lights parsed from JSON that have not been found yet; LightFind removes entries with a
	 * matching address and LightLost puts lost lights back.
	 */
	private List<Light> lightList_old =new ArrayList<Light>();
	/**
	 * Every light currently found, fed by LightFind and shrunk by LightLost; copy-on-write since
	 * saveData reads it off the main thread.
	 */
	private List<Light> listAllLight = new CopyOnWriteArrayList<Light>();
	private List<Song> songList=new ArrayList<Song>();


	private LightListAdapter fragment1LightAdapter;
	private SceneAdapter sceneAdapter;
	private SceneLightAdapter sceneLightAdapter;
	private MusicLightAdapter musicLightAdapter;

	/**
	 * One GridView page per RoomAdapter, built by roomAdjust and returned by getViewPageList.
	 */
	private List<View> viewList=new ArrayList<View>();

	private boolean isFirstLoad;
	private MainActivity mActivity;
	private Fragment_Led fragment_led;
	private Fragment_Music fragment_music;
	private Fragment_Scene fragment_scene;
	
	private OnStateChangedListener mStateChangedListener;
	private DragView dragView;
	private Context mContext;
	private EventBus eventBus;
	public int viewPageWidth;
	public int viewPageHeight;
public 	int lightWidth;
	/**
	 * lightWidth is 60 dp in pixels, filled lazily by load the first time it is still 0.
	 */
	public float dip2pxScale;

	public static final String ISCOLDWARM = "ISCOLDWARM";
	public static final String COLD = "COLD";
	public static final String WARM = "WARM";
	public static final String ADDRESS = "ADDRESS";
	public static final String COLOR = "COLOR";
	/**
	 * Passing ALL_DEVICE as the address makes setColdWarm, updateViewColor and backPrimaryColor
	 * act on every light in listAllLight.
	 */
	public static final String ALL_DEVICE = "ALL_DEVICE";
	
	
	
	
	private State() {


	}

	public static State getState()
	{
		return state;
	}

	/**
	 * Must run before load, which does nothing while mContext is null; the page height is set
	 * equal to the screen width, giving a square page.
	 */
	public void setActivity_Fragment_Size(Context context,MainActivity mActivity){
		this.mActivity=mActivity;
		this.mContext = context;
		dip2pxScale = OperateHardware.dip2pxScale(context);
		viewPageWidth=OperateHardware.getSreenWidth(context);
		viewPageHeight=viewPageWidth;
	}
	public void setFragment_LED(Fragment_Led fragment){
		this.fragment_led=fragment;
	}
	public void setActivity_Fragment_Scene(Fragment_Scene fragment){
		this.fragment_scene=fragment;
	}

	public MainActivity getmActivity() {
		return mActivity;
	}

	public Fragment_Led getFragment_led() {
		return fragment_led;
	}

	public Fragment_Scene getFragment_scene() {
		return fragment_scene;
	}

	/**
	 * Safe to call again: a second call finds EventBus already registered and isLoad true, so it
	 * changes nothing.
	 */
	public void load() {

		if (mContext!=null) {
			eventBus = EventBus.getDefault();
			if (lightWidth==0) {
				lightWidth=OperateHardware.dip2px(state.getContext(),60);
			}

			// An EventBusException from registration is only logged, and loading still goes on.
			try {
				if (!eventBus.isRegistered(this)) {
					eventBus.register(this);
				}
			}catch (EventBusException e){
				Log.i(TAG, e.getMessage());
			}
			Log.i(TAG,"isLoad "+ isLoad);
			if (!isLoad) {

				// Decides whether loadRoom and loadScene build defaults or read saved JSON.
				isFirstLoad = mActivity.firstLoad();

				loadLight();
				loadRoom();
				loadScene();
				isLoad = true;
			}
		}
	}

	/**
	 * Adapters are created only when null, so the views keep the same adapter instances; the music
	 * adapter shares listAllLight and so sees every found light.
	 */
	private void loadLight() {
		lightList_old.clear();
		lightList_old.addAll(JsonUtils.parseLight(mActivity));
		if (fragment1LightAdapter==null){
				fragment1LightAdapter = new LightListAdapter(mContext, lightList);
		}
		if (musicLightAdapter==null){
			musicLightAdapter=new MusicLightAdapter(mContext,listAllLight);
		}
	}

	/**
	 * Runs only while roomList is empty. It reads resources through fragment_led, so
	 * setFragment_LED must have been called before load.
	 */
	private void loadRoom() {
		Log.e(TAG, "Load Room");
		if (roomList.isEmpty()) {
			Room create = Room.createRoomPlus(mContext);
			roomList.add(create);

			List<Room> rList;
			Bitmap b;
			Bitmap bedRoom = BitmapFactory.decodeResource(
					fragment_led.getResources(), R.drawable.bed_room);
			// On first run a single bedroom is created and a BitmapChange is posted so its JSON
			// entry and bitmap file get written.
			if (isFirstLoad) {
				create = new Room(bedRoom, mActivity.getResources().getString(R.string.bedroom));
				// Inserting at size() - 1 keeps the room from Room.createRoomPlus, added first, as
				// the last entry. Every loaded or default room goes in front of it, before the save.
				roomList.add(roomList.size() - 1, create);
				eventBus.post(new BitmapChange(create.getRoomBg(), create.getID(), true));
			} else {
				rList = JsonUtils.parseRoom(mActivity);
				Log.e(TAG, rList.toString());

				for (Room r : rList) {
					b = OperaterFile.readBitmap(r.getID());
					// A room whose saved bitmap cannot be read falls back to the bed_room
					// drawable.
					if (b == null) {
						b = bedRoom;
					}
					r.setRoomBg(b);
					roomList.add(roomList.size() - 1, r);
				}
			}

			roomAdjust();

		}
	}

	/**
	 * ids and names are parallel arrays: on first run scene i gets names[i] and drawable ids[i],
	 * and the scenes are written after each add. Later runs use ids[0] as the fallback image.
	 */
	private void loadScene() {
		Bitmap b;
		Scene scene;
		int[] ids={R.drawable.mode1,R.drawable.mode2,R.drawable.mode3,R.drawable.mode4};
		int[]names={R.string.reading_time,R.string.cool,R.string.captivate,R.string.romantic};
		if (isFirstLoad) {
			for (int i=0;i<4;i++) {
				scene = new Scene(mActivity.getResources().getString(names[i]), BitmapFactory.decodeResource(
						mContext.getResources(),ids[i]));
				eventBus.post(new BitmapChange(scene.getBitmap(), scene.getID(), true));
				sceneList.add(scene);
				saveScene();
			}
		}else{
			Bitmap readTime = BitmapFactory.decodeResource(mContext.getResources(),
					ids[0]);


			List<Scene> sList = JsonUtils.parseScene(mActivity);
			for (Scene s : sList) {
				b = OperaterFile.readBitmap(s.getID());
				if (b == null) {
					b=readTime;
				}
				s.setBitmap(b);
				sceneList.add(s);
			}
		}
		sceneAdapter=new SceneAdapter(mContext,sceneList);
		sceneLightAdapter=new SceneLightAdapter(mContext,listAllLight);
	}

	/**
	 * Builds one RoomAdapter and GridView per page, each adapter bound to roomList, its page index
	 * and its GridView. With exactly 2 rooms two pages are made (indices 0 and 1). Otherwise the
	 * count is ceil(size / 4): 5 rooms give ceil(1.25) = 2 pages, and 4 rooms give 1.
	 */
	private void roomAdjust() {
		if (roomList.size() == 2) {
			RoomAdapter r = new RoomAdapter(mContext,
					roomList, 0);
			RoomAdapter two=new RoomAdapter(mContext, roomList, 1);
			roomAdapterList.add(r);
			roomAdapterList.add(two);
			GridView g = new GridView(mContext);
			g.setAdapter(r);
			r.setView(g);
			GridView two_g = new GridView(mContext);
			two_g.setAdapter(two);
			two.setView(two_g);

			viewList.add(g);
			viewList.add(two_g);
		}else {
			int page = (int) Math.ceil(roomList.size() / 4f);
			for (int i = 0; i < page; i++) {
				RoomAdapter r = new RoomAdapter(mContext,
						roomList, i);
				roomAdapterList.add(r);
				GridView g = new GridView(mContext);
				g.setAdapter(r);
				r.setView(g);
				viewList.add(g);
			}
		}
	}


	public List<View> getViewPageList(){
		return viewList;
	}

	public LightListAdapter getFragment1LightAdapter(){
		return fragment1LightAdapter;
	}

	public List<Room> getRoomList() {
		return roomList;
	}

	public List<RoomAdapter> getRoomAdapterList(){
		return roomAdapterList;
	}

	public SceneAdapter getSceneAdapter(){
		return sceneAdapter;
	}

	public void addRoom(Room r){
		// The room joins roomList before the save (onEventAsync) runs on another thread.
		mStateChangedListener.OnRoomListAdd(r);
		eventBus.post(new BitmapChange(r.getRoomBg(), r.getID(), true));
	}

	/**
	 * setStateChangedListener must have been called first. Posting isAdd false makes the
	 * background handler delete the room's bitmap file after rewriting the JSON.
	 */
	public void removeRoom(Room r){
		mStateChangedListener.OnRoomListRemove(r);
		eventBus.post(new BitmapChange(r.getRoomBg(), r.getID(),false));
	}

	public void setStateChangedListener(OnStateChangedListener stateChangedListener) {
		mStateChangedListener = stateChangedListener;
	}

	/**
	 * id is a position in roomList, not the room's ID string.
	 */
	public void editRoom(int id) {
		Room r = roomList.get(id);
		eventBus.post(new BitmapChange(r.getRoomBg(), r.getID(),true));
		mStateChangedListener.OnRoomListEdit(id);
	}

	public interface OnStateChangedListener{
		void OnRoomListRemove(Room r);
		void OnRoomListAdd(Room r);

		void OnRoomListEdit(int id);
	}

	public Context getContext() {
		return mContext;
	}

	public DragView getDragView() {
		return dragView;
	}

	public void setDragView(DragView dragView) {
		this.dragView = dragView;
	}

	public GridView getCurrentView(){
		return fragment_led.getCurrentView();
	}

	/**
	 * Writes every found light except those whose room UUID is LIGHT_LIST, together with all
	 * rooms. It is synchronized with saveScene so two writes never overlap.
	 */
	public synchronized void saveData(){
		ArrayList<Light> list = new ArrayList<Light>();
		for (Light l : listAllLight){
			if (!l.getRoomUUID().equals("LIGHT_LIST"))
				list.add(l);
		}
		if (roomList.size()==1){
			Log.d(TAG, Thread.currentThread().getStackTrace().toString());
		}
		JsonUtils.writeJson(list,roomList,mActivity);
	}

	public synchronized void saveScene(){
		JsonUtils.writeSceneJson(sceneList,mActivity);
	}

	/**
	 * Ignores an address already in listAllLight. Otherwise the new light takes the default light
	 * name, joins listAllLight and lightList, and its JSON copy leaves lightList_old.
	 */
	public void onEventMainThread(LightFind event){

		boolean isHas = false;

		for (Light l : listAllLight){
			if (l.getAddress().equals(event.address)){
				isHas = true;
			}
		}
		if (!isHas){
			Light newLight = new Light(event.address,event.color,event.isTurn
							,event.isInColdWarm
							,getContext().getResources().getString(R.string.light));
			if (event.isInColdWarm){newLight.setColdAndWarm(event.cold,event.warm);}

			listAllLight.add(newLight);
			//数据来源于json
			List<Light> list = new ArrayList<Light>();
			Log.i(TAG, "lightList_old size " + lightList_old.size());
			for (Light l : lightList_old){
				if (l==null){
					Log.i(TAG,"lightList_old  "+"Light null ");
					continue;
				}
				if (l.getAddress().equals(event.address)&&!l.getAddress().equals("LIGHT_LIST"))
					list.add(l);
			}
			// Collected first and removed after the loop, so lightList_old is not changed while it
			// is being iterated.
			lightList_old.removeAll(list);
			isHas=false;
			for (Light lt : lightList){
				if (lt.getAddress().equals(event.address)){
					isHas = true;
				}
			}
			if (!isHas) {
				lightList.add(newLight);
				fragment1LightAdapter.notifyDataSetChanged();
				musicLightAdapter.notifyDataSetChanged();
			}

		}
	}
	
	/**
	 * The last light in listAllLight with the lost address goes back into lightList_old, replacing
	 * an equal entry or appended. It then leaves the light adapter, every room that shows it, and
	 * listAllLight.
	 */
	public void onEventMainThread(LightLost event){
		Log.i(TAG,"LightLost"+event.address);
		Light lost=null;
		for (Light all:listAllLight){
			if (all.getAddress().equals(event.address)){
				lost=all;
			}
		}
		if (lost!=null) {
			int index = lightList_old.lastIndexOf(lost);
			if (index >= 0) {
				lightList_old.set(index,lost);
			}else {
				lightList_old.add(lost);
			}
			fragment1LightAdapter.removeItem(lost);

			for (Room r : roomList){
				// A copy, since the matching light is removed from the room inside the loop.
				for (Light l:new ArrayList<Light>(r.getLight())){
				if (l.getAddress().equals(event.address)){
					try{
						View view=l.getView();
						// A matching light without a view stays in its room; only drawn lights are
						// removed and detached from their FrameLayout parent.
						if (view!=null) {
							r.removeLight(l);
							FrameLayout p = (FrameLayout) l.getView().getParent();
							p.removeView(l.getView());
						}
					}catch (Exception e){
						Log.i(TAG,e.getMessage());
					}
				}
			}}
			listAllLight.remove(lost);
			musicLightAdapter.notifyDataSetChanged();
		}
	}


	public void removeAllLightInRoom() {
		for (Room r : roomList ){
			r.removeAllLight();
		}
	}

/**
 * Subscribers named onEventAsync are called on a background thread, so saveData is synchronized
 * and roomList, which the main thread changes meanwhile, is a copy-on-write list.
 * The JSON is written before the bitmap file for the same ID is saved or deleted.
 */
public void	onEventAsync(BitmapChange event){
			saveData();
		if (event.isAdd) {
			OperaterFile.saveBitmap2Temp(event.bitmap, event.fileName, mContext);
		}else {
			OperaterFile.delBitmap(event.fileName);
		}
}
	public List<Light> getAllLight(){return listAllLight;}

	/**
	 * A single address goes through getLight, so an unknown address changes the first found light
	 * instead.
	 */
	public void  setColdWarm(String address, boolean isInColdWarm, int cold, int warm){
		if (address.equals(ALL_DEVICE)){
			for (Light l:listAllLight){
				setColdWarm(l,isInColdWarm,cold,warm);
			}
		}else {
			Light light=getLight(address);
			setColdWarm(light,isInColdWarm,cold,warm);
		}
	}

	/**
	 * cold and warm are stored only when entering cold-warm state; leaving it keeps the last
	 * values.
	 */
	public void setColdWarm(Light light,boolean isInColdWarm,int cold,int warm){
		if (isInColdWarm){
			light.setColdAndWarm(cold,warm);
		}
		light.setInColdWarmState(isInColdWarm);
	}

	/**
	 * A color of -1 keeps each light's current color. Lights with room ID -1 have no room view to
	 * redraw, so for them only the list adapter is refreshed; for ALL_DEVICE the adapter is always
	 * refreshed.
	 */
	public void  updateViewColor(String address, int color,boolean isTurn){

		Log.i(TAG,"update "+address+" "+color+" "+isTurn);
		if (address.equals(ALL_DEVICE)) {
			Log.e(TAG,"updateViewColor meow 2");
			for (Light l:listAllLight){
				Log.e(TAG,"updateViewColor meow");
				l.isTurnOn=isTurn;
				l.setColor(color == -1 ? l.getColor() : color);
				if (l.getRoomId() != -1) {
					drawLight(l,isTurn);
				}
			}
			fragment1LightAdapter.notifyDataSetChanged();
		}else{
			Light light=null;
			for (Light l:listAllLight){
				if (l.getAddress().equals(address)){
					light=l;
				}
			}
			if (light!=null) {
				light.isTurnOn=isTurn;
				light.setColor(color == -1 ? light.getColor() : color);
				if (light.getRoomId() != -1) {
					drawLight(light,isTurn);
				}else {
				fragment1LightAdapter.notifyDataSetChanged();}
			}
		}
	}

	/**
	 * A light that is off is drawn black. The light must already have a view.
	 */
	public void drawLight(Light l,boolean isTurn){
		Bitmap b=OperateHardware.getBitmap(isTurn?l.getColor():Color.BLACK,
				mContext);
		l.getView().setImageBitmap(b);
	}


	// Updates the master switch only when every light shares the same on/off state
	public void isAllTurn(){
		// Trace: on, on gives changeSwitch(true); off, off gives changeSwitch(false); on, off or
		// off, on returns early. An empty list reaches changeSwitch(false).
		boolean isAll=false;
		boolean expected=true;
		for (Light l:listAllLight){
			if (l.isTurnOn==isAll){
				expected=isAll;
				continue;
			}
			if (l.isTurnOn!=expected){
				return;
			}
			isAll=expected;
		}
		fragment_led.changeSwitch(isAll);
	}

	/**
	 * Returns null when no scene has the ID.
	 */
	public Scene getScene(String sceneId){
		Scene s=null;
		for (Scene scene:sceneList){
			if (scene.getID().equals(sceneId)){
				s=scene;
				break;
			}
		}
		return s;
	}

	public SceneLightAdapter getSceneLightAdapter(){
		return sceneLightAdapter;
	}

	/**
	 * isAdd false makes the background handler delete the scene's bitmap file.
	 */
	public void removeScene(Scene scene) {
		eventBus.post(new BitmapChange(scene.getBitmap(), scene.getID(), false));
		sceneList.remove(scene);
		sceneAdapter.notifyDataSetChanged();
	}

	public void addScene(Scene scene) {
		eventBus.post(new BitmapChange(scene.getBitmap(), scene.getID(), true));
		sceneList.add(scene);
		sceneAdapter.notifyDataSetChanged();
	}

	/**
	 * Posting isAdd true again overwrites the scene's bitmap file under the same ID.
	 */
	public void editScene(Scene scene) {
		eventBus.post(new BitmapChange(scene.getBitmap(), scene.getID(), true));
		sceneAdapter.notifyDataSetChanged();
	}

	public List<Song> getSongList(){
		return songList;
	}

	public Fragment_Music getFragment_music() {
		return fragment_music;
	}

	public void setFragment_music(Fragment_Music fragment_music) {
		this.fragment_music = fragment_music;
	}

	public MusicLightAdapter getMusicLightAdapter() {
		return musicLightAdapter;
	}

	/**
	 * Returns the first match. With no match it returns the first found light, and with no lights
	 * at all get(0) throws IndexOutOfBoundsException.
	 */
	public Light getLight(String address){
		Light light=null;
		for (Light l:listAllLight){
			if (l.getAddress().equals(address)){
				light=l;
				break;
			}
		}
		return light!=null?light:listAllLight.get(0);
	}

	public void backPrimaryColor(String address){
		if (address.equals(ALL_DEVICE)){
			for (Light l:listAllLight){
				backPrimaryColor(l);
			}
		}else{
			backPrimaryColor(getLight(address));
		}
	}

	/**
	 * Re-sends the light's stored state: its cold and warm values as ColorColdChange when in
	 * cold-warm state, otherwise its color and on/off flag as ColorChang.
	 */
	public void backPrimaryColor(Light light){

		if (light.isInColdWarmState){
			ColorColdChange cold=new ColorColdChange
					(light.getAddress(),light.getCold(),light.getWarm());
			eventBus.post(cold);
		}else {
			ColorChang colorChang = new ColorChang(light.getAddress(),
					light.getColor(), light.isTurnOn);
			eventBus.post(colorChang);
		}
	}


	/**
	 * lightList_old and the lights held by rooms are left untouched.
	 */
	public void cleanLight() {
		lightList.clear();
		listAllLight.clear();
	}
}
