/*
 * Background check for a new ad, run on the IntentService worker thread. When the device is online
 * it makes a SOAP 1.1 call and treats "-10" and "0" as answers with nothing to show. Any other
 * answer is compared with the value kept in the hidden ".ads" file on external storage. A new or
 * first-seen value is written to that file, and after a pause the Ads screen is launched;
 * writeToFile and readFromFile share that one file as the memory of the last ad shown.
 */
package ir.lormevel.kasiralebtela;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.MalformedURLException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class AdsService extends IntentService {


    public AdsService() {
        super("ir.lormevel.kasiralebtela.AdsService");
    }
    @Override
    protected void onHandleIntent(Intent intent) {

        // Whether this file exists separates the first run from later runs.
        File verFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.ads");

        if (isOnline(getApplicationContext()))
        {
            String NAMESPACE = "http://tempuri.org/";
            String URL= "https://publisher.example/WebServiceMobile/Tablighat.asmx";
            String METHOD_NAME = "CheckForTablighat";
            String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet switches the ksoap2 serializer to the conventions an ASMX endpoint expects.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            try {
                try {
                    // A parse failure of the reply abandons the check silently; network errors
                    // reach the IOException handler below.
                    transport.call(SOAP_ACTION, envelope);
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                    return;
                }
                // The response is compared as text, so "-10" and "0" are the only codes handled
                // specially.
                String result = envelope.getResponse().toString();
                if(result.equals("-10"))
                {
                    Log.i("ok","bad request");
                }
                else if(result.equals("0"))
                {
                    Log.e("ok","no update");
                }
                else
                {
                    if(verFile.exists())
                    {
                        // Only the first line of the file is read, matching the single value
                        // writeToFile stores. For example, a stored "12" and a reply of "12"
                        // launch nothing.
                        String s=readFromFile();
                        if (!result.equals(s))
                        {
                            // The new value is recorded before the screen is shown, so the same
                            // reply on a later check does not reopen it.
                            writeToFile(result);
                            Intent i = new Intent(this,Ads.class);
                            // NEW_TASK is required because a service has no task to start an
                            // activity into. No extras are added, so Ads reads its default type of
                            // 0.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                            try
                            {
                                // wait needs the monitor of this, hence the synchronized block. It
                                // blocks the worker thread for 15 seconds, which delays any queued
                                // intents; an interrupt just ends the pause early.
                                synchronized (this)
                                {
                                    wait(15000);
                                }
                            }
                            catch(InterruptedException ex)
                            {
                            }

                            startActivity(i);
                        }

                    }
                    else {
                        // On the first run the file is created and the reply stored, then the
                        // screen appears after a 10-second pause.
                        verFile.createNewFile();
                        writeToFile(result);
                        Intent i = new Intent(this,Ads.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                        try
                        {
                            synchronized (this)
                            {
                                wait(10000);
                            }
                        }
                        catch(InterruptedException ex)
                        {
                        }

                        startActivity(i);
                    }
                }

            }
            catch (IOException e)
            {
                Log.e("ok", e.toString());
            }
        }
    }
    /**
     * A network that is still connecting counts as online, so the call may still fail and land in
     * the IOException handler.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
    /**
     * Replaces the whole file with data; write errors are only logged.
     */
    private void writeToFile(String data) {
        try {
            File verFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.ads");
            Writer output = new BufferedWriter(new FileWriter(verFile));
            output.write(data);
            output.close();
        }
        catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Returns the first line, an empty string if the file cannot be read, or null if the file is
     * empty.
     */
    private String readFromFile() {
        String ret="";
        try
        {
            FileReader reader = new FileReader(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.ads");
            BufferedReader br = new BufferedReader(reader);
            ret = br.readLine();
            br.close();
        }
        catch (MalformedURLException e1) {
            e1.printStackTrace();
        }
        catch (IOException e1) {
            e1.printStackTrace();
        }
        return ret;
    }
}
