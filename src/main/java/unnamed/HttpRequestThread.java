/*
 * Runs one HTTP GET on its own thread and posts the response to a Handler. run adds the parameters
 * as a query string and opens the connection. On status 200, readResponse reads the whole body and
 * sends it as a Message with the caller's messageCode. If an exception reaches run's catch, what
 * 1002 is sent instead, and the screen may be asked to show its no-connection view.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.renlatia.tonkpro.GameMainScreen;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class HttpRequestThread extends Thread {
    private String url;
    private List<NameValuePair> params;
    private Handler handler;
    private int messageCode;
    private boolean showOfflineDialog;
    private GameMainScreen screen;

	public HttpRequestThread(GameMainScreen screen, String url, List<NameValuePair> params, Handler handler, int messageCode, boolean showOfflineDialog) {
		this.screen = screen;
        this.url = url;
        this.params = params;
        this.handler = handler;
        this.messageCode = messageCode;
        this.showOfflineDialog = showOfflineDialog;
        setPriority(Thread.MAX_PRIORITY);
	}

	/**
	 * The lines are joined with no separators because readLine drops line endings, so "a\nb"
	 * arrives as "ab". Read errors are swallowed by this method's own catch, so they never reach
	 * run's catch and no 1002 is sent.
	 */
	private void readResponse(InputStream iStream) {
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(iStream));
		StringBuilder builder = new StringBuilder();
		String aux = "";
		try {
			while ((aux = reader.readLine()) != null) {
				builder.append(aux);
			}

			reader.close();
			String text = builder.toString();
            GameConfig.log("HTTP got:: "+text);

			iStream.close();

			if (handler != null) {
				Message message = new Message();
				message.obj = text;
				message.what = messageCode;
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		try {
            GameConfig.log("params "+params);
            // params must not be null: a null list throws here and is handled like a network
            // failure. With a=1 and b="x y", the url gains "?a=1&b=x+y".
            if (!params.isEmpty()) {
                final String paramString = URLEncodedUtils.format(params, "utf-8");
                url += "?" + paramString;
                GameConfig.log("url in " + url);
            }
            GameConfig.log("url in " + url);
            URL url1 = new URL(url);
            HttpURLConnection connection = (HttpURLConnection)url1.openConnection();
            try {
                // A non-200 status sends nothing to the handler. IOExceptions from the request go on
                // to the outer catch, which sends 1002 and may show the offline dialog.
                int statusCode = connection.getResponseCode();
                if ( statusCode == 200 ) {
                    InputStream iStream = connection.getInputStream();
                    readResponse(iStream);
                }
            } finally {
                connection.disconnect();
            }
		} catch (Exception e) {
            GameConfig.log("www TIME OUT:::::::::   11111");
			e.printStackTrace();
            if (handler != null) {
                handler.sendEmptyMessage(1002);
            }
            try {
                // isFinishing is checked so the no-connection view is not opened on an activity
                // that is closing.
                if (showOfflineDialog && !screen.isFinishing()) {
                    GameConfig.log("open no Internet");
                    screen.showNoConnecting();
                }
            }catch(Exception e1){
                e1.printStackTrace();
            }
		}

	}
}
