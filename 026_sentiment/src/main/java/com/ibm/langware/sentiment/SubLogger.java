package com.ibm.langware.sentiment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.uima.util.Level;

/*
 * Simple logger that appends messages to a fixed file
 */
public class SubLogger {
	
	static String encoding = "UTF-8";
	
	/**
	 * The level is ignored. Both overloads append to the same fixed file.
	 */
	public static void log(Level level, String message){
		File file = new File( "d:/temp/1/2.txt" );
		
		subLog(file,message);
	}
	
	/*
	 * Make log
	 */
	public static void log(String message){
		File file = new File( "d:/temp/1/2.txt" );
		
		subLog(file,message);
	}
	
	/**
	 * Appends the message and a newline in UTF-8, creating the file and every missing parent
	 * directory. I/O errors are silently dropped.
	 */
	private static void subLog(File file,String message){
		Writer writer = null;
		
		try {
			File d = new File(file.getParent());
			if(!d.exists()){
				d.mkdirs();
			}
			if(!file.exists()){
				file.createNewFile();
			}
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file,true), encoding));
			writer.write(message);
			writer.write("\n");
		} catch (IOException e1) {

		}finally{
			try {
				writer.close();
			} catch (Exception e2) {

			}
		}
	}
}
