/*
 * Saves a list of Device objects to a named JSON file and loads it back, using one shared instance
 * bound to a "data" folder. The first getInstance call fixes that folder from the given context. A
 * write rebuilds the file as {"DevInfo":[{...}, ...]} with one object per device. A read reverses
 * that mapping and returns an empty list when the file is missing, empty or unparsable. The field
 * keys used by the write and read paths must stay in step.
 */
package com.youku.assistant.util;

import android.content.Context;
import android.util.Log;

import com.youku.assistant.model.Device;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton that stores the device list as JSON under the app's private files
 * directory, as it holds Wi-Fi passwords.
 */
public class ReadWriteUtils {
	
	/**
	 * Created on first getInstance and reused; read and write paths build file names from its
	 * dataPath.
	 */
	private static ReadWriteUtils INSTANCE;
	private String dataPath = null;
	/**
	 * Scratch objects reused across writes; each write replaces them, so the fields hold only the
	 * last device and array written.
	 */
	private JSONObject jsonObject;
	private JSONArray jsonArray;

	
	private ReadWriteUtils(Context context){
		initPath(context);
	}
	
	private void initPath(Context context){
		// Resolves to "<files dir>/data", which is created on first use.
		File file = new File(context.getFilesDir(), "data");
		if (!file.exists()) {
			file.mkdirs();
		}
		dataPath = file.getAbsolutePath();
		Log.e("ArrayList", file.getAbsolutePath() );
	}
	
	//单例模式
	public static ReadWriteUtils getInstance(Context context){
		// The context is used only on the first call; later calls return the existing instance
		// whatever context they pass.
		if(INSTANCE == null){
			INSTANCE = new ReadWriteUtils(context);
		}
		return INSTANCE;
	}
	
	//把ArrayList<Device>以JSON形式保存到本地
	public void writeTDevArrayListToFile(	String devInfoFileName ,	ArrayList<Device> devInfoArray ){
		FileOutputStream fos = null;
		// The old file is deleted and recreated, so a write always replaces the previous list
		// rather than merging with it.
		File file = new File(INSTANCE.dataPath+"/" + devInfoFileName);
		if(file.exists()){
			file.delete();
		}
		try {
			file.createNewFile();
			// If creating or opening the file throws, fos stays null and the later write and close
			// are skipped.
			fos = new FileOutputStream(file);    //输出流
		} catch (IOException e) {
			e.printStackTrace();
		}

		// For a null or empty list, the file is left at zero length, which the read path treats as
		// an empty list.
		if( devInfoArray != null &&  devInfoArray.size() != 0){
			int idArrayLength = devInfoArray.size();
			jsonArray = new JSONArray();
			JSONObject devInfoObject = new JSONObject();

			// 循环创建jsonObject、放入jsonArray
			for (int i = 0; i < idArrayLength; i++) {
				jsonObject = new JSONObject();

				try {
					// A JSONException on one device skips only that device; the others are still
					// added to the array.
					jsonObject.put("id", devInfoArray.get(i).getPeerid());
					jsonObject.put("bssid", devInfoArray.get(i).getBssid());
					jsonObject.put("name", devInfoArray.get(i).getName());
					jsonObject.put("wifi_password", devInfoArray.get(i).getWifiPassword());
					jsonObject.put("ssid", devInfoArray.get(i).getSsid());
					jsonObject.put("capabilities", devInfoArray.get(i).getCapabilities());
					jsonObject.put("devType", devInfoArray.get(i).getDevType());
					jsonObject.put("info", devInfoArray.get(i).getInfo());
					jsonObject.put("host", devInfoArray.get(i).getHost());
					// The stored protocol is always 1, and the read path ignores it and sets 1
					// itself.
					jsonObject.put("connection_protocol", 1);  //连接协议固定写为1
					jsonArray.put(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			try {
				devInfoObject.put("DevInfo", jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}  //放入jsonObj中，作为头部数据
			String jsonString = devInfoObject.toString();
			// Encoded with the platform default charset, which matches the decoding in
			// bos.toString on read.
			byte[] byteInfo = jsonString.getBytes();
			try {
				if (fos != null) {
					fos.write(byteInfo);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (fos != null) {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	

	//读取本地保存的ArrayList<Device>文件，如果不存在返回空的ArrayList<Device>
	public ArrayList<Device> readTDevArrayListFromFile(String devInfoFileName){
		FileInputStream fis = null;
		ArrayList<Device> devInfoArrayList = new ArrayList<Device>();
		try {
			File file = new File(INSTANCE.dataPath+"/" + devInfoFileName);
			
			if(file.exists()){
				fis = new FileInputStream(file);    //输入流
			}else{
				Log.i("list", "ArrayListString    exists" );
				return devInfoArrayList;
			}
			StringBuilder sb = new StringBuilder();

			byte[] buffer = new byte[1024];
			// A zero-length file returns the empty list before any parsing.
			if (fis.available() != 0) {
				int length = 0;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Reads 1024-byte chunks until end of stream, so files larger than one buffer are
				// collected whole.
				while((length = fis.read(buffer)) != -1){
					bos.write(buffer, 0, length);
				}
				sb.append(bos.toString());
			}else{
				return devInfoArrayList;
			}

			String devInfoArrayString = sb.toString();

			//解析JSON字符串
			JSONObject jsonObject = new JSONObject(devInfoArrayString);
			// 获取jsonArray
			JSONArray jsonArray = jsonObject.getJSONArray("DevInfo");
			// 循环，获取jsonArray中的jsonObject
			for (int i = 0; i < jsonArray.length(); i++) {
				Device devInfo = new Device();
				JSONObject job = jsonArray.getJSONObject(i);
				// Every key is read with getString/getInt, which throws if a key is absent.
				// Parsing then stops, and only the devices added before that entry are returned.
				String peerId = job.getString("id");
				String name = job.getString("name");
				String bssid = job.getString("bssid");
				String ssid = job.getString("ssid");
				String capabilities = job.getString("capabilities");
				String wifiPassword = job.getString("wifi_password");
				String host = job.getString("host");
				String info = job.getString("info");
				int devType = job.getInt("devType");
				// 设置Device
				devInfo.setConnectionProtocal((byte) 1);
				devInfo.setBssid(bssid);
				devInfo.setSsid(ssid);
				devInfo.setCapabilities(capabilities);
				devInfo.setWifiPassword(wifiPassword);
				devInfo.setPeerid(peerId);
				devInfo.setName(name);
				devInfo.setDevType(devType);
				devInfo.setInfo(info);
				devInfo.setHost(host);
				devInfoArrayList.add(devInfo);
			}                    
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return devInfoArrayList;
	}
}
