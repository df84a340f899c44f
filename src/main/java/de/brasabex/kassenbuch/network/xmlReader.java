/*
 * Fetches daily exchange rates for originCurrencyName as XML over HTTP on a background thread. It
 * turns each item into a simpleCurrency. On the UI thread it then writes the rate for
 * askedCurrencyName into the target EditText and shows a toast. doInBackground does the download
 * and parsing, and onPostExecute only picks the matching entry. An empty list stands for any
 * caught download or parse error and leads to the no-internet message. A non-empty list that lacks
 * the asked currency gives the download-failed message.
 */
package de.brasabex.kassenbuch.network;

import android.os.AsyncTask;
import android.util.Xml;
import android.widget.EditText;
import android.widget.Toast;

import de.brasabex.kassenbuch.R;
import de.brasabex.kassenbuch.utils.ApplicationContextProvider;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class xmlReader extends AsyncTask<Void, Void, ArrayList<simpleCurrency>> {
	EditText targetEditText;
	String originCurrencyName, askedCurrencyName;
	
	public xmlReader(EditText target, String originCurrencyName, String askedCurrencyName) {
		targetEditText = target;
		this.originCurrencyName = originCurrencyName;
		this.askedCurrencyName = askedCurrencyName;
	}

	@Override
	protected ArrayList<simpleCurrency> doInBackground(Void... params) {
		// Starts empty so that a caught exception hands an empty list, never null, to
		// onPostExecute.
		ArrayList<simpleCurrency> readCurrencies = new ArrayList<simpleCurrency>();
		// Download and parse the exchange rates. Closing the stream also releases the connection.
		try (InputStream stream = downloadURL("http://www.floatrates.com/daily/" + originCurrencyName + ".xml")) {
			readCurrencies = getCurrenciesFromInputStream(stream);
		} catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
		return readCurrencies;	
	}
	
	@Override
	protected void onPostExecute(ArrayList<simpleCurrency> result) {
		boolean success = false;
		for(int i = 0; i < result.size(); i++) {
			// The loop does not stop at a match, so a later item with the same name overwrites the
			// text; names are never null because the parser drops such items.
			if(result.get(i).name.equals(askedCurrencyName)) {
				// Five decimals in the default locale, e.g. 1.2345678 becomes "1.23457", with a
				// comma as separator in some locales.
				targetEditText.setText(String.format("%.5f", result.get(i).exrate));
				success = true;
			}
		}
		if(success) Toast.makeText(ApplicationContextProvider.getContext(), R.string.ready, Toast.LENGTH_SHORT).show();
		else {
			// Nothing was parsed, which also covers a failed connection or timeout.
			if (result.size() == 0) Toast.makeText(ApplicationContextProvider.getContext(), R.string.nointernet, Toast.LENGTH_SHORT).show();
			else Toast.makeText(ApplicationContextProvider.getContext(), R.string.downloadfailed, Toast.LENGTH_SHORT).show();
		}
	}

	private InputStream downloadURL(String exchangeRatesURL) throws IOException {
		URL url = new URL(exchangeRatesURL);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Waiting more than 10 s for data or 15 s for the connection throws an IOException, which
		// ends in the empty list.
		conn.setReadTimeout(10000 /* milliseconds */);
		conn.setConnectTimeout(15000 /* milliseconds */);
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		// Starts the query
		conn.connect();
		return conn.getInputStream();
	}
	

	private ArrayList<simpleCurrency> getCurrenciesFromInputStream(InputStream inputStream) throws IOException, XmlPullParserException {
		int eventType = 0;
		ArrayList<simpleCurrency> readCurrencies = new ArrayList<simpleCurrency>();
	    XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(inputStream, null);
		// Moves to the root start tag; anything but whitespace before it throws an
		// XmlPullParserException.
		parser.nextTag();
		eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT){
			// getName is null for text events, so the null check comes first.
			if ((parser.getName() != null) && (eventType == XmlPullParser.START_TAG) && (parser.getName().equals("item"))) {
				simpleCurrency tempCurrency = new simpleCurrency();
				eventType = parser.next();
				// Runs until the closing item tag; getName is only evaluated on END_TAG events,
				// where it is never null.
				while ((eventType != XmlPullParser.END_TAG) || (!parser.getName().equals("item"))){
					if ((parser.getName() != null) && (eventType == XmlPullParser.START_TAG) && (parser.getName().equals("targetCurrency"))) {
						if (parser.next() == XmlPullParser.TEXT) {
							tempCurrency.name = parser.getText();
							// Advances to the closing targetCurrency tag, and the next() at the
							// end of the loop then moves past it.
							eventType = parser.next();
						}
					}
					if ((parser.getName() != null) && (eventType == XmlPullParser.START_TAG) && (parser.getName().equals("exchangeRate"))) {
						if (parser.next() == XmlPullParser.TEXT) {
							// Commas are removed as thousands separators before parsing, e.g.
							// "1,234.5" becomes 1234.5.
							tempCurrency.exrate = Double.parseDouble(parser.getText().replace(",", ""));
							eventType = parser.next();
						}
					}
					eventType = parser.next();
				}
				// Items without a name or a rate are dropped, so every listed entry has both.
				if (tempCurrency.name != null) {
					if (tempCurrency.exrate != null) {
						readCurrencies.add(tempCurrency);
					}
				}			
			}		
			eventType = parser.next();
		}
		return readCurrencies;
	}
}
