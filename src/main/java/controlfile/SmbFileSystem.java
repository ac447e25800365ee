package controlfile;

import android.content.Context;
import android.text.TextUtils;

import com.velvatra.exfile.explorer.exmanager.R;
import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.mserref.NtStatus;
import com.hierynomus.msfscc.FileAttributes;
import com.hierynomus.msfscc.fileinformation.FileAllInformation;
import com.hierynomus.msfscc.fileinformation.FileIdBothDirectoryInformation;
import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.mssmb2.SMBApiException;
import com.hierynomus.ntlm.NtlmException;
import com.hierynomus.protocol.commons.EnumWithValue;
import com.hierynomus.protocol.transport.TransportException;
import com.hierynomus.smbj.SMBClient;
import com.hierynomus.smbj.auth.AuthenticationContext;
import com.hierynomus.smbj.session.Session;
import com.hierynomus.smbj.share.DiskEntry;
import com.hierynomus.smbj.share.DiskShare;
import com.hierynomus.smbj.share.Directory;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.util.Logger;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileEntry2;
import com.manager.fs.FileFilter2;
import com.manager.fs.FileItem;
import com.manager.fs.FileSystemException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jcifs.smb.FileEntry;
import jcifs.smb.SmbException;
import lombok.SneakyThrows;

public class SmbFileSystem {
	
	/**
	 * Sessions keyed by the url from buildUrl; the key holds user, encoded password, domain and
	 * host, so each credential set on a host gets its own session. Only the synchronized
	 * getSession reads or writes it, which keeps the plain HashMap to one thread at a time.
	 */
	private static Map<String, Session> sessionCache = new HashMap<String, Session>();
	
	public static String buildUrl(String path) {
		if(TextUtils.isEmpty(path)) {
			return path;
		}

		String user = PathUtils.getUsername(path);
		String password = PathUtils.getPassword(path);
		String domain = PathUtils.getDomain(path);
		String host = PathUtils.getHost(path);

		StringBuilder sb = new StringBuilder();
		sb.append("smb://");
		if(domain != null) {
			sb.append(domain).append(';');
		}
		sb.append(user).append(':').append(PathUtils.encodeUserInfo(password)).append('@')
				.append(host).append('/');
			
		return sb.toString();
	}
	
	//smb://192.168.1.1/a/b/c/
	private static String getShareName(String path) {
		StringBuilder sb = new StringBuilder(path);
		String shareName =null;
		int index = sb.indexOf("/", "smb://".length());
		if(index!=-1){
			shareName = sb.substring(index);
		}
		
		// A path that ends right after the host, or has only a slash there, has no share and
		// yields an empty string, never null.
		if(!TextUtils.isEmpty(shareName) && !shareName.equals("/")){
			String[] strings = shareName.split("/");
			for(int i=0; strings.length==0 ? false : i<strings.length; i++){
				if(!TextUtils.isEmpty(strings[i])){
					Logger.e("SMB", "find the share name:"+strings[i]);
					return strings[i];
				}
			}
			Logger.e("SMB", "no find the share name!");
			return "";
		}else{			
			Logger.e("SMB", "no find the share name!");
			return "";
		}
	}
	
	/**
	 * sharePath keeps its leading slash, as it is the raw rest of the url after the host.
	 */
	private static ConnectInfo parseConnectInfo(String path){
		String user = PathUtils.getUsername(path);
		String password = PathUtils.getPassword(path);
		String domain = PathUtils.getDomain(path);
		String hostName = PathUtils.getHost(path);
		String shareName = null;
		
		StringBuilder sb = new StringBuilder(path);
		int index = sb.indexOf("/", "smb://".length());
		if(index!=-1){
			shareName = sb.substring(index);
		}
		
		ConnectInfo connectInfo = new ConnectInfo();
		connectInfo.host = hostName;
		// A null domain becomes "?" before it reaches the AuthenticationContext in getSession.
		connectInfo.domain = domain==null ? "?" : domain;
		connectInfo.user = user;
		connectInfo.password = password;
		connectInfo.sharePath = shareName;
		
		return connectInfo;
	}
	
	private static class ConnectInfo{
		public String host = null;
		public String domain = null;
		public String user = null;
		public String password = null;
		public String sharePath = null;
	}
	
	/**
	 * Paths inside an SMB share use backslashes, so the slash-separated rest of a url is converted
	 * before it goes to the share.
	 */
	private static String toWindowsPath(String path){
		return path.replace('/', '\\');
	}

	// smbj lists the "." and ".." entries of a folder as well
	private static boolean isDotEntry(String name){
		return ".".equals(name) || "..".equals(name);
	}
	
	// drops the user info (user:password) of an smb url for log output
	private static String hideCredentials(String url){
		if(url == null){
			return null;
		}
		int at = url.indexOf('@');
		return at == -1 ? url : "smb://" + url.substring(at + 1);
	}
	
	@SneakyThrows
	private synchronized static Session getSession(String path) {
		String url = buildUrl(path);
		ConnectInfo connectInfo = parseConnectInfo(url);
		
		// A cached session whose connection has dropped is closed, its connection too, and it is
		// then rebuilt. Close errors are only printed, so a stale session never blocks a new one.
		Session session = sessionCache.get(url);
		if ((session != null) && (!session.getConnection().isConnected())) {
	        Logger.e("SMB", "close session due to connection exception");
	        try {
	        	session.close();
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
	        try {
	        	session.getConnection().close();
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
	        session = null;
	    }
	    if (session == null) {
	      Logger.e("SMB", "new create session");
	      
	      SMBClient connector = new SMBClient();
	      com.hierynomus.smbj.connection.Connection connection = null;
	      
	      //重连
	      IOException ex = null;
	      // Up to three connect attempts; the first success leaves the loop. If all three fail,
	      // connection stays null and the last IOException, wrapped once more, is thrown.
	      int tryCount = 3;
	      for (int i=0; i<tryCount; i++) {
	    	try {
				connection = 
					connector.connect(connectInfo.host);
				break;
			} catch (IOException e) {
				e.printStackTrace();
				ex = new IOException(e);
				Logger.e("SMB", "重连接...:"+i);
				continue;
			}
		  }
		  if(connection != null) {
			Logger.e("SMB", "成功连接协商！！！");
		    
		    // A null password becomes an empty char array, so the login is still attempted without
		    // one.
		    AuthenticationContext auth = new AuthenticationContext(connectInfo.user, connectInfo.password==null?new char[]{}:connectInfo.password.toCharArray(), connectInfo.domain);
		    try {
				session = connection.authenticate(auth);
				// Only a session that logged in is cached. On an NtlmException the fresh
				// connection is closed and the exception is thrown again, so the next call starts
				// over.
				sessionCache.put(url, session);
			} catch (NtlmException e) {
				Logger.e("SMB", "但是登录失败！！！");
				try {
					connection.close();
				} catch (Exception closeEx) {
					closeEx.printStackTrace();
				}
				throw e;
			}
		  } else {
	        throw ex;
	      }
	      StatisticsManager.getInstance().logEvent("SMB2", "success");
	      Logger.e("smb2", "reportEvent");
	    } else {
	      Logger.e("SMB", "get cached session");
	    }
	    return session;
	}
	  
	  /**
	   * Each call asks the session for the share named in the path. An empty share name, as at the
	   * host level, is passed to connectShare as it is.
	   */
	  public synchronized static DiskShare getShare(String path){
		  String shareName = getShareName(path);
		  return (DiskShare)getSession(path).connectShare(shareName);
	  }
	  
	  /**
	   * An empty path gives false without any network access. A failed connect or login comes out
	   * as an exception, not as false, and an NtlmException is logged first and then thrown again.
	   */
	  public static boolean supportsSmb2(String path){
		  if(TextUtils.isEmpty(path)){
			  return false;
		  }
		  
		  Session session = null;
		  try{
			  Logger.e("SMB", "judge smb2 for:"+hideCredentials(path));
			  session = getSession(path);
		  } catch(NtlmException ex){
			  Logger.e("SMB", 
					  FileExplorerApplication.getInstance().getResources().getString(R.string.auth_failed));
			  throw ex;
		  }
		  
		  boolean ret = session != null ? true : false;
		  if(ret == true){
			  Logger.e("SMB", "支持SMB2！！！");
		  }
		  return ret;
	  }
	  
	  @SneakyThrows
	  private static List<FileItem> listShareRoot(String path){
		  if(TextUtils.isEmpty(path)){
				  return Collections.emptyList();
		  }
		  
		  DirectoryLister directoryLister = null;
		  try{
			  Session mSession = getSession(path);
			  String sharePath = PathUtils.getHost(path);
			  ListRequest listRequest = new ListRequest(sharePath);
			  directoryLister = new SmbDirectoryLister(sharePath, mSession);
			  directoryLister.query(listRequest); //更新
			  
			  // A nonzero error code is thrown here, caught below and passed on to the caller as a
			  // FileSystemException.
			  if(listRequest.errorCode != 0){
				  throw new SmbException(listRequest.errorCode, true);
			  }
			  FileEntry[] children = listRequest.getEntries();
			  List<FileItem> array = new ArrayList<FileItem>();
			  FileEntry item = null;
			  Logger.e("SMB", "entry num:"+children.length);
			  for(int i=0;i<children.length;i++){
				  item = children[i];
				  Logger.e("SMB", "entry:"+item.getType());
				  Logger.e("SMB", "entry:"+item.getName());
				  Logger.e("SMB", "entry:"+item);
				  // share entries only
				  if(item.getType()==8){
					  array.add(new SmbFileItem(path+item.getName(), true));
				  }
			  }
			  return array;
		  }catch(NtlmException ex) {
			throw ex; //ntlm 登录错误
		  } catch (Exception e) {
			e.printStackTrace();
			throw new FileSystemException(e);
		} finally{
			    if (directoryLister!=null )
					try {
						directoryLister.close();
					} catch (Exception e) {
						e.printStackTrace();
					} //释放资源
		}
	  }
	  
	  /**
	   * sharePath from listFiles ends with a slash, so appending each entry name gives a proper
	   * child url.
	   */
	  private static List<FileItem> listServerShares(String path){
		  if(TextUtils.isEmpty(path)){
			  return Collections.emptyList();
		  }
		  DiskShare smbShare = getShare(path);
		  // An empty path lists the root of the share named in the url, and each entry name is
		  // appended to the caller's path.
		  List<FileIdBothDirectoryInformation> shares = smbShare.list("");
		  List<FileItem> items = new ArrayList<FileItem>(shares.size());
		  for (FileIdBothDirectoryInformation share : shares) {
			  // smbj also returns the "." and ".." entries, and they are skipped here.
			  if (isDotEntry(share.getFileName())) continue;
			  items.add(new SmbFileItem(share, path+share.getFileName()));
	      }
	      return items;
	  }
	
	  @SneakyThrows
	  public static List<FileItem> listFiles(String path, FileFilter2 filter){
		  if(TextUtils.isEmpty(path)){
				  return Collections.emptyList();
		  }
		  Logger.e("SMB2", "call listFiles");
		  String url = buildUrl(path);
		  List<FileItem> array = new LinkedList<FileItem>();
		  try{
			  // This is only equal when the path is already in the exact form buildUrl produces,
			  // credentials included.
			  if(path.equals(url)){ //两者相同，即只有主机,没有子目录
				  return listShareRoot(url);
			  }
			  
			  String shareName = getShareName(path);
			  if(TextUtils.isEmpty(shareName)){
				  return listShareRoot(url);
			  }
			  String sharePath = url+shareName+"/";
			  Logger.e("SMB", "path:"+hideCredentials(path)+", sharePath:"+hideCredentials(sharePath));
			  //如果是共享列表
			  if (path.equals(sharePath) || (path + "/").equals(sharePath)){
			        return listServerShares(sharePath);
			  }
			  
			  // Dropping the share prefix leaves the share-relative part, e.g. "a/b/" turns into
			  // "a\b\" and then "a\b".
			  String realPath = path.substring(sharePath.length());
			  realPath = toWindowsPath(realPath);
			  if(realPath.endsWith("\\")){
				  realPath = realPath.substring(0, realPath.length()-1);
			  }
			  Logger.e("SMB", "path:"+hideCredentials(path)+", real path:"+realPath);
			  //list dir
			  DiskShare mSmbShare =  getShare(path);
			  FileAllInformation info = mSmbShare.getFileInformation(realPath);
			  Logger.e("SMB", "属性！"+info);
			  EnumSet<FileAttributes> set = EnumWithValue.EnumUtils.toEnumSet(info.getBasicInformation().getFileAttributes(), FileAttributes.class);
			  // Only folders are listed; a path that points to a file gives an empty list, not an
			  // error.
			  if(set.contains(FileAttributes.FILE_ATTRIBUTE_DIRECTORY)){
				  //list dir
				  Directory listing = mSmbShare.openDirectory(realPath, 
						  EnumSet.of(AccessMask.FILE_LIST_DIRECTORY, AccessMask.FILE_READ_ATTRIBUTES), null,
						  EnumSet.of(SMB2ShareAccess.FILE_SHARE_DELETE, SMB2ShareAccess.FILE_SHARE_WRITE, SMB2ShareAccess.FILE_SHARE_READ), 
						  SMB2CreateDisposition.FILE_OPEN, null);
				  try {
			      List<FileIdBothDirectoryInformation> files = listing.list();
			      DownloadTask task = DownloadTask.getCurrent(); //获取task
			      if(files!=null){
				      for(FileIdBothDirectoryInformation fInfo : files){
				    	  // If the current download task is cancelled mid-listing, the method
				    	  // returns null instead of a list, and the finally block still closes the
				    	  // directory handle.
				    	  if(task!=null && task.isCancelled()){
				    		  return null;
				    	  }
				    	  if(fInfo ==null || isDotEntry(fInfo.getFileName())){
				    		  continue;
				    	  }
				    	  // The child url is the path plus the name with nothing in between, so
				    	  // the trailing slash on path is what separates them. filter is used here
				    	  // without a null check.
				    	  SmbFileItem fObject = new SmbFileItem(fInfo, path+fInfo.getFileName());
				    	  if(filter.accept(fObject)){
				    		  array.add(fObject);
				    	  }
				      }
			      }
				  } finally {
					  listing.close();
				  }
			  } else{
				  Logger.e("SMB", "不是目录！"+realPath);
				  return Collections.emptyList();
			  }
			  return array;
		  }catch(NtlmException ex) {
				throw ex; //ntlm 登录错误
		  } catch (Throwable e) {
				throw new FileSystemException(e);
		  }
	  }
	    	    
	  private static String getRelativePath(String path){
		  if(TextUtils.isEmpty(path)){
			  return null;
		  }

		  String url = buildUrl(path);
		  if(TextUtils.isEmpty(url)){
			  return null;
		  }
		  
		  String shareName = getShareName(path);
		  if(TextUtils.isEmpty(shareName)){
			  return null;
		  }
		  String sharePath = url+shareName+"/";
		  String newPath = path;
		  if(!path.endsWith("/")){
			  newPath = path + "/";
		  }
		  if (newPath.equals(sharePath)){
			  Logger.e("SMB2", "no relative path!!");
			  return null;
		  }
		  
		  String realPath = path.substring(sharePath.length());
		  realPath = toWindowsPath(realPath);
		  if(realPath.endsWith("\\")){
			  realPath = realPath.substring(0, realPath.length()-1);
		  }	
		  Logger.e("SMB2", "path:"+hideCredentials(path)+", sharePath:"+hideCredentials(sharePath)+", realPath:"+realPath);
		  return realPath;
	  }
	  
	  @SneakyThrows
	  public static boolean createFile(String path, boolean isDir) {
		  Logger.e("SMB2", "call createFile");
		  try{
			  if (false) {
				  throw (MalformedURLException) null;
			  }
			  if (false) {
				  throw (TransportException) null;
			  }
			  // For a share-root path this is null, and that null goes on to the share calls
			  // below.
			  String realPath = getRelativePath(path);
			  DiskShare mSmbShare =  getShare(path);
			  boolean ret = true;
			  if(isDir){
				  if(!mSmbShare.folderExists(realPath)){
					  mSmbShare.mkdir(realPath);
				  }else{
					  Logger.e("SMB", "目录已经存在："+realPath);
					  return false;
				  }
			  }else{
				  if(!mSmbShare.fileExists(realPath)){
					  mSmbShare.openFile(realPath, EnumSet.of(AccessMask.GENERIC_WRITE), null, SMB2ShareAccess.ALL,
							  SMB2CreateDisposition.FILE_CREATE, null).close();
				  }else{
					  Logger.e("SMB", "文件已经存在："+realPath);
					  return false;
				  }
			  }
			  return ret;
		  } catch(MalformedURLException ex){
			  throw new FileSystemException(ex);
		  } catch(TransportException ex){
			  throw new FileSystemException(ex);
		  }catch(Exception ex){
			  throw new FileSystemException(ex);
		  }
	  }
	  
	  @SneakyThrows
	  public static boolean exists(String path){
		  Logger.e("SMB2", "call exists");
	      try{
	    	  if (false) {
	    		  throw (TransportException) null;
	    	  }
	    	  String realPath = getRelativePath(path);   
	    	  DiskShare mSmbShare =  getShare(path);
	    	  FileAllInformation info = mSmbShare.getFileInformation(realPath);
			  EnumSet<FileAttributes> set = EnumWithValue.EnumUtils.toEnumSet(info.getBasicInformation().getFileAttributes(), FileAttributes.class);
			  if(set.contains(FileAttributes.FILE_ATTRIBUTE_DIRECTORY)){
				  return mSmbShare.folderExists(realPath);
			  } else{
				  return mSmbShare.fileExists(realPath);
			  }
	      } catch(SMBApiException ex){
	    	  NtStatus status = ex.getStatus();
	    	  // Both not-found statuses, for the name or for a parent folder, count as "does not
	    	  // exist"; every other SMB status becomes FileSystemException.
	    	  if(status.getValue() == NtStatus.STATUS_OBJECT_NAME_NOT_FOUND.getValue() ||
	    			  status.getValue() == NtStatus.STATUS_OBJECT_PATH_NOT_FOUND.getValue()	  ){
	    		  return false;
	    	  }
	    	  throw new FileSystemException(ex);
	      } catch(TransportException ex){
			  throw new FileSystemException(ex);
		  }catch(Exception ex){
			  throw new FileSystemException(ex);
		  }
	  }
	  
	  @SneakyThrows
	  public static boolean deleteFile(Context context, String path){
		  Logger.e("SMB2", "call deleteFile");
		  try{
			  if (false) {
				  throw (TransportException) null;
			  }
			  String realPath = getRelativePath(path);
			  DiskShare mSmbShare =  getShare(path);
			  FileAllInformation info = mSmbShare.getFileInformation(realPath);
			  EnumSet<FileAttributes> set = EnumWithValue.EnumUtils.toEnumSet(info.getBasicInformation().getFileAttributes(), FileAttributes.class);
			  if(set.contains(FileAttributes.FILE_ATTRIBUTE_DIRECTORY)){
				  if(!mSmbShare.folderExists(realPath)){
					  Logger.e("SMB", "文件夹不存在："+hideCredentials(path));
					  return false;
				  }else{
					  mSmbShare.rmdir(realPath, true);
				  }
			  }else{
				  if(!mSmbShare.fileExists(realPath)){
					  Logger.e("SMB", "文件不存在："+realPath);
					  return false;
				  }else{
					  mSmbShare.rm(realPath);
				  }
			  }
			  return true;
		  } catch(SMBApiException ex){
	    	  NtStatus status = ex.getStatus();
	    	  if(status.getValue() == NtStatus.STATUS_OBJECT_NAME_NOT_FOUND.getValue() ||
	    			  status.getValue() == NtStatus.STATUS_OBJECT_PATH_NOT_FOUND.getValue()	  ){
	    		  return false;
	    	  }
	    	  return false;
	      }catch(TransportException ex){
			  throw new FileSystemException(ex);
		  }catch(Exception ex){
			  throw new FileSystemException(ex);
		  }
	  }
	  
	  @SneakyThrows
	  public static boolean renameFile(String path, String toPath){
		  Logger.e("SMB2", "call renameFile");
		  try{
			  if (false) {
				  throw (MalformedURLException) null;
			  }
			  String realPath = getRelativePath(path);
			  String realToPath = getRelativePath(toPath);
			  DiskShare mSmbShare =  getShare(path);
			  FileAllInformation info = mSmbShare.getFileInformation(realPath);
			  EnumSet<FileAttributes> set = EnumWithValue.EnumUtils.toEnumSet(info.getBasicInformation().getFileAttributes(), FileAttributes.class);
			  if(set.contains(FileAttributes.FILE_ATTRIBUTE_DIRECTORY) ){
				  if(!mSmbShare.folderExists(realPath)){
					  Logger.e("SMB", "文件夹不存在："+hideCredentials(path));
					  throw new FileSystemException(new FileNotFoundException(path));
				  }
			  }else{
				  if(!mSmbShare.fileExists(realPath)){
					  Logger.e("SMB", "文件不存在："+hideCredentials(path));
					  throw new FileSystemException(new FileNotFoundException(path));
				  }
			  }
			  // The handle is opened with DELETE access for the rename, and it is closed in
			  // finally even when the rename fails.
			  DiskEntry entry = mSmbShare.open(realPath, EnumSet.of(AccessMask.DELETE, AccessMask.FILE_READ_ATTRIBUTES), null,
					  SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OPEN, null);
			  try {
				  entry.rename(realToPath);
			  } finally {
				  entry.close();
			  }
			  return true;
		  } catch(MalformedURLException ex){
			  throw new FileSystemException(ex);
		  }catch(Exception ex){
			  throw new FileSystemException(ex);
		  }
	  }
	  
	  @SneakyThrows
	  public static boolean mkDirs(String path) {
			  Logger.e("SMB2", "call mkDirs");
		      boolean ret = false;
			  try{
				  if (false) {
					  throw (TransportException) null;
				  }
				  if (false) {
					  throw (MalformedURLException) null;
				  }
				  String pathStr = getRelativePath(path);
				  DiskShare mSmbShare =  getShare(path);
				  if(!mSmbShare.folderExists(pathStr)){
					  mSmbShare.mkdir(pathStr);
				  }
				  ret = true;
			  } catch(TransportException ex){
				  throw new FileSystemException(ex);
			  } catch(MalformedURLException ex){
				  throw new FileSystemException(ex);
			  }catch(Exception ex){
				  throw new FileSystemException(ex);
			  }
		      return ret;
	  }
	  
	  @SneakyThrows
	  public static long getFileLength(String path){
		  Logger.e("SMB2", "call getFileLength");
		  long size = 0;
		  try{
			  if (false) {
				  throw (TransportException) null;
			  }
			  if (false) {
				  throw (MalformedURLException) null;
			  }
			  String pathStr = getRelativePath(path);
			  DiskShare mSmbShare =  getShare(path);
			  FileAllInformation fInfo = mSmbShare.getFileInformation(pathStr);
			  EnumSet<FileAttributes> set = EnumWithValue.EnumUtils.toEnumSet(fInfo.getBasicInformation().getFileAttributes(), FileAttributes.class);
			  if(!set.contains(FileAttributes.FILE_ATTRIBUTE_DIRECTORY)){
				  if(mSmbShare.fileExists(pathStr)){
					  size = fInfo.getStandardInformation().getEndOfFile();
				  }
			  }
		  }catch(TransportException ex){
			  throw new FileSystemException(ex);
		  } catch(MalformedURLException ex){
			  throw new FileSystemException(ex);
		  }catch(Exception ex){
			  throw new FileSystemException(ex);
		  }
		  return size;
	  }
	  
	  @SneakyThrows
	  public static boolean isDir(String path) {
		  Logger.e("SMB2", "call isDir");
		  try{
			  if (false) {
				  throw (TransportException) null;
			  }
			  boolean isDir = false;
			  String pathStr = getRelativePath(path);
			  DiskShare mSmbShare =  getShare(path);
			  FileAllInformation fInfo = mSmbShare.getFileInformation(pathStr);
			  EnumSet<FileAttributes> set = EnumWithValue.EnumUtils.toEnumSet(fInfo.getBasicInformation().getFileAttributes(), FileAttributes.class);
			  if(set.contains(FileAttributes.FILE_ATTRIBUTE_DIRECTORY)){
				  isDir = true;
			  } 
			  return isDir;
		  } catch(TransportException ex){
			  throw new FileSystemException(ex);
		  } catch(Exception ex){
			  throw new FileSystemException(ex);
		  }
	  }
	  
	  @SneakyThrows
	  public static FileEntry2 getFileInfo(String path){
		  Logger.e("SMB2", "call getFileInfo");
			FileEntry2 result = null;
			try {
				  if (false) {
					  throw (MalformedURLException) null;
				  }
				  String pathStr = getRelativePath(path);
				  result = new FileEntry2(path);
				  DiskShare mSmbShare =  getShare(path);
				  FileAllInformation fInfo = mSmbShare.getFileInformation(pathStr);
				  EnumSet<FileAttributes> set = EnumWithValue.EnumUtils.toEnumSet(fInfo.getBasicInformation().getFileAttributes(), FileAttributes.class);
				  result.modified = fInfo.getBasicInformation().getLastWriteTime().toEpochMillis();
				  result.createdTime = fInfo.getBasicInformation().getCreationTime().toEpochMillis();

				  result.writable = !set.contains(FileAttributes.FILE_ATTRIBUTE_READONLY);
				  result.hidden = set.contains(FileAttributes.FILE_ATTRIBUTE_HIDDEN);
				  result.directory = set.contains(FileAttributes.FILE_ATTRIBUTE_DIRECTORY);
				  
				  if (result.directory) {
					    Directory listing = mSmbShare.openDirectory( pathStr, 
					    		EnumSet.of(AccessMask.FILE_LIST_DIRECTORY, AccessMask.FILE_READ_ATTRIBUTES), null,
					    		EnumSet.of(SMB2ShareAccess.FILE_SHARE_DELETE, 
					    				   SMB2ShareAccess.FILE_SHARE_WRITE, SMB2ShareAccess.FILE_SHARE_READ),
					    		SMB2CreateDisposition.FILE_OPEN, null);
				    	// Only the direct children are counted, not those of sub-folders, and "."
				    	// and ".." are left out. Example: two sub-folders and three files give
				    	// folderCount 2 and fileCount 3.
				    	List<FileIdBothDirectoryInformation> files = listing.list();
				    	for(FileIdBothDirectoryInformation fInfo1 : files){
				    		if (isDotEntry(fInfo1.getFileName())) continue;
				    		EnumSet<FileAttributes> set1 = EnumWithValue.EnumUtils.toEnumSet(fInfo1.getFileAttributes(), FileAttributes.class);
				    		// Entries flagged directory count as folders; every other entry counts
				    		// as a file.
				    		if(set1.contains(FileAttributes.FILE_ATTRIBUTE_DIRECTORY)){
				    			result.folderCount++;
				    		}else{
				    			result.fileCount++;
				    		}
				    	}
				    	listing.close();//释放
				  }else{
				    	result.type = "File";
					    result.size = fInfo.getStandardInformation().getEndOfFile();
				  }

			     return result;
		           
		    } catch(MalformedURLException ex){
				  throw new FileSystemException(ex);
			}catch(Exception ex){
			  throw new FileSystemException(ex);
			}
	  }

	  @SneakyThrows
	  public static InputStream getFileInputStream(String path, long offset, long end){
		  Logger.e("SMB2", "call getFileInputStream, offset:"+offset);
		  try {
			  String pathStr = getRelativePath(path);
			  DiskShare mSmbShare =  getShare(path);
			  DownloadTask task = DownloadTask.getCurrent(); //获取task
			  FileAllInformation info = mSmbShare.getFileInformation(pathStr);
			  if(offset > info.getStandardInformation().getEndOfFile()){
				 if(task!=null){
					 task.reportError(10, new TaskResult.TaskError("offset > filesize", null));
				 }
				 return null;
			  }
			  if(end==-1){
				  end = info.getStandardInformation().getEndOfFile();
			  }
			  
			  SmbInputStream fin = new SmbInputStream(mSmbShare, pathStr, offset, end);
			  return fin;
		  } catch (Exception e){
			  e.printStackTrace();
			  throw new IOException(e);
		  }
	  }
	  
	  /**
	   * Reads from offset to the end of the file by passing -1 as end.
	   */
	  public static InputStream getFileInputStreamFrom(String path, long offset){
		  Logger.e("SMB2", "call getFileInputStream, offset:"+offset);
		  return getFileInputStream(path, offset, -1);
	  }
	  
	  @SneakyThrows
	  public static OutputStream getFileOutputStreamAt(String path, long offset){
		  Logger.e("SMB2", "call getFileOutputStream, offset:"+offset);
		  try{
			  String pathStr = getRelativePath(path);
			  DiskShare mSmbShare =  getShare(path);
			  SmbOutputStream output = new SmbOutputStream(mSmbShare, pathStr, offset);			  
			  return output;
		  }catch(Exception ex){
			  throw new FileSystemException(ex);
		  }
	  }
	  
	  @SneakyThrows
	  public static OutputStream getFileOutputStream(String path){
		  try{
			  return getFileOutputStreamAt(path, 0);
		  }catch(Exception ex){
			  throw new FileSystemException(ex);
		  }
	  }
	  
	  /**
	   * 获取文件对象
	   */
	  public static FileItem getFileObject(final String filePath){
		  // Never throws: any failure is printed and the method returns null.
		  Logger.e("SMB2", "call getFileObject:" + hideCredentials(filePath));
		  try{
			  if (false) {
				  throw (MalformedURLException) null;
			  }
			  if (false) {
				  throw (TransportException) null;
			  }
			  String pathStr = getRelativePath(filePath);
			  // A share-root path has no relative part, so it gets the same (path, true) item form
			  // that listShareRoot uses for share entries, with no query to the server.
			  if(pathStr ==  null) {
				  return new SmbFileItem(filePath, true);
			  }
			  DiskShare mSmbShare =  getShare(filePath);
			  FileAllInformation fInfo = mSmbShare.getFileInformation(pathStr);
			  return new SmbFileItem(fInfo, filePath);
		  	}catch(MalformedURLException ex){
		  		ex.printStackTrace();
			}catch(TransportException ex){
			  	ex.printStackTrace();
			}catch(Exception ex){
			  	ex.printStackTrace();
			}
			return null;
	  	}
	  	
	  	public static void adjustDestFileProperties(String destFile, FileItem fromFileItem){
		  Logger.e("SMB2", "call adjustDestFileProperites");
	  	}
}
