package com.zenbeza.microcomm.healthy.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializeUtils {
	
	private SerializeUtils() {
		throw new AssertionError();
	}
	
	/**
	 * 反序列化
	 * @param filename 序列化文件所在路径(包括文件名)
	 * @return 反序列化后的对象，若filename对应的文件不存在，则返回null
	 */
	public static Object deserialization( String filename ) {
		// Stays null when the file is missing, unreadable or names an unknown class; callers
		// cannot tell these cases apart.
		Object result = null;
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		
		try {
			fis = new FileInputStream(filename);
			ois = new ObjectInputStream(fis);
			result = ois.readObject();
		} catch (FileNotFoundException e) {
			return null;
		} catch (ClassNotFoundException e) {
		} catch (IOException e) {
		} finally {
			if ( ois != null ){
				try { ois.close(); } catch (IOException e) { }
			} else if ( fis != null ) {
				try { fis.close(); } catch (IOException e) { }
			}
		}
		
		return result;
	}
	
	/**
	 * 序列化
	 */
	public static void serialization( String filename, Object obj ) {
		ObjectOutputStream oos = null;
		try {
			// Written whole to a file beside it, then renamed into place, so a reader on another
			// thread sees the old file or the new one, never half of one; the whole object graph
			// must be Serializable.
			oos = new ObjectOutputStream( new FileOutputStream( filename + ".tmp" ) );
			oos.writeObject( obj );
			oos.close();
			new File( filename + ".tmp" ).renameTo( new File( filename ) );
		} catch (FileNotFoundException e) {
			throw new RuntimeException( "FileNotFoundException occurred. ", e );
		} catch (IOException e) {
			throw new RuntimeException( "IOException occurred. ", e );
		} finally {
			if ( oos != null ) {
				try { oos.close(); } catch (IOException e) { throw new RuntimeException( "IOException occurred. ", e ); }
			}
		}
	}
}
