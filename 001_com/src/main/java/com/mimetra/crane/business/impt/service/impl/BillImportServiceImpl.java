/*
 * Finds .xml bill files in the INPUT folder under a DRUGFILES root on the install drive, posts
 * each one to a remote saveOrUploadOneBill endpoint, and moves it into SuccessBills or ErrBills
 * inside INPUT. readImportBill supplies the file paths, and importBill handles one path at a time:
 * it calls saveOrUploadBill, then uses deleteImportBill to clear any file of the same name in the
 * target folder before the move. Per-file server error messages go into the caller's errMap, keyed
 * by file name. A DSNNSException whose JSON message has statuscode 401 sets the session-expired
 * flag on the shared ApplicationContext.
 */
package com.mimetra.crane.business.impt.service.impl;

import com.citic21cn.dsnns.exception.DSNNSException;
import com.citic21cn.dsnns.exception.DSNNSRequestInterceptor;
import com.mimetra.crane.business.impt.service.BillImportService;
import com.mimetra.crane.context.ApplicationContext;
import com.mimetra.crane.context.CraneLocalException;
import com.mimetra.crane.model.ImportBill;
import com.mimetra.crane.util.CommonUtil;
import com.mimetra.crane.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.httpclient.URI;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BillImportServiceImpl implements BillImportService {	
	private static final Log log = LogFactory.getLog(BillImportServiceImpl.class);

	/**
	 * The drive is the text before the first "/" of the install path, e.g. "D:/app" gives
	 * "D:\DRUGFILES\INPUT" ("/DRUGFILES/INPUT" on Linux, where the text is empty). A path with no
	 * "/" makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	@Override
	public String getImportPath() {
		
		// 获取当前应用程序安装路径
		String temp = ApplicationContext.sysInstallPath();
		
		// 取出盘符名称作为目标路径的根目录，例如D:\DRUGFILES\INPUT
		
		String path = FileUtil.ensureDirectory(temp.substring(0, temp.indexOf("/")) + File.separator + DRUGFILES_DIR)
								+ File.separator + IMPORT_DIR;
		
		// 确保DRUGFILES和INPUT文件夹存在
		return FileUtil.ensureDirectory(path);
	}

	@Override
	public List<ImportBill> readImportBill() {

		List<ImportBill> bills = new ArrayList<ImportBill>();
		// 获取单据文件夹
		String path = getImportPath();
		
		// 确保导入失败目录存在
		FileUtil.ensureDirectory(path + File.separator + IMPORT_FAIL_DIR);
		// 确保导入成功目录存在
		FileUtil.ensureDirectory(path + File.separator + IMPORT_SUCCESS_DIR);
		
		// getImportPath has already created this folder. The filter's isFile check keeps the
		// SuccessBills and ErrBills subfolders out of the listing, so only top-level files are
		// taken.
		File directory = new File(path);
		
		// 只读取单据文件夹下的xml文件
		File[] files = directory.listFiles(new ImportBillFileFilter());
		
		// Bills come back in whatever order listFiles returns, and every bill starts as not
		// imported.
		for (int i =0; i<files.length; i++){
			File file = files[i];
			ImportBill bill = new ImportBill();
			bill.setFilePath(file.getAbsolutePath());
			// 状态初始化为“未导入”
			bill.setStutas(IMPORT_STATUS_NONE);
			bills.add(bill);
		}
		return bills;
	}
	
	/**
	 * 
	 * <P><p><b>Description:</b><br>   定义读入源文件夹下的xml文件类型</p>
	 */
	class ImportBillFileFilter implements FileFilter {

		@Override
		public boolean accept(File pathname) {
			// The extension test ignores case, so "A.XML" is accepted, but a directory named
			// "x.xml" is rejected.
			if (pathname.isFile() && pathname.getName().toLowerCase().endsWith(".xml"))
				return true;
			else
				return false;
		}
		
	}

	@Override
	public void deleteImportBill(String filepath) {
		// A path that does not exist is not an error and leaves nothing to do. A failed delete is
		// turned into the unchecked CraneLocalException, which the caller sees.
		File file = new File(filepath);  
        try {  
            if (file.exists()) {  
                if (!file.delete()) {
                    throw new IOException("无法删除单据文件:[" + filepath + "]");
                }
                log.info("成功删除单据文件:[" + filepath + "]");
            }  
        } catch (Exception e) {  
            log.error("删除单据文件异常:", e);
        	throw new CraneLocalException("删除单据文件[" + filepath + "]失败，请检查文件权限。");
        }
		
	}

	/**
	 * Returns true only when the server answers with statuscode 0 and the file is then moved into
	 * SuccessBills. An exception during that move sends the file to ErrBills and returns false.
	 */
	@Override
	public boolean importBill(String filepath, Map<String, String> errMap) {
		
		boolean flag = false;
		
		File file = new File(filepath);
		// 导入失败文件目录
		String failDir  = FileUtil.ensureDirectory(getImportPath()+File.separator+IMPORT_FAIL_DIR);
		// 导入成功文件目录
		String successDir = FileUtil.ensureDirectory(getImportPath() + File.separator+IMPORT_SUCCESS_DIR);
		try {
			log.info("开始导入单据文件:[" + filepath + "]...");
			// 是否为自动上传
			boolean isUpload = ApplicationContext.Instance().CurrentConfig().isbInputFileAutoUpload();
			
			// 调用web服务上传或保存单据
			flag = saveOrUploadBill(file, isUpload, errMap);
			if (flag) {
				log.info("导入成功...");
				
				//对于已存在导入成功目录中的文件的处理 
				deleteImportBill(successDir + File.separator + file.getName());
				
				log.debug("开始将单据文件转移至导入成功目录中...");
				// The true argument creates the destination folder if it is missing.
				FileUtils.moveFileToDirectory(file, new File(successDir), true);
				log.debug("转移成功...");
			} else {
				
				log.info("导入失败...");
				
				deleteImportBill(failDir + File.separator + file.getName());
				
				log.debug("开始将单据文件转移至导入失败目录中...");
				FileUtils.moveFileToDirectory(file, new File(failDir), true);
				log.debug("转移成功...");
				
			}
		} catch (Exception e) {
			flag = false;
			log.error("导入单据文件[" + filepath + "]失败:", e);
			
			log.debug("开始将单据文件转移至导入失败目录中...");
			// The fallback move's IOException is only logged. The file may then stay in INPUT, and
			// flag remains false.
			try {
				
				deleteImportBill(failDir + File.separator + file.getName());
				
				FileUtils.moveFileToDirectory(file, new File(failDir), true);
				log.debug("转移成功...");
			} catch (IOException e1) {
				log.error("将单据文件转移至导入失败目录中失败:", e1);
			}
		}
		
		return flag;
	}
	
	/**
	 * 
	 * @Title: saveOrUploadBill 
	 * @description  调用web服务上传或保存单据
	 * @param localFile:本地服务器中的单据文件
	 * @param isUpload:true-上传；false-保存
	 * @param errMap
	 * @return
	 */
	private boolean saveOrUploadBill(File localFile,boolean isUpload,Map<String, String> errMap){
		// For a.xml with auto-upload on, the query becomes fileName=a.xml&operationType=upload.
		// With it off, operationType is left out, which the interface treats as a save.
		boolean flag = false;
		//第一步：通过URL地址取得资源
		String urlResouce = ApplicationContext.Instance().CurrentConfig().getUrlCluster() 
					      + "/uploadAndDownload/saveOrUploadOneBill?fileName="+CommonUtil.encodeQueryValue(localFile.getName());
		
		if(isUpload){//是上传
			urlResouce += "&operationType=upload";
		}
		if(log.isInfoEnabled()){
			log.info("调用接口方法(上传单据)：" + urlResouce);
		}
		
		//第二步：建立URL网络连接
		java.net.HttpURLConnection urlConnection = null;
		//第三步：将数据为字节流的方式写到HttpServlet中
		OutputStream urlOutputStream = null;
		//第四步：建立文件阅读流
		FileInputStream fileInputStream = null;
		
		//第五步：建立文件锁进行文件的加锁处理
		FileLock fl = null;
		FileChannel fc = null;
		
		//文件随机访问类
		RandomAccessFile raf = null;
		
		try {
			// The file name is already encoded as UTF-8 for the query, so the URI is taken as
			// escaped and non-ASCII file names survive in the URL.
			URI encodeUri = new URI(urlResouce,
					true, "UTF-8");
			// The request carries the auth header and the session cookie taken from
			// DSNNSRequestInterceptor.SESSION_ID.
			urlConnection = (java.net.HttpURLConnection)
				new URL(encodeUri.toString()).openConnection();
			//进行HttpServlet通信时，字符集统一
			urlConnection.setRequestProperty("Charset", "UTF-8");
			//携带用户认证信息
			urlConnection.setRequestProperty("auth", "AUTH_TOKEN_PLACEHOLDER");
			//携带用户Session信息 jsessionid
			urlConnection.setRequestProperty("cookie", "JSESSIONID=" + DSNNSRequestInterceptor.SESSION_ID);
			
			//进行执行可以向URL进行读写操作
			urlConnection.setDoInput(true);
			// setDoOutput must be set before getOutputStream, or the body cannot be written.
			urlConnection.setDoOutput(true);
			//设置向HttpServlet发送方式为POST方式
			urlConnection.setRequestMethod("POST");
			
			//获取URL连接的输出流
			urlOutputStream = urlConnection.getOutputStream();
			//获取文件输入流
			fileInputStream = new FileInputStream(localFile);
			//将文件输入流的数据读入到URL连接的输出流
			IOUtils.copy(fileInputStream, urlOutputStream);
			
			log.debug("开始对单据文件进行加锁...");
			// tryLock does not block and returns null when another program already holds a lock.
			// The code carries on in either case and holds any lock until the finally block.
			raf = new RandomAccessFile(localFile, "rw");
			fc = raf.getChannel();
			fl = fc.tryLock();
			log.debug("加锁完成...");
			
			//刷新URL连接的输出流
			urlOutputStream.flush();
			//关闭文件输入流
			fileInputStream.close();
			
			//获取服务器返回值信息
			java.io.BufferedReader reader = new java.io.BufferedReader(
						new java.io.InputStreamReader(urlConnection.getInputStream()));
			// Only the first line of the response is read, and it is expected to be a JSON object
			// with statuscode and, on failure, errmsg. An HTTP error status makes getInputStream
			// throw, which lands in the generic catch with flag false and nothing added to errMap.
			String msg = reader.readLine();
			
			log.debug("向服务端发送单据返回信息："+msg);
			net.sf.json.JSONObject result = net.sf.json.JSONObject
							.fromObject(msg);
			int statuscode = result.getInt("statuscode");
			//关闭返回信息读取流
			reader.close();
					
			if(statuscode != 0){
				//操作失败
				String errmsg = result.getString("errmsg");
				
				// A later failure for a file with the same name overwrites the earlier entry.
				errMap.put(localFile.getName(), errmsg);
				System.out.println(errMap);
				
				log.error("向服务端传送单据失败。"+errmsg);
			}else{
				log.debug("导入单据文件成功。");
				flag = true;
			}
		} catch(DSNNSException e){
			log.error("向服务端传送单据失败！",e);
			String msg = e.getMessage();
			// The exception message must itself be JSON with a statuscode. Codes other than 401
			// are only logged, and errMap is not filled.
			net.sf.json.JSONObject message = net.sf.json.JSONObject.fromObject(msg);
				int status = message.getInt("statuscode");
				if(status == 401){
					//session超时、重新登陆
					ApplicationContext.Instance().setSessionExpired(true);
				}
		} catch(Exception e){
			log.error("本地应用程序异常！",e);
		} finally{
			// The lock is released before the RandomAccessFile is closed, because closing the
			// channel would end the lock anyway. Errors during cleanup are logged and do not
			// change the result.
			if(urlConnection != null){
				urlConnection.disconnect();
			}
			IOUtils.closeQuietly(fileInputStream);
			log.debug("释放文件锁...");
			try {
				if(fl != null){
					fl.release();
				}
				if(raf != null){
					raf.close();
				}
			} catch (IOException e) {
				log.error("释放文件锁发生异常：",e);
			}
		}
		return flag;
	}
}
