/*
 * Downloads one update file from the server's uploadAndDownload endpoint into a DRUGFILES/OUTPUT
 * folder on the install drive, and reports the outcome as a status string. downloadUpdateFile maps
 * the requested type to a query string and a local file name. It then sends a GET carrying the
 * shared session id and streams a 200 response with a positive length to disk in 8 KB chunks. A
 * 401 reported through DSNNSException flags the application session as expired.
 */
package com.mimetra.crane.util;

import com.citic21cn.dsnns.exception.DSNNSException;
import com.citic21cn.dsnns.exception.DSNNSRequestInterceptor;
import com.mimetra.crane.business.IApacheHttpClient4Executor;
import com.mimetra.crane.context.ApplicationContext;
import com.mimetra.crane.model.EnumDownloadType;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 与服务器交互，用来下载更新文件
 * 
*/
public class Download {

	private static final Log log = LogFactory.getLog(Download.class);
	/**
	 * Built once when the class loads, so later changes to the configured server address or port
	 * are not seen here.
	 */
	public static final String baseUrl = new StringBuilder("http://").append(ApplicationContext.Instance().CurrentConfig().getServerIpAdd()).append(":")
			.append(ApplicationContext.Instance().CurrentConfig().getServerPort()).append("/interface/services").toString();
	public static final String downloadUrl = new StringBuilder(baseUrl).append("/uploadAndDownload/download").toString();

	/**
	 * 下载更新数据文件，并返回状态
	 * 
	 * @return 0表示下载成功，1表示没有需要更新的文件，2表示下载失败
	 */
	public static String downloadUpdateFile(String fileType, String dateFrom, String dateTo) throws Exception {

		DefaultHttpClient httpclient = null;
		HttpResponse response = null;
		File fileLocal = null;

		RandomAccessFile randomFile = null;
		DataInputStream dis = null;
		String fileName = new String();
		
		String path=ApplicationContext.sysInstallPath();
		// Keeps only the text before the first slash, e.g. D:/crane/bin gives D:, so files land in
		// D:/DRUGFILES/OUTPUT/; a path with no slash makes substring throw before the try block,
		// so the exception reaches the caller.
		path=path.substring(0, path.indexOf("/"));
		String downloadPath = path+"/DRUGFILES/OUTPUT/";
		//要下载的文件类型
		String urlType = new String();
		
		// A null fileType throws here; a value matching none of the four types leaves urlType and
		// fileName empty. Only PRESTOCKOUT sends the date range, asking from offset 0.
		if (fileType.equals(EnumDownloadType.CORPORATIONS.toString())) {
			urlType = "?fileType=" + fileType;
			fileName = EnumDownloadType.CORPORATIONS.getValue();
		} else if (fileType.equals(EnumDownloadType.PRODUCTSDIC.toString())) {
			urlType = "?fileType=" + fileType;
			fileName = EnumDownloadType.PRODUCTSDIC.getValue();
		} else if (fileType.equals(EnumDownloadType.DIMDATA.toString())) {
			urlType = "?fileType=" + fileType;
			fileName = EnumDownloadType.DIMDATA.getValue();
		} else if (fileType.equals(EnumDownloadType.PRESTOCKOUT.toString())) {
			urlType = "?fileType=" + fileType+"&dateFrom="+dateFrom+"&dateTo="+dateTo+"&finishedLength=0";
			fileName = EnumDownloadType.PRESTOCKOUT.getValue();
		}

		try {
			httpclient = new DefaultHttpClient();
			IApacheHttpClient4Executor.decorateHttpClient(httpclient);
			HttpGet httpGet = new HttpGet(downloadUrl + urlType);
			httpGet.addHeader("Charset", "UTF-8");
			httpGet.addHeader("auth", "AUTH_TOKEN_PLACEHOLDER");
			httpGet.addHeader("cookie", "JSESSIONID=" + DSNNSRequestInterceptor.SESSION_ID);

			// 设置超时
			HttpConnectionParams.setConnectionTimeout(httpGet.getParams(), 5000);

			// 执行
			response = httpclient.execute(httpGet);
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				// 下载返回文件
				fileLocal = new File(downloadPath + "/" + fileName);
				HttpEntity entity = response.getEntity();
				long length = entity.getContentLength();
				// HttpClient reports an unknown length as -1, so a response without Content-Length
				// is treated like an empty one and returns "1".
				if (length > 0) {
					if (!fileLocal.getParentFile().exists()) {
						fileLocal.getParentFile().mkdirs();
					}

					// 如果本地文件已存在，删除重新下载
					if (fileLocal.exists()) {
						fileLocal.delete();
					}

					// 随机写文件的时候从哪个位置开始写
					randomFile = new RandomAccessFile(fileLocal, "rw");
					// The file was just deleted, so its length is 0 and writing starts at the
					// beginning.
					randomFile.seek(fileLocal.length());
					dis = new DataInputStream(new BufferedInputStream(entity.getContent()));
					int bufferSize = 1024 * 8;
					byte[] buf = new byte[bufferSize];

					for (;;) {
						int read = 0;
						if (dis != null) {
							read = dis.read(buf);
						}

						if (read == -1) {
							break;
						}
						randomFile.write(buf, 0, read);
					}

					log.info(new StringBuilder("{'msg' : '下载成功' , fileName : '").append(fileName).append("'}").toString());
					EntityUtils.consume(entity);
					return "0";
				} else {
					log.error(new StringBuilder("{'msg' : '没有需要下载的文件' , 'fileName' : '").append(fileName).append("'}").toString());
					return "1";
				}
			} else {
				log.error(new StringBuilder("{'msg' : '下载文件失败' , 'fileName' : '").append(fileName).append("'}").toString());
			}
		} catch (DSNNSException e) {
			log.error("下载文件失败！", e);
			String msg = e.getMessage();
			// The exception message is parsed as a JSON object with a statuscode field; a 401 sets
			// the application-wide session-expired flag.
			JSONObject message = JSONObject.fromObject(msg);
			int status = message.getInt("statuscode");
			if (status == 401) {
				ApplicationContext.Instance().setSessionExpired(true);
			}
			return "2";
		} catch (Exception e) {
			log.error(new StringBuilder("{'msg' : '下载文件失败:").append(e.toString()).append("}").toString());
			return "2";
		} finally {
			// A return inside finally replaces any earlier result, so a close failure turns a
			// successful "0" into "2".
			try {
				if (randomFile != null) {
					randomFile.close();
				}
			} catch (IOException e) {
				log.error("", e);
				return "2";
			}

			try {
				if (dis != null) {
					dis.close();
				}
			} catch (IOException e) {
				log.error("", e);
				return "2";
			}

			if (httpclient != null) {
				// 关闭连接
				httpclient.getConnectionManager().shutdown();
			}
		}
		// Reached only after a non-200 status has been logged and the try block has fallen
		// through.
		return "2";
	}

}
