/*
 * Performs one HTTP GET or POST on an AsyncTask worker thread and hands the response body to a
 * listener on the main thread. doInBackground calls sendRequest and wraps the body, or the
 * failure, in a BasicMsg. onPostExecute then routes that message to onDownloadComplet for code 0
 * and to onDownloadErr otherwise. The one-argument constructor makes a GET, while the two-argument
 * one sets the POST flag and the body. The listener is read only in onPostExecute; without one the
 * result is dropped.
 */
package com.eltelio.alkoholmetr.api;

import android.os.AsyncTask;
import android.util.Log;

import com.eltelio.alkoholmetr.utils.BasicMsg;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpAsyncDownloader extends AsyncTask <Object, Object, BasicMsg>
{
    interface HttpDownloadListener
    {
        void onDownloadComplet ( String result );
        void onDownloadErr ( String error );
    }

    /**
     * Milliseconds, applied to the connect phase only; no read timeout is set.
     */
    private static final int CONN_TIMEOUT = 10000;

    String 				_url 		= null;
    HttpDownloadListener 	_listener 	= null;
    boolean				_post		= false;
    String				_postData	= null;

    public HttpAsyncDownloader ( String url )
    {
        _url = url;
    }

    public HttpAsyncDownloader ( String url, String postData )
    {
        this( url );
        _post = true;
        _postData = postData;
    }

    public void setListener ( HttpDownloadListener listener )
    {
        _listener = listener;
    }

    @Override
    protected BasicMsg doInBackground ( Object... arg0 )
    {
        // A GET, or a POST when _post is set.
        String body = sendRequest( _url );
        // sendRequest returns null after any exception and after a non-200 GET, which becomes code
        // 1000; an empty 200 body is still a success with an empty message.
        if( body == null )
            return new BasicMsg( 1000, "Neznámá chyba." );
        return new BasicMsg( 0, body );
    }

    @Override
    protected void onPostExecute ( BasicMsg basicMsg )
    {
        if( _listener != null )
        {
            // Code 0 is success, and the message then holds the response body.
            if( basicMsg.get_code() == 0 )
                _listener.onDownloadComplet( basicMsg.get_msg() );
            else
                _listener.onDownloadErr( basicMsg.get_msg() );
        }
    }

    private String sendRequest ( String strUrl )
    {
        String body = null;
        HttpURLConnection conn = null;
        try
        {
            URL url = new URL( strUrl );

            conn = (HttpURLConnection)url.openConnection();
            conn.setConnectTimeout( CONN_TIMEOUT );

            if( _post )
            {
                conn.setRequestMethod( "POST" );
                conn.setDoOutput( true );
                // The body is streamed with its length in UTF-8 bytes, which is what the
                // Content-Length header gives too.
                int postLength = _postData.getBytes( "UTF-8" ).length;
                conn.setFixedLengthStreamingMode( postLength );
                conn.setRequestProperty("Content-Type", "text/plain");
                conn.setRequestProperty("Content-Length", Integer.toString(postLength));
                BufferedOutputStream wr = new BufferedOutputStream(conn.getOutputStream());
                BufferedWriter writer = new BufferedWriter( new OutputStreamWriter(wr, "UTF-8") );
                writer.write( _postData );
                writer.flush();
                writer.close();
                wr.close();
            }

            // getResponseCode sends the request if it has not gone out yet, so a GET is actually
            // issued here.
            int responseCode = conn.getResponseCode();
            Log.d( "HttpUtils", "Response code:" + responseCode );

            if( responseCode == HttpURLConnection.HTTP_OK )
            {
                body = readStream( conn.getInputStream() );
                Log.d( "HttpUtils", "Response:" + body );
            }
            else
            {
                Log.d( "HttpUtils", "Error response: " + readStream( conn.getErrorStream() ) );
            }
            // A POST's answer is read here only when the read above gave none: the stream is
            // closed after one read.
            if( _post && body == null )
                body = readStream( conn.getInputStream() );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs on every path, including after an exception, so the connection is always
            // released.
            if( conn != null )
                conn.disconnect();
        }
        return body;
    }

    /**
     * Reads the stream to its end with the default charset and joins lines with no separator, so
     * "a\nb" comes back as "ab". Closing the reader also closes the given stream. On an
     * IOException partway through, the text read so far is returned.
     */
    public static String readStream ( InputStream io )
    {
        BufferedReader br = null;
        StringBuffer response = new StringBuffer();
        try
        {
            br = new BufferedReader( new InputStreamReader( io ) );
            String line;
            while( ( line = br.readLine() ) != null )
            {
                response.append( line );
            }
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }
        finally
        {
            if( br != null )
                try
                {
                    br.close();
                }
                catch( IOException e )
                {
                    e.printStackTrace();
                }
        }
        return response.toString();
    }

}
