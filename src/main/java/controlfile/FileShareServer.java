/*
 * Runs a small HTTP-style TCP server that answers device-name probes and turns incoming
 * file-transfer offers into confirmation dialogs. start2 creates the single instance under a
 * shared lock. It binds the server socket and registers a broadcast receiver that advertises or
 * withdraws a zeroconf service as Wi-Fi and screen state change; stop undoes both. A background
 * thread accepts one connection at a time and parses the request line and headers with readLine2.
 * It then dispatches on the method: GET hostname, MYPOST offers and OFFLINE notices. For an offer,
 * the socket is handed to a request object and later answered by a dialog, the destination picker
 * or acceptTransfer, which write the reply and decide whether the socket stays open.
 */
package controlfile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.ClipboardHolder;
import com.manager.explorer.pop.DeviceInfo;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.app.LocalFileSharingActivity;
import com.manager.explorer.pop.app.filetransfer.FileTransferProcessActivity;
import com.manager.explorer.pop.app.filetransfer.FileTransferReceiveActivity;
import com.manager.explorer.pop.esclasses.BaseActivity;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.pop.view.utils.FileOpenHelper;
import com.manager.explorer.pop.zeroconf.ZeroconfService;
import com.manager.explorer.ui.dialog.BaseDialog;
import com.manager.explorer.ui.dialog.SpaceNotEnoughDialog;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.explorer.util.MimeUtils;
import com.manager.explorer.util.NetworkUtil;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.util.StringUtils;
import com.manager.explorer.widget.FileChooserDialog;
import com.manager.fs.FileFilter2;
import com.manager.fs.FileItem;
import com.manager.fs.FilePath;
import com.manager.fs.FileSystem;
import com.manager.fs.FileSystemException;
import com.manager.fs.impl.usb.UsbFsException;
import com.manager.fs.impl.usb.UsbFsUtils;
import com.manager.fs.util.FileSizeFormatter;

import controlfile.FileRequests.FileTransferRequest;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;
import java.util.StringTokenizer;

import lombok.SneakyThrows;

public class FileShareServer
{
	/**
	 * Fixed TCP port used both for the listening socket and for the zeroconf advertisement.
	 */
	public static int port = 42135;
	/**
	 * Name returned to hostname probes and advertised over zeroconf; it is static, so the
	 * constructor's argument and the accept thread's model-name fallback change it for every
	 * caller.
	 */
	public static String deviceName = "ESuser";

	/**
	 * Set by the constructor and cleared by stop; while it is set without an instance, start2
	 * returns null instead of binding again.
	 */
	private static ServerSocket serverSocket;
    private final static String TAG = "FileShareServer";

	/**
	 * Guards instance, serverSocket and zeroconfService; the zeroconf worker threads take it too,
	 * so register and unregister work runs one at a time.
	 */
	private static Object lock = new Object();
	private static FileShareServer instance = null;
	/**
	 * Current advertisement, or null; registerZeroconf does nothing while it is set, and
	 * unregisterZeroconf releases and clears it.
	 */
	private static ZeroconfService zeroconfService;
	
	/**
	 * Registered by start2 and unregistered by stop.
	 */
	private static BroadcastReceiver networkReceiver;

	/**
	 * Connection being parsed by the accept thread; a MYPOST sets it to null after handing it on,
	 * so the finally block does not close a socket that a dialog or transfer still needs.
	 */
	private Socket clientSocket = null;
	private DataInputStream clientInput = null;
	private DataOutputStream clientOutput = null;
	
	/**
	 * Captured once from the clipboard's current path when the instance is built; no code here
	 * reassigns it, so every MYPOST offer uses that same base directory.
	 */
	private String defaultSavePath = ClipboardHolder.getCurrentPath();
	/**
	 * Starting folder of the destination picker; DestinationPickerDialog overwrites it with each
	 * confirmed choice, so the next picker opens where the last one ended.
	 */
	private String destinationPath = ClipboardHolder.getCurrentPath();
	
	/**
	 * SneakyThrows lets a ServerSocket IOException, such as the port already being bound, leave
	 * the constructor undeclared; start2 then never stores an instance or registers its receiver.
	 */
	@SneakyThrows
	private FileShareServer(String name)
	{
		if(name != null)
		{
			this.deviceName = name;
		}
		// Backlog of 10 pending connections; a null bind address listens on all local interfaces.
		serverSocket = new ServerSocket(this.port, 10, null);
		// Accept loop: serves connections strictly one after another on this thread until accept
		// fails.
		new Thread()
		{
			@Override
			public void run()
			{
				// Only the placeholder name is replaced by the device model; any other name passed
				// to start2 is kept.
				if(deviceName.equals("ESuser")){
					deviceName = DeviceInfo.getModel();
				}
				
				while(true)
				{
					try {
						// Throws once stop has closed or cleared the server socket; that exception
						// reaches the outer catch and ends the loop.
						clientSocket = serverSocket.accept();

						try
						{
							// A 10-second read timeout keeps a silent client from blocking the
							// loop; the timeout exception lands in the inner catch, which closes
							// that connection.
							clientSocket.setSoTimeout(1000*10);

							// DataInputStream adds no buffering and readLine2 reads byte by byte,
							// so thumbnail or body bytes after the headers are still in the socket
							// stream for the later direct reads.
							clientInput = new DataInputStream(clientSocket.getInputStream());
							clientOutput = new DataOutputStream(clientSocket.getOutputStream());

							String url= "";
							Properties pre = new Properties();
							String line = readLine2(clientInput);

							// Example: for 'GET /hostname HTTP/1.1', method is GET, uri_f is 4,
							// uri_e is 14 - 1 = 13, so url becomes '/hostname'; slicing by
							// position rather than by token keeps spaces inside the path.
							StringTokenizer st = new StringTokenizer(line);
							// An empty request line makes nextToken throw, and the inner catch
							// closes the connection.
							String method = st.nextToken();
							int m_ = line.indexOf(method);
							int uri_f = m_ + method.length() + 1;
							int uri_e = line.indexOf("HTTP/1")-1;
							// Falls back to a lower-case protocol marker; when neither is found
							// uri_e is -2 and the second token is taken as the URL.
							if(uri_e < 0){
								uri_e = line.indexOf("http/1") - 1;
							}
							if(uri_e > 0){
								url = line.substring(uri_f,uri_e);
								st.nextToken();
							}else{
								line = st.nextToken();
								url = line;
							}

							// Each line is either a 'key: value' header or the blank line that
							// ends the headers and triggers dispatch.
							while(true) 
							{
								line = readLine2(clientInput);

								if(line.length()==0) 
								{
									// Removes the first slash, so '/hostname' becomes 'hostname'
									// and '/music/a.mp3' becomes 'music/a.mp3'.
									url = url.replaceFirst("/", "");
									if(method.equals("GET")){
										// Braceless nesting: the first else belongs to the
										// content-length test and the second to this hostname
										// test, so any other GET path gets a 404.
										if(url.equals("hostname"))
										if(pre.getProperty("content-length")!=null && Long.parseLong(pre.getProperty("content-length")) > 0)
										{
											// A hostname probe with a body has its first body line
											// read, then gets the name reply; the line and the
											// caller's raw address bytes go to MediaRequestHandler
											// and the device list is refreshed on the main thread.
											InputStream isin = clientSocket.getInputStream();
											DataInputStream din = new DataInputStream(isin);
											String sW = din.readLine();
											sendResponse(clientOutput,200,deviceName);
											MediaRequestHandler.handle(clientSocket.getInetAddress().getAddress(),sW);
											StringUtils.postToMain(new Runnable() 
											{
                                                
                                                @Override
												public void run() 
												{
													LocalFileSharingActivity.refreshDeviceList();
												}
												
											});
										}
										else
										{
											sendResponse(clientOutput,200,deviceName);
										}
										else
										{
											sendResponse(clientOutput,404,"Not found");
										}
									}
									else if(method.equals("MYPOST"))
									{
										// Base directory for FileTransferRequest offers, always
										// ending in '/'.
										String savePath = defaultSavePath.endsWith("/")?defaultSavePath:defaultSavePath+"/";
										// A missing content-length leaves the size at 0; a
										// non-numeric value throws and the connection is closed.
										long length = 0;
										if(pre.getProperty("content-length")!=null)
										{
											length = Long.parseLong(pre.getProperty("content-length"));
										}
										// files-number drives the '...' suffix: a two-file offer
										// whose url is 'a.txt' is shown as 'a.txt...'.
										int files = 0;
										if(pre.getProperty("files-number")!=null)
										{
											files = Integer.parseInt(pre.getProperty("files-number"));
										}
										String tag = url;
										if(files > 1)
										{
											tag = url + "...";
										}
										int folders = 0;
										if(pre.getProperty("items-number")!=null)
										{
											folders = Integer.parseInt(pre.getProperty("items-number"));
										}
										// This local sender-name shadows the static deviceName for
										// the rest of the branch. With no sender name, or with a
										// realtime media offer, the simple confirm path is taken;
										// otherwise a TransferManager transfer is built.
										String deviceName = pre.getProperty("sender-name");
										// A MYPOST without a content-type header makes this equals
										// call throw, so the request ends in the inner catch with
										// its socket closed.
										if(TextUtils.isEmpty(deviceName)||pre.getProperty("content-type").equals("media/realtime"))
										{
											String address=clientSocket.getInetAddress().toString();
											if(address.indexOf('/')!=-1)
												address=address.substring(address.indexOf('/')+1);
											String message;
											FileTransferRequest fr = null;

                                            // Realtime media is not saved: the request gets a URL
                                            // built from the Host header, and its type is left
                                            // unset.
                                            if(pre.getProperty("content-type").equals("media/realtime"))
											{
												message=address+String.format(FileExplorerApplication.getInstance().getString(R.string.file_play_notify),PathUtils.getFileName(url));
												fr=new FileTransferRequest(message,PathUtils.getFileName(url),savePath,clientSocket,length);
												String mediaServer = "http://"+pre.getProperty("host");
												if(!url.startsWith("/"))
													mediaServer+="/";
												mediaServer+=url;
												fr.url=mediaServer;
                                            }
											else if(pre.getProperty("content-type").equals("application/folder"))
											{
												message=address+String.format(FileExplorerApplication.getInstance().getString(R.string.file_recv_notify1),tag);
												fr=new FileTransferRequest(message,url,savePath,clientSocket,length);
												// Type 2 marks a folder and 3 a multi-file offer,
												// and everything else becomes 1; the dialogs pick
												// their icon from these values.
												fr.type = 2;
											}									
											else if(pre.getProperty("content-type").equals("application/files"))
											{
												message=address+String.format(FileExplorerApplication.getInstance().getString(R.string.file_recv_notify2),tag);
												fr=new FileTransferRequest(message,url,savePath,clientSocket,length);
												fr.type = 3;
											}
											else
											{	
												String demode = pre.getProperty("append-data");
												if(demode!= null && demode.toLowerCase().equals("thumbnail-image"))
												{
													message=address+String.format(FileExplorerApplication.getInstance().getString(R.string.file_recv_notify3),tag);
													fr=new FileTransferRequest(message,url,savePath,clientSocket,length);
													// Thumbnail pixels follow the headers on the same
													// stream at four bytes per pixel; a missing
													// image-width or image-height header makes parseInt
													// throw and the connection closes.
													fr.thumbnailWidth = Integer.parseInt(pre.getProperty("image-width"));
													fr.thumbnailHeight= Integer.parseInt(pre.getProperty("image-height"));			
													fr.thumbnail=allocThumbnail(fr.thumbnailWidth, fr.thumbnailHeight);
													// One read may return fewer bytes than asked, so
													// this loops until the buffer is full; a 64x64
													// thumbnail needs 16384 bytes, and an early end of
													// stream leaves pos short and raises an error.
													int pos = 0;
													do
													{
														int cnt=clientSocket.getInputStream().read(fr.thumbnail,pos,fr.thumbnail.length-pos);
														if(cnt<=0)
															break;
														pos+=cnt;
													}while(fr.thumbnail.length>pos);
													if(pos<fr.thumbnail.length)
														throw new Exception("Read data error.");
												}
												else
												{
													message=address+String.format(FileExplorerApplication.getInstance().getString(R.string.file_recv_notify2),tag);
													fr=new FileTransferRequest(message,url,savePath,clientSocket,length);
												}
												fr.type = 1;
											}	
											fr.address = address;
											fr.fileCount = files;
											fr.itemCount = folders;
											// The socket now belongs to this request; the dialog's
											// answer or dismissal sends the reply.
											showSimpleConfirm(fr);
										} 
										else 
										{
											// Builds the same message and type as the branch
											// above, but for a TransferManager transfer from a
											// named sender.
											String address=clientSocket.getInetAddress().toString();
											if(address.indexOf('/')!=-1)
												address=address.substring(address.indexOf('/')+1);
											String message=address;
											if(pre.getProperty("content-type").equals("application/folder"))
											{
												message+=String.format(FileExplorerApplication.getInstance().getString(R.string.file_recv_notify1),tag);
											}
											else if(pre.getProperty("content-type").equals("application/files"))
											{
												message+=String.format(FileExplorerApplication.getInstance().getString(R.string.file_recv_notify2),tag);
											}
											else
											{
												String demode = pre.getProperty("append-data");
												if(demode!= null && demode.toLowerCase().equals("thumbnail-image"))
												{
													message+=String.format(FileExplorerApplication.getInstance().getString(R.string.file_recv_notify3),tag);
												}
												else
												{
													message+=String.format(FileExplorerApplication.getInstance().getString(R.string.file_recv_notify2),tag);
												}
											}
											TransferManager.IncomingTransfer it=new TransferManager.IncomingTransfer(message,
													url,
													savePath,
													clientSocket,
													length);
											it.address=address;
											it.fileCount=files;
											it.itemCount=folders;
											if(pre.getProperty("content-type").equals("application/folder"))
											{
												it.type=2;
											}
											else if(pre.getProperty("content-type").equals("application/files"))
											{
												it.type=3;
											}
											else
											{
												String demode = pre.getProperty("append-data");
												if(demode!= null && demode.toLowerCase().equals("thumbnail-image"))
												{
													// Thumbnail bytes are read exactly as in the
													// simple-request branch above.
													it.thumbnailWidth= Integer.parseInt(pre.getProperty("image-width"));
													it.thumbnailHeight=Integer.parseInt(pre.getProperty("image-height"));
													it.thumbnail=allocThumbnail(it.thumbnailWidth, it.thumbnailHeight);
													int pos = 0;
													do
													{
														int cnt=clientSocket.getInputStream().read(it.thumbnail,pos,it.thumbnail.length-pos);
														if(cnt<=0)
															break;
														pos+=cnt;
													}while(it.thumbnail.length>pos);
													if(pos<it.thumbnail.length)
														throw new Exception("Read data error.");
												}
												it.type=1;
											}	
											
											// Transfers without a URL are saved into the
											// configured download directory, created if missing; a
											// failing mkdirs is only logged, and the space check
											// below then decides.
											if(!TextUtils.isEmpty(deviceName)&&it.url==null)
											{
												String path = AppSettings.getInstance().getDownloadPath();
												if(!path.endsWith("/"))
												{
													it.saveDir=path+"/";
												}
												else
												{
													it.saveDir=path;
												}
												String sP = it.saveDir;
												File f = new File(sP);
												if(!f.exists()){
													try {
														FileSystem.getInstance().mkdirs(it.saveDir);
													} catch (FileSystemException e) {
														e.printStackTrace();
													}
												}
												final Activity ac = BaseActivity.getTopActivity();
												// With too little space the sender gets a FAIL reply
												// and any open receive screen is closed. The break
												// then leaves the header loop before the socket is
												// handed off, so the finally block closes it.
												if(!hasEnoughSpace(it))
												{
													FileExplorerApplication app = FileExplorerApplication.getInstance();
													ToastHelper.show(app, app.getString(R.string.apk_install_failed_insufficient_storage), Toast.LENGTH_LONG);
													try {
														sendResponse(it.socket.getOutputStream(), 500, "FAIL");
														if(ac!=null&&ac instanceof FileTransferReceiveActivity){
															
															ac.finish();
														}
													} catch (Exception e)
													{
														e.printStackTrace();
													}
													break;
												}
												// When a receive or progress screen is already on
												// top, the transfer is accepted without asking;
												// otherwise the user confirms it in a dialog.
												if(ac!=null&&(ac instanceof FileTransferReceiveActivity||ac instanceof FileTransferProcessActivity))
												{
													acceptTransfer(it, deviceName);
												}
												else
												{
													showTransferConfirm(it, deviceName);
												}
											} 
											else 
											{
												showSimpleConfirm(it);
											}
										}
										// Hands the socket to the request or transfer built above,
										// so the finally block leaves it open; the low-space path
										// breaks out before this line.
										clientSocket = null;
									}
									else if(method.equals("OFFLINE"))
									{
										// Only shows a toast; no reply is written and the finally
										// block closes the socket.
										StringUtils.postToMain(new Runnable() {
											
											public void run() {
												ToastHelper.show(FileExplorerApplication.getInstance(), FileExplorerApplication.getInstance().getString(R.string.connection_closed), Toast.LENGTH_SHORT);
											}
										});
									} else {
										sendResponse(clientOutput,404,"Not found");
									}
									// Ends the header loop once the request has been dispatched.
									break;
								}


								// Header names are trimmed and lower-cased, which is why every
								// lookup above uses lower case; lines without a colon are skipped,
								// and a repeated name keeps its last value.
								int index = line.indexOf(':');
								if(index >= 0) 
								{
									String key = line.substring(0, index).trim().toLowerCase();
									String value = line.substring(index+1).trim();
									pre.put(key, value);
								}
							}


						}catch (Exception e) 
						{
							// Any parse, I/O or timeout failure for one client is logged here, and
							// the loop moves on to the next accept.
							e.printStackTrace();

						}
						finally
						{
							try
							{
								// Null here means a MYPOST handed the socket on; every other
								// connection is closed.
								if(clientSocket != null)
								{

									clientSocket.close();

								}

							}catch (Exception e) {
								e.printStackTrace();

							}
						}

					} catch (Exception e) {
						// Only failures outside the per-client try reach here, chiefly accept
						// after stop; the thread then exits.
						break;
					}
				}


			}
		}.start();
	}
	
	/**
	 * Writes a minimal HTTP/1.1 response: code 200 gives '200 OK' and every other code the 404
	 * status line, with the message as the body. Content-Length counts the message bytes in the
	 * default charset, for example 2 for 'OK'. Nothing is flushed or closed; callers decide
	 * whether the socket stays open.
	 */
	@SneakyThrows
	public void sendResponse(OutputStream os, int code, String message){
		String response = code == 200?"HTTP/1.1 200 OK\r\n":"HTTP/1.1 404 Not Found\r\n";
		byte[] body = message.getBytes();
		String cL = "Content-Length: "+body.length+"\r\n";
		os.write(response.getBytes());
		os.write("Server: ES Name Response Server\r\n".getBytes());        	
		os.write("Content-Type: text/html\r\n".getBytes());       	
		os.write(cL.getBytes());
		os.write("Connection: close\r\n".getBytes());    
		os.write("\r\n".getBytes());     
		os.write(body);        	
	}
	
	/**
	 * Returns the existing instance if there is one; otherwise it binds a new server under the
	 * lock. It returns null if a server socket is still set without an instance. After binding it
	 * registers a receiver that keeps the zeroconf advertisement in step with Wi-Fi and screen
	 * state.
	 */
	public static FileShareServer start2(String name)
	{
		synchronized (lock)
		{
			if(instance!=null)
				return instance;
			if(serverSocket!=null)
				return null;
			instance=new FileShareServer(name);
			// Wi-Fi connectivity or screen-on registers the advertisement, and losing Wi-Fi or
			// screen-off withdraws it; an access-point state change registers only when its
			// wifi_state extra is 13 and Wi-Fi is connected.
			networkReceiver = new BroadcastReceiver() {
				
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
					{
						if(NetworkUtil.isWifiConnected())
						{
							registerZeroconf();
						}
						else
						{
							unregisterZeroconf();
						}
					}
					else if(action.equals(Intent.ACTION_SCREEN_OFF))
					{
						unregisterZeroconf();
					}
					else if(action.equals(Intent.ACTION_SCREEN_ON))
					{
						if(NetworkUtil.isWifiConnected())
						{
							registerZeroconf();
						}
					}
					else if(action.equals("android.net.wifi.WIFI_AP_STATE_CHANGED"))
					{
						// A missing extra reads as 0 and registers nothing.
						int state = intent.getIntExtra("wifi_state", 0);
						if(state==13&&NetworkUtil.isWifiConnected())
							registerZeroconf();
					}
				}
			};
			
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
			
			FileExplorerApplication.getInstance().registerReceiver(networkReceiver, filter);
			
			return instance;
		}

	}
	
	/**
	 * Closing the listening socket makes the accept thread's accept throw and end. Clearing both
	 * fields lets start2 bind again, and a failure to unregister the receiver is ignored. The
	 * zeroconf withdrawal starts after leaving the lock because its worker thread takes the same
	 * lock.
	 */
	@SneakyThrows
	public static void stop()
	{
		synchronized (lock) 
		{
			if(instance==null)
				return;
			if(serverSocket==null)
				return;
			try
			{
				serverSocket.close();	
			}catch (Error e) {
			}
			serverSocket=null;
			instance = null;
			try{
				FileExplorerApplication.getInstance().unregisterReceiver(networkReceiver);
			}catch(Exception e)
			{
				
			}
		}
		unregisterZeroconf();
	}
	
	/**
	 * Registers on a new thread; under the lock it does nothing if a service already exists, and
	 * on failure it releases and clears the service so a later broadcast can try again.
	 */
	private static void registerZeroconf()
	{
		new Thread(new Runnable() 
		{
			
			public void run() 
			{
				synchronized (lock) 
				{
					if(zeroconfService != null)
					{
						return;
					}
					try
					{
						zeroconfService = new ZeroconfService(FileExplorerApplication.getInstance(),1);
						zeroconfService.register(ZeroconfService.SERVICE_TYPE,deviceName,port);
					}
					catch (Exception e) 
					{
						if(zeroconfService!=null)
						{
							zeroconfService.release();
							zeroconfService = null;
						}
						e.printStackTrace();
					}
				}
			}
		}).start();
		
	}
	
	/**
	 * Stops advertising only while Wi-Fi is connected, but always releases and clears an existing
	 * service.
	 */
	private static void unregisterZeroconf()
	{
		new Thread(new Runnable() 
		{
			
			public void run() 
			{
				synchronized (lock) 
				{
					if(zeroconfService != null)
					{
						if(NetworkUtil.isWifiConnected())
							zeroconfService.stopAdvertising();
						
						zeroconfService.release();
				        zeroconfService = null;
					}
			        
				}
			}
		}).start();
	}
	
	/**
	 * CR must be followed by LF or end of stream, otherwise IOException. End of stream before any
	 * byte also throws, while end of stream after some bytes returns them. A blank line gives an
	 * empty string, which the header loop treats as the end of headers; bytes are decoded with the
	 * default charset.
	 */
	@SneakyThrows
	public static String readLine2(InputStream is) 
	{     
		// reads one line ended by "\n" or "\r\n" byte by byte, so nothing past the line is consumed
        int next;
        byte[] buf = new byte[128];
        int bufLen = buf.length;
        int pos = 0, cnt = bufLen;
        do
        {
            next = is.read();

            if (next == -1||next == '\n')
                break;

            if (next != '\r')
            {                
            	// cnt counts free slots; on the 129th byte it goes negative, the buffer grows to
            	// pos + 128 = 256, and cnt becomes 256 - 128 - 1 = 127 because the current byte
            	// takes one slot.
            	if (--cnt < 0)
                {
                	byte[] oldBuf = buf;
                	buf = new byte[pos + 128];
                	cnt = buf.length - pos - 1;
                	System.arraycopy(oldBuf, 0, buf, 0, pos);            	
                }
                buf[pos++] = (byte)next;
                continue;
            }             
            
            int afterCr = is.read();
            if(afterCr==-1||afterCr == '\n')
                break; 
            
            throw new IOException("Line reading error:no \\n!");
            
        }while(true);  
        
        if(next == -1&&pos == 0)
        {
            throw new IOException("Line reading error: socket read error!");

        }
        
        return new String(buf, 0, pos);        
    }  
	
    
    /**
     * With no activity to host a dialog the offer is refused at once with 404 and the socket
     * closed; otherwise the dialog is built on the main thread and owns the reply from then on.
     */
    private void showSimpleConfirm(Object object)
    {
    	final FileTransferRequest request = (FileTransferRequest)object;
    	if(BaseActivity.getTopActivity() == null)
    	{
    		try {
				sendResponse(request.socket.getOutputStream(), 404, "Not found");
			} catch (Exception e) {
			}finally{
				try {
					request.socket.close();
				} catch (Exception e) {
				}
			}
    		
    	}else{
    	StringUtils.postToMain(new Runnable() {
			
			public void run() 
			{
				// The dialog is the listener for both buttons, so its onClick sees which one was
				// pressed.
				SimpleConfirmDialog dialog = new SimpleConfirmDialog(BaseActivity.getTopActivity(), request); 
				dialog.setTitle(R.string.message_confirm);
				String ok = FileExplorerApplication.getInstance().getResources().getString(R.string.confirm_ok);
				dialog.setConfirmButton(ok, dialog);
                String cancel = FileExplorerApplication.getInstance().getResources().getString(R.string.confirm_cancel);
                dialog.setCancelButton(cancel, dialog);
				dialog.show();
			}
		});
    	}
    }
    
    /**
     * Opens a folder chooser at the last chosen destination, listing only directories whose names
     * do not start with '.'; the dialog is its own confirm and dismiss listener, and the cancel
     * button has no listener.
     */
    private void showDestinationPicker(Activity activity, int id, String title, FileTransferRequest transfer)
    {
    	DestinationPickerDialog dialog = new DestinationPickerDialog(activity,
				  destinationPath, new FileFilter2() {

					  @Override
					  public boolean accept(FileItem file) {
						  return file.getFileType().isDirectory() && !file.getName().startsWith(".");

					  }
				  }, transfer);
    	dialog.setTitle(title);
    	dialog.setCancelButton(activity.getString(R.string.confirm_cancel), null);
    	dialog.setConfirmButton(activity.getString(R.string.confirm_ok), dialog);
    	dialog.setOnDismissListener(dialog);
    	dialog.show();
    }
    
    /**
     * Same flow as showSimpleConfirm, for a TransferManager transfer; deviceName here is the
     * sender name, forwarded to the dialog.
     */
    private void showTransferConfirm(Object transfer, String deviceName)
    {
    	final TransferManager.IncomingTransfer it = (TransferManager.IncomingTransfer)transfer;
    	if(BaseActivity.getTopActivity() == null){
    		try {
				sendResponse(it.socket.getOutputStream(), 404, "Not found");
			} catch (Exception e) {
			}finally{
				try {
					it.socket.close();
				} catch (Exception e) {
				}
			}
    		
    		
    	}else
    	{
    		StringUtils.postToMain(new Runnable() {
			
    			public void run() 
    			{
    				FileReceiveConfirmDialog dialog = new FileReceiveConfirmDialog(BaseActivity.getTopActivity(), it, deviceName); 
    				dialog.setTitle(R.string.message_confirm);
    				String ok = FileExplorerApplication.getInstance().getResources().getString(R.string.confirm_ok);
    				dialog.setConfirmButton(ok, dialog);
    				String cancel = FileExplorerApplication.getInstance().getResources().getString(R.string.confirm_cancel);
                    dialog.setCancelButton(cancel, dialog);
    				dialog.show();
    			}
        	});
    	}
    }
    
    /**
     * Writes the reply on a new thread so callers on the main thread do no socket I/O. With close
     * false the socket stays open after a successful write, and any failure closes it. A null
     * socket is ignored.
     */
    private void sendResponseAsync(final Socket socket,final int code,final String message,final boolean close)
    {
    	if(socket==null)
    		return;
    	new Thread()
    	{
    		public void run() 
			{
    			try {
    				sendResponse(socket.getOutputStream(), code, message);
    				if(close)
    				{
    					socket.close();
    				}
				} catch (Exception e) 
				{
					try {
    				socket.close();}catch (Exception e2) {
					}
				}
			}
    	}.start();
    }
    

     /**
      * On confirm, it checks free space at the chosen folder, stores that folder as savePath and
      * passes the request to FileRequests.handle. onDismiss then replies 200 and leaves the socket
      * open, or replies 404 and closes it if nothing was confirmed.
      */
     class DestinationPickerDialog extends FileChooserDialog implements android.content.DialogInterface.OnClickListener, android.content.DialogInterface.OnDismissListener
     {

        FileTransferRequest transfer;
        /**
         * Set only after FileRequests.handle has run; it decides which reply onDismiss sends.
         */
        boolean confirmed = false;
        public DestinationPickerDialog(Activity ac, String dir, FileFilter2 fileFilter, FileTransferRequest fr)
        {
            super(ac, dir, fileFilter, false, false);

            transfer = fr;
        }

        
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // Remembered as the next picker's start even when the transfer is then refused for
            // lack of space.
            destinationPath = getCurrentDirectory().getPath();
            // Free space in bytes; it stays 0 when the size query fails, so any non-empty transfer
            // is refused.
            long space = 0x0;
            if(PathUtils.isUsbPath(destinationPath))
            {
                try
                {
                    // For USB paths, the first element of the usage sizes is what gets compared
                    // with the transfer size.
                    space = UsbFsUtils.getUsageSizes(destinationPath)[0];
                }
                catch(UsbFsException e) { }
            } else {
                long blockSize = 0L, availableBlocks = 0L;
                try
                {
                    StatFs statfs = new StatFs(destinationPath);
                    blockSize = statfs.getBlockSize();
                    availableBlocks = statfs.getAvailableBlocks();
                }
                catch(Exception e) { }

                 // Example: 4096-byte blocks times 1000 available blocks give 4,096,000 bytes, so
                 // a 5,000,000-byte transfer is refused.
                 space = blockSize * availableBlocks;
            }
            if(transfer.size > space)
            {
                if(BaseActivity.getTopActivity() != null)
                {
                    SpaceNotEnoughDialog spaceDialog = new SpaceNotEnoughDialog(BaseActivity.getTopActivity(), transfer.size, space, "Error!", FileExplorerApplication.getInstance().getString(R.string.no_enough_space));
                    spaceDialog.show();
                }
                close();
                return;
            }
            // savePath always ends in '/'.
            if(!destinationPath.endsWith("/"))
                transfer.savePath = destinationPath + "/";
            else
                transfer.savePath = destinationPath;
            if(BaseActivity.getTopActivity() != null)
            {
                FileRequests.handle(BaseActivity.getTopActivity(), transfer, true);
                confirmed = true;
            }
            close();
        }

        
        @Override
        public void onDismiss(DialogInterface arg0)
        {
            if(!confirmed)
            {
                sendResponseAsync(transfer.socket, 404, "Not found", true);  
            } else  {
            	
                // The socket stays open after this 200 reply; the request passed to
                // FileRequests.handle still holds it.
                sendResponseAsync(transfer.socket, 200, "OK", false);
            }
            super.close();
        }
    }

    
    /**
     * Confirm dialog for FileTransferRequest offers; it shows the sender message, the name, the
     * size and an icon, and its dismiss override refuses with 404 unless onClick marked the offer
     * accepted.
     */
    private class SimpleConfirmDialog extends BaseDialog  implements DialogInterface.OnClickListener
    {
    	FileTransferRequest request;
    	TextView messageView;
    	TextView nameView;
    	TextView sizeView;
    	ImageView iconView;
    	CheckBox openModeCheck;
    	boolean accepted=false;

    	public SimpleConfirmDialog(Context context, FileTransferRequest request)
    	{
    		super(context);
    		this.request = request;
    		View content = ThemedLayoutInflater.wrap(FileExplorerApplication.getInstance()).inflate(R.layout.dialog_accetp_file_confirm, null);
    		setContentView(content);
    		messageView = (TextView)content.findViewById(R.id.message);
    		nameView = (TextView) content.findViewById(R.id.name);
    		sizeView = (TextView) content.findViewById(R.id.size);
    		iconView = (ImageView)content.findViewById(R.id.icon);
    		openModeCheck = (CheckBox)content.findViewById(R.id.open_mode);
    		messageView.setText(request.message);
    		if(request.fileCount>1)
    			nameView.setText(request.name+"...");
    		else
    			nameView.setText(request.name);
    		sizeView.setText(FileSizeFormatter.formatSize(request.size));

			if (request.thumbnail != null) 

    		{
    			// Each pixel takes four bytes, packed high to low into one ARGB int; a 2x2
    			// thumbnail of 16 bytes gives four colors.
    			int color[]=new int[request.thumbnailWidth*request.thumbnailHeight];
    			for(int i=0;i < color.length;i++)
    				color[i]=((request.thumbnail[i*4]&0xFF)<<24)|((request.thumbnail[i*4+1]&0xFF)<<16)|((request.thumbnail[i*4+2]&0xFF)<<8)|(request.thumbnail[i*4+3]&0xFF);
    			Bitmap bm=Bitmap.createBitmap(color,request.thumbnailWidth, request.thumbnailHeight, Bitmap.Config.ARGB_8888);
    			iconView.setImageBitmap(bm);
    		}
    		else if(request.type==2)
    		{
    			iconView.setImageResource(R.drawable.format_folder);
    		}
    		else if(request.type==3)
    		{
    			iconView.setImageResource(R.drawable.multi_files);
    		}
    		else
    		{
    			iconView.setImageResource(IconLoader.getIconResId(new FilePath(request.name)));
    		}
    		// The open-mode box is always hidden here, so isShown is false and onClick sets
    		// openMode to false.
    		openModeCheck.setVisibility(View.GONE);			
    	}
    	@Override
    	public void onClick(DialogInterface dialog, int which) 
    	{
    		if(which == DialogInterface.BUTTON_POSITIVE) 
    			{

    			// A URL marks a realtime media offer: audio or video opens in a viewer for that
    			// URL, other names get only the 200 reply, and the socket is closed either way.
    			if(request.url != null)
    			{
    				if(MimeUtils.isAudio(request.name)||MimeUtils.isVideo(request.name))
    				{
    					Intent intent = new Intent(Intent.ACTION_VIEW);
    		        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		        	intent.putExtra("oneshot", true);
    		        	intent.putExtra("configchange", false);
    		        	// The MIME type comes from the name's extension and may be null for an
    		        	// unknown one.
    		        	intent.setDataAndType(Uri.parse(request.url), android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(PathUtils.getExtension(request.name)));
    		        	try {
							FileOpenHelper.openWith(BaseActivity.getTopActivity(), intent, request.url);
			        	} catch (ActivityNotFoundException e) {
							e.printStackTrace();
			        	}
    				}
    				
    				accepted=true;
    						
    				sendResponseAsync(request.socket,200,"OK",true);
    		    
    		    	
    			}
    			else
    			{
    			
    				request.openMode = openModeCheck.isShown() && openModeCheck.isChecked();
    				if(BaseActivity.getTopActivity() != null)
    				{

    					showDestinationPicker(BaseActivity.getTopActivity(), R.drawable.menu_operating, FileExplorerApplication.getInstance().getString(R.string.action_copy_to), request);
    					// Marked accepted although no reply is sent yet; the picker's onDismiss
    					// owns the reply now, and with no top activity accepted stays false so
    					// dismiss refuses.
    					accepted= true;
    				}
    			}
    		}
            // Dismissing runs the override below, which sends 404 when nothing was accepted,
            // including after the cancel button.
            dialog.dismiss();
            
    	}
    	
    	@Override
    	public void dismiss()
    	{
    		if(!accepted)
    			sendResponseAsync(request.socket, 404, "Not found",true);
    		super.dismiss();
    	}

    }

    /**
     * The size is computed as a long so width x height x 4 cannot overflow: 64x64 gives 16384,
     * while 50000x50000 gives 10,000,000,000, above Integer.MAX_VALUE, and is rejected. Negative
     * sizes and out-of-memory also become 'Read data error.', which ends that client's request.
     */
    private static byte[] allocThumbnail(int width, int height) throws Exception
    {
        long size = (long)width * height * 4;
        if(width < 0 || height < 0 || size > Integer.MAX_VALUE)
            throw new Exception("Read data error.");
        try
        {
            return new byte[(int)size];
        }
        catch(OutOfMemoryError e)
        {
            throw new Exception("Read data error.");
        }
    }

    /**
     * Compares the transfer size with block size times available blocks at saveDir; if StatFs
     * fails both stay 0, so only a zero-byte transfer passes.
     */
    private boolean hasEnoughSpace(TransferManager.IncomingTransfer incomingTransfer)
    {
        long fs = 0L;
        long av = 0L;
        try
        {
            StatFs statfs1 = new StatFs(incomingTransfer.saveDir);
            fs = statfs1.getBlockSize();
            av = statfs1.getAvailableBlocks();
        }
        catch(Exception exception1) { }
        return incomingTransfer.size <= fs * av;

    }

    /**
     * Confirm dialog for TransferManager transfers; the positive button calls acceptTransfer, and
     * dismissal without acceptance refuses with 404.
     */
    private class FileReceiveConfirmDialog extends BaseDialog
        implements android.content.DialogInterface.OnClickListener
            {
                TextView messageView;

                TextView nameView;

                ImageView iconView;

                TextView sizeView;

                TransferManager.IncomingTransfer transfer;

                CheckBox openModeCheck;

                boolean accepted;
                /**
                 * Holds the sender name passed from showTransferConfirm, which acceptTransfer
                 * stores as senderName.
                 */
                String savePath;

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // With no top activity even the positive button leaves accepted false, so
                    // dismiss refuses the offer.
                    if(which == DialogInterface.BUTTON_POSITIVE && BaseActivity.getTopActivity() != null)
                    {
                    	acceptTransfer(transfer, savePath);
                    	accepted = true;
                    }
                    dialog.dismiss();
                }
               
                public FileReceiveConfirmDialog(Context context, TransferManager.IncomingTransfer it, String savePath)
                {
                    super(context);
                    accepted = false;
                    transfer = it;
                    this.savePath = savePath;
                    View content = ThemedLayoutInflater.wrap(FileExplorerApplication.getInstance()).inflate(R.layout.dialog_accetp_file_confirm, null);
                    setContentView(content);
                    messageView = (TextView)content.findViewById(R.id.message);
                    nameView = (TextView)content.findViewById(R.id.name);
                    sizeView = (TextView)content.findViewById(R.id.size);
                    iconView = (ImageView)content.findViewById(R.id.icon);
                    openModeCheck = (CheckBox)content.findViewById(R.id.open_mode);
                    messageView.setText(it.message);
                    if(it.fileCount > 1)
                        nameView.setText((new StringBuilder()).append(it.name).append("...").toString());
                    else
                        nameView.setText(it.name);
                    sizeView.setText(FileSizeFormatter.formatSize(it.size));
                    // Same four-bytes-per-pixel ARGB packing as in SimpleConfirmDialog.
                    if(it.thumbnail != null)
                    {
                        int color[] = new int[it.thumbnailWidth * it.thumbnailHeight];
                        for(int i = 0; i < color.length; i++)
                            color[i] = (it.thumbnail[i * 4] & 0xFF) << 24 | (it.thumbnail[i * 4 + 1] & 0xFF) << 16 | (it.thumbnail[i * 4 + 2] & 0xFF) << 8 | (it.thumbnail[i * 4 + 3] & 0xFF);

                        Bitmap bm = Bitmap.createBitmap(color, it.thumbnailWidth, it.thumbnailHeight, android.graphics.Bitmap.Config.ARGB_8888);
                        iconView.setImageBitmap(bm);
                    } else
                    if(it.type == 2)
                        iconView.setImageResource(R.drawable.format_folder);
                    else
                    if(it.type == 3)
                        iconView.setImageResource(R.drawable.multi_files);
                    else
                        iconView.setImageResource(IconLoader.getIconResId(new FilePath(it.name)));
                    // The open-mode box is hidden, as in SimpleConfirmDialog.
                    openModeCheck.setVisibility(View.GONE);
                }

                @Override
                public void dismiss()
                {
                    if(!accepted)
                        sendResponseAsync(transfer.socket, 404, "Not found", true);
                    super.dismiss();
                }
            }

    /**
     * Records the sender name, adds the transfer to TransferManager and opens the progress screen
     * for that address, then replies 200 on the still-open socket. Any exception closes the socket
     * instead.
     */
    private void acceptTransfer(TransferManager.IncomingTransfer it, String save)
    {
	    try
        {
	        it.senderName = save;
            TransferManager.getInstance().add(it);
            FileTransferProcessActivity.start(BaseActivity.getTopActivity(), true, save, it.address);
            sendResponse(it.socket.getOutputStream(), 200, "OK");
        }
        catch(Exception e)
        {
        	e.printStackTrace();
            try
            {
                it.socket.close();
            }
            catch(Exception exception1) { }
        }
    }

	
}
