/*
 * Checks a SOAP web service for a newer app release and, when one is reported, fetches a link and
 * posts a notification that opens it. onHandleIntent runs on the IntentService worker thread and
 * makes two calls in order: CheckForNewVersion, then GetNewVersion only if the first reply parses
 * to an integer above 6. createNotification turns the returned link into a view intent, posts it
 * and plays a short sound. isOnline is a separate static helper for testing connectivity.
 */
package ir.lormevel.kasiralebtela;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class UpdateService extends IntentService
{

	public UpdateService()
	{
		// The string passed to IntentService names its worker thread.
		super("ir.lormevel.kasiralebtela.UpdateService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String METHOD_NAME = "CheckForNewVersion";
		String SOAP_ACTION = "http://tempuri.org/CheckForNewVersion";
		SoapObject checkRequest = new SoapObject("http://tempuri.org/", METHOD_NAME);

		// Both requests carry a single integer property, appid, set to 0.
		PropertyInfo pi = new PropertyInfo();
		pi.setName("appid");
		pi.setValue(0);
		pi.setType(Integer.class);
		checkRequest.addProperty(pi);

		SoapSerializationEnvelope checkEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// dotNet makes ksoap2 serialize the envelope in the form ASP.NET .asmx services expect.
		checkEnvelope.dotNet = true;
		checkEnvelope.setOutputSoapObject(checkRequest);

		HttpTransportSE se = new HttpTransportSE("https://service.example/WebServiceMobile/Tablighat.asmx");
		String checkStrResponse;
		try
		{
			// A reply that cannot be parsed as SOAP ends the check silently; network failures go
			// to the outer IOException handler and are only logged.
			try
			{
				se.call(SOAP_ACTION, checkEnvelope);
			} catch (XmlPullParserException e)
			{
				e.printStackTrace();
				return;
			}
			checkStrResponse = checkEnvelope.getResponse().toString();
			// Replies are compared as strings: "-10" and "0" only log, and any other value is
			// parsed as a number, so "7" starts the second call while "5" or "6" does nothing.
			if (checkStrResponse.equals("-10"))
			{
				Log.i("ok", "bad request");
			}
			else if (checkStrResponse.equals("0"))
			{
				Log.e("ok", "no update");
			}
			else if (Integer.parseInt(checkStrResponse) > 6)
			{
				// The second call repeats the first request's shape with another method name and
				// action; its reply is taken as the link text.
				METHOD_NAME = "GetNewVersion";
				SOAP_ACTION = "http://tempuri.org/GetNewVersion";
				SoapObject checkRequest1 = new SoapObject("http://tempuri.org/", METHOD_NAME);
				PropertyInfo pi1 = new PropertyInfo();
				pi1.setName("appid");
				pi1.setValue(0);
				pi1.setType(Integer.class);
				checkRequest1.addProperty(pi1);

				SoapSerializationEnvelope checkEnvelope1 = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				checkEnvelope1.dotNet = true;
				checkEnvelope1.setOutputSoapObject(checkRequest1);

				HttpTransportSE se1 = new HttpTransportSE("https://service.example/WebServiceMobile/Tablighat.asmx");
				try
				{
					try
					{
						se1.call(SOAP_ACTION, checkEnvelope1);
					} catch (XmlPullParserException e)
					{
						e.printStackTrace();
						return;
					}
					String checkStrResponse1 = checkEnvelope1.getResponse().toString();
					if (checkStrResponse1.equals("-10"))
					{
						Log.i("ok", "bad request");
					}
					else if (checkStrResponse1.equals("0"))
					{
						Log.e("ok", "no update");
					}
					else
					{
						// Any reply other than "-10" or "0" is treated as a URL and handed to
						// createNotification.
						Log.i("ok", checkStrResponse1);
						createNotification(checkStrResponse1);
					}
				} catch (IOException e)
				{
					Log.e("ok", e.toString());
				}
			}
		} catch (IOException e)
		{
			Log.e("ok", e.toString());
		}
	}

	//region Check Network Connection
	public static boolean isOnline(Context ctx)
	{
		// Returns false when there is no active network, otherwise whether that network is
		// connected or still connecting.
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}
	//endregion

	private void createNotification(String link)
	{
		// Builds an auto-cancelling notification whose tap opens the link in whatever app handles
		// ACTION_VIEW.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setAutoCancel(true).setSmallIcon(R.drawable.ic_launcher)
				.setContentText("بروزرسانی جدید منتشر شد").setContentTitle("مسائل مبتلابه");
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent resultIntent = new Intent(Intent.ACTION_VIEW);

		URL url = null;
		try
		{
			url = new URL(link);
			// Rebuilding through the multi-argument URI constructor percent-encodes characters a
			// URL may not contain, e.g. a path "/new file.apk" becomes "/new%20file.apk".
			URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
			url = uri.toURL(); // might throw MalformedURLException
		} catch (MalformedURLException e)
		{
			// A link that is not a URL at all returns without posting; a URISyntaxException only
			// logs and keeps the unencoded URL.
			e.printStackTrace();
			return;
		} catch (URISyntaxException e)
		{
			e.printStackTrace();
		}
		resultIntent.setData(Uri.parse(url.toString()));
		// FLAG_ONE_SHOT lets the pending intent be sent only once.
		PendingIntent pending = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT);
		mBuilder.setContentIntent(pending);
		// Using the current time as the tag keeps each notification distinct, so a later one does
		// not replace an earlier one with the same id 1021.
		mNotificationManager.notify(String.valueOf(System.currentTimeMillis()), 1021, mBuilder.build());

		// MediaPlayer.create returns a player that is already prepared; prepare's exceptions are
		// swallowed so start still runs, and the listener releases the player once the sound ends.
		MediaPlayer mp = MediaPlayer.create(this, R.raw.notify);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer player)
			{
				player.release();
			}
		});
		try
		{
			mp.prepare();
		} catch (IllegalStateException e)
		{
		} catch (IOException e1)
		{
		}
		mp.start();
	}
}
