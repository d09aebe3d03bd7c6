/*
 * Gives file paths and small file helpers for the app: course image and voice files under a
 * per-user, per-progress folder on external storage, strings stored in files named by the key's
 * hash, Java object serialization, and a readable size of the cache folder. Each path helper
 * creates missing directories before it returns. wipeCache and getCacheSize work on the "cache"
 * folder in the app's internal files directory, while saveString and getString use the "cache"
 * folder under the external storage root. Sizes are summed recursively and formatted in B, KB, MB
 * or GB.
 */
package com.velrinex.teacher.fromstudent;

import android.os.Environment;

import com.velrinex.teacher.application.AppApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * <p>Title: 文件操作工具类</p>
 *
 */
public class FileUtils {

	public static final String DOWNLOAS_FILES = "downloads";//课程图片缓存文件夹
	public static final String OBJECT_FILES = "course";//对象序列化目录
	public static final String CACHE_FILES = "cache";//缓存
	
	/**
	 * 获取SD卡下文件目录的路径
	 * @param fileName 文件目录的名字
	 * @return
	 */
	public static File getPath(String fileName) {
		
		// Path is the external storage root plus "/jdxk/" plus the name; mkdirs runs only when
		// missing, and its result is not checked.
		String path = Environment.getExternalStorageDirectory() + "/jdxk/" + fileName;//sd路径
		File file = new File(path);
		if(!file.exists()) {
			file.mkdirs();
		}
		
		return file;
	}
	
	/**
	 * 返回本地课程图片的缓存路径
	 * @param progressId 课程progressId 
	 * @param url 课程图片的url 用来作为命名文件
	 * @return
	 */
	public static File getCourseImagePath(long progressId, String url) {
		
		// User id of the last login, or -1 when none is stored, so files then go under a "-1"
		// folder.
		long uid = FileConfig.Instance().getValue("last_login", "uid",-1L);
		String dir = Environment.getExternalStorageDirectory() + "/jdxk/" + DOWNLOAS_FILES + "/" + uid + "/" + progressId + "/image";
		File file = new File(dir);
		if(!file.exists()) {
			file.mkdirs();
		}
				
		// The file name is whatever Util.getMD5 returns for the url, so the same url always maps
		// to the same file.
		File newFile = new File(file, Util.getMD5(url));
		
		return newFile;
	}
	
	public static File getCourseIndexPath() {
		
		long uid = FileConfig.Instance().getValue("last_login", "uid",-1L);
		String dir = Environment.getExternalStorageDirectory() + "/jdxk/" + DOWNLOAS_FILES + "/" + uid;
		File file = new File(dir);
		if(!file.exists()) {
			file.mkdirs();
		}
		return file;
	}
	
	public static File getCourseVoicePath(long progressId, String url) {
		
		long uid = FileConfig.Instance().getValue("last_login", "uid",-1L);
		String dir = Environment.getExternalStorageDirectory() + "/jdxk/" + DOWNLOAS_FILES + "/" + uid + "/" + progressId + "/voice";
		File file = new File(dir);
		if(!file.exists()) {
			file.mkdirs();
		}
		
		// Name is the url's last path segment, so "a/b/c.mp3" gives "c.mp3"; a url without "/"
		// gives lastIndexOf -1 and the whole url is used.
		String name = "" + url.subSequence(url.lastIndexOf("/") + 1, url.length());
		File newFile = new File(file, name);
		
		return newFile;
	}

	/**
	 * 清除缓存
	 */
	public static void wipeCache() {
		// Internal files directory, not the external root that getPath uses.
		File cacheDir = new File(AppApplication.getInstance().getFilesDir(), FileUtils.CACHE_FILES);
		deleteFilesByDirectory(cacheDir);
	}

	/**
	 * 计算缓存文件大小
	 * @return
	 */
	public static String getCacheSize() {

		// Returned only if the size lookup throws; an empty or missing folder normally yields "0B"
		// from the formatter.
		String size = "0kb";
		File file = new File(AppApplication.getInstance().getFilesDir(), FileUtils.CACHE_FILES);
		try {
			size = getAutoFileOrFilesSize(file.getAbsolutePath());
		} catch (Exception e) {
		}
		return size;
	}

	// 删除这个文件夹内的所有文件
	private static void deleteFilesByDirectory(File directory) {

		// Null, missing or non-directory input is ignored; subfolders are emptied first so their
		// delete can succeed. The top folder itself is kept.
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				if (item.isDirectory()) {
					deleteFilesByDirectory(item);
				}
				item.delete();
			}
		}
	}

	/**
	 * 持久化字符
	 * @param t
	 * @param key 用来作为命名
	 */
	public static void saveString(String t, String key) {

		// File name is key.hashCode(), so two keys with equal hashes share one file.
		File file = new File(getPath(CACHE_FILES), key.hashCode() + "");
		BufferedWriter bw = null;
		try {
			// FileWriter without append, so each save replaces the previous content.
			bw = new BufferedWriter(new FileWriter(file), 1024);
			bw.write(t);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(bw != null) {
				try {
					bw.flush();
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 从文件读取持久化的字符
	 * @param key 用来作为命名
	 */
	public static String getString(String key) {

		File file = new File(getPath(CACHE_FILES), key.hashCode() + "");
		if (!file.exists()) {
			return null;
		}

		BufferedReader br = null;
		try {

			br = new BufferedReader(new FileReader(file));

			String line = null;
			String str = "";
			// readLine drops line breaks, so "a\nb" is returned as "ab".
			while ((line = br.readLine()) != null) {
				str += line;
			}

			return str;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Null for a failed read; a missing file also returns null, from the check above.
		return null;
	}
		
	public static void serializeObj(Serializable serializableobject, String fileName)  throws FileNotFoundException, IOException {
			
		// Writes to the "course" folder under the external root, replacing any file of that name.
		ObjectOutputStream oo = new ObjectOutputStream(new FileOutputStream(getPath(OBJECT_FILES) + "/" + fileName));
		try {
			oo.writeObject(serializableobject);
		} finally {
			oo.close();
		}
	}
		
	public static Object deserializePerson(String fileName) throws Exception, IOException{
			
		// Reads back an object written by serializeObj under the same file name.
		ObjectInputStream ois = new ObjectInputStream(new FileInputStream(getPath(OBJECT_FILES) + "/" + fileName));
		Object obj = ois.readObject();
		ois.close();

		return obj;
	}
	
	/**
	 * 自动获取文件或者文件的的大小
	 * @param filePath
	 * @return
	 */
	public static String getAutoFileOrFilesSize(String filePath){ 
	    File file=new File(filePath); 
	    long blockSize=0; 
	    try {
	        // A folder is summed recursively; anything else is measured as one file.
	        if(file.isDirectory()){
	            blockSize = getFileSizes(file);
	        }else{
	            blockSize = getFileSize(file);
	        }
	    } catch (Exception e) { 
	        e.printStackTrace(); 
	       
	    } 
	    return FormetFileSize(blockSize);
	}
	
	/** 
	  * 获取指定文件大小 
	  * @param file
	  * @return
	  * @throws Exception 
	  */ 
	private static long getFileSize(java.io.File file)throws Exception{ 
		long size=0; 
		// A missing path is created as an empty file and reported as 0; otherwise the size is the
		// stream's available() count.
		if (file.exists()){ 
		    FileInputStream fis=null; 
		    fis=new FileInputStream(file); 
		    size=fis.available();
		    fis.close();
		}else{ 
		    file.createNewFile();
		} 
		return size; 
	} 

	/** 
	  * 获取指定文件夹大小 
	  * @param f
	  * @return
	  * @throws Exception 
	  */ 
	private static long getFileSizes(java.io.File f) throws Exception{ 
		  long size=0; 
		  java.io.File flist[]=f.listFiles();
		  // If listFiles returns null, the exception is caught in getAutoFileOrFilesSize and the
		  // size stays 0.
		  for (int i=0; i < flist.length; i++){ 
		        if(flist[i].isDirectory()){ 
		            size+=getFileSizes(flist[i]); 
		        }else{ 
		            size+=getFileSize(flist[i]); 
		        } 
		  } 
		  return size; 
	} 

	/**
	 * Units step by 1024. "#.00" keeps two decimals: 1536 gives 1.5 KB, shown as "1.50KB", and 512
	 * gives "512.00B".
	 */
	private static String FormetFileSize(long fileS) {//转换文件大小 
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString;
		if(fileS==0){
			fileSizeString = "0B";
		} else if (fileS < 1024) {
		    fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
		    fileSizeString = df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
		    fileSizeString = df.format((double) fileS / 1048576) + "MB";
		} else {
		    fileSizeString = df.format((double) fileS / 1073741824) + "GB"; 
		} 
		return fileSizeString; 
	}
}
