/*
 * Downloads one byte range of a file over HTTP into a shared target file, resuming with Range
 * headers and reporting each stage to a coordinating downloader object. run loops over attempts:
 * it builds a request and client, asks openStream for a 206 response body, seeks a file writer to
 * the range start, and copies chunks through writeChunk until the range ends, the helper flag
 * fires or the download is cancelled. openStream follows 3xx and configured redirect codes by
 * recursing with a new client, at most ten levels deep, optionally checking the redirect target's
 * last 256 bytes against a stored MD5 and size first. Failures are sorted by kind into limited
 * retries, which may switch to a mirror URL, or into a final failure callback with an error type.
 * The range object, the download record and the downloader are shared with other code, and every
 * exit from run ends in exactly one of the stopped, failed or completed callbacks.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.DownloadInfo;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.BasicHttpContext;

public class DownloadThread extends Thread{
	private Context context;
	
	/**
	 * Range owned by this thread; readRangeHeader and the writer's seek both read its rangeFrom,
	 * so each new attempt starts at whatever offset it reports then.
	 */
	private DownloadThreadInfo progress;
	
	private DownloadInfo downloadInfo;
	
	/**
	 * Coordinator that supplies mirror URLs and cancellation state, collects byte counts, and
	 * receives every lifecycle callback from run.
	 */
	private DownloadThread2 downloader;
	
	/**
	 * Caps HTTP, empty-read and generic-error retries at five; the timeout branch resets it when
	 * the thread size has changed since the last timeout.
	 */
	private int retryCount = 0;
	/**
	 * Separate cap of 1000 for timeout retries, so slow networks get far more attempts than hard
	 * errors.
	 */
	private int timeoutRetryCount = 0;

	/**
	 * When true, the next initNetworkClient call replaces url with downloader.nextMirrorUrl,
	 * unless WAP is required, and then clears the flag.
	 */
	private boolean needUrlRefresh = false;

	/**
	 * Current base URL: starts as the record's download URL and is replaced by mirror switches and
	 * by redirect targets passed to initNetwork.
	 */
	private String url;

	/**
	 * Kept as a field so a previous attempt's request can be aborted before a new one is built,
	 * and again in the finally block.
	 */
	private HttpGet request = null;

	/**
	 * Passed as checkRedirect to initNetworkClient, which hands its negation to the client
	 * factory.
	 */
	private boolean checkCache = true;

	/**
	 * When set, reading stops with a failure as soon as wifi is lost, unless the record's state is
	 * 5.
	 */
	private boolean silent = false;

	/**
	 * Set only by raiseErrorForRedirect, which already reported the failure; the generic catch in
	 * run then returns without a second callback.
	 */
	private boolean errorRaised = false;
	/**
	 * Thread size seen at the previous timeout; zero means no timeout has been seen yet.
	 */
	private long lastTotalBytes = 0;
	/**
	 * Status of the latest response in openStream; run reads it after openStream returns or throws
	 * to choose retry handling and the error type.
	 */
	private int httpCode;
	/**
	 * Time of the last progress callback; starting at zero means the first chunk always reports.
	 */
	private long lastChunkTime;

	/**
	 * Returns the range object's thread size, which is also what the timeout branch compares
	 * between timeouts.
	 */
	public long getTotalBytes(){
		return this.progress.getThreadSize();
	}
	/**
	 * Snapshots the download URL here, so later changes to the record's URL do not reach a running
	 * thread.
	 */
	public DownloadThread(Context context, DownloadThreadInfo task, DownloadInfo downloadInfo, 
			DownloadThread2 downloader, boolean isSilent, boolean checkCache){
		
		this.context = context;
		this.progress = task;
		this.downloadInfo = downloadInfo;
		this.downloader = downloader;
		settings = AppPreferenceStore.getInstance(this.context);
		this.silent = isSilent;
		this.url = this.downloadInfo.getDownloadUrl();
		this.checkCache = checkCache;
		Logger.logInfo("Download thread " + this + " created, appId=" + 
				downloadInfo.getAppId() + ", isSilent=" + isSilent);
	}
	
	/**
	 * run reads this.progress on every pass, so a task swapped in here is used from the next range
	 * header and seek onward.
	 */
	void setTask(DownloadThreadInfo task){
		this.progress = task;
	}
	/**
	 * Built by initNetwork, and also replaced inside openStream while following redirects; the
	 * finally block in run clears it after each attempt.
	 */
	private HttpClientFactory httpClient = null;

	private AppPreferenceStore settings;
	
	/**
	 * Runs attempts until the range is complete or a terminal branch returns; only a normal exit
	 * from the loop reaches the completion callbacks at the end.
	 */
	@Override
	public void run() {
		// Returns before any callback, so the downloader never hears from a thread missing its
		// record or context.
		if(downloadInfo == null || context == null){
			return;
		}
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		
		boolean notFinished = true;
		
		InputStream in = null;
		DownloadThread2.ThreadFileWriter writer = null;
		// Each read copies at most 6 KB, which also bounds how much data arrives between
		// cancellation checks.
		byte[] buf = new byte[6 * 1024];
		int len = 0;
		// Zero means a client must be built on the next pass; retries and the finally block set it
		// back to zero.
		int retryTime = 0;
		// Captured once; a thread that started on wifi gives up as soon as wifi is gone instead of
		// continuing on mobile data.
		boolean fromWifi = NetworkManager.getInstance(context).isWifi();
		this.downloader.markThreadReady(this.progress);
		this.retryCount = 0;
	
		while(notFinished){
			if(this.downloader.isCancelled()){
				Logger.logInfo(android.os.Process.myTid() + " shut down ![1] pkgName="+downloadInfo.getPackageName());
				this.downloader.onThreadStopped(this.progress);
				return;
			}
			if(fromWifi){
				boolean curwifi = NetworkManager.getInstance(context).isWifi();
				if(!curwifi){
					// State 5 is changed to 2 and reported as a failure; any other state is
					// reported as a stop.
					if(this.downloadInfo.getState() == 5){
						this.downloadInfo.setState(2);
						this.downloader.onThreadFailed(this.progress, true);
					}else{
						this.downloader.onThreadStopped(this.progress);
					}
	                Logger.logInfo("network is form wifi to net, is paused!");
					return;
				}
			}
		
			// Every exit from this try, including continue and return, passes through the finally
			// block that releases the request, stream, client and writer.
			try{
				if(request != null){
					request.abort();
				}
				request = new HttpGet();
				
				if(AppPreferenceStore.getInstance(this.context).hasFeatureFlag32768()) {
					request.addHeader("User-Agent", LoginNewRequest.getUserAgentValue());
				}else {
					request.addHeader("User-Agent", "AZPlay");
				}
				
				// Because the finally block clears httpClient and retryTime, a new client is
				// normally built on every pass, which is how a mirror switch flagged by
				// needUrlRefresh takes effect.
				if(retryTime == 0){
				    httpClient = initNetwork(null);
				    retryTime = 1;
				}
				
				// A range that is already complete before a request is sent is recorded as
				// suspicious, and the loop exits to the completion callbacks without any network
				// traffic.
				if (this.progress.isFinished()) {
					Logger.logInfo("CurrentBytes = " + progress.getCurrentBytes() 
							+ ", TotalBytes = " + getTotalBytes() 
							+ ", RangeFrom = " + progress.getRangeFrom() 
							+ ". The download should be finished now!");
					downloadInfo.recordSuspiciousError("Suspicious currentBytes/rangeFrom!", NetworkManager.getInstance(context).getApnInfo());
					break;
				}
				
				// For rangeFrom 1000 and rangeTo 1999 this yields "bytes=1000-1999".
				String rangeHeader = readRangeHeader();

				in = openStream(httpClient, rangeHeader, 0);
				
				if(in != null){
					// The finally block already nulls writer, so this close normally has nothing
					// to do; a writer is then opened fresh for each attempt.
					if(writer != null){
						try {
							writer.closeFile();
							writer = null;
						} catch (Exception e) {
							Logger.logError(e);
						}
					}
					
					if(writer == null){
						writer = new DownloadThread2.ThreadFileWriter();
					}
					
					// Positions the shared file at this range's start so bytes from several
					// threads land at their own offsets.
					writer.seekTo(this.progress.getRangeFrom(), downloadInfo.getFilePath());
					// A 200 reply is handled as a failed ranged request: up to five retries one
					// second apart with a mirror switch, then the error is recorded once and the
					// thread fails.
					if(httpCode == HttpStatus.SC_OK) {
						Logger.logInfo("Request fail, http code is " + httpCode);
						if(this.retryCount < 5){
							this.retryCount ++;
							needUrlRefresh = true;
							retryTime = 0;
							Logger.logInfo("retry download with count:" + this.retryCount);
							try {
								//一秒后重试一次
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								Logger.logError(e);
							}
							continue;
						}
						// Records the error only if none has been reported yet, so the first cause
						// is kept.
						if(!downloadInfo.isErrorReported()){
							downloadInfo.recordHttpError(HttpStatus.SC_OK, "reached retry times(5)", 
									rangeHeader, NetworkManager.getInstance(context).getApnInfo(), 0);
						}
						this.downloader.onThreadFailed(this.progress, true);
    					return;
					}
					
					// Counts the bytes of this attempt only; zero after the read loop triggers a
					// mirror retry.
					len = 0;
					if(this.downloader.isCancelled()){
						Logger.logInfo(android.os.Process.myTid() + " shut down ![2] pkgName="+downloadInfo.getPackageName());
	    			    
	                    this.downloader.onThreadStopped(this.progress);
	    			    return;
	                }
					
					// Copies until end of stream, cancellation, loss of wifi in silent mode, or
					// the helper-finished flag.
					while(true){
						int result = 0;
		    			if((result = in.read(buf)) != -1){
		    				
		    				if(silent){
		    					if(downloadInfo.getState() != 5){
		    						if(!NetworkManager.getInstance(context).isWifi()){
		    	                		this.downloader.onThreadFailed(this.progress, true);
		    	                		Logger.logInfo("silent down is canceled, cur is no wifi!! " + downloadInfo.getPackageName());
		    	                		return;
		    	                	}
		    					}
		    				}
		    				
		    				// A non-positive count is recorded as error code 15 and is not added
		    				// to len, but the chunk is still passed to writeChunk.
		    				if(result <= 0){
		    					downloadInfo.recordHttpError(-1, "Read " + result + " bytes?", 
		    							rangeHeader, NetworkManager.getInstance(context).getApnInfo(), 15);
		    				}else{
		    			    	len += result;
		    				}
		    				
		    				// Cancellation is checked both before and after each write, so a
		    				// cancel takes effect within one 6 KB chunk.
		    				if(this.downloader.isCancelled()){
		        				Logger.logInfo(android.os.Process.myTid() + " shut down ![3] pkgName="+downloadInfo.getPackageName());
		        				
		                        this.downloader.onThreadStopped(this.progress);
		        				return;
		    	            }
		    				// write the readed file into disk file
							writeChunk(writer, buf, result);
							
							if(this.downloader.isCancelled()){
		        				Logger.logInfo(android.os.Process.myTid() + " shut down ![4] pkgName="+downloadInfo.getPackageName());
		    	                
		                        this.downloader.onThreadStopped(this.progress);
		        				return;
		    	            }
		    				
		    				// When the range reports the helper finished, the flag is cleared and
		    				// reading stops; the isFinished check below then decides whether this
		    				// thread is done.
		    				if(this.progress.isHelperFinished()){
		    				    Logger.logInfo(" isRangeToChanged and Completed!");
		    				    this.progress.resetHelperRequired(false);
		    				    break;
		    				}
		    			}else{
		    				break;
		    			}
					}
					
					// An incomplete range with len above zero loops again with a new range header
					// and no retry count; only a zero-byte attempt uses up one of the five
					// retries.
					if(this.progress.isFinished()){
						notFinished = false;
					}else{
						Logger.logInfo("range " + rangeHeader +
								" read " + len + " bytes, expected " +
								this.progress.getThreadSize());
						if(len == 0){
							if(this.retryCount < 5){
								this.retryCount ++;
								needUrlRefresh = true;
								retryTime = 0;
								Logger.logInfo("retry download with count:" + this.retryCount);
							}else{
								// After five empty attempts the loop ends quietly, and the
								// completion callbacks still run even though the range is
								// incomplete.
								notFinished = false;
							}
						}
					}
				}else{
					// openStream returns null after more than ten redirect levels; the loop ends
					// and falls through to the completion callbacks.
					notFinished = false;
				}
			}catch(DownloadThread2.DownloadException dex){
				// openStream throws this for any final status other than 206 and for error
				// content; it is retried up to five times on a mirror, then failed with type 8 for
				// 404 or 403 and type 2 otherwise.
				Logger.logInfo("download thread BadStatusCode err with thread:" + dex);
				if(this.retryCount < 5){
					this.retryCount ++;
					needUrlRefresh = true;
					retryTime = 0;
					Logger.logInfo("retry download with count:" + this.retryCount);
				}else{
					// fail to connect to the file url, fail task
					int ds = 2;
                    if(httpCode == 404 || httpCode == 403){
                    	ds = 8;
                    }
					downloadInfo.setErrorType(ds);
					this.downloader.onThreadFailed(this.progress, true);
					return;
				}
				
				continue;
			}catch(SocketTimeoutException ste){
				Logger.logInfo(this.progress.toString() + "time out!");
				
				if(lastTotalBytes == 0){
					lastTotalBytes = this.progress.getThreadSize();
					continue;
				}
				
				if(lastTotalBytes != this.progress.getThreadSize()){
					lastTotalBytes = this.progress.getThreadSize();
					needUrlRefresh = false;
					retryTime = 0;
					this.retryCount = 0;
					this.timeoutRetryCount = 0;
					continue;
				}
				
				if(MarketApplication.isNetworkDisabled()){
	                this.downloader.onThreadStopped(this.progress);
	                return;
				}else if(this.timeoutRetryCount < 1000){
					this.timeoutRetryCount ++;
					needUrlRefresh = true;
					retryTime = 0;
					Logger.logInfo("Timeout retry download with count:" + this.timeoutRetryCount);
				}else{
					// fail to connect to the file url, fail task
					downloadInfo.setErrorType(1);
					this.downloader.onThreadFailed(this.progress, false);
					return;
				}
			}catch (Exception e) {
				// Every other exception is recorded as code 16 before it is sorted into stop,
				// storage failure, low space or retry.
				Logger.logInfo("download thread network err with thread:" + Logger.stackTraceToString(e));
				downloadInfo.recordError(e.getClass().getName() + ":" + e.getMessage(), 
						NetworkManager.getInstance(context).getApnInfo(), 16);
				if(!errorRaised){
					if(MarketApplication.isNetworkDisabled()){
		                this.downloader.onThreadStopped(this.progress);
		                return;
					}else {
					    // An IOException on unavailable storage fails with type 12; under 2 MiB
					    // (2,097,152 bytes) free fails with type 9, and neither is retried.
					    if(e instanceof IOException && !FileUtils.isStorageAvailable(this.downloadInfo.getFilePath())){
							downloadInfo.setErrorType(12);
							this.downloader.onThreadFailed(this.progress, true);
		    				return;
					    }else if(DeviceUtils.getAvailableBytes(this.downloadInfo.getFilePath()) < 2 * 1024 * 1024){
							downloadInfo.setErrorType(9);
							this.downloader.onThreadFailed(this.progress, true);
		    				return;
						}else {
	    					// No continue is needed here; the loop starts its next pass after the
	    					// one-second pause, and after five retries the thread fails with type
	    					// 2.
	    					if(this.retryCount < 5){
	    						this.retryCount ++;
	    						needUrlRefresh = true;
	    						retryTime = 0;
	    						Logger.logInfo("retry download with count:" + this.retryCount);
	    						try {
	    							//一秒后重试一次
									Thread.sleep(1000);
								} catch (InterruptedException e1) {
									Logger.logError(e1);
								}
	    					}else{
	    						// fail to connect to the file url, fail task
	        					downloadInfo.setErrorType(2);
	        					this.downloader.onThreadFailed(this.progress, true);
	        					return;
	    					}
					    }
					}
				}else{
					return;
				}
			}finally{
				// release the request, stream, client and file of this attempt
				try{
    				// Runs after every attempt; clearing httpClient and retryTime forces the next
    				// pass to build a new client through initNetwork.
    				if(request != null){
    					request.abort();
    				}
    				if(in != null){
    					try{
    						in.close();
    					}catch(Exception e){
    						Logger.logError(e);
    					}
    					in = null;
    				}
					if(httpClient != null){
    					httpClient.getConnectionManager().closeExpiredConnections();
						httpClient = null;
						retryTime = 0;
					}
					if(writer != null){
    					writer.closeFile();
						writer = null;
					}
				}catch(IOException ioe){
					Logger.logError(ioe);
				}
			}
		}
		
		// Reached only through a normal loop exit; one last progress report is sent before the
		// completion notice.
		if(downloader != null){
			// everything is done, the thread ends
			this.downloader.onThreadReady(this.progress);
			
			// notify downloader
			this.downloader.onThreadCompleted(this.progress, this);
		}
	}
	/**
	 * Uses checkCache as the redirect-check flag; openStream calls initNetworkClient directly when
	 * it needs that check turned off.
	 */
	private HttpClientFactory initNetwork(String strURL)
			throws HttpClientFactory.ClientException{
		return initNetworkClient(strURL, this.checkCache);
	}
	/**
	 * Builds a client for the current URL, first applying any explicit URL, then a pending mirror
	 * switch, then WAP space encoding, in that order.
	 */
	private HttpClientFactory initNetworkClient(String strURL, boolean checkRedirect)
			throws HttpClientFactory.ClientException{
		Logger.logInfo("initNetwork");
		NetworkManager nm = NetworkManager.getInstance(context);
		String proxyAdd = null;
		String proxyPort = null;
		ApnInfo apn = null;
		// On a mobile APN its proxy is logged and the APN is passed to the factory; otherwise apn
		// stays null.
		if(nm.isMobileApn()){
			apn = nm.getApnInfo();
					
			proxyAdd = apn.getProxyHost();
			proxyPort = String.valueOf(apn.getProxyPort());
			Logger.logInfo("apn=" + apn.getApn() +
				", proxy=" + proxyAdd + ",port=" + proxyPort);
		}
		if(strURL != null){
		    this.url = strURL;
		}
		// Runs after strURL is applied, so when a redirect target arrives while a refresh is
		// pending, the mirror is derived from the redirect target.
		if(this.needUrlRefresh && !downloader.isWapRequired()){
			this.url = downloader.nextMirrorUrl(this.url);
			needUrlRefresh = false;
			this.progress.setUrl(this.url);
		}
		if(downloader.isWapRequired()){
			this.url = this.url.replace(" ", "%20");
		}
		
		// URLs that openStream added through addFailedUrl after a matching 256-byte check skip the
		// redirect check.
		if(checkRedirect && downloader.needsRedirectCheck()){
			if(downloader.isFailedUrl(this.url)){
			    Logger.logInfo("url is cached256CheckUrl ignored redirect ,url " + this.url);
				checkRedirect = false;
			}
		}
		
		HttpClientFactory _client = null;
		
		// The scheme of the current URL picks the HTTPS or plain factory method, each with its own
		// numeric argument.
		if(this.url.startsWith("https://")){
			_client = HttpClientFactory.createHttpsClient(context, apn, !checkRedirect, 15);
		}else{
			_client = HttpClientFactory.createHttpClient(this.context, apn, !checkRedirect, 5);
		}
		
		return _client;
    }
	
	/**
	 * Writes the chunk, adds it to both the downloader's total and this range's progress, then
	 * reports at most once per interval.
	 */
	private void writeChunk(DownloadThread2.ThreadFileWriter writer, byte[] buf, int len)throws IOException{
		writer.writeBytes(buf, len);
		
		this.downloader.addProgress(len);
		
		this.progress.addProgress(len);
		
		if(this.shouldReportProgress(downloadInfo, len)){
			this.lastChunkTime = System.currentTimeMillis();
			this.downloader.onThreadReady(this.progress);
		}
	}
	
	// progress is saved at most every 1.6 seconds
	private boolean shouldReportProgress(DownloadInfo downloadInfo, int len){
		// Only elapsed time decides: with lastChunkTime 10,000 and now 11,700 the gap of 1,700
		// exceeds 1,600, so writeChunk reports and stores 11,700.
		return (System.currentTimeMillis() - this.lastChunkTime) > 1600;
	}
	
	/**
	 * Sends the ranged GET and returns the body of a 206 response. Redirects recurse with tryIndex
	 * plus one and a new client, so a chain deeper than ten returns null; non-206 or error content
	 * throws DownloadException.
	 */
	private InputStream openStream(HttpClientFactory client,
									String rangeHeader, final int tryIndex) throws Exception{
		if(tryIndex > 10){
			return null;
		}
		
		boolean useNetParams = !downloader.isWapRequired();
		// Network parameters are appended to the URL only when WAP is not required; the plain URL
		// is what the 256 check compares in the set.
		String urlWithParam = useNetParams ? DownloadThread2.appendNetParams(this.url, context) : this.url;
		// An HttpContext is passed only while the real URL is unknown, so that the final URL after
		// client-side redirects can be read back at the end.
		boolean getRealUrl = downloadInfo.getRealUrl() == null;
		Logger.logInfo("download url:" + urlWithParam);
		URI uri = URI.create(urlWithParam);
		request.setURI(uri);
		request.setHeader("Range", rangeHeader);

		Logger.logInfo("range:" + rangeHeader);
		// Cleared so a failed attempt does not keep the previous server's address; it is set again
		// once a response entity arrives.
		downloadInfo.setServerIp("");
		boolean isRedirect = false;
		long start = System.currentTimeMillis();
		Logger.logInfo("Download APK with proxy " + client.getProxy());
		HttpResponse response = null;
		
		BasicHttpContext httpcontext = null;
		if(getRealUrl){
			httpcontext = new BasicHttpContext();
		}
		response = client.executeRequest(request, httpcontext, false);
		
		if(response == null || response.getStatusLine() == null){
			throw new Exception("response/response.getStatusLine() is null! ");
		}
		// Counted for every response that has a status line, whatever its code.
		downloader.incrementRetry();
		
		httpCode = response.getStatusLine().getStatusCode();
		
		isRedirect = httpCode >= 300 && httpCode < 400;
		
		Logger.logInfo("Download APK httpCode = " + httpCode);
		
		
		Header[] allHeaders = response.getAllHeaders();
		// first process redirect
		processHeaders:
		if(allHeaders != null){
			// Both status lists come from settings: report codes only cause headers to be dumped,
			// while redirect codes go through the redirect policy below.
			int[] redirectStatusCodes = settings.getRedirectStatusCodes();
			int[] reportStatusCodes = settings.getReportStatusCodes();
			String redirectedURL = null;
			// Header dump and Location capture happen only for 3xx or report codes; if several
			// Location headers are present, the last non-empty one wins.
			if(isRedirect || DownloadThread2.containsInt(httpCode, reportStatusCodes)){
				StringBuilder headerBuilder = new StringBuilder();
				for(int i = 0; i < allHeaders.length; i ++){
					headerBuilder.append(allHeaders[i].getName()).append('=').append(allHeaders[i].getValue()).append('\n');
					if("Location".equalsIgnoreCase(allHeaders[i].getName()) && !StringUtils2.isEmpty(allHeaders[i].getValue())){
						redirectedURL = allHeaders[i].getValue();
						Logger.logInfo("Find the redirect url " + allHeaders[i].getValue());
					}
				}
				InetAddress redirectedAddr = HttpEntityUtils.getRemoteAddress(response.getEntity());
				downloadInfo.recordResponseHeaders(httpCode, urlWithParam, headerBuilder.toString(), redirectedAddr == null ? null : redirectedAddr.getHostAddress());
			}
			
			// A configured redirect code with a Location on a non-whitelisted host goes through
			// the policy; otherwise any Location is simply followed.
			if(DownloadThread2.containsInt(httpCode, redirectStatusCodes))
			{// status code need redirect
				int type = settings.getRedirectOptType();
				
				if(redirectedURL != null && !downloader.isHostWhitelisted(redirectedURL)){
				    boolean isCheck256 = downloadInfo.isCheck256();
				    
				    boolean redirect2Https = true;
				    // Redirect policy 1 turns off both the HTTPS replacement and the 256-byte
				    // check, so the target is followed with the redirect check off.
				    if(downloadInfo.getRedirectPolicy() == 1){
				        redirect2Https = false;
				        isCheck256 = false;
				    }
				    
					// The lock is held only while the downloader needs a redirect check, and it is
					// released in finally even if the check request throws.
					if(!downloadInfo.isCheck256Done() && isCheck256){
						if(downloader.needsRedirectCheck()){
							downloader.lockThread();
						}
						HttpClientFactory httpClientFactory256  = null;
						HttpGet request256 = null;
						try{
							// A URL that is already in the set needs no new check: redirect2Https
							// is cleared and the redirect is followed directly.
							if(!downloader.isFailedUrl(urlWithParam)){//本身就是256入口的话，不需要校验
								// redirectedURL cannot be null here because of the guard above, so
								// the check always targets the redirect destination.
								String checkUrl = redirectedURL == null ? urlWithParam : redirectedURL;
								if(this.url.startsWith("https://")){
									httpClientFactory256 = HttpClientFactory.newHttpsClient(context);
								}else{
									httpClientFactory256 = HttpClientFactory.newHttpClient(this.context);
								}
								
								request256 = new HttpGet();
								
								if(AppPreferenceStore.getInstance(this.context).hasFeatureFlag32768()) {
									request256.addHeader("User-Agent", LoginNewRequest.getUserAgentValue());
								}else {
									request256.addHeader("User-Agent", "AZPlay");
								}
								
								// A suffix range requests only the last 256 bytes of the target.
								request256.addHeader("Range", "bytes=-256");
								BasicHttpContext httpRedirectContext = new BasicHttpContext();
								request256.setURI(URI.create(checkUrl));
								HttpResponse rsp256 = httpClientFactory256.execute(request256, httpRedirectContext);
								int responseCode = -1;
								HttpEntity entity = rsp256.getEntity();
								if (rsp256 != null && rsp256.getStatusLine() != null && entity != null) {
									responseCode = rsp256.getStatusLine().getStatusCode();
								}
								// Only a 206 reply is judged; any other reply leaves
								// redirect2Https true, so the replacement policy applies.
								if(responseCode == HttpStatus.SC_PARTIAL_CONTENT){
									InputStream input = entity.getContent();
									Logger.logInfo(downloadInfo.getPackageName()+" request url info "+downloadInfo.getDownloadUrl()+",isCheck256 "+isCheck256+",ResponseCode  "+responseCode);
									
									long appSizeHeader = FormatUtils.getContentRangeLength(rsp256.getFirstHeader("Content-Range"));
									//只要256md5和大小匹配就行了
									String curMd5 = DownloadThread2.computeHead256Md5(input);
									
									// A match on both MD5 and Content-Range total length puts the
									// original URL in the set and follows the redirect as is. A
									// mismatch records error 14, and under WAP it forces type 2.
									if(curMd5 != null && curMd5.equals(this.downloadInfo.getHead256Md5()) && appSizeHeader == this.downloadInfo.getAppSize()){
									    downloader.addFailedUrl(urlWithParam);
									    redirect2Https = false;
									}else {
										downloadInfo.recordError("Check256md5 failed curMd5 " + curMd5 + ",appSizeHeader " + appSizeHeader, NetworkManager.getInstance(this.context).getApnInfo(), 14);
										if(!useNetParams){
											type = 2;
										}
									}
									Logger.logInfo(downloadInfo.getPackageName()+(redirect2Https?" 256Md5 unmached ! cur md5 ":" mached 256Md5Str ") +curMd5+ ",ContentRangeLength "+appSizeHeader);
								}
							}else {
								redirect2Https = false;
								Logger.logInfo("Current url is cached256Checked url , download!");
							}
						}finally{
							if(request256 != null){
								request256.abort();
							}
							if(httpClientFactory256 != null){
								httpClientFactory256.getConnectionManager().shutdown();
							}
							if(downloader.needsRedirectCheck()){
								downloader.unlockThread();
							}
						}
					}
					
					// The type comes from settings unless forced above. Type 1 switches to an
					// HTTPS mirror of the source URL only when it differs from the source.
					if(redirect2Https){
						switch(type){
						case 1:// use https
							String replacedURL = downloader.pickHttpsMirror(downloadInfo.getSourceUrl());
							if(!StringUtils2.isEmpty(replacedURL)){
							    // need to use alternative url
							    if(!replacedURL.equals(downloadInfo.getSourceUrl())){
									downloadInfo.setErrorType(10);
									downloadInfo.recordHttpError(-2, "redirect to https " + replacedURL,
											readRangeHeader(), NetworkManager.getInstance(context).getApnInfo(),
											10);
									if(httpClient != null){
			    						httpClient.getConnectionManager().closeExpiredConnections();
			    					}
									httpClient =  initNetwork(replacedURL);
									return openStream(httpClient, rangeHeader, tryIndex + 1);
								}
							    // When the HTTPS mirror equals the source, the labeled block is
							    // left, so this redirect response itself fails the 206 check
							    // below.
							    break processHeaders;
							}
							break;
						// Type 2 reports the failure and throws, so run's generic catch only
						// returns.
						case 2://raise error for redirect
							raiseErrorForRedirect("raise error for redirect");
							break processHeaders;
						default:
							break;
						}
						
						// Reached for other types, or for type 1 when no HTTPS mirror is returned;
						// the redirect target is followed as given.
						Logger.logInfo("optType = 0 use the redirect url to download!");
						if(httpClient != null){
	    					httpClient.getConnectionManager().closeExpiredConnections();
	    				}
						httpClient = initNetwork(redirectedURL);
						return openStream(httpClient, rangeHeader, tryIndex + 1);
					}
					
					// Reached when redirect2Https is false, so the target is followed with the
					// redirect check disabled.
					if(httpClient != null){
    					httpClient.getConnectionManager().closeExpiredConnections();
    				}
					httpClient = initNetworkClient(redirectedURL, false);
					return openStream(httpClient, rangeHeader, tryIndex + 1);
				}
				
				// A redirect code whose target is whitelisted is followed normally; without a
				// Location, the response falls through and fails as non-206.
				if(redirectedURL != null){
					if(httpClient != null){
    					httpClient.getConnectionManager().closeExpiredConnections();
    				}
					httpClient = initNetwork(redirectedURL);
					return openStream(httpClient, rangeHeader, tryIndex + 1);
				}
			}else{// status code not need redirect
				// A 3xx code missing from the configured list is still followed when it has a
				// Location.
				if(isRedirect){
					if(redirectedURL != null){
						if(httpClient != null){
		    				httpClient.getConnectionManager().closeExpiredConnections();
		    			}
						httpClient = initNetwork(redirectedURL);
						return openStream(httpClient, rangeHeader, tryIndex + 1);
					}
				}
			}
		}
		
		// Stores the final URL from the context only on the first request that set getRealUrl.
		if (getRealUrl) {
			String redirectedUrl = DownloadThread2.getRedirectUrl(httpcontext);
			if (redirectedUrl != null) {
				downloadInfo.setRealUrl(redirectedUrl);
			}
			Logger.log("Real download url " + downloadInfo.getRealUrl());
		}
		// second, process normal cases
		if(httpCode != HttpStatus.SC_PARTIAL_CONTENT){
			// Any final status other than 206, including 200, records up to 1024 bytes of the body
			// before throwing, which run turns into a mirror retry.
			HttpEntity errorEntity = response.getEntity();
			if (errorEntity != null) {
				InetAddress remoteAddress = HttpEntityUtils.getRemoteAddress(errorEntity);
				this.downloadInfo.setServerIp(remoteAddress.getHostAddress());
				InputStream errorContent = errorEntity.getContent();
				String dumpContent = readContent(errorContent, 1024);
				downloadInfo.recordHttpError(httpCode, dumpContent, rangeHeader, NetworkManager.getInstance(context).getApnInfo(), 0);
			}
			Logger.logInfo("get apk stream fault!");
			throw new DownloadThread2.DownloadException("http status code " + httpCode, httpCode);
		}
		
		InputStream inputstream = null;
		HttpEntity entity = response.getEntity();
		if (entity != null)
		{
			InetAddress remoteAddress = HttpEntityUtils.getRemoteAddress(entity);
			this.downloadInfo.setServerIp(remoteAddress.getHostAddress());
			inputstream = entity.getContent();
			String contentType = entity.getContentType() == null ? "null" : entity.getContentType().getValue();
			Logger.logInfo(rangeHeader + " returned " + httpCode +
					", Content-Type:" + contentType + " Content-Length:" + entity.getContentLength());
			Logger.logInfo("Use check content...");
			// Content types that settings mark as errors have part of the body recorded before the
			// attempt is failed.
			if (isErrorContentType(contentType)) {
				String errorBody = readContent(inputstream, settings.getErrorContentReadLength(contentType));
				downloadInfo.recordHttpError(httpCode, "error content type :" + contentType +" Content-Length:" + entity.getContentLength() + " Content:" + errorBody, rangeHeader, NetworkManager.getInstance(context).getApnInfo(), 0);
				throw new DownloadThread2.DownloadException("error content type " + contentType, httpCode);
			}
			// While the range reports empty, the first bytes are inspected without being consumed,
			// and the wrapped stream is returned through reply[0] so that no data is lost.
			if (progress.isEmpty()) {
				Object[] contentReply = new Object[2];
				if (checkErrorContent(inputstream, contentReply)) {
					String contentStr = contentReply[1] != null ? (String) contentReply[1] : "";
					inputstream.close();
					downloadInfo.recordHttpError(httpCode, "contains error content ,Content-Type:" + contentType + " Content-Length:"+ entity.getContentLength() + " Content:" + contentStr, rangeHeader, NetworkManager.getInstance(context).getApnInfo(), 0);
					throw new DownloadThread2.DownloadException("contains error content ! ", httpCode);
				} else {
					if (contentReply[0] != null) {
						inputstream = (InputStream) contentReply[0];
					}
				}
			}
			// Connect time runs from before the request to this point, covering every redirect
			// level of this call.
			long end = System.currentTimeMillis();
			downloadInfo.setConnectTime(end-start);
			downloader.startSpeedTimer();
		}
		return inputstream;
	}
	
	/**
	 * Reports the failure itself and sets errorRaised before throwing, so run does not report a
	 * second time.
	 */
	private void raiseErrorForRedirect(String reason) throws Exception{
		if(downloader != null){
			downloadInfo.setErrorType(11);
			downloadInfo.recordHttpError(-3, "raise error for redirect",
					readRangeHeader(), NetworkManager.getInstance(context).getApnInfo(),
					11);
			downloader.onThreadFailed(progress, true);
		}
		errorRaised = true;
		throw new Exception("Interrupt for raise error!");
	}
	
	/**
	 * Both ends are inclusive in HTTP, so 0 to 99 asks for 100 bytes.
	 */
	private String readRangeHeader(){
		StringBuilder sbRange = new StringBuilder();
		sbRange.append("bytes=");
		sbRange.append(progress.getRangeFrom()).append('-').append(progress.getRangeTo());
		
		return sbRange.toString();
	}
	
	/**
	 * Decided entirely by the content-type list in settings.
	 */
	private boolean isErrorContentType(String contentType){
		return settings.isErrorContentType(contentType);
	}
	
	/**
	 * Returns false when the configured check length is zero or less. Otherwise it peeks with mark
	 * and reset and returns whether settings find error text in the bytes read.
	 */
	private boolean checkErrorContent(InputStream input, Object[] reply){
		int maxCheckLength = settings.getContentCheckLength();
		if(maxCheckLength > 0){
			// A stream without mark support is wrapped, and the wrapper is handed back because the
			// bytes it buffered are no longer in the original.
			if (!input.markSupported()) {
				input = new BufferedInputStream(input);
				if (reply != null && reply.length > 0) {
					 reply[0] = input;
				}
			}
			if (input != null) {
				try{
					byte[] buffer = new byte[maxCheckLength];
					// A single read may return fewer bytes than the limit, so only what that one
					// read returned is checked.
					input.mark(maxCheckLength);
					int readLen = input.read(buffer);
					String strContent = new String(buffer, 0, readLen);
					Logger.logInfo(" returned content " + strContent + " length" + readLen + "input" + input);
					if (reply != null && reply.length > 1) {
						 reply[1] = strContent;
					}
					return settings.containsErrorContent(strContent);
				}catch(Exception e){
					Logger.logInfo(e.getClass().getName() + ":" + e.getMessage());
				}finally{
					try {
						input.reset();
					} catch (IOException e) {
						// ignore
					}
				}
			}
			// Reached when reading throws: the body counts as error content, so openStream fails
			// the attempt.
			return true;
	
		}
		return false;
	}
	
	/**
	 * Reads once, up to maxCheckLength bytes, and always closes the stream; it returns null when
	 * input is null or the read fails.
	 */
	private String readContent(InputStream input, int maxCheckLength) throws IOException{
		String strContent = null;
		// A limit of zero or less returns a fixed marker without reading, and in that case the
		// stream is not closed.
		if(maxCheckLength <= 0){
			strContent = "no content!";
		}else{
			try{
				if (input != null){
					byte[] buffer = new byte[maxCheckLength];
					int readLen = input.read(buffer);
					strContent = new String(buffer, 0, readLen);
				}
			}catch(Exception e){
				Logger.logInfo(e.getClass().getName() + ":" + e.getMessage());
			}finally{
				if(input != null){
					input.close();
				}
			}
		}
		return strContent;
	}
}
