/*
 * Static helpers write a Bitmap as PNG or read one back, optionally through FileEncrypter's cipher
 * streams. A lazily created singleton keeps every bitmap it decodes or is handed in a map keyed by
 * hashCode. Bitmaps decoded from resources also go into a second map keyed by resource id, so
 * getBitmap can reuse them. recycleAllBitmaps recycles and forgets everything. recycleBitmap takes
 * one bitmap out of both maps and recycles it.
 */
package com.alvira.framework;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BitMapManager {

	public static final void saveBitmapToPng(Bitmap bitmap, File path) throws IOException {
		saveBitmapToPng(bitmap, path, false);
	}
	public static final void saveBitmapToPng(Bitmap bitmap, File path, boolean isEncrypt) throws IOException {
		OutputStream fos = null;
		try {
			if(isEncrypt){
				fos = FileEncrypter.getOutputStream(path);
			}else {
				fos = new FileOutputStream(path);
			}
			// compress reports failure by returning false rather than throwing, so false becomes
			// an IOException. The quality of 100 has no effect on lossless PNG.
			if (fos != null && !bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
				throw new IOException("PNG not written: " + path);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any other failure, such as a cipher setup exception from FileEncrypter, is wrapped,
			// so callers only deal with IOException.
			throw e instanceof IOException ? (IOException) e : new IOException(e);
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
	} 
	public static final Bitmap loadBitmap(File file) throws Exception{
		return loadBitmap(file, false);
	}
	public static final Bitmap loadBitmap(File file, boolean isEncrypt) throws Exception{
		InputStream is = null;
		if(isEncrypt){
			is = FileEncrypter.getInputStream(file);
		}else {
			is = new FileInputStream(file);
		}
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		is.close();
		return bitmap;
	}
	

	private static volatile BitMapManager _instance;
	private Map<Integer, Bitmap> _map;
	private Map<Integer, Bitmap> _idMap;// 이미 resourceId에 의해서 생성되었을 경우 재활용된다.

	/**
	 * Double-checked locking; the volatile field makes a fully built instance visible to other
	 * threads.
	 */
	public static BitMapManager getInstance() {
		if (_instance == null) {
			synchronized (BitMapManager.class) {
				if (_instance == null) {
					_instance = new BitMapManager();
				}
			}
		}
		return _instance;
	}

	private BitMapManager() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;/**
		 * 비트맵이 메모리가 부족해서 리사이클하는 것을 허용 false면 나중에 리사이클을 통해서 회수
		 * 왜냐하면 리사이클을 명시적으로 호출하라고 되어있기 때문임
		 */
		try {
			BitmapFactory.Options.class.getField("inNativeAlloc").setBoolean(options, true);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		_map = new HashMap<Integer, Bitmap>();
		_idMap = new HashMap<Integer, Bitmap>();
	}

	/**
	 * Only resource-decoded bitmaps are found here. On a miss, the resource is decoded and
	 * registered in both maps.
	 */
	public synchronized  Bitmap getBitmap(Resources res, int resId) {
		Bitmap bitmap = _idMap.get(resId);
		if (bitmap == null) {
			bitmap = createBitmap(res, resId);
		}
		return bitmap;
	}
	/**
	 * Unlike the resource version, a failed decode returns null and nothing is stored. File
	 * bitmaps go only into the hash map, so getBitmap never finds them.
	 */
	public  synchronized  Bitmap createBitmap(File path){
		Bitmap bitmap = BitmapFactory.decodeFile(path.getAbsolutePath());
		if (bitmap != null) {
			_map.put(bitmap.hashCode(), bitmap);
		}
		return bitmap;
	}

	public  synchronized  Bitmap createBitmap(Resources res, int resId) {
		Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
		_map.put(bitmap.hashCode(), bitmap);
		_idMap.put(resId, bitmap);
		return bitmap;
	}

	public synchronized  void maintainBitmap(Bitmap bitmap) {
		_map.put(bitmap.hashCode(), bitmap);
	}
	public synchronized void recycleAllBitmaps(){
		Iterator<Bitmap> ir = _map.values().iterator();
		while(ir.hasNext()){
			Bitmap bitmap = ir.next();
			bitmap.recycle();
		}
		_map.clear();
		_idMap.clear();
	}
	public synchronized  void recycleBitmap(Bitmap bitmap) {
		Bitmap map = _map.remove(bitmap.hashCode());
		// values().remove drops one entry whose value equals this bitmap, which frees that
		// resource id for a later getBitmap to decode again.
		_idMap.values().remove(bitmap);
		if (map == null) {
			bitmap.recycle();// 관리 대상이 아니면 즉시 리사이클
		} else {
			map.recycle();// 관리대상이면 맵에서 제거 한 후 리사이클
		}
	}
}
