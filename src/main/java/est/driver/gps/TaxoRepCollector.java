/*
 * Queues finished orders as multipart form bodies on external storage and uploads them in the
 * background. uploadOrder builds two bodies, a packed route track and a tax report, and
 * saveToQueue writes each into est/trgps or est/trreport. UploadThread, begun by start, wakes once
 * a minute, takes one queued file per folder, posts its bytes to a resolved server address, and
 * deletes it when the JSON reply reports success or after ten failures in a row. The boundary each
 * part writes must match the one post sets in the Content-Type header.
 */
package est.driver.gps;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

import app.driver.common.UiUtils;
import app.driver.common.ValueUtils;
import est.driver.model.PointData;
import est.driver.model.TrackPoint;

public class TaxoRepCollector {
	UploadThread uploader;
	
	/**
	 * One multipart part, or, from the no-argument constructor, the closing boundary line; text
	 * parts carry their value inside header, binary parts keep it in payload.
	 */
	static class MultyMime {
		String header;
		byte[] payload;
		int type;
		/**
		 * Per-instance constants whose only use is to choose the toBytes branch.
		 */
		final int kindText = 0;
		final int kindBinary = 1;

		MultyMime() {
			header = "--ACAD11A8-094A-477f-A141-66562458529A--";
			type = kindText;
		}

		/**
		 * The header ends in a blank line; toBytes appends the payload and then a trailing CRLF.
		 */
		MultyMime(String name, byte[] data) {
			header = "--ACAD11A8-094A-477f-A141-66562458529A\r\n" +
		        "Content-Disposition: form-data; name=\""+name+"\"\r\n\r\n";
			payload = data;
			type = kindBinary;
		}

		MultyMime(String name, String value) {
			header = "--ACAD11A8-094A-477f-A141-66562458529A\r\n" +
	        "Content-Disposition: form-data; name=\""+name+"\"\r\n\r\n" +
			 value + "\r\n";
			type = kindText;
		}

		byte[] toBytes() {
			byte[] data;
			// getBytes uses the platform default charset, so any non-ASCII name or value is
			// encoded by that setting.
			if (type == kindText)
				data = header.getBytes();
			else {
				byte[] txt = header.getBytes();
				byte[] txt2 = "\r\n".getBytes();
				// For a 7-byte header and a 34-byte payload the part is 7 + 34 + 2 = 43 bytes.
				data = new byte[txt.length+payload.length+txt2.length]; 
				System.arraycopy(txt, 0, data, 0, txt.length);
				System.arraycopy(payload, 0, data, txt.length, payload.length);
				System.arraycopy(txt2, 0, data, txt.length+payload.length, txt2.length);
			}
			return data;
		}
	}
	
	static class UploadThread extends Thread {
		/**
		 * volatile so the flag cleared by stop on another thread is seen here; it is checked only
		 * between cycles, so stopping can take up to the 60-second sleep plus an upload.
		 */
		volatile boolean running = true;
		Context context;

		public void run() {
			while (running) {
				try {
				// find queued trgps
				File trgps = new File(Environment.getExternalStorageDirectory(), "est/trgps");
		        // mkdirs creates a missing folder, which would otherwise make list return null;
		        // the null check below still covers a folder that can't be read.
		        trgps.mkdirs();
				String[] tracks = trgps.list(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String filename) {
						// Only finished files match, because saveToQueue writes under a .tmp name
						// and renames when done.
						return filename.endsWith(".track");
					} });
				
				if (tracks != null && tracks.length > 0) {
					// At most one file per folder is sent each cycle; File.list has no defined
					// order, so which queued file goes first is not fixed.
					sendQueuedFile(context, "add-order-track", trgps, tracks[0]);
				}

				// find queued trreport
				File trreport = new File(Environment.getExternalStorageDirectory(), "est/trreport");
				trreport.mkdirs();
				String[] reports = trreport.list(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String filename) {
						return filename.endsWith(".rep");
					} });

				if (reports != null && reports.length > 0) {
					sendQueuedFile(context, "add-tax-data", trreport, reports[0]);
				}
				
				// timeout
				try {
					Thread.sleep(60 * 1000);
				} catch (Exception e) {
					Log.e("anddr", "", e);
				}
				}
				catch (Exception e) {
					// Catching here keeps the thread looping after any failure in a cycle.
					Log.e("anddr", "", e);
				}
			}
		}
	}

	public void start(Context context) {
		// Each call makes a new thread, and stop clears the flag only of the latest one.
		uploader = new UploadThread();
		uploader.context = context;
		uploader.setPriority(Thread.MIN_PRIORITY);
		uploader.start();
	}

	public void stop() {
		// start must come first, since uploader is null before it.
		uploader.running = false;
	}

	public static void uploadOrder(est.driver.model.Order o) {
		if (o != null) {
			// track
			ArrayList<MultyMime> mm = new ArrayList<MultyMime>();
			mm.add(new MultyMime("order-id", o.carClass));
			
			// pack data to binary blob
	    	List<PointData> dataPoints = o.routePoints;
	    	// Each route point takes 17 bytes: latE7 int at 0, lonE7 int at 4, altitude byte at 8,
	    	// timestamp long at 9; three points make 51 bytes.
	    	byte[] trackData = new byte[dataPoints.size() * 17];
	    	
	        int offset = 0;
	        for (PointData p : dataPoints) {
	            ValueUtils.writeInt(trackData, offset + 0, p.latE7);
	            ValueUtils.writeInt(trackData, offset + 4, p.lonE7);
	            ValueUtils.writeByte(trackData, offset + 8, p.altitude);
	            ValueUtils.writeLong(trackData, offset + 9, p.timestamp);
	            offset += 17;
	        }
			mm.add(new MultyMime("track", trackData));
			// The no-argument part writes the closing boundary and ends the body.
			mm.add(new MultyMime());
			
			// save data to queue
			saveToQueue("trgps", mm, "track");
						
			// report
			ArrayList<MultyMime> mmrep = new ArrayList<MultyMime>();
			mmrep.add(new MultyMime("order-id", o.carClass));
			mmrep.add(new MultyMime("driver-id", o.orderId));
			mmrep.add(new MultyMime("organization-id", o.phone));
			mmrep.add(new MultyMime("city-id", "" + o.address));

			mmrep.add(new MultyMime("tariff-id", o.comment));
			mmrep.add(new MultyMime("tariff", o.tariffName));

			mmrep.add(new MultyMime("device-type", "Android"));
			mmrep.add(new MultyMime("device-sw-version", o.status));
			mmrep.add(new MultyMime("cost-idle", "" + o.minimumFee));   // paid waiting

			// pack TRREPORT
	    	List<TrackPoint> taxPoints = o.trackPoints;
	    	// Each tax point takes 22 bytes: time long at 0, speed cast to int at 8, count cast to
	    	// short at 12, lat float at 14 and lon float at 18.
	    	byte[] taxData = new byte[taxPoints.size() * 22];

	        offset = 0;
	    	for (TrackPoint p : taxPoints) {
	            ValueUtils.writeLong(taxData, offset + 0, p.time);
	            ValueUtils.writeInt(taxData, offset + 8, (int) p.speed);
	            ValueUtils.writeShort(taxData, offset + 12, (short)p.count);
	            ValueUtils.writeFloat(taxData, offset + 14, p.lat);
	            ValueUtils.writeFloat(taxData, offset + 18, p.lon);
	            offset += 22;
	    	}
			mmrep.add(new MultyMime("tax-data", taxData));
			mmrep.add(new MultyMime());
			
			// save data to queue
			saveToQueue("trreport", mmrep, "rep");
		}
	}
	
	/**
	 * Parts are written in order to <millis>.tmp, and the file gets its real extension only after
	 * the stream closes, so the upload thread, which lists by extension, only sees whole bodies;
	 * any exception is logged and that body is not queued.
	 */
	public static void saveToQueue(String folder, List<MultyMime> mime, String ext) {
	   	  try {
			  File trgps = new File(Environment.getExternalStorageDirectory(), "est/" + folder);
		      trgps.mkdirs();
			  
			  String timePrefix = "" + System.currentTimeMillis();
			  File tmp = new File(trgps, timePrefix+".tmp");
			  DataOutputStream dos = new DataOutputStream(new FileOutputStream(tmp));
		      try {
		    	  Log.w("anddr", "save "+ext);
		    	  for (MultyMime mm : mime) {
		    		  dos.write(mm.toBytes());
		    	  }
		      }
		      finally {
		    	  dos.close();
		      }
		      tmp.renameTo(new File(trgps, timePrefix+"."+ext));
		 } catch (Exception e) {
		     Log.e("anddr", "", e);
		 }
	}

	/**
	 * Returns the response body only for status 200; any other status or exception gives null,
	 * which sendQueuedFile counts as a failed try. The client and its connections are shut down
	 * after every call.
	 */
	static String post (String url, byte [] data) {
		String res = null;
		DefaultHttpClient httpclient = null;
		try {
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(new ByteArrayEntity(data));
			
			HttpParams httpParameters = new BasicHttpParams();
			 // Set the timeout in milliseconds until a connection is established.
			 // The default value is zero, that means the timeout is not used. 
			 int timeoutConnection = 20000;
			 // Both the connect and the read waits are 20 seconds, bounding how long one stalled
			 // step holds the upload thread.
			 HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			 // Set the default socket timeout (SO_TIMEOUT) 
			 // in milliseconds which is the timeout for waiting for data.
			 int timeoutSocket = 20000;
			 HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			httpclient = new DefaultHttpClient(httpParameters);
			
			httpclient.addRequestInterceptor(new HttpRequestInterceptor() {
	            public void process(final HttpRequest request, final HttpContext context) {
	                if (!request.containsHeader("Accept-Encoding")) {
	                    request.addHeader("Accept-Encoding", "gzip");
	                }
	                // This boundary is the one MultyMime writes, without the leading dashes that
	                // multipart adds to each part line.
	                request.setHeader("Content-Type", "multipart/form-data; boundary=ACAD11A8-094A-477f-A141-66562458529A");
	            }

	        });
	        httpclient.addResponseInterceptor(new HttpResponseInterceptor() {
	            public void process(final HttpResponse response, final HttpContext context) {
	                final HttpEntity entity = response.getEntity();
	                final Header encoding = entity.getContentEncoding();
	                // Only bodies declared gzip-encoded are wrapped; others are read as they come.
	                if (encoding != null) {
	                    for (HeaderElement element : encoding.getElements()) {
	                        if (element.getName().equalsIgnoreCase("gzip")) {
	                            response.setEntity(new GzipEntity(response.getEntity()));
	                            return;
	                        }
	                    }
	                }
	            }
	        });
	    
			BasicHttpResponse response = (BasicHttpResponse) httpclient.execute(httppost);
			StatusLine statusLine = response.getStatusLine();
			if(statusLine.getStatusCode() == HttpStatus.SC_OK){
				InputStream in = response.getEntity().getContent();
				res = UiUtils.readStream(in);
			}
		} catch (Exception e) {
			Log.e("anddr", "", e);
		} finally {
			if (httpclient != null)
				httpclient.getConnectionManager().shutdown();
		}
		return res;
	}
	
	static void sendQueuedFile(Context context, String url, File folder, String fname) {
		File trgps = new File(folder, fname);
	 	  try {
	 		  // read file
	 		  FileInputStream fis = new FileInputStream(trgps); 
	 		  BufferedInputStream bis = new BufferedInputStream(fis);
	 		  // The whole file is read into one array sized by the file's length.
	 		  byte[] buf = new byte[(int) trgps.length()];
	 		  new java.io.DataInputStream(bis).readFully(buf);
	 		  int size = buf.length;
	 		  bis.close();
	 		  
	 		  byte[] trgpsData = new byte[size]; 
	 		  System.arraycopy(buf, 0, trgpsData, 0, size);

	 		  // upload data
	 		  String res = null;
	 		  InetAddress ia = ServerResolver.resolve();
	 		  // With no resolvable address nothing is posted and res stays null, which counts as a
	 		  // failure.
	 		  if (ia != null) {
		 		  res = post("http://" + ia.getHostAddress()+":8359/est-driver/"+url + "/1.0/", trgpsData);
	 		  }
	 		  
			  Log.i("anddr", "postData res="+res);
			  
			  // parse result and delete queue file
			  boolean deleteFile = isSuccessResponse(res);

			  SharedPreferences sp = context.getSharedPreferences("taxorep", Context.MODE_PRIVATE);
			  String lastfile = sp.getString("lastpost", "");
			  // Failures are counted per file name in shared preferences; the count grows only
			  // while the same name fails again and again, and starts at 1 for any other name.
			  // Failures 1 to 9 store counts 1 to 9, and the tenth computes retry 10 and deletes
			  // the file.
			  int retry = (lastfile.equals(fname) ? sp.getInt("lastpostcount", 0) : 0) + 1;
			  if (!deleteFile && lastfile.equals(fname) && retry >= 10) // если не получилось передать 10 раз подряд один и тот же файл
				  deleteFile = true;
			  
			  if (deleteFile) {
				  // файл передан или попытки исчерпаны — удалим его из очереди
				  sp.edit().putString("lastpost", "").putInt("lastpostcount", 0).commit();
				  trgps.delete();
			  } else {
				  sp.edit().putString("lastpost", fname).putInt("lastpostcount", retry).commit();
			  }
	 	    } catch (Exception e) {
	 		    Log.e("anddr", "", e);
	 	    }
	} 
	
	/**
	 * Success means a JSON object whose result object has result-state 0; null, malformed JSON, a
	 * missing key or any other code gives false.
	 */
	static boolean isSuccessResponse(String res) {
		try {
			if (res != null) {
				JSONObject jo = new JSONObject(res);
				JSONObject jsonResult = jo.getJSONObject("result");
				
				int code = jsonResult.getInt("result-state");
				return (code == 0);
			}
		} catch (Exception e) {	}
		return false;
	}

	private static class GzipEntity extends HttpEntityWrapper {
        public GzipEntity(final HttpEntity entity) { super(entity); }
        /**
         * The body is decompressed as it is read, and its length is reported as unknown (-1),
         * since the decompressed size isn't known ahead.
         */
        @Override public InputStream getContent() throws IOException { return new GZIPInputStream(wrappedEntity.getContent()); }
        @Override public long getContentLength() { return -1; }
    }
}
