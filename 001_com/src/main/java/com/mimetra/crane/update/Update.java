/*
 * Drives a client self-update: checkUpdate asks the rest.update service whether a newer version
 * exists and packs the answer into an UpdateInfo flag. updateWithAllProcess turns that flag into a
 * yes/no decision, asking the user only for optional updates. update then downloads the package
 * over HTTP into Update/download, unzips it into Update/extract/<newVersion>, verifies each added
 * file's MD5, writes a <newVersion>.update list of ADD and DEL lines and launches the separate
 * UpdateCopy process. All paths derive from the install path read once in static initializers, and
 * progress is reported through the shared MyProgressBar window, which update opens and closes
 * before returning.
 */
package com.mimetra.crane.update;

import cn.citic21.piats.drug.file.dto.FileInfoDTO;
import cn.citic21.piats.drug.file.dto.UpdateInfoDTO;
import cn.citic21.piats.drug.file.webservice.ClientUpdateService;
import cn.citic21.piats.drug.update.webservice.SoftUpdateAddressWebService;

import com.citic21cn.dsnns.util.StartAndStopServer;
import com.mimetra.crane.business.IApacheHttpClient4Executor;
import com.mimetra.crane.context.ApplicationContext;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.util.CompressUtil;
import com.mimetra.crane.util.MD5Util;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.jboss.resteasy.util.ParameterParser;

public class Update {
	private static final Log log = LogFactory.getLog(Update.class);
	/**
	 * 升级有关目录
	 */
	public static final String updateBasePath = ApplicationContext.Instance()
			.CurrentConfig().getInstallPath()
			+ "/Update";
	/**
	 * The download and extract directories sit under updateBasePath and, like it, are fixed when
	 * the class initializes, so later changes to the configured install path do not move them.
	 */
	public static final String downloadPath = updateBasePath + "/download";
	public static final String extractPath = updateBasePath + "/extract";
	/**
	 * The configured update URL gets "services" appended directly, so the configured value must
	 * end with a slash for the service paths below to form.
	 */
	public static final String baseUrl = ApplicationContext.Instance().CurrentConfig().getUrlUpdate() + "services";

	public static final String downloadServiceUrl = baseUrl + "/ClientUpdateService/downloadUpdateFile";

	public static void main(String[] args) throws Exception {
	}

	/**
	 * Inner non-static thread, so it needs an enclosing Update instance. It rewrites the given
	 * message box text to 1, 2, then 3 with one-second pauses, and an interrupt ends the sequence
	 * after printing the stack trace.
	 */
	class UpdateThread extends Thread {
		private MessageBox mb;
        public UpdateThread(MessageBox mb){
        	this.mb = mb;
        }
        public void run() {
        	test();
        }
        
        private void test(){
    		try {
    			mb.setMessage("1");
    			Thread.sleep(1000);
    			mb.setMessage("2");
    			Thread.sleep(1000);
    			mb.setMessage("3");
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
        }
	}
	/**
	 * 升级全过程
	 */
	public static boolean updateWithAllProcess(){
		// 检查是否需要升级
		UpdateInfo ui = null;
		// Returns true only when an update should proceed. Flag 2 (forced) skips the question and
		// falls through to true, flag 1 asks the user, and 0 or -1 return false.
		try {
			ui = checkUpdate();
		} catch (Exception e) {
			log.error("执行升级检查错误!",e);
			// A failure here is shown in a one-button box on a fresh Shell and reported as no
			// update.
			MessageBox bMessageBox = new MessageBox(new Shell(), SWT.YES);
			bMessageBox.setMessage("执行升级检查错误:" + e.getMessage());
			bMessageBox.open();
			return false;
		}
		// 不需要升级直接返回false
		if (ui.updateFlag == 0 || ui.updateFlag == -1) {
			return false;
		} else if (ui.updateFlag == 1){
			// 询问用户是否要升级?
			String updatemsg = String.format("有新版本(%s),请确认是否升级！",
					ui.newVersion);
			Shell shell = new Shell();
			MessageBox bMessageBox = new MessageBox(shell, SWT.YES | SWT.NO);
			bMessageBox.setMessage(updatemsg);
			int answer = bMessageBox.open();
			// The temporary shell is disposed as soon as the dialog closes. Only an answer of NO
			// returns false.
			shell.dispose();
			if (answer == SWT.NO)
				return false;			
		}
		return true;
	}
	/**
	 * 检查升级地址
	 * @param name
	 */
	public static List  checkUpdateAddress(String name) throws Exception{
		// Looks up the address service by its registry key and queries it with type "2" and the
		// given name. Any failure is logged and rethrown as a plain Exception without the cause.
		SoftUpdateAddressWebService updateAddress = (SoftUpdateAddressWebService) ServiceProvier.getService("rest.updateAddress");
		List list = null;
		try {
			list = updateAddress.findSoftUpdateAddressByType("2",name);
			return list;
		} catch (Exception ex) {
			log.error("获取升级地址错误!",ex);
			throw new Exception("获取升级地址错误!");
		}
	}
	/**
	 * 检查是否需要升级,返回UpdateInfo对象,不需要升级时updateFlag为0,获取升级信息失败时为-1
	 */
	public static UpdateInfo checkUpdate() throws Exception {
		// Maps the server reply to a flag. A service error gives -1 and a null reply gives 0, both
		// with version "0" and no file maps. Otherwise the flag is 2 when needUpdate and
		// forceUpdate are both set and 1 for needUpdate alone. It is 0 when no update is needed,
		// but the server's version and file lists are still copied.
		String curVersion = ApplicationContext.Instance().CurrentConfig()
				.getVersion();
		// 从服务端请求升级信息
		UpdateInfoDTO d = null;
		try {
			d = getUpdateDto(curVersion);
		} catch (Exception ex) {
			log.error("获取升级信息错误!", ex);
			return new UpdateInfo(-1, "0", null, null, "","");
		}
		// 如果d为空,异常返回
		if(d == null) {
			log.error("未获得升级检查结果！");
			return new UpdateInfo(0, "0", null, null, "","");
		}
		
		// 是否存在新版本
		if (d.isNeedUpdate()) {
			// 是否强制升级
			if (!d.isForceUpdate()) {
				// 返回UpdateInfo对象
				return new UpdateInfo(1, d.getNewestVesion(), d
								.getDeleteFile(), d.getAddFile(),
						d.getUpdatePackageName(), d.getUpdatePackageCheckCode());
			} else {
				// 强制升级
				return new UpdateInfo(2, d.getNewestVesion(), d
						.getDeleteFile(), d.getAddFile(),
						d.getUpdatePackageName(), d.getUpdatePackageCheckCode());
			}
		} else {
			// 不需要升及
			return new UpdateInfo(0, d.getNewestVesion(), d
					.getDeleteFile(), d.getAddFile(),
					d.getUpdatePackageName(), d.getUpdatePackageCheckCode());
		}
	}

	/**
	 * 执行升级
	 * 
	 * @param ui 升级信息 
	 * @param url 接口地址
	 */
	public static boolean update(UpdateInfo ui, String url) throws Exception  {
		//新的进度条开始
		MyProgressBar.show_ProgressBar();
		// The bar advances through fixed steps: 10 before download, 20 before unzip, 30 before
		// writing the list and 40 before the copy process starts.
		MyProgressBar.getLblNewLabel().setText("下载升级文件");
		MyProgressBar.getBar().setSelection(10);
		
		// 2.从服务端下载升级包,下载失败返回false,成功则解压
		String curVersion = ApplicationContext.Instance().CurrentConfig()
				.getVersion();
		String newVersion = ui.newVersion;
		// 下载升级包
		String zipfileName = downloadUpdateFile(ui, url);

		if (zipfileName != null) {
			
			//进度条到20%
			MyProgressBar.getLblNewLabel().setText("解压升级文件");
			MyProgressBar.getBar().setSelection(20);
			
			// 解压升级压缩包
			CompressUtil cu = CompressUtil.getInstance();
			// 如果存在上次解压的文件先删掉
			File extdir = resolveInside(extractPath, newVersion);
			// Removes a leftover extraction for the same version so the MD5 check below sees only
			// files from this package. resolveInside also rejects a version string that would
			// point outside extractPath.
			if (extdir.isDirectory())
				CompressUtil.deleteFiles(extractPath + "/" + newVersion);
			cu.unzip(downloadPath + "/" + zipfileName, extractPath + "/"
					+ newVersion);
			
			// 校验解压文件的MD5
			if(checkMD5(ui, newVersion))
			{
				//进度条到30%
				MyProgressBar.getLblNewLabel().setText("生成升级信息文件");
				MyProgressBar.getBar().setSelection(30);
				
				// 生成升级信息文件,结果供UpdateCopy使用
				genUpdateFile(ui);
				
				//进度条到40%
				MyProgressBar.getLblNewLabel().setText("停止服务");
				MyProgressBar.getBar().setSelection(40);
				
				// 启动升级拷贝进程(App/UpdateCopy/UpdateCopy.jar)
				startCopyProcess(newVersion, curVersion);
			}else
			{
				//校验文件失败,弹出提示窗口
				MessageBox msg = new MessageBox(MyProgressBar.getLblNewLabel().getShell(), SWT.OK | SWT.ICON_WARNING);
				msg.setText("提示");
				msg.setMessage("校验文件MD5错误，升级程序即将退出");
				msg.open();
				MyProgressBar.getBar().setSelection(40);
				MyProgressBar.close_ProgressBar();
				return false;
			}
			
		} else {
			// Waits so that the failure message downloadUpdateFile put on the label, which
			// announces a three-second exit, stays visible before the bar closes.
			Thread.sleep(3000);
			MyProgressBar.close_ProgressBar();
			return false;
		}//if (zipfileName != null)
		// Success means the copy process was launched; replacing the files is left to that
		// separate process.
		MyProgressBar.close_ProgressBar();
		return true;
	}

	/**
	 * 停止服务
	 */
	private static void stopService() throws Exception {
		try {
			log.debug("stop param:" + ApplicationContext.sysInstallPath() + "/jre; ApplicationContext.sysInstallPath()" + "/Service");
			// Passes the bundled jre directory and the Service directory under the install path to
			// StartAndStopServer. Failures are logged and rethrown without the cause.
			StartAndStopServer.stop(ApplicationContext.sysInstallPath() + "/jre", ApplicationContext.sysInstallPath() + "/Service");
		} catch (Exception ex) {
			log.error("停止服务错误！", ex);
			throw new Exception("停止服务错误！");
		}
	}
	
	private static String getJavaHome() throws IOException {
		// Runs cmd to echo JAVA_HOME, so it works only on Windows. It reads up to 1024 bytes in
		// one call and drops the last two, the CR LF that echo prints.
		Process proc = Runtime.getRuntime().exec("cmd /c \"echo %JAVA_HOME%\"");
		byte[] result = new byte[1024];
		int len = proc.getInputStream().read(result);
		return new String(result,0,len-2);
	}
	
	/**
	 * 生成升级文件
	 * 
	 * @param d
	 */
	private static void genUpdateFile(UpdateInfo d) throws Exception  {
		// Checks that the list file stays inside extractPath before anything is written; the path
		// itself is rebuilt as a string below.
		resolveInside(extractPath, d.newVersion + ".update");
		String fullname = extractPath + "/" + d.newVersion
				+ ".update";
		File file = new File(fullname);
		if (file.isFile()) {
			file.delete();
			file = new File(file.getAbsolutePath());
		}
		// 生成升级文件
		FileWriter fw = null;
		try {
			fw = new FileWriter(fullname);
			Map<String, FileInfoDTO> map = d.addFile;
			String line = null;
			// Writes one line per entry as ADD:<setupPath>/<fileName>, all additions first and
			// then all deletions as DEL: lines, each ending in \n. For example, setup path App and
			// name a.jar give ADD:App/a.jar. Map keys are not written.
			for (Map.Entry<String, FileInfoDTO> r : map.entrySet()) {
				line = "ADD:"+r.getValue().getFileSteupPath() + "/"
				+ r.getValue().getFileName();
				fw.write(line + "\n");
			}
			map = d.deleteFile;
			for (Map.Entry<String, FileInfoDTO> r : map.entrySet()) {
				line = "DEL:"+r.getValue().getFileSteupPath() + "/"
				+ r.getValue().getFileName();
				fw.write(line + "\n");
			}
			// Closing inside try makes write errors surface here. The close in finally then has no
			// effect on the already closed writer.
			fw.close();
		} catch (Exception ex) {
			log.error("生成升级信息文件错误!",ex);
			throw new Exception("生成升级信息文件错误!");
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
					log.error("",e);
				}
			}
		}
	}



	/**
	 * 根据当前版本号获取升级信息
	 * @param curVersion
	 */
	private static UpdateInfoDTO getUpdateDto(String curVersion) throws Exception  {
		// Asks the rest.update service for update info with type "2" and the current version. A
		// null reply is passed through for checkUpdate to treat as no update.
		ClientUpdateService update = (ClientUpdateService) ServiceProvier
		.getService("rest.update");
		UpdateInfoDTO d = null;
		try {
			d = update.getUpdateInfo("2",curVersion);
		} catch (Exception ex) {
			log.error("获取升级信息错误!",ex);
			throw new Exception("获取升级信息错误!");
		}
		return d;
	}
	
	/**
	 * 下载升级包,返回本地文件名,失败返回null
	 */
	private static String downloadUpdateFile(UpdateInfo d, String url)
			throws Exception {
		// rs collects a JSON-like status text for each outcome; the method's result is only the
		// local file name or null.
		String rs = null;
		Map<String, FileInfoDTO> map = d.addFile;
		ArrayList<String> updateList = new ArrayList<String>();
		// Joins each file's server-side save path directly to its name, with no separator added.
		for (Map.Entry<String, FileInfoDTO> r : map.entrySet()) {
			updateList.add(r.getValue().getFileSavePath() + r.getValue().getFileName());
		}
		JSONArray.fromObject(updateList).toString();
		String fileName = null;
		DefaultHttpClient httpclient = null;
		HttpResponse response = null;
		File fileLocal = null;
		RandomAccessFile filerd = null;
		DataInputStream dis = null;
		try {
			httpclient = new DefaultHttpClient();

			
			// Lets the shared executor configure the client before the request. The GET goes to
			// the caller's url, and the package name from UpdateInfo becomes the local file name.
			IApacheHttpClient4Executor.decorateHttpClient(httpclient);
			HttpGet httpGet = new HttpGet(url);
			// The 5000 ms limit applies only to connecting; reading the body has no timeout set
			// here.
			HttpConnectionParams.setConnectionTimeout(httpGet.getParams(), 5000);
			fileName = d.updatePackageName;
			
			response = httpclient.execute(httpGet);
			
			// Only status 200 writes a file. Any other status returns null after the label
			// explains the exit, worded by whether the update is forced (flag 2).
			if(200 == response.getStatusLine().getStatusCode()){
			  // resolveInside keeps a server-supplied package name from placing the file outside
			  // downloadPath.
			  fileLocal = resolveInside(downloadPath, fileName);
				HttpEntity entity = response.getEntity();
			        long length = entity.getContentLength();
			        // Content length is -1 when unknown, which still streams. A length of exactly
			        // 0 writes nothing, yet the name is still returned.
			        if(length != 0)
			        {
			        	//如果目录不存在，创建
			        	if(!fileLocal.getParentFile().exists())
			        	{
			        		fileLocal.getParentFile().mkdirs();
			        	}
			        	if(fileLocal.exists())
			        	{
			        		// The earlier copy is deleted, so the seek to the file's length
			        		// normally starts writing at 0.
			        		fileLocal.delete();
			        	}
			        	
						filerd = new RandomAccessFile(fileLocal, "rw");
						filerd.seek(fileLocal.length());
		                dis = new DataInputStream(new BufferedInputStream(entity.getContent()));
		                int bufferSize = 1024*8;
		                byte[] buf = new byte[bufferSize];
		                // Copies in 8 KB chunks until read returns -1.
		                while(true)
		                {
		                	int read= 0;
		                    if(dis != null){
		                    	read = dis.read(buf);
		                    }
		                    if(read == -1){
		    					rs = "{'status' : 1 , 'msg' : '下载成功' , fileName : '"+fileName+"'}";
		                        break;
		                    }
		                    filerd.write(buf, 0, read);
		                }// end while
				}// end if
		        // Drains the entity so the connection is released before the shutdown in finally.
		        EntityUtils.consume(entity);
			}else{
				rs = "{'status' : 2 , 'msg' : '没有需要下载的文件部分' , 'fileName' : '"+fileName+"'}";
				fileName = null;
				if (d.updateFlag == 2) {

						MyProgressBar.getLblNewLabel().setText("未找到需要下载的文件,程序将在3秒后退出");
				} else {
						MyProgressBar.getLblNewLabel().setText("未找到需要下载的文件,升级程序将在3秒后退出,可以继续使用");
				}
			}
		} catch (Exception e) {
			// Errors, including a rejected path from resolveInside, return null, with the label
			// worded by the forced flag as above.
			String s = fileLocal == null ? "" : d.updatePackageName;
			rs = "{'status' : 3 , 'msg' : '下载出错:" + e.toString()+"' , 'fileName' : '"+s+"'}";
			
			if (d.updateFlag == 2) {
				MyProgressBar.getLblNewLabel().setText("下载出错,可能网络连接中断,程序将在3秒后退出");
			} else {
				MyProgressBar.getLblNewLabel().setText("下载出错,可能网络连接中断,升级程序将在3秒后退出,可以继续使用");
			}
			
			log.error("", e);
			fileName = null;
		} finally {
			try {
				if(filerd != null)
					filerd.close();
			} catch (IOException e) {
				log.error("",e);
			}
			try {
				if(dis != null)
					dis.close();
			} catch (IOException e) {
				log.error("",e);
			}
			// A new client is built on each call, so its connection manager is shut down here.
			if (httpclient != null)
				httpclient.getConnectionManager().shutdown();
		}
		return fileName;
	}

	/**
	 * 获取下载文件的文件名,如果下载的是压缩包
	 * 
	 * @param c
	 */
	private static String getFileName(String c) {
		// Parses a header value such as attachment; filename=u.zip into lowercase-keyed parameters
		// split at ';'. It returns the filename value, or an empty string when absent.
		ParameterParser parser = new ParameterParser();
		parser.setLowerCaseNames(true);
		Map params = parser.parse(c, ';');
		Object fileName = params.get("filename");
		if (fileName == null)
			return "";
		else
			return (String) fileName;
	}

	/**
	 * 启动升级拷贝进程(App/UpdateCopy/UpdateCopy.jar)
	 * 
	 * @param newVersion
	 * @param oldVersion 
	 */
	private static void startCopyProcess(String newVersion, String oldVersion) throws Exception  {
		// Starts UpdateCopy with the java found on the PATH, working directory App/UpdateCopy, and
		// arguments new version then old version. It does not wait for the process, so this method
		// returns once the process starts.
		try{
			String path = ApplicationContext.sysInstallPath();
			
			// 升级进程与主程序使用同一临时目录(单实例锁文件所在)
			String[] command = new String[] { "java",
					"-Djava.io.tmpdir=" + System.getProperty("java.io.tmpdir"), "-cp",
					path + "/App/UpdateCopy/UpdateCopy.jar",
					"com.mimetra.crane.update.UpdateCopy", newVersion, oldVersion };
			
			Runtime.getRuntime()
					.exec(
							command,
							null,
							new File(path + "/App/UpdateCopy"));
		} catch (IOException e) {
			log.error("启动拷贝进程错误!",e);
			throw new Exception("启动拷贝进程错误!");
		}		
	}
	
	/**
	 * 解析base目录下的name,结果必须位于base目录之内
	 */
	private static File resolveInside(String base, String name) throws IOException {
		// Canonicalizing both sides resolves .. and links before comparing. The separator appended
		// to the base makes a sibling such as download2 fail against download, and a name
		// resolving to the base itself also fails. Example: base /opt/app/Update/download with
		// name ../x.zip gives /opt/app/Update/x.zip and throws. A null name becomes the text null.
		File baseDir = new File(base).getCanonicalFile();
		File target = new File(baseDir, String.valueOf(name)).getCanonicalFile();
		if (!target.getPath().startsWith(baseDir.getPath() + File.separator))
			throw new IOException("路径超出目录范围: " + name);
		return target;
	}

	/**
	 * 检查解压文件的MD5
	 * @param d
	 */
	private static boolean checkMD5(UpdateInfo d,String newVersion) throws Exception {
		// Returns true only if every added file's digest equals its checkCode. It stops at the
		// first mismatch, returns true for an empty map, and turns a digest failure into an
		// exception. Files are looked up by name directly under extractPath/<newVersion>, ignoring
		// their setup path.
		boolean flg = true;
		String md5 = "";
		String path = "";
		Map<String, FileInfoDTO> map = d.addFile;
		for (Map.Entry<String, FileInfoDTO> r : map.entrySet()) {
			md5 = r.getValue().getCheckCode();
			path = extractPath + "/" + newVersion + "/"+r.getValue().getFileName();
			MD5Util md5Util = new MD5Util();
			try {
				String fileMd5Val =  md5Util.digest(path);

				if(!fileMd5Val.equals(md5))
				{
					flg = false;
					break;
				}
			} catch (Exception e) {
				log.error("检查MD5出现错误!",e);
				throw new Exception("检查MD5出现错误!");
			}
		}
		return flg;
	}
}
