/*
 * Persists lights, rooms and scenes as JSON text in two app-private files and rebuilds model
 * objects from them. writeJson and writeSceneJson build a JSONObject from the lists, turn it into
 * one string and hand it to writeFile; parseLight, parseRoom and parseScene take the text from
 * readFile and walk its arrays back into Light, Room and Scene objects. Lights and rooms share one
 * file, so parseLight and parseRoom each read and parse that whole file on their own. The key
 * strings in the nested key classes tie writers to readers, so renaming one makes files already
 * saved unreadable. Parse failures are logged, and whatever was built up to that point is
 * returned.
 */
package com.zentaro.maginonSmartLED.tool;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.zentaro.maginonSmartLED.activity.MainActivity;
import com.zentaro.maginonSmartLED.model.Light;
import com.zentaro.maginonSmartLED.model.Room;
import com.zentaro.maginonSmartLED.model.Scene;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	private static final String TAG = "JsonUtils";
	private static final String FILE_ROOM_LIGHT_NAME = "room_light_config";
	private static final String FILE_SCENE_NAME = "scene_config";

	/**
	 * Keys for light entries in both files: the room file uses address, name, RoomUUID, x and y,
	 * while scene entries use address, color, name and isTurn.
	 */
	static class LightKey {
		static final String list = "LightList";
		static final String address = "address";
		static final String color = "color";
		static final String isTurn = "isTurn";
		static final String name = "name";
		static final String RoomUUID = "RoomUUID";
		static final String x = "x";
		static final String y = "y";
	}

	static class RoomKey {
		static final String list = "RoomList";
		static final String ID = "ID";
		static final String RoomName = "RoomName";
	}

	/**
	 * SceneKey.list names the top-level scene array; each scene's own lights sit under
	 * LightKey.list.
	 */
	static class SceneKey {
		static final String list = "SceneList";
		static final String ID = "ID";
		static final String SceneName = "SceneName";
		static final String isUnifyColor = "isUnifyColor";
	}

	/**
	 * Saves the lights and rooms to FILE_ROOM_LIGHT_NAME.
	 * The "RoomPlus" placeholder room is not saved.
	 */
	public static boolean writeJson(List<Light> lights, List<Room> rooms, MainActivity context) {
		// The whole string is built before writeFile is called, so a failure while building
		// returns false without opening the file, and the last saved contents stay in place.
		String str;
		try {
			JSONObject json = new JSONObject();
			JSONArray lightList = new JSONArray();
			JSONArray roomList = new JSONArray();
			// Color and on/off state are not stored here, which is why parseLight fills them with
			// fixed values.
			for (Light l : lights) {
				JSONObject tJsonObject = new JSONObject();
				tJsonObject.put(LightKey.address, l.getAddress());
				tJsonObject.put(LightKey.name, l.getName());
				tJsonObject.put(LightKey.RoomUUID, l.getRoomUUID());
				tJsonObject.put(LightKey.x, l.x);
				tJsonObject.put(LightKey.y, l.y);
				lightList.put(tJsonObject);
			}
			for (Room r : rooms) {
				// The RoomPlus entry is left out of the saved list; a room whose getID() returns
				// null throws here and makes the method return false.
				if (!r.getID().equals("RoomPlus")) {
					JSONObject tJsonObject = new JSONObject();
					tJsonObject.put(RoomKey.ID, r.getID());
					tJsonObject.put(RoomKey.RoomName, r.getRoomNameString());
					roomList.put(tJsonObject);
				}
			}
			json.put(LightKey.list, lightList);
			json.put(RoomKey.list, roomList);
			str = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "create  " + FILE_ROOM_LIGHT_NAME + " err " + e);
			return false;
		}
		return writeFile(FILE_ROOM_LIGHT_NAME, str, context);
	}

	/**
	 * An empty or missing file makes the JSONObject constructor throw, giving an empty list; an
	 * entry lacking any of the five keys stops the loop, and later entries are dropped.
	 */
	public static List<Light> parseLight(MainActivity mainActivity) {
		List<Light> lights = new ArrayList<Light>();
		String result = readFile(FILE_ROOM_LIGHT_NAME, mainActivity);
		try {
			JSONObject json = new JSONObject(result);
			Log.i(TAG, "read json " + json.toString());
			JSONArray llist = json.getJSONArray(LightKey.list);
			for (int i = 0; i < llist.length(); i++) {
				JSONObject l = llist.getJSONObject(i);
				// Passes 0 and true where parseScene passes the saved color and isTurn values,
				// since the room file holds neither.
				Light light = new Light(l.getString(LightKey.address), 0, true, true, l.getString(LightKey.name));
				light.setRoomUUID(l.getString(LightKey.RoomUUID));
				light.x = l.getInt(LightKey.x);
				light.y = l.getInt(LightKey.y);
				lights.add(light);
			}
		} catch (JSONException _Ex) {
			Log.i(TAG, "parse json err " + _Ex);
			_Ex.printStackTrace();
		}
		return lights;
	}

	/**
	 * Reads the same file as parseLight and builds only the rooms, with no lights attached.
	 */
	public static List<Room> parseRoom(MainActivity mainActivity) {
		List<Room> rooms = new ArrayList<Room>();
		String result = readFile(FILE_ROOM_LIGHT_NAME, mainActivity);
		if (!result.equals("") && result != null) {
			try {
				JSONObject json = new JSONObject(result);
				Log.i(TAG, "read json " + json.toString());
				JSONArray rlist = json.getJSONArray(RoomKey.list);
				for (int i = 0; i < rlist.length(); i++) {
					JSONObject r = rlist.getJSONObject(i);
					// The inner try lets a room missing ID or RoomName be skipped on its own while
					// the rest of the list still loads.
					try {
						// RoomPlus is filtered again so a file holding that entry does not add it
						// to the list.
						if (!r.getString(RoomKey.ID).equals("RoomPlus")) {
							Room room = Room.createRoom(r.getString(RoomKey.ID), r.getString(RoomKey.RoomName), null);
							rooms.add(room);
						}
					} catch (JSONException _Ex) {
						Log.i(TAG, "parse json err " + _Ex);
					}
				}
			} catch (JSONException _Ex) {
				Log.i(TAG, "parse json err " + _Ex);
				_Ex.printStackTrace();
			}
		}
		return rooms;
	}

	/**
	 * Saves the scenes and their lights to FILE_SCENE_NAME.
	 */
	public static boolean writeSceneJson(List<Scene> sceneList, Activity context) {
		// Each scene stores its own copy of every light's color and on/off state, so scenes keep
		// their settings apart from the room file.
		String str;
		try {
			JSONObject json = new JSONObject();
			JSONArray sceneArray = new JSONArray();
			for (Scene s : sceneList) {
				JSONObject sceneObject = new JSONObject();
				sceneObject.put(SceneKey.ID, s.getID());
				sceneObject.put(SceneKey.SceneName, s.getSceneName());
				sceneObject.put(SceneKey.isUnifyColor, s.isUnifyColor());
				JSONArray lightArray = new JSONArray();
				for (Light l : s.getAllLight()) {
					JSONObject tLightJsonObject = new JSONObject();
					tLightJsonObject.put(LightKey.address, l.getAddress());
					tLightJsonObject.put(LightKey.color, l.getColor());
					tLightJsonObject.put(LightKey.name, l.getName());
					tLightJsonObject.put(LightKey.isTurn, l.isTurnOn);
					lightArray.put(tLightJsonObject);
				}
				sceneObject.put(LightKey.list, lightArray);

				sceneArray.put(sceneObject);
			}
			json.put(SceneKey.list, sceneArray);
			str = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "create " + FILE_SCENE_NAME + "  err " + e);
			return false;
		}
		return writeFile(FILE_SCENE_NAME, str, context);
	}

	/**
	 * One malformed scene or light ends the loop; scenes added before it are still returned.
	 */
	public static List<Scene> parseScene(Activity mainActivity) {
		List<Scene> sceneList = new ArrayList<Scene>();
		String result = readFile(FILE_SCENE_NAME, mainActivity);
		if (!result.equals("") && result != null) {
			try {
				JSONObject json = new JSONObject(result);
				Log.i(TAG, "parse   " + FILE_SCENE_NAME + "  " + json.toString());
				JSONArray sceneArray = json.getJSONArray(SceneKey.list);
				for (int i = 0; i < sceneArray.length(); i++) {
					JSONObject s = sceneArray.getJSONObject(i);
					Scene scene = Scene.createScene(s.getString(SceneKey.SceneName), null,
							s.getString(SceneKey.ID));
					scene.setUnifyColor(s.getBoolean(SceneKey.isUnifyColor));
					JSONArray lightArray = s.getJSONArray(LightKey.list);
					for (int j = 0; j < lightArray.length(); j++) {
						JSONObject l = lightArray.getJSONObject(j);
						// The fourth argument is always true; color and isTurn come from the saved
						// entry.
						Light light = new Light(l.getString(LightKey.address), l.getInt(LightKey.color),
								l.getBoolean(LightKey.isTurn), true, l.getString(LightKey.name));
						scene.addLight(light);
					}
					sceneList.add(scene);
				}
			} catch (JSONException _Ex) {
				Log.i(TAG, "parse json err " + _Ex);
				_Ex.printStackTrace();
			}
		}
		return sceneList;
	}

	/**
	 * Returns "" when the file is missing or unreadable, because openFileInput throws
	 * FileNotFoundException, which is an IOException.
	 */
	private static String readFile(String fileName, Activity context) {
		String str = "";
		try (FileInputStream fis = context.openFileInput(fileName)) {
			byte[] buff = new byte[1024];
			// collect all bytes first so multi-byte characters are not split between chunks
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int len = 0;
			while ((len = fis.read(buff)) > 0) {
				bos.write(buff, 0, len);
			}
			// toString() decodes with the platform default charset, the same one data.getBytes()
			// uses in writeFile.
			str = bos.toString();
			Log.i(TAG, "read " + fileName + " success" + str);
		} catch (IOException e) {
			e.printStackTrace();
			Log.i(TAG, "read  " + fileName + "err " + e);
		}
		return str;
	}

	/**
	 * MODE_PRIVATE replaces the previous contents; true is returned only when the write finishes
	 * without an exception.
	 */
	private static boolean writeFile(String fileName, String data, Activity context) {
		boolean isOK = false;
		Log.i(TAG, "save  start" + fileName + "  " + data);
		try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
			fos.write(data.getBytes());
			Log.i(TAG, "save  success " + fileName);
			isOK = true;
		} catch (IOException e) {
			e.printStackTrace();
			Log.i(TAG, "save IOError " + fileName + "  " + e);
			isOK = false;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "save Error" + fileName + "  " + e);
			isOK = false;
		}
		return isOK;
	}
}
