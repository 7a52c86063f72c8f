/*
 * Confirms a delivery order: it shows the amount due, the deposit for foreign bottles and the
 * promotion bottles, and lets the user pick a payment method and a document type. On confirm it
 * records a receivable for the order in the local SQLite database and then opens either the print
 * screen or the receivables list. Intent extras set the amounts and mode in onCreate. onStart
 * reloads the document type and payment method from the zmng table, and onResume binds the remote
 * service that later supplies the GPS point. Confirming also starts a background task that polls
 * that service and stores the coordinates on the order.
 */
package com.galvador.gasdroid.Zmpo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galvador.gasdroid.Auth.LoginAbstractActivity;
import com.galvador.gasdroid.Auth.LoginApplication;
import com.galvador.gasdroid.Base.Async.AbstractSynchronizeDataTask;
import com.galvador.gasdroid.Base.Async.IAsyncActivity;
import com.galvador.gasdroid.DbSqlite.DBGlobalAdapter;
import com.galvador.gasdroid.DbSqlite.IDatabaseStructure;
import com.galvador.gasdroid.Main.IDefine;
import com.galvador.gasdroid.Main.MainActivity;
import com.galvador.gasdroid.Main.MyToast;
import com.galvador.gasdroid.Main.SyncSQLiteMySQL;
import com.galvador.gasdroid.MySettings.MySettings;
import com.galvador.gasdroid.R;
import com.galvador.gasdroid.Service.GPXPoint;
import com.galvador.gasdroid.Service.IRemoteInterface;
import com.galvador.gasdroid.Utils.BitsAndBytes;
import com.galvador.gasdroid.Utils.DateTimeUtils;
import com.galvador.gasdroid.Utils.RndMath;
import com.galvador.gasdroid.Zaleglosci.Zaleglosci;
import com.galvador.gasdroid.Zaleglosci.ZaleglosciActivity;
import com.galvador.gasdroid.posnet.Model.PrintActivity;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;

/**
 * The activity is its own ServiceConnection, so it passes itself to bindService in onResume and to
 * unbindService in onPause.
 */
public class ZatwierdzActivity extends LoginAbstractActivity implements IAsyncActivity, IDatabaseStructure, IDefine, ServiceConnection{

	//Komponenty activity
	private TextView DoZaplatyTV, ButlePromocjaTV, ButlePromocjaL, DoZaplatyButleObceTV, DoZaplatyButleObceL, tVRodzajDok;
	private Button poprawBtn, zatwierdzBtn;
	private RadioGroup rgPlatnosc; 
	private RadioButton rbGotowka, rbPrzelew, rbKarta;
	private CharSequence[] choiceList;
	private boolean[] choiceListBoolean;
	private Context mContext;
	private Activity mActivity;
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected; it is read from the
	 * SynchronizeGPS background thread, which treats null as no point yet.
	 */
	IRemoteInterface mRemoteInterface = null;
	final MySettings mySettings = new MySettings();
	
	//adapter baza
	protected DBGlobalAdapter dbGlobalAdapter=null;	
	
	//Atrybuty activity
	private Float doZaplatyZam=0.0f;
	private Float kwotaButleObce=0.0f;
	private int butlePromocja = 0;
	private int iloscButleObce = 0;
	private String zmNgGUID = "";
	private String kontrahGUID = "";
	/**
	 * Stays 0 until the first confirm of a zero-amount order opens the reason dialog; after that,
	 * the next confirm goes ahead.
	 */
	private int ustawionoPowodNiezrealizowania = 0;
	private boolean localDEF_PRINTER_ACTIVE = false;
	
	private Intent myInstant;
	protected ListAdapter adapter;
	private String editMode="";
	/**
	 * Document type code: 0 Paragon, 1 FV, 10 WZ, 20 KP, as mapped in setRodzajDokText; -1 until
	 * onStart loads it from the database.
	 */
	private int mRodzajDok = -1;
	/**
	 * Promotion interval and starting counter from the intent; CreatePromocja uses both in its
	 * free-bottle formula and does nothing when the interval is below 1.
	 */
	private int mProm_interval=0;
	private int mProm_dsb=0;
	
	private Intent zaleglosciListIntent = null;
	private SynchronizeGPS syncGPS=null;
	/**
	 * Filled from the settings' scale-port value in onCreate, with the current date-time used
	 * instead when that value is shorter than 5 characters.
	 */
	private String dataWyjazdu="";
	
	private SyncSQLiteMySQL syncSQLiteMySQL = null;
	
	private int powodNiezrealizowania;
	private LoginApplication app=null;
	private int mRodzaj_klienta = -1;
	private PowodNiezrealizowaniaDlg UstawPowodNiezrealizowaniaDlg = null;
	
    private Button mBtnZatwierdzMenu;
 
	/**
	 * The confirm button sends a Message whose what field keeps its default 0, so every confirm
	 * tap runs UpdateGPX here.
	 */
	final Handler handler = new Handler() {
         public void handleMessage(Message msg) {
        	if(msg.what==0) 
				try {
					UpdateGPX();
				} catch (Exception e) {
					Log.e("GasDroid", "UpdateGPX "+e.getMessage());
				}
        	
         	};
     };
     
	@Override
	public boolean getDEF_PRINTER_ACTIVE() {
		return localDEF_PRINTER_ACTIVE;
	}

	@Override
	public String getMessageDlg() {
		return "Załadunek";
	}

	@Override
	public String getTitleDlg() {
		return "GasDrogid";
	}

	@Override
	public void onDialogCanceled() {
		finish();
		
	}

    /**
     * Runs only when DEF_GPS is set, and each call starts a fresh SynchronizeGPS. Dropping the old
     * reference does not cancel a task that is still running.
     */
    private void UpdateGPX(){
    	if(DEF_GPS)
			try {
					if(syncGPS!=null)
						syncGPS = null;
					
					syncGPS = new SynchronizeGPS();
				   	syncGPS.execute();
				} catch (Exception e) {
					Log.e("GasDroid", "GPS-error "+e.getMessage());
					
				}
     	
     }
  
	//tworzenie zleceń
	private void CreateZmPo(String GUIDZmNg){
		
		if (!dbGlobalAdapter.db.isOpen())
			dbGlobalAdapter.open();
		
		ZmPo zmPo = new ZmPo();
		zmPo.setTowrguid("ZBKK10");
		zmPo.setTowar("Zwrot butli - kaucja");
		zmPo.setZmngguid(GUIDZmNg);
		zmPo.setZmpoguid(GUIDZmNg + "ZBKK10");
		zmPo.setAlocaltime("0");
		zmPo.setDroidtime(DateTimeUtils.GetDateTimeNow24());
		zmPo.setWyjazd(getmWyjazdId());
		zmPo.setCena(CENA_ZA_BUTLE_OBCE);
		zmPo.setObcebutle(0);
		zmPo.setIlosc(1.0f*iloscButleObce);
		zmPo.setZrealizowano(1.0f*iloscButleObce);
		zmPo.setVat(15.0f);
		dbGlobalAdapter.replaceZmPo(zmPo);
				
	}

	
	/**
	 * Turns part of the order's promotion-eligible bottles into free ones. It counts the realised
	 * quantity, works out how many promotion bottles fall due, and adds a PROMOCJA line at the
	 * product's price. It then moves that many bottles, row by row, onto the promotion price and
	 * lowers doZaplatyZam to match.
	 */
	private void CreatePromocja(String GUIDZmNg){
		
		if (!dbGlobalAdapter.db.isOpen())
			dbGlobalAdapter.open();
		
		// Keeps the division by mProm_interval below from dividing by zero.
		if(mProm_interval<1)
			return;
		
		Cursor promocjaCursor = null;
		
		try
		{
			// Selects this order's lines whose product is flagged promocja=1 in the warehouse for
			// the same trip, leaving out the PROMOCJA line itself. Column 2 adds back bottles
			// already moved to promotion, and the rows are sorted by price so the cheapest bottles
			// are freed first.
			promocjaCursor = dbGlobalAdapter.db.rawQuery(	" select p.towrguid, p.ilosc, p.zrealizowano + p.butlePromocyja as zrealizowano, p.cean, p.zmpoguid, p.butlePromocyja"+
														" from zmng n, zmpo p, magazyn m"+
														" where n.zmngguid = p.zmngguid and n.wyjazd= m.wyjazd and p.towrguid = m.guid and m.promocja = 1"+
														" and  p.towrguid <>'PROMOCJA'"+
														" and p.zmngguid = ? order by p.cean, p.ilosc ", new String[]{GUIDZmNg});
			
			promocjaCursor.moveToFirst();
			
			int sumZreal=0;
			
			for(int ii=0; ii< (promocjaCursor.getCount()); ii++){
				sumZreal+=promocjaCursor.getInt(2);
				promocjaCursor.moveToNext();
			}
			
			//liczba butli promocyjnych przypadających na tę sprzedaż
			butlePromocja = ( mProm_dsb + sumZreal)/mProm_interval-mProm_dsb/mProm_interval;
			
			if(butlePromocja<1)
				return;
			
			ZmPo zmPo = new ZmPo();
			zmPo.setTowrguid("PROMOCJA");
			zmPo.setTowar("Butla Promocja");
			zmPo.setZmngguid(GUIDZmNg);
			zmPo.setZmpoguid(GUIDZmNg + "PROMOCJA");
			zmPo.setAlocaltime("0");
			zmPo.setDroidtime(DateTimeUtils.GetDateTimeNow24());
			zmPo.setWyjazd(getmWyjazdId());
			float cena = dbGlobalAdapter.getCenaForTowar("PROMOCJA", false);
			zmPo.setCena( RndMath.round(cena, 2));
			zmPo.setObcebutle(0);
			zmPo.setIlosc(butlePromocja*1.0f);
			zmPo.setZrealizowano(butlePromocja*1.0f);
			zmPo.setVat(15.0f);
			dbGlobalAdapter.replaceZmPo(zmPo);
			
			// The order total first gains the value of the promotion line, and the loop below then
			// takes away the value of the bottles moved off the priced rows.
			doZaplatyZam +=RndMath.round(butlePromocja*cena, 2);
					
			int pozostaleButlePromocja = butlePromocja;
			
			promocjaCursor.moveToFirst();
			
			for(int ii=0; ii< (promocjaCursor.getCount()); ii++){
				
				if(pozostaleButlePromocja>0){
					int iloscWiersza = promocjaCursor.getInt(2) + promocjaCursor.getInt(5);
					float cenaWiersza = promocjaCursor.getFloat(3);
					
					// This row can take all remaining free bottles: iloscWiersza-remaining stay charged,
					// and the remaining ones become promotion at this row's price.
					if(iloscWiersza>=pozostaleButlePromocja){
						try
						{
							dbGlobalAdapter.updateZleconoPromocjaZmPo(promocjaCursor.getString(4), iloscWiersza-pozostaleButlePromocja, pozostaleButlePromocja, cenaWiersza);
							doZaplatyZam -=RndMath.round(pozostaleButlePromocja*cenaWiersza, 2);
						}
						catch (SQLException e)
						{
							Log.e("GasDroid", e.getMessage());
						}
						pozostaleButlePromocja = 0;
					}
					else
					{
						// This row is too small, so all of its iloscWiersza bottles become promotion and
						// the rest carry on to the next row.
						pozostaleButlePromocja -=iloscWiersza;
						try
						{
							dbGlobalAdapter.updateZleconoPromocjaZmPo(promocjaCursor.getString(4), iloscWiersza, iloscWiersza, cenaWiersza);
							doZaplatyZam -=RndMath.round(promocjaCursor.getFloat(3)*iloscWiersza, 2);
						}
						catch (SQLException e)
						{
							Log.e("GasDroid", e.getMessage());
						}
					}
				}
				promocjaCursor.moveToNext();
			}
		} finally {
		// close the cursor
			if (promocjaCursor != null && !promocjaCursor.isClosed() ) {
				promocjaCursor.close();
			}
		}
	}
	
	@Override
	public void refreshViews() {
		
			if(iloscButleObce>0)
				CreateZmPo(zmNgGUID);
			UpdateTextView();	
			tVRodzajDok.setText(setRodzajDokText(mRodzajDok));
	}
	
	@Override
	public void retrieveListDataInModel() throws IOException
	{
		
	}


	/**
	 * Looks up the zmng row for this order, matched by contractor or order guid within the current
	 * trip, and takes the first row by kolejnosc. It returns 1 (cash) when no row is found or the
	 * query fails. The next two methods run the same query for another column.
	 */
	public int showKontrahSposobPlatnosci(String localZmNgGUID)
	{
		int result=1;
		
		try
		{
			String wyjazdGUID = getmWyjazdId();
			Cursor c = dbGlobalAdapter.db.rawQuery(" SELECT k._id, k.kontrsymbol, k.nazwa, k.kontrguid, k.zmngguid, k.adres, k.adresFV, k.towary, k.kolejnosc, k.ilepoz, k.latitude," +
					" k.longitude, k.alocaltime, k.uwagi, k.status, k.nrDok, k.rodzajDok, k.nip, k.terminPlatnosci, k.sposobPlatnosci, k.odbiorcy, "
					+" k.potw_drukuj_ceny, "
					+" k.stan_klatki, "
					+" k.rodzaj_klienta, "
					+" k.autoNrZS, k.autoNrFV, k.autoNrWZ, k.uwagiFV, k.kolor, k.prom_interval, k.prom_dsb " 
					+" FROM zmng k "
					+" WHERE  (k.kontrguid = ? or k.zmngguid = ? ) "
					+" AND k.wyjazd = ? "
					+" ORDER BY k.kolejnosc ",new String[]{localZmNgGUID, localZmNgGUID, wyjazdGUID});
			
			c.moveToFirst();
			
			if(c.getCount()>0)
				result = c.getInt(c.getColumnIndex("sposobPlatnosci"));
					
			c.close();
			
		}
		catch (SQLException e)
		{
			Log.e("GasDroid", e.getMessage());
		}
		return result;
		
	}
	
	/**
	 * Returns 0 (Paragon) when no row is found or the query fails.
	 */
	public int showRodzajDokFin(String localZmNgGUID)
	{
	
		int result=0;
		
		try
		{
		Cursor c = dbGlobalAdapter.db.rawQuery(" SELECT k._id, k.kontrsymbol, k.nazwa, k.kontrguid, k.zmngguid, k.adres, k.adresFV, k.towary, k.kolejnosc, k.ilepoz, k.latitude," +
					" k.longitude, k.alocaltime, k.uwagi, k.status, k.nrDok, k.rodzajDok, k.nip, k.terminPlatnosci, k.sposobPlatnosci, k.odbiorcy, "
					+" k.potw_drukuj_ceny, "
					+" k.stan_klatki, "
					+" k.rodzaj_klienta, "
					+" k.autoNrZS, k.autoNrFV, k.autoNrWZ, k.uwagiFV, k.kolor, k.prom_interval, k.prom_dsb " 
					+" FROM zmng k "
					+" WHERE  (k.kontrguid = ? or k.zmngguid = ? ) "
					+" AND k.wyjazd = ? "
					+" ORDER BY k.kolejnosc ",new String[]{localZmNgGUID, localZmNgGUID, getmWyjazdId()});
		
			c.moveToFirst();
			
			if(c.getCount()>0)
				result = c.getInt(c.getColumnIndex("rodzajDok"));
					
			c.close();
		}
		catch (SQLException e)
		{
			Log.e("GasDroid", e.getMessage());
		}
		return result;
		
	}
		
	/**
	 * Returns -1 when no row is found or the query fails; only the value 4 changes the confirm
	 * flow.
	 */
	public int getmRodzaj_klienta(String localZmNgGUID) {
	
		int result=-1;
		
		try
		{
		Cursor c = dbGlobalAdapter.db.rawQuery(" SELECT k._id, k.kontrsymbol, k.nazwa, k.kontrguid, k.zmngguid, k.adres, k.adresFV, k.towary, k.kolejnosc, k.ilepoz, k.latitude," +
					" k.longitude, k.alocaltime, k.uwagi, k.status, k.nrDok, k.rodzajDok, k.nip, k.terminPlatnosci, k.sposobPlatnosci, k.odbiorcy, "
					+" k.potw_drukuj_ceny, "
					+" k.stan_klatki, "
					+" k.rodzaj_klienta, "
					+" k.autoNrZS, k.autoNrFV, k.autoNrWZ, k.uwagiFV, k.kolor, k.prom_interval, k.prom_dsb " 
					+" FROM zmng k "
					+" WHERE  (k.kontrguid = ? or k.zmngguid = ? ) "
					+" AND k.wyjazd = ? "
					+" ORDER BY k.kolejnosc ",new String[]{localZmNgGUID, localZmNgGUID, getmWyjazdId()});
		
			c.moveToFirst();
			
			if(c.getCount()>0)
				result = c.getInt(c.getColumnIndex("rodzaj_klienta"));
					
			c.close();
		}
		catch (SQLException e)
		{
			Log.e("GasDroid", e.getMessage());
		}
		return result;
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
				
		setContentView(R.layout.zatwierdzenie);
	
		mActivity = this;
		mContext = this;
		mySettings.readData(this);
		if (app == null)
			app =(LoginApplication) getApplication();
		
		mBtnZatwierdzMenu = (Button) findViewById(R.id.btnZatwierdzMenu);
		mBtnZatwierdzMenu.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				openOptionsMenu(); 
			}
		});
		
		
		// This local MySettings hides the field of the same name and is read only for the trip
		// date.
		final MySettings mySettings = new MySettings();
		mySettings.readData(this);
		dataWyjazdu = mySettings.getScalePort();
		if(dataWyjazdu.length()<5)
			dataWyjazdu = DateTimeUtils.GetDateTimeNow24();
	    
		myInstant = getIntent();
		
		if(dbGlobalAdapter==null)
		{
			dbGlobalAdapter= new DBGlobalAdapter(mContext);
			dbGlobalAdapter.open();
		}
		
		if (!dbGlobalAdapter.db.isOpen())
			dbGlobalAdapter.open();
		
		// editMode must not be null, because onStart, the confirm button and the menu call string
		// methods on it.
		zmNgGUID = myInstant.getStringExtra("zmNgGUID");
		kontrahGUID = myInstant.getStringExtra("kontrahGUID");
		editMode = myInstant.getStringExtra("editMode");
		mProm_interval = myInstant.getIntExtra("prom_interval",0);
		mProm_dsb = myInstant.getIntExtra("prom_dsb",0);
		
		doZaplatyZam = myInstant.getFloatExtra("DoZaplatyZam", 0);
		kwotaButleObce = myInstant.getFloatExtra("kwotaButleObce", 0);
		iloscButleObce = myInstant.getIntExtra("iloscButleObce", 0);
		powodNiezrealizowania=myInstant.getIntExtra("powodNiezrealizowania", 0);
		
		zatwierdzBtn = (Button)findViewById(R.id.zatwierdzBtn);
		poprawBtn = (Button) findViewById(R.id.poprawBtn);
		DoZaplatyButleObceTV = (TextView)findViewById(R.id.tVKwotaButleObce);
		DoZaplatyButleObceL = (TextView)findViewById(R.id.kwotaButleObceL);
		
		rgPlatnosc = (RadioGroup)findViewById(R.id.rgPlatnosc);
		rbGotowka=(RadioButton)findViewById(R.id.radio0);
		rbPrzelew=(RadioButton)findViewById(R.id.radio1);
		rbKarta=(RadioButton)findViewById(R.id.rbKarta);
		ButlePromocjaTV = (TextView)findViewById(R.id.tVButlePromocja);
		ButlePromocjaL = (TextView)findViewById(R.id.tVButlePromocjaTxt);
		
		// Each choice writes to the order at once. Cash stores method 1 due today, transfer 0 and
		// card 2, both due in 14 days. Transfer is refused for Paragon (0) or KP (20) by checking
		// cash instead, which fires this listener again and stores cash.
		rgPlatnosc.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {        
			            
		    @Override
		    public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
		    	if(rbGotowka.isChecked())
		    		dbGlobalAdapter.updateSposobPlatnosci(zmNgGUID, 1, DateTimeUtils.GetOnlyDate());
		    	else
		    	{
		    		
		    		if(((mRodzajDok==0) || (mRodzajDok==20) ) && (rbPrzelew.isChecked()))
		    			rbGotowka.setChecked(true);
		    		else
				        if(rbPrzelew.isChecked())
				        	dbGlobalAdapter.updateSposobPlatnosci(zmNgGUID, 0, DateTimeUtils.addDay(14));
				        else
				        	dbGlobalAdapter.updateSposobPlatnosci(zmNgGUID, 2, DateTimeUtils.addDay(14));//Karta
		    	}
			}
		});
		
		rgPlatnosc.setVisibility(View.VISIBLE);
		DoZaplatyButleObceTV.setVisibility(View.VISIBLE);
		DoZaplatyButleObceL.setVisibility(View.VISIBLE);
		
		DoZaplatyTV = (TextView)findViewById(R.id.tvDoZaplaty);
		tVRodzajDok = (TextView)findViewById(R.id.tVRodzajDok);
		
		// Confirm flow: send the GPS message, enforce the value limit, and then either ask for a
		// non-fulfilment reason or record the receivable. After that it goes on to printing or to
		// the receivables list.
		zatwierdzBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				

				Message msg = new Message();
				msg.arg1 = 0;
				handler.sendMessage(msg);
			
				if(doZaplatyZam> app.getmLimit_wartosc())
	    		{
	    			new MyToast(mActivity).Show("Wartość dokumentu przekaracza limit wartości!", Toast.LENGTH_LONG);
	    			return;
	    		}
				
				int rodzajKlienta = getmRodzaj_klienta(zmNgGUID);
				
				// An amount below 0.001 on a non-KP document counts as not delivered. The first
				// tap only opens the reason dialog and returns, and the next tap records the
				// receivable.
				if(((doZaplatyZam<0.001) && (mRodzajDok!=20)))
				{
					if(ustawionoPowodNiezrealizowania == 0)
					{
						
						 UstawPowodNiezrealizowaniaDlg = new PowodNiezrealizowaniaDlg(mContext, dbGlobalAdapter, zmNgGUID, true);
						 UstawPowodNiezrealizowaniaDlg.Execute(powodNiezrealizowania);
						 ustawionoPowodNiezrealizowania=1;
						 return;
					}
					else
					{
						try {
							//wyłączyn ducle kliknięcia
							zatwierdzBtn.setEnabled(false);
							
							// If the reason chosen in the dialog is KP, the order switches to a KP
							// document and the TYLKO_KP mode, which is also put into the result
							// intent.
							if((ustawionoPowodNiezrealizowania==1) && (UstawPowodNiezrealizowaniaDlg!=null) && (UstawPowodNiezrealizowaniaDlg.localPowodNiezrealizowania==PowodyNiezrealizowani.KP.getIdn()))
							{
								mRodzajDok=20;
								setRodzajDokText(mRodzajDok);
								editMode="TYLKO_KP";
								myInstant.putExtra("editMode", editMode);
								
							}
							
							try {
								InsertNewZaleglosc(zmNgGUID);
							} catch (Exception e) {
								Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
							}
							
							setResult(RESULT_OK, myInstant);
							myInstant.putExtra("result", true);
						 
						} finally {
							//Włącz klikanie
							zatwierdzBtn.setEnabled(true);
						}
						
					}
				}
				else
				{
					try {
						
						//wyłączyn ducle kliknięcia
						zatwierdzBtn.setEnabled(false);
						
						try
						{
							// A client of type 4 with a WZ document gets no receivable and goes to
							// printing below.
							if((rodzajKlienta!=4) || (mRodzajDok!=10))
									InsertNewZaleglosc(zmNgGUID);
						}
						catch (SQLException e)
						{
							new MyToast(mActivity).Show("Error Printer!"+e.getMessage(), Toast.LENGTH_LONG);
						}
						setResult(RESULT_OK, myInstant);
						myInstant.putExtra("result", true);
						
					} finally {
						//Włącz klikanie
						zatwierdzBtn.setEnabled(true);
						
					}
					
				}
				
				if((rodzajKlienta==4) && (mRodzajDok==10))
				{
					finish();
					
					int autoNrWZ = mySettings.getmAutoNrWZ();
					
					if(mRodzajDok == 10)
					{
					
						int lastNrDok = dbGlobalAdapter.getLastNrDok(10, getmWyjazdId());
						
						if(autoNrWZ<=lastNrDok)
							autoNrWZ =lastNrDok+1;
					}
					
					Intent myIntent = new Intent(v.getContext(),	PrintActivity.class);

					myIntent.putExtra("zaplacono", 0);
					myIntent.putExtra("kontrahGUID", kontrahGUID);
					myIntent.putExtra("zmNgGUID", zmNgGUID);
					myIntent.putExtra("DoZaplatyZam", doZaplatyZam);
					myIntent.putExtra("editMode", editMode);
					myIntent.putExtra("RodzjaDok", mRodzajDok);
					startActivity(myIntent);
					
				}
				else
				{
					zaleglosciListIntent = new Intent(mContext,
							ZaleglosciActivity.class);
					zaleglosciListIntent.putExtra("kontrahGUID", kontrahGUID);
					zaleglosciListIntent.putExtra("zmNgGUID", zmNgGUID);
					zaleglosciListIntent.putExtra("DoZaplatyZam", doZaplatyZam);
					zaleglosciListIntent.putExtra("editMode", editMode);
					zaleglosciListIntent.putExtra("RodzjaDok", mRodzajDok);
					
					
					// In these modes the contractor's receivables are first imported from the
					// server in the background, and GetZaleglosciKontrahTask opens the list when
					// it finishes. Other modes open the list right away.
					if(editMode.contentEquals("BEZPOSREDNIA") || editMode.contentEquals("TRASA") || editMode.contentEquals("TYLKO_KP"))
					{
						if(zmNgGUID==null)
							zmNgGUID = "";
						String[] paramsS = {kontrahGUID, dataWyjazdu, zmNgGUID};
						
						GetZaleglosciKontrahTask zaleglosciTask = new GetZaleglosciKontrahTask();
						zaleglosciTask.execute(paramsS);
						
						
					}
					else
					{
					
						startActivity(zaleglosciListIntent);
						finish();
					}
				}
			}		
			});
		
		poprawBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Result code 22222 tells the caller the user chose to correct the order, and
				// result=false is added for the same purpose. The deposit line goes: the corrected
				// order makes it again.
				dbGlobalAdapter.db.delete("zmpo", "zmpoguid = ?", new String[]{zmNgGUID + "ZBKK10"});
				setResult(22222, myInstant);
				myInstant.putExtra("result", false);
				finish();
			}		
			});
	}
	
	private void ShowNextActivity() {
		startActivity(zaleglosciListIntent);
		finish();
		
	}

	@Override
	protected void onPause() {
		
		try
		{
			// Pairs with bindService in onResume; when the service was not bound, the exception is
			// only logged.
			unbindService(this);
		}
		catch (Exception e)
		{
			Log.e("GasDroid", "unbindService err "+e.getMessage());
		}
		
		super.onPause();
	}

	@Override
	protected void onStart() {
		
		super.onStart();
		
		if(dbGlobalAdapter==null)
		{
			dbGlobalAdapter= new DBGlobalAdapter(mContext);
			dbGlobalAdapter.open();
		}
		
		if (!dbGlobalAdapter.db.isOpen())
			dbGlobalAdapter.open();
		
		// Reloaded each time the activity starts, so the stored type wins over the field. TYLKO_KP
		// always forces KP.
		mRodzajDok = showRodzajDokFin(zmNgGUID);
		
		if(editMode.equalsIgnoreCase("TYLKO_KP"))
		{
			mRodzajDok=20;
			tVRodzajDok.setText(setRodzajDokText(20));
		}
		
		int sposobPlatnosci = showKontrahSposobPlatnosci(zmNgGUID);

		// Checking a button here fires the group listener, so the stored method is written back
		// with a newly computed due date.
		rbGotowka.setChecked((sposobPlatnosci==1));
		rbPrzelew.setChecked((sposobPlatnosci==0));
		rbKarta.setChecked(sposobPlatnosci==2);
		
		
	}

	@Override
	protected void onStop() {
		
		// Only drops the reference; a running task still finishes and writes its coordinates.
		syncGPS=null;
		super.onStop();

	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent localIntentRemote = new Intent();
		localIntentRemote.setAction("com.galvador.gasdroid.Service.IRemoteInterface");
		// bindService is given an explicit intent built from the action string, and its boolean
		// result is only logged.
		Intent eintent = new Intent(MainActivity.createExplicitFromImplicitIntent(this, localIntentRemote));
		Log.e("TAG DB", String.valueOf(bindService(eintent, this, Context.BIND_AUTO_CREATE)));
	
		// This activity is both the context and the IAsyncActivity callback of the task.
		new AbstractSynchronizeDataTask(this, this).execute();
		
	}

	@Override
	protected void onDestroy() {
		if(syncSQLiteMySQL!=null)
			syncSQLiteMySQL= null;
		
		// The database is closed here, so later GPS results must reopen it.
		if(dbGlobalAdapter!=null && dbGlobalAdapter.db.isOpen())
		{
			dbGlobalAdapter.db.close();
			dbGlobalAdapter = null;
		}
		
		super.onDestroy();
	}
	
	private void UpdateTextView() {
		
		NumberFormat formatter = new DecimalFormat("0.00");
		String s = formatter.format(doZaplatyZam);
		DoZaplatyTV.setText(s);
		
		s = formatter.format(kwotaButleObce);
		DoZaplatyButleObceTV.setText(s);
		
		NumberFormat formatterI = new DecimalFormat("0");
		s = formatterI.format(butlePromocja);
		ButlePromocjaTV.setText(s);
	}

	/**
	 * Records the current sale as an open receivable unless one already exists for this order,
	 * trip and amount. KP forces cash, an FV paid by transfer records 0 due, and both the issue
	 * and payment dates are today.
	 */
	public void InsertNewZaleglosc(String GUIDZmNg) {
		
		if (!dbGlobalAdapter.db.isOpen())
			dbGlobalAdapter.open();
		
		if(dbGlobalAdapter.zaleglosciExist(GUIDZmNg, getmWyjazdId(), doZaplatyZam))
			return;
		
		String data = DateFormat.format("yyyy-MM-dd", new Date()).toString();
		String datalocaltime = DateTimeUtils.GetDateTimeNow24();
		
		Zaleglosci zaleglosc = new Zaleglosci();
		zaleglosc.setZmngguid(GUIDZmNg);
		zaleglosc.setRozliczono(0.0f);
		zaleglosc.setKontrGUID(kontrahGUID);
		int sposobPlatnosci = showKontrahSposobPlatnosci(GUIDZmNg);

		if(mRodzajDok==20)
			sposobPlatnosci=1;
		
		zaleglosc.setChecked(sposobPlatnosci);
		zaleglosc.setDozaplaty(doZaplatyZam);
		if((mRodzajDok==1) && (sposobPlatnosci==0))
			zaleglosc.setDozaplaty(0.0f);
		zaleglosc.setNrdokfin("Aktualna sprzedaż");
		zaleglosc.setIdnOpNg("-1");
		
		zaleglosc.setDataplatnosci(data); 
		
		zaleglosc.setDatawystaw(data);
		zaleglosc.setAlocaltime("0"); 
		zaleglosc.setStatus(0); 
		zaleglosc.setDroidtime(datalocaltime);
		zaleglosc.setWyjazd(getmWyjazdId()); 
		
		dbGlobalAdapter.insertZaleglosci(zaleglosc);
	}

	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		mRemoteInterface = IRemoteInterface.Stub.asInterface(service);
		Log.v("GasDroid", "ServiceControl ZatwierdzActivity Interfejs powiązany.");
	}



  @Override
  public void onServiceDisconnected(ComponentName name) {
	  mRemoteInterface = null;
	  Log.v("GasDroid", "ServiceControl ZatwierdzActivity Zdalny interfejs nie jest już powiązany.");
  }
  
  /**
   * On KitKat and later it reads LOCATION_MODE, and a missing setting counts as disabled; on older
   * systems any allowed provider counts as enabled.
   */
  public static boolean isLocationEnabled(Context context) {
	    int locationMode = 0;
	    String locationProviders;

	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

	        try {
	            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

	        } catch (Settings.SettingNotFoundException e) {
	            e.printStackTrace();
	            return false;
	        }

	        return locationMode != Settings.Secure.LOCATION_MODE_OFF;

	    }else{
	        locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
	        return !TextUtils.isEmpty(locationProviders);
	    }


	}
  
  
  @Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = new MenuInflater(getApplication());
		inflater.inflate(R.menu.zatwierdz_menu, menu);

		// DETALICZNA mode, WZ and KP documents hide the three document-type choices; TRASA mode
		// hides them only for WZ or KP.
		if (!editMode.equalsIgnoreCase("TRASA"))
			if(editMode.equalsIgnoreCase("DETALICZNA"))
			{
				
				menu.findItem(R.id.item1).setVisible(false);
				menu.findItem(R.id.item2).setVisible(false);
				menu.findItem(R.id.item3).setVisible(false);
				
			}
		
		//dokumeny WZ i KP
		if((mRodzajDok == 10) || (mRodzajDok == 20))
		{
			menu.findItem(R.id.item1).setVisible(false);
			menu.findItem(R.id.item2).setVisible(false);
			menu.findItem(R.id.item3).setVisible(false);
		}
			

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case R.id.item1:
			// Choosing Paragon also checks cash, which the radio listener saves as the payment
			// method.
			mRodzajDok=0;
			tVRodzajDok.setText(setRodzajDokText(0));
			rbGotowka.setChecked(true);
			break;
		case R.id.item2:
			mRodzajDok=1;
			tVRodzajDok.setText(setRodzajDokText(1));
			break;
		case R.id.item3:
			mRodzajDok=10;
			tVRodzajDok.setText(setRodzajDokText(10));
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

    /**
     * Maps a type code to its label, giving an empty string for unknown codes. Each call also
     * saves the code on the order and ignores any error, so showing the label also persists the
     * type.
     */
    private String setRodzajDokText(Integer rodzajDok) {
		
		String sRodzajDok="";
		
		switch (rodzajDok) {
		case 0:
			sRodzajDok= "Paragon";
			break;

		case 1:
			sRodzajDok= "FV";
			break;
			
		case 10:
			sRodzajDok= "WZ";
			break;
			
		case 20:
			sRodzajDok= "KP";
			break;
			
		default:
			break;
		}
    	
		try
		{
			dbGlobalAdapter.updateRodzajDokFin(zmNgGUID, rodzajDok);
		} 
		catch (Exception e)
		{
		}	
		
		return sRodzajDok;
	}

    /**
     * Runs on the GetZaleglosciKontrahTask worker thread and creates the shared SyncSQLiteMySQL on
     * first use. Import errors are only logged.
     */
    public void ImportZaleglosciForKontrah(String kontrahGUID, String dataWyjazdu, String zmngGUID)
	{
		 TelephonyManager tMgr =(TelephonyManager)ZatwierdzActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
	
		String idDevice = mySettings.getDeviceId();
		
		try {
			if(syncSQLiteMySQL==null)
				syncSQLiteMySQL = new SyncSQLiteMySQL(mContext, mActivity, idDevice, dbGlobalAdapter);
			
			syncSQLiteMySQL.ExecuteImportZaleglosci(getSessionId(), getmWyjazdId(), getmDeviceName(), kontrahGUID, dataWyjazdu, zmngGUID);
		} catch (Exception e) {
			Log.e("GasDroid", "syncSQLiteMySQL err "+e.getMessage());
		}
	
	}
    
	/**
	 * Shows a progress dialog that cannot be cancelled during the import. doInBackground always
	 * reports true, so the receivables list opens whether or not the import worked.
	 */
	private class GetZaleglosciKontrahTask extends AsyncTask<String[], Integer,Boolean>
	{

		private String response = "";
	     private ProgressDialog progressDialog;


		protected void onPreExecute() {
		         progressDialog= new ProgressDialog(mContext);
		         progressDialog.setCancelable(false);
		         progressDialog.setMessage("Pobieranie zaległości z serwera");
		         progressDialog.setTitle(getString(R.string.app_name));
		         progressDialog.show();
		         super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String[]... params) {
			
			try {
				ImportZaleglosciForKontrah(params[0][0],params[0][1],  params[0][2]);
			} catch (Exception e) {
				
				Log.e("GasDroid", "GetZaleglosciKontrahTask "+ e.getMessage());
			}
			
			 return true;
		}
		
		 protected void onProgressUpdate(Integer... values) {
		           super.onProgressUpdate(values);
		 }
		
		@Override
		protected void onPostExecute(Boolean result) {
			
			try {
				ShowNextActivity();
			} finally {
				progressDialog.dismiss();	
			}
		 
				
		}

	}

	/**
	 * Asks the bound service for a GPS point up to 3000 times, sleeping 10 ms between tries, so it
	 * waits about 30 s plus call time. Remote errors use up tries as well. The order guid is
	 * captured on the UI thread before the work starts.
	 */
	private class SynchronizeGPS extends AsyncTask<Void, Void, Boolean> {
	    
		String localZmNgGUID = "";
		String sLongitude="Brak", sLatitude = "Brak" ;
		
	 	@Override
	    protected void onPreExecute() {
	 		localZmNgGUID = zmNgGUID;
	     }
	 
	    protected Boolean doInBackground(Void... params) {

	    double Longitude = -1;
	    double Latitude = -1;
	    int petla = 3000;
	    boolean OK = false;
	    
	    	if(isLocationEnabled(getApplicationContext()))
	    	{
	    			while (petla>0)
					{
	    			try {
	    				GPXPoint  point = mRemoteInterface == null ? null : mRemoteInterface.getGPXPoint();
	    				OK = point!=null;
	    				if(OK)
	    				{
	    					Latitude = point.latitude;
	    					Longitude = point.longitude;
	    					// Setting -1 and then decrementing ends the loop right after the first
	    					// point received.
	    					petla=-1;
	    				}
	    				else
	    					Log.i("PETLA", String.valueOf(petla));
	    				petla--;
	    				
	    	    		
	    			} catch (RemoteException e) {
	    				e.printStackTrace();
	    				petla--;
	    			}
					
		    		BitsAndBytes.sleep(10);
					
					}
	    			
	    		if(OK)
		    	{
					sLongitude = String.valueOf(Longitude);
					sLatitude = String.valueOf(Latitude);
		    
		    	}
	    
	    		return OK;	
	    		
		    }
		    else
		    {
		    	Log.e("GPS","OFF");
		    	return false;
		    }
	    	
	    }

		protected void onPostExecute(Boolean result) {
			// Stores the coordinates on the order guid captured when the task started. It reopens
			// the adapter if onDestroy has already closed and dropped it.
			if (mContext != null)
				if(result)
				{
					//Zapisujemy współrzędne GPS do bazy
					if (sLongitude != "Brak") 
						try
						{
							if ((dbGlobalAdapter == null) || (dbGlobalAdapter.db == null)) {
								dbGlobalAdapter = new DBGlobalAdapter(mContext);
								dbGlobalAdapter.open();
							}

							if (!dbGlobalAdapter.db.isOpen())
								dbGlobalAdapter.open();
							
							dbGlobalAdapter.updateZmNgLokalizacjaGPS(localZmNgGUID, sLongitude, sLatitude);
							// After onDestroy nothing else closes the adapter opened above.
							if (isDestroyed()) {
								dbGlobalAdapter.close();
								dbGlobalAdapter = null;
							}
						}
						catch (Exception e) {
							Log.e("GasDroid", "SynchronizeGPS UpdateZmNgLokalizacjaGPS "+e.getMessage());
						}
				}
				else
					Log.e("GasDroid", "SynchronizeGPS Brak lokalizacji ");
		}

	}


}
