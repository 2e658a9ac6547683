package com.valdaRa;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

public class StringRetriever 
{
	private String urlS = "";
	public boolean success = false, timedOut;
	Context context;
	StringRetriever( Context ct )
	{
		context = ct;
	}
	/**
	 * Returns the text read from the URL, or an empty string when offline. success and timedOut
	 * describe the last call.
	 */
	public String getData(String where, int timeOut)  
	{
		
		//Try to open internet connection maybe fetch a file
		if( checkForInternet() )
		{
			urlS = where;
			String receivedStr = "";
			success = false;
			timedOut = false;
			// tries is checked after each failure, so up to three attempts are made in all.
			int attempts = 2;		//max number of tries
			int tries = 0;
			 while( !success )
			 {
				InputStream in = null;
				try{
					URL url = new URL(urlS);
					URLConnection conn = url.openConnection();
					// The timeout applies to the connect and to each read.
					conn.setConnectTimeout(timeOut);
					conn.setReadTimeout(timeOut);
					in = new BufferedInputStream(conn.getInputStream());
					int a;
					//Read until end of stream or a zero byte
					while(true)
					{
						a = in.read();
						if(a <= 0)
							break;
						// Each byte becomes one char, so multibyte text is not decoded.
						receivedStr = receivedStr + (char) a;
					}
					in.close();
					success = true;
					break;
				}catch(SocketTimeoutException e)
				{
					timedOut = true;
				}
				catch(IOException ioe){}
				finally{
					if(in != null)
						try{ in.close(); }catch(IOException e){}
				}
				// A failed attempt drops any partial text, so a retry starts afresh.
				receivedStr = "";
				tries++;
				if( tries > attempts )
					break;
			 }
			 
			return receivedStr;
		}
		else
		{
			success = false;
			timedOut = false;
			return "";
		}
	}
	private boolean checkForInternet()
	{
		ConnectivityManager conMgr = ( (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE) );
		// True only when an active network exists, is available and is connected.
		if( conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable() && conMgr.getActiveNetworkInfo().isConnected() )
		{
			return true;
		}
		return false;
	}
}
