/*
 * Runs on the thread that CrashReporter.install starts. It reads the crash file line by line,
 * deletes it, and posts the lines as UTF-8 form fields to an error-report endpoint, adding the
 * Android release from CrashReporter's static field.
 */
package com.dalvaren.web.Common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

final class ReportUploader extends Thread {
	
	public final void run(){
		File file = new File(CrashReporter.stackTraceFile);
		if(!file.exists())
			return;
		
		// Read report stored on file
		String device = null;
		String tag = null;
		String reason = null;
		String stack = null;
		String reason2 = null;
		String stack2 = null;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(file));
			// Lines are read in the order CrashReporter writes them; when no cause was recorded,
			// reason2 and stack2 stay null.
			device = br.readLine();
			tag = br.readLine();
			reason = br.readLine();
			stack = br.readLine();
			reason2 = br.readLine();
			stack2 = br.readLine();
			br.close();
		} catch (Exception e) {
			try {
				if (br != null)
					br.close();
			} catch (Exception ee) {
			}
			// A read failure keeps the file, so the next install call tries again.
			return;
		}
		// The file is deleted before the post, so each report is sent at most once, even if the
		// post fails.
		file.delete();
		
    	try {
    		DefaultHttpClient client = new DefaultHttpClient();
        	HttpPost post = new HttpPost("http://web.example/error.php");
        	List <NameValuePair> params = new ArrayList <NameValuePair>();
        	
        	params.add(new BasicNameValuePair("DEV", device));
        	params.add(new BasicNameValuePair("VERSION", CrashReporter.androidRelease));
        	params.add(new BasicNameValuePair("TAG", tag));
        	params.add(new BasicNameValuePair("REASON", reason));
        	params.add(new BasicNameValuePair("STACK", stack));
        	params.add(new BasicNameValuePair("REASON2", reason2));
        	params.add(new BasicNameValuePair("STACK2", stack2));
        	post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
        	
        	client.execute(post);
        	// Releases the connection; the response is not read.
        	client.getConnectionManager().shutdown();
    	} catch(Exception e) {
    		// Do nothing (cannot connect, wrong url...)
    	}
    }
}
