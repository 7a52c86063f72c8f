/*
 * Builds one sales document for a customer stop from the local SQLite tables and sends it to a
 * printer through posnetP. The constructor reads the customer's header row from zmng and picks a
 * document number from the counter that matches rodzajDokSprzed. It then builds a list of
 * settled-payment entries from zaleglosci and, unless rodzajDokSprzed is 20, loads the zmpo item
 * rows into liniaDoc while summing Total. The Print methods then replay liniaDoc as a receipt, as
 * separate one-unit receipts, as an invoice or as an info document, checking posnetP.showError
 * after each stage and showing failures in a dialog on the UI thread. ClearAfterPrint must be
 * called afterwards to close the database adapter that the constructor opened.
 */
package com.galvador.gasdroid.posnet.Model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.Html;
import android.util.Log;

import com.galvador.gasdroid.DbSqlite.DBSqLiteGasDroidAdapter;
import com.galvador.gasdroid.DbSqlite.IDatabaseStructure;
import com.galvador.gasdroid.Main.IDefine;
import com.galvador.gasdroid.Utils.ConvertChars;
import com.galvador.gasdroid.Utils.DateTimeUtils;
import com.galvador.gasdroid.Utils.RndMath;
import com.galvador.gasdroid.Utils.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class Paragon implements IDatabaseStructure
{	
	/**
	 * Opened in the full constructor and closed only by ClearAfterPrint.
	 */
	private DBSqLiteGasDroidAdapter dbSqlAdapter = null;
	private Cursor cursor = null;
	private Cursor cursorPoz = null;

	private String nrDoc = "";
	/**
	 * Holds the joined list of settled documents with their amounts, or "" when there are none.
	 */
	private String nrDokFinKP = "";
	private String kontrGUID = "";
	private String nazwaNabywcy = "";
	private String nazwiskoNabywcy = "";
	private String adresNabywcy = "";
	private String adresNabywcyFV = "";
	private String nipNabywcy = "";
	private String terminPlatnosci = "";
	/**
	 * This default survives only when no zmng row matches; otherwise the constructor replaces it.
	 */
	private String formaPlatnosci = "GOTÓWKA";
	/**
	 * Raw sposobPlatnosci column value, passed to every close call; PrintInfoDocP treats 0 as
	 * transfer and labels 1 and 2.
	 */
	private int sposobPlatnosci = 0;
	private String stan_klatki = "";
	private String symbolNabywcy = "";
	private String mKierowca = "";
	private String mWyjazd = "";
	private String mUwagiFV = "";
	/**
	 * Filled by preparePozDoc in cursor order; the Print methods send the lines in this order.
	 */
	private ArrayList<ParagonLine> liniaDoc = new ArrayList<ParagonLine>();
	private int rodzajDokSprzed = 0;

	/**
	 * Set true only when every item row converted, or unconditionally for rodzajDokSprzed 20.
	 */
	public Boolean PrintOK = false; 
	/**
	 * Sum of each line's Brutto rounded to two places; used as the closing amount for the single
	 * receipt and the invoice.
	 */
	public double Total = 0.0; 

	/**
	 * Stays -1 when no header row is found; PrintInfoDocP prints prices only when it is 1.
	 */
	private int potw_drukuj_ceny = -1;

	public Activity mActivity = null;

	private PosnetP posnetP = null;

	private String zmNgGUID;
	
	/**
	 * Leaves posnetP, the adapter and mActivity null, so the Print methods and ClearAfterPrint
	 * need the full constructor.
	 */
	public Paragon() {
		super();
	}

	/**
	 * aFormatAutonr is a String.format pattern that receives one int counter. For example, with
	 * rodzajDokSprzed 1, autoNrFV 57 and pattern "FV/%05d", nrDoc becomes "FV/00057".
	 */
	public Paragon(Context aContext, Activity aActivity, PosnetP aPosnetP, String aZmNgGUID,int aRodzajDokSprzed, String aFormatAutonr, String aKierowca, String aWyjazd)
	{
		super();
		posnetP = aPosnetP;
		zmNgGUID = aZmNgGUID;
		rodzajDokSprzed = aRodzajDokSprzed;
		mWyjazd = aWyjazd;
		mActivity = aActivity;
		Total = 0.00;
		PrintOK = false;

		dbSqlAdapter = new DBSqLiteGasDroidAdapter(aContext);
		dbSqlAdapter.open();

		// aZmNgGUID is matched against either kontrguid or zmngguid for the given trip; with
		// several matches, only the first row by kolejnosc is used.
		cursor = dbSqlAdapter.db.rawQuery(" SELECT k._id, k.kontrsymbol, k.nazwa, k.kontrguid, k.zmngguid, k.adres, k.adresFV, k.towary, k.kolejnosc, k.ilepoz, k.latitude, k.longitude, k.alocaltime, k.uwagi, k.status, k.nrDok, k.rodzajDok, k.nip, k.terminPlatnosci, k.sposobPlatnosci, k.odbiorcy,  k.potw_drukuj_ceny,  k.stan_klatki,  k.rodzaj_klienta,  k.autoNrZS, k.autoNrFV, k.autoNrWZ, k.uwagiFV, k.kolor, k.prom_interval, k.prom_dsb  FROM zmng k  WHERE  (k.kontrguid = ? or k.zmngguid = ? )  AND k.wyjazd = ?  ORDER BY k.kolejnosc ",
				new String[]{zmNgGUID,zmNgGUID,mWyjazd});

		// The Activity manages this cursor's lifecycle, so it is not closed here.
		mActivity.startManagingCursor(cursor);

		// With no matching row, nrDoc stays "" and the buyer fields keep their defaults, but item
		// loading below still runs.
		if (cursor.getCount()>0)
		{
			cursor.moveToFirst();

			// The counter column follows rodzajDokSprzed: 0 uses autoNrZS, 1 uses autoNrFV, and 10
			// or -1 use autoNrWZ. Any other value gives a placeholder, e.g. 20 gives "Brak 20".
			if (aRodzajDokSprzed == 0)
				nrDoc = String.format(aFormatAutonr,cursor.getInt(cursor.getColumnIndex("autoNrZS")));
			else if (aRodzajDokSprzed == 1)
				nrDoc = String.format(aFormatAutonr,cursor.getInt(cursor.getColumnIndex("autoNrFV")));	
			else
				if (aRodzajDokSprzed == 10 || aRodzajDokSprzed == -1)
					nrDoc = String.format(aFormatAutonr,cursor.getInt(cursor.getColumnIndex("autoNrWZ")));	
				else
					nrDoc = "Brak "+aRodzajDokSprzed;

			nazwaNabywcy = cursor.getString(cursor.getColumnIndex("nazwa"));
			nazwiskoNabywcy = "";
			adresNabywcy = cursor.getString(cursor.getColumnIndex("adres"));
			adresNabywcyFV = cursor.getString(cursor.getColumnIndex("adresFV"));
			potw_drukuj_ceny = cursor.getInt(cursor.getColumnIndex("potw_drukuj_ceny"));
			stan_klatki      = cursor.getString(cursor.getColumnIndex("stan_klatki"));
			symbolNabywcy    = cursor.getString(cursor.getColumnIndex("kontrsymbol"));
			symbolNabywcy = ConvertChars.BezPolskichLiter(symbolNabywcy);
			mKierowca = ConvertChars.BezPolskichLiter(aKierowca);
			nipNabywcy = cursor.getString(cursor.getColumnIndex("nip"));
			terminPlatnosci = cursor.getString(cursor.getColumnIndex("terminPlatnosci"));

			nazwaNabywcy = ConvertChars.BezPolskichLiter(nazwaNabywcy);
			// Both address columns may be null, so they are converted only when present; PrintFVP
			// and PrintInfoDocP test them for null again.
			if(adresNabywcy!=null) adresNabywcy = ConvertChars.BezPolskichLiter(adresNabywcy);
			if(adresNabywcyFV!=null) adresNabywcyFV = ConvertChars.BezPolskichLiter(adresNabywcyFV);

			// Only the value 1 picks the cash label; 0, 2 and any other value pick the transfer
			// label, while sposobPlatnosci below keeps the raw value.
			if (cursor.getInt(cursor.getColumnIndex("sposobPlatnosci")) == 1)
				formaPlatnosci = ConvertChars.BezPolskichLiter("Got\u00f3wka");
			else
				formaPlatnosci = ConvertChars.BezPolskichLiter("Przelew");

			sposobPlatnosci = cursor.getInt(cursor.getColumnIndex("sposobPlatnosci"));
			kontrGUID = cursor.getString(cursor.getColumnIndex("kontrguid"));
			mUwagiFV = cursor.getString(cursor.getColumnIndex("uwagiFV"));
			mUwagiFV = ConvertChars.BezPolskichLiter(mUwagiFV);

			// group_concat joins every checked row with rozliczono above 0.001 as "<nrdokfin>
			// <rounded amount>zl", separated by "; ". The aggregate still returns one row when
			// nothing matches, with a NULL value, hence the null check.
			Cursor aKpCursor = dbSqlAdapter.db.rawQuery(" select group_concat(nrdokfin || \" \" || ROUND(rozliczono,2) || \"zl\", \"; \") as nrDokFinKP from zaleglosci where kontrguid = ? and wyjazd  = ?  and checked = 1 and rozliczono > 0.001  ",
					new String[]{kontrGUID,mWyjazd});
					
			try {
			    if (aKpCursor.getCount()>0) {
			    	aKpCursor.moveToFirst();
			    	nrDokFinKP = aKpCursor.getString(0);
			        if (nrDokFinKP!=null){
			        	nrDokFinKP = ConvertChars.BezPolskichLiter(nrDokFinKP);
			        }else{
			        	nrDokFinKP = "";
			        }	
				}
   		    } finally {
   		    	 // This cursor is not managed by the Activity, so it is closed in finally even if
   		    	 // reading throws.
   		    	 if (aKpCursor != null) aKpCursor.close();
		    }
			
		}

		// rodzajDokSprzed 20 loads no items, so liniaDoc stays empty and Total stays 0 while
		// PrintOK is true.
		if (aRodzajDokSprzed==20)
			PrintOK = true;
		else
			preparePozDoc();

		Log.w("GasDroid", "Drukowanie dokumentu nrDoc: "+ nrDoc + " ZmnGUID: "+ zmNgGUID );
	}

	/**
	 * Truncates the float to int and maps 15, 16, 8, 2 and 3 to "A" to "E"; any other value gives
	 * "Err", which stops preparePozDoc.
	 */
	private String idVatToStrVat(float aVatId)
	{
		String localVAT = "Err";

		switch ((int) aVatId)
		{
		case 15 : 
			localVAT = "A";break;
		case 16 : 
			localVAT = "B";break;
		case 8 : 
			localVAT = "C";break;
		case 2 : 
			localVAT = "D";break;
		case 3 : 
			localVAT = "E";break;
		default:
			localVAT = "Err";break;
		}

		return localVAT;
	}

	/**
	 * Maps the letters "A" to "G" to "0" to "6"; only "A" to "E" can come from idVatToStrVat here.
	 */
	private String idVatToPOSNETVat(String aVatId)
	{
		String localVAT = "Err";

		if (aVatId == "A") 
			localVAT = "0";
		else if (aVatId == "B") 
			localVAT = "1";
		else if (aVatId == "C") 
			localVAT = "2";
		else if (aVatId == "D") 
			localVAT = "3";
		else if (aVatId == "E") 
			localVAT = "4";
		else if (aVatId == "F") 
			localVAT = "5";
		else if (aVatId == "G") 
			localVAT = "6";

		return localVAT;
	}	

	/**
	 * A negative rodzajDokSprzed reads every open (statusZam 0) row in _id order, taking the item
	 * name from zmpo.towar. Other values join magazyn for the name and keep only rows of that kind
	 * with a non-zero zrealizowano, in no stated order.
	 */
	private void preparePozDoc()
	{
		if (rodzajDokSprzed < 0)
		{
			Log.i("Pobieranie z bazy","DB_SELECT_ZMPO_FOR_ZMNG");
			cursorPoz = dbSqlAdapter.db.rawQuery("SELECT _id, towrguid, towar, zmngguid, ilosc, zrealizowano, cean, cena_minimalna, wartosc, vat, obcebutle, alocaltime, uwagi, rodzajDokSprzed, statusZam, zmpoguid, powod_niezrealizowania, butleObcePlatne, butlePromocyja FROM zmpo WHERE statusZam = 0 AND zmngguid = ?  AND wyjazd = ? ORDER BY _id ASC ",
					new String[]{zmNgGUID,mWyjazd});
		} else {
			Log.i("Pobieranie z bazy","DB_SELECT_ZMPO_FOR_ZMNG_RODZAJ2");
			cursorPoz = dbSqlAdapter.db.rawQuery("SELECT  z._id,  z.towrguid,  m.nazwa as towar,  z.zmngguid,  z.ilosc,  z.zrealizowano,  z.cean,  z.wartosc,  z.vat,  z.obcebutle,  z.alocaltime,  z.uwagi,  z.rodzajDokSprzed,  z.statusZam,  z.zmpoguid,  z.powod_niezrealizowania,  z.butleObcePlatne FROM zmpo z LEFT JOIN magazyn m ON  z.towrguid =  m.guid AND m.wyjazd = z.wyjazd WHERE  z.statusZam = 0 AND  z.zrealizowano <> 0 AND  z.zmngguid = ? AND  z.rodzajDokSprzed = ?  AND  z.wyjazd = ? ",
					new String[]{zmNgGUID, String.valueOf(rodzajDokSprzed),mWyjazd});
		}

		// Managed by the Activity like the header cursor.
		mActivity.startManagingCursor(cursorPoz);

		if (cursorPoz.getCount()>0) {
			cursorPoz.moveToFirst();

			while (!cursorPoz.isAfterLast())
			{
				String localVAT = "Err"; 
				// Column indices follow each SELECT list. The first query puts cena_minimalna at 7
				// and vat at 9; the second has no cena_minimalna, so vat is at 8 and wartosc at 7.
				// wartosc is therefore found by its name.
				if (rodzajDokSprzed < 0)
				{
					localVAT = idVatToStrVat(cursorPoz.getInt(9));
				}
				if (rodzajDokSprzed >= 0)
				{
					localVAT = idVatToStrVat(cursorPoz.getInt(8));
				}

				// The first unknown rate ends the loop: PrintOK becomes false, while lines already
				// added and their share of Total stay in place.
				if (localVAT == "Err")
				{
					cursorPoz.moveToLast();
					PrintOK = false;
					return;
				} else {		
					// In both queries column 2 is the name, column 5 zrealizowano (used as the
					// quantity) and column 6 cean. The last argument is obcebutle multiplied by
					// IDefine.CENA_ZA_BUTLE_OBCE.
					ParagonLine localParagonLine =
							new ParagonLine(
									ConvertChars.BezPolskichLiter(cursorPoz.getString(2)),
									cursorPoz.getInt(5), 
									idVatToPOSNETVat(localVAT),
									RndMath.round(cursorPoz.getDouble(6),2),
									RndMath.round(cursorPoz.getDouble(cursorPoz.getColumnIndex("wartosc")),2),
									 cursorPoz.getInt(cursorPoz.getColumnIndex("obcebutle")),
									 cursorPoz.getInt(cursorPoz.getColumnIndex("obcebutle")) * IDefine.CENA_ZA_BUTLE_OBCE
									);
					Total += RndMath.round(localParagonLine.Brutto, 2);
					liniaDoc.add(localParagonLine);
					cursorPoz.moveToNext();
				}	
			}
			// Reached only after every row converted; with zero rows PrintOK keeps its false
			// value.
			PrintOK = true;
		}
	}	
	
	/**
	 * Returns aCena when aIlosc times aCena equals aWartosc exactly in float, otherwise the
	 * per-unit value rounded to two places. Example: cena 50, wartosc 90 and ilosc 2 give 45; an
	 * ilosc of 0 keeps aCena.
	 */
	private float setCenaZButaliObcymi(float aCena, float aWartosc, int aIlosc) {
		if (aIlosc*aCena == aWartosc) {
			return aCena; 
		}else{
			if (aIlosc != 0) {
			   return RndMath.round(aWartosc/aIlosc, 2);
			}
		}
		return aCena;
	}
	
	/**
	 * Prints one separate receipt per unit. A line with ilosc 3 gives three receipts, each with
	 * quantity "1" at lD.cena and closed with lD.cena as the sum. A failure shows a dialog and
	 * cleans the printer, but the loop goes on with the next unit; the code from the last step is
	 * returned.
	 */
	public String PrintParagonMultiP(String aZaplaconoGotowka)
	{
		String localErrCode = "";
		DecimalFormat myFormatter = new DecimalFormat("##0.00");	
		
		for (ParagonLine lD : liniaDoc)
		{
			for (int i=0; i < lD.ilosc; i++) {
				//Przygotowanie wydruku na POSNET
				localErrCode = posnetP.OpenParagon(nrDoc);
				localErrCode = posnetP.showError(localErrCode);
				if (localErrCode.length() != 0) {
					Log.e("GasDroid","OpenParagon err. code: " + localErrCode);	 
					ErrorDialog("OpenParagon err. code: ",localErrCode);
					posnetP.CleanPrinter();
			    } else {
		    		localErrCode = posnetP.LineParagon(ConvertChars.BezPolskichLiter(lD.nazwaTowaru),
		    				                           Integer.toString(1), 
		    				                           lD.idVat, 
					                                   myFormatter.format(lD.cena),
					                                   myFormatter.format(lD.cena),
					                                   myFormatter.format(lD.rabat)
					                                   );
		        }
			    // After an open failure localErrCode still holds that code, so this branch runs
			    // too and the close is skipped.
			    localErrCode = posnetP.showError(localErrCode);	
			    if (localErrCode.length() != 0) {
			    	Log.e("GasDroid","LineParagon err. code: " + localErrCode);	
			    	ErrorDialog("LineParagon err. code: ",localErrCode);
			    	posnetP.CleanPrinter();
			    } else {
			    	posnetP.CloseParagon(myFormatter.format(RndMath.round(lD.cena,2)), 
		    		                     myFormatter.format(RndMath.round(lD.cena,2)), 
		    		                     aZaplaconoGotowka,
		    		                     nrDoc,
		    		                     "",
		    		                     sposobPlatnosci);
			    	// CloseParagon's own result is not kept; only the paper-feed result reaches
			    	// the check below.
			    	localErrCode = posnetP.wysunPapier();
			    	posnetP.CleanPrinter();
			    }
			    localErrCode = posnetP.showError(localErrCode);	
			    if (localErrCode.length() != 0) {
			    	Log.e("GasDroid","CloseParagon err. code: " + localErrCode);	
			    	ErrorDialog("CloseParagon err. code: ",localErrCode);
		        }
			}
		}
		
		return localErrCode;
	}
	
	/**
	 * Prints all lines on one receipt with their quantities and Brutto values, closed with Total.
	 * Any receipt already open is cancelled first.
	 */
	public String PrintParagonP(String aZaplaconoGotowka)
	{
		posnetP.CancelParagon();

		DecimalFormat myFormatter = new DecimalFormat("##0.00");

		String localErrCode = posnetP.OpenParagon(nrDoc);
		localErrCode = posnetP.showError(localErrCode);

		// When the open fails, localErrCode stays non-empty, so the close is skipped and the final
		// cleanup branch also runs.
		if (localErrCode.length() != 0) {
			posnetP.CancelParagon();
			Log.e("GasDroid","OpenParagon err. code: " + localErrCode);	 
			ErrorDialog("OpenParagon err. code: ",localErrCode);
		} else {
			for (ParagonLine lD : liniaDoc)
			{
				localErrCode = posnetP.LineParagon(ConvertChars.BezPolskichLiter(lD.nazwaTowaru),
						                           Integer.toString(lD.ilosc), 
						                           lD.idVat, 
						                           myFormatter.format(lD.cena),
						                           myFormatter.format(lD.Brutto),
						                           myFormatter.format(lD.rabat)
						                           ); 
				// A rejected line ends the receipt, so it is not closed without it.
				if (localErrCode.length() != 0) break;
			}
		}
		localErrCode = posnetP.showError(localErrCode);	
		if (localErrCode.length() != 0) {
			Log.e("GasDroid","LineParagon err. code: " + localErrCode);	 
			ErrorDialog("LineParagon err. code: ",localErrCode);
		} else {
			posnetP.CloseParagon(myFormatter.format(RndMath.round(Total,2)), 
					myFormatter.format(RndMath.round(Total,2)), 
					aZaplaconoGotowka,
					nrDoc,"",sposobPlatnosci);
			localErrCode = posnetP.wysunPapier();
		}

		localErrCode = posnetP.showError(localErrCode);	
		// A failure at any stage cancels the receipt and cleans the printer before the dialog is
		// shown.
		if (localErrCode.length() != 0) {
			posnetP.CancelParagon();	
			posnetP.CleanPrinter();	
			posnetP.showError(localErrCode);	
			Log.e("GasDroid","CloseParagon err. code: " + localErrCode);
			ErrorDialog("CloseParagon err. code: ",localErrCode);
		}
		return localErrCode;
	}
	
	/**
	 * Caps a length at 39 characters, so the substring calls below never exceed that width.
	 */
	private int getLength(String aLine)
	{
		int lLen = aLine.length();
		if (lLen > 39)
			lLen = 39;		
		return lLen;
	}

	public String PrintFVP(String aZaplaconoGotowka)
	{
		// A null number returns "666" without touching the printer.
		if (nrDoc == null) return "666";
		
		// An empty number, e.g. when no header row matched, is replaced so the invoice still opens
		// with some text.
		if (nrDoc.length()<1)
			nrDoc = "Brak...";
				
		String localAdresNabywcyFV;
		// Falls back to the delivery address when there is no invoice address, and to "" when
		// there is neither.
		if (adresNabywcyFV==null)
			localAdresNabywcyFV = (adresNabywcy == null) ? "" : adresNabywcy;
		else
			localAdresNabywcyFV = adresNabywcyFV;
		
		//Podział nazwy i adresu na części
		String longLine = "";
		
		// The name and address are rejoined and cut into three 39-character fields. For example, a
		// 30-character name and a 25-character address give 56 characters: 39 go to nazwaNabywcy,
		// 17 to nazwiskoNabywcy and none to the address. Anything past 117 characters is dropped.
		// The fields are overwritten, so PrintInfoDocP later sees the split name.
		if ( (nazwaNabywcy.length() + localAdresNabywcyFV.length()) > 39) {
			longLine = nazwaNabywcy + " " + localAdresNabywcyFV;
			int endLine = getLength(longLine);
			nazwaNabywcy = longLine.substring(0, endLine);
			longLine = longLine.substring(endLine, longLine.length());
			
			endLine = getLength(longLine);
			nazwiskoNabywcy = longLine.substring(0, endLine);
			longLine = longLine.substring(endLine, longLine.length());
			endLine = getLength(longLine);
			localAdresNabywcyFV = longLine.substring(0, endLine);
		}
			
		//Druk
		DecimalFormat myFormatter = new DecimalFormat("##0.00");	
		// nrDoc is cut to 39 characters and stored back, so later calls use the shortened number.
		int endLine = getLength(nrDoc);
		nrDoc = nrDoc.substring(0, endLine);
		String localErrCode = posnetP.OpenFaktureP(nrDoc,
				                                   nazwaNabywcy,
				                                   nazwiskoNabywcy,
				                                   localAdresNabywcyFV,
				                                   nipNabywcy,
				                                   terminPlatnosci,
				                                   formaPlatnosci,
				                                   sposobPlatnosci);
		localErrCode = posnetP.showError(localErrCode);
		if (localErrCode.length() != 0) {
			Log.e("GasDroid", "OpenFakture err. code: " + localErrCode);
			// ErrorDialog dereferences mActivity, so dialogs are shown only when an Activity is
			// present.
			if ( mActivity != null)
			{
				ErrorDialog("OpenFakture err. code: ",localErrCode);
			}
			posnetP.CleanPrinter();
			
		} else {
			for (ParagonLine lD : liniaDoc)
			{
				localErrCode = posnetP.LineParagon(ConvertChars.BezPolskichLiter(lD.nazwaTowaru),
						                           Integer.toString(lD.ilosc), 
						                           lD.idVat, 
						                           myFormatter.format(lD.cena),
						                           myFormatter.format(lD.Brutto),
						                           myFormatter.format(lD.rabat)
						                           ); 
				// A rejected line ends the invoice, so it is not closed without it.
				if (localErrCode.length() != 0) break;
			}
		}
		localErrCode = posnetP.showError(localErrCode);	
		if (localErrCode.length() != 0) {
			Log.e("GasDroid","LineFakture err. code: " + localErrCode);	 
			if ( mActivity != null)
				ErrorDialog("LineFakture err. code: ",localErrCode);
			posnetP.CleanPrinter();
			
		} else {
			// Closes with Total for both amounts and adds mUwagiFV as extra text.
			posnetP.CloseFaktureP(myFormatter.format(RndMath.round(Total,2)), 
					myFormatter.format(RndMath.round(Total,2)), 
					aZaplaconoGotowka,
					nrDoc,mUwagiFV,
					sposobPlatnosci);
			localErrCode = posnetP.wysunPapier();
		}

		localErrCode = posnetP.showError(localErrCode);	
		if (localErrCode.length() != 0) {
			posnetP.CancelParagon();	
			Log.e("GasDroid","CloseFakture err. code: " + localErrCode);
			if ( mActivity != null)
				ErrorDialog("CloseFakture err. code: ",localErrCode);
			posnetP.CleanPrinter();
		}
		return localErrCode;
	}
	
	/**
	 * Sends the text in chunks of at most 37 characters through PrintInfoDocLineP(42, 19, chunk)
	 * and concatenates the results. For example, 80 characters give count 2, so three chunks of
	 * 37, 37 and 6 are printed.
	 */
	public String PrintLongLineInfoDocP(String aLongLine)
	{
		String localErrCode = "";
		int lMaxLineLen = 37;
		int count = aLongLine.length() / lMaxLineLen;
		for (int i=0; i <= count; i++) {
			int posEndLine = aLongLine.length();
			if (aLongLine.length() > lMaxLineLen)
				posEndLine = lMaxLineLen;
			String localLine = aLongLine.substring(0, posEndLine);
			aLongLine = aLongLine.substring(posEndLine, aLongLine.length());
			localErrCode = localErrCode + posnetP.PrintInfoDocLineP(42, 19, localLine);
		}	
		return localErrCode;
	}
	
	/**
	 * Prints a non-fiscal info document: header, payment, settled documents, items, stan_klatki,
	 * separator lines and driver. Only the open step and the final paper feed are checked for
	 * errors; an open failure returns straight away.
	 */
	public String PrintInfoDocP(String aZaplaconoGotowka, String doZaplatyZam)
	{
	       
	    String localErrCode = posnetP.PrintInfoDocOpenP(rodzajDokSprzed);
	    localErrCode = posnetP.showError(localErrCode);
	    if (localErrCode.length() != 0) {
	    	ErrorDialog("InfoDoc err. code: ", localErrCode);
	    	return localErrCode;
	    }
	    
		DecimalFormat myFormatter = new DecimalFormat("##0.00");
		
		// Values 10 and -1 are the same ones that chose the autoNrWZ counter in the constructor.
		if (rodzajDokSprzed == 10 || rodzajDokSprzed == -1)
			PrintLongLineInfoDocP("       D O K U M E N T: WZ");
			
		if (nrDoc != null)
			PrintLongLineInfoDocP("Nr. dok.: " + nrDoc);
		
		if (symbolNabywcy != null)
			PrintLongLineInfoDocP("Symb nabywcy: " + symbolNabywcy);
		
		if (nazwaNabywcy != null)
			PrintLongLineInfoDocP("Nabywca: " + nazwaNabywcy);
		
		if (adresNabywcyFV != null)
			PrintLongLineInfoDocP("Adres: " + adresNabywcyFV);
		
		if (adresNabywcy != null)
			PrintLongLineInfoDocP("Adres dostawy: " + adresNabywcy);
		
		// Commas become dots so that "12,50" parses as 12.5; Double.valueOf below still throws on
		// text that is not a number.
		aZaplaconoGotowka = aZaplaconoGotowka.replace(',', '.');
		Log.e("Zaplacono: ", aZaplaconoGotowka);
		doZaplatyZam = doZaplatyZam.replace(',', '.');
		Log.e("Do zaplaty: ", doZaplatyZam);

		// Value 0 prints the transfer notice; the due date is left out for 10 and -1.
		if (sposobPlatnosci == 0)
		{
			posnetP.PrintInfoDocLineP(42, 19, ".");
			PrintLongLineInfoDocP("Platnosc przelewem");
		
			if (rodzajDokSprzed != 10 && rodzajDokSprzed != -1)	
				PrintLongLineInfoDocP("Termin platnosci: "+terminPlatnosci);
			
		}else{
				// The paid line appears only for a positive amount. Values other than 1 and 2
				// leave the method label empty.
				double zaplacono = Double.valueOf(aZaplaconoGotowka);
				if (zaplacono > 0)
				{
					posnetP.PrintInfoDocLineP(42, 19, ".");

					String forma = "";
					switch (sposobPlatnosci)
					{
					case 1:forma = "gotowka";break;
					case 2:forma = "karta";break;
					}
					PrintLongLineInfoDocP(String.format("Zaplacono %s: %s zl",forma,aZaplaconoGotowka));
				}
		}
		
		if (nrDokFinKP != null)
			if (nrDokFinKP.length()>0) {	
				posnetP.PrintInfoDocLineP(42, 19, ".");
				PrintLongLineInfoDocP("Zaplata za dok.:"+nrDokFinKP);
			}
		
		posnetP.PrintInfoDocLineP(42, 19, ".");

		for (ParagonLine lD : liniaDoc)
		{
			// The name, quantity and obcebutle count are padded with StringUtils.LPad and printed
			// as one string, which PrintLongLineInfoDocP then wraps every 37 characters.
			String pozLine = StringUtils.LPad("Towar: " + lD.nazwaTowaru, 37, ' ') + 
		                     StringUtils.LPad("Ilosc: " + Integer.toString(lD.ilosc), 12, ' ') +
		                     StringUtils.LPad("Obce: " + Integer.toString(lD.butleObce), 10, ' ');

			String output = "";
			// The price is added only when potw_drukuj_ceny is 1, rodzajDokSprzed is not 10 and
			// sposobPlatnosci is not 1.
			if ((potw_drukuj_ceny == 1)&&(rodzajDokSprzed != 10)&&(sposobPlatnosci != 1))
			{
				{
					output = myFormatter.format(lD.cena);
					pozLine = pozLine + StringUtils.LPad("Cena: " + output, 14, ' ');
				}
			} 
			PrintLongLineInfoDocP(pozLine);
		}

		if (stan_klatki != null)
			if (stan_klatki.length()>0) {
				stan_klatki = ConvertChars.BezPolskichLiter(stan_klatki);
				posnetP.PrintInfoDocLineP(42, 19, ".");
				PrintLongLineInfoDocP("Stan klatki: "+stan_klatki);
			}		
		
		posnetP.PrintInfoDocLineP(42, 19, ".");
		posnetP.PrintInfoDocLineP(42, 19, ".");
		
		posnetP.PrintInfoDocLineP(42, 19, ".");
		posnetP.PrintInfoDocLineP(42, 19, ".");
		posnetP.PrintInfoDocLineP(42, 19, ".");
		posnetP.PrintInfoDocLineP(42, 19, ".");

		// Calls with 55 and empty text differ from the repeated 19 "." separator calls around
		// them.
		posnetP.PrintInfoDocLineP(42, 55, "");
		posnetP.PrintInfoDocLineP(42, 19, ".");
		posnetP.PrintInfoDocLineP(42, 19, ".");
		posnetP.PrintInfoDocLineP(42, 19, ".");
		posnetP.PrintInfoDocLineP(42, 19, ".");

		posnetP.PrintInfoDocLineP(42, 55, "");
		
		posnetP.PrintInfoDocLineP(42, 19, ".");
		posnetP.PrintInfoDocLineP(42, 19, ".");
		posnetP.PrintInfoDocLineP(42, 19, ".");
		
		if (mKierowca != null)
			PrintLongLineInfoDocP("Kierowca: " + mKierowca);
		
		// The document is closed before the paper feed, and only the feed's result is checked and
		// returned.
		posnetP.PrintInfoDocCloseP();
		
		localErrCode = posnetP.showError(posnetP.wysunPapier());
		if (localErrCode.length() != 0)
			ErrorDialog("InfoDoc err. code: ", localErrCode);
		return localErrCode;
	}
	
	/**
	 * Prints a driver report from the given arguments, each towary and kwoty entry wrapped at 37
	 * characters, with the print time at the end. No step is checked for errors. Bluetooth is
	 * disconnected after the paper feed, and the feed's code is returned.
	 */
	public String PrintRaportKierowcyP(String aKierowca, String aWyjazd, String aDataWyjazdu,String aSamochod , ArrayList<String> towary, ArrayList<String> kwoty)
	{
		    posnetP.PrintInfoDocOpenP(rodzajDokSprzed);
		    
		    if (mKierowca != null)
			    PrintLongLineInfoDocP("Kierowca: " + ConvertChars.BezPolskichLiter(aKierowca));
			PrintLongLineInfoDocP("Wyjazd: " + ConvertChars.BezPolskichLiter(aWyjazd));
			PrintLongLineInfoDocP("Samochod: " + ConvertChars.BezPolskichLiter(aSamochod));
			PrintLongLineInfoDocP("Data wyjazdu: " + aDataWyjazdu);  
			
			posnetP.PrintInfoDocLineP(42, 19, ".");
			PrintLongLineInfoDocP("Towary: ");
			PrintLongLineInfoDocP(StringUtils.LPad("Nazwa", 22, ' ') +
					              StringUtils.RPad("Wydano", 7, ' ') +
			                      StringUtils.RPad("Obce", 7, ' ')
					              );
			
			if(!towary.isEmpty())
			{
				for(String text: towary) PrintLongLineInfoDocP(ConvertChars.BezPolskichLiter(text));				
			}
			
			posnetP.PrintInfoDocLineP(42, 19, ".");
			PrintLongLineInfoDocP("Kwoty:");				
			
			if(!kwoty.isEmpty())
			{
				for(String text: kwoty) PrintLongLineInfoDocP(ConvertChars.BezPolskichLiter(text));
			}
			
			posnetP.PrintInfoDocLineP(42, 19, ".");
			PrintLongLineInfoDocP("Wydrukowano: "+ DateTimeUtils.GetDateTimeNow24());
			
			posnetP.PrintInfoDocLineP(42, 19, ".");
			posnetP.PrintInfoDocLineP(42, 19, ".");
			
			posnetP.PrintInfoDocCloseP();
			
			String localErrCode = posnetP.wysunPapier();
			posnetP.BluetoothDisconnect();
			
			return localErrCode;
	}
	
	/**
	 * Closes the adapter opened by the constructor; the managed cursors are left to the Activity.
	 * Always returns "".
	 */
	public String ClearAfterPrint()
	{
		dbSqlAdapter.close();
		return "";
	}
	
	
	/**
	 * Looks up the text for the code with PosnetCodeErr and turns its HTML into plain text. It
	 * then posts an alert with a single OK button that does nothing beyond closing. runOnUiThread
	 * lets the Print methods call this from any thread, but mActivity must not be null.
	 */
	private void ErrorDialog(String aMsg, String aErrorCode){

		PosnetCodeErr posnetCodeErr = new PosnetCodeErr();
		String msgErr = posnetCodeErr.getInfoErr(aErrorCode);
		
		final String localMsg = Html.fromHtml(msgErr).toString();
		
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
				alertDialog.setTitle("B\u0142\u0105d wydruku...");
				alertDialog.setMessage(localMsg);				
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertDialog.show();
			}
		});
	}
}
