package com.selbeno.cartablanca;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends the stored game statistics to the records server. Every stat is static, so all instances
 * share and reset the same values.
 */
public class recordutilsCB extends recordutils {

	static String cplayer = "";
	static String cplayer2 = "";
	static String cplayern = "";
	static int npar;
	static int pargan;
	static int parper;
	static int spnpar, spmejtmp, spmejmov, sppertmp,  sppermov;
	static int sppargan, spparper;
	static int spfnpar, spfmejtmp, spfmejmov, spfpertmp,  spfpermov;
	static int spfpargan, spfparper;
	static int spdnpar, spdmejtmp, spdmejmov, spdpertmp,  spdpermov;
	static int spdpargan, spdparper;
	/**
	 * numrec is the value initcpu must reach before actSQL calls actpend.
	 */
	static int mejtmp, mejmov, numrec = 21;
	static int pertmp, permov;
	static int fmejtmp, fmejmov;
	static int fpertmp, fpermov, fnpar, fpargan, fparper;
	static int dmejtmp, dmejmov;
	static int dpertmp, dpermov, dnpar, dpargan, dparper;
	static int initcpu;
	/**
	 * Reset values for the sp* fields after a confirmed upload: defrec for counts, defrec2 for
	 * time and move fields.
	 */
	int defrec = 0, defrec2 = -1;

	
	/**
	 * Inserts the stats through CB_INS.php. doInBackground runs off the UI thread, and
	 * onPostExecute runs on the UI thread with the first response line.
	 */
	class guardSQL extends AsyncTask<String, Void, String>{

        public guardSQL() {}

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... arg0) {

            HttpURLConnection conn = null;
			try {
				String player = arg0[0];
                
                // An empty player returns a marker before any request. conn stays null, which the
                // finally block allows for.
                if (player.equals(""))
                {
                	Depuracion2("Error_cplayer", false);
                	return "Error_cplayer";
                }
                
				// The body is application/x-www-form-urlencoded, with each key and value encoded
				// separately and joined with "&".
				String data = URLEncoder.encode("username", "UTF-8") + "="
						+ URLEncoder.encode(player, "UTF-8");

				data += "&" + URLEncoder.encode("playername", "UTF-8") + "="
						+ URLEncoder.encode(cplayern, "UTF-8");

				// VC is always sent as 17.
				data += "&" + URLEncoder.encode("VC", "UTF-8") + "="
						+ URLEncoder.encode(Integer.toString(17), "UTF-8");
				//Opcion Facil jugadas
				data += "&" + URLEncoder.encode("PJF", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(fnpar), "UTF-8");
				//Opcion Facil ganadas
				data += "&" + URLEncoder.encode("PGF", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(fpargan), "UTF-8");
				//Opcion Facil perdidas
				data += "&" + URLEncoder.encode("PPF", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(fparper), "UTF-8");
				//Opcion Dificil jugadas
				data += "&" + URLEncoder.encode("PJD", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(dnpar), "UTF-8");
				//Opcion Dificil ganadas
				data += "&" + URLEncoder.encode("PGD", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(dpargan), "UTF-8");
				//Opcion Dificil perdidas
				data += "&" + URLEncoder.encode("PPD", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(dparper), "UTF-8");
				//Total jugadas
				data += "&" + URLEncoder.encode("PJ", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(npar), "UTF-8");
				//Total ganadas
				data += "&" + URLEncoder.encode("PG", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(pargan), "UTF-8");
				//Total perdidas
				data += "&" + URLEncoder.encode("PP", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(parper), "UTF-8");
				//Mejor tiempo Facil
				data += "&" + URLEncoder.encode("MejTmpF", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(fmejtmp), "UTF-8");
				//Peor tiempo Facil
				data += "&" + URLEncoder.encode("PerTmpF", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(fpertmp), "UTF-8");
				//Mejor movimientos Facil
				data += "&" + URLEncoder.encode("MejMovF", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(fmejmov), "UTF-8");
				//Peor movimientos Facil
				data += "&" + URLEncoder.encode("PerMovF", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(fpermov), "UTF-8");
				//Mejor tiempo Dificil
				data += "&" + URLEncoder.encode("MejTmpD", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(dmejtmp), "UTF-8");
				//Peor tiempo Dificil
				data += "&" + URLEncoder.encode("PerTmpD", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(dpertmp), "UTF-8");
				//Mejor movimientos Dificil
				data += "&" + URLEncoder.encode("MejMovD", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(dmejmov), "UTF-8");
				//Peor movimientos DIficil
				data += "&" + URLEncoder.encode("PerMovD", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(dpermov), "UTF-8");
				//Mejor tiempo General
				data += "&" + URLEncoder.encode("MejTmp", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(mejtmp), "UTF-8");
				//Peor tiempo General
				data += "&" + URLEncoder.encode("PerTmp", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(pertmp), "UTF-8");
				//Mejor movimientos General
				data += "&" + URLEncoder.encode("MejMov", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(mejmov), "UTF-8");
				//Peor movimientos General
				data += "&" + URLEncoder.encode("PerMov", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(permov), "UTF-8");

				// The logged body includes username and playername.
				Depuracion2("PG_sql_g1:"+data, false);
				// Defined URL  where to send data
				URL url = new URL("https://www.records-server.example/php/CB_INS.php");

				// Send POST data request

				conn = (HttpURLConnection) url.openConnection();
				// setDoOutput(true) makes HttpURLConnection send the body as a POST.
				conn.setDoOutput(true);
				// The writer uses the platform default charset. Every key and value is already
				// URL-encoded, so the body is plain ASCII.
				OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
				wr.write( data );
				wr.flush();

				// Get the server response
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				StringBuilder sb = new StringBuilder();

				// Read the first line of the server response
				String line = reader.readLine();
				// Only the first line is read. An empty body gives "", which is not treated as
				// success.
				if (line != null) {
					sb.append(line);
				}
				reader.close();

				return sb.toString();
			} catch (Exception e) {
				// The exception is turned into a text result, so doInBackground never returns null
				// and result.equals in onPostExecute cannot hit a null.
				return new String("Exception2: " + e.getMessage());
			} finally {
				// conn is null when the request failed before openConnection returned, so this
				// check guards disconnect.
				if (conn != null)
				{
					conn.disconnect();
				}

			}
        }

        @Override
        protected void onPostExecute(String result){

			Depuracion2("PG_sql_g2:"+result, false);
			// Only an exact "1" as the first response line counts as success. Error markers,
			// "Exception2: ..." texts and empty bodies leave every sp* value as it was.
			if (result.equals("1"))
			{
				Depuracion2("PG_sql_g_ok:"+result,false);
				//reset sprecord
				spnpar = defrec;
				sppargan = defrec;
				spparper = defrec;
				spmejtmp = defrec2;
				spmejmov = defrec2;
				sppertmp = defrec2;
				sppermov = defrec2;
				spfnpar = defrec;
				spfpargan = defrec;
				spfparper = defrec;
				spfmejtmp = defrec2;
				spfmejmov = defrec2;
				spfpertmp = defrec2;
				spfpermov = defrec2;
				spdnpar = defrec;
				spdpargan = defrec;
				spdparper = defrec;
				spdmejtmp = defrec2;
				spdmejmov = defrec2;
				spdpertmp = defrec2;
				spdpermov = defrec2;
				// guardrecords runs after the sp* reset, so it sees the cleared values.
				guardrecords(false);
			}
		}
    }
	
	/**
	 * Updates the stats through CB_UPD.php. The body matches guardSQL's plus username2, and on
	 * success it may also call actpend.
	 */
	class actSQL extends AsyncTask<String, Void, String>{

        public actSQL() {}

        @Override
        protected void onPreExecute() {

        }
        
        @Override
        protected String doInBackground(String... arg0) {
			String player2 = "";
            HttpURLConnection conn = null;
			try {
                
				String player = arg0[0];	
                
                // An empty player returns a marker at once with no connection made. Since the
                // marker is not "1", onPostExecute resets nothing.
                if (player.equals(""))
                {
                	Depuracion2("Error_cplayer_upd", false);
                	return "Error_cplayer_upd";
                }
                
                // When cplayer2 is set, the update is sent under cplayer2 as username, and cplayer
                // moves to username2. Otherwise username2 goes out empty. player2 takes cplayer,
                // not arg0[0].
                if (!cplayer2.equals(""))
				{
					player2 = cplayer;
					player = cplayer2;
				}
                
				String data = URLEncoder.encode("username", "UTF-8") + "="
						+ URLEncoder.encode(player, "UTF-8");
                
                data += "&" + URLEncoder.encode("playername", "UTF-8") + "="
						+ URLEncoder.encode(cplayern, "UTF-8");
                
                data += "&" + URLEncoder.encode("username2", "UTF-8") + "="
						+ URLEncoder.encode(player2, "UTF-8");
				
				data += "&" + URLEncoder.encode("VC", "UTF-8") + "="
						+ URLEncoder.encode(Integer.toString(17), "UTF-8");
				//Opcion Facil jugadas
				data += "&" + URLEncoder.encode("PJF", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(fnpar), "UTF-8");
				//Opcion Facil ganadas
				data += "&" + URLEncoder.encode("PGF", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(fpargan), "UTF-8");
				//Opcion Facil perdidas
				data += "&" + URLEncoder.encode("PPF", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(fparper), "UTF-8");
				//Opcion Dificil jugadas
				data += "&" + URLEncoder.encode("PJD", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(dnpar), "UTF-8");
				//Opcion Dificil ganadas
				data += "&" + URLEncoder.encode("PGD", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(dpargan), "UTF-8");
				//Opcion Dificil perdidas
				data += "&" + URLEncoder.encode("PPD", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(dparper), "UTF-8");
				//Total jugadas
				data += "&" + URLEncoder.encode("PJ", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(npar), "UTF-8");
				//Total ganadas
				data += "&" + URLEncoder.encode("PG", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(pargan), "UTF-8");
				//Total perdidas
				data += "&" + URLEncoder.encode("PP", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(parper), "UTF-8");
				//Mejor tiempo Facil
				data += "&" + URLEncoder.encode("MejTmpF", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(fmejtmp), "UTF-8");
				//Peor tiempo Facil
				data += "&" + URLEncoder.encode("PerTmpF", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(fpertmp), "UTF-8");
				//Mejor movimientos Facil
				data += "&" + URLEncoder.encode("MejMovF", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(fmejmov), "UTF-8");
				//Peor movimientos Facil
				data += "&" + URLEncoder.encode("PerMovF", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(fpermov), "UTF-8");
				//Mejor tiempo Dificil
				data += "&" + URLEncoder.encode("MejTmpD", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(dmejtmp), "UTF-8");
				//Peor tiempo Dificil
				data += "&" + URLEncoder.encode("PerTmpD", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(dpertmp), "UTF-8");
				//Mejor movimientos Dificil
				data += "&" + URLEncoder.encode("MejMovD", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(dmejmov), "UTF-8");
				//Peor movimientos DIficil
				data += "&" + URLEncoder.encode("PerMovD", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(dpermov), "UTF-8");
				//Mejor tiempo General
				data += "&" + URLEncoder.encode("MejTmp", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(mejtmp), "UTF-8");
				//Peor tiempo General
				data += "&" + URLEncoder.encode("PerTmp", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(pertmp), "UTF-8");
				//Mejor movimientos General
				data += "&" + URLEncoder.encode("MejMov", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(mejmov), "UTF-8");
				//Peor movimientos General
				data += "&" + URLEncoder.encode("PerMov", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(permov), "UTF-8");

				Depuracion2("PG_sql_act1:"+data, false);
				// Defined URL  where to send data
				URL url = new URL("https://www.records-server.example/php/CB_UPD.php");

				// Send POST data request

				conn = (HttpURLConnection) url.openConnection();
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
				wr.write( data );
				wr.flush();

				// Get the server response
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				StringBuilder sb = new StringBuilder();

				// Read the first line of the server response
				String line = reader.readLine();
				if (line != null) {
					sb.append(line);
				}
				reader.close();

				return sb.toString();
			} catch (Exception e) {
				return new String("Exception2: " + e.getMessage());
			} finally {
				if (conn != null)
				{
					conn.disconnect();
				}

			}
        }

        @Override
        protected void onPostExecute(String result){
			Depuracion2("PG_sql_act:"+result, false);
			// Same rule as the insert: anything but an exact "1" keeps the sp* values untouched.
			if (result.equals("1"))
			{
				Depuracion2("PG_sql_act_ok:"+result,false);
				//reset sprecord
				spnpar = defrec;
				sppargan = defrec;
				spparper = defrec;
				spmejtmp = defrec2;
				spmejmov = defrec2;
				sppertmp = defrec2;
				sppermov = defrec2;
				spfnpar = defrec;
				spfpargan = defrec;
				spfparper = defrec;
				spfmejtmp = defrec2;
				spfmejmov = defrec2;
				spfpertmp = defrec2;
				spfpermov = defrec2;
				spdnpar = defrec;
				spdpargan = defrec;
				spdparper = defrec;
				spdmejtmp = defrec2;
				spdmejmov = defrec2;
				spdpertmp = defrec2;
				spdpermov = defrec2;
				// actpend runs only when initcpu equals numrec (21 unless changed), and before
				// guardrecords.
				if(initcpu == numrec)
				{
					actpend();
				}
				guardrecords(false);
			}
		}
    }
	
    
}
