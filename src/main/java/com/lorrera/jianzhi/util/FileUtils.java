/*
 * Stores and reads small UTF-8 text caches as files in the directories named in ConstantCode, and
 * creates those directories when needed. writeFileToSdcard and readFileToSdcard both call
 * initFileOperation, so callers need no setup step. Each getter/setter pair is tied to one fixed
 * file name in the temp-data directory, and clearAddressAndJobCacheData empties all four of those
 * files. I/O errors are printed and swallowed, so a caller gets an empty string or an unchanged
 * file rather than an exception.
 */
package com.lorrera.jianzhi.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

/**
 * 
 *         判断是否存在缓存图标和下载缓存文件.
 */
public class FileUtils {
	//判断创建缓存目录
	public static void initFileOperation(){
		// mkdirs also creates any missing ancestors, so the order of this array does not matter,
		// and directories that already exist are skipped.
		String[] filePath={ConstantCode.SDCARD_ROOT,ConstantCode.FULL_PATH_IMAGE_CACHE,ConstantCode.FULL_PATH_TEMP_DATA,ConstantCode.FULL_PATH_CRASH_LOG,ConstantCode.FULL_PATH__LOG};
		for(int i=0;i<filePath.length;i++){
			File file = new File(filePath[i]);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
	}
	
	public static void createParentFile(File file){
		// Only the parent directory chain is created here; the file itself is not.
		File parent= new File(file.getParent());
		if(!parent.exists()){
			parent.mkdirs();
		}
	}
	public static void writeFileToSdcard(String filename,String content){	
		FileOutputStream fos=null;		
		try {
			File file= new File(filename);
			initFileOperation();
			if(!file.exists()){
				file.createNewFile();
			}			
			// The stream is opened without the append flag, so each call replaces the whole file
			// content instead of adding to it.
			fos = new FileOutputStream(file);			
			fos.write(content.getBytes("UTF-8"));		
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			try {
				if(fos!=null)fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
	}
	public static String readFileToSdcard(String filename){
		String res="";
		FileInputStream fin=null;		
		try {			
			File file= new File(filename);
			// A missing file gives an empty result, just as a file emptied by
			// clearAddressAndJobCacheData does, so callers cannot tell the two cases apart.
			if(!file.exists()){
				initFileOperation();
				return res;
			}
			fin = new FileInputStream(file);	    	 
			// The content goes into one buffer sized by available() and is then decoded as UTF-8.
			int length = fin.available();	         
			byte [] buffer = new byte[length];
			fin.read(buffer);     
			res = EncodingUtils.getString(buffer, "UTF-8"); 
		}catch (FileNotFoundException e) {
	       e.printStackTrace();
	    }
	    catch(IOException e) 
	    { 
	      e.printStackTrace(); 
	    } finally{
	    	try {
				if(fin!=null)fin.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }
		return res;
	}
	
	public static String inputStreamToString(InputStream in){
		String res="";
		// A null stream returns an empty string without doing anything else. Otherwise the stream
		// is always closed in the finally block, so callers must not use it afterwards.
		if(in==null)return res;
		try{
			int  leng = in.available();           
			byte [] buffer = new byte[leng];
			in.read(buffer);  
			res = EncodingUtils.getString(buffer, "UTF-8"); 
		}catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if(in!=null)in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
		return res;
	}
	
	public static void reName(String newName,String oldName){
		try {
			File oldFile=new File(oldName);
			// Only oldName is treated as a full path; newName is resolved inside the image cache
			// directory, so the file is moved into that directory under its new name. The boolean
			// returned by renameTo is not used.
			File newFile=new File(ConstantCode.FULL_PATH_IMAGE_CACHE,newName);
			oldFile.renameTo(newFile);
		} catch (Exception e) {
			e.getLocalizedMessage();
		}
	}
	
	public static String getHopeAdressSelect(){
		return readFileToSdcard(ConstantCode.FULL_PATH_TEMP_DATA+"/期望地点多选缓存.txt");
	}
	public static void setHopeAdressSelect(StringBuffer txt){
		writeFileToSdcard(ConstantCode.FULL_PATH_TEMP_DATA+"/期望地点多选缓存.txt", txt.toString());
	}
	public static String getTempHopeAdressSelect(){
		return readFileToSdcard(ConstantCode.FULL_PATH_TEMP_DATA+"/期望地点多选缓存1.txt");
	}
	public static void setTempHopeAdressSelect(StringBuffer txt){
		writeFileToSdcard(ConstantCode.FULL_PATH_TEMP_DATA+"/期望地点多选缓存1.txt", txt.toString());
	}
	public static String getHopeJobSelect(){
		return readFileToSdcard(ConstantCode.FULL_PATH_TEMP_DATA+"/求职意向多选缓存.txt");
	}
	public static void setHopeJobSelect(StringBuffer txt){
		writeFileToSdcard(ConstantCode.FULL_PATH_TEMP_DATA+"/求职意向多选缓存.txt", txt.toString());
	}	
	public static String getTempHopeJobSelect(){
		
		return readFileToSdcard(ConstantCode.FULL_PATH_TEMP_DATA+"/求职意向多选缓存1.txt");
	}
	public static void setTempHopeJobSelect(StringBuffer txt){
		writeFileToSdcard(ConstantCode.FULL_PATH_TEMP_DATA+"/求职意向多选缓存1.txt", txt.toString());
	}	
	
	/**
	 * Each setter overwrites its file with empty content, and a file that did not exist is created
	 * empty.
	 */
	public static void clearAddressAndJobCacheData(){
		setHopeAdressSelect(new StringBuffer().append(""));
		setHopeJobSelect(new StringBuffer().append(""));
		setTempHopeAdressSelect(new StringBuffer().append(""));
		setTempHopeJobSelect(new StringBuffer().append(""));
	}
}
