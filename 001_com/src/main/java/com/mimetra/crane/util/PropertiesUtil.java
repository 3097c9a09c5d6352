package com.mimetra.crane.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 读写properties配置文件
 */
public class PropertiesUtil {

	/**
	 * 读取properties文件的全部键值
	 * 
	 * @param filePath
	 *            The path of properties file
	 * @return 键值对；文件不存在或读取失败时为空
	 */
	public static Map<String, String> readProperties(String filePath) {
		Map<String, String> map = new HashMap<String, String>();
		Properties prop = new Properties();
		InputStream fis = null;
		try {
			fis = new FileInputStream(filePath);
			prop.load(fis);
			for (String name : prop.stringPropertyNames()) {
				map.put(name, prop.getProperty(name));
			}
		} catch (IOException e) {
			System.err.println("Visit " + filePath + " for reading error");
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return map;
	}

	/**
	 * update config.properties
	 * 
	 * @param filePath
	 *            The path of properties file
	 * @param parameterName
	 *            Parameter Name
	 * @param parameterValue
	 *            Parameter Value
	 * @return 0: success -1: the properties file could not be read or written
	 */
	public static int writeProperties(String filePath,
			String parameterName, String parameterValue) {
		return writeProperties(filePath, Collections.singletonMap(parameterName, parameterValue));
	}

	/**
	 * update several values of config.properties at once
	 * 
	 * @param filePath
	 *            The path of properties file
	 * @param parameters
	 *            Parameter names and values
	 * @return 0: success -1: the properties file could not be read or written
	 */
	public static int writeProperties(String filePath, Map<String, String> parameters) {
		int iRtn = 0;
		Properties prop = new Properties();
		InputStream fis = null;
		OutputStream fos = null;
		try{
			File f = new File(filePath);
			// A missing file is created empty so load has something to read.
			if (!f.exists()) {
				f.createNewFile();
			}
			// The file is loaded before the output stream is opened. Opening the output stream
			// truncates it, so reversing the order would drop every existing entry.
			fis = new FileInputStream(filePath);
			prop.load(fis);
			fos = new FileOutputStream(filePath);
			// A null value (e.g. an unset proxy field of BeanConfig.getPropertyMap) cannot be
			// stored in a properties file, so it leaves the key as it is.
			for (Map.Entry<String, String> entry : parameters.entrySet()) {
				if (entry.getValue() != null) {
					prop.setProperty(entry.getKey(), entry.getValue());
				}
			}
			prop.store(fos, "Update " + parameters.keySet() + " values");
		}catch (IOException e) {
			System.err.println("Visit " + filePath
					+ " for updating " + parameters.keySet()
					+ " values error");
			iRtn = -1;			
		}finally {
			if (fis != null) {
				try {
					fis.close();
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
		return iRtn;
	}
}
