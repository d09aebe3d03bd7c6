/*
 * Groups GIF views by a string tag inside one shared instance, so a caller can start or stop every
 * GIF registered under one tag at once. addImage appends to the tag's list, startImage and
 * stopImage loop over that list, and clear stops and clears each view before dropping every tag.
 */
package com.velrinex.teacher.fromstudent;

import com.felipecsl.gifimageview.library.GifImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * <p>gif图片的管理</p>
 *
 */
public class GifManager {
	
	/**
	 * Lazily created by the synchronized getInstance; the map itself is not synchronized.
	 */
	private static GifManager instance = null;
	
	private GifManager() {};
	
	public static synchronized GifManager getInstance() {
		
		if(instance == null) {
			instance = new GifManager();
		}
		return instance;
	}
	
	/**
	 * Lists allow duplicates; a view added twice is started and stopped twice.
	 */
	private HashMap<String, ArrayList<GifImageView>> images = new HashMap<String, ArrayList<GifImageView>>();
	
	/**
	 * 通过tag来添加gif来进行管理，这样方便gif进行停止或播放
	 * @param tag 可以是课程的id
	 * @param gif
	 */
	public void addImage(String tag, GifImageView gif) {
		
		// First add for a tag creates its list.
		ArrayList<GifImageView> gifs = images.get(tag);
		if(gifs == null) {
			gifs = new ArrayList<GifImageView>();
		}
		
		gifs.add(gif);
		images.put(tag, gifs);
	}
	
	/**
	 * Unknown or empty tags are a no-op; startImage behaves the same way.
	 */
	public void stopImage(String tag) {
		
		ArrayList<GifImageView> gifs = images.get(tag);
		if(gifs != null && gifs.size() > 0) {			
			stopAnimation(gifs);
		}
	}
	
	private void stopAnimation(ArrayList<GifImageView> gifs) {
		for (int i = 0; i < gifs.size(); i++) {
			GifImageView g = gifs.get(i);
			g.stopAnimation();
		}
	}
	
	private void clearAnimation(ArrayList<GifImageView> gifs) {
		for (int i = 0; i < gifs.size(); i++) {
			GifImageView g = gifs.get(i);
			g.clearAnimation();
		}
	}
	
	public void startImage(String tag) {
		
		ArrayList<GifImageView> gifs = images.get(tag);
		if(gifs != null && gifs.size() > 0) {			
			startAnimation(gifs);
		}
		
	}

	private void startAnimation(ArrayList<GifImageView> gifs) {
		for (int i = 0; i < gifs.size(); i++) {
			GifImageView g = gifs.get(i);
			g.startAnimation();
		}
	}
	
	/**
	 * 清除所有的gif引用
	 */
	public void clear() {		
		// Each list is stopped, then cleared, before the whole map is emptied.
		Iterator<Entry<String, ArrayList<GifImageView>>> it = images.entrySet().iterator(); 		
		while(it.hasNext()) {
			
			Map.Entry<String, ArrayList<GifImageView>> entry = (Map.Entry<String, ArrayList<GifImageView>>) it.next();
			ArrayList<GifImageView> value = entry.getValue();

			stopAnimation(value);
			clearAnimation(value);
		}
		
		images.clear();
	}
}
